/*
 * Abstract application base that holds app-wide shared state. It builds the job runner and
 * resources manager in onCreate, creates the other managers lazily, and stores login and app state
 * flags and a pause timestamp used for a five-minute idle timeout. Subclasses supply the settings
 * and refresh managers and the account and market actions. Each lazy getter builds its object on
 * the first call that finds the field null and returns the same instance afterwards. A static flag
 * switches the log wrapper's verbose, debug, info and warn output; error output is written
 * regardless.
 */
package com.elrezo.android;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.RefreshManager;
import com.elrezo.android.manager.ResourcesManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.android.network.ResourcesPreloader;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import lohan.SmaliHook;

/**
 * The general application class, using by all application.  
 */
public abstract class PageOnceApplication extends Application{
	private static final String LOG_TAG = "PageOnceApplication";
	/**
	 * These three pairs of integer flags use 1 for active and 0 for not active; the login pair
	 * matches setLoggin and the app pair matches setAppState.
	 */
	public static final int FETCH_ACTIVE = 1;
	public static final int FETCH_NOT_ACTIVE = 0;

	public static final int APP_IS_ACTIVE = 1;
	public static final int APP_NOT_ACTIVE = 0;

	public static final int LOGIN_ACTIVE = 1;
	public static final int LOGIN_NOT_ACTIVE = 0;

	public static final String PAGEONCE_CATEGORY_PREFIX = "com.elrezo.android.category";
	public static final String PAGEONCE_CATEGORY_NOTIFICATION = "com.elrezo.android.category.notification";
	public static Uri FETCHING_URI = Uri.parse("content://com.elrezo.android.provider.fetching");
	/**
	 * Maps category strings sharing the prefix above to fixed notification ids; it is filled once
	 * by the static block below and stays publicly mutable.
	 */
	public static final HashMap<String, Integer> notificationsIdsMap = new HashMap<String, Integer>();
	
	
	static{
		notificationsIdsMap.put("com.elrezo.android.category.pia", 888);
		notificationsIdsMap.put("com.elrezo.android.category.cmt", 999);
		notificationsIdsMap.put("com.elrezo.android.category.travel", 777);
		notificationsIdsMap.put("com.elrezo.android.category.bills", 555);	
	}

	private JobRunnerService _jobRunnerService;
	private ResourcesManager _resourcesManager;
	private SettingsManager _settingsManager;
	private LoginManager _loginManager;
	private ResourcesPreloader _resourcesPreloader;
	private String _loginXml;
	private RefreshManager _refreshManager;
	private HashMap<String, Integer> _fetchingsMap = new HashMap<String, Integer>();
	private NetworkManager _networkManager;
	private APIManager _apiManager;
	/**
	 * Holds the value passed to setLoggin; its default of 0 equals LOGIN_NOT_ACTIVE.
	 */
	private int _logginState;
	/**
	 * Its default of 0 equals APP_NOT_ACTIVE until setAppState runs.
	 */
	private int _appState;
	/**
	 * This is -1 until setTimeStamp runs, and isTimeElapsed ignores any value not above 0, so no
	 * timeout is reported before the first pause.
	 */
	private long _lastPauseTime = -1;
	/**
	 * This is static so ClientLog can read it without an instance; false suppresses every level
	 * except error.
	 */
	private static boolean s_logEnabled = false;

	@Override
	public void onCreate() {

		// Constructing the job runner starts its thread pools immediately (3 foreground, 5
		// background, 2 image threads), so jobs can be queued right after onCreate.
		_jobRunnerService = new JobRunnerService();

		_resourcesManager = new ResourcesManager();
		// This calls getSettingsManager, which invokes the subclass's createSettingsManager, so a
		// subclass must be able to build it this early.
		setVersionNumber();
	}

	public static boolean isLogEnabled(){
		return s_logEnabled;
	}

	private void setVersionNumber() {
		try {

			// Reads this package's info with flags 0; on NameNotFoundException both version fields
			// stay unset and the exception is swallowed.
			PackageInfo pi = SmaliHook.getPackageInfo(getPackageManager(), this.getPackageName(),0);
			getSettingsManager().setVersionNumber(pi.versionName);
			getSettingsManager().setVersionCode(pi.versionCode);

		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	/**
	 * Method creates a new object. And Returns settings manager and creates a new object if it doesn't exist.
	 * @return settings manager
	 */
	public SettingsManager getSettingsManager() {
		// If createSettingsManager returns null, it is called again on the next access.
		if(_settingsManager == null){
			_settingsManager = createSettingsManager();
		}
		return _settingsManager;
	}

	/**
	 * Method creates a new object. And Returns preloader instance
	 * @return the instance of preloader.
	 */
	public ResourcesPreloader getPreloaderInstance(){
		if(this._resourcesPreloader == null){
			this._resourcesPreloader = new ResourcesPreloader();
		}
		return this._resourcesPreloader;
	}

	/**
	 * Returns a new map on every call, holding the device id, then any subclass entries, then the
	 * first stored credential as userName. Because userName is put last, it overrides a userName
	 * entry added by getAdditionalReportProps.
	 */
	public Map<String,String> getReportProperties(){
		Map<String,String> result = new HashMap<String,String>();

		result.put("deviceID",SettingsManager.getDeviceID(this) );
		getAdditionalReportProps(result);
		// This may create the login manager as a side effect.
		String[] credentials = getLoginManagerInstance().loadCredentials(this, true);
		if (credentials!=null && credentials.length>0){
			result.put("userName",credentials[0]);
		}
		return result;
	}

	/**
	 * Hook for subclasses to add report entries to the given map; the default adds nothing.
	 */
	protected void getAdditionalReportProps(Map<String,String> result){

	}

	/**
	 * The resources manager getter
	 * @return the resources manager.
	 */
	public ResourcesManager getResourcesManager(){
		return this._resourcesManager;
	}

	private void setResourcesManager(ResourcesManager resourcesManager){
		this._resourcesManager = resourcesManager;
	}

	/**
	 * Return the instance of login manager
	 * @return the instance of login manager
	 */
	public LoginManager getLoginManagerInstance() {
		if(this._loginManager == null){
			this._loginManager = new LoginManager();
		}
		return this._loginManager;
	}

	/**
	 * Returns instance of RefreshManager
	 * 
	 * @return the instance of RefreshManager
	 */
	public RefreshManager getRefreshManagerInstance() {
		if (this._refreshManager == null) {
			// getRefreshManager is the subclass factory; it runs again on each call while it keeps
			// returning null.
			this._refreshManager = getRefreshManager();
		}
		return this._refreshManager;
	}

	/**
	 * Returns instance of NetworkManager
	 * 
	 * @return the instance of NetworkManager
	 */
	public NetworkManager getNetworkManagerInstance() {
		if (this._networkManager == null) {
			this._networkManager = new NetworkManager();
		}
		return this._networkManager;
	}

	/**
	 * Returns instance of APIManager
	 * 
	 * @return the instance of APIManager
	 */
	public APIManager getAPIManagerInstance() {
		if (this._apiManager == null) {
			this._apiManager = new APIManager();
		}
		return this._apiManager;
	}

	/**
	 * Getter for login xml string
	 * @return login xml string
	 */
	public String getLoginXml() {
		return _loginXml;
	}

	public void setLoginXml(String loginXml) {
		this._loginXml = loginXml;
	}

	/**
	 * Getter for job runner service
	 * @return the instance of job runner service
	 */
	public JobRunnerService getJobRunnerService(){
		return _jobRunnerService;
	}

	private void setJobRunnerService(JobRunnerService jobRunnerService)  {
		_jobRunnerService = jobRunnerService;
	}

	/**
	 * Shutdown the job runner service and related pools
	 */
	@Override
	public void onTerminate() {
		// The service is null only if onCreate never ran; onDestroy interrupts every pool thread
		// of the three tasks.
		if (getJobRunnerService() != null){
			getJobRunnerService().onDestroy();
		}
	}

	public abstract void onRefreshAccount(AbstractActivity abstractActivity, String accountID);
	
	public abstract void onDeleteAccount(AbstractActivity abstractActivity, String accountID);
	
	public abstract void runAndroidMarket(Context context, String intentData);
	

	public Uri getLoginSuccessUri(Context context){
		ClientLog.d(LOG_TAG, "getLoginSuccessUri called from " + context);
		String appName = getSettingsManager().getAppName();
		appName = appName.replace(" ", "");
		return Uri.parse("content://com.elrezo.android.provider.login." + appName + "/success");
	}

	/**
	 * Same derivation as the success URI, ending in /failure.
	 */
	public Uri getLoginFailureUri(Context context){
		ClientLog.d(LOG_TAG, "getLoginFailureUri called from " + context);
		String appName = getSettingsManager().getAppName();
		appName = appName.replace(" ", "");
		return Uri.parse("content://com.elrezo.android.provider.login." + appName + "/failure");
	}
	
	/**
	 * 
	 * @param context the context to be clear
	 * @return Uri
	 */
	public Uri getClearScreensUri(Context context){
		// Same derivation again, ending in /clearScreens.
		ClientLog.d(LOG_TAG, "getClearScreensUri called from " + context);
		String appName = getSettingsManager().getAppName();
		appName = appName.replace(" ", "");
		return Uri.parse("content://com.elrezo.android.provider.login." + appName + "/clearScreens");
	}

	public void setLoggin(int isLoggin){
		this._logginState = isLoggin;
	}

	public int getLogginState(){
		return _logginState;
	}

	/**
	 * This only stores and logs; the context appears only in the debug message.
	 */
	public void setAppState(int appState, Context context) {
		ClientLog.d(LOG_TAG, "setAppState to " + appState + " from " + context);
		this._appState = appState;		
	}
	
	public int getAppState(Context context){
		ClientLog.d(LOG_TAG, "getAppState is " + _appState + " from " + context);
		return _appState;
	}

	protected abstract SettingsManager createSettingsManager();

	protected abstract RefreshManager getRefreshManager();

	public static void setLogEnabled(boolean isChecked) {
		s_logEnabled = isChecked;	
	}

	/**There is 5 minutes out of use of the application.
	 * @return true if time out*/
	public boolean isTimeElapsed(){
		// Example: a pause at 1,000,000 ms and now at 1,300,001 ms give a delta of 300,001, which
		// exceeds 300,000, so the result is true; exactly five minutes returns false.
		long now = Calendar.getInstance().getTimeInMillis();	    
		
		if(_lastPauseTime > 0){
			long delta = now - _lastPauseTime;
			// 5*60*1000 = 300,000 fits in int before being widened to long.
			long fiveMinutesInMillis = 5*60*1000;
			if(delta > fiveMinutesInMillis){	
				ClientLog.d(LOG_TAG, "time elapsed now=" + now + " lastTime=" + _lastPauseTime);	    	
				return true;
			}
		}					
		ClientLog.d(LOG_TAG, "time not elapsed");
		return false;
	}
	
	/*set current time*/
	public void setTimeStamp(){   
		// This uses wall-clock time, so a clock change before isTimeElapsed shifts the computed
		// delta.
		_lastPauseTime = Calendar.getInstance().getTimeInMillis();	    
		ClientLog.d(LOG_TAG, "time is set to " + _lastPauseTime);		    
	}
}

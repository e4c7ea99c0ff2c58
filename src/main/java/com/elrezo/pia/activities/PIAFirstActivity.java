/*
 * Splash activity that opens the app and routes the user once login has finished. On creation it
 * reloads app data, clears the authenticated HTTP client and reports an app open for users without
 * stored credentials. The base class then calls back into this class: doLoginResponse saves the
 * login XML and its settings, and doAuthenticatedWork and doShowContent start the alerts screen,
 * the security wizard or the dashboard. Child screens report back through doOnActivityResult,
 * which finishes the app on a cancel or close result. The _alreadyShowedContent flag stops a
 * second dashboard launch and is cleared on resume and on finish.
 */
package com.elrezo.pia.activities;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.elrezo.android.ClientLog;
import com.elrezo.android.Interupter;
import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.activities.AbstractFirstActivityInApp;
import com.elrezo.android.data.HTMLsProvider;
import com.elrezo.android.manager.ActionsManager;
import com.elrezo.android.manager.LimitationsManager;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.PromotionsManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.receiver.BootCompletedIntentReceiver;
import com.elrezo.pia.PIAApplication;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.data.alerts.PIAAlertsActivity;
import com.elrezo.pia.passcode.PasscodeActivity;
import com.elrezo.pia.passcode.VerifyPasscodeActivity;
import com.elrezo.pia.security.SecurityWizardStep0Activity;
import com.elrezo.r.R;

import java.util.HashMap;
import java.util.Map;

public class PIAFirstActivity extends AbstractFirstActivityInApp {

	private static final String LOG_TAG = "PIAFirstActivity";
	/**
	 * Request code for the security wizard; doOnActivityResult finishes the app when the wizard
	 * returns result 0.
	 */
	private static final int SECURITY_WIZARD = 666;
	/**
	 * Intent extra key that doShowContent sets on the launching intent so the alerts screen opens
	 * only once for a notification.
	 */
	private static final String NOTIFCATION_ALREADY_ACTIVATED = "alreadyDid";
	
	/**
	 * Set to true only after the dashboard is started, and cleared in doOnResumeApp and finish, so
	 * doAuthenticatedWork does not open it twice.
	 */
	private boolean _alreadyShowedContent = false;

	public PIAFirstActivity(){
	}
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		// The app state is set to 1 here and set back to 0 in finish.
		getMyApplication().setAppState(1, this);
		ClientLog.d(LOG_TAG, "doOnCreate called " + this);		
		setContentView(R.layout.splash_screen_layout);
			
		// A user counts as new when the key store does not hold exactly two credential values.
		if (isNewUser()){
			ClientLog.e(LOG_TAG, "reporting appOpen");
			reportPageonce("AppOpen", getMyApplication().getReportProperties());
		}
		
		ClientLog.d(LOG_TAG, "getIntent().getData()=" + getIntent().getData());
		PIAApplication app = (PIAApplication)getMyApplication();
		// Reloads the application data, then drops any authenticated HTTP client and the stored
		// email address so this session starts without them.
		app.loadDataFromDb();
		getLoginManagerInstance().clearAuthenticatedHttpClient(this);
		SettingsManager.removeKey(this, "emailAddress");
	}

	private boolean isNewUser() {
		String[] credentialsFromKeyStore = getLoginManagerInstance().loadCredentials(this, true);
		// A null array or any length other than 2, such as a username with no password, is treated
		// as a new user.
		return credentialsFromKeyStore == null || credentialsFromKeyStore.length != 2;
	}

	/**
	 * Replays the login XML cached by insertLoginXmlToDb: it reads the row whose url column is
	 * "loginXml", decrypts it, then stores limitations and runs actions from it. Any failure is
	 * logged and leaves loginXml null, so nothing is applied.
	 */
	public static void processLoginXml(Application application, AbstractActivity activity) {
		
		ClientLog.d(LOG_TAG, "processLoginXml started");
		Uri uriToFetch = PIASettingsManager.XML_URIs.LOGIN_XML_URI;
		String[] projection = { "_id", "url", "xml"};
		ClientLog.d(LOG_TAG, "setting fetching url " + (String)PIASettingsManager.uri_to_url_map.get(uriToFetch) + "db");
		Cursor cursor = null;
		String loginXml = null;
		try {
			// If the query returns a null cursor, getCount throws and the outer catch leaves
			// loginXml null.
			cursor = application.getContentResolver().query(uriToFetch, projection, "url=?", new String[] {"loginXml"}, null);
			ClientLog.d(LOG_TAG, "received " + cursor.getCount() + " results for " + uriToFetch);
			if (cursor.getCount() > 0){
				boolean moveToFirst = cursor.moveToFirst();
				if (moveToFirst) {
					try {
						ClientLog.d(LOG_TAG, "decript started");
						// Index 2 is the "xml" column in the projection above.
						loginXml = HTMLsProvider.decript(cursor.getString(2));
						ClientLog.d(LOG_TAG, "decript ended with " + loginXml);
					} catch (Exception e) {
						e.printStackTrace();
						ClientLog.e(LOG_TAG, "Error!!", e);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (cursor != null) {
				cursor.close();
			}
		}
		
		ClientLog.d(LOG_TAG, "stopping fetching url " + (String)PIASettingsManager.uri_to_url_map.get(uriToFetch) + "db");

		// An empty or missing XML skips both steps, so no limitations or actions are applied.
		if (loginXml != null && loginXml.length() > 0){
			LimitationsManager.storeLimitations(application, loginXml);
			ActionsManager.doActions(activity, loginXml);
		}
	}

	
	@Override
	protected void doOnCloseAllActivities() {
		ClientLog.d(LOG_TAG, "doOnCloseAllActivities started");
		finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		ClientLog.e(LOG_TAG, "onNewIntent started");
		super.onNewIntent(intent);
	}
	
	@Override
	protected void doOnResumeApp() {
		_alreadyShowedContent = false;
		ClientLog.d(LOG_TAG, this + " doOnResumeApp started");
	}

	@Override
	protected void doLoginResponse(int resultCode, String xmlResponse, boolean provSelected, int reqCode) {
		ClientLog.d(LOG_TAG, "doLoginResponse started");
		insertLoginXmlToDb(xmlResponse);
		((PageOnceApplication)getApplication()).getPreloaderInstance();
		((PageOnceApplication)getApplication()).setLoginXml(xmlResponse);
		LimitationsManager.storeLimitations(this, xmlResponse);
		PromotionsManager.loadPromotions(xmlResponse);
		LoginManager.storeLoginSettings(this, getKeysToStore(), xmlResponse);
		// The update passes no values or selection; it is made on the money summary URI after the
		// login data is stored.
		getContentResolver().update(PIASettingsManager.XML_URIs.MONEY_SUMMARY_URI, null, null, null);
		BootCompletedIntentReceiver.reLaunchBackgroundService(this, getVersionNumber());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Mapping of login settings passed to LoginManager.storeLoginSettings; the "has_sq" key here
	 * is the same one read by hasSecQuestionOrEmpty.
	 */
	private Map<String, String> getKeysToStore(){
		ClientLog.d(LOG_TAG, "getKeysToStore started");
		Map<String, String> returnThis = new HashMap<String, String>();
		returnThis.put("has_sq", "has_sq");
		returnThis.put("email_verification_status", "emailVerificationStatus");

		ClientLog.d(LOG_TAG, "returning " + returnThis.size() + " login settings");
		return returnThis;
	}

	@Override
	protected void startWelcomeFlow(int welcomeActionID) {
		ClientLog.d(LOG_TAG, "startWelcomeFlow started with resultCode=" + welcomeActionID);
		// A welcome action ID of 0 closes the app; any other ID starts registration.
		if (welcomeActionID == 0){
			finish();
		}
		else {
			getMyApplication().getPreloaderInstance();
			startRegister();
		}
	}
	
	private void insertLoginXmlToDb(String responseText) {
		ClientLog.d(LOG_TAG, "insertLoginXmlToDb started");
		ContentValues cv = new ContentValues();
		cv.put("url", "loginXml");
		cv.put("xml", responseText);
		// Rows use url "loginXml", the same selection value that processLoginXml queries for.
		this.getContentResolver().insert(PIASettingsManager.XML_URIs.LOGIN_XML_URI, cv);
	}

	@Override
	protected void doNotInCoverage() {
		ClientLog.e(LOG_TAG, "doNotInCoverage");
		// Starts the offline screen under SUB_ACTIVITY_APP, so a result of 0 from it finishes this
		// activity in doOnActivityResult.
		reportEventGoogle("/Settings/Error/NoInternet", "", "", 0);
		Intent intent = new Intent(this, OfflineMessegeActivity.class);
		startActivityForResult(intent, PIAAbstractActivity.SUB_ACTIVITY_APP);
	}

	@Override
	protected boolean isNeedToClearCredentials(Object responseObject) {
		ClientLog.d(LOG_TAG, "isNeedToClearCredentials started");
		boolean returnThis = true;
		if (responseObject == null){
			ClientLog.d(LOG_TAG, "isNeedToClearCredentials data == null, returning false");
			returnThis = false;
		}
		else if (responseObject instanceof String){
			String responseString = (String)responseObject;
			if (responseString.equals("")){
				returnThis = false;				
			}
		}
		return returnThis;
	}

	@Override
	protected boolean IsNeedToClearHttpClient() {
		ClientLog.d(LOG_TAG, "IsNeedToClearHttpClient returning false");
		return false;
	}

	@Override
	protected void performLoginFail() {
		ClientLog.e(LOG_TAG, "performing login fail");
		reportEventGoogle("/Settings/Error/ServerError", "", "", 0);
		Intent intent = new Intent(this, OfflineMessegeActivity.class);
		startActivityForResult(intent, PIAAbstractActivity.SUB_ACTIVITY_APP);
	}

	@Override
	protected void doOnActivityResult(int requestCode, int resultCode, Intent data) { 
		try {
			ClientLog.d(LOG_TAG, "in doOnActivityResult subActivityCode: " + requestCode + " resultCode: " + resultCode);
			// The && parts bind first, so this reads: a 0 result from the app screen, a close-app
			// result from any screen, or a 0 result from the security wizard. All three clear the
			// track ID and finish; any other result goes to the base class.
			if ((requestCode == PIAAbstractActivity.SUB_ACTIVITY_APP && resultCode == 0) || resultCode == RESULT_CLOSE_APP
					|| requestCode == SECURITY_WIZARD && resultCode == 0){
				ClientLog.d(LOG_TAG, "doOnActivityResult finishing");
				((PIAApplication) getMyApplication()).setTrackID(null);
				
				finish();
			}
			else{
				super.doOnActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}

	}

	@Override
	public void finish() {
		ClientLog.d(LOG_TAG, "finish finishing");
		((PageOnceApplication)getApplication()).setAppState(0, this);	
		getLoginManagerInstance().clearAuthenticatedHttpClient(this);
		((PIAApplication) getMyApplication()).setTrackID(null);
		_alreadyShowedContent = false;
		getContentResolver().notifyChange(PIASettingsManager.XML_URIs.CLOSE_APP_URI, null);
		super.finish();
	}

	@Override
	protected Intent getRegisterIntent() {
		return PIARegistrationActivity.getCreationIntent(this);
	}

	@Override
	protected Intent getWelcomeIntent() {
		return WelcomeActivity.getCreationIntent(this);
	}

	@Override
	protected void doAuthenticatedWork() {
		ClientLog.d(LOG_TAG, "doAuthenticatedWork started");		
		// Passes -1 as the request code, so doShowContent treats this as not coming from
		// registration.
		if (!_alreadyShowedContent ){
			doShowContent(-1);
		}
		else {
			ClientLog.d(LOG_TAG, "in doAuthenticatedWork. UI already showm");		
		}
	}

	@Override
	protected void doShowContent(int requestCode) {
		ClientLog.e(LOG_TAG, "doShowContent");
		try {
			// Before the alerts screen opens, the launching intent's tabIndex is changed to -1 and
			// the flag is set, so a later call no longer sees a notification launch.
			if (isFromNotification()){
				ClientLog.d(LOG_TAG, "from notification");
				getIntent().putExtra("tabIndex", -1);
				getIntent().putExtra( NOTIFCATION_ALREADY_ACTIVATED, true);
				
				Intent intent = PIAAlertsActivity.getCreationIntent(this, true);
				startActivityForResult(intent, SUB_ACTIVITY_NOTIFICATION);
			}
			else if (_alreadyShowedContent){
				ClientLog.d(LOG_TAG, "UI already shown");
				
			}
			else {
				ClientLog.w(LOG_TAG, "doShowContent started with _alreadyShowedContent=" + _alreadyShowedContent);
				ClientLog.d(LOG_TAG, "found some accounts. going to overview");
				// Only request code 3 marks the dashboard launch as coming right after
				// registration.
				boolean isAfterRegister = requestCode == 3;
				ClientLog.d(LOG_TAG, "isAfterRegister=" + isAfterRegister + " requestCode=" + requestCode);
				// The security wizard runs only when has_sq is stored with a value other than
				// "true" and accounts exist. Otherwise the dashboard opens and the flag is set.
				if (!hasSecQuestionOrEmpty() && PIASettingsManager.hasAccounts(this)){
					Intent intent = SecurityWizardStep0Activity.getCreationIntent(this, "BeforeAddAccount");
					startActivityForResult(intent, SECURITY_WIZARD);
				}
				else {
					Intent intent = PIADashboardActivity.getCreationIntent(this, isAfterRegister);
					startActivityForResult(intent, PIAAbstractActivity.SUB_ACTIVITY_APP);
					_alreadyShowedContent = true;
				}
			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	/**
	 * A missing has_sq value counts as true. Only a stored value other than "true" returns false,
	 * for example "false" or "no".
	 */
	private boolean hasSecQuestionOrEmpty() {
		String hasSQStr = SettingsManager.getString(this, "has_sq");
		boolean returnThis;
		if (hasSQStr != null){
			returnThis = hasSQStr.equals("true");
		}	
		else {
			returnThis = true;
		}
		return returnThis;
	}

	private boolean isFromNotification() {
		int tabIndex = getIntent().getIntExtra("tabIndex", 0);
		ClientLog.d(LOG_TAG, "tabIndex is " + tabIndex);
		boolean didAlertActivation = getIntent().getBooleanExtra(NOTIFCATION_ALREADY_ACTIVATED, false);
		// For example, tabIndex 2 without the flag returns true; after doShowContent sets tabIndex
		// -1 and the flag, it returns false.
		return (tabIndex == 2 && !didAlertActivation);
	}

	@Override
	protected Interupter getWebViewInterupt() {
		return null;
	}

	@Override
	protected Intent getLoginIntent(String exeptionMsg) {
		return PIALoginActivity.getCreationIntent(this, exeptionMsg);
	}

	@Override
	protected Intent getVerifyPasscodeActivity() {
		Intent returnThis = VerifyPasscodeActivity.getCreationIntent(this, null, null, "Enter Passcode");
		return returnThis;
	}

	@Override
	protected boolean hasPasscode() {
		boolean returnThis = PasscodeActivity.hasPasscode(this);
		return returnThis;
	}

	@Override
	protected String getAppId() {
		return SettingsManager.CONSTANTS.APP_ID;
	}

	@Override
	protected Intent getSettingsIntent() {
		return null;
	}

	@Override
	protected Intent getAccountCredentialsCreationIntent(int providerID,
			String loginUrl) {
		return null;
	}

	@Override
	protected Intent getAddAccountCreationIntent() {
		return null;
	}

	@Override
	protected void clearTrackId() {
		((PIAApplication) getApplication()).setTrackID(null);
	}
	@Override
	public String getScreenId() {
		return "/First";
	}
	
}

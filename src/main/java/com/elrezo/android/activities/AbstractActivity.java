/*
 * Base activity that the app's screens extend, tying together lifecycle, login checks, analytics,
 * promotions and a shared result-code protocol. onCreate installs the crash handler, runs the
 * doOnCreate hook and then hands the job runner to doOnServiceConnected. onStart and onStop are
 * final and open and close the Flurry session, while onResume sends each screen to
 * doWhenAuthenticated or doWhenNotAuthenticated depending on login state. Every startActivity
 * becomes startActivityForResult, so a child finishing with one of the RESULT_ codes makes each
 * parent, in onActivityResult, set the same code and finish, unwinding the stack.
 */
package com.elrezo.android.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ConnectionUtil;
import com.elrezo.android.CustomExceptionHandler;
import com.elrezo.android.Interupter;
import com.elrezo.android.JobRunnerService;
import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.SupportsOffline;
import com.elrezo.android.data.Promotion;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.manager.LimitationsManager;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.PromotionsManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.android.network.ResourcesPreloader;
import com.elrezo.android.service.ImageService;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class AbstractActivity extends Activity {
	
	private static final String			LOG_TAG					= "AbstractActivity";
	
	/**
	 * These codes sit apart from RESULT_OK (-1) and RESULT_CANCELED (0), so onActivityResult can
	 * tell them from ordinary results.
	 */
	public static final int				RESULT_CLOSE_ALL_ACTIVITIES			= 1001;
	public static final int				RESULT_CLOSE_APP					= 1002;
	public static final int				RESULT_RESUME_APP					= 1003;
	
	protected static final int			SERVICE_ID_IMAGE_SERVICE			= 1;
	protected static final int			SERVICE_ID_JOB_RUNNER_SERVICE		= 2;

	// Menu items
	public static final int				MENU_ITEM_SETTINGS					= Menu.FIRST;
	/**
	 * Menu ids run consecutively from Menu.FIRST; a new item needs the next free offset to stay
	 * distinct.
	 */
	protected static final int			MENU_ITEM_ADD_ACCOUNT				= Menu.FIRST + 1;
	public static final int				MENU_ITEM_HOME						= Menu.FIRST + 2;
	protected static final int			MENU_ITEM_SEARCH					= Menu.FIRST + 3;
	protected static final int			MENU_ITEM_HELP						= Menu.FIRST + 4;
	protected static final int			MENU_ITEM_ABOUT						= Menu.FIRST + 5;

	
	/**
	 * Only the dialog made by the two-argument showWaitDialog is kept here, and hideWaitDialog()
	 * cancels just this one.
	 */
	private ProgressDialog				_waitDialog;
	private ImageService				_imageService;

	/**
	 * Created with the activity, so it posts to the looper of the constructing thread, the main
	 * thread for activities the system creates.
	 */
	private final Handler				_handler = new Handler();
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		ClientLog.d(LOG_TAG, "onCreate called for (" + this + ")");
		
		// Replaces the process-wide default handler for uncaught exceptions on every onCreate,
		// giving it the application's login manager.
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getLoginManagerInstance()));
		
		// A failing subclass setup is logged and the activity finishes without the service step below.
		try {
			doOnCreate(icicle);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
			finish();
			return;
		}
		
		// Runs after doOnCreate, so a subclass can set up state before doOnServiceConnected is
		// called; returning false from shouldBindServicesOnCreate skips it.
		if (shouldBindServicesOnCreate()) {
			bindJobRunnerService();
		}
	}
	
	protected void doOnLoginSuccess() {}
	/**
	 * By default a failed login closes the screen; subclasses override this to stay open.
	 */
	protected void doOnLoginFailure() { finish();}
	protected CharSequence getAppName() { return ""; }
	
	protected String getActivityName() {
		String name = super.toString();
		// Cuts the default "package.ClassName@hash" string between the last dot and the at sign,
		// e.g. "com.elrezo.android.activities.HomeActivity@41a2c8" gives "HomeActivity".
		name = name.substring(name.lastIndexOf(".") + 1,name.indexOf("@"));
		return name;
	}
	
	public void reportEventGoogle(String category, String name, String action, int value) {
		ClientLog.d(LOG_TAG, "reportEventGoogle " + name);
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		try {
			// Each event is dispatched at once; any failure is logged as a warning and never
			// reaches the caller.
			tracker.trackEvent(category, name, action, value);
			tracker.dispatch();
		} catch(Exception e) {
			ClientLog.w(LOG_TAG, "Error!", e);
		}
	}

	protected void reportPageviewGoogle(Map<String, String> events) {
		ClientLog.d(LOG_TAG, "reporting " + getScreenId());
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		try {
			if (events != null) {
				for (String key : events.keySet()) {
					String value = events.get(key);
					// Every entry is written to custom variable slot 1, so all of them share one
					// slot rather than each taking its own.
					tracker.setCustomVar(1, key, value);
				}
		            	
			}
			tracker.trackPageView(getScreenId());
			tracker.dispatch();
		} catch(Exception e) {
			ClientLog.w(LOG_TAG, "Error!", e);
		}
	}
	
	public void reportEventFlurry(String pageName, Map<String, String> events) {
		ClientLog.d(LOG_TAG, "reporting " + pageName);
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		try {
			// With parameters, the same pairs are also set as Google Analytics custom variables
			// before the Flurry event, and the early return keeps the parameterless onEvent from
			// firing as well.
			if (events != null) {
				for (String key : events.keySet()) {
					String value = events.get(key);
					tracker.setCustomVar(1, key, value);
				}
				FlurryAgent.onEvent(pageName, events);
				return;
			}
				
			FlurryAgent.onEvent(pageName);
		} catch(Exception e) {
			ClientLog.w(LOG_TAG, "Error!", e);
		}
	}
	
	public void reportPageonce(final String eventName, final Map<String, String> properties) {
		ClientLog.d(LOG_TAG, "reportPageonce begins from " + this);
		// Sending stays off unless the limitation status for "reporting" is 1.
		boolean isReportEnabled = LimitationsManager.getScreenStatus("reporting") == 1;
		ClientLog.d(LOG_TAG, "isReportEnabled=" + isReportEnabled);
		if (!isReportEnabled)
			return;
		final String url = LoginManager.commonServer + "/mobile/reportEvent.htm";
		final AbstractActivity activity = this;
		
		Runnable r = new Runnable() {

			@Override
			public void run() {
				// Builds a form body shaped event=E&k1=v1&k2=v2, with every name and value passed
				// through APIManager.encodeValue.
				String body = "event=" + APIManager.encodeValue(eventName);
				StringEntity ent = null;
				if (properties != null) {
					for (String key : properties.keySet()) {
						ClientLog.d(LOG_TAG, "reporting " + key + "=" + properties.get(key));
						body += "&" + APIManager.encodeValue(key) + "=" + APIManager.encodeValue(properties.get(key));
					}
				} else {
					ClientLog.d(LOG_TAG, "no properties to report");
				}
				try {
					ent = new StringEntity(body);
					ent.setContentType("application/x-www-form-urlencoded");
					ClientLog.d(LOG_TAG, "body: (" + body + ")");
				} catch (UnsupportedEncodingException e) {
					ClientLog.e(LOG_TAG, "Error in string entity", e);
				}
				try {
					HttpPost httppost = new HttpPost(url);
					httppost.setEntity(ent);
					ClientLog.d(LOG_TAG, "reporting to: " + httppost.getURI() + " getRequestLine: " + httppost.getRequestLine());

					// Reuses the logged-in session's client when there is one; otherwise a
					// throwaway client is made, and the finally block shuts down its connection
					// manager to release its connections.
					DefaultHttpClient httpClient = getLoginManagerInstance().getAuthenticatedHttpClient(activity);
					boolean ownClient = false;
					if (httpClient == null) {
						httpClient = new DefaultHttpClient();
						ownClient = true;
					}
					try {
						// Reading the reply to its end hands the connection back to the session's pool.
						NetworkManager.readString(NetworkManager.getUrlStream(httpClient, httppost));
					} catch (Exception ce) {
						ClientLog.e(LOG_TAG, "couldn't create the connection", ce);
					} finally {
						if (ownClient) {
							httpClient.getConnectionManager().shutdown();
						}
					}
					ClientLog.d(LOG_TAG, "report ended");
				} catch (Exception e) {
					ClientLog.e(LOG_TAG, "Error!", e);
				}
			}
			
		};
		JobRunnerService jobRunner = getJobRunnerService();
		// Without the application's job runner the request is dropped instead of being run here.
		if (jobRunner == null) {
			ClientLog.d(LOG_TAG, "getJobRunnerService() == null, report not sent");
			return;
		}
		jobRunner.handleBackgroundJob(r);
	}
	
	protected boolean shouldBindServicesOnCreate() {
		return true;
	}
	
	
	/**
	 * Called after the activity has been created.
	 * 
	 * @param icicle
	 */
	protected void doOnCreate(Bundle icicle) {}

	public String getUserAgent() {
		return ((PageOnceApplication) getApplication()).getSettingsManager().getUserAgent(this);
	}

	public static String getUserAgent(AbstractActivity act) {
		return ((PageOnceApplication) act.getApplication()).getSettingsManager().getUserAgent(act);
	}
	
	@Override
	protected final void onStart() {
		super.onStart();
		
		ClientLog.d(LOG_TAG, "onStart for " + this);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		String activity = getActivityName();
		reportEventFlurry("ViewPage-" + activity, null);
	}
	
	@Override
	protected final void onStop() {
		super.onStop();
		ClientLog.d(LOG_TAG,  this + " onStop called");
		FlurryAgent.onEndSession(this);
		// The hook runs after the Flurry session has ended.
		doOnStop();
	}
	
	protected void doOnStop() {}
	
	@Override
	protected void onResume() {
		super.onResume();
		ClientLog.d(LOG_TAG, "onResume started with " + this);
		boolean autenticating = getLoginManagerInstance().isAuthenticating(this);
		boolean isLoggedOn = (getLoginManagerInstance().getAuthenticatedHttpClient(this) != null);
		// A screen stays open only with a logged-in client, a login in progress, or the
		// SupportsOffline marker; any other screen is closed through doWhenNotAuthenticated.
		if (isLoggedOn || autenticating || this instanceof SupportsOffline) {
			// will go here when during autentication.
			ClientLog.d(LOG_TAG, "not closing - authenticated or offline");
			doWhenAuthenticated();
		} else {
			// have to close, since authentication lost and we are online
			ClientLog.d(LOG_TAG, this + " onResume. going to doWhenNotAuthenticated");
			doWhenNotAuthenticated();
		}
	}
	
	protected void doWhenAuthenticated() {
	}
	
	protected void doWhenNotAuthenticated() {
		ClientLog.d(LOG_TAG, "performing doOnCloseAllActivities. " + this.getClass().getName());
		// Setting RESULT_CLOSE_ALL_ACTIVITIES before finishing makes each parent's
		// onActivityResult repeat the same steps, so losing authentication clears the whole stack
		// of these activities.
		setResult(RESULT_CLOSE_ALL_ACTIVITIES);
		doOnCloseAllActivities();
	}
	
	protected abstract Interupter getWebViewInterupt();
	
	@Override
	public void setContentView(int layoutResID) {
		ClientLog.d(LOG_TAG, "setContentView called for " + this);
		
		// Inflating here routes the layout through setContentView(View), so the promotion step
		// runs for resource layouts too.
		View view = getLayoutInflater().inflate(layoutResID, null);
		setContentView(view);
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		
		try {
			// A failed promotion is logged and does not stop the screen from showing its content.
			addPromotion(view, getWebViewInterupt());
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}
	
	protected void addPromotion(View view, Interupter interupter) {
		// A promotion needs a connection, FREE pay mode, a usable root ViewGroup, a "Promotion"
		// status of 1 and isScreenSupportPromotions, which is false by default, so subclasses must
		// opt in.
		if (!ConnectionUtil.isConnected(this) || SettingsManager.CONSTANTS.PAY_MODE != SettingsManager.CONSTANTS.FREE) {
			ClientLog.d(LOG_TAG, "won't render promotion when no connection");
			return;
		}
		
		ClientLog.d(LOG_TAG, "addPromotion started with " + this);
		
		ViewGroup viewGroup = getViewGroup(view);
		if (viewGroup == null) {
			return;
		}
		
		if (!ConnectionUtil.isConnected(this)) {
			return;
		}
		
		boolean isAllowedPromotions = LimitationsManager.getScreenStatus("Promotion") == 1;
		
		ClientLog.d(LOG_TAG, "isAllowedPromotions is (" + isAllowedPromotions + "), isScreenSupportPromotions() (" + isScreenSupportPromotions() + ")");
		// The promotion goes in at getPromotionViewIndex, by default 0, the first child position,
		// with getPromotionLayoutParams, null by default.
		if (isAllowedPromotions && isScreenSupportPromotions())
			PromotionsManager.renderExternalPromotion(this, viewGroup, getPromotionViewIndex(), getPromotionLayoutParams());
	}
	
	protected ViewGroup.LayoutParams getPromotionLayoutParams() {
		return null;
	}
	
	protected int getPromotionViewIndex() {
		return 0;
	}
	
	public PageOnceApplication getMyApplication() {
		return (PageOnceApplication) getApplication();
	}

	public JobRunnerService getJobRunnerService() {
		return ((PageOnceApplication) getApplication()).getJobRunnerService();
	}
	
	protected String getActivityContent() {
		return PromotionsManager.categoryToKeywords(null);
	}
	
	protected boolean isScreenSupportPromotions() {
		return false;
	}
	
	private View getPromotionView(Promotion promotion, Interupter interupter) {
		return null;
	}
	
	private ViewGroup getViewGroup(View view) {
		ViewGroup genericByType = null;
		// A root that is not a ViewGroup, or is a ScrollView or WebView, yields null and so no
		// promotion; a ScrollView may hold only one direct child, so adding another would fail.
		if (view instanceof ViewGroup) {
			genericByType = (ViewGroup)view;
			if (genericByType instanceof ScrollView || genericByType instanceof WebView) {
				genericByType = null;
			}
			
		}
		return genericByType;
	}

	public void closeApplication() {
		ClientLog.d(LOG_TAG, "closeApplication started from " + this);
		
		// Drops the authenticated client before finishing; RESULT_CLOSE_APP then makes each parent
		// finish in turn through onActivityResult.
		getLoginManagerInstance().clearAuthenticatedHttpClient(this);
		setResult(RESULT_CLOSE_APP);
		doOnCloseApp();
			
	}
	
	public void showWaitIcon() {};
	public void hideWaitIcon() {};
	
	public void showWaitDialog(String message) {
		showWaitDialog(message, null);
	}
	
	protected void showWaitDialog(String message, DialogInterface.OnCancelListener cancelListener) {
		// Cancels any earlier tracked dialog first, so a second call does not leave the first
		// dialog on screen.
		hideWaitDialog();
		_waitDialog = new ProgressDialog(this);
		showWaitDialog(_waitDialog, message, cancelListener);
	}
	
	protected void showWaitDialog(ProgressDialog waitDialog, String message, DialogInterface.OnCancelListener cancelListener) {
		waitDialog.setMessage(message);
		waitDialog.setIndeterminate(true);
		// The user can dismiss the dialog with back only when a cancel listener is given.
		waitDialog.setCancelable(cancelListener != null);
		waitDialog.setOnCancelListener(cancelListener);
		try {
			waitDialog.show();
		} catch (Exception ex) {
			// failures showing the dialog are ignored
		}
	}
	
	public void hideWaitDialog() {
		hideWaitDialog(_waitDialog);
	}
	
	protected void hideWaitDialog(ProgressDialog waitDialog) {
		if (waitDialog != null) {
			try {
				// cancel() also runs the OnCancelListener given when showing, so hiding a dialog
				// triggers that listener as well.
				waitDialog.cancel();
			} catch (Exception ex) {
				// failures cancelling the dialog are ignored
			}
		}
	}
	
	/**
	 * Nothing is bound here: the job runner comes from the application, and doOnServiceConnected
	 * is called only when it already exists.
	 */
	protected void bindJobRunnerService() {
		if (getJobRunnerService() == null) {
			ClientLog.d(LOG_TAG, "getJobRunnerService() == null");
		} else {
			ClientLog.d(LOG_TAG, "doOnServiceConnected for " + this);
			doOnServiceConnected(SERVICE_ID_JOB_RUNNER_SERVICE);
		}
	}

	
	/**
	 * Handle the fact that a service was connected.
	 * 
	 * @param serviceID
	 */
	protected void doOnServiceConnected(int serviceID) {}
	
	protected Intent getSettingsIntent() { 
		return null; 
	}
	
	protected void doAbout() {
	}
	
	protected String getVersionNumber() {
		return ((PageOnceApplication) getApplication()).getSettingsManager().getVersionNumber();
	}

	protected abstract Intent getAddAccountCreationIntent();
	
	protected abstract Intent getAccountCredentialsCreationIntent(int providerId, String token);
	
	@Override
	public void startActivity(Intent intent) {
		ClientLog.d(LOG_TAG, "startActivity started from this " + this + " to this " + intent.getComponent());
		try {
			// Every launch goes through startActivityForResult with request code 1000, so the
			// result-code chain reaches this activity; launch failures such as a missing target
			// are logged, not thrown.
			startActivityForResult(intent, 1000);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		ClientLog.d(LOG_TAG, this.toString() + " onActivityResult started() " + 
				"with resultCode (" + resultCode + ") and requestCode " + requestCode);
		// Each chain code is copied to this activity's result before its hook finishes the
		// activity, which passes the code to the next parent; any other code goes to
		// doOnActivityResult.
		if (resultCode == RESULT_CLOSE_ALL_ACTIVITIES) {
			setResult(RESULT_CLOSE_ALL_ACTIVITIES);
			doOnCloseAllActivities();
		} else if (resultCode == RESULT_CLOSE_APP) {
			setResult(RESULT_CLOSE_APP);
			doOnCloseApp();
		} else if (resultCode == RESULT_RESUME_APP) {
			setResult(RESULT_RESUME_APP);
			doOnResumeApp();
		} else {
			doOnActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void doOnCloseApp() {
		finish();
	}
	
	protected void doOnResumeApp() {
		ClientLog.d(LOG_TAG, this + " doOnResumeApp started");
		// we will consume this message and not pass it more down in CloseAllActivities chain.
		finish();
	}
	
	protected void doOnCloseAllActivities() {
		ClientLog.d(LOG_TAG, this + " doOnCloseAllActivities started");
		finish();
	}
	
	protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {}
	
	public abstract String getScreenId();
	
	public ResourcesPreloader getPreloaderInstance() {
		
		return ((PageOnceApplication) getApplication()).getPreloaderInstance();
	}
	
	public LoginManager getLoginManagerInstance() {

		return ((PageOnceApplication) getApplication()).getLoginManagerInstance();
	}

	public NetworkManager getNetworkManagerInstance() {

		return ((PageOnceApplication) getApplication()).getNetworkManagerInstance();
	}
	
	public APIManager getAPIManagerInstance() {

		return ((PageOnceApplication) getApplication()).getAPIManagerInstance();
	}
	
	public Handler getHandler() {
		return _handler;
	}

	/**
	 * @return _imageService
	 */
	protected ImageService getImageService() {
		return _imageService;
	}

	/**
	 * @param imageService
	 */
	public void setImageService(ImageService imageService) {
		// Only this setter assigns the field, so getImageService returns null until it has been
		// called.
		_imageService = imageService;
	}
	
}

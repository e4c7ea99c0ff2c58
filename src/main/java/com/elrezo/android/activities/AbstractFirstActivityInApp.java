/*
 * Base activity for an app's first screen that runs sign-in each time it comes to the front.
 * onResume checks connectivity: online, it either starts authentication through start() or, if
 * that is already running, does authenticated work; offline, it defers to SupportsOffline or
 * probes the server in the background. start() chooses between the welcome flow, the login screen,
 * and the passcode-or-content path with a background login. Each launched screen reports back
 * through doOnActivityResult under a SUB_ACTIVITY_* code, and that handler chains to the next
 * screen. The login manager's authenticating flag and the application's login-in-progress value
 * are shared across these steps, and subclasses supply the intents and hooks.
 */
package com.elrezo.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ConnectionUtil;
import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.SupportsOffline;
import com.elrezo.android.network.ConnectivityTester;
import com.tapjoy.TapjoyConnect;

import org.apache.http.HttpResponse;

public abstract class AbstractFirstActivityInApp extends AbstractActivity {

	private static final String LOG_TAG = "AbstractFirstActivityInApp";

	/**
	 * Request codes for startActivityForResult; doOnActivityResult dispatches on them, so the five
	 * values (1, 2, 3, 100, 1984) must stay distinct.
	 */
	protected static final int SUB_ACTIVITY_LOGIN = 1;
	protected static final int SUB_ACTIVITY_WELCOME = 2;
	public static final int SUB_ACTIVITY_NOTIFICATION = 1984;
	protected static final int SUB_ACTIVITY_REGISTER = 3;
	public static final int SUB_ACTIVITY_PASSCODE = 100;

	public static final String VERSION_NOT_SUPPORTED = "VERSION_NOT_SUPPORTED";
	public static final String BAD_CREDENTIALS = "BAD_CREDENTIALS";
	public static final String ACCESS_DENIED = "ACCESS_DENIED";
	public static final String TRIAL_END = "TRIAL_END";
	public static final String NO_ACTIVE_SESSION = "NO_ACTIVE_SESSION";
	public static final String GENERAL_ERROR = "GENERAL_ERROR";
	public static final String USER_ACCOUNT_DISABLED = "USER_ACCOUNT_DISABLED";
	public static final String USER_ACCOUNT_LOCKED = "USER_ACCOUNT_LOCKED";
	public static final String INVALID_SUBSCRIPTION = "INVALID_SUBSCRIPTION";
	public static final String SELF_DESTRUCT_IPHONE_ACCOUNT = "SELF_DESTRUCT_IPHONE_ACCOUNT";
	
	/**
	 * Value of the PARAMETER_SELECTION extra with which welcome, register or login results ask for
	 * the login screen; the "register" selection is compared as a literal instead.
	 */
	public static final String SELECTION_LOGIN = "login";

	/**
	 * Boolean extra read on every cancelled sub-activity result; when it is true the activity
	 * finishes after the per-code handling has already run.
	 */
	public static final String SHOULD_CLOSE_APP = "shouldClose";

	/**
	 * Runs the parent's creation first, then gets the TapjoyConnect instance for the application
	 * context and starts the analytics tracker; onDestroy finalizes and stops both.
	 */
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		final Context context = getApplicationContext();
		TapjoyConnect.getTapjoyConnectInstance(context);		
		setupGoogleAnaltics();
	}
	
	/**
	 * Starts the shared tracker session bound to this activity; the matching stop call is in
	 * onDestroy.
	 */
	private void setupGoogleAnaltics() {
		ClientLog.d(LOG_TAG, "setting google analytics");
		final GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		final String accountId = "UA-00000000-0";
		tracker.start(accountId, this);
	}

	/**
	 * Method is called when activity is returned to the front. This method starts the authentication process.
	 * <p>
	 * If no authentication is in progress, this Activity starts it, otherwise it does its authenticated work once an
	 * authenticated client is available.
	 */
	protected void onResume() {
		ClientLog.d(LOG_TAG, "onResume() started with " + this);
		final boolean hasConnectivity = ConnectionUtil.isConnected(this);

		if (hasConnectivity) {
			ClientLog.d(LOG_TAG, "hasConnectivity == true");
			// Only one authentication run starts at a time: while the login manager reports one in
			// progress, a later resume skips start() and only does authenticated work once a
			// client exists.
			if (!getLoginManagerInstance().isAuthenticating(this)) {
				ClientLog.d(LOG_TAG, "NOT getLoginManagerInstance().isAuthenticating()");
				// The hook runs before the manager is marked as authenticating and before start()
				// routes the user, so subclasses can prepare state that start() relies on.
				doBeforeStartAuthenticate();
				getLoginManagerInstance().startAuthenticating();
				this.start();
			}
			else {
				ClientLog.d(LOG_TAG, "getLoginManagerInstance().isAuthenticating()");
				if (getLoginManagerInstance().hasAuthenticatedHttpClient(this)) {
					doAuthenticatedWork();
				}
			}
			// Runs on every online resume, whether or not authentication was started just now.
			doOnStart();
		}
		else {
			ClientLog.e(LOG_TAG, "working in offline mode");
			// Offline, activities implementing SupportsOffline work from what they already have;
			// all others launch a connectivity probe and wait for its callback.
			if (this instanceof SupportsOffline) {
				setOfflineTitle();
				((SupportsOffline) this).doOfflineWork();
				
			}
			else {
				ClientLog.e(LOG_TAG, "ERROR! not in coverage");
				final ServiceCaller caller = new ServiceCaller(){
					public void success(Object data) {
						final HttpResponse response = (HttpResponse)data;
						ClientLog.e(LOG_TAG, "response=" + response.getStatusLine().getStatusCode());
						// A 200 re-runs onResume from the top on the UI thread, so the
						// connectivity check and super.onResume() run again. Any other status, or
						// a failure, shows "Not in coverage".
						if (response.getStatusLine().getStatusCode() == 200) {
							runOnUiThread(new Runnable() {
								public void run() {
									AbstractFirstActivityInApp.this.onResume();
								}
							});
						}
						else {
							AbstractFirstActivityInApp.this.doNotInCoverage();
						}

					}

					public void failure(Object data, String description) {							
						ClientLog.e(LOG_TAG, "ConnectivityTester Error! " + description);
						AbstractFirstActivityInApp.this.doNotInCoverage();
					}
				};

				// This method returns without showing anything; the probe's success or failure
				// callback decides what happens next.
				final ConnectivityTester task = new ConnectivityTester(this, caller);
				task.execute();

			}


			
		}
		// Reached on every path, online or offline, after the branch work above.
		super.onResume();
		ClientLog.d(LOG_TAG, "onResume() ended");
	}

	/**
	 * Offline, this activity stays while the connectivity probe reaches the server; a failed probe closes the app.
	 */
	@Override
	protected void doWhenNotAuthenticated() {
	}

	/**
	 * Shown for a failed probe or any non-200 probe reply; subclasses can override it to react
	 * differently.
	 */
	protected void doNotInCoverage() {
		LoginActivity.alert(this, null, "Not in coverage");		
	}

	
	protected void doAuthenticatedWork() {
		// Do nothing. This method can be overridden if needed
	}
	
	protected void setOfflineTitle() {
		//Overridden by subclasses
		
	}


	/**
	 * The parent's teardown runs first; then the authenticated client is dropped if allowed, and
	 * the TapjoyConnect instance and tracker set up in doOnCreate are released.
	 */
	protected void onDestroy() {	
		super.onDestroy();
		boolean clear = IsNeedToClearHttpClient();
		ClientLog.d(LOG_TAG, "onDestroy called for " + this + "with " + clear);
		if (clear) {
			getLoginManagerInstance().clearAuthenticatedHttpClient(this);			
		}
		TapjoyConnect.getTapjoyConnectInstance(getApplicationContext()).finalize();
		
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		
		tracker.stop();
	}
	
	/**
	 * The default of true means destroying this activity always clears the login manager's
	 * authenticated client; subclasses return false to keep it.
	 */
	protected boolean IsNeedToClearHttpClient() {
		return true;
	}



	/**
	 * Method is called to execute the authentication action. This Method Checks authentication credentials and if they
	 * does not exist the Welcome Activity is shown. If the credentials exist and passcode is defined, passcode
	 * verification process will be triggered. If the credentials exist and passcode is not defined, authentication
	 * process will start.
	 * 
	 */
	protected void start() {
		ClientLog.d(LOG_TAG, "start() started");
		// Loading with true reads the first-time login set; null there means no sign-in has ever
		// been stored, so the welcome flow opens.
		final String[] firstTimeLogins = getLoginManagerInstance().loadCredentials(this, true);
		String[] credentials;
		String user = null;
		String password = null;
		if (firstTimeLogins == null) {
			ClientLog.d(LOG_TAG, "credentials are null, starting the welcome");
			try {
				// startWelcomeFlow replaces 999 with SUB_ACTIVITY_WELCOME, so the welcome result
				// arrives under code 2.
				final int requestCode = 999;
				startWelcomeFlow(requestCode);
			}
			catch (final Exception e) {
				ClientLog.e(LOG_TAG, "Error!", e);
			}
		}
		else {
			// Second load with false; a null array, user or password sends the user to the login
			// screen.
			credentials = getLoginManagerInstance().loadCredentials(this, false);
			if (credentials != null) {
				user = credentials[0];
			}
			if (credentials != null) {
				password = credentials[1];
			}
			if (user == null || password == null) {
				ClientLog.d(LOG_TAG, "going to login because credentials are null");
				showLoginScreen(null);
			}
			else {
				ClientLog.d(LOG_TAG, "got the credentials. Starting logging..");
				final boolean isPasscodeDefined = hasPasscode();
				// With a passcode and saved credentials, startApplication opens the passcode
				// screen, and the server login waits until that screen returns OK (the
				// SUB_ACTIVITY_PASSCODE case). Otherwise startApplication shows content at once
				// with code -1, and startLogin runs the server login alongside it.
				if (isPasscodeDefined && getLoginManagerInstance().shouldSaveCredentials(this)) {
					final int requestCode = -1;
					startApplication(requestCode);
				}
				else {
					final int requestCode = -1;
					startApplication(requestCode);
					startLogin(false, requestCode);
				}
			}
		}

		ClientLog.d(LOG_TAG, "start() ended");
	}

	/**
	 * The requestCode argument is overwritten, so every caller's welcome result comes back as
	 * SUB_ACTIVITY_WELCOME.
	 */
	protected void startWelcomeFlow(int requestCode) {
		final Intent welcomeIntent = getWelcomeIntent();
		requestCode = SUB_ACTIVITY_WELCOME;
		startActivityForResult(welcomeIntent, requestCode);
	}

	/**
	 * Sends a login request only when the credential set for this mode has both user and password;
	 * otherwise it does nothing. The request code is passed on to doLoginResponse so subclasses
	 * know which screen led to this login.
	 */
	private void startLogin(boolean firstLogin, int requestCode) {
		ClientLog.d(LOG_TAG, "startLogin() start");
		final String[] firstTimeLogins = getLoginManagerInstance().loadCredentials(this, firstLogin);
		String user = null;
		String password = null;
		if (firstTimeLogins != null) {
			user = firstTimeLogins[0];
		}
		if (firstTimeLogins != null) {
			password = firstTimeLogins[1];
		}
		if (user != null && password != null) {
			doShowUIWhileLogin(firstLogin);

			final AbstractFirstActivityInApp app = this;
			final boolean isFirstTimeUser = firstLogin;
			final int subActivityCode = requestCode;
			ServiceCaller caller = new ServiceCaller() {

				public void success(Object data) {
					ClientLog.d(LOG_TAG, "received logged in success. Notifying to " + getMyApplication());
					String xml = (String) data;
					doLoginResponse(Activity.RESULT_OK, xml, isFirstTimeUser, subActivityCode);
					// Observers of the login-success URI are told only after doLoginResponse has
					// handled the reply.
					getContentResolver().notifyChange(getMyApplication().getLoginSuccessUri(app), null);
					// 0: no login in progress
					getMyApplication().setLoggin(0);
					clearTrackId();
					reportPageonce("Login Successful", getMyApplication().getReportProperties());
					hideWaitDialog();
				}


				public void failure(Object data, String description) {
					// The failure URI is notified and the in-progress value reset before any
					// routing decision.
					getContentResolver().notifyChange(getMyApplication().getLoginFailureUri(app), null);
					getMyApplication().setLoggin(0);
					ClientLog.d(LOG_TAG, "login failed data: " +data + " description " + description);
					// With the default predicates, every failure wipes local databases, notifies
					// the clear-screens URI, clears stored credentials and reopens the login
					// screen with the failure description. Subclasses override the predicates to
					// keep working on errors such as connectivity loss, or to route to
					// performLoginFail.
					if (isNeedToThrowToLogin(data)) {
						deleteDbs(app);
						getContentResolver().notifyChange(getMyApplication().getClearScreensUri(app), null);
						ClientLog.e(LOG_TAG, "going to login activity because doLogin failed: " + description);
						ClientLog.e(LOG_TAG, "data is " + data);
						if (isNeedToClearCredentials(data)) {
							getLoginManagerInstance().clearCredentials(AbstractFirstActivityInApp.this);
							hideWaitIcon();
							showLoginScreen(description);
						}
						else {
							performLoginFail();
						}
					}
					else {
						ClientLog.e(LOG_TAG, "logging failed probably because of connectivity problems. Keep working");
					}

				}
			};

			// The request is only dispatched here; its outcome comes back through the caller
			// above.
			LoginActivity.doLogin(this, caller, user, password, getVersionNumber(), getUserAgent(), getAppId());
			// 1: login in progress
			getMyApplication().setLoggin(1);
		}
		ClientLog.d(LOG_TAG, "startLogin() ended");
	}

	protected boolean isNeedToThrowToLogin(Object data) {
		return true;
	}
	protected boolean isNeedToClearCredentials(Object data) {
		return true;
	}
	protected void performLoginFail() {
		
	}

	protected void deleteDbs(Context context) {
		// Overridden by subclasses.
	}

	/**
	 * errorDescription, which may be null, goes into the subclass-built intent; the result returns
	 * as SUB_ACTIVITY_LOGIN.
	 */
	private void showLoginScreen(String errorDescription) {
		ClientLog.d(LOG_TAG, "showLoginScreen started()");
		final Intent loginIntent = getLoginIntent(errorDescription);
		final int requestCode = SUB_ACTIVITY_LOGIN;
		startActivityForResult(loginIntent, requestCode);
	}

	/**
	 * Subclasses supply each screen's intent, the tracking cleanup and the app id sent with the
	 * login request.
	 */
	protected abstract Intent getLoginIntent(String errorDescription);
	protected abstract Intent getVerifyPasscodeActivity();
	protected abstract void clearTrackId();
	protected abstract String getAppId();

	@Override
	protected String getVersionNumber() {
		// Casts the Application object to the app's own application class; any other Application
		// type throws ClassCastException here.
		return ((PageOnceApplication)getApplication()).getSettingsManager().getVersionNumber();
	}
	@Override
	protected void doOnCloseAllActivities() {
		// Overridden by subclasses.
	}

	protected void startRegister() {
		ClientLog.d(LOG_TAG, "startRegister started");
		final int requestCode = SUB_ACTIVITY_REGISTER;
		final Intent registerIntent = getRegisterIntent();
		startActivityForResult(registerIntent, requestCode);
	}

	protected abstract Intent getRegisterIntent();
	protected abstract Intent getWelcomeIntent();

	protected abstract boolean hasPasscode();
	@Override
	protected void doOnLoginFailure() {
		
	}
	
	@Override
	protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
		ClientLog.d(LOG_TAG, "doOnActivityResult() started. resultCode: (" + resultCode + ") requestCode: (" + requestCode + ")");

		// Cancelling login or register returns to welcome, cancelling welcome or passcode closes
		// this activity, and cancelling the notification screen still shows content.
		if (resultCode == Activity.RESULT_CANCELED) {
			if (requestCode == SUB_ACTIVITY_LOGIN || requestCode == SUB_ACTIVITY_REGISTER) {
				ClientLog.d(LOG_TAG, "came from login/register, starting welcome");
				// The value passed here is ignored, because startWelcomeFlow always uses
				// SUB_ACTIVITY_WELCOME.
				startWelcomeFlow(resultCode);
			}
			else if (requestCode == SUB_ACTIVITY_NOTIFICATION) {
				ClientLog.d(LOG_TAG, "returned from passcode. going to show content");
				doShowContent(requestCode);
			}
			else if (requestCode == SUB_ACTIVITY_WELCOME) {
				ClientLog.d(LOG_TAG, "came from welcome, exiting");
				finish();
			}
			else if (requestCode == SUB_ACTIVITY_PASSCODE) {
				finish();
			}
			// This is checked after the per-code handling, so a true extra finishes the activity
			// even if a screen was just opened above.
			if (data != null) {
				boolean shouldClose = data.getBooleanExtra(SHOULD_CLOSE_APP, false);
				if (shouldClose) {
					finish();
				}
			}
		}
		else {
			ClientLog.d(LOG_TAG, "subActivityCode " + requestCode + " resultCode = " + resultCode);
			String selection;
			switch (requestCode) {

				case SUB_ACTIVITY_WELCOME:
					// A welcome selection that is neither login nor register, including an empty
					// or null one, does nothing.
					selection = getSelectionFromIntent(data);
					
					if (SELECTION_LOGIN.equals(selection)) {
						ClientLog.d(LOG_TAG, "going to login activity because: SUB_ACTIVITY_WELCOME");
						final String errorDescription = null;
						showLoginScreen(errorDescription);
					}					
					else if ("register".equals(selection)) {
						startRegister();
					}
					break;
				case SUB_ACTIVITY_REGISTER :					
					ClientLog.d(LOG_TAG, "came back from register");

					selection = getSelectionFromIntent(data);
					// Any register result other than a login request, including one with missing
					// extras, counts as completed registration: content starts and a first-time
					// login runs.
					if (SELECTION_LOGIN.equals(selection)) {
						showLoginScreen(null);
					}
					else {
						startApplication(requestCode);
						final boolean isFirstLogin = true;
						startLogin(isFirstLogin, requestCode);
					}
					break;
				case SUB_ACTIVITY_LOGIN:
					selection = getSelectionFromIntent(data);
					if ("register".equals(selection)) {
							startRegister();
						}					
					else {
						// The server reply XML carried by the login result goes to doLoginResponse
						// after content has started, marked as not a first login.
						final String xml = LoginActivity.getXmlFromIntent(data);
						startApplication(requestCode);		
						doLoginResponse(resultCode, xml, false, requestCode);
					}
					break;
				case SUB_ACTIVITY_PASSCODE :
					ClientLog.d(LOG_TAG, "returned from passcode. going to show content");
					// Passcode verified: the server login held back in start() runs now, then
					// content is shown with code 100.
					startLogin(false, requestCode);
					doShowContent(requestCode);
					break;
				case SUB_ACTIVITY_NOTIFICATION:
					ClientLog.d(LOG_TAG, "returned from passcode. going to show content");
					doShowContent(requestCode);
					break;

			}


		}
	}

	/**
	 * Returns "" for a null intent or one without extras, and otherwise Bundle.getString's value,
	 * which is null when the key is absent. Callers call equals on the constant, so a null
	 * selection is harmless.
	 */
	private String getSelectionFromIntent(Intent data) {
		String selection;
		if (data == null) {
			selection = "";
		}
		else {
			final Bundle bundle = data.getExtras();
			if (bundle != null) {
				selection = bundle.getString("PARAMETER_SELECTION");
			}
			else {
				selection = "";
			}
		}
		return selection;
	}

	protected abstract void doLoginResponse(int resultCode, String xml, boolean firstLogin, int requestCode);

	/**
	 * Sub activity can override it to style the gui while it tries to log in. The default is what is implemented
	 */
	protected void doShowUIWhileLogin(boolean firstLogin) {
		showWaitIcon();
	}

	/**
	 * Is called when application is ready to start displaying actual content.
	 */
	protected void startApplication(int requestCode) {
		ClientLog.d(LOG_TAG, "startApplication started");
		final boolean isPasscodeDefined = hasPasscode();
		// Same test as in start(): a defined passcode counts only when credentials are saved. The
		// incoming code is then replaced by SUB_ACTIVITY_PASSCODE; without a passcode, the
		// caller's code reaches doShowContent unchanged (for example -1 from start(), or 3 after
		// register).
		if (isPasscodeDefined && getLoginManagerInstance().shouldSaveCredentials(this)) {

			final Intent verifyPasscodeIntent = getVerifyPasscodeActivity();
			requestCode = SUB_ACTIVITY_PASSCODE;
			startActivityForResult(verifyPasscodeIntent, requestCode);
		}
		else {
			doShowContent(requestCode);
		}
	}

	/**
	 * the content will be viewed or the application will be shown. However the request code denotes from where the
	 * application came from
	 */
	protected void doShowContent(int requestCode) {
		// Overridden by subclasses.
	}

	protected void doOnStart() {
		// Overridden by subclasses.
	}

	protected void doBeforeStartAuthenticate() {
		// Overridden by subclasses.
	}
}

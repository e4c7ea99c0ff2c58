package com.elrezo.pia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.manager.LimitationsManager;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.pia.activities.OfflineMessegeActivity;
import com.elrezo.pia.activities.PIADashboardActivity;
import com.elrezo.pia.activities.PIAFirstActivity;
import com.elrezo.pia.activities.PIALoginActivity;
import com.elrezo.pia.activities.PIARegistrationActivity;
import com.elrezo.pia.passcode.PasscodeActivity;
import com.elrezo.pia.passcode.PasswordRecoveryActivity;
import com.elrezo.pia.passcode.VerifyPasscodeActivity;
import com.elrezo.r.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Launch, register, log in, the hidden server field, password recovery, data sync, review prompt, offline. */
public class AccessJobsTest extends JobTest {
	private static final String EMAIL = "ann@example.com";
	private static final String PASSWORD = "p@ss w0rd!";

	// stored credentials log in in the background and show the dashboard.
	@Test
	public void launchWithStoredCredentialsLogsInInTheBackground() {
		registerFromStart(EMAIL, PASSWORD);
		relaunch();
		PIADashboardActivity dashboard = host.waitForTop(PIADashboardActivity.class);
		assertFalse(dashboard.getIntent().getBooleanExtra("isAfterRegister", true));
		waitForLogin();
		assertEquals(2, requests("/mobile/userLogin"));
	}

	// with a passcode and a saved password, the passcode screen comes first and login waits for it.
	@Test
	public void launchWithPasscodeAsksForItBeforeLoggingIn() throws Exception {
		registerFromStart(EMAIL, PASSWORD);
		PasscodeActivity.savePasscode(host.app(), "1234");
		relaunch();
		host.waitForTop(VerifyPasscodeActivity.class);
		assertEquals(1, requests("/mobile/userLogin"));
		int[] digits = {R.id.verifyDigit1, R.id.verifyDigit2, R.id.verifyDigit3, R.id.verifyDigit4};
		for (int i = 0; i < digits.length; i++) {
			type(digits[i], String.valueOf(i + 1));
		}
		host.waitForTop(PIADashboardActivity.class);
		waitForLogin();
		assertEquals(2, requests("/mobile/userLogin"));
	}

	// the server refuses the stored credentials: its message on the login screen, credentials gone.
	@Test
	public void launchWhoseLoginFailsShowsTheServersMessageOnTheLoginScreen() {
		loginManager().saveCredentials(host.app(), new String[] {"gone@example.com", "secret1"});
		host.launch();
		host.waitForTop(PIALoginActivity.class);
		waitForAlert("No user is registered with this e-mail address.");
		assertNull(loginManager().loadCredentials(host.app(), true));
	}

	// a good form creates the user, stores the credentials and logs in behind the after-register dashboard.
	@Test
	public void registerCreatesTheUserStoresTheCredentialsAndLogsIn() {
		PIADashboardActivity dashboard = registerFromStart(EMAIL, PASSWORD);
		assertTrue(dashboard.getIntent().getBooleanExtra("isAfterRegister", false));
		String[] stored = loginManager().loadCredentials(host.app(), true);
		assertEquals(EMAIL, stored[0]);
		assertEquals(PASSWORD, stored[1]);
		waitForLogin();
		assertEquals(1, requests("/api/android/users/add"));
	}

	@Test
	public void registrationFormChecksSendNothing() {
		host.launch();
		host.waitForTop(PIARegistrationActivity.class);
		String[][] cases = {{"", PASSWORD, "Email Address field is required"},
				{"ann@example", PASSWORD, "Please provide a valid e-mail address"},
				{"ann@@example.com", PASSWORD, "Please provide a valid e-mail address"},
				{EMAIL, "12345", "Password must be between 6 and 30 characters long"}};
		for (String[] c : cases) {
			submit(c[0], c[1], R.id.registerButton);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		host.settle(300);
		assertTrue(host.top() instanceof PIARegistrationActivity);
		assertEquals(0, requests("/api/android/users/add"));
	}

	@Test
	public void registrationTheServerRefusesShowsItsMessage() {
		backend.addUser(EMAIL, "other-password");
		host.launch();
		host.waitForTop(PIARegistrationActivity.class);
		submit(EMAIL, PASSWORD, R.id.registerButton);
		waitForAlert("This e-mail is already registered.");
		assertTrue(host.top() instanceof PIARegistrationActivity);
		assertNull(loginManager().loadCredentials(host.app(), true));
	}

	// correct credentials on the login screen show the dashboard.
	@Test
	public void loginWithCorrectCredentialsShowsTheDashboard() {
		backend.addUser(EMAIL, PASSWORD);
		loginFromStart(EMAIL, PASSWORD);
		assertTrue(loginManager().isAuthenticated());
		assertEquals(EMAIL, loginManager().loadCredentials(host.app(), true)[0]);
	}

	// a wrong password shows the server's user_description and clears the stored credentials.
	@Test
	public void wrongPasswordShowsTheServersMessageAndClearsTheCredentials() {
		backend.addUser(EMAIL, PASSWORD);
		// a user who chose not to keep the password on the device: the launch asks for it
		loginManager().saveCredentials(host.app(), new String[] {EMAIL, PASSWORD});
		loginManager().setShouldSaveCredentials(host.app(), false);
		host.launch();
		host.waitForTop(PIALoginActivity.class);
		submit(EMAIL, "not-my-password", R.id.loginButton);
		waitForAlert("Wrong e-mail or password.");
		assertTrue(host.top() instanceof PIALoginActivity);
		assertNull(loginManager().loadCredentials(host.app(), true));
	}

	@Test
	public void loginFormChecksSendNothing() {
		loginScreenFromStart();
		submit(EMAIL, "", R.id.loginButton);
		assertEquals("Fill in both your username and password", ShadowToast.getTextOfLatestToast());
		submit("ann at example.com", PASSWORD, R.id.loginButton);
		assertEquals("Make sure your username and password contain legal characters", ShadowToast.getTextOfLatestToast());
		host.settle(300);
		assertTrue(host.top() instanceof PIALoginActivity);
		assertEquals(0, requests("/mobile/userLogin"));
	}

	// Avi / Nimni on registration (Dana / Vale on login) add the Server field that points the app at another server.
	@Test
	public void hiddenServerFieldPointsTheAppAtAnotherServer() {
		LoginManager.commonServer = "https://www.app-host.example";
		host.launch();
		host.waitForTop(PIARegistrationActivity.class);
		submit("Avi", "Nimni", R.id.registerButton);
		EditText server = serverField();
		server.requestFocus();
		server.setText(backend.url());
		host.top().findViewById(R.id.username).requestFocus();
		assertEquals(backend.url(), LoginManager.commonServer);
		submit(EMAIL, PASSWORD, R.id.registerButton);
		host.waitForTop(PIADashboardActivity.class);
		assertEquals(1, requests("/api/android/users/add"));

		// with the password not kept on the device, the next launch asks for it
		loginManager().setShouldSaveCredentials(host.app(), false);
		relaunch();
		host.waitForTop(PIALoginActivity.class);
		submit("Dana", "Vale", R.id.loginButton);
		assertEquals(backend.url(), serverField().getText().toString());
	}

	// login -> forgot password -> the request reaches the server -> the "recovered" view; support opens a mail.
	@Test
	public void passwordRecoverySendsTheRequestAndOffersSupportMail() {
		backend.addUser(EMAIL, PASSWORD);
		loginScreenFromStart();
		click(R.id.forgotPassword);
		host.waitForTop(PasswordRecoveryActivity.class);
		assertTrue(shadowOf((InputMethodManager) host.app().getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
		click(R.id.supportLink);
		Intent chooser = host.externalIntents.get(host.externalIntents.size() - 1);
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		type(R.id.EditText01, "ann-at-example.com");
		click(R.id.Button01);
		assertEquals("Please provide a valid e-mail address", ShadowToast.getTextOfLatestToast());
		type(R.id.EditText01, EMAIL);
		click(R.id.Button01);
		host.waitFor("the recovered view", () -> host.top().findViewById(R.id.generateNewEmail) != null, 10000);
		assertTrue(host.texts().contains("Thank you"));
		assertEquals(List.of("/mobile/passwordRecoveryRequest.htm?username=ann%40example.com"), requestsTo("/mobile/passwordRecoveryRequest.htm"));
	}

	// after login the login XML is stored, limitations applied and the user's data fetched into the providers and screens.
	@Test
	public void loginSyncsTheUsersDataIntoTheScreens() {
		backend.addUser(EMAIL, PASSWORD);
		backend.addAccount(EMAIL, 1001, "checking", "bank-password");
		backend.listen(80);
		LimitationsManager.storeLimitations(host.app(), "<login/>");
		loginFromStart(EMAIL, PASSWORD);
		// the money summary (its Cash tile) and the blog (its Tips tile)
		host.waitFor("the user's data on the dashboard", () -> host.texts().contains("$1,520") && host.texts().contains("(3 total)"), 15000);
		assertTrue(LimitationsManager.getScreenStatusBoolean("passcode"));
		assertFalse(LimitationsManager.getScreenStatusBoolean("AdvancedSecurity"));
		// the aggregated POST's documents
		host.waitFor("the aggregated documents", () -> storedUrls().contains(backend.url() + "/mobile/getDetailedUserAccounts.htm"), 15000);
		assertTrue(storedUrls().containsAll(List.of("loginXml", backend.url() + "/mobile/getFeedsXml.htm", backend.url() + "/mobile/bills/getBills.htm")));
	}

	// when the login count reaches review_launch_count, the dashboard asks for a review, once.
	@Test
	public void dashboardAsksForAReviewOnceWhenTheLoginCountIsReached() {
		registerFromStart(EMAIL, PASSWORD);
		waitForLogin();
		// as after nine launches (the login XML's review_launch_count is 10)
		SettingsManager.setInt(host.app(), "PARAMETER_LOGIN_COUNT", 9);
		relaunch();
		host.waitForTop(PIADashboardActivity.class);
		waitForAlert("Enjoying the app? Please rate it.");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitForLogin();
		ShadowAlertDialog.reset();
		relaunch();
		host.waitForTop(PIADashboardActivity.class);
		host.settle(1000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// a later launch applies the stored login XML: its startup action's dialog is on the dashboard, and its button opens the url.
	@Test
	public void laterLaunchShowsTheStoredStartupActionOnTheDashboard() {
		String url = "http://www.moneyleaf.example/blog/budgets/";
		backend.addStartupAction("message", "Budgets are here.", "Show me", url);
		registerFromStart(EMAIL, PASSWORD);
		waitForLogin();
		ShadowAlertDialog.reset();
		relaunch();
		PIADashboardActivity dashboard = host.waitForTop(PIADashboardActivity.class);
		waitForAlert("Budgets are here.");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertSame(dashboard, ((ContextWrapper) dialog.getContext()).getBaseContext());
		assertEquals("Show me", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.pump();
		Intent browser = host.externalIntents.get(host.externalIntents.size() - 1);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());
	}

	// no connectivity and the server can't be reached: the offline screen, and the app closes.
	@Test
	public void offlineWithTheServerUnreachableShowsTheOfflineScreenAndCloses() {
		disconnect();
		backend.stop();
		PIAFirstActivity first = (PIAFirstActivity) host.launch();
		host.waitForTop(OfflineMessegeActivity.class).onBackPressed();
		host.pump();
		assertTrue(first.isFinishing());
		assertNull(host.top());
	}

	// no connectivity reported, but the probe reaches the server: the app stays and probes
	// again; once the connection is back, it goes on to the dashboard with the stored credentials.
	@Test
	public void offlineWithTheServerReachableWaitsForTheConnection() {
		backend.addUser(EMAIL, PASSWORD);
		loginManager().saveCredentials(host.app(), new String[] {EMAIL, PASSWORD});
		ConnectivityManager cm = host.app().getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		disconnect();
		host.launch();
		host.waitFor("the probe to run again", () -> requests("/images/dot_trans.gif") > 2, 10000);
		assertTrue(host.top() instanceof PIAFirstActivity);
		assertEquals(0, requests("/mobile/userLogin"));
		shadowOf(cm).setActiveNetworkInfo(network);
		host.waitForTop(PIADashboardActivity.class);
		waitForLogin();
	}

	private void disconnect() {
		ConnectivityManager cm = host.app().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private LoginManager loginManager() {
		return ((PageOnceApplication) host.app()).getLoginManagerInstance();
	}

	private void waitForLogin() {
		host.waitFor("the login", () -> loginManager().isAuthenticated(), 10000);
	}

	/** Leaves the app with Back from the dashboard, then starts it again from the launcher. */
	private void relaunch() {
		host.waitForTop(PIADashboardActivity.class).onBackPressed();
		host.waitFor("the app to close", () -> host.top() == null, 5000);
		host.launch();
	}

	/** The Server field of the hidden panel: its rows go in at the top, the log checkbox's above the server's. */
	private EditText serverField() {
		assertTrue(host.texts().toString(), host.texts().contains("Server"));
		ViewGroup serverRow = (ViewGroup) ((ViewGroup) host.top().findViewById(R.id.screenContainer)).getChildAt(1);
		return (EditText) serverRow.getChildAt(1);
	}

	private void waitForAlert(String message) {
		host.waitFor("an alert saying " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000);
	}

	private List<String> requestsTo(String path) {
		List<String> result = new ArrayList<>();
		for (String r : backend.getRequests()) {
			if (r.equals(path) || r.startsWith(path + "?")) {
				result.add(r);
			}
		}
		return result;
	}

	private int requests(String path) {
		return requestsTo(path).size();
	}

	/** The urls of the documents the app keeps in its content provider. */
	private List<String> storedUrls() {
		List<String> urls = new ArrayList<>();
		try (Cursor c = host.app().getContentResolver().query(PIASettingsManager.XML_URIs.LOGIN_XML_URI, new String[] {"url"}, null, null, null)) {
			while (c.moveToNext()) {
				urls.add(c.getString(0));
			}
		}
		return urls;
	}
}

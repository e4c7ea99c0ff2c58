package com.elrezo.pia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.activities.ListItemBean;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.pia.activities.NonPaidBlockActivity;
import com.elrezo.pia.activities.PIAAboutActivity;
import com.elrezo.pia.activities.PIADashboardActivity;
import com.elrezo.pia.activities.PIALoginActivity;
import com.elrezo.pia.activities.PIAProviderRequest;
import com.elrezo.pia.activities.PIASettingsActivity;
import com.elrezo.pia.activities.WebPageActivity;
import com.elrezo.pia.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.pia.passcode.PasscodeActivity;
import com.elrezo.pia.passcode.VerifyPasscodeActivity;
import com.elrezo.pia.security.ExclusiveLockActivity;
import com.elrezo.pia.security.SavePasswordOnDevice;
import com.elrezo.pia.security.SecuritySettingsMainActivity;
import com.elrezo.pia.security.SecurityWizardStep0Activity;
import com.elrezo.pia.security.SecurityWizardStep1Activity;
import com.elrezo.pia.security.SecurityWizardStep2Activity;
import com.elrezo.pia.security.SecurityWizardStep3Activity;
import com.elrezo.pia.security.SecurityWizardStep4Activity;
import com.elrezo.r.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SettingsSecurityTest extends JobTest {

	@Test
	public void settingsListDispatchesEachItem() {
		registerFromStart("ann@example.com", "secret1");
		openSettings();
		assertTrue(host.texts().contains("ann@example.com"));

		AlarmManager alarms = (AlarmManager) host.app().getSystemService(Context.ALARM_SERVICE);
		pushSwitch().performClick();
		host.pump();
		assertFalse(SettingsManager.getBoolean(host.app(), "support_push", true));
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		pushSwitch().performClick();
		host.pump();
		assertTrue(SettingsManager.getBoolean(host.app(), "support_push", false));
		assertEquals(AlarmManager.INTERVAL_HOUR, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());

		tapItem("Support Request");
		assertEquals("Moneyleaf Pro: Support Request", mailSubject());
		tapItem("Enhancement Request");
		assertTrue(mailSubject().endsWith("Enhancement Request"));
		tapItem("Share App With A Friend");
		assertEquals(Intent.ACTION_SEND, lastExternal().getAction());
		tapItem("New Provider Request");
		host.waitForTop(PIAProviderRequest.class);
		back();
		tapItem("About Pageonce");
		host.waitForTop(PIAAboutActivity.class);
		back();

		// once the app has the new user's data: a fetch still on its way would store it again
		waitForSync(0);
		tapItem("Log Out Now");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitFor("every screen closed", () -> host.top() == null, 5000);
		assertNull(((PageOnceApplication) host.app()).getLoginManagerInstance().loadCredentials(host.app(), true));
		assertNull(SettingsManager.getString(host.app(), "emailVerificationStatus"));
		assertFalse(host.app().getDatabasePath("pia.db").exists());
		assertFalse(host.app().getDatabasePath("html.db").exists());
	}

	@Test
	public void securityHubShowsStateAndOpensEachScreen() {
		registerFromStart("ann@example.com", "secret1");
		openHub();
		assertEquals(R.drawable.circle_gray, icon(R.id.secQuestionIcon));
		assertEquals(R.drawable.circle_gray, icon(R.id.passcodeIcon));
		assertEquals(R.drawable.circle_gray, icon(R.id.emailICon));
		assertEquals(R.drawable.check_mark_green, icon(R.id.savePasswordIcon));
		assertEquals(R.drawable.circle_gray, icon(R.id.exclusiveIcon));

		int[] rows = {R.id.secQuestionLayout, R.id.passcodeLayout, R.id.emailLayout, R.id.savePassword};
		List<Class<? extends Activity>> screens = List.of(SecurityWizardStep1Activity.class, SecurityWizardStep2Activity.class,
				SecurityWizardStep3Activity.class, SavePasswordOnDevice.class);
		for (int i = 0; i < rows.length; i++) {
			click(rows[i]);
			host.waitForTop(screens.get(i));
			back();
			host.waitForTop(SecuritySettingsMainActivity.class);
		}
		// "Learn more": the vendor's security page, from this machine through the hosts file
		backend.listen(80);
		click(R.id.learnMoreLayout);
		WebView page = host.waitForTop(WebPageActivity.class).findViewById(R.id.webView1);
		host.waitFor("the security page", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null, 10000);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Keeping your account safe"));
		assertEquals("http://www.vendor.example/mobile_android_security", shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
	}

	@Test
	public void securityQuestionIsSetOnTheServerWithThePassword() {
		registerAndOpenFromHub(R.id.secQuestionLayout, SecurityWizardStep1Activity.class);
		assertEquals("What was the name of your first pet?", ((Spinner) host.top().findViewById(R.id.securityQuestion)).getSelectedItem());
		answerQuestion("Rex the dog", "secret1");
		hubShows(R.id.secQuestionIcon, R.drawable.check_mark_green);
	}

	@Test
	public void securityAnswerShorterThanFourCharactersIsRefused() {
		registerAndOpenFromHub(R.id.secQuestionLayout, SecurityWizardStep1Activity.class);
		answerQuestion("abc", "secret1");
		assertEquals("Your security answer must be at least 4 characters long", text(R.id.errorText));
		assertFalse(PIASettingsManager.hasSecQuestion(host.app()));
	}

	@Test
	public void wrongPasswordForTheSecurityQuestionIsShownUnderThePasswordField() {
		registerAndOpenFromHub(R.id.secQuestionLayout, SecurityWizardStep1Activity.class);
		answerQuestion("Lisbon", "secret2");
		host.waitFor("the server's answer", () -> host.top().findViewById(R.id.passwordError).getVisibility() == View.VISIBLE, 5000);
		assertTrue(text(R.id.passwordError).contains("not your"));
		assertTrue(host.top() instanceof SecurityWizardStep1Activity);
	}

	@Test
	public void passcodeIsSetVerifiedAtLaunchAndTurnedOff() {
		registerAndOpenFromHub(R.id.passcodeLayout, SecurityWizardStep2Activity.class);
		digits("1234");
		digits("4321");
		assertTrue(host.texts().contains("The passcodes did not match. Please try again"));
		digits("1234");
		hubShows(R.id.passcodeIcon, R.drawable.check_mark_green);

		relaunch();
		host.waitForTop(VerifyPasscodeActivity.class);
		verifyDigits("9999");
		assertTrue(host.texts().contains("Wrong passcode, please try again"));
		verifyDigits("1234");
		host.waitForTop(PIADashboardActivity.class);

		openFromHub(R.id.passcodeLayout, SecurityWizardStep2Activity.class);
		assertTrue(host.texts().contains("Turn off passcode lock:"));
		digits("1234");
		hubShows(R.id.passcodeIcon, R.drawable.circle_gray);
	}

	@Test
	public void emailIsChangedWithThePasswordAndTheCredentialsFollow() {
		registerAndOpenFromHub(R.id.emailLayout, SecurityWizardStep3Activity.class);
		assertTrue(host.texts().contains("Is this your e-mail address?"));
		click(R.id.editButton);
		type(R.id.editEmailAddress, "ann.new@example.com");
		type(R.id.password, "secret1");
		click(R.id.submitBtn);
		host.waitFor("the confirmation", () -> dialogButton() != null, 5000);
		dialogButton().performClick();
		hubShows(R.id.emailICon, R.drawable.pending_mail);
		assertTrue(host.texts().contains("(Pending)"));

		relaunch();
		host.waitForTop(PIADashboardActivity.class);
		openSettings();
		assertTrue(host.texts().contains("ann.new@example.com"));
	}

	@Test
	public void enterInTheNewEmailAddressSubmitsIt() {
		registerAndOpenFromHub(R.id.emailLayout, SecurityWizardStep3Activity.class);
		click(R.id.editButton);
		type(R.id.editEmailAddress, "ann.new@example.com");
		type(R.id.password, "secret1");
		host.top().findViewById(R.id.editEmailAddress).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		host.pump();
		host.waitFor("the confirmation", () -> dialogButton() != null, 5000);
	}

	@Test
	public void savePasswordChoiceDecidesTheNextLaunch() {
		registerAndOpenFromHub(R.id.savePassword, SavePasswordOnDevice.class);
		((RadioButton) host.top().findViewById(R.id.dontSave)).setChecked(true);
		click(R.id.submitBtn);
		dialogButton().performClick();
		hubShows(R.id.savePasswordIcon, R.drawable.circle_gray);

		relaunch();
		host.waitForTop(PIALoginActivity.class);
	}

	@Test
	public void exclusiveAccessNeedsPremiumThenLocksTheAccountToThisDevice() {
		registerAndOpenFromHub(R.id.setExclusiveLayout, NonPaidBlockActivity.class);
		click(R.id.goPremiumBtn);
		assertEquals("market://details?id=com.elrezo.android", lastExternal().getDataString());
		back();

		shadowOf((TelephonyManager) host.app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("this-device");
		backend.setPaid("ann@example.com", true);
		relaunch();
		host.waitForTop(PIADashboardActivity.class);
		openFromHub(R.id.setExclusiveLayout, ExclusiveLockActivity.class);
		click(R.id.submitButton);
		host.waitFor("the lock", () -> dialogButton() != null, 5000);
		dialogButton().performClick();
		hubShows(R.id.exclusiveIcon, R.drawable.check_mark_green);

		shadowOf((TelephonyManager) host.app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("another-device");
		relaunch();
		host.waitForTop(PIALoginActivity.class);
		assertEquals("This account can only be used from the device it was locked to.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void wizardAfterTheFirstAccountRunsEveryStep() {
		registerFromStart("ann@example.com", "secret1");
		addFirstAccount();
		wizardUpToThePasscode();
		digits("1234");
		digits("1234");
		host.waitForTop(SecurityWizardStep3Activity.class);
		click(R.id.confirmButton);
		dialogButton().performClick();
		host.waitForTop(SecurityWizardStep4Activity.class);
		assertEquals(R.drawable.check_mark_green, icon(R.id.secQuestionIcon));
		assertEquals(R.drawable.check_mark_green, icon(R.id.passcodeIcon));
		assertEquals(R.drawable.pending_mail, icon(R.id.emailIcon));
		click(R.id.continueButton);
		host.waitForTop(PIAAccountDetailsActivity.class);
	}

	@Test
	public void wizardOpensFromSettingsAndAtLaunchAndTheOptionalStepsCanBeSkipped() {
		registerFromStart("ann@example.com", "secret1");
		relaunchWithAnAccount();
		openWizardFromSettings();
		back();
		host.waitForTop(PIASettingsActivity.class);

		relaunch();
		wizardUpToThePasscode();
		click(R.id.skipLink);
		host.waitForTop(SecurityWizardStep3Activity.class);
		click(R.id.skipLink);
		host.waitForTop(SecurityWizardStep4Activity.class);
		click(R.id.continueButton);
		host.waitForTop(PIADashboardActivity.class);
	}

	@Test
	public void withoutTheQuestionLimitationTheHubHidesItsRowAndTheWizardSkipsStepOne() {
		backend.setLimitation("secQuestion", "0");
		registerFromStart("ann@example.com", "secret1");
		openHub();
		assertFalse(host.top().findViewById(R.id.secQuestionLayout).isShown());
		click(R.id.passcodeLayout);
		host.waitForTop(SecurityWizardStep2Activity.class);
		digits("1234");
		digits("1234");
		host.waitForTop(SecuritySettingsMainActivity.class);

		relaunchWithAnAccount();
		host.waitForTop(VerifyPasscodeActivity.class);
		verifyDigits("1234");
		openWizardFromSettings();
		click(R.id.submitBtn);
		host.waitForTop(SecurityWizardStep2Activity.class);
		assertTrue(host.texts().contains("Set a passcode lock:"));
		digits("5678");
		digits("5678");
		host.waitForTop(SecurityWizardStep3Activity.class);
		click(R.id.skipLink);
		host.waitForTop(SecurityWizardStep4Activity.class);
		click(R.id.continueButton);
		host.waitForTop(PIASettingsActivity.class);
		assertTrue(PasscodeActivity.hasPasscode(host.app()));
	}

	private void addFirstAccount() {
		click(R.id.addAccountImg);
		addAccount("Banks", "Sample Bank", "User ID", "ann-checking", "pw");
	}

	/**
	 * Gives the user an account at the server once the app has fetched the new user's data (a
	 * fetch still on its way would store no accounts after the next one), and starts the app again.
	 */
	private void relaunchWithAnAccount() {
		waitForSync(0);
		backend.addAccount("ann@example.com", 1001, "ann-checking", "pw");
		relaunch();
	}

	private void relaunch() {
		while (host.top() != null) {
			host.top().finish();
			host.pump();
		}
		host.launch();
	}

	/** Submits the security question's answer with the account's password. */
	private void answerQuestion(String answer, String password) {
		type(R.id.securityAnswer, answer);
		type(R.id.passwordValue, password);
		click(R.id.submitBtn);
	}

	private void digits(String code) {
		enter(code, R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4);
	}

	private void verifyDigits(String code) {
		enter(code, R.id.verifyDigit1, R.id.verifyDigit2, R.id.verifyDigit3, R.id.verifyDigit4);
	}

	/** Types the code one digit a box, as the user does from the box that has the focus. */
	private void enter(String code, int... boxes) {
		for (int i = 0; i < 4; i++) {
			host.top().findViewById(boxes[i]).requestFocus();
			type(boxes[i], code.substring(i, i + 1));
		}
		host.pump();
	}

	private View dialogButton() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.dialogBtn);
	}

	private String text(int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	private void openHub() {
		securitySettings(SecuritySettingsMainActivity.class);
	}

	/** Settings' Security Settings item: the hub, or the wizard for a user with accounts and no security set up. */
	private void securitySettings(Class<? extends Activity> screen) {
		openSettings();
		tapItem("Security Settings");
		host.waitForTop(screen);
	}

	/** The wizard's start, then its security question answered. */
	private void wizardUpToThePasscode() {
		host.waitForTop(SecurityWizardStep0Activity.class);
		click(R.id.submitBtn);
		host.waitForTop(SecurityWizardStep1Activity.class);
		type(R.id.securityAnswer, "Lisbon");
		click(R.id.submitBtn);
		host.waitForTop(SecurityWizardStep2Activity.class);
	}

	private void openWizardFromSettings() {
		host.waitFor("the accounts", () -> SettingsManager.getBoolean(host.app(), "hasAccounts", false), 5000);
		securitySettings(SecurityWizardStep0Activity.class);
	}

	/** A new user opens the screen behind a row of the security hub. */
	private void registerAndOpenFromHub(int row, Class<? extends Activity> screen) {
		registerFromStart("ann@example.com", "secret1");
		openFromHub(row, screen);
	}

	/** Opens the screen behind a row of the security hub. */
	private void openFromHub(int row, Class<? extends Activity> screen) {
		openHub();
		click(row);
		host.waitForTop(screen);
	}

	/** Back on the hub, the row's icon shows the state. */
	private void hubShows(int icon, int drawable) {
		host.waitForTop(SecuritySettingsMainActivity.class);
		assertEquals(drawable, icon(icon));
	}

	private int icon(int id) {
		return shadowOf(((ImageView) host.top().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Opens the menu's Settings once the app has logged in (the list shows the account's items only then). */
	private PIASettingsActivity openSettings() {
		host.waitFor("the login", () -> ((PageOnceApplication) host.app()).getLoginManagerInstance().isAuthenticated(), 5000);
		shadowOf(host.top()).clickMenuItem(1);
		return host.waitForTop(PIASettingsActivity.class);
	}

	private void back() {
		host.top().onBackPressed();
		host.pump();
	}

	private ListView list() {
		return (ListView) host.top().findViewById(R.id.list);
	}

	private int position(String id) {
		ListAdapter adapter = list().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof ListItemBean && id.equals(((ListItemBean) item).getID())) {
				return i;
			}
		}
		throw new AssertionError("no item " + id);
	}

	/** Taps a settings row the way the list does. */
	private void tapItem(String id) {
		int p = position(id);
		View row = list().getAdapter().getView(p, null, list());
		list().performItemClick(row, p, p);
		host.pump();
	}

	private CheckBox pushSwitch() {
		int p = position("Support Push Notifications");
		return (CheckBox) list().getAdapter().getView(p, null, list()).findViewById(R.id.CheckBox01);
	}

	private Intent lastExternal() {
		Intent chooser = host.externalIntents.get(host.externalIntents.size() - 1);
		Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		return inner == null ? chooser : inner;
	}

	private String mailSubject() {
		return lastExternal().getStringExtra(Intent.EXTRA_SUBJECT);
	}
}

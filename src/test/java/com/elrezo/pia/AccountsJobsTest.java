package com.elrezo.pia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.elrezo.pia.activities.AutoLoginActivity;
import com.elrezo.pia.activities.PIADashboardActivity;
import com.elrezo.pia.activities.PIAProviderRequest;
import com.elrezo.pia.activities.PIASettingsActivity;
import com.elrezo.pia.data.accounts.AccountsListActivity;
import com.elrezo.pia.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.pia.data.accounts.PIAProvidersListActivity;
import com.elrezo.pia.data.accounts.PIASecurityQuestionsActivity;
import com.elrezo.pia.data.accounts.add.ClassificationActivity;
import com.elrezo.pia.security.SecurityWizardStep0Activity;
import com.elrezo.r.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding, viewing, refreshing, editing and deleting aggregated accounts; provider search and requests. */
public class AccountsJobsTest extends JobTest {
	private static final String ANN = "ann@example.com";
	private static final String PASSWORD = "secret1";

	@Test
	public void addAccountWithCredentialsAnswersItsQuestionAndShowsTheDetails() {
		returningUser();
		loginFromStart(ANN, PASSWORD);
		click(R.id.addAccountImg);
		pick(tab(), "Banks");
		pick(host.top(), "Riverside Savings");
		waitForForm("Online ID");
		assertTrue(host.texts().contains("Passcode"));
		type(R.id.credentials_username, "ann-savings-2500");
		click(R.id.doneBtn);
		assertEquals("Passcode: field is empty", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.getRequests().stream().noneMatch(r -> r.startsWith("/api/android/accounts/addAndRefresh")));
		type(R.id.credentials_password, "pw");
		click(R.id.doneBtn);
		host.waitForTop(PIASecurityQuestionsActivity.class);
		assertTrue(host.texts().contains("What was the name of your first pet?"));
		answer("rex");
		host.waitForTop(PIAAccountDetailsActivity.class);
		waitForPage("$2500.00");
		assertTrue(page().contains("Riverside Savings 4410"));
	}

	@Test
	public void firstAccountOfANewUserAsksTheClassificationThenTheSecurityWizard() {
		registerFromStart("bob@example.com", PASSWORD);
		click(R.id.cashBox);
		pick(tab(), "Harbor Credit Union");
		waitForForm("Member number");
		// the form's menu opens another screen while the account has no id yet
		shadowOf(host.top()).clickMenuItem(1); // the menu's Settings
		host.waitForTop(PIASettingsActivity.class).finish();
		waitForForm("Member number");
		assertTrue(host.texts().contains("PIN"));
		EditText pin = host.top().findViewById(R.id.fieldValue1);
		assertTrue(pin.getTransformationMethod() instanceof PasswordTransformationMethod);
		type(R.id.credentials_username, "bob");
		type(R.id.credentials_password, "pw");
		pin.setText("4321");
		click(R.id.doneBtn);
		host.waitForTop(ClassificationActivity.class);
		assertTrue(host.texts().contains("Account ending 7731 is a"));
		choose("Savings");
		host.waitForTop(SecurityWizardStep0Activity.class);
		assertTrue(host.texts().contains("Security Setup"));
	}

	@Test
	public void refusedCredentialsShowTheServersErrorAndTheAccountCanBeDeleted() {
		registerFromStart("bob@example.com", PASSWORD);
		shadowOf(host.top()).clickMenuItem(2); // the menu's Add Account
		host.pump();
		addAccount("Credit Cards", "Meridian Card", "Username", "bob", "wrong");
		host.waitFor("the error banner", () -> host.top().findViewById(R.id.errorLayout).isShown(), 15000);
		assertTrue(host.texts().contains("Meridian Card did not accept your user name or password. Please update them and try again."));
		click(R.id.deleteBtn);
		confirm();
		host.waitForTop(PIADashboardActivity.class);
		assertEquals("Account was successfully deleted", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.getRequests().contains("/api/android/accounts/delete/101"));
	}

	@Test
	public void searchSendsThePatternAndListsWhatTheServerFinds() {
		registerFromStart("bob@example.com", PASSWORD);
		click(R.id.addAccountImg);
		((EditText) tab().findViewById(R.id.searchBox)).setText("bank");
		tab().findViewById(R.id.searchButton).performClick();
		waitForText("Results for \"bank\"");
		assertTrue(host.texts().containsAll(List.of("Sample Bank", "Riverside Savings", "Harbor Credit Union", "Summit National Bank")));
		assertFalse(host.texts().contains("Let us know"));
		// the system's search dialog hands the query to the app's searchable activity
		Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(host.app().getPackageName()).putExtra(SearchManager.QUERY, "river");
		search.setClassName(host.app(), host.app().getPackageManager().queryIntentActivities(search, 0).get(0).activityInfo.name);
		host.start(search, null);
		waitForText("Results for \"river\"");
		assertTrue(host.top() instanceof PIAProvidersListActivity);
		assertTrue(host.texts().contains("Riverside Savings"));
		assertFalse(host.texts().contains("Sample Bank"));
		assertTrue(host.texts().contains("Let us know"));
		// a search with no match, then one with: the no-results message goes
		searchHere("Riverbend");
		waitForText("No results found for Riverbend");
		searchHere("river");
		host.waitFor("the no-results message hidden", () -> !host.texts().contains("No results found for Riverbend"), 5000);
		assertTrue(host.texts().contains("Riverside Savings"));
	}

	private void searchHere(String pattern) {
		type(R.id.searchBox, pattern);
		click(R.id.searchButton);
	}

	@Test
	public void accountDetailsShowTheServersPageAndFollowItsLinks() {
		returningUser();
		int id = backend.addAccount(ANN, 4001, "ann-visa", "pw");
		loginFromStart(ANN, PASSWORD);
		openAccount("Sample Card Services");
		waitForPage("Visa 9876");
		assertTrue(page().contains("$500.00"));
		follow("/interupt/editAccount.htm?accountID=" + id);
		waitForForm("User ID");
		assertTrue(host.texts().contains("Edit Sample Card Services"));
		host.top().finish();
		host.waitForTop(PIAAccountDetailsActivity.class);
		follow("/interupt/addAccount.htm?providerID=4002&providerName=Meridian__Card");
		waitForForm("Username");
		assertTrue(host.texts().contains("Add Meridian Card"));
	}

	@Test
	public void refreshFromTheMenuRoutesTheQuestionAndRefetchesThePage() {
		returningUser();
		backend.addAccount(ANN, 1003, "ann", "pw");
		loginFromStart(ANN, PASSWORD);
		openAccount("Harbor Credit Union");
		waitForPage("No data yet.");
		shadowOf(host.top()).clickMenuItem(PIAAccountDetailsActivity.MENU_ITEM_REFRESH);
		host.waitForTop(ClassificationActivity.class);
		choose("Money Market");
		host.waitForTop(PIAAccountDetailsActivity.class);
		waitForPage("Money Market");
		assertTrue(page().contains("$2480.00"));
	}

	@Test
	public void refreshingOneAccountTwiceEndsIdleWithTheNewPageEachTime() {
		returningUser();
		int id = backend.addAccount(ANN, 1001, "ann-checking", "pw");
		loginFromStart(ANN, PASSWORD);
		openAccount("Sample Bank");
		waitForPage("$1520.35");
		for (int refresh = 1; refresh <= 2; refresh++) {
			String before = page();
			shadowOf(host.top()).clickMenuItem(PIAAccountDetailsActivity.MENU_ITEM_REFRESH);
			host.waitFor("the refreshed page", () -> !page().equals(before) && !host.top().findViewById(R.id.loadingImage).isShown(), 20000);
			assertTrue(host.top().findViewById(R.id.webView).isShown());
			assertEquals(refresh, backend.getRequests().stream().filter(r -> r.startsWith("/api/android/account/refresh/" + id)).count());
		}
	}

	@Test
	public void editFromTheMenuSavesTheNewCredentials() {
		returningUser();
		backend.addAccount(ANN, 1001, "ann-checking", "pw");
		loginFromStart(ANN, PASSWORD);
		openAccount("Sample Bank");
		waitForPage("$1520.35");
		shadowOf(host.top()).clickMenuItem(PIAAccountDetailsActivity.MENU_ITEM_EDIT);
		waitForForm("User ID");
		assertTrue(host.texts().contains("Edit Sample Bank"));
		assertTrue(host.top().findViewById(R.id.deleteBtn).isShown());
		type(R.id.credentials_username, "ann-checking-777");
		type(R.id.credentials_password, "pw2");
		click(R.id.doneBtn);
		host.waitFor("the edited account's page", () -> host.top() instanceof PIAAccountDetailsActivity && page().contains("$777.00"), 15000);
	}

	@Test
	public void deleteLinkOnThePageDeletesTheAccountAndGoesBackToTheDashboard() {
		returningUser();
		int id = backend.addAccount(ANN, 1001, "ann-checking", "pw");
		loginFromStart(ANN, PASSWORD);
		openAccount("Sample Bank");
		waitForPage("$1520.35");
		follow("/interupt/deleteAccount.htm?accountID=" + id);
		host.waitForTop(PIADashboardActivity.class);
		assertTrue(backend.getRequests().contains("/api/android/accounts/delete/" + id));
		waitForText("+ Add your bank accounts");
	}

	@Test
	public void loginFromTheMenuOpensTheProvidersSiteWithItsScript() {
		returningUser();
		backend.addAccount(ANN, 1001, "ann-checking", "pw");
		loginFromStart(ANN, PASSWORD);
		openAccount("Sample Bank");
		waitForPage("$1520.35");
		shadowOf(host.top()).clickMenuItem(Menu.FIRST + 3); // the details menu's Login
		AutoLoginActivity autoLogin = host.waitForTop(AutoLoginActivity.class);
		WebView site = autoLogin.findViewById(R.id.loginWebView);
		host.waitFor("the provider's page", () -> shadowOf(site).getLastLoadedUrl() != null, 5000);
		assertEquals(backend.url() + "/provider/login.htm?providerID=1001", shadowOf(site).getLastLoadedUrl());
		shadowOf(site).getWebViewClient().onPageFinished(site, shadowOf(site).getLastLoadedUrl());
		assertTrue(shadowOf(site).getLastLoadedUrl().startsWith("javascript:invokeLogin();"));
		assertTrue(shadowOf(site).getLastLoadedUrl().contains("f.username.value='ann-checking'"));
	}

	@Test
	public void newProviderRequestNeedsNameAndNotesAndIsSent() {
		registerFromStart("bob@example.com", PASSWORD);
		click(R.id.addAccountImg);
		((EditText) tab().findViewById(R.id.searchBox)).setText("Riverbend");
		tab().findViewById(R.id.searchButton).performClick();
		waitForText("Let us know");
		click(R.id.requestProvider);
		host.waitForTop(PIAProviderRequest.class);
		type(R.id.providerName, "Riverbend Bank");
		click(R.id.sendButton);
		assertEquals("Information you would like to see field is empty", ShadowToast.getTextOfLatestToast());
		type(R.id.notes, "balance and due date");
		click(R.id.sendButton);
		assertEquals("Your feedback was sent, Thank you!", ShadowToast.getTextOfLatestToast());
		host.waitForTop(PIAProvidersListActivity.class);
		host.waitFor("the request", () -> backend.getProviderRequests().size() == 1, 5000);
		Map<String, String> request = backend.getProviderRequests().get(0);
		assertEquals("Riverbend Bank", request.get("providerName"));
		assertTrue(request.get("wantedInformation").startsWith("balance and due date"));
	}

	/** A user registered earlier, with a security question set up on the web site. */
	private void returningUser() {
		backend.addUser(ANN, PASSWORD);
		backend.setSecurityQuestion(ANN, "What is your favourite colour?", "green");
	}

	private void waitForText(String text) {
		host.waitFor(text, () -> host.texts().contains(text), 5000);
	}

	/** Dashboard list icon → the accounts list → the account's row. */
	private void openAccount(String name) {
		click(R.id.dashImage);
		pick(host.waitForTop(AccountsListActivity.class), name);
		host.waitForTop(PIAAccountDetailsActivity.class);
	}

	private String page() {
		WebView view = host.top().findViewById(R.id.webView);
		return view == null || shadowOf(view).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	private void waitForPage(String text) {
		host.waitFor("a page with " + text, () -> page().contains(text), 15000);
	}

	/** Taps a link of the account's page: the WebView asks the app's client first. */
	private void follow(String link) {
		WebView view = host.top().findViewById(R.id.webView);
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, backend.url() + link));
		host.pump();
	}

	private void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.pump();
	}

	/** Types the answer into the security question's box and submits it. */
	private void answer(String text) {
		ViewGroup questions = host.top().findViewById(R.id.questionsContainer);
		for (int i = 0; i < questions.getChildCount(); i++) {
			if (questions.getChildAt(i) instanceof EditText) {
				((EditText) questions.getChildAt(i)).setText(text);
			}
		}
		click(R.id.submitButton);
	}

	/** Chooses the option with the given name in the classification's spinner and submits it. */
	private void choose(String option) {
		ViewGroup questions = host.top().findViewById(R.id.questionsContainer);
		for (int i = 0; i < questions.getChildCount(); i++) {
			View child = questions.getChildAt(i);
			if (child instanceof Spinner) {
				Spinner spinner = (Spinner) child;
				for (int j = 0; j < spinner.getCount(); j++) {
					if (spinner.getItemAtPosition(j).toString().equals(option)) {
						spinner.setSelection(j);
					}
				}
			}
		}
		click(R.id.submitButton);
	}
}

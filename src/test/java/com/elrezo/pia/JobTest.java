package com.elrezo.pia;

import android.app.Activity;
import android.app.ActivityGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elrezo.android.activities.ListItemBean;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.host.AppHost;
import com.elrezo.pia.activities.PIADashboardActivity;
import com.elrezo.pia.activities.PIALoginActivity;
import com.elrezo.pia.activities.PIARegistrationActivity;
import com.elrezo.pia.data.accounts.AccountCredentialsActivity;
import com.elrezo.r.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * Base of the job tests: the backend stand-in runs in-process, the app is pointed at it, and the
 * app runs from its launcher under the host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	protected final AppHost host = new AppHost();
	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start(0);
		LoginManager.commonServer = backend.url();
	}

	@After
	public void stopBackend() throws InterruptedException {
		// the app's work in flight ends against a live server (a request cut off by the stop can hang)
		host.terminate();
		backend.stop();
	}

	/** Types into the text field with the given id on the top screen. */
	protected void type(int id, String text) {
		((EditText) host.top().findViewById(id)).setText(text);
	}

	protected void click(int id) {
		host.top().findViewById(id).performClick();
		host.pump();
	}

	/** Fills in the e-mail and password of the registration or login screen and taps its button. */
	protected void submit(String email, String password, int button) {
		type(R.id.username, email);
		type(R.id.password, password);
		click(button);
	}

	/** Registers a new user through the app's start, as a new user would, and waits for the dashboard. */
	protected PIADashboardActivity registerFromStart(String email, String password) {
		host.launch();
		host.waitForTop(PIARegistrationActivity.class);
		submit(email, password, R.id.registerButton);
		return host.waitForTop(PIADashboardActivity.class);
	}

	/** From a fresh start, the registration screen's Login link. */
	protected void loginScreenFromStart() {
		host.launch();
		host.waitForTop(PIARegistrationActivity.class);
		click(R.id.signUpText);
		host.waitForTop(PIALoginActivity.class);
	}

	/** Logs a registered user in through the app's start and waits for the dashboard's data. */
	protected PIADashboardActivity loginFromStart(String email, String password) {
		long syncs = syncs();
		loginScreenFromStart();
		submit(email, password, R.id.loginButton);
		PIADashboardActivity dashboard = host.waitForTop(PIADashboardActivity.class);
		waitForSync(syncs);
		// the dashboard sets up its tiles and title icons once its data is there
		host.waitFor("the dashboard's tiles", () -> host.texts().contains("Alerts"), 5000);
		return dashboard;
	}

	/** Waits until the app has fetched its data since then and no other fetch follows. */
	protected void waitForSync(long syncsBefore) {
		PIAApplication app = (PIAApplication) host.app();
		long seen;
		do {
			host.waitFor("the data", () -> syncs() > syncsBefore && app.getFetchState(PIASettingsManager.FETCH_URIs.AGGREGATED_URI) == 0, 10000);
			seen = syncs();
			host.settle(300);
		} while (syncs() != seen || app.getFetchState(PIASettingsManager.FETCH_URIs.AGGREGATED_URI) != 0);
	}

	/** How often the app has fetched its data from the server. */
	protected long syncs() {
		return backend.getRequests().stream().filter(r -> r.equals("/mobile/getAggregatedURLs.htm")).count();
	}

	/** The screen a tab screen shows, else the top screen. */
	protected Activity tab() {
		Activity top = host.top();
		return top instanceof ActivityGroup ? ((ActivityGroup) top).getCurrentActivity() : top;
	}

	/** Taps the list row with the given name. */
	protected void pick(Activity screen, String name) {
		ListView list = screen.findViewById(R.id.list);
		host.waitFor("a list with " + name, () -> list.getAdapter() != null && indexOf(list.getAdapter(), name) >= 0, 5000);
		int i = indexOf(list.getAdapter(), name);
		list.performItemClick(null, i, i);
		host.pump();
	}

	private static int indexOf(ListAdapter adapter, String name) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof ListItemBean && name.equals(((ListItemBean) adapter.getItem(i)).getName())) {
				return i;
			}
		}
		return -1;
	}

	/** Waits for the account form, its fields set up from the provider's data. */
	protected void waitForForm(String label) {
		host.waitForTop(AccountCredentialsActivity.class);
		host.waitFor(label, () -> host.texts().contains(label), 5000);
	}

	/** On the Add Account tabs, picks the category and the provider, and sends its form with these credentials. */
	protected void addAccount(String category, String provider, String label, String username, String password) {
		pick(tab(), category);
		pick(host.top(), provider);
		waitForForm(label);
		type(R.id.credentials_username, username);
		type(R.id.credentials_password, password);
		click(R.id.doneBtn);
	}
}

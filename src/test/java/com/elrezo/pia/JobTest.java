package com.elrezo.pia;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.elrezo.android.manager.LoginManager;
import com.elrezo.host.AppHost;
import com.elrezo.pia.activities.PIADashboardActivity;
import com.elrezo.pia.activities.PIARegistrationActivity;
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
	public void stopBackend() {
		// the process ends: the app's job threads stop with it
		host.app().onTerminate();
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

	/** Registers a new user through the app's start, as a new user would, and waits for the dashboard. */
	protected PIADashboardActivity registerFromStart(String email, String password) {
		host.launch();
		host.waitForTop(PIARegistrationActivity.class);
		type(R.id.username, email);
		type(R.id.password, password);
		click(R.id.registerButton);
		return host.waitForTop(PIADashboardActivity.class);
	}
}

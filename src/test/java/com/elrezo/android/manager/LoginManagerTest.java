package com.elrezo.android.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final LoginManager loginManager = new LoginManager();

	@Test
	public void noCredentialsUntilSaved() {
		assertNull(loginManager.loadCredentials(context, true));
		assertNull(loginManager.loadCredentials(context, false));
	}

	@Test
	public void passwordIsGivenForLoginOnlyWhenTheUserChoseToSaveIt() {
		loginManager.saveCredentials(context, new String[] { "ann@example.com", "secret1" });
		assertArrayEquals(new String[] { "ann@example.com", "secret1" }, loginManager.loadCredentials(context, false));

		loginManager.setShouldSaveCredentials(context, false);
		assertArrayEquals(new String[] { "ann@example.com", null }, loginManager.loadCredentials(context, false));
		assertArrayEquals(new String[] { "ann@example.com", "secret1" }, loginManager.loadCredentials(context, true));

		loginManager.clearCredentials(context);
		assertNull(loginManager.loadCredentials(context, true));
	}

	@Test
	public void credentialsAreNotStoredInClear() {
		loginManager.saveCredentials(context, new String[] { "ann@example.com", "secret1" });
		Map<String, ?> stored = context.getSharedPreferences("settings_data", Context.MODE_PRIVATE).getAll();
		assertFalse(stored.toString().contains("secret1"));
		assertFalse(stored.toString().contains("ann@example.com"));
	}

	@Test
	public void sessionLastsUntilCleared() {
		assertFalse(loginManager.isAuthenticating(context));
		loginManager.startAuthenticating();
		assertTrue(loginManager.isAuthenticating(context));
		loginManager.clearAuthenticatedHttpClient(context);
		assertFalse(loginManager.isAuthenticating(context));
		assertFalse(loginManager.isAuthenticated());
	}

	@Test
	public void loginSettingsFollowTheLoginXml() {
		Map<String, String> keys = java.util.Collections.singletonMap("has_sq", "has_sq");
		LoginManager.storeLoginSettings(context, keys, "<login><status>OK</status><has_sq>false</has_sq></login>");
		assertTrue("false".equals(SettingsManager.getString(context, "has_sq")));
		LoginManager.storeLoginSettings(context, keys, "<login><status>OK</status></login>");
		assertNull(SettingsManager.getString(context, "has_sq"));
	}
}

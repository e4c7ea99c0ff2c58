package com.elrezo.android.manager;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.elrezo.android.ClientLog;
import com.elrezo.android.JobRunnerService;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.data.SimpleCrypto;
import com.elrezo.android.network.LoginJob;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Logs the user in through LoginJob, keeps the client that logged in (it carries the session
 * cookie), and keeps the user's credentials, encrypted, in the app's settings.
 */
public class LoginManager {
	private static final String LOG_TAG = "LoginManager";
	private static final String KEY_USERNAME = "credentials_user";
	private static final String KEY_PASSWORD = "credentials_password";
	private static final String KEY_SAVE_CREDENTIALS = "save_credentials";

	/**
	 * The server every request goes to: scheme and host, without a trailing slash.
	 */
	public static String commonServer = "https://www.app-host.example";

	private volatile DefaultHttpClient _httpClient;
	private volatile boolean _authenticating;

	public static String encodePassword(String password) {
		try {
			return URLEncoder.encode(password, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return password;
		}
	}

	/**
	 * Stores the value of each element of the login XML named by a key of keysToStore under the
	 * setting named by its value; an element the XML lacks removes the setting.
	 */
	public static void storeLoginSettings(Context context, Map<String, String> keysToStore, String loginXml) {
		for (Map.Entry<String, String> entry : keysToStore.entrySet()) {
			String value = PlainXmlParser.getElementValue(loginXml, entry.getKey());
			if (value != null) {
				SettingsManager.setString(context, entry.getValue(), value);
			} else {
				SettingsManager.removeKey(context, entry.getValue());
			}
		}
	}

	public void authenticate(Application context, JobRunnerService jobRunner, String username, String password,
			String appId, final ServiceCaller caller, String versionNumber, String userAgent) {
		LoginJob.MyCaller loginCaller = new LoginJob.MyCaller() {
			@Override
			public Runnable getRunnable() {
				return new Runnable() {
					public void run() {
						if ("".equals(getErrorDescription())) {
							_httpClient = getHttpClient();
							caller.success(getResponseXml());
						} else {
							ClientLog.d(LOG_TAG, "login failed: " + getErrorDescription());
							caller.failure(getResponseXml(), getErrorDescription());
						}
					}
				};
			}
		};
		jobRunner.handleForegroundJob(new LoginJob(context, new Handler(), username, password, appId,
				loginCaller, versionNumber, userAgent));
	}

	/**
	 * Returns {username, password}, or null when no credentials were ever stored. With keyStore
	 * false the password is given only if the user chose to save it on the device.
	 */
	public String[] loadCredentials(Context context, boolean keyStore) {
		String username = SettingsManager.getString(context, KEY_USERNAME);
		if (username == null) {
			return null;
		}
		String password = SettingsManager.getString(context, KEY_PASSWORD);
		if (!keyStore && !shouldSaveCredentials(context)) {
			password = null;
		}
		return new String[] { decrypt(username), decrypt(password) };
	}

	public void saveCredentials(Context context, String[] credentials) {
		try {
			SettingsManager.setString(context, KEY_USERNAME, SimpleCrypto.encrypt(SettingsManager.CONSTANTS.ENCRIPTION_SEED, credentials[0]));
			SettingsManager.setString(context, KEY_PASSWORD, SimpleCrypto.encrypt(SettingsManager.CONSTANTS.ENCRIPTION_SEED, credentials[1]));
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	public void clearCredentials(Context context) {
		SettingsManager.removeKey(context, KEY_USERNAME);
		SettingsManager.removeKey(context, KEY_PASSWORD);
	}

	public boolean shouldSaveCredentials(Context context) {
		return SettingsManager.getBoolean(context, KEY_SAVE_CREDENTIALS, true);
	}

	public void setShouldSaveCredentials(Context context, boolean save) {
		SettingsManager.setBoolean(context, KEY_SAVE_CREDENTIALS, save);
	}

	public void startAuthenticating() {
		_authenticating = true;
	}

	public boolean isAuthenticating(Context context) {
		return _authenticating;
	}

	public boolean isAuthenticated() {
		return _httpClient != null;
	}

	public DefaultHttpClient getAuthenticatedHttpClient(Context context) {
		return _httpClient;
	}

	public boolean hasAuthenticatedHttpClient(Context context) {
		return _httpClient != null;
	}

	public void clearAuthenticatedHttpClient(Context context) {
		_httpClient = null;
		_authenticating = false;
	}

	private static String decrypt(String stored) {
		try {
			return stored == null ? null : SimpleCrypto.decrypt(SettingsManager.CONSTANTS.ENCRIPTION_SEED, stored);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
			return null;
		}
	}
}

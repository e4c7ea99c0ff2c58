/*
 * Fetches, on a background thread, the text the common server returns for the accounts isRunning
 * API path, and hands that raw string back as the task's result. The request carries the user
 * agent from the settings manager and goes through the login manager's authenticated client when
 * one is available.
 */
package com.elrezo.pia.data.accounts.refresh;

import android.os.AsyncTask;

import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.network.NetworkManager;

import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

//an AsyncTask that asks the server whether the accounts refresh is running
public class IsRunningLoopTask extends
		AsyncTask<String, Void, String> {

	/**
	 * Application object that supplies the settings manager, the login manager and the context
	 * those managers are called with.
	 */
	PageOnceApplication _context;

	public IsRunningLoopTask(PageOnceApplication context) {
		_context = context;
	}

	@Override
	protected String doInBackground(String... params) {

		HttpGet get = NetworkManager.createGetRequest(
				LoginManager.commonServer + "/api/"
						+ "android"
						+ "/user/accounts/isRunning", _context
						.getSettingsManager().getUserAgent(_context));

		DefaultHttpClient client = _context.getLoginManagerInstance()
				.getAuthenticatedHttpClient(_context);
		// With no authenticated client the request is still sent, on a fresh client that has none
		// of that client's session state.
		if (client == null) {
			client = new DefaultHttpClient();
		}

		InputStream stream = NetworkManager.getUrlStream(client, get);

		return NetworkManager.readString(stream);

	}

}

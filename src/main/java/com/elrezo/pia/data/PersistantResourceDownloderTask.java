/*
 * Downloads a URL and stores the body in the content provider chosen by the part of the URL after
 * LoginManager.commonServer. It can run as an AsyncTask, where onPostExecute reports to the
 * ServiceCaller on the UI thread, or synchronously through execute2 or run, which call
 * doInBackground directly and report on the calling thread. run takes its URL from setUrl, so
 * setUrl must be called first. Each path reports success with the requested URL, whether or not
 * the download or the insert worked.
 */
package com.elrezo.pia.data;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.elrezo.android.ClientLog;
import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.pia.PIASettingsManager;

import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PersistantResourceDownloderTask extends
		AsyncTask<String, Void, String> implements Runnable {

	private static final String LOG_TAG = "PersistantResourceDownloderTask";

	protected PageOnceApplication _app;

	private ServiceCaller _caller;

	private String _url;

	public PersistantResourceDownloderTask(PageOnceApplication app,
			ServiceCaller caller) {
		_app = app;
		_caller = caller;
	}

	@Override
	protected String doInBackground(String... params) {
		String url = params[0];
		ClientLog.d(LOG_TAG, "doInBackground started for url " + url);
		try {
			LoginManager loginManager = _app.getLoginManagerInstance();
			DefaultHttpClient httpClient = loginManager
					.getAuthenticatedHttpClient(_app);
			if (httpClient == null) {
				httpClient = new DefaultHttpClient();
			}
			HttpGet httpGet = NetworkManager.createGetRequest(url, _app
					.getSettingsManager().getUserAgent(_app));
			InputStream inputStream = NetworkManager.getUrlStream(httpClient,
					httpGet);
			String responseText = NetworkManager.readString(inputStream);
			ClientLog.d(LOG_TAG, "reponse for: " + url + " is: "
					+ responseText);
			ContentValues values = new ContentValues();
			values.put("url", url);
			values.put("xml", responseText);
			// Strips everything up to and including the server prefix: for example, commonServer +
			// "a/b.xml" gives "a/b.xml", which is the key format of url_to_uri_map.
			String urlToLookFor = url.substring(url
					.indexOf(LoginManager.commonServer)
					+ LoginManager.commonServer.length());
			ClientLog.d(LOG_TAG, "urlToLookFor=" + urlToLookFor);
			// A known path is inserted under its mapped URI, any path containing "blog" goes to
			// the single blog URI, and any other path is only logged and not stored.
			if (PIASettingsManager.url_to_uri_map.containsKey(urlToLookFor)) {
				ClientLog.d(LOG_TAG, "inserting " + url + " to db");
				_app.getContentResolver().insert(
						PIASettingsManager.url_to_uri_map.get(urlToLookFor),
						values);
			} else if (urlToLookFor != null
					&& urlToLookFor.toLowerCase().contains("blog")) {
				// The match is case-insensitive, so every blog path without its own map entry
				// shares BLOG_URI.
				ClientLog.d(LOG_TAG, "storing the blog feeds");
				_app.getContentResolver().insert(
						PIASettingsManager.XML_URIs.BLOG_URI, values);
			} else {
				ClientLog.d(LOG_TAG, "reponse for: " + url + " is: "
						+ responseText);
			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error with url " + url, e);
		}
		// The URL is returned even when the request or the insert failed.
		return url;
	}

	@Override
	protected void onPostExecute(String result) {
		ClientLog.d(LOG_TAG, "success from " + this);
		_caller.success(result);
	}

	/**
	 * Runs the download and the success callback on the calling thread instead of a background
	 * thread.
	 */
	public void execute2(String url) {
		String result = doInBackground(new String[] { url });
		_caller.success(result);
	}

	@Override
	public void run() {
		// Uses the URL stored by setUrl, so it must be set before this task is handed to a thread.
		String result = doInBackground(new String[] { getUrl() });
		_caller.success(result);
	}

	public void setUrl(String url) {
		_url = url;
	}

	public String getUrl() {
		return _url;
	}
}

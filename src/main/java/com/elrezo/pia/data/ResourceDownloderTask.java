/*
 * Downloads a URL on a background thread, inserts the body together with its URL into the content
 * provider URI mapped from that URL, and then reports the URL to the ServiceCaller. The lookup in
 * url_to_uri_map uses the full URL as the key, not a path with the server prefix removed. Errors
 * are logged, and success is reported in every case.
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

public class ResourceDownloderTask extends AsyncTask<String, Void, String> {

	private static final String LOG_TAG = "ResourceDownloderTask";

	PageOnceApplication _app;

	ServiceCaller _caller;

	public ResourceDownloderTask(PageOnceApplication app, ServiceCaller caller) {
		_app = app;
		_caller = caller;
	}

	@Override
	protected String doInBackground(String... params) {
		String url = params[0];
		try {
			ClientLog.d(LOG_TAG, "doInBackground started for url "
					+ url);
			LoginManager loginManager = _app.getLoginManagerInstance();
			DefaultHttpClient httpClient = loginManager
					.getAuthenticatedHttpClient(_app);
			// With no authenticated client, a plain DefaultHttpClient without login state is used.
			if (httpClient == null) {
				httpClient = new DefaultHttpClient();
			}
			HttpGet httpGet = NetworkManager.createGetRequest(url, _app
					.getSettingsManager().getUserAgent(_app));
			ClientLog.d(
					LOG_TAG,
					"going to the network with httpget: "
							+ httpGet.getURI() + " getRequestLine: "
							+ httpGet.getRequestLine());
			InputStream inputStream = NetworkManager.getUrlStream(httpClient,
					httpGet);
			String responseText = NetworkManager.readString(inputStream);
			ClientLog.d(LOG_TAG, "reponse for: " + url + " is: "
					+ responseText);
			// These url and xml columns are the ones that DBFetchTask later selects on and reads
			// back.
			ContentValues values = new ContentValues();
			values.put("url", url);
			values.put("xml", responseText);
			// Any exception from the map lookup or the insert is caught below and only logged.
			_app.getContentResolver().insert(
					PIASettingsManager.url_to_uri_map.get(url), values);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error with url " + url, e);
		}
		// The URL is returned whether or not the download and insert succeeded.
		return url;
	}

	@Override
	protected void onPostExecute(String result) {
		// success is called unconditionally; the caller cannot tell from this callback whether
		// anything was stored.
		_caller.success(result);
	}

}

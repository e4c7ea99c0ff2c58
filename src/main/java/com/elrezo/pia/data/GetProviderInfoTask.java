/*
 * Fetches a provider description over HTTP on a background thread and turns the response into a
 * ProviderCredentialsBean for the ServiceCaller. doInBackground uses the login manager's
 * authenticated client when one exists, or otherwise a new DefaultHttpClient, and reads the whole
 * body as a string. getBean then pulls individual elements by tag name with PlainXmlParser and
 * combines them with the provider id given to the constructor. onPostExecute reports a null bean,
 * which results from any caught network error, as failure, and reports any other bean as success.
 */
package com.elrezo.pia.data;

import android.os.AsyncTask;

import com.elrezo.android.ClientLog;
import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.data.ProviderCredentialsBean;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.network.NetworkManager;

import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetProviderInfoTask extends
		AsyncTask<String, Void, ProviderCredentialsBean> {

	private static final String LOG_TAG = "GetProviderInfoTask";

	PageOnceApplication _app;

	ServiceCaller _caller;

	/**
	 * The id does not come from the response; it is set by the constructor and copied into every
	 * bean that getBean builds.
	 */
	private int _providerID;

	public GetProviderInfoTask(PageOnceApplication app, ServiceCaller caller,
			int providerID) {
		_app = app;
		_caller = caller;
		setProviderID(providerID);
	}

	@Override
	protected ProviderCredentialsBean doInBackground(String... params) {

		// Only the first parameter is used as the request URL.
		String url = params[0];
		String responseText = null;
		try {
			ClientLog.d(LOG_TAG, "doInBackground started for url "
					+ url);
			LoginManager loginManager = _app.getLoginManagerInstance();
			DefaultHttpClient httpClient = loginManager
					.getAuthenticatedHttpClient(_app);
			// With no authenticated client, the request goes out on a plain client that carries no
			// login state.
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
			responseText = NetworkManager.readString(inputStream);
			ClientLog.d(LOG_TAG, "reponse for: " + url + " is: "
					+ responseText);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error with url " + url, e);
			// Returning null here is the only route to the failure branch in onPostExecute.
			return null;
		}

		// This point is reached only after the body has been read successfully.
		ProviderCredentialsBean bean = getBean(responseText);
		return bean;
	}

	private ProviderCredentialsBean getBean(String xml) {
		String name = PlainXmlParser.getElementValue(xml, "name");
		String groupName = PlainXmlParser.getElementValue(xml, "group-name");
		String usernameLabel = PlainXmlParser.getElementValue(xml, "username");
		String passwordLabel = PlainXmlParser.getElementValue(xml, "password");
		String custom1Label = PlainXmlParser.getElementValue(xml, "custom1");
		String custom2Label = PlainXmlParser.getElementValue(xml, "custom2");
		String postAddConfiguration = PlainXmlParser.getElementValue(xml,
				"post-add-configuration");
		PlainXmlParser.getElementValue(xml, "error-level");
		PlainXmlParser.getElementValue(xml, "status-text");
		boolean needPost = false;
		// Only the exact string "true" sets needPost; a missing element, "TRUE" or any other value
		// leaves it false.
		if ("true".equals(postAddConfiguration)) {
			needPost = true;
		}
		return new ProviderCredentialsBean(name, groupName, getProviderID(),
				usernameLabel, passwordLabel, custom1Label, custom2Label,
				needPost);
	}

	@Override
	protected void onPostExecute(ProviderCredentialsBean providerBean) {
		// getBean always builds a new bean, so even a response with none of the expected elements
		// is reported as success.
		if (providerBean != null) {
			_caller.success(providerBean);
		} else {
			_caller.failure(null, "Error trying to import account information");
		}
	}

	private int getProviderID() {
		return _providerID;
	}

	private void setProviderID(int providerID) {
		_providerID = providerID;
	}
}

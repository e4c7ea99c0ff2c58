/*
 * Shows a web page inside the app: the URL and title come from intent extras, the page is fetched
 * as HTML through the network manager, and a web view renders it, or an error text takes its place
 * if the request fails. doOnCreate starts with the progress bar visible and both the web view and
 * the error hidden, and the callbacks in showHtml swap these once the request ends. URLs without
 * "http" are treated as paths on LoginManager.commonServer, and only pages whose host and scheme
 * match that server get the "interupt" JavaScript interface.
 */
package com.elrezo.pia.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.pia.WebViewInteruptClient;
import com.elrezo.r.R;

import org.apache.http.client.methods.HttpGet;

public class WebPageActivity extends PIAAbstractActivity {

	private static final String LOG_TAG = "WebPageActivity";

	/**
	 * Extra keys written by getCreationIntent and read back by getUrl and getTitleText.
	 */
	private static final String URL_EXTRA = "url";
	private static final String TITLE_TEXT_EXTRA = "title";

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.web_page);

		getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE, 
				R.layout.add_account_title );

		super.doOnCreate(savedInstanceState);

		TextView title = (TextView) findViewById(R.id.titleText);

		title.setText(getTitleText());

		findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		findViewById(R.id.error).setVisibility(View.GONE);
		findViewById(R.id.webView1).setVisibility(View.GONE);

		showHtml();
	}

	/**
	 * Passes the GET request to runUrl along with the activity's handler. The two callbacks below
	 * then replace the progress bar with either the web view or the error text.
	 */
	private void showHtml() {
		final WebPageActivity activity = this;
		
		ServiceCaller caller = new ServiceCaller() {

			@Override
			public void success(Object data) { 

				findViewById(R.id.progressBar1).setVisibility(View.GONE);
				findViewById(R.id.webView1).setVisibility(View.VISIBLE);

				// A null result still leaves the web view visible but empty, with only a log
				// entry.
				if (data == null) {
					ClientLog.e(LOG_TAG, "Error data is null!");
				} else {
					String html = (String) data;

					WebView webView = (WebView) findViewById(R.id.webView1);

					if (isCommonServerUrl()) {
						WebViewInteruptClient javaScriptInterface = new WebViewInteruptClient(activity);
						webView.addJavascriptInterface(javaScriptInterface, "interupt");
					}
					
					WebViewClient client = new WebViewInteruptClient(activity);
					webView.setWebViewClient(client);
					
					// With the fetched page's own URL as base URL, relative links and resources in
					// the fetched HTML resolve against the server it came from.
					webView.loadDataWithBaseURL(getHost() + getUrl(), html, "text/html", "utf-8", null);
				}
			}

			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "Error! " + description);

				findViewById(R.id.progressBar1).setVisibility(View.GONE);
				findViewById(R.id.webView1).setVisibility(View.GONE);

				TextView error = (TextView) findViewById(R.id.error);
				error.setVisibility(View.VISIBLE);

				error.setText(description);
			}
		};

		HttpGet request = NetworkManager.createGetRequest(getHost() + getUrl(), getUserAgent());

		getNetworkManagerInstance().runUrl(
				WebPageActivity.this,
				getHandler(),
				request,
				null,
				null,
				caller);
	}

	/**
	 * Prefix for the intent's URL. Any URL that contains "http" anywhere is used as is. Otherwise
	 * it is a path on the common server, so "/help" becomes commonServer + "/help".
	 */
	private String getHost() {
		return (getUrl().contains("http")? "" : LoginManager.commonServer);
	}

	/**
	 * Ports and paths are not compared. A null commonServer becomes the text "null", which parses
	 * with no host, so the result is false.
	 */
	private boolean isCommonServerUrl() {
		Uri server = Uri.parse(String.valueOf(LoginManager.commonServer));
		Uri target = Uri.parse(getHost() + getUrl());
		return server.getHost() != null
				&& server.getHost().equalsIgnoreCase(target.getHost())
				&& server.getScheme() != null
				&& server.getScheme().equalsIgnoreCase(target.getScheme());
	}

	private String getUrl() {
		return getIntent().getStringExtra(URL_EXTRA);
	}

	private CharSequence getTitleText() {
		return getIntent().getStringExtra(TITLE_TEXT_EXTRA);
	}

	public static Intent getCreationIntent(final Activity from, String title, String url) {

		Intent intent = new Intent(from, WebPageActivity.class);
		intent.putExtra(TITLE_TEXT_EXTRA, title);
		intent.putExtra(URL_EXTRA, url);
		
		return intent;
	}

	@Override
	public String getScreenId() {
		return "/" + getTitleText();
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

}

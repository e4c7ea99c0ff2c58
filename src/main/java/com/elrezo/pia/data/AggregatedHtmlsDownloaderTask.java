/*
 * Fetches one aggregated XML document over HTTP and stores the HTML of each account it lists
 * through the content resolver. doInBackground sends a GET with the configured user agent.
 * parseXml then turns the body into AggregatedHtmlBean items with AggregatedHtmlsSaxHandler. Each
 * item is inserted under a URI and a row name derived from its account id. The authenticated
 * client from LoginManager is used when one exists, otherwise a new DefaultHttpClient.
 */
package com.elrezo.pia.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.elrezo.android.ClientLog;
import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.data.HTMLsProvider;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.pia.data.accounts.PIAAccountDetailsActivity;

import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AggregatedHtmlsDownloaderTask extends PersistantResourceDownloderTask {

	private static final String LOG_TAG = "AggregatedHtmlsDownloaderTask";
	
	public AggregatedHtmlsDownloaderTask(PageOnceApplication app,
			ServiceCaller caller) {
		super(app, caller);
	}

	
	@Override
	protected String doInBackground(String... params) {
		// Only the first parameter is read; it is also the value returned, whether or not the
		// download succeeded.
		String queryURL = params[0];
		String response = null;
		String url = queryURL;
		
		try {
			List<AggregatedHtmlBean> aggregated_htmls;
			ClientLog.d(LOG_TAG, "doInBackground started for url " + url);
			
			LoginManager loginer = _app.getLoginManagerInstance();
			DefaultHttpClient httpClient = loginer.getAuthenticatedHttpClient(_app);
			// Falls back to a new client so the request is still made when no authenticated one is
			// available.
			if (httpClient == null) {
				httpClient = new DefaultHttpClient();
			}
			HttpGet httpGet = NetworkManager.createGetRequest(url, _app.getSettingsManager().getUserAgent(_app));
			InputStream is = NetworkManager.getUrlStream(httpClient, httpGet);
			response = NetworkManager.readString(is);
			ClientLog.d(LOG_TAG, "reponse for: " + queryURL + " is: " + response);
			ContentResolver cr;
			aggregated_htmls = parseXml(response);
			for (AggregatedHtmlBean aggregatedHtmlBean : aggregated_htmls) {
				String accountId = aggregatedHtmlBean.getAccountId();
				ClientLog.d(LOG_TAG, "got details of account id: " + accountId);
				ContentValues values = new ContentValues();
				String requestedUrl = PIAAccountDetailsActivity.getRequestedUrl(accountId, _app.getSettingsManager());
				String fixedUrl = PIAAccountDetailsActivity.getFixedUrl(requestedUrl,_app);
				// The row name is the encoded fixed URL built from the account id by
				// PIAAccountDetailsActivity, the same class whose getUri gives the insert URI.
				values.put("html_name", HTMLsProvider.encodeUrl(fixedUrl));
				values.put("html_data", aggregatedHtmlBean.getHtml());
				cr = _app.getContentResolver();
				Uri uri = PIAAccountDetailsActivity.getUri(accountId, _app.getSettingsManager(), _app);
				cr.insert(uri, values);
			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error with url " + url, e);
		}
		return url;
	}
	
	private List<AggregatedHtmlBean> parseXml(String response) {
		AggregatedHtmlsSaxHandler aggregatedHtmlsSaxHandler = new AggregatedHtmlsSaxHandler();

		SAXParserFactory spf = SAXParserFactory.newInstance();

		StringReader data_stream = new StringReader(response);
		try {
			SAXParser sp = spf.newSAXParser();

			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(aggregatedHtmlsSaxHandler);
			ClientLog.d(LOG_TAG, "xml parsing started");
			xr.parse(new InputSource(data_stream));
			ClientLog.d(LOG_TAG, "xml parsing finished");
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "caught an exception", e);
		} finally {
			if (data_stream != null) {
				data_stream.close();
			}
		}
		// The handler's list is returned even when parsing throws, so items finished before the
		// error still come back.
		return aggregatedHtmlsSaxHandler.getDataList();
	}

}

/*
 * Downloads several mobile pages in one POST and stores each returned page through the content
 * resolver. doInBackground builds a body listing the wanted paths and sends it with the configured
 * user agent. It parses the reply with AggregatedDataSaxHandler into AggregatedDataItemBean items,
 * then inserts each item under the URI that PIASettingsManager.url_to_uri_map gives for its path.
 * The authenticated client from LoginManager is used when present, otherwise a new
 * DefaultHttpClient.
 */
package com.elrezo.pia.data;

import android.content.ContentValues;
import android.net.Uri;

import com.elrezo.android.ClientLog;
import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.data.accounts.AggregatedDataSaxHandler;

import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AggregatedXmlsDownloaderTask extends PersistantResourceDownloderTask {
	
	private static final String LOG_TAG = "AggregatedXmlsDownloaderTask";
	
	public AggregatedXmlsDownloaderTask(PageOnceApplication app,
			ServiceCaller caller) {
		super(app, caller);
	}

	
	@Override
	protected String doInBackground(String... params) {
		String queryURL = params[0];
		String response = null;
		String url = queryURL;
		
		ClientLog.d(LOG_TAG, "doInBackground started for url " + url);
		
		LoginManager loginer = _app.getLoginManagerInstance();
		DefaultHttpClient httpClient = loginer.getAuthenticatedHttpClient(_app);
		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
		}
		// The body repeats the url parameter once per path, joined with ampersands. Returned items
		// are matched to tables by their path through url_to_uri_map, so a path added here also
		// needs an entry there to be stored.
		String uris = "url=/mobile/finance/getMoneySummary.htm";
		uris += "&url=/mobile/finance/getCashSummary.htm";	
		uris += "&url=/mobile/getDetailedUserAccounts.htm";
		uris += "&url=/mobile/finance/getCreditCardsSummary.htm";
		uris += "&url=/mobile/finance/getBillsSummary.htm";
		uris += "&url=/mobile/bills/getBills.htm";
		uris += "&url=/mobile/finance/getInvestmentsSummary.htm";
		uris += "&url=/mobile/finance/getTransactions.htm";
		uris += "&url=/mobile/bills/getBillsSummary.htm";	
		uris += "&url=/mobile/getFeedsXml.htm";
		uris += "&url=/mobile/bills/getBillHistory.htm";
		
		HttpPost httppost = new HttpPost(url);
		httppost.setHeader("user-agent", _app.getSettingsManager().getUserAgent(_app));
		
		httppost.addHeader("Content-Type", "text/plain");
		StringEntity postBody = null;
		try {
			postBody = new StringEntity(uris);
			ClientLog.d(LOG_TAG, "body: (" + uris + ")");
		} catch (UnsupportedEncodingException e) {
		}
		httppost.setEntity(postBody);
		
		ClientLog.d(LOG_TAG, "going to the network with httpget: " + httppost.getURI() + " getRequestLine: " + httppost.getRequestLine());
		InputStream is = NetworkManager.getUrlStream(httpClient, httppost);
		response = NetworkManager.readString(is);
		
		ClientLog.d(LOG_TAG, "response is " + response);
		
		AggregatedDataSaxHandler aggregatedDataSaxHandler = new AggregatedDataSaxHandler();

		SAXParserFactory spf = SAXParserFactory.newInstance();

		// Parse errors are only logged, and the method goes on to read whatever the handler
		// returns.
		StringReader data_stream = new StringReader(response);
		try {
			SAXParser sp = spf.newSAXParser();

			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(aggregatedDataSaxHandler);
			ClientLog.d(LOG_TAG, "xml " + url + " parsing started");
			xr.parse(new InputSource(data_stream));
			ClientLog.d(LOG_TAG, "xml " + url + " parsing finished");
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "caught an exception", e);
		} finally {
			if (data_stream != null) {
				data_stream.close();
			}
		}

		@SuppressWarnings("unchecked")
		List<AggregatedDataItemBean> myDataList = (List<AggregatedDataItemBean>) aggregatedDataSaxHandler
		.getData();
		// A null list from the handler counts as zero items, so nothing is inserted.
		int len = myDataList == null ? 0 : myDataList.size();
		ClientLog.d(LOG_TAG, "extraced " + len + " xmls from the aggregated");
		
		for (int i = 0; i < len; i++) {
			AggregatedDataItemBean bean = myDataList.get(i);
			// The stored url column is the common server prefix plus the returned path, for
			// example commonServer followed by /mobile/bills/getBills.htm.
			String myUrl = LoginManager.commonServer + bean.getUrl();
			ClientLog.d(LOG_TAG, "inserting myUrl=" + myUrl);
			Uri uri = PIASettingsManager.url_to_uri_map.get(bean.getUrl());
			// An item is stored only when its path maps to a URI and its error is exactly the
			// empty string; a null or non-empty error skips the insert.
			if (uri != null) {
				if ("".equals(bean.getError())) {
					ClientLog.d(LOG_TAG, "inserting " + uri);
					ContentValues values = new ContentValues();
					values.put("url", myUrl);
					values.put("xml", bean.getData());
					_app.getApplicationContext().getContentResolver()
					.insert(uri, values);
				}
			}

		}
		ClientLog.d(LOG_TAG, "doInBackground finished");
		// The request URL passed in is returned once all inserts are done.
		return url;
	}
	
	

}

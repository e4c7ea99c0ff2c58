/*
 * Receives a broadcast carrying an install referrer and forwards it as an event report. onReceive
 * resolves the app object from the context, then passes "Referrer:" plus the referrer extra,
 * together with the app's report properties, to reportPageonce. That method checks a reporting
 * switch, builds a form-encoded body and posts it synchronously to the common server's report
 * endpoint, logging exceptions raised while sending instead of rethrowing them.
 */
package com.elrezo.pia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elrezo.android.ClientLog;
import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.manager.LimitationsManager;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.network.NetworkManager;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Receives the referrer and reports it
 * 
 */
public class PIAReferrerReciever extends BroadcastReceiver {

	private static final String LOG_TAG = "PIAReferrerReciever"; 
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ClientLog.e(LOG_TAG, "PIAReferrerReciever activated");
		
		PageOnceApplication myApp = null;

		// The app comes from the application context, which a manifest receiver's restricted
		// context also gives; any other context is logged and nothing is reported.
		if (context.getApplicationContext() instanceof PageOnceApplication) {

			myApp = (PageOnceApplication) context.getApplicationContext();

		} else if (context instanceof AbstractActivity) {

			AbstractActivity abAct = (AbstractActivity) context;
			myApp = abAct.getMyApplication();
		}

		if (myApp != null) {
			// getStringExtra returns null when the extra is absent, which yields the event
			// "Referrer:null".
			String referrer = intent.getStringExtra("referrer");
			reportPageonce("Referrer:" + referrer, myApp.getReportProperties());
		} else {
			ClientLog.d(LOG_TAG, "Context is unknown type " + context);
		}

	}

	public void reportPageonce(String eventName, Map<String, String> properties) {
		ClientLog.d(LOG_TAG,"reportPageonce begins from " + this);
		boolean isReportEnabled =
				(LimitationsManager.getScreenStatus("reporting") == 1);
		ClientLog.d(LOG_TAG,"isReportEnabled=" + isReportEnabled);

		if (isReportEnabled) {
			// The server prefix is read from a static field each time, so the target follows
			// whatever it holds when the report runs.
			String reportURL = LoginManager.commonServer
					+ "/mobile/reportEvent.htm";
			// Only values pass through encodeValue; the event name and each property value are
			// encoded, while keys are appended as they stand.
			String body = "event=" + APIManager.encodeValue(eventName);

			if (properties != null) {
				Set<String> keySet = properties.keySet();

				for (String key : keySet) {
					ClientLog.d(LOG_TAG,"reporting " + key + "="
							+ properties.get(key));
					// Properties are appended in map iteration order; for example, event
					// "Referrer:abc" with {os=android} gives "event=Referrer%3Aabc&os=android".
					body += ("&" + key + "=" + APIManager.encodeValue(properties.get(key)));
				}
			} else {
				ClientLog.d(LOG_TAG,"no properties to report");

			}

			StringEntity bodyEntity = null;
			try {
				bodyEntity = new StringEntity(body);
				bodyEntity.setContentType("application/x-www-form-urlencoded");
				ClientLog.d(LOG_TAG,"body: (" + body + ")");
			} catch (UnsupportedEncodingException e) {
				ClientLog.e(LOG_TAG,"Error in string entity", e);

			}

			try {
				HttpPost postReq = new HttpPost(reportURL);
				postReq.setEntity(bodyEntity);
				ClientLog.d(LOG_TAG,"reporting to: " + postReq.getURI() + " getRequestLine: "+postReq.getRequestLine());
				
				// A fresh client is created for each report, and the finally block shuts down its
				// connection manager whether the request succeeds or throws.
				DefaultHttpClient client = new DefaultHttpClient();

				try {
					// The request runs synchronously within onReceive, so the receiver does not
					// return until it completes or fails.
					NetworkManager.getUrlStream(client, postReq);
				} catch (Exception e) {
					ClientLog.e(LOG_TAG,"couldn't create the connection", e);
				} finally {
					client.getConnectionManager().shutdown();
				}

				// This is logged after failures too, because the inner catch has already swallowed
				// any connection error.
				ClientLog.d(LOG_TAG,"report ended");

			} catch (Exception e) {
				ClientLog.e(LOG_TAG,"Error!", e);
			}
		}
	}
}

/*
 * Fetches a page in the background, caches it, then hands the text to a ServiceCaller on the UI
 * thread. doInBackground goes to the network only when the login manager reports an authenticated
 * session. It decodes the URL, sends a GET with the app's user agent through the authenticated
 * HTTP client, or a plain one if none exists, and reads the body as a string. Responses that
 * HTMLsProvider does not reject are inserted into its content provider, keyed by the encoded form
 * of the URL as passed in. onPostExecute then passes the result to the caller's success method.
 */
package com.elrezo.pia.data.accounts;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.data.HTMLsProvider;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.pia.activities.PIAAbstractActivity;

import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RefreshHTMLTask extends AsyncTask<String, Void, String> {
	
	private static final String LOG_TAG = "RefreshHTMLTask";
	private PIAAbstractActivity _context;
	private ServiceCaller _caller;
	
	public RefreshHTMLTask(PIAAbstractActivity context, ServiceCaller runnable) {
		_context = context;
		_caller = runnable;
	}

	@Override
	protected String doInBackground(String... params) {

		String url = params[0];
		// Stays "" when not authenticated, and that empty string still reaches the caller.
		String responseString = "";
		
		ClientLog.d(LOG_TAG, "doInBackground started " + url);
		if(_context.getMyApplication().getLoginManagerInstance().isAuthenticated()) {
			ClientLog.d(LOG_TAG, "isAuthenticated. proceeding");
			url = HTMLsProvider.decodeUrl(url);
			HttpGet httpget = NetworkManager.createGetRequest(url, _context.getMyApplication().getSettingsManager().getUserAgent(_context));
			ClientLog.d(LOG_TAG, "going to the network with httpget: " + httpget.getURI() + " getRequestLine: " + httpget.getRequestLine());
			DefaultHttpClient httpClient = _context.getMyApplication().getLoginManagerInstance().getAuthenticatedHttpClient(_context.getMyApplication());
			// A fresh DefaultHttpClient holds none of the authenticated client's session state.
			if(httpClient==null)
				httpClient = new DefaultHttpClient();
			
			InputStream stream = NetworkManager.getUrlStream(httpClient, httpget);
			responseString =  NetworkManager.readString(stream);
			
			ClientLog.d(LOG_TAG, "reponse for: "+url + " is: " + responseString);
			if(!HTMLsProvider.isInvalid(responseString)) {
				ContentValues values = new ContentValues();
				// The key is built from params[0], the argument as given, not the decoded url used
				// for the request.
				values.put("html_name", HTMLsProvider.encodeUrl(params[0]));
				values.put("html_data", responseString);
				_context.getContentResolver().insert(HTMLsProvider.CONTENT_HTML, values);
			} else {
				ClientLog.e(LOG_TAG, "html is invalid. will not save to db");
			}
		} else {
			ClientLog.e(LOG_TAG, "not authenticated. not going to web");
		}

		return responseString;
	}

	
	@Override
    protected void onPostExecute(String pHTMLData) { 
		ClientLog.d(LOG_TAG,"onPostExecute started with data " + pHTMLData);
		if (isCancelled()){
			ClientLog.d(LOG_TAG,"isCancelled activated");
		}
	
		ClientLog.d(LOG_TAG,"calling success on context "+_context);
		
		// Exceptions thrown by the caller's success are logged here instead of escaping onto the
		// UI thread.
		try {
			if (_caller != null)
				_caller.success( pHTMLData);
			else
				ClientLog.d(LOG_TAG,"caller is null. doing nothing");
		} catch (Exception ex) {
			ClientLog.e(LOG_TAG, "Error!", ex);
		}
	}
			
	

}

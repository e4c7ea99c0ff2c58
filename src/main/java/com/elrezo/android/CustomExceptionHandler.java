package com.elrezo.android;

import com.elrezo.android.manager.LoginManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * The class that sends uncaught exceptions to the server.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String LOG_TAG = "CustomExceptionHandler";
	private Thread.UncaughtExceptionHandler _defaultUEH;
	private LoginManager _loginManager;
	private String _url;

	/**
	 * Constructor. Initialize fields.
	 * 
	 * @param loginManager
	 *            the instance of login manager
	 */
	public CustomExceptionHandler(LoginManager loginManager) {
		_url = LoginManager.commonServer + "/mobileClientLog.htm";
		this._loginManager = loginManager;
		_defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	}

	/*
	 * Invoked when an exception is not caught inside the app; sends the stack
	 * trace to the server and passes the exception to the default handler.
	 */
	public void uncaughtException(Thread t, Throwable e) {
		ClientLog.e(LOG_TAG, "Error!", e);
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		String stacktrace = result.toString();
		printWriter.close();
		if(_url != null){
			sendToServer(stacktrace);
		}
		try {
			_defaultUEH.uncaughtException(t, e);
		} catch (Exception ex) {
			// Nothing to do
		}
	}

	/**
	 * This method posts the message to the server log.
	 * 
	 * @param message
	 *            string to send
	 */
	public void sendToServer(String message) {

		DefaultHttpClient httpclient = getHttpClient();

		HttpPost httpPost = new HttpPost(_url);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("message", message));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			// The handler reads the response, so the shared client's connection is released.
			httpclient.execute(httpPost, new BasicResponseHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private DefaultHttpClient getHttpClient() {
		DefaultHttpClient httpclient;
		if (_loginManager == null
				|| _loginManager.getAuthenticatedHttpClient(null) == null) {
			httpclient = new DefaultHttpClient();
		} else {
			httpclient = _loginManager.getAuthenticatedHttpClient(null);
		}
		return httpclient;
	}
}

package com.elrezo.android.network;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Handler;

import com.elrezo.android.ClientLog;
import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.SettingsManager;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import lohan.SmaliHook;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.HttpContext;

public class LoginJob implements Runnable {
	
	public static final String EXCLUSIVE_LOCKED = "exclusiveLock";
	private static final String LOG_TAG = "LoginJob";
	private final Handler _handler;
	private final MyCaller _caller;
	private final Application _context;
	private final String _username;
	private final String _password;
	private final String _appID;
	private String _appVersionNumber;
	private String _userAgent;

	public LoginJob(Application context,
                    Handler handler,
                    String username,
                    String password,
                    String appID,
                    MyCaller caller,
                    String appVersionNumber,
                    String userAgent) {
		_context = context;
		_handler = handler;
		_username = username;
		_password = password;
		_appID = appID;
		_caller = caller;
		_appVersionNumber = appVersionNumber;
		_userAgent = userAgent;
    }
	
	@Override
	public void run() {
		ClientLog.d(LOG_TAG, "start run");

		// Check app version number, if changed, reset all values
		if (_context != null) {
			String lastVersionNumber = SettingsManager.getString(_context, "PARAMETER_LAST_VERSION_NUMBER");
			if (!_appVersionNumber.equals(lastVersionNumber)) {
				SettingsManager.setString(_context, "PARAMETER_LAST_VERSION_NUMBER", _appVersionNumber);
				SettingsManager.resetValues(_context);
			}
		}

		String errorDescription = "";
		String responseXml = "";

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		SSLSocketFactory sslSocketFactory = SSLSocketFactory
				.getSocketFactory();
		sslSocketFactory
				.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		schemeRegistry
				.register(new Scheme("https", sslSocketFactory, 443));

		BasicHttpParams httpParams = new BasicHttpParams();
		ClientConnectionManager cm = new ThreadSafeClientConnManager(
				httpParams, schemeRegistry);

		int loginCount = -1;
		if (_context != null) {
			loginCount = SettingsManager.getInt(_context, "PARAMETER_LOGIN_COUNT", -1);
			loginCount++;
		}

		DefaultHttpClient httpClient = new DefaultHttpClient(cm,
				httpParams);
		httpClient.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {

			@Override
			public long getKeepAliveDuration(HttpResponse response, HttpContext context) {

				return 60;

			}
		});

		String encodedPassword = LoginManager.encodePassword(_password);
		String userPassurlPrefix = LoginManager.commonServer
				+ "/mobile/userLogin"
				+ "?j_username=" + _username + "&j_password="
				+ encodedPassword;

		String url = addParam("&payMode=", getPayMode());
		if (_appID != null) {
			url += addParam("&appID=", _appID);
		}
		url += addParam("&deviceUniqueID=", SettingsManager.getDeviceID(_context));
		url += addParam("&ionceVersion=", getVersionNumber());
		url += addParam("&ionceVersionCode=", getVersionCode());
		url += addParam("&loginCount=", loginCount);
		userPassurlPrefix = userPassurlPrefix + url;

		ClientLog.d(LOG_TAG, "login with url: "
				+ LoginManager.commonServer + url + ", user agent: " + _userAgent);

		HttpGet httpGet = NetworkManager.createGetRequest(userPassurlPrefix, _userAgent);

		try {
			HttpResponse response = httpClient.execute(httpGet);

			InputStream content = response.getEntity().getContent();

			responseXml = NetworkManager.readString(content);
			ClientLog.d(LOG_TAG, "Login response: (" + responseXml + ")");

			String status = PlainXmlParser.getElementValue(responseXml, "status");
			if (!"OK".equals(status)) {
				errorDescription = PlainXmlParser.getElementValue(
						responseXml, "user_description");
				if (errorDescription == null)
					errorDescription = "Cannot login. Please try again later";
			}

			String mobileAccessById = PlainXmlParser.getElementValue(
					responseXml, "mobile_access_by_id");

			ClientLog.d(LOG_TAG, "setting mobileAccessById to " + mobileAccessById);

			try {
				if (mobileAccessById != null) {
					if (_context != null) {
						if ("true".equals(mobileAccessById.toLowerCase())) {
							SettingsManager.setBoolean(_context, EXCLUSIVE_LOCKED,
									true);

						} else {
							SettingsManager.setBoolean(_context, EXCLUSIVE_LOCKED,
									false);
						}

					}
				}
			} catch (Exception e) {
				ClientLog.e(LOG_TAG, "Error!", e);
			}

		} catch (UnknownHostException e) {
			ClientLog.e(LOG_TAG, "UnknownHostException Error in login", e);
			errorDescription = "An internet connection is required in order to log into this application. "
					+ "Please connect to a network and re-enter the application.";
		} catch (SocketException e) {
			ClientLog.e(LOG_TAG, "SocketException Error in login", e);
			errorDescription = "An internet connection is required in order to log into this application. "
					+ "Please connect to a network and re-enter the application.";
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Exception Error in login", e);
			errorDescription = "There seems to be a problem with the connection to Pageonce servers. please try again later.";
		}

		_caller.setErrorDescription(errorDescription);
		_caller.setResponseXml(responseXml);
		_caller.setHttpClient(httpClient);
		_handler.post(_caller.getRunnable());
	}

	protected String addParam(String paramName, Object paramValue) {
		String url = null;
		if (paramValue == null) {
			url = "";
		} else if (paramValue instanceof String && paramValue.equals("")) {
			url = "";
		} else {
			try {
				url = paramName
						+ URLEncoder.encode(paramValue.toString(),
								"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return url;

	}

	private String getPayMode() {
		String payMode;
		try {
			PackageInfo pi = SmaliHook.getPackageInfo(_context
					.getPackageManager(), _context.getPackageName(), 0);
			String installetPackage = pi.packageName;

			if (installetPackage.equals(((PageOnceApplication) _context)
					.getSettingsManager().getFreePackageName())) {
				payMode = SettingsManager.CONSTANTS.FREE;
			} else {
				payMode = SettingsManager.CONSTANTS.PREMUIM;
			}

		} catch (Exception e) {
			e.printStackTrace();
			payMode = SettingsManager.CONSTANTS.PREMUIM;
		}
		return payMode;
	}

	private String getVersionNumber() {
		String ionceVersion;
		if (_context != null) {
			PageOnceApplication app = ((PageOnceApplication) _context);
			ionceVersion = app.getSettingsManager().getVersionNumber();
		} else {
			ionceVersion = "1.0";
		}
		return ionceVersion;
	}

	private int getVersionCode() {
		int ionceVersion;
		if (_context != null) {
			PageOnceApplication app = ((PageOnceApplication) _context);
			ionceVersion = app.getSettingsManager().getVersionCode();
		} else {
			ionceVersion = 1;
		}
		return ionceVersion;
	}

	public abstract static class MyCaller {

		private String _errorDescription;
		private DefaultHttpClient _httpClient;
		private String _responseXml;

		protected String getErrorDescription() {
			return _errorDescription;
		}

		public void setErrorDescription(String errorDescription) {
			this._errorDescription = errorDescription;
		}

		protected DefaultHttpClient getHttpClient() {
			return _httpClient;
		}

		public void setHttpClient(DefaultHttpClient httpClient) {
			this._httpClient = httpClient;
		}

		protected String getResponseXml() {
			return _responseXml;
		}

		public void setResponseXml(String responseXml) {
			this._responseXml = responseXml;
		}

		public abstract Runnable getRunnable();
		
	}

}

/*
 * Performs one HTTP request off the caller's thread and reports the outcome through a
 * ServiceCaller posted on a Handler. run optionally sleeps, then tries to take a GET response from
 * the application's preloader. Otherwise it fetches the response with the login manager's
 * authenticated client, or with a fresh DefaultHttpClient. It pulls a status element and a
 * description from the XML text, then posts success or failure depending on whether the status
 * meets the expectation. Any exception posts failure with a fixed connectivity message, and with a
 * null handler nothing is reported.
 */
package com.elrezo.android.network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.elrezo.android.ClientLog;
import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.manager.LoginManager;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class RunUrlJob implements Runnable {
	private static final String LOG_TAG = "RunUrlJob";

	private Handler _handler;
	private Context _context;
	private HttpRequestBase _request;
	private String _statusElement;
	private String _expectedStatus;
	private ServiceCaller<String> _caller;
	/**
	 * In milliseconds; 0 skips the delay.
	 */
	private long _sleepTime;
	
	
	public RunUrlJob(Handler handler, Context context, HttpRequestBase request, long sleepTime, String statusElement, String expectedStatus, ServiceCaller<String> caller) {
		_handler = handler;
		_context = context;
		_request = request;
		_sleepTime = sleepTime;
		_statusElement = statusElement;
		_expectedStatus = expectedStatus;
		_caller = caller;
	}
	
	/**
	 * Any Context other than the application or an Activity throws IllegalArgumentException;
	 * inside run this is caught and reported as a connectivity failure.
	 */
	private PageOnceApplication getMyApplication(Context context) {
		PageOnceApplication myApplication = null;
		
		if (context instanceof PageOnceApplication) {
			myApplication = (PageOnceApplication)context;
		} else if (context instanceof Activity){
			myApplication = (PageOnceApplication) ((Activity)context).getApplication();
		} else {
			throw new IllegalArgumentException("Context must be the correct app or an activity from the correct app");
		}
		return myApplication;
	}


	public void run() {
		String status, response, description;
		
		try {
			if (_sleepTime != 0) {
				sleep(_sleepTime);
			}
			
			ClientLog.d(LOG_TAG, "In run url: " + _request.getRequestLine());
			
			// check if request url is already loaded for the activity
			InputStream inputStream;

			// This can block, polling the preloader until its fetch finishes.
			response = fetchPreloadedResource(_request);
			// Stays -1 in the log when the response came from the preloader.
			long millisTimeElapsed = -1; 

			if (response == null) {
				ClientLog.d(LOG_TAG, "request: (" + _request.getRequestLine() + ") is not preloaded");
				// get the authenticated client
				LoginManager loginManager;
				loginManager = getMyApplication(_context).getLoginManagerInstance();

				DefaultHttpClient httpClient = loginManager.getAuthenticatedHttpClient(_context);

				// With no authenticated client, the request goes out on a plain client without the
				// login session.
				if (httpClient == null) {
					// create a new one
					httpClient = new DefaultHttpClient();
				}

				long startTime = System.currentTimeMillis();
				ClientLog.d(LOG_TAG, "going to the web started for " + _request.getRequestLine());
				inputStream = NetworkManager.getUrlStream(httpClient, _request);
				ClientLog.d(LOG_TAG, "going to the web ended for " + _request.getRequestLine());
				long endTime = System.currentTimeMillis();
				millisTimeElapsed = endTime - startTime;

				// read the response
				response = NetworkManager.readString(inputStream);
			} else {
				ClientLog.d(LOG_TAG, "request: (" + _request.getRequestLine() + ") is preloaded!");
			}
			
			
			
			ClientLog.d(LOG_TAG, "response is aquired for url (" + millisTimeElapsed + " ms): (" + _request.getRequestLine() + ") response is: " + response);
			
			// get the status
			status = PlainXmlParser.getElementValue(response, _statusElement);
			description = PlainXmlParser.getElementValue(response, "description");
			String statusDescription = PlainXmlParser.getElementValue(response, "status-description");

			// The description element is preferred, with status-description as the fallback.
			if (description == null) {
				description = statusDescription;
			}
		} catch (final Exception ex) {
			ClientLog.e(LOG_TAG, "Error in run()", ex);
			if (_handler != null) {
				_handler.post(new Runnable() {
					public void run() {
						if (_caller != null) {
							_caller.failure(ex.getMessage(), "An internet connection is required in order to perform this operation. Please connect to a network and re-enter the application.");
						}
					}
				});
			}
			
			return;
			
		}
		// Final copies are needed for capture by the anonymous Runnable.
		final String responseFinal = response;
		final String statusFinal = status;
		final String descriptionFinal = description;
		
		ClientLog.d(LOG_TAG, "going to post handle");
		
		// report the result on the handler's thread
		if (_handler != null) {
			_handler.post(new Runnable() {
				public void run() {

					ClientLog.d(LOG_TAG, "in second run");
					// If an expected status is set, the result is valid only when it equals the
					// parsed status. If none is set, the checks at 318 and 322 together make it
					// valid whether the parsed status is null or not. For example, expected "OK"
					// with parsed "ERROR" or null calls failure with the response and the
					// description.
					boolean statusValid = false;

					if (_expectedStatus != null && _expectedStatus.equals(statusFinal)){
						statusValid = true;
					}

					if (statusFinal != null && _expectedStatus == null) {
						statusValid = true;
					}
					
					if (statusFinal == null && _expectedStatus == null) {
						statusValid = true;
					}
					
					if (_caller != null) {
						if (statusValid) {
							ClientLog.d(LOG_TAG, "status match. going to success");
							
							_caller.success(responseFinal);
						} else {
							ClientLog.e(LOG_TAG, "error, status don't match");
							_caller.failure(responseFinal, descriptionFinal);
						}
					}
				}
			});
		}
	}


	/**
	 * Returns null for a non-GET request, for a missing preloader, or when the resource is not
	 * LOADING or LOADED. A hit requires the new PageonceResource built here to equal the key
	 * stored by the preloader.
	 */
	protected String fetchPreloadedResource(HttpRequestBase request) {
		ClientLog.d(LOG_TAG, "fetchPreloadedResource of (" + request.getRequestLine() + ") started");
		String loadedResourceResponse = null;


		if (request instanceof HttpGet) {
			HttpGet httpGet = (HttpGet) request;
			PageonceResource resource = new PageonceResource(httpGet);

			// getMyApplication is called up to three times, and each call repeats the Context type
			// check.
			if (getMyApplication(_context).getPreloaderInstance() != null
			                && getMyApplication(_context).getPreloaderInstance().isAlreadyLoading(resource)) {
				ClientLog.d(LOG_TAG, "isAlreadyLoading url (" + request.getRequestLine() + ")");
				loadedResourceResponse = getMyApplication(_context).getPreloaderInstance().getResourceResponse(resource);
			}
		}

		return loadedResourceResponse;
	}

	private void sleep(long sleepTimeMilli) {
		ClientLog.d(LOG_TAG, "sleeping");
		try {
			TimeUnit.MILLISECONDS.sleep(sleepTimeMilli);
		} catch (InterruptedException ie) {
		}
	}

}

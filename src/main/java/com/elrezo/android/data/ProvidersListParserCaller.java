/*
 * Turns the raw provider-list XML from an upstream service call into a ProvidersList and reports
 * the outcome to the wrapped ServiceCaller. success hands the parsing to JobRunnerService as a
 * job. The job then posts the outcome through the Handler, so the wrapped caller's success or
 * failure runs wherever that Handler dispatches. A description returned by parseProviders and any
 * exception thrown while parsing both end as a failure call carrying the original data. failure
 * passes upstream errors straight through without going through the job or the Handler.
 */
package com.elrezo.android.data;

import android.os.Handler;

import com.elrezo.android.ClientLog;
import com.elrezo.android.JobRunnerService;
import com.elrezo.android.ServiceCaller;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ProvidersListParserCaller extends ServiceCaller {
	private static final String LOG_TAG = "ProvidersListParserCaller";

	private JobRunnerService _jobRunnerService;
	private Handler _handler;
	private ServiceCaller _caller;

	public ProvidersListParserCaller(JobRunnerService jobRunnerService, Handler handler, ServiceCaller caller) {
		setJobRunnerService(jobRunnerService);
		setHandler(handler);
		setCaller(caller);
	}

	@Override
	public void success(final Object data) {
	    // Parse in background
		Runnable job = new Runnable() {

			@Override
			public void run() {
				ProvidersList providers = new ProvidersList();
				String errorDescription = null;
				try {
					// The cast assumes the upstream call delivers a String; anything else throws
					// ClassCastException, which the catch below turns into a failure description.
					errorDescription = parseProviders((String) data, providers);
				} catch (Exception e) {
                    ClientLog.e(LOG_TAG, "Error!", e);
					errorDescription = "Error parsing: " + e.getMessage();
				}
				// Final copies are needed because the anonymous Runnable posted below may only
				// capture final locals.
				final ProvidersList finalProviders = providers;

				final String finalErrorDescription = errorDescription;
				getHandler().post(new Runnable() {

					@Override
					public void run() {
						// A non-null description means failure, and the raw input data is passed
						// back rather than the partly built list.
						if (finalErrorDescription != null) {
							ClientLog.d(LOG_TAG, "failuring ");
							getCaller().failure(data, finalErrorDescription);
						} else {
							ClientLog.d(LOG_TAG, "successing ");
							getCaller().success(finalProviders);
						}
					}
				});
			}
		};
		getJobRunnerService().handleForegroundJob(job);
	}

	/**
	 * Returns null on success or an "error10: " description on failure. providersList is filled
	 * only after the whole document parses, so on any error it stays empty.
	 */
	private String parseProviders(String data, ProvidersList providersList) {
		ClientLog.d(LOG_TAG, "raw providers list id: " + data);
		String errorDescription = null;
		InputSource input = null;
		XMLReader xr;
		StringReader sr = new StringReader(data);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp;

		try {
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();
			// Don't resolve external entities
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
				// parser doesn't support these features
			}

			ProvidersListSaxHandler cDataHandler = new ProvidersListSaxHandler();
			xr.setContentHandler(cDataHandler);

			input = new InputSource(sr);
			xr.parse(input);
		// The handler's list is copied into the caller's list only once parse returns without
		// throwing.
		providersList.addAll(cDataHandler.getProvidersList()); 

		} catch (Exception ex) {
			errorDescription = "error10: " + ex.getMessage();
		} finally {
			if (sr != null) {
				sr.close();
				sr = null;
			}
		}

		return errorDescription;
	}

	@Override
	public void failure(Object data, String description) {
		// Upstream failures are forwarded at once, on the calling thread, without posting to the
		// Handler.
		getCaller().failure(data, description);
	}

	private JobRunnerService getJobRunnerService() {
		return _jobRunnerService;
	}

	private void setJobRunnerService(JobRunnerService jobRunnerService) {
		_jobRunnerService = jobRunnerService;
	}

	private Handler getHandler() {
		return _handler;
	}

	private void setHandler(Handler handler) {
		_handler = handler;
	}

	private ServiceCaller getCaller() {
		return _caller;
	}

	private void setCaller(ServiceCaller caller) {
		_caller = caller;
	}

}

/*
 * Looks up one stored row for a content URI on a background thread, passes its xml column through
 * HTMLsProvider.decript, turns the text into a result with parseXml, and hands that result to the
 * ServiceCaller on the UI thread. The row is chosen by a url column equal to
 * LoginManager.commonServer plus the path mapped from the URI, except that blog and loginXml URIs
 * use fixed keys. parseXml is static and can be called on its own: it returns the raw text, a
 * GeneralXmlProcessor result, or whatever an AbstractSaxhandler collected. Failures during the
 * lookup are logged and leave the result null.
 */
package com.elrezo.pia.data;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.data.AbstractSaxhandler;
import com.elrezo.android.data.HTMLsProvider;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.pia.GeneralXmlProcessor;
import com.elrezo.pia.PIASettingsManager;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DBFetchTask extends AsyncTask<Uri, Void, Object> {

	private static final String LOG_TAG = "DBFetchTask";

	private final ServiceCaller _caller;

	/**
	 * In the default projection, column index 1 is the url and index 2 is the xml; doInBackground
	 * reads those columns by position.
	 */
	private String[] _projection = {"_id", "url", "xml" };

	private Application _context;

	/**
	 * May be null, a GeneralXmlProcessor or an AbstractSaxhandler; parseXml chooses its path by
	 * this type and casts any other non-null object to AbstractSaxhandler.
	 */
	private Object _saxHandler;

	public DBFetchTask(ServiceCaller caller, Application context,
			Object saxHandler) {
		_caller = caller;
		_context = context;
		_saxHandler = saxHandler;

	}

	/**
	 * Takes effect only if called before the task runs, and the replacement must keep url at index
	 * 1 and xml at index 2 because the columns are read by position.
	 */
	public void setProjection(String[] projection) {
		_projection = projection;
	}

	@Override
	protected Object doInBackground(Uri... params) {
		Cursor cursor = null;
		// Only the first URI is used; any others passed to execute are ignored.
		Uri uri = params[0];
		ClientLog.d(LOG_TAG, "setting fetching url "
				+ PIASettingsManager.uri_to_url_map.get(uri) + "db");
		ClientLog.d(LOG_TAG, "doInBackground started with " + uri);
		Object fetchData = null;
		try {
			// For example, if the map gives "feed.xml" for this URI, the selection becomes
			// url='<commonServer>feed.xml'.
			String url = LoginManager.commonServer
					+ PIASettingsManager.uri_to_url_map.get(uri);
			// blog feed and login xml are stored under fixed keys
			if (uri.toString() != null && uri.toString().contains("blog")) {
				url = PIASettingsManager.URLs.URL_BLOG;
			}
			// This check runs after the blog check, so a URI containing both words uses the
			// loginXml key.
			if (uri.toString() != null && uri.toString().contains("loginXml")) {
				url = "loginXml";
			}
			// The selection matches rows whose url column equals the computed key exactly.
			String s = "url='" + url + "'";
			cursor = _context.getContentResolver().query(uri, _projection, s,
					null, null);

			ClientLog
					.d(LOG_TAG, "received " + cursor.getCount()
							+ " results for " + uri);

			if (cursor != null && cursor.getCount() > 0) {
				// Only the first matching row is read, so any duplicate rows for the same url are
				// ignored.
				if (cursor.moveToFirst()) {
					String xml = null;
					// If decript throws, xml stays null and parseXml still runs with null text.
					try {
						ClientLog.d(LOG_TAG, "decript started");
						xml = HTMLsProvider.decript(cursor.getString(2));
						ClientLog.d(LOG_TAG, "decript ended with " + xml);
					} catch (Exception e) {
						e.printStackTrace();
						ClientLog.e(LOG_TAG, "Error!!", e);
					}
					// Column 1 (the url) is used only for log messages inside parseXml.
					fetchData = parseXml(cursor.getString(1), xml, _saxHandler);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Closing the cursor in finally releases it on the success path and the error path
			// alike.
			if (cursor != null) {
				cursor.close();
			}
		}
		ClientLog.d(LOG_TAG, "stopping fetching url "
				+ PIASettingsManager.uri_to_url_map.get(uri) + "db");

		return fetchData;
	}

	public static Object parseXml(String url, String listXml,
			Object saxHandlerParam) {
		ClientLog.d(LOG_TAG, "parsing xml of " + url);
		Object returnedObject = null;
		// With no handler, the text is returned untouched, including when it is null.
		if (saxHandlerParam == null) {
			ClientLog.d(LOG_TAG, "saxHandler is null for " + url
					+ "  - not parsing. returning raw xml");
			returnedObject = listXml;
		} else {
			if (saxHandlerParam instanceof GeneralXmlProcessor) {
				GeneralXmlProcessor xmlProcess = (GeneralXmlProcessor) saxHandlerParam;
				returnedObject = xmlProcess.process(listXml);
			} else {
				AbstractSaxhandler saxHandler = (AbstractSaxhandler) saxHandlerParam;
				// A new factory and parser are created on every call, so this static method keeps
				// no shared parser state between callers.
				SAXParserFactory spf = SAXParserFactory.newInstance();
				StringReader listXmlStream = null;
				try {
					listXmlStream = new StringReader(listXml);
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// external entities are not resolved
					try {
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Exception e) {
						// If the reader does not support these features, the failure is logged and
						// parsing still proceeds.
						ClientLog.e(LOG_TAG, "caught an exception in url " + url, e);
					}
					xr.setContentHandler(saxHandler);
					ClientLog.d(LOG_TAG, "xml " + url + " parsing started");
					xr.parse(new InputSource(listXmlStream));
					ClientLog.d(LOG_TAG, "xml " + url + " parsing finished");
				} catch (Exception e) {
					ClientLog.e(LOG_TAG, "caught an exception in url " + url, e);
				} finally {
					if (listXmlStream != null) {
						listXmlStream.close();
					}
				}
				// getData is read even after a parse error, so the caller gets whatever the
				// handler collected before the failure.
				returnedObject = saxHandler.getData();
			}
		}
		return returnedObject;
	}

	@Override
	protected void onPostExecute(Object data) {
		// The cancel flag is only logged; success is called either way.
		if (isCancelled()) {
			ClientLog.d(LOG_TAG, "isCancelled activated");
		}
		ClientLog.d(LOG_TAG, "calling success");
		try {
			// A null result from a failed lookup is also passed to success, and any exception
			// thrown by the caller is logged rather than rethrown.
			_caller.success(data);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}
}

/*
 * Runnable that reads the first row of a content URI and passes its xml column through
 * HTMLsProvider.decript. It then closes the cursor and runs the stored Callback with the
 * application. The logs name the page by looking the URI up in PIASettingsManager.uri_to_url_map.
 */
package com.elrezo.pia.data;

import android.database.Cursor;
import android.net.Uri;

import com.elrezo.android.ClientLog;
import com.elrezo.android.data.AbstractSaxhandler;
import com.elrezo.android.data.HTMLsProvider;
import com.elrezo.pia.PIAApplication;
import com.elrezo.pia.PIASettingsManager;

public class DBFetchJob implements Runnable {
	private static final String LOG_TAG = "DBFetchJob";
	
	/**
	 * Index 2 of this projection is the xml column read in run.
	 */
	private String[] _projection = {"_id",
			"url", "xml"};

	private Uri _uri;
	private AbstractSaxhandler _saxHandler;
	private Callback _callback;
	private PIAApplication _piaApp;
	
	public DBFetchJob(PIAApplication piaApp, Uri uri, AbstractSaxhandler saxHandler, Callback callback) {
		super();
		setUri(uri);
		setSaxHandler(saxHandler);
		setCallback(callback);
		setPiaApp(piaApp);
	}

	public void run() {

		Uri uri = getUri();
		
		ClientLog.d(LOG_TAG, "setting fetching url " + PIASettingsManager.uri_to_url_map.get(uri) + "db");

		
		ClientLog.d(LOG_TAG, "doInBackground started with " + uri);
		Cursor c = null;
		Object parsedDataObject = null;
		try {
			c = getPiaApp().getContentResolver().query(uri, _projection, null, null, null);
			ClientLog.d(LOG_TAG, "received " + c.getCount() + " results for " + uri);
			// Only the first row is read; an empty result skips the decoding step.
			if (null != c && 0 < c.getCount() && c.moveToFirst()) {
				try {
					ClientLog.d(LOG_TAG, "decript started");
					String xml = HTMLsProvider.decript(c.getString(2));
					ClientLog.d(LOG_TAG, "decript ended with " + xml);
				} catch (Exception ee) {
					ee.printStackTrace();
					ClientLog.e(LOG_TAG, "Error!!", ee);
				}
				getSaxHandler();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		ClientLog.d(LOG_TAG, "stopping fetching url " + PIASettingsManager.uri_to_url_map.get(uri) + "db");
		// The callback runs on the same thread as run, after the cursor is closed, whether or not
		// the query succeeded.
		getCallback().run(getPiaApp(), parsedDataObject);
		
	}

	public void setUri(Uri uri) {
		this._uri = uri;
	}

	public Uri getUri() {
		return _uri;
	}

	public void setSaxHandler(AbstractSaxhandler saxHandler) {
		this._saxHandler = saxHandler;
	}

	public AbstractSaxhandler getSaxHandler() {
		return _saxHandler;
	}

	public void setCallback(Callback callback) {
		this._callback = callback;
	}

	public Callback getCallback() {
		return _callback;
	}

	public void setPiaApp(PIAApplication piaApp) {
		this._piaApp = piaApp;
	}

	public PIAApplication getPiaApp() {
		return _piaApp;
	}

}

/*
 * Wraps an Android ContentValues so that callers can pass plain objects. Only String values are
 * stored, either as given or after HTMLsProvider.encript. getContentValues returns the same
 * underlying instance that the put methods fill.
 */
package com.elrezo.pia.data;

import android.content.ContentValues;

import com.elrezo.android.ClientLog;
import com.elrezo.android.data.HTMLsProvider;

public class PIAContentValues {

	private ContentValues _contentValues;

	private static String LOG_TAG = "PIAContentValues";

	public PIAContentValues() {
		_contentValues = new ContentValues();
	}

	public void put(String key, Object value) {
		// Values that are not Strings, including null, are dropped without any log entry.
		if (value instanceof String) {
			String valueStr = (String) value;
			try {
				_contentValues.put(key, valueStr);
			} catch (Exception e) {
				ClientLog.e(LOG_TAG, "Error!", e);
			}
		}
	}

	public void putEncripted(String key, Object value) {
		if (value instanceof String) {
			String valueStr = (String) value;
			try {
				// If encript throws, the error is logged and the key is left unset.
				_contentValues.put(key, HTMLsProvider.encript(valueStr));
			} catch (Exception e) {
				ClientLog.e(LOG_TAG, "Error!", e);
			}
		}
	}

	public ContentValues getContentValues() {
		return _contentValues;
	}

}

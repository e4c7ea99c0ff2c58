/*
 * Plugs this app's content URIs into the shared refresh manager: getUpdateUri supplies the
 * all-data URI, and getRefreshUri supplies REFRESH_CHANGES.
 */
package com.elrezo.pia.data.accounts.refresh;

import android.net.Uri;

import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.manager.RefreshManager;
import com.elrezo.pia.PIASettingsManager;

public class PIARefreshManager extends RefreshManager {
	/**
	 * Built from a provider authority plus the refreshChange path.
	 */
	public static final Uri REFRESH_CHANGES = Uri.parse("content://com.elrezo.android.provider."+
			"pia.premium"+"/refreshChange");
	public PIARefreshManager(PageOnceApplication context) {
		super(context);
	}

	@Override
	protected android.net.Uri getUpdateUri() {
		return PIASettingsManager.XML_URIs.ALL_DATA_URI;
	};
	
	@Override
	protected android.net.Uri getRefreshUri() {
		return REFRESH_CHANGES;
	};
}

/*
 * Web screen whose page address travels in the "url" intent extra. getCreationIntent writes that
 * extra, getRequestedUrl reads it back for the parent web activity, and promotions are switched
 * off for this screen.
 */
package com.elrezo.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class BrowserActivity extends OldWebActivity {

	protected static final String PARAMETER_URL = "url";

	@Override
	protected String getActivityName() {
		return "Browser";
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	@Override
	protected String getRequestedUrl() {
		return BrowserActivity.getUrlFromIntent(getIntent());
	}

	/**
	 * An intent without extras yields "", while extras lacking the key yield null from
	 * Bundle.getString.
	 */
	private static String getUrlFromIntent(Intent intent) {
		final Bundle data = intent.getExtras();
		String activity = "";
		if (data == null) {
			activity = "";
		}
		else {
			activity = data.getString(PARAMETER_URL);
		}
		return activity;
	}

	public static Intent getCreationIntent(Context context, String requestedUrl) {
		final Intent intent = new Intent(context, BrowserActivity.class);
		intent.putExtra(PARAMETER_URL, requestedUrl);
		return intent;
	}
}

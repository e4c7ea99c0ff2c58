package com.elrezo.pia.activities;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.elrezo.android.ClientLog;

/**
 * Receives home-screen widget update requests for this app.
 */
public class PIAWidgetProvider extends AppWidgetProvider {
	private static final String LOG_TAG = "PIAWidgetProvider";
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		ClientLog.d(LOG_TAG, "onUpdate started");
		// Each widget ID is handled on its own; an empty array does nothing.
		final int N = appWidgetIds.length;

		// Perform this loop procedure for each App Widget that belongs to this
		// provider
		for (int i = 0; i < N; i++) {
		    int appWidgetId = appWidgetIds[i];		
		    getBankValue(context, appWidgetManager, appWidgetId);
		}
	}

	private void getBankValue(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
	}
}

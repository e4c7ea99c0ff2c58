// Stand-in for the Google Analytics for Mobile Apps SDK v1 (not served by any registry): only the members the app calls; it sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void start(String accountId, Context context) {
	}

	public void trackEvent(String category, String action, String label, int value) {
	}

	public void trackPageView(String page) {
	}

	public boolean setCustomVar(int index, String name, String value) {
		return true;
	}

	public boolean dispatch() {
		return true;
	}

	public void stop() {
	}
}

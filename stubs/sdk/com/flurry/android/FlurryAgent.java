// Stand-in for the Flurry analytics SDK (not served by any registry): only the members the app calls; it records nothing the app reads.
package com.flurry.android;

import java.util.Map;

import android.content.Context;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onEvent(String eventId) {
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
	}
}

package com.elrezo.android;

import android.app.Activity;
import android.content.Intent;

public class AndroidUtil {
	private static final String LOG_TAG = "AndroidUtil";

	public static String getArrayAsString(String[] array) {
		if (array == null) {
			return "null";
		}
		StringBuilder result = new StringBuilder("[");
		for (int i = 0; i < array.length; i++) {
			result.append(i == 0 ? "" : ", ").append(array[i]);
		}
		return result.append("]").toString();
	}

	/**
	 * Lets the user pick a mail app for a message to the given address.
	 */
	public static void sendEmail(Activity activity, String to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		try {
			activity.startActivity(Intent.createChooser(intent, "Send mail"));
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "no mail app", e);
		}
	}
}

/*
 * On boot completion, schedules an hourly repeating wakeup alarm that starts BackgroundService,
 * provided the "support_push" setting (default true) is on. reLaunchBackgroundService first
 * cancels any existing alarm through stopBackgroundService, so repeated calls leave one schedule
 * rather than stacking several. Both methods build the same PendingIntent (request code 0, same
 * service intent), which is what lets the cancel match the alarm set earlier. Exceptions inside
 * both methods are caught and only logged or ignored.
 */
package com.elrezo.android.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.elrezo.android.ClientLog;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.service.BackgroundService;

public class BootCompletedIntentReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = "BootCompletedIntentReceiver";

	/**
	 * 1000 * 60 * 60 = 3,600,000 ms, the repeat period passed to setRepeating.
	 */
	private static final int INTERVAL_TIME = 1000 * 60 * 60;  // one hour

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		ClientLog.d(LOG_TAG, action);
		if (action == null) {
			ClientLog.e(LOG_TAG, "Action==null!");
		} else if ((Intent.ACTION_BOOT_COMPLETED.equals(action))) {
			ClientLog.d(LOG_TAG, "reLaunchBackgroundService from onRecieve");
			// The boot path passes a fixed version string, which reLaunchBackgroundService only
			// writes to the log.
			reLaunchBackgroundService(context, "1.0");
		} else {
			ClientLog.e(LOG_TAG, "action = " + action);
		}
	}

	public static void reLaunchBackgroundService(Context context, String versionNumber) {
		ClientLog.d(LOG_TAG, "reLaunchBackgroundService started with version " + versionNumber);
		try {			
			stopBackgroundService(context, versionNumber);
			
			boolean isSupportPush = SettingsManager.getBoolean(context, "support_push", true);
			if (isSupportPush) {

				// The first trigger is the current elapsed-realtime value, so the service fires at
				// once and then every hour; ELAPSED_REALTIME_WAKEUP counts time since boot,
				// ignores wall-clock changes and wakes the device.
				long firstTime = SystemClock.elapsedRealtime();

				// Schedule the alarm!
				context.getApplicationContext();
				AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
				PendingIntent mAlarmSender = PendingIntent.getService(context, 0, BackgroundService.getCreationIntent(context), 0);

				am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, INTERVAL_TIME, mAlarmSender);

				ClientLog.d(LOG_TAG, "Background service started");
			}
		} catch (Exception e){
			ClientLog.e(LOG_TAG, "Exception occured while trying to remove alert");
		}
	}

	public static void stopBackgroundService(Context context, String versionNumber) {
		try {
			// Cancel the alarm
			context.getApplicationContext();
			AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
			PendingIntent mAlarmSender = PendingIntent.getService(context, 0, BackgroundService.getCreationIntent(context), 0);
			am.cancel(mAlarmSender);
			ClientLog.e(LOG_TAG, "Alarm was cancelled");			
		} catch (Exception e){
		}
	}
}

package com.elrezo.pia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.service.BackgroundService;
import com.elrezo.pia.activities.PIAFirstActivity;
import com.elrezo.pia.activities.PIAWidgetProvider;
import com.elrezo.pia.data.alerts.PIAAlertsActivity;
import com.elrezo.r.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The jobs Android starts: the hourly alarm's background service, boot, the home-screen widget,
 * the install referrer, and the event and crash reports. Broadcasts go through
 * Context.sendBroadcast to the receivers Robolectric registers from the manifest.
 */
public class BackgroundJobsTest extends JobTest {
	private static final String USER = "kim@mail.example";

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) host.app().getSystemService(Context.ALARM_SERVICE));
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** What the alarm does when it goes off: it sends its PendingIntent, which starts the service. */
	private Service fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		host.pump();
		// the app's own services may have started meanwhile
		return host.services.stream().filter(s -> s instanceof BackgroundService).reduce((earlier, later) -> later).get();
	}

	private void broadcast(Intent intent) {
		host.app().sendBroadcast(intent);
		host.pump();
	}

	private List<String> events() {
		List<String> result = new ArrayList<>();
		for (Map<String, String> event : backend.getEvents()) {
			result.add(event.get("event"));
		}
		return result;
	}

	@Test
	public void hourlyAlarmPostsNewAlertsUnlessPushIsOffAndItsTapOpensAlerts() throws Exception {
		registerFromStart(USER, "secret1");
		backend.addBill(USER, "Gym", 30, 2);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();

		SettingsManager.setBoolean(host.app(), "support_push", false);
		assertTrue(shadowOf(fire(alarm)).isStoppedBySelf());
		assertEquals(0, notifications().size());

		SettingsManager.setBoolean(host.app(), "support_push", true);
		fire(alarm);
		host.waitFor("a notification", () -> notifications().size() > 0, 10000);
		Notification posted = notifications().getAllNotifications().get(0);
		assertEquals(PIAFirstActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
		posted.contentIntent.send();
		host.waitForTop(PIAAlertsActivity.class);
		host.waitFor("the alert", () -> host.texts().contains("Bill due in 2 days: Gym"), 10000);
	}

	@Test
	public void bootArmsTheHourlyAlarmUnlessPushIsOff() {
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
		assertEquals(BackgroundService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		SettingsManager.setBoolean(host.app(), "support_push", false);
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	/** Before anyone registers, boot still arms the alarm: its run finds no credentials and must stop. */
	@Test
	public void alarmRunWithoutStoredCredentialsPostsNothingAndStops() throws Exception {
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(shadowOf(fire(alarms().peekNextScheduledAlarm())).isStoppedBySelf());
		assertEquals(0, notifications().size());
	}

	@Test
	public void everyWidgetShowsTheStoredBankTotalOnUpdate() {
		registerFromStart(USER, "secret1");
		// once the app has the new user's data: a fetch still on its way would store no accounts after the next one
		waitForSync(0);
		backend.addAccount(USER, 1001, "kim-1520", "pw");
		host.app().getContentResolver().update(PIASettingsManager.XML_URIs.ALL_DATA_URI, null, null, null);
		host.waitFor("the dashboard's cash", () -> host.texts().contains("$1,520"), 10000);

		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(host.app()));
		// Adding widgets sends their APPWIDGET_UPDATE to the provider.
		for (int id : widgets.createWidgets(PIAWidgetProvider.class, R.layout.pia_appwidget, 2)) {
			host.waitFor("widget " + id, () -> "$1,520".equals(
					((TextView) widgets.getViewFor(id).findViewById(R.id.widgetBankValue)).getText().toString()), 5000);
		}
	}

	@Test
	public void installReferrerIsReportedToTheServer() {
		registerFromStart(USER, "secret1");
		broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=tips"));
		assertTrue(events().toString(), events().contains("Referrer:utm_source=tips"));
		// a referrer of several pairs arrives whole
		broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=tips&utm_medium=banner"));
		assertTrue(events().toString(), events().contains("Referrer:utm_source=tips&utm_medium=banner"));
	}

	@Test
	public void eventsAndCrashesReachTheServer() throws Exception {
		registerFromStart(USER, "secret1");
		host.waitFor("the login event", () -> events().contains("Login Successful"), 5000);

		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("lost the bank total");
		});
		crashing.start();
		// The handlers of all the activities created so far run in turn on the crashing thread.
		crashing.join(10000);
		assertFalse("the crashing thread hangs in the crash upload", crashing.isAlive());
		assertTrue(backend.getClientLogs().toString(), backend.getClientLogs().stream()
				.anyMatch(log -> log.startsWith("java.lang.IllegalStateException: lost the bank total")));
	}
}

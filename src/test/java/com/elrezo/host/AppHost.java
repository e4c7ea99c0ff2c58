package com.elrezo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Service;
import android.compat.Compatibility;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part of running the app under Robolectric: it starts the launcher activity found
 * through the manifest, starts the activities and services that the app starts, hands results back
 * down the stack when an activity finishes, and runs the main looper while background work goes on.
 */
public class AppHost {
	private static final long CALLBACK_ON_CLEAR_CHANGE = 119147584L;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Intent> parentIntents = new ArrayList<>();
	/** Intents the app started that no activity of its own answers (browser, mail, market...). */
	public final List<Intent> externalIntents = new ArrayList<>();
	/** The services the host started for the app, in order. */
	public final List<Service> services = new ArrayList<>();

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Ends the app as its process ends: its job threads stop (or idle) after the job in hand, and
	 * the tasks it queued run out. The tests share one JVM, where what such work stored later
	 * would go to the next test's app.
	 */
	public void terminate() throws InterruptedException {
		app().onTerminate();
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			CountDownLatch tasksDone = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
			if (tasksDone.await(10, TimeUnit.SECONDS) && !jobRunning()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app's work goes on after it ended");
			}
			sleep(20);
		}
	}

	/** Whether one of the app's job threads is running a job rather than waiting for one. */
	private static boolean jobRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey().getName().startsWith("Pageonce For Android") && Arrays.stream(thread.getValue())
					.noneMatch(frame -> frame.getClassName().endsWith("AndroidBlockingQueue"))) {
				return true;
			}
		}
		return false;
	}

	/** Starts the launcher activity the way the launcher does. */
	public Activity launch() {
		// As on a device for an app that targets SDK 22: clearing settings calls no listener with a null key.
		if (Compatibility.isChangeEnabled(CALLBACK_ON_CLEAR_CHANGE)) {
			Compatibility.setOverrides(new Compatibility.ChangeConfig(new HashSet<>(), new HashSet<>(Arrays.asList(CALLBACK_ON_CLEAR_CHANGE))));
		}
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
		if (found.isEmpty()) {
			throw new IllegalStateException("no launcher activity in the manifest");
		}
		main.setClassName(app(), found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return start(main, null);
	}

	/** Starts an activity of the app with the given intent on top of the stack. */
	public Activity start(Intent intent, Intent requestIntent) {
		if (!stack.isEmpty() && !top().isFinishing()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			stack.add(controller);
			parentIntents.add(requestIntent);
			controller.setup();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	public List<Activity> activities() {
		List<Activity> result = new ArrayList<>();
		for (ActivityController<? extends Activity> c : stack) {
			result.add(c.get());
		}
		return result;
	}

	/** Runs what is due on the main looper and does the host's part for what the app asked. */
	public void pump() {
		boolean changed = true;
		while (changed) {
			shadowOf(Looper.getMainLooper()).idle();
			changed = startServices() | finishActivities() | startActivities();
		}
	}

	/** Pumps, letting time pass, until the condition holds; fails after the timeout. */
	public void waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		pump();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; top is " + top() + ", showing " + texts());
			}
			sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			pump();
		}
	}

	public <T extends Activity> T waitForTop(Class<T> type) {
		waitFor(type.getSimpleName(), () -> type.isInstance(top()), 15000);
		return type.cast(top());
	}

	/** Pumps until nothing changes for the given time. */
	public void settle(long quietMillis) {
		long end = System.currentTimeMillis() + quietMillis;
		Activity last = top();
		while (System.currentTimeMillis() < end) {
			sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			pump();
			if (top() != last) {
				last = top();
				end = System.currentTimeMillis() + quietMillis;
			}
		}
	}

	private boolean startActivities() {
		// Robolectric records every start, and the starts for a result a second time; it hands
		// them out last first, so they are collected and started in the order the app made them.
		List<Intent> started = new ArrayList<>();
		Intent next;
		while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
			started.add(0, next);
		}
		List<Intent> forResult = new ArrayList<>();
		ShadowActivity.IntentForResult asked;
		while (top() != null && (asked = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			forResult.add(asked.intent);
		}
		for (Intent intent : started) {
			launchOrRecord(intent, forResult.stream().anyMatch(i -> i == intent) ? intent : null);
		}
		return !started.isEmpty();
	}

	private void launchOrRecord(Intent intent, Intent requestIntent) {
		if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app().getPackageName())) {
			start(intent, requestIntent);
		} else {
			externalIntents.add(intent);
		}
	}

	private boolean finishActivities() {
		boolean changed = false;
		for (int i = 0; i < stack.size(); i++) {
			Activity parent = stack.get(i).get();
			for (Activity child : RealTabs.childrenOf(parent)) {
				if (child.isFinishing() && !parent.isFinishing()) {
					// what Activity.finish does for an activity inside a tab
					shadowOf(child).resetIsFinishing();
					parent.finishFromChild(child);
					changed = true;
				}
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			Activity activity = controller.get();
			if (!activity.isFinishing()) {
				continue;
			}
			boolean wasTop = i == stack.size() - 1;
			Intent requestIntent = parentIntents.get(i);
			if (wasTop) {
				controller.pause();
			}
			controller.stop().destroy();
			stack.remove(i);
			parentIntents.remove(i);
			changed = true;
			if (wasTop && i > 0) {
				ActivityController<? extends Activity> parent = stack.get(i - 1);
				ShadowActivity finished = shadowOf(activity);
				if (requestIntent != null) {
					Activity asker = parent.get() instanceof ActivityGroup
							? ((ActivityGroup) parent.get()).getCurrentActivity() : parent.get();
					shadowOf(asker).receiveResult(requestIntent, finished.getResultCode(), finished.getResultIntent());
				}
				if (!parent.get().isFinishing()) {
					parent.restart().resume();
				}
			}
		}
		return changed;
	}

	private boolean startServices() {
		boolean changed = false;
		Intent service;
		while ((service = shadowOf(app()).getNextStartedService()) != null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
				services.add(Robolectric.buildService(type, service).create().startCommand(0, 1).get());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			changed = true;
		}
		return changed;
	}

	/** The texts the top window shows, in order. */
	public List<String> texts() {
		List<String> result = new ArrayList<>();
		if (top() != null) {
			collectTexts(top().getWindow().getDecorView(), result);
		}
		return result;
	}

	private static void collectTexts(View view, List<String> result) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				result.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), result);
			}
		}
	}

	/** Draws the top window into a PNG file (needs native graphics). */
	public void screenshot(File file) throws Exception {
		View decor = top().getWindow().getDecorView();
		int width = 480;
		int height = 800;
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}

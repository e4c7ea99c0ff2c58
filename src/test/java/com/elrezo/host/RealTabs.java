package com.elrezo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for tab screens. Robolectric's own TabActivity and TabHost stand-ins don't build
 * tabs, so those shadows here implement nothing and the real Android code runs; what Android's
 * activity thread does for a tab's activity (start it inside its parent, pass lifecycle on) is done
 * by the LocalActivityManager shadow with Robolectric's controllers.
 */
public class RealTabs {

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class HostLocalActivityManager {
		@RealObject
		private LocalActivityManager real;
		private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
		private ActivityController<? extends Activity> current;
		private boolean resumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> child = children.get(id);
			if (child == null) {
				try {
					@SuppressWarnings("unchecked")
					Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
					child = Robolectric.buildActivity(type, intent);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				shadowOf(child.get()).setParent(ReflectionHelpers.getField(real, "mParent"));
				child.create().start().postCreate(null);
				children.put(id, child);
			}
			if (current != child) {
				if (current != null && resumed) {
					current.pause();
				}
				current = child;
				if (resumed) {
					current.resume();
				}
			}
			return child.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> child = children.get(id);
			return child == null ? null : child.get();
		}

		@Implementation
		protected void dispatchResume() {
			if (current != null && !resumed) {
				current.resume();
			}
			resumed = true;
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			if (current != null && resumed) {
				current.pause();
			}
			resumed = false;
		}

		@Implementation
		protected void dispatchStop() {
		}

		@Implementation
		protected void removeAllActivities() {
			children.clear();
			current = null;
		}

		List<Activity> children() {
			List<Activity> result = new ArrayList<>();
			for (ActivityController<? extends Activity> child : children.values()) {
				result.add(child.get());
			}
			return result;
		}
	}

	/** The activities a tab screen runs in its tabs. */
	static List<Activity> childrenOf(Activity activity) {
		if (!(activity instanceof ActivityGroup)) {
			return new ArrayList<>();
		}
		LocalActivityManager manager = ((ActivityGroup) activity).getLocalActivityManager();
		return ((HostLocalActivityManager) org.robolectric.shadow.api.Shadow.extract(manager)).children();
	}
}

/*
 * Replaces Robolectric's shadows of the tab classes, so Android's TabHost code runs and
 * LocalActivityManager's child activities really start. RealLocalActivityManager keeps one
 * controller per tab id, and tracks which one is current and whether it is resumed. Only the
 * current tab is ever resumed: switching tabs pauses the old one first. Destroying the manager
 * pauses the current tab, then stops and destroys every tab activity.
 */
package com.lanvero.taobao.bookstore;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's part for tabs: Robolectric's own shadows of the tab classes keep the tab specs to
 * themselves and start no tab activity; these take their place, so Android's own tab code runs,
 * and the tab activities are started, resumed, paused and destroyed the way
 * LocalActivityManager does it on a device.
 */
public final class RealTabs {

	private RealTabs() {
	}

	/**
	 * These four are declared with no implementations of their own, so they only take the place of
	 * Robolectric's shadows for these classes.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class RealLocalActivityManager {

		/**
		 * Insertion order is creation order, so dispatchDestroy destroys tabs in the order they
		 * were first opened.
		 */
		private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<String, ActivityController<? extends Activity>>();
		private String current;
		/**
		 * Tells whether the current tab's activity is resumed; it keeps resume and pause calls
		 * balanced.
		 */
		private boolean resumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			ActivityController<? extends Activity> controller = started.get(id);
			// Only a switch to another id pauses the current tab; reopening the current tab keeps
			// it resumed.
			if (!id.equals(current)) {
				dispatchPause(false);
			}
			if (controller == null) {
				// The tab intent needs an explicit component; the activity is created only the
				// first time its id is started.
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				controller = Robolectric.buildActivity(cls, intent).create().start().postCreate(null);
				started.put(id, controller);
			}
			current = id;
			// A tab that is already resumed is not resumed a second time.
			if (!resumed) {
				controller.resume();
				resumed = true;
			}
			return controller.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			// Null until a tab has been started and again after dispatchDestroy.
			return current == null ? null : started.get(current).get();
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> controller = started.get(id);
			return controller == null ? null : controller.get();
		}

		@Implementation
		protected void dispatchResume() {
			if (current != null && !resumed) {
				started.get(current).resume();
				resumed = true;
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			if (current != null && resumed) {
				started.get(current).pause();
				resumed = false;
			}
		}

		@Implementation
		protected void dispatchStop() {
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			// The current tab is paused before every activity is stopped and destroyed; the map
			// and current are then cleared.
			dispatchPause(finishing);
			for (ActivityController<? extends Activity> controller : started.values()) {
				controller.stop().destroy();
			}
			started.clear();
			current = null;
		}
	}
}

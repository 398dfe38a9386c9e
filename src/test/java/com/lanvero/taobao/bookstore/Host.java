/*
 * Stands in for the device around the app in Robolectric tests. boot() mounts external storage and
 * grants every permission the manifest requests. waitUntil() and settle() drive the main looper
 * and turn the service starts and stops that Robolectric only records into real Service objects.
 * Created services are kept in one static map keyed by class name, so each class has at most one
 * live instance until it is stopped or shutdown() destroys them all. next() and start() build and
 * fully set up activities, and screen() saves a PNG of a window and returns the texts shown in it.
 */
package com.lanvero.taobao.bookstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Android does and Robolectric leaves out, for the tests and the start:
 * a mounted SD card, the manifest's permissions granted, started and bound services created with
 * their real binder handed to the connection, and the next started activity started.
 */
public final class Host {

	/**
	 * Static, so it outlives a single test; boot() clears it through shutdown() so a new test
	 * never reuses services from an earlier one.
	 */
	private static final Map<String, Service> services = new HashMap<String, Service>();

	private Host() {
	}

	/** A device with its SD card mounted and the manifest's permissions granted. */
	public static void boot() throws Exception {
		// Runs first, so services left by the previous test are destroyed before the new device is
		// set up.
		shutdown();
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// requestedPermissions is null when the manifest requests none, which the check below
		// guards against.
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		if (permissions != null) {
			shadowOf(app).grantPermissions(permissions);
		}
	}

	/** The app's process ends: its services are destroyed. */
	public static void shutdown() {
		// Every kept service gets onDestroy before the map is emptied, so later lookups create
		// fresh instances.
		for (Service service : services.values()) {
			service.onDestroy();
		}
		services.clear();
	}

	/** Runs the main looper and the started services until cond holds or the time is up. */
	public static boolean waitUntil(BooleanSupplier cond, long millis) {
		// The deadline is checked only after the condition, so a condition that holds at the last
		// round still returns true; with millis 0, one full round still runs.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// Services are handled after the looper has run, so starts posted by main-thread work
			// in this round are created in the same round.
			startServices();
			if (cond.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// The 20 ms pause gives background threads time to post their results before the
				// next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Interruption ends the wait as a failed one.
				return false;
			}
		}
	}

	/** Lets background work and the main looper run for the given time. */
	public static void settle(long millis) {
		// The condition never holds, so this always runs for the full time and ignores the false
		// result.
		waitUntil(() -> false, millis);
	}

	/** Creates the services the app started, once each, and hands their binders to bindService. */
	public static void startServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// All pending starts are drained before any stops, so a service started and stopped since
		// the last call is created, given onStartCommand, then destroyed.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Service service = service(intent);
			if (service != null) {
				// Every start gets flags 0 and start id 1; a service named by no resolvable
				// component is skipped.
				service.onStartCommand(intent, 0, 1);
			}
		}
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			ComponentName name = resolveService(intent);
			// A stop for a service that was never created removes nothing and is ignored.
			Service service = name == null ? null : services.remove(name.getClassName());
			if (service != null) {
				service.onDestroy();
			}
		}
	}

	/** The service that the intent names, created and bound on its first use. */
	public static Service service(Intent intent) {
		ComponentName name = resolveService(intent);
		if (name == null) {
			return null;
		}
		// Keyed by class name, so intents with different extras or actions that resolve to the
		// same class share one instance.
		Service service = services.get(name.getClassName());
		if (service == null) {
			try {
				// Only create() runs on the controller; onStartCommand and onBind are called
				// directly by this class.
				service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent)
						.create().get();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			services.put(name.getClassName(), service);
			// onBind runs only when the service is first created, and its binder is registered for
			// the intent that created it.
			android.os.IBinder binder = service.onBind(intent);
			if (binder != null) {
				shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
						name, binder);
			}
		}
		return service;
	}

	private static ComponentName resolveService(Intent intent) {
		// An explicit component is used as it stands, with no manifest lookup.
		if (intent.getComponent() != null) {
			return intent.getComponent();
		}
		// An implicit intent goes through the manifest; null means no service matches and callers
		// then do nothing.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
		return info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
	}

	/** Starts the activity the app asked for last, as Android would; null if none was asked for. */
	public static Activity next() {
		// Each call takes one intent from Robolectric's queue of started activities, so repeated
		// calls walk through them in turn.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : start(intent);
	}

	/** Starts an activity from an intent, resolving an action-only intent through the manifest. */
	public static Activity start(Intent intent) {
		String cls;
		// An explicit component wins; otherwise the activity comes from the manifest match for the
		// intent's action.
		if (intent.getComponent() != null) {
			cls = intent.getComponent().getClassName();
		} else {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			cls = info.activityInfo.name;
		}
		try {
			// setup() carries the activity through create, start, post-create and resume and makes
			// it visible, so its views can be read and clicked right away.
			return Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Draws the activity's window to target/screens/NAME.png and returns its visible texts. */
	public static List<String> screen(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Pending main-thread work runs first, so the views are laid out and the texts are
		// current.
		shadowOf(Looper.getMainLooper()).idle();
		File dir = new File("target/screens");
		dir.mkdirs();
		// A window with no size yet gives no image, but its texts are still collected.
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		// A view that is not shown is skipped together with all its children.
		if (!view.isShown()) {
			return;
		}
		// Empty texts are left out; the rest are added depth-first in child order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}

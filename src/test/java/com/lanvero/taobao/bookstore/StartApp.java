/*
 * Calls must come in this order: the server starts before Host.boot, the splash is shown before
 * the looper clock moves, and MainActivity is taken from Host.next only after that move, since the
 * splash opens it in its delayed step. The three tabs are then walked by index with show after
 * each settle.
 */
package com.lanvero.taobao.bookstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import server.StubServer;

/**
 * The start (README): the stand-in server up, the launcher activity started as Android starts it,
 * the splash's delay run, the main screen started, each screen drawn to target/screens/ and its
 * visible texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		System.out.println("stand-in server: " + server.url());
		Host.boot();
		// The intent carries only the launcher action, category and package, so the splash class
		// is never named here.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		show(Host.start(launcher), "1_splash");
		// Two seconds of main-looper time let the splash's delayed step run; the cast below fails
		// if Host.next gives anything but a MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		MainActivity main = (MainActivity) Host.next();
		Host.settle(3000);
		String[] tabs = { "2_home", "3_bookshelf", "4_reading_list" };
		// Tab index i is paired with tabs[i], so the names must follow the order of tabs on the
		// main screen.
		for (int i = 0; i < tabs.length; i++) {
			main.getTabHost().setCurrentTab(i);
			Host.settle(1000);
			show(main, tabs[i]);
		}
		server.stop();
	}

	/**
	 * Prints the name with the activity's class and the png path under target/screens, then the
	 * strings Host.screen returns, joined by " | ".
	 */
	private static void show(Activity activity, String name) throws Exception {
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "): target/screens/" + name
				+ ".png");
		System.out.println("   " + String.join(" | ", Host.screen(activity, name)));
	}
}

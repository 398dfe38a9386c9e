/*
 * Base class that gives each Robolectric test a fresh stub server, a booted Host and no app folder
 * on the SD card, then tears these down in roughly the reverse order.
 */
package com.lanvero.taobao.bookstore;

import com.lanvero.taobao.bookstore.common.AppSession;
import com.lanvero.taobao.bookstore.common.PropertyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import server.StubServer;

/**
 * Base of the app's tests: the stand-in server and a booted host before each test; the app's
 * folder on the SD card gone after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static final File APP_DIR = new File("/sdcard/TaobaoBookStore");

	protected StubServer server;

	@Before
	public void bootHost() throws Exception {
		// Deleted before as well as after, so files a crashed run left behind cannot leak into
		// this test.
		delete(APP_DIR);
		// each test is a new process: the preferences singleton must not keep an earlier test's context
		ReflectionHelpers.setStaticField(PropertyManager.class, "mPropertyManager", null);
		server = StubServer.start();
		Host.boot();
	}

	@After
	public void cleanUp() {
		AppSession.closeAllActivities();
		Host.shutdown();
		server.stop();
		delete(APP_DIR);
	}

	/**
	 * Depth-first: children go first because File.delete fails on a non-empty folder; a missing
	 * file gives null children and a false delete, not an error.
	 */
	protected static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}

/*
 * Checks the start through SplashActivity, with each test driving the main looper clock by hand:
 * two seconds let the splash finish its delayed step, after which the book folders exist,
 * TaobaoBaseService runs and MainActivity shows three tabs. Other tests take the SD card away, put
 * back a stored user whose token the inherited server issued, and move the stored last use time
 * back to see when a start clears the image cache.
 */
package com.lanvero.taobao.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import com.lanvero.taobao.bookstore.activity.basic.TaobaoBaseService;
import com.lanvero.taobao.bookstore.common.AppSession;
import com.lanvero.taobao.bookstore.common.PropertyManager;
import com.lanvero.taobao.bookstore.common.TaobaoBookStoreConstant;
import com.lanvero.taobao.bookstore.domain.TaobaoUser;
import com.lanvero.taobao.bookstore.imagemanager.ImageManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

/** Job 1: the start. */
public class StartTest extends AppTest {

	@Test
	public void splashMakesTheFoldersStartsTheMainServiceAndOpensTheMainTabs() {
		Activity splash = Host.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

		assertTrue(new File(TaobaoBookStoreConstant.BOOK_DIR_FULL_PATH_BOOKS).isDirectory());
		assertTrue(new File(TaobaoBookStoreConstant.BOOK_DIR_FULL_PATH_EXTERNAL).isDirectory());
		assertTrue(splash.isFinishing());
		// Passes only if Host.service gives back a TaobaoBaseService for an intent to that class.
		assertTrue(Host.service(new Intent(splash, TaobaoBaseService.class)) instanceof TaobaoBaseService);
		MainActivity main = (MainActivity) Host.next();
		assertEquals(3, main.getTabWidget().getTabCount());
	}

	@Test
	public void withoutAnSdCardTheSplashStaysWithADialog() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity splash = Host.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
		// Five seconds, more than twice what the other starts need, so a splash that were going to
		// move on would have done so.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));

		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(splash.isFinishing());
		// No activity was started from the splash, so the main tabs never opened.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aStoredUserWithAnIssuedTokenGetsAFreshSessionAtStart() {
		storeUser(server.issueToken("reader01"));
		Host.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));

		// The fresh session shows as a non-null sid on the user AppSession returns; assertTrue
		// needs Host.waitUntil to report it within 5000 ms.
		assertTrue(Host.waitUntil(() -> user().getSid() != null, 5000));
		assertTrue(AppSession.getInstance().isLogin(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void startsADayApartKeepTheImageCacheAndAStartMoreThanTwoDaysLaterClearsIt() throws Exception {
		// A file under ImageManager.CACHE_DIR on external storage; whether it survives shows
		// whether a start cleared the cache.
		File image = new File(Environment.getExternalStorageDirectory(), ImageManager.CACHE_DIR + "/cover");
		image.getParentFile().mkdirs();
		image.createNewFile();
		// Trace: the start with 0 stores a use time; the next two each come one day after the one
		// before, under the two-day limit, so the file stays; the start three days on is past it,
		// so the file goes.
		startDaysLater(0);
		startDaysLater(1);
		startDaysLater(1);
		assertTrue(image.exists());
		startDaysLater(3);
		assertFalse(image.exists());
	}

	/** Starts the app as if the given days had passed since the last use time it stored. */
	private static void startDaysLater(long days) {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("taobao_bookstore", 0);
		// Moves the stored time back by days in milliseconds, 86,400,000 per day; with nothing
		// stored the base is 0, so startDaysLater(0) writes 0.
		prefs.edit().putLong("last_use_time", prefs.getLong("last_use_time", 0) - days * 24 * 3600 * 1000L).commit();
		Host.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	private static void storeUser(String token) {
		TaobaoUser user = new TaobaoUser();
		user.setName("reader01");
		user.setNick("reader01");
		user.setToken(token);
		// Saves the user the way PropertyManager keeps it, as if from an earlier run; only name,
		// nick and token are set, so a non-null sid can only come from the start.
		PropertyManager.getInstance(RuntimeEnvironment.getApplication()).saveUserInfo(user);
	}

	private static TaobaoUser user() {
		return AppSession.getInstance().getUser(RuntimeEnvironment.getApplication());
	}
}

package com.lanvero.taobao.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job 22: the main service sends one usage report a day. */
public class UsageReportTest extends AppTest {

	@Test
	public void theFirstStartOfADaySendsOneReportAndASecondStartNone() {
		startApp();
		assertTrue(Host.waitUntil(() -> server.usageReports() == 1, 5000));

		Host.shutdown();
		startApp();
		Host.settle(3000);
		assertEquals(1, server.usageReports());
	}

	private static void startApp() {
		Host.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}
}

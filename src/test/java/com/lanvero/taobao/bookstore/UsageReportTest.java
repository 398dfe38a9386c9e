/*
 * Checks the daily usage report in two ways. A full start through SplashActivity must bring the
 * server's report count to exactly one, and a second start after Host.shutdown must leave it
 * there. Then, with every network marked disconnected, UsedTickerTaskThread is called twice, and
 * the threads running its run method are counted before and after to show that only one new one
 * began.
 */
package com.lanvero.taobao.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lanvero.taobao.bookstore.util.UsedTickerTaskThread;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Job 22: the main service sends one usage report a day. */
public class UsageReportTest extends AppTest {

	@Test
	public void theFirstStartOfADaySendsOneReportAndASecondStartNone() {
		startApp();
		assertTrue(Host.waitUntil(() -> server.usageReports() == 1, 5000));

		Host.shutdown();
		startApp();
		Host.settle(3000);
		// Three seconds of settling first, so that a second report, had one been sent, would be
		// counted.
		assertEquals(1, server.usageReports());
	}

	@Test
	public void aSecondCallWhileTheReportWaitsForTheNetworkStartsNoSecondThread() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each known network type is replaced by a disconnected one, so the report cannot go out
		// and its thread is still running at the second call.
		for (NetworkInfo info : net.getAllNetworkInfo()) {
			shadowOf(net).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
		}
		List<Thread> before = reportThreads();
		UsedTickerTaskThread report = UsedTickerTaskThread.getInstance(app);
		report.UsedTickerTask();
		// The sleeps give the first thread time to reach run, where reportThreads can see it,
		// before the second call and before counting.
		Thread.sleep(1000);
		report.UsedTickerTask();
		Thread.sleep(500);
		List<Thread> started = reportThreads();
		// Only threads new since before count, so report threads left by earlier tests are
		// ignored.
		started.removeAll(before);
		// The flag and Destory are called before the assert, so they still run when the count is
		// wrong.
		report.setDoWhile(false);
		UsedTickerTaskThread.Destory();
		assertEquals(1, started.size());
	}

	/** The live threads that run a usage report. */
	private static List<Thread> reportThreads() {
		// A thread counts only while a frame of UsedTickerTaskThread.run is on its stack; one not
		// yet started or already past run is missed.
		return Thread.getAllStackTraces().entrySet().stream().filter(e -> Arrays.stream(e.getValue()).anyMatch(
				f -> f.getClassName().equals(UsedTickerTaskThread.class.getName()) && f.getMethodName().equals("run")))
				.map(Map.Entry::getKey).collect(Collectors.toList());
	}

	private static void startApp() {
		Host.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}
}

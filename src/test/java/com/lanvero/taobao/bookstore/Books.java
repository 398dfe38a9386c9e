/*
 * The helpers share Host's activity stack: each step takes the next started activity with
 * Host.next, so steps must run in the order a user would take them. Shelf state is read from the
 * database through BookService rather than from the views, which hold their own Book objects.
 */
package com.lanvero.taobao.bookstore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvero.taobao.bookstore.db.service.BookService;
import com.lanvero.taobao.bookstore.domain.Book;
import com.lanvero.taobao.bookstore.download.service.IRemoteService;
import com.lanvero.taobao.bookstore.download.service.TaobaoBookStoreDownloadService;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

/**
 * The way a user goes to books in the tests of downloads, the shelf, the reading list and the
 * readers (the app started from its launcher, a book page found by search from the home page, a
 * download from it, signing in where the page asks), and the host's part these screens need
 * besides Host: the window drawn after each pass of the main looper (the reader measures its
 * pages while drawing) and a finished activity paused, stopped and destroyed.
 */
final class Books {

	/**
	 * Folder under AppTest's APP_DIR where downloaded book files land, named by Book.getFileName.
	 */
	static final String BOOKS_DIR = "/sdcard/TaobaoBookStore/books/";

	private Books() {
	}

	static MainActivity startApp() {
		Host.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
		// Two seconds of main-looper time let the splash screen hand over to MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		return (MainActivity) Host.next();
	}

	/** The book page of the first search result for the keyword, searched from the home page. */
	static Activity openBookPage(MainActivity main, String keyword) {
		// Tab 0 is the home page; its left title button opens search.
		main.getTabHost().setCurrentTab(0);
		main.getCurrentActivity().findViewById(R.id.titlebar_btn_left).performClick();
		Activity search = Host.next();
		((EditText) search.findViewById(R.id.search_text_et)).setText(keyword);
		search.findViewById(R.id.search_iv).performClick();
		ListView results = (ListView) search.findViewById(R.id.search_listview);
		// Results arrive asynchronously, hence the polling wait of up to 30 seconds.
		assertTrue(Host.waitUntil(() -> results.getCount() > 0, 30000));
		results.performItemClick(null, 0, 0);
		Activity page = Host.next();
		TextView title = (TextView) page.findViewById(R.id.bookinfo_title_tv);
		assertTrue(Host.waitUntil(() -> title.getText().length() > 0, 30000));
		return page;
	}

	/** Signs in as reader01 on the account page the app opened. */
	static void signIn(Activity account) {
		BuySteps.login(account, "reader01", "abc123");
		assertTrue(account.isFinishing());
	}

	/** Taps the page's download button, signing in when the page asks; the shelf it opens. */
	static MainActivity tapDownload(Activity page) {
		page.findViewById(R.id.bookinfo_down_btn).performClick();
		// Either the shelf (MainActivity) or, when not signed in, the account page; after signing
		// in, the button is tapped again on the same page.
		Activity next = Host.next();
		if (!(next instanceof MainActivity)) {
			signIn(next);
			page.findViewById(R.id.bookinfo_down_btn).performClick();
			next = Host.next();
		}
		return (MainActivity) next;
	}

	/** Downloads the books found by the keywords and waits until the shelf shows them downloaded. */
	static MainActivity downloadAll(MainActivity main, String... keywords) {
		for (String keyword : keywords) {
			main = tapDownload(openBookPage(main, keyword));
		}
		GridView grid = (GridView) main.getCurrentActivity().findViewById(R.id.commbookshelf_view);
		// Done when the database has every book at status 2, which downloadAll waits for as
		// downloaded, and no grid item is still at 3, the status BookshelfTest shows for a
		// download cut by the network; the grid's items are checked separately because they can
		// lag the database.
		boolean done = Host.waitUntil(() -> shelf().stream().allMatch(b -> b.getLocalStatus() == 2)
				&& IntStream.range(0, grid.getCount()).allMatch(i -> ((Book) grid.getItemAtPosition(i)).getLocalStatus() != 3), 60000);
		// On timeout the message lists each title with its status, e.g. [雨巷旧事:3].
		assertTrue(shelf().stream().map(b -> b.getTitle() + ":" + b.getLocalStatus()).toList().toString(), done);
		return main;
	}

	/** Taps the book with the title on the shelf (grid) and starts the reader it asks for. */
	static Activity openFromShelf(MainActivity main, String title) {
		main.getTabHost().setCurrentTab(1);
		GridView grid = (GridView) main.getCurrentActivity().findViewById(R.id.commbookshelf_view);
		// Matches by exact title on the grid's items; a missing title fails the test rather than
		// returning null.
		for (int i = 0; i < grid.getCount(); i++) {
			if (title.equals(((Book) grid.getItemAtPosition(i)).getTitle())) {
				grid.performItemClick(null, i, i);
				return Host.next();
			}
		}
		throw new AssertionError(title + " is not on the shelf");
	}

	/** The download service the home page started. */
	static TaobaoBookStoreDownloadService downloads() {
		// Looked up by the intent that names IRemoteService in this package; the cast relies on
		// Host returning the service instance itself.
		return (TaobaoBookStoreDownloadService) Host.service(new Intent(IRemoteService.class.getName())
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
	}

	static List<Book> shelf() {
		return new BookService(RuntimeEnvironment.getApplication()).getAllBooksSortBySerial();
	}

	static Book book(String title) {
		// Null when no book has that title.
		return shelf().stream().filter(b -> b.getTitle().equals(title)).findFirst().orElse(null);
	}

	/** Runs the app as a device would for the given time, drawing the window after each pass. */
	static void run(Activity activity, long millis) {
		until(activity, () -> false, millis);
	}

	/** As run, until cond holds; false if the time ran out first. */
	static boolean until(Activity activity, BooleanSupplier cond, long millis) {
		return Host.waitUntil(() -> {
			// a frame: messages, the window laid out, then drawn
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			View root = activity.getWindow().getDecorView();
			// Only a laid-out window with a non-zero size is drawn: Bitmap.createBitmap throws on
			// zero width or height, and a pending layout would draw stale sizes.
			if (root.getWidth() > 0 && root.getHeight() > 0 && !root.isLayoutRequested()) {
				root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
			}
			// The condition is checked after each frame, so until returns soon after it first
			// holds.
			return cond.getAsBoolean();
		}, millis);
	}

	/** A finger's tap at (x, y) of the view. */
	static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Both events share one down time, and the up comes 50 ms later, well under the long-press
		// timeout, so the view sees a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger's drag down the view, as a user scrolls it. */
	static void drag(View view) {
		long t = SystemClock.uptimeMillis();
		// Down at (10,10), a move 50 px down, then up, 20 ms apart.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 60, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, 60, 0));
	}

	/** What Android does when an activity has finished: pauses, stops and destroys it. */
	static void close(Activity activity) {
		// Only a finishing activity is closed; the three calls follow Android's order so each
		// callback sees the state it expects.
		assertTrue(activity.isFinishing());
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnStop(activity);
		instrumentation.callActivityOnDestroy(activity);
	}
}

/*
 * Shared steps for the store tests. home() logs out and opens the main screen's home tab, waiting
 * for its channels, and tap() clicks a list row and returns the activity that click started.
 * books() and hasMoreRow() read a list's items to tell book rows from the trailing "load more"
 * row. login() signs reader01 in and hands the result to the calling screen. Every wait lasts at
 * most ten seconds and fails the test on timeout.
 */
package com.lanvero.taobao.bookstore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvero.taobao.bookstore.activity.homepage.AccountActivity;
import com.lanvero.taobao.bookstore.activity.homepage.HomePageActivity;
import com.lanvero.taobao.bookstore.common.AppSession;
import com.lanvero.taobao.bookstore.domain.ChannelBean;
import com.lanvero.taobao.bookstore.domain.TaohuaBookBean;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Steps the store tests share: the home page, taps on lists, a login on the account screen. */
final class Shop {

	private Shop() {
	}

	/** The home tab of the main screen, logged out, once the special offer has been loaded into its channels. */
	static HomePageActivity home() {
		// Logging out first means every test starts on the home page as a logged-out user.
		AppSession.getInstance().logout(RuntimeEnvironment.getApplication());
		MainActivity main = (MainActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		HomePageActivity home = (HomePageActivity) main.getCurrentActivity();
		ListView channels = home.findViewById(R.id.homepage_channel_listview);
		// Ready means five channels with the special offer as the fifth, which arrives with the
		// last load.
		waitFor(() -> channels.getCount() == 5 && "周末特价".equals(((ChannelBean) channels
				.getItemAtPosition(4)).getChannelName()));
		return home;
	}

	/** Taps a row of a list (or gallery) and returns the activity that the tap started, if any. */
	static Activity tap(AdapterView<?> list, int position) {
		// Idling before the click applies pending adapter updates; idling after runs the work the
		// click posted.
		shadowOf(Looper.getMainLooper()).idle();
		// The row view is freshly made by the adapter, and the position is also passed as the row
		// id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return Host.next();
	}

	/** The book list that home's hot list opens for its first category (小说, 16 books), loaded. */
	static Activity novels(HomePageActivity home) {
		// The first channel opens the hot list; its first category opens the book list.
		ListView categories = tap(home.findViewById(R.id.homepage_channel_listview), 0).findViewById(R.id.hotrecom_listview);
		waitFor(() -> categories.getCount() > 1);
		Activity books = tap(categories, 0);
		waitFor(() -> books(books.findViewById(R.id.commbooks_listview)) == 15);
		return books;
	}

	/** Number of book rows in a list (the "load more" row left out). */
	static int books(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getCount(); i++) {
			// Each item is a book bean; the "load more" row is a bean whose isBook is false.
			n += ((TaohuaBookBean) list.getItemAtPosition(i)).isBook() ? 1 : 0;
		}
		return n;
	}

	static TaohuaBookBean book(ListView list, int position) {
		return (TaohuaBookBean) list.getItemAtPosition(position);
	}

	/** True when the list's last row is the "load more" row. */
	static boolean hasMoreRow(ListView list) {
		// An empty list has no "load more" row.
		return list.getCount() > 0 && !book(list, list.getCount() - 1).isBook();
	}

	/** Taps the "load more" row and waits for the next page. */
	static void loadMore(ListView list) {
		int before = books(list);
		// Fails at once when there is no "load more" row, rather than waiting ten seconds.
		assertTrue(hasMoreRow(list));
		tap(list, list.getCount() - 1);
		// Done once there are more book rows than before, whatever the new count.
		waitFor(() -> books(list) > before);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Logs reader01 in on the account screen that the app started for caller and hands its result to caller;
	 * with no caller, on an account screen of its own.
	 */
	static void login(Activity caller) {
		// With a caller, the account screen is the one the app has just started; otherwise a new
		// one is started here.
		AccountActivity account = (AccountActivity) (caller != null ? Host.next()
				: Host.start(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class)));
		BuySteps.login(account, "reader01", "abc123");
		// A successful login finishes the account screen.
		assertTrue(account.isFinishing());
		if (caller != null) {
			BuySteps.returnResult(caller, account);
		}
	}

	static void waitFor(BooleanSupplier cond) {
		assertTrue(Host.waitUntil(cond, 10000));
	}
}

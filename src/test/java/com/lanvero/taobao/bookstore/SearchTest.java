/*
 * Tests the search screen opened from the home page against the test server. It checks paging and
 * the red highlight of the keyword, handling of blank, repeated and fruitless keywords, and the
 * server error dialog and its retry. Each search types the keyword and clicks the search icon, and
 * results arrive in the background.
 */
package com.lanvero.taobao.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

/** Job 9: search from the home page. */
public class SearchTest extends AppTest {

	private static Activity searchScreen() {
		Shop.home().findViewById(R.id.titlebar_btn_left).performClick();
		return Host.next();
	}

	private static void search(Activity search, String keyword) {
		((EditText) search.findViewById(R.id.search_text_et)).setText(keyword);
		search.findViewById(R.id.search_iv).performClick();
	}

	@Test
	public void keywordSearchIsPagedWithTheKeywordInRed() {
		Activity search = searchScreen();
		ListView list = search.findViewById(R.id.search_listview);
		search(search, "江南");
		// The first page holds 15 books; the second adds one more, and no "load more" row remains.
		Shop.waitFor(() -> Shop.books(list) == 15);
		Shop.loadMore(list);
		assertEquals(16, Shop.books(list));
		assertFalse(Shop.hasMoreRow(list));

		TextView title = list.getAdapter().getView(15, null, list).findViewById(R.id.bookinfo_title_tv);
		assertEquals("江南草木记", title.getText().toString());
		// The keyword 江南 has two characters, so the span over the first two characters of the
		// title marks it.
		ForegroundColorSpan[] red = ((Spanned) title.getText()).getSpans(0, 2, ForegroundColorSpan.class);
		assertEquals(Color.RED, red[0].getForegroundColor());
	}

	@Test
	public void anEmptyKeywordShakesARepeatedSearchKeepsItsBooksAndAKeywordWithoutBooksEmptiesTheList() {
		Activity search = searchScreen();
		search(search, "  ");
		// A keyword of only spaces starts no search; the input box gets an animation instead.
		assertNotNull(search.findViewById(R.id.search_text_ll).getAnimation());

		ListView list = search.findViewById(R.id.search_listview);
		search(search, "星");
		Shop.waitFor(() -> Shop.books(list) == 2);
		search(search, "星");
		// The repeated search is given a second to run, and the list still has the same two books
		// afterwards.
		Host.settle(1000);
		assertEquals(2, Shop.books(list));

		search(search, "无此书名");
		Shop.waitFor(() -> search.findViewById(R.id.no_data_tv).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getCount());
	}

	@Test
	public void aServerErrorShowsTheServersMessageAndRetryLoads() {
		Activity search = searchScreen();
		// Pointing the app at the failing path makes the search fail with the server error dialog.
		System.setProperty(StubServer.SETTING, server.url() + "/down");
		search(search, "江南");
		Shop.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
						.equals(search.getString(R.string.dialog_msg_server_exception)));

		// The real address is restored before retry, so the retried load brings the first 15
		// books.
		System.setProperty(StubServer.SETTING, server.url());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shop.waitFor(() -> Shop.books(search.findViewById(R.id.search_listview)) == 15);
	}
}

/*
 * Tests the home page's channels against the stub server's catalogue: the hot list's novels
 * category, the special offer, the three ranking orders, brand stores reached from a gallery, and
 * categories two levels deep with three sort orders. Lists load 15 books a page, and a shorter
 * page removes the load-more row.
 */
package com.lanvero.taobao.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.lanvero.taobao.bookstore.activity.homepage.HomePageActivity;
import com.lanvero.taobao.bookstore.common.PropertyManager;
import com.lanvero.taobao.bookstore.domain.TaohuaBookBean;
import com.lanvero.taobao.bookstore.widget.CustomGallery;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import server.StubServer;

/** Jobs 4 to 8: hot list, special offer, rankings, brand stores, categories. */
public class BrowseTest extends AppTest {

	@Test
	public void hotListOpensACategoryPagedUntilAShortPageRemovesTheLoadMoreRow() {
		Activity novels = Shop.novels(Shop.home());
		ListView list = novels.findViewById(R.id.commbooks_listview);

		assertEquals("小说", Shop.text(novels, R.id.titlebar_title));
		assertEquals("雨巷旧事", Shop.book(list, 0).getTitle());
		// A second page of one book: 15 + 1 = 16, and the short page ends paging.
		Shop.loadMore(list);
		assertEquals(16, Shop.books(list));
		assertEquals("夏日车站", Shop.book(list, 15).getTitle());
		assertFalse(Shop.hasMoreRow(list));
	}

	@Test
	public void specialOfferListsTheActivitysBooksAndShowsItsDialogOnce() {
		// Stored activity info is set to 0 and empty strings before the home page loads, so the
		// test does not depend on an earlier value.
		PropertyManager.getInstance(RuntimeEnvironment.getApplication()).setActivityInfo(0, "", "");
		HomePageActivity home = Shop.home();
		// Two visits to channel row 4; the dialog must appear on the first only.
		for (int visit = 0; visit < 2; visit++) {
			Activity offer = Shop.tap(home.findViewById(R.id.homepage_channel_listview), 4);
			ListView list = offer.findViewById(R.id.commbooks_listview);
			Shop.waitFor(() -> Shop.books(list) == 5);
			// A second of looper time for the dialog to show.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			assertEquals("周末特价", Shop.text(offer, R.id.titlebar_title));
			assertFalse(Shop.hasMoreRow(list));
			offer.finish();
		}
		// ProgressDialog extends AlertDialog, so loading spinners are filtered out before
		// counting.
		List<Dialog> shown = ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog)).collect(Collectors.toList());
		assertEquals(1, shown.size());
		AlertDialog dialog = (AlertDialog) shown.get(0);
		assertEquals("周末特价", shadowOf(dialog).getTitle().toString());
		assertEquals("本周末五本好书限时特价，先到先读。", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void specialOfferBeforeTheActivityHasLoadedShowsAToastAndCloses() {
		// With this setting, and MainActivity started directly without the splash, the activity
		// data is not there when the offer is tapped.
		System.setProperty(StubServer.SETTING, server.url() + "/down");
		MainActivity main = (MainActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		Activity offer = Shop.tap(main.getCurrentActivity().findViewById(R.id.homepage_channel_listview), 4);
		assertEquals("该类目不存在!", ShadowToast.getTextOfLatestToast());
		assertTrue(offer.isFinishing());
	}

	@Test
	public void rankingsHaveThreeOrdersEachPagedAndTappingTheShownTabKeepsItsList() {
		// Row 1 is the rankings; sales is the tab shown first.
		Activity ranks = Shop.tap(Shop.home().findViewById(R.id.homepage_channel_listview), 1);
		ListView sales = ranks.findViewById(R.id.paihang_changxiao_listview);
		Shop.waitFor(() -> Shop.books(sales) == 15);
		assertEquals("星河旅人", Shop.book(sales, 0).getTitle());
		// Tapping the tab already shown keeps its 15 books rather than reloading or adding to
		// them.
		ranks.findViewById(R.id.paihang_changxiao).performClick();
		Host.settle(1000);
		assertEquals(15, Shop.books(sales));

		ranks.findViewById(R.id.paihang_renqi).performClick();
		ListView likes = ranks.findViewById(R.id.paihang_renqi_listview);
		Shop.waitFor(() -> Shop.books(likes) == 15);
		// Likes order: each book has at least as many favourites as the next.
		for (int i = 1; i < 15; i++) {
			assertTrue(Shop.book(likes, i - 1).getFavorite() >= Shop.book(likes, i).getFavorite());
		}

		ranks.findViewById(R.id.paihang_xinshu).performClick();
		ListView newest = ranks.findViewById(R.id.paihang_xinshu_listview);
		Shop.waitFor(() -> Shop.books(newest) == 15);
		assertEquals("从零学编程", Shop.book(newest, 0).getTitle());
		Shop.loadMore(newest);
		// 15 + 9 = 24, and the short second page ends paging; tapping the tab again keeps all 24.
		assertEquals(24, Shop.books(newest));
		assertFalse(Shop.hasMoreRow(newest));
		ranks.findViewById(R.id.paihang_xinshu).performClick();
		Host.settle(1000);
		assertEquals(24, Shop.books(newest));
	}

	@Test
	public void brandStoreFromTheGalleryListsItsBooksPaged() {
		Activity stores = Shop.tap(Shop.home().findViewById(R.id.homepage_channel_listview), 2);
		CustomGallery gallery = stores.findViewById(R.id.homepage_gallery_recom);
		ListView others = stores.findViewById(R.id.press_listview);
		// Three stores in the gallery and two in the list below it.
		Shop.waitFor(() -> gallery.getGallery().getCount() == 3 && others.getCount() == 2);

		Activity store = Shop.tap(gallery.getGallery(), 0);
		ListView list = store.findViewById(R.id.searchsort_xiaoliang_listview);
		Shop.waitFor(() -> Shop.books(list) == 15);
		assertEquals("江南文艺出版社", Shop.text(store, R.id.titlebar_title));
		// a short next page, and a drag on the list before the next frame
		list.performItemClick(null, 15, 15);
		// Runs looper tasks one at a time until the last item is a book, meaning the load-more row
		// is gone, or until ten wall-clock seconds pass.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		while (!((TaohuaBookBean) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).isBook()
				&& System.currentTimeMillis() < end) {
			if (!looper.isIdle()) {
				looper.runOneTask();
			}
		}
		Books.drag(list);
		assertEquals(16, Shop.books(list));
		assertFalse(Shop.hasMoreRow(list));
		// Every book matches the store by publisher or title.
		for (int i = 0; i < 16; i++) {
			assertTrue(Shop.book(list, i).getPublisher().contains("江南") || Shop.book(list, i).getTitle().contains("江南"));
		}
	}

	@Test
	public void categoriesLeadThroughTwoLevelsToBooksInThreeSortOrders() {
		// Row 3 is the categories: three top-level ones, then the first one's two subcategories
		// under the title 文学.
		Activity cats = Shop.tap(Shop.home().findViewById(R.id.homepage_channel_listview), 3);
		ListView top = cats.findViewById(R.id.category_2_listview);
		Shop.waitFor(() -> top.getCount() == 3);
		Shop.tap(top, 0);
		ListView second = cats.findViewById(R.id.category_3_listview);
		Shop.waitFor(() -> second.getCount() == 2);
		assertEquals("文学", Shop.text(cats, R.id.titlebar_title));

		Activity books = Shop.tap(second, 0);
		assertEquals("小说", Shop.text(books, R.id.titlebar_title));
		ListView sales = books.findViewById(R.id.searchsort_xiaoliang_listview);
		Shop.waitFor(() -> Shop.books(sales) == 15);
		assertEquals("星河旅人", Shop.book(sales, 0).getTitle());

		// Price order is ascending, compared as numbers because the price is text.
		books.findViewById(R.id.searchsort_jiage).performClick();
		ListView price = books.findViewById(R.id.searchsort_jiage_listview);
		Shop.waitFor(() -> Shop.books(price) == 15);
		for (int i = 1; i < 15; i++) {
			assertTrue(Double.parseDouble(Shop.book(price, i - 1).getPrice()) <= Double.parseDouble(Shop.book(price, i).getPrice()));
		}

		books.findViewById(R.id.searchsort_shijian).performClick();
		ListView date = books.findViewById(R.id.searchsort_shijian_listview);
		Shop.waitFor(() -> Shop.books(date) == 15);
		// Each order has its own list view and its own first book.
		assertEquals("夏日车站", Shop.book(date, 0).getTitle());
	}
}

/*
 * Tests the order list opened from settings and the order details screen against the test server.
 * Orders are made through BuySteps, and the list is opened fresh through settings' records row.
 * Waits go through Host.waitUntil because rows arrive from background loads. lastRow reads the
 * last visible child, so assertions on it depend on the list's scroll position.
 */
package com.lanvero.taobao.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvero.taobao.bookstore.activity.homepage.BookInfoActivity;
import com.lanvero.taobao.bookstore.activity.homepage.BookPayActivity;
import com.lanvero.taobao.bookstore.common.AppSession;
import com.lanvero.taobao.bookstore.domain.TaobaoUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Job 16: the paged order list and an order's details with "buy now". */
public class OrdersTest extends AppTest {

	@Test
	public void theOrderListPagesAndAnOrdersBuyNowGoesToThePayPage() {
		BuySteps.login("reader01", "abc123");
		// Sixteen purchase requests alternate between the two books, eight each, so the list needs
		// more than one page.
		for (int i = 0; i < 16; i++) {
			BuySteps.askToBuy(i % 2 == 0 ? 20001 : 20003);
			BuySteps.nextStarted();
		}
		ListView list = orderList();
		Host.waitUntil(() -> list.getAdapter().getCount() == 16, 10000);
		// Scrolling to position 15 makes the list's end visible, so lastRow is the bottom of the
		// list rather than of the first screen.
		list.setSelection(15);
		Host.waitUntil(() -> lastRow(list).findViewById(R.id.showMore).getVisibility() == View.VISIBLE, 2000);
		lastRow(list).findViewById(R.id.showMore).performClick();
		// After the extra load the list still has 16 rows and the more button is gone, so the
		// server returned no further orders.
		Host.waitUntil(() -> list.getAdapter().getCount() == 16
				&& lastRow(list).findViewById(R.id.showMore).getVisibility() == View.GONE, 10000);
		assertEquals("雨巷旧事", ((TextView) lastRow(list).findViewById(R.id.order_book_name)).getText().toString());

		lastRow(list).findViewById(R.id.orderdetails).performClick();
		Activity details = Host.next();
		// The bottom row of the list is order 500001, the earliest made.
		assertEquals("500001", ((TextView) details.findViewById(R.id.orderdetails_orderid)).getText().toString());
		assertEquals("立刻购买", ((TextView) details.findViewById(R.id.orderdetails_buy_or_download)).getText().toString());
		details.findViewById(R.id.orderdetails_status_layout).performClick();
		assertTrue(Host.next() instanceof BookInfoActivity);
		// "Buy now" from the book page starts the pay screen with a URL built from the server's
		// address and a new order number.
		Intent pay = BuySteps.nextStarted();
		assertEquals(BookPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(server.url() + "/pay/500017", pay.getStringExtra("pay_url"));
	}

	@Test
	public void aBoughtBooksOrderDownloadsItAndAClosedOrderLeadsToThePayPage() throws Exception {
		Books.startApp();
		BuySteps.login("reader01", "abc123");
		BuySteps.askToBuy(20001);
		BuySteps.nextStarted();
		BuySteps.askToBuy(20003);
		BuySteps.nextStarted();
		// Marks the first book as bought and closes the second order before the list loads, so the
		// two rows show success and closed.
		server.setBought("reader01", "20001", true);
		server.closeOrder("500002");

		ListView list = orderList();
		Host.waitUntil(() -> list.getChildCount() == 2 && lastRow(list).findViewById(R.id.showMore).getVisibility() == View.GONE, 10000);
		assertEquals("交易关闭", ((TextView) list.getChildAt(0).findViewById(R.id.order_status)).getText().toString());
		assertEquals("交易成功", ((TextView) lastRow(list).findViewById(R.id.order_status)).getText().toString());

		// Pointing the app at the failing path makes the download fail and bring up a dialog.
		System.setProperty(StubServer.SETTING, server.url() + "/down");
		lastRow(list).findViewById(R.id.orderdetails).performClick();
		Activity details = Host.next();
		assertEquals("下载本书", ((TextView) details.findViewById(R.id.orderdetails_buy_or_download)).getText().toString());
		Host.waitUntil(() -> BuySteps.dialog() != null, 10000);
		details.findViewById(R.id.orderdetails_status_layout).performClick();
		// While the failure dialog is up, tapping the status row does not close the details
		// screen.
		assertFalse(details.isFinishing());
		// The real address is restored before the retry button is tapped, so the retried download
		// succeeds.
		System.setProperty(StubServer.SETTING, server.url());
		BuySteps.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(1000);
		details.findViewById(R.id.orderdetails_status_layout).performClick();
		assertTrue(Host.next() instanceof MainActivity);
		// The download runs in the background for up to 30 seconds, until the book shows on the
		// shelf with local status 2.
		assertTrue(Host.waitUntil(() -> Books.book("雨巷旧事") != null && Books.book("雨巷旧事").getLocalStatus() == 2, 30000));

		list.getChildAt(0).findViewById(R.id.orderdetails).performClick();
		details = Host.next();
		assertEquals("交易已关闭，点此去重新购买", ((TextView) details.findViewById(R.id.orderdetails_buy_or_download)).getText().toString());
		details.findViewById(R.id.orderdetails_status_layout).performClick();
		assertTrue(Host.next() instanceof BookInfoActivity);
		// Buying again from the closed order makes a new order, whose number appears in the pay
		// URL.
		assertEquals(server.url() + "/pay/500003", BuySteps.nextStarted().getStringExtra("pay_url"));
	}

	@Test
	public void aFailedOrderListReplyShowsNoOrders() {
		BuySteps.login("reader01", "abc123");
		BuySteps.askToBuy(20001);
		BuySteps.nextStarted();
		// a session and a token the server no longer knows: auto-login fails and the list answers code 27
		TaobaoUser user = AppSession.getInstance().getUser(RuntimeEnvironment.getApplication());
		user.setToken("revoked");
		user.setTopSession("revoked");
		AppSession.getInstance().saveLoginData(RuntimeEnvironment.getApplication(), user);

		ListView list = orderList();
		Host.waitUntil(() -> "没有订单信息".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(0, list.getAdapter().getCount());
		// The failed reply changes nothing on the server: it still holds only the order made
		// above.
		assertEquals(1, server.orderCount());
	}

	/** The order list, opened by the settings' purchase records row. */
	private static ListView orderList() {
		// Each call clicks the records row again and starts a new order list activity.
		Activity settings = BuySteps.settings();
		settings.findViewById(R.id.setting_records_rl).performClick();
		return Host.next().findViewById(R.id.orderList_ListView);
	}

	private static View lastRow(ListView list) {
		// The last child on screen, which is not always the adapter's last row.
		return list.getChildAt(list.getChildCount() - 1);
	}
}

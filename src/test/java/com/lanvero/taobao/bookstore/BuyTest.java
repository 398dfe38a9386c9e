/*
 * These buying tests run against the stub server. Each logs in, then opens the book page in buy
 * mode. The result is either the pay page and an order waiting for payment, or, for a book the
 * server marks bought, a dialog with no screen started and no order made.
 */
package com.lanvero.taobao.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvero.taobao.bookstore.activity.homepage.BookPayActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 13: buying from the reader's trial end — the bought check, the pay URL and the pay page; unpaid. */
public class BuyTest extends AppTest {

	@Test
	public void askingToBuyATrialBookOpensThePayPageAndLeavesAnOrderWaitingForPayment() {
		BuySteps.login("reader01", "abc123");

		BuySteps.askToBuy(20001);
		Intent next = BuySteps.nextStarted();
		assertEquals(BookPayActivity.class.getName(), next.getComponent().getClassName());
		// The pay URL must sit under the stub server's own address, and the pay page must load
		// exactly that URL in its WebView.
		assertEquals(server.url() + "/pay/500001", next.getStringExtra("pay_url"));
		Activity pay = Host.start(next);
		assertEquals(server.url() + "/pay/500001", shadowOf((WebView) pay.findViewById(R.id.taobao_pay_wv)).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, pay.findViewById(R.id.titlebar_btn_right).getVisibility());

		Activity orders = BuySteps.settings();
		orders.findViewById(R.id.setting_records_rl).performClick();
		orders = Host.next();
		ListView list = orders.findViewById(R.id.orderList_ListView);
		// Waits for exactly one row whose showMore view is gone, so the row's texts are read only
		// after the list has settled.
		Host.waitUntil(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.showMore).getVisibility() == View.GONE, 10000);
		assertEquals("雨巷旧事", ((TextView) list.getChildAt(0).findViewById(R.id.order_book_name)).getText().toString());
		assertEquals("等待买家付款", ((TextView) list.getChildAt(0).findViewById(R.id.order_status)).getText().toString());
	}

	@Test
	public void aBookMarkedBoughtOffersDownloadInsteadOfThePayPage() {
		BuySteps.login("reader01", "abc123");
		server.setBought("reader01", "20001", true);

		BuySteps.askToBuy(20001);
		Host.waitUntil(() -> BuySteps.dialog() != null, 10000);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.s_bookinfo_buy_has_bought),
				shadowOf(BuySteps.dialog()).getMessage().toString());
		// No started activity and an order count of 0 show that the bought check stopped the
		// purchase before the pay step.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(0, server.orderCount());
	}
}

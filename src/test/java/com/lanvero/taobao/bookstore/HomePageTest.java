/*
 * Tests for the home tab inside MainActivity. openHome starts MainActivity, takes the home
 * activity from its tab host and waits until the recommendation gallery holds more than one item.
 * The tests then check the loaded gallery and channels, the screen each title-bar button, channel
 * and menu item opens, and the exit confirmation on back.
 */
package com.lanvero.taobao.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.lanvero.taobao.bookstore.activity.homepage.AccountActivity;
import com.lanvero.taobao.bookstore.activity.homepage.HomePageActivity;
import com.lanvero.taobao.bookstore.activity.homepage.SearchActivity;
import com.lanvero.taobao.bookstore.activity.homepage.SettingActivity;
import com.lanvero.taobao.bookstore.activity.homepage.TopRecommendationsActivity;
import com.lanvero.taobao.bookstore.domain.ChannelBean;
import com.lanvero.taobao.bookstore.widget.CustomGallery1;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 3: the home page. */
public class HomePageTest extends AppTest {

	private HomePageActivity openHome() {
		MainActivity main = (MainActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		HomePageActivity home = (HomePageActivity) main.getCurrentActivity();
		CustomGallery1 gallery = home.findViewById(R.id.homepage_gallery_recom);
		// A failed wait fails here, so later checks never run against an empty gallery.
		assertTrue(Host.waitUntil(() -> gallery.getGallery().getAdapter().getCount() > 1, 5000));
		return home;
	}

	@Test
	public void newBooksAndTheActivityLoadAndTheButtonsAndChannelsOpenTheirScreens() throws Exception {
		HomePageActivity home = openHome();
		assertEquals(8, ((CustomGallery1) home.findViewById(R.id.homepage_gallery_recom)).getGallery().getAdapter().getCount());

		ListView channels = home.findViewById(R.id.homepage_channel_listview);
		// The channels load apart from the gallery, so they get their own wait for all five rows
		// and the last row's name.
		assertTrue(Host.waitUntil(() -> channels.getAdapter().getCount() == 5
				&& "周末特价".equals(((ChannelBean) channels.getAdapter().getItem(4)).getChannelName()), 5000));
		channels.performItemClick(channels.getChildAt(0), 0, 0);
		assertTrue(Host.next() instanceof TopRecommendationsActivity);
		home.findViewById(R.id.titlebar_btn_left).performClick();
		assertTrue(Host.next() instanceof SearchActivity);
		home.findViewById(R.id.titlebar_btn_right).performClick();
		assertTrue(Host.next() instanceof SettingActivity);
		// Menu item 1 starts the account screen for a result, so the intent is read with
		// getNextStartedActivityForResult.
		shadowOf(home).clickMenuItem(R.id.menu_first_1);
		assertEquals(AccountActivity.class.getName(),
				shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
		shadowOf(home).clickMenuItem(R.id.menu_first_5);
		// Menu item 5 starts a chooser intent rather than an app screen.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
	}

	@Test
	public void backAsksBeforeLeavingAndConfirmingClosesTheApp() {
		HomePageActivity home = openHome();
		// Back is handled and the activity stays open: it only shows the confirmation.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(!home.isFinishing());

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so work queued by the click runs before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}
}

/*
 * Tests the settings screen: the version text, the about page, the feedback mail, the account row
 * and the purchase records row. The records test starts logged out, so the row first opens the
 * account screen; after login the result is handed back and the row then opens the order list.
 */
package com.lanvero.taobao.bookstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lanvero.taobao.bookstore.activity.homepage.AboutInfoActivity;
import com.lanvero.taobao.bookstore.activity.homepage.AccountActivity;
import com.lanvero.taobao.bookstore.activity.homepage.OrderListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 15: settings — version, account row, about page, feedback mail, purchase records row. */
public class SettingsTest extends AppTest {

	@Test
	public void settingsShowTheVersionAndOpenTheAboutPageAndTheFeedbackMail() throws Exception {
		Activity settings = BuySteps.settings();
		String version = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
		// The text has two spaces before the version name from the package info.
		assertEquals("当前版本:  " + version, ((TextView) settings.findViewById(R.id.software_version)).getText().toString());

		settings.findViewById(R.id.setting_aboutus_rl).performClick();
		assertTrue(Host.next() instanceof AboutInfoActivity);
		settings.findViewById(R.id.setting_suggestion_rl).performClick();
		// Feedback is sent through a chooser, read from Robolectric's queue directly because it is
		// not an app activity.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a send intent addressed to the feedback address from the app's
		// strings.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { settings.getString(R.string.suggestion_email) },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		settings.findViewById(R.id.setting_my_account_tv).performClick();
		assertTrue(Host.next() instanceof AccountActivity);
	}

	@Test
	public void theRecordsRowOfALoggedOutUserOpensTheLoginFirstThenTheOrderList() {
		Activity settings = BuySteps.settings();
		settings.findViewById(R.id.setting_records_rl).performClick();
		Activity account = Host.next();
		assertTrue(account instanceof AccountActivity);

		BuySteps.login(account, "reader02", "xyz789");
		// Handing the login result back to settings updates the account row to the new user's
		// name.
		BuySteps.returnResult(settings, account);
		assertEquals("reader02", ((TextView) settings.findViewById(R.id.setting_my_account_tv)).getText().toString());
		settings.findViewById(R.id.setting_records_rl).performClick();
		assertTrue(Host.next() instanceof OrderListActivity);
	}
}

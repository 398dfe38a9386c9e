/*
 * Tests the main screen's tabs and its reaction to a removed SD card. One test starts MainActivity
 * with a tab number extra and checks which tab and child activity are current. The other sends a
 * media-removed broadcast, checks the dialog text, and taps its button.
 */
package com.lanvero.taobao.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lanvero.taobao.bookstore.activity.reading.ReadingListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 2: the main tabs and the SD-card receiver. */
public class MainTabsTest extends AppTest {

	@Test
	public void tabNoPicksTheTab() {
		// Index 2 is the third tab, which holds the reading list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab_no", 2);
		MainActivity main = (MainActivity) Host.start(intent);

		assertEquals(2, main.getTabHost().getCurrentTab());
		assertTrue(main.getCurrentActivity() instanceof ReadingListActivity);
	}

	@Test
	public void removingTheSdCardShowsTheDialogWhoseButtonClosesTheApp() {
		MainActivity main = (MainActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// The looper has to run before the receiver's dialog exists, so the idle below comes
		// before the dialog is read.
		main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///sdcard")));
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.dialog_msg_unmounted), shadowOf(dialog).getMessage().toString());
		// The positive button ends the main activity, checked through isFinishing after another
		// idle.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}

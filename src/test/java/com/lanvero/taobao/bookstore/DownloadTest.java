/*
 * These download tests go through the book page and the download service against the stub server.
 * They read the service's private list and handler fields by reflection to see what it holds.
 * Outcomes are checked in the book database and the books folder: files written, probation type
 * and local status per book. The tests cover a plain download, unfinished downloads resumed at
 * start, a download held until the next sign-in when the book is not bought, and a retry once the
 * network is back.
 */
package com.lanvero.taobao.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.lanvero.taobao.bookstore.db.service.BookService;
import com.lanvero.taobao.bookstore.domain.Book;
import com.lanvero.taobao.bookstore.download.service.TaobaoBookStoreDownloadService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import server.StubServer;

/** Job 12: downloads from the book page through the download service. */
public class DownloadTest extends AppTest {

	@Test
	public void aFreeBookAndATrialAreDownloadedOntoTheShelfAndABookThereGetsADialog() throws Exception {
		MainActivity main = Books.downloadAll(Books.startApp(), "灯塔", "雨巷");
		Book free = Books.book("灯塔守望者");
		Book trial = Books.book("雨巷旧事");
		assertEquals(35, free.getProbationType());
		assertEquals(33, trial.getProbationType());
		assertTrue(new File(Books.BOOKS_DIR + free.getFileName()).length() > 0);
		assertTrue(new File(Books.BOOKS_DIR + trial.getFileName()).length() > 0);
		assertEquals(List.of("灯塔守望者", "雨巷旧事"), new BookService(main).getBooksBySort("26111").stream().map(Book::getTitle).toList());
		main.getTabHost().setCurrentTab(1);
		main.getCurrentActivity().findViewById(R.id.titlebar_btn_right).performClick();
		assertTrue(Host.screen(main, "shelf_downloads").containsAll(List.of("灯塔守望者", "雨巷旧事")));

		Activity page = Books.openBookPage(main, "灯塔");
		page.findViewById(R.id.bookinfo_down_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(page.getString(R.string.s_bookinfo_download_has), shadowOf(dialog).getMessage().toString());
		// Confirming the already-downloaded dialog leads back to MainActivity and must not add a
		// third shelf entry.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(100);
		assertTrue(Host.next() instanceof MainActivity);
		assertEquals(2, Books.shelf().size());
	}

	@Test
	public void twoUnfinishedDownloadsAtAStartAreFetchedOneAtATime() throws Exception {
		Books.downloadAll(Books.startApp(), "灯塔", "雨巷");
		BookService books = new BookService(RuntimeEnvironment.getApplication());
		for (Book book : Books.shelf()) {
			// Position 0 with local status 3 makes both books look unfinished to the app on its
			// next start.
			books.modifyDownloadPositionById(book.getId(), 0);
			books.modifyLocalStatus(book.getId(), 3);
		}
		Host.shutdown();
		Books.startApp();
		// The list is read right after start and checked a second later: holding one book at that
		// point shows the two are not fetched together.
		List<?> queue = ReflectionHelpers.getField(Books.downloads(), "mDownloadBookList");
		Thread.sleep(1000);
		assertEquals(1, queue.size());
		assertTrue(Host.waitUntil(() -> Books.shelf().stream().allMatch(b -> b.getLocalStatus() == 2), 30000));
	}

	@Test
	public void aBookNotBoughtWhenItsDownloadStartsWaitsForTheNextSignIn() throws Exception {
		MainActivity main = Books.startApp();
		main.getTabHost().setCurrentTab(1);
		Activity shelf = main.getCurrentActivity();
		shadowOf(shelf).clickMenuItem(R.id.menu_first_1);
		Books.signIn(Host.next());
		server.setBought("reader01", "20004", true);
		Activity page = Books.openBookPage(main, "北风");
		// The page's own check sees the book as bought. Only after its dialog closes is the book
		// made unbought, so it is the download service that meets the unbought state.
		assertTrue(Host.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 30000));
		server.setBought("reader01", "20004", false);
		Books.tapDownload(page);
		List<?> waiting = ReflectionHelpers.getField(Books.downloads(), "mWaitDownloadBookList");
		assertTrue(Host.waitUntil(() -> waiting.size() == 1, 30000));
		Book book = Books.book("北风客栈");
		assertEquals(34, book.getProbationType());
		assertEquals(3, book.getLocalStatus());
		// Only the tmp folder exists, so nothing was written for the book while it waits.
		assertEquals(List.of("tmp"), List.of(new File(Books.BOOKS_DIR).list()));

		// Made bought again, then logged out and signed in through the shelf menu; the new sign-in
		// must drain the waiting list and finish the download.
		server.setBought("reader01", "20004", true);
		shadowOf(shelf).clickMenuItem(R.id.menu_first_1);
		Host.next().findViewById(R.id.account_logout_btn).performClick();
		shadowOf(shelf).clickMenuItem(R.id.menu_first_1);
		Books.signIn(Host.next());
		assertTrue(Host.waitUntil(() -> Books.book("北风客栈").getLocalStatus() == 2, 30000));
		assertTrue(waiting.isEmpty());
		assertTrue(new File(Books.BOOKS_DIR + Books.book("北风客栈").getFileName()).length() > 0);
	}

	@Test
	public void aDownloadCutByTheNetworkIsRetriedWhenTheNetworkComesBack() throws Exception {
		Activity page = Books.openBookPage(Books.startApp(), "雨巷");
		server.stop();
		Books.tapDownload(page);
		Handler service = ReflectionHelpers.getField(Books.downloads(), "mHandler");
		// With the server stopped the download fails, and the service queues its retry message
		// rather than giving up.
		assertTrue(Host.waitUntil(() -> service.hasMessages(TaobaoBookStoreDownloadService.DOWNLOAD_HANDLER_DOWNLOAD_RETYR), 30000));

		server = StubServer.start();
		// A fresh stub server plus a connectivity broadcast is what lets the queued retry run to
		// the end.
		page.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(Host.waitUntil(() -> Books.book("雨巷旧事").getLocalStatus() == 2, 30000));
	}
}

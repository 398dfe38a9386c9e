/*
 * Tests the shelf after real downloads from the stub server. It covers the grid and list views,
 * opening a book in the reader its file type calls for, and deleting a book together with its file
 * and bookmarks. It also covers the options menu and a download cut off by stopping the server and
 * finished after it restarts. Cells are built straight from the adapter, so checks do not depend
 * on which rows are laid out.
 */
package com.lanvero.taobao.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvero.taobao.bookstore.activity.homepage.AccountActivity;
import com.lanvero.taobao.bookstore.db.service.BookmarkService;
import com.lanvero.taobao.bookstore.domain.Book;
import com.lanvero.taobao.bookstore.download.service.TaobaoBookStoreDownloadService;
import com.lanvero.taobao.bookstore.read.epub.view.Epubview;
import com.lanvero.taobao.bookstore.read.pdf.activity.BaseViewerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

import server.StubServer;

/** Job 17: the bookshelf. */
public class BookshelfTest extends AppTest {

	@Test
	public void theShelfShowsBooksInGridAndListOpensThemBySuffixAndDeletesOne() throws Exception {
		// Two books, yet the grid has nine cells, so cell 2 onward holds no book and hides its
		// image.
		MainActivity main = Books.downloadAll(Books.startApp(), "青衫", "雨巷");
		main.getTabHost().setCurrentTab(1);
		Activity shelf = main.getCurrentActivity();
		GridView grid = shelf.findViewById(R.id.commbookshelf_view);
		assertEquals(9, grid.getCount());
		assertEquals(View.VISIBLE, cell(grid, 1).findViewById(R.id.bookshelf_book_cover).getVisibility());
		assertEquals(View.GONE, cell(grid, 2).findViewById(R.id.bookshelf_bookimage).getVisibility());

		shelf.findViewById(R.id.titlebar_btn_right).performClick();
		ListView list = shelf.findViewById(R.id.commbooks_listview);
		Books.drag(list); // before the next frame: the list must already know its rows
		assertEquals(View.VISIBLE, list.getVisibility());
		// The list does not keep download order: the second book downloaded comes first.
		assertEquals(List.of("雨巷旧事", "青衫记"), List.of(title(list, 0), title(list, 1)));
		// The epub book opens in Epubview and the other in BaseViewerActivity, each with the file
		// path and book id in the intent.
		assertReader(list, 0, Epubview.class);
		assertReader(list, 1, BaseViewerActivity.class);

		Book epub = Books.book("雨巷旧事");
		Activity reader = Books.openFromShelf(main, "雨巷旧事");
		// The bookmark button exists only once the reader has laid out its pages, which needs
		// drawn frames.
		Books.until(reader, () -> reader.findViewById(R.id.read_bookmark) != null, 30000);
		reader.findViewById(R.id.read_bookmark).performClick();
		assertEquals(1, new BookmarkService(reader).getDataByBookId(epub.getId()).size());
		// Back finishes the reader; close then runs pause, stop and destroy as Android would.
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		Books.close(reader);

		longPress(list, 0);
		// Deleting removes the database row, the file under BOOKS_DIR and the book's bookmarks.
		assertNull(Books.book("雨巷旧事"));
		assertFalse(new File(Books.BOOKS_DIR + epub.getFileName()).exists());
		assertEquals(0, new BookmarkService(shelf).getDataByBookId(epub.getId()).size());
		assertEquals(List.of("青衫记"), List.of(title(list, 0)));
		// Back to the grid; the drag lays it out, and it still has nine cells with one book.
		shelf.findViewById(R.id.titlebar_btn_center).performClick();
		Books.drag(grid);
		assertEquals(9, grid.getChildCount());

		// Menu item 1 opens the account page, 5 a share chooser, and 6 asks to confirm quitting.
		assertTrue(shadowOf(shelf).clickMenuItem(R.id.menu_first_1));
		assertEquals(AccountActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf(shelf).clickMenuItem(R.id.menu_first_5));
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(shelf).getNextStartedActivity().getAction());
		shadowOf(shelf).clickMenuItem(R.id.menu_first_6);
		assertEquals("确定要退出吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aDownloadCutByTheNetworkShowsItsProgressCannotBeDeletedAndIsRetried() throws Exception {
		MainActivity main = Books.startApp();
		Activity page = Books.openBookPage(main, "雨巷");
		// The server stops after the book page has loaded, so only the download fails.
		server.stop();
		main = Books.tapDownload(page);
		GridView grid = main.getCurrentActivity().findViewById(R.id.commbookshelf_view);
		// The service's private handler, read to see that a retry is queued.
		Handler service = ReflectionHelpers.getField(Books.downloads(), "mHandler");
		assertTrue(Host.waitUntil(() -> service.hasMessages(TaobaoBookStoreDownloadService.DOWNLOAD_HANDLER_DOWNLOAD_RETYR), 30000));
		Book book = Books.book("雨巷旧事");
		// 3 is the status the shelf keeps for a download cut off this way.
		assertEquals(3, book.getLocalStatus());
		Book shown = (Book) grid.getItemAtPosition(0);
		// Edits the grid's own Book so a freshly built cell shows its progress: 500 of 2000 is
		// 25%.
		shown.setSize(2000);
		shown.setDownloadPosition(500);
		TextView percent = cell(grid, 0).findViewById(R.id.bookshelf_download_pro);
		assertEquals(View.VISIBLE, percent.getVisibility());
		assertEquals("25%", percent.getText().toString());
		ListView list = main.getCurrentActivity().findViewById(R.id.commbooks_listview);
		// The list cell shows the same 25%, built from its own adapter.
		assertEquals("25%", ((TextView) cell(list, 0).findViewById(R.id.bookshelf_list_download_pro)).getText().toString());
		// An unfinished book neither opens nor can be deleted; the row keeps its id.
		grid.performItemClick(null, 0, 0);
		assertEquals("图书未下载完成!", ShadowToast.getTextOfLatestToast());
		longPress(grid, 0);
		assertEquals("图书下载中，无法删除", ShadowToast.getTextOfLatestToast());
		assertEquals(book.getId(), Books.book("雨巷旧事").getId());

		// A new server and 30 seconds of looper time let the queued retry run and finish the
		// download.
		server = StubServer.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(Host.waitUntil(() -> ((Book) grid.getItemAtPosition(0)).getLocalStatus() == 2, 30000));
		assertTrue(new File(Books.BOOKS_DIR + Books.book("雨巷旧事").getFileName()).length() > 0);
		// Once downloaded, the percentage hides and the cover shows.
		assertEquals(View.GONE, cell(grid, 0).findViewById(R.id.bookshelf_download_pro).getVisibility());
		assertEquals(View.VISIBLE, cell(grid, 0).findViewById(R.id.bookshelf_book_cover).getVisibility());
	}

	/**
	 * A new view from the adapter with no view to reuse, independent of which rows are on screen.
	 */
	private static View cell(AdapterView<?> view, int position) {
		return view.getAdapter().getView(position, null, view);
	}

	private static String title(ListView list, int position) {
		return ((TextView) cell(list, position).findViewById(R.id.bookshelf_list_bookname)).getText().toString();
	}

	/** Taps a row and checks the reader the shelf asks for, with the book's file. */
	private static void assertReader(ListView list, int position, Class<?> reader) {
		list.performItemClick(null, position, position);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Book book = (Book) list.getItemAtPosition(position);
		assertEquals(reader.getName(), intent.getComponent().getClassName());
		assertEquals(Books.BOOKS_DIR + book.getFileName(), intent.getData().getPath());
		assertEquals(book.getId(), intent.getIntExtra("bookid", 0));
	}

	/** A long press on the item, confirmed in the dialog that follows. */
	private static void longPress(AdapterView<?> view, int position) {
		// Calls the long-click listener directly instead of sending touches, then confirms in the
		// dialog it opens; the settle gives the deletion time.
		view.getOnItemLongClickListener().onItemLongClick(view, cell(view, position), position, position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您将要删除这本书", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(100);
	}
}

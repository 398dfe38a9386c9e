/*
 * These reader tests open EPUB books from the shelf, or directly through Epubview. They drive them
 * with taps at fixed points of the scroll view, tool bar popups and the "more" dialog. The field
 * reader holds the open reader; every helper reads or taps it, so a book must be opened first.
 * Each action is followed by Books.run, so queued work finishes before text, scroll offset or
 * toasts are checked. Other tests write small EPUB archives to check the container and
 * table-of-contents readers and broken or unrecorded books, and call bookmark storage directly.
 */
package com.lanvero.taobao.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvero.taobao.bookstore.activity.homepage.BookInfoActivity;
import com.lanvero.taobao.bookstore.activity.homepage.BookPayActivity;
import com.lanvero.taobao.bookstore.common.AppSession;
import com.lanvero.taobao.bookstore.common.TaobaoBookStoreConstant;
import com.lanvero.taobao.bookstore.db.service.BookmarkService;
import com.lanvero.taobao.bookstore.domain.Book;
import com.lanvero.taobao.bookstore.domain.Bookmark;
import com.lanvero.taobao.bookstore.domain.TaohuaBookBean;
import com.lanvero.taobao.bookstore.read.epub.reader.ContainerXmlReader;
import com.lanvero.taobao.bookstore.read.epub.reader.NcxReader;
import com.lanvero.taobao.bookstore.read.epub.view.Epubview;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Job 19: the EPUB reader. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EpubReaderTest extends AppTest {

	/**
	 * The reader activity under test. It is reassigned each time a test opens another book.
	 */
	private Activity reader;

	@Test
	public void theReaderTurnsPagesChangesTypeKeepsBookmarksAndReopensAtItsPlace() throws Exception {
		MainActivity main = Books.downloadAll(Books.startApp(), "灯塔");
		Book book = Books.book("灯塔守望者");
		open(main, "灯塔守望者");
		assertTrue(text().startsWith("第一章 孤岛\n\n岛上只有一条小路，从码头一直通到灯塔脚下。"));

		// the tool bar (a tap in the middle): font size, background, brightness
		tap(160, 235);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.read_bottom_layout).getVisibility());
		popup(R.id.read_font, R.id.zoom_big);
		assertEquals(20f, ((TextView) reader.findViewById(R.id.txtview)).getTextSize(), 0f);
		popup(R.id.read_bg, R.id.bg_brown);
		int brown = reader.getResources().getColor(R.color.text_little_yellow);
		assertEquals(brown, ((TextView) reader.findViewById(R.id.txtview)).getCurrentTextColor());
		popup(R.id.read_brightress, R.id.brightress_big);
		assertEquals(0.6f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		tap(160, 235);
		// bookmarks, listed newest first: the second page of chapter 2, the top of chapter 2 and of chapter 1
		String[] figures = new String[3];
		// Slots are filled from the end: this first mark, at the top of chapter 1, is the oldest,
		// so it takes index 2 of the newest-first list.
		figures[2] = mark();

		// taps on the right and left: pages and chapters
		tap(300, 200);
		assertTrue(text().startsWith("第二章 风暴"));
		assertEquals(0, scroll());
		figures[1] = mark();
		tap(300, 200);
		// second keeps the offset of chapter 2's second page. After going on to chapter 3 and
		// back, one right tap must land on the same offset, so page breaks stay stable.
		int second = scroll();
		assertTrue(second > 0 && text().startsWith("第二章 风暴"));
		tap(300, 200);
		assertTrue(text().startsWith("第三章 交接"));
		tap(10, 200);
		assertTrue(text().startsWith("第二章 风暴"));
		tap(300, 200);
		assertEquals(second, scroll());

		// a bookmark on the second page of chapter 2; the progress bar to chapter 1; back by each mark
		tap(160, 235);
		// This third mark, on chapter 2's second page, is the newest and belongs at index 0.
		figures[0] = mark();
		reader.findViewById(R.id.read_progress).performClick();
		SeekBar seekBar = (SeekBar) latestPopup().getContentView().findViewById(R.id.readProgress);
		seekBar.setProgress(0);
		// setProgress alone does not move the reader; calling the listener's onStopTrackingTouch
		// is what makes it jump, here to 0, the start of chapter 1.
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		Books.run(reader, 800);
		assertTrue(text().startsWith("第一章 孤岛"));

		String[] chapters = { "第二章 风暴", "第二章 风暴", "第一章 孤岛" };
		int[] scrolls = { second, 0, 0 };
		// Walks the rows from 2 (oldest) to 0. Each row's figure must equal what mark() recorded,
		// and a click must restore its place: row 2 gives chapter 1 at 0, row 1 chapter 2 at 0,
		// row 0 chapter 2 at second.
		for (int row = 2; row >= 0; row--) {
			ListView marks = (ListView) more().findViewById(R.id.bookmark_list);
			assertEquals(3, marks.getCount());
			TextView figure = marks.getAdapter().getView(row, null, marks).findViewById(R.id.bookmark_progress);
			assertEquals("进度:" + figures[row], figure.getText().toString());
			marks.performItemClick(null, row, row);
			Books.run(reader, 1500);
			assertTrue(text().startsWith(chapters[row]));
			assertEquals(scrolls[row], scroll());
		}
		// The loop ends on the newest mark's page, so the bookmark button now removes that mark,
		// leaving two of three.
		reader.findViewById(R.id.read_bookmark).performClick();
		assertEquals("删除书签成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, new BookmarkService(reader).getDataByBookId(book.getId()).size());

		// reviews in "more", also when "more" opens again on them
		Dialog more = more();
		// Button04 switches the dialog to reviews; the stub book has two.
		more.findViewById(R.id.Button04).performClick();
		ListView reviews = (ListView) more.findViewById(R.id.bookreview_list);
		assertEquals(View.VISIBLE, reviews.getVisibility());
		assertEquals(2, reviews.getCount());
		// Back closes the dialog. Reopening must show the reviews again, and the list found the
		// first time stays visible.
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(more.isShowing());
		assertEquals(2, ((ListView) more().findViewById(R.id.bookreview_list)).getCount());
		assertEquals(View.VISIBLE, reviews.getVisibility());
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, null);

		// back to the shelf and open again: the same place, size and background
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// Closing stores last page 2, which reopening reads back together with the scroll offset.
		Books.close(reader);
		assertEquals(2, Books.book("灯塔守望者").getLastPage());
		open(main, "灯塔守望者");
		assertTrue(text().startsWith("第二章 风暴"));
		assertEquals(second, scroll());
		assertEquals(20f, ((TextView) reader.findViewById(R.id.txtview)).getTextSize(), 0f);
		assertEquals(brown, ((TextView) reader.findViewById(R.id.txtview)).getCurrentTextColor());
	}

	@Test
	public void atTheEndOfATrialTheReaderOffersTheFullBookAndALoggedOutReaderLogsInToThePayPage() throws Exception {
		MainActivity main = Books.downloadAll(Books.startApp(), "雨巷");
		// Logging out first makes the buy path go through a login.
		AppSession.getInstance().logout(main);
		open(main, "雨巷旧事");
		// A right tap on the last trial page brings both the last-page toast and the offer.
		tap(300, 200);
		assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("试读已结束，是否要去购买完整版", shadowOf(offer).getMessage());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Books.run(reader, 100);
		Intent intent = shadowOf(reader).getNextStartedActivity();
		assertEquals(BookInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(999, intent.getIntExtra("dobuy", 0));
		// These are the same dobuy and book_item extras that BuySteps.askToBuy builds.
		assertEquals(20001L, ((TaohuaBookBean) intent.getSerializableExtra("book_item")).getItemId());

		// Logging in on that book page carries the purchase on: the pay page is started next, and
		// the server counts one order.
		Shop.login(Host.start(intent));
		Intent pay = BuySteps.nextStarted();
		assertEquals(BookPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(server.url() + "/pay/500001", pay.getStringExtra("pay_url"));
		assertEquals(1, server.orderCount());
	}

	@Test
	public void aBookmarkTogglesOnItsPageAndTheOldestOfTenGivesWay() {
		BookmarkService marks = new BookmarkService(RuntimeEnvironment.getApplication());
		for (int page = 1; page <= 10; page++) {
			// page 10 is the oldest
			assertTrue(marks.add(new Bookmark(7, "0-0_17", page, "2026.12.16     10:00:" + (50 - page), "1")));
		}
		// An eleventh mark pushes out the oldest, page 10, keeping ten. Adding page 3 again
		// returns false and removes page 3, leaving nine.
		assertTrue(marks.add(new Bookmark(7, "0-0_17", 11, "2026.12.16     10:01:00", "1")));
		assertFalse(marks.add(new Bookmark(7, "0-0_17", 3, "2026.12.16     10:02:00", "1")));
		assertEquals(List.of(1, 2, 4, 5, 6, 7, 8, 9, 11), marks.getDataByBookId(7).stream().map(Bookmark::getPage).toList());
		// With time descending, the first row is the newest mark, page 11.
		assertEquals(11, (int) marks.getData(0, 1, "time desc").get(0).getPage());
	}

	@Test
	public void aBookThatCannotBeReadOrHasNoRecordLeavesTheReaderUsable() throws Exception {
		File dir = new File(TaobaoBookStoreConstant.BOOK_DIR_FULL_PATH_EXTERNAL);
		dir.mkdirs();
		// Bare.epub has no container.xml. Gap.epub has one but lacks c1.html, the chapter its
		// spine names.
		File bare = epub(new File(dir, "Bare.epub"), false, null);
		epub(new File(dir, "Gap.epub"), true, null);
		// the parts: an archive without container.xml has no OPF path; a table of contents holds only its own entries
		assertNull(new ContainerXmlReader(bare.getPath()).getContainerSection());
		NcxReader first = new NcxReader(), second = new NcxReader();
		// Two separate readers each parse one navPoint; the second must list only its own label
		// and source, so the lists are not shared between instances.
		first.getPoint("<navPoint id=\"a\"><navLabel><text>一</text></navLabel><content src=\"a.html\"/></navPoint>");
		second.getPoint("<navPoint id=\"b\"><navLabel><text>二</text></navLabel><content src=\"b.html\"/></navPoint>");
		assertEquals(List.of("二"), second.getTxtList());
		assertEquals(List.of("b.html"), second.getSrcList());

		// no container.xml: the reader says so and closes; a chapter the book lacks: the dialog closes
		MainActivity main = Books.startApp();
		reader = Books.openFromShelf(main, "Bare");
		Books.run(reader, 1000);
		assertEquals("无法打开该书籍!", ShadowToast.getTextOfLatestToast());
		assertTrue(reader.isFinishing());
		reader = Books.openFromShelf(main, "Gap");
		Books.run(reader, 1000);
		// No progress dialog may still be showing once the book that lacks its chapter has loaded.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}

		// a book with no record: "more" opens
		File whole = epub(new File(APP_DIR, "Whole.epub"), true, "<p>灯下读书</p>");
		reader = Host.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(whole)).setClass(main, Epubview.class).putExtra("bookid", 999));
		assertTrue(Books.until(reader, () -> text().startsWith("灯下读书"), 30000));
		assertEquals("暂无书签记录", ((TextView) more().findViewById(R.id.book_list_tishi)).getText().toString());
	}

	/** A one-chapter EPUB, with or without container.xml, and with the chapter's body or without the chapter. */
	private static File epub(File file, boolean container, String body) throws Exception {
		// The entries array alternates name and content; a null content leaves that entry out,
		// which is how the missing container.xml or chapter is made.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		String[] entries = { "META-INF/container.xml", container ? "<rootfile full-path=\"content.opf\" media-type=\"application/oebps-package+xml\"/>" : null,
				"content.opf", "<manifest><item id=\"c1\" href=\"c1.html\" media-type=\"application/xhtml+xml\"/></manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/></spine>",
				"c1.html", body == null ? null : "<html><body>" + body + "</body></html>" };
		for (int i = 0; i < entries.length; i += 2) {
			if (entries[i + 1] != null) {
				zip.putNextEntry(new ZipEntry(entries[i]));
				zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		zip.close();
		return file;
	}

	/** Adds a bookmark at the place shown; the progress figure the reader shows there, e.g. "66.6%". */
	private String mark() {
		reader.findViewById(R.id.read_bookmark).performClick();
		assertEquals("添加书签成功!", ShadowToast.getTextOfLatestToast());
		// Cuts the label prefix, leaving the bare figure that the bookmark list later shows after
		// its own prefix.
		return ((TextView) reader.findViewById(R.id.currentRead_progress)).getText().toString().substring("当前进度:".length());
	}

	/** Opens the book from the shelf and waits until its text is shown. */
	private void open(MainActivity main, String title) {
		reader = Books.openFromShelf(main, title);
		// Waits up to 30000 for any text, then runs the reader a while longer so queued work after
		// the first text is done too.
		assertTrue(Books.until(reader, () -> text().length() > 0, 30000));
		Books.run(reader, 1500);
	}

	private String text() {
		TextView text = reader.findViewById(R.id.txtview);
		// Returns an empty string while the text view is absent, so waits can poll before the
		// layout exists.
		return text == null ? "" : text.getText().toString();
	}

	private int scroll() {
		return ((ScrollView) reader.findViewById(R.id.scrollview)).getScrollY();
	}

	private void tap(float x, float y) {
		Books.tap(reader.findViewById(R.id.scrollview), x, y);
		Books.run(reader, 800);
	}

	/** Taps a button of the tool bar and then one of the popup it opens. */
	private void popup(int button, int item) {
		reader.findViewById(button).performClick();
		PopupWindow popup = latestPopup();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(item).performClick();
		Books.run(reader, 800);
	}

	private PopupWindow latestPopup() {
		return shadowOf(reader.getApplication()).getLatestPopupWindow();
	}

	/** Opens "more" (bookmarks and reviews) from the tool bar. */
	private Dialog more() {
		reader.findViewById(R.id.read_more).performClick();
		Books.run(reader, 1000);
		// Picks the showing dialog that contains a bookmark list, passing over others such as
		// progress dialogs.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.bookmark_list) != null) {
				return dialog;
			}
		}
		throw new AssertionError("no more dialog");
	}
}

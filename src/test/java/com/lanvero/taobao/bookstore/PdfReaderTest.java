/*
 * Tests the PDF reader on a downloaded book and the lookup of a file path from a content URI. The
 * first test pages through a two-page book by tapping each side of the page and checks that the
 * reading list keeps the final progress. The second gives the content resolver one cursor with a
 * row and one without, and checks the path, the failure and that both cursors are closed.
 */
package com.lanvero.taobao.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvero.taobao.bookstore.read.pdf.activity.BaseViewerActivity;
import com.lanvero.taobao.bookstore.read.pdf.utils.PdfFilePathUri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 20: the PDF reader. */
public class PdfReaderTest extends AppTest {

	@Test
	public void aPdfBookPagesForwardAndBackAndItsProgressFollows() throws Exception {
		MainActivity main = Books.downloadAll(Books.startApp(), "青衫");
		// The PDF book is stored with the .tbp suffix.
		assertEquals(".tbp", Books.book("青衫记").getSuffix());
		Activity reader = Books.openFromShelf(main, "青衫记");
		assertTrue(reader instanceof BaseViewerActivity);
		TextView progress = reader.findViewById(R.id.currentRead_pro);
		View page = reader.findViewById(R.id.book_img);
		// With two pages, page 1 shows 1/2 and 50.0%, and page 2 shows 2/2 and 100.0%.
		assertEquals("1/2  当前进度:50.0%", progress.getText().toString());

		// A tap at x 300 turns forward and one at x 10 turns back.
		Books.tap(page, 300, 100);
		assertEquals("2/2  当前进度:100.0%", progress.getText().toString());
		Books.tap(page, 300, 100);
		// A forward tap on the last page leaves the page as it is and shows a toast.
		assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
		Books.tap(page, 10, 100);
		assertEquals("1/2  当前进度:50.0%", progress.getText().toString());
		// The book is left on page 2, so the reading list should show 100.0% and reopen there.
		Books.tap(page, 300, 100);
		reader.onBackPressed();
		Books.close(reader);

		main.getTabHost().setCurrentTab(2);
		ListView reading = main.getCurrentActivity().findViewById(R.id.reading_listview);
		View row = reading.getAdapter().getView(0, null, reading);
		assertEquals("青衫记", ((TextView) row.findViewById(R.id.reading_title_tv)).getText().toString());
		assertEquals("已读:100.0%", ((TextView) row.findViewById(R.id.reading_pro_tv)).getText().toString());
		reading.performItemClick(row, 0, 0);
		reader = Host.next();
		// Reopening from the reading list restores the saved page.
		assertEquals("2/2  当前进度:100.0%", ((TextView) reader.findViewById(R.id.currentRead_pro)).getText().toString());
	}

	@Test
	public void aContentUriGivesTheFilesPathAndItsCursorIsClosed() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri found = Uri.parse("content://file.manager/1"), gone = Uri.parse("content://file.manager/2");
		RoboCursor row = new RoboCursor(), none = new RoboCursor();
		row.setColumnNames(List.of(MediaStore.Images.ImageColumns.DATA));
		// The data column holds the file's path, which retrieve should return as it is.
		row.setResults(new Object[][] { { Books.BOOKS_DIR + "a.pdf" } });
		none.setResults(new Object[0][]);
		shadowOf(resolver).setCursor(found, row);
		shadowOf(resolver).setCursor(gone, none);
		assertEquals(Books.BOOKS_DIR + "a.pdf", PdfFilePathUri.retrieve(resolver, found));
		// A cursor with no rows makes retrieve throw.
		assertThrows(RuntimeException.class, () -> PdfFilePathUri.retrieve(resolver, gone));
		// Both cursors are closed, including the one whose lookup threw.
		assertTrue(row.getCloseWasCalled() && none.getCloseWasCalled());
	}
}

/*
 * Tests that the reading list keeps only the three books read most recently, newest first, with
 * each one's progress. Four books are opened and closed in turn, then the list's rows are rendered
 * and compared, and tapping the top row reopens its reader.
 */
package com.lanvero.taobao.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvero.taobao.bookstore.read.epub.view.Epubview;
import com.lanvero.taobao.bookstore.read.pdf.activity.BaseViewerActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Job 18: the reading list. */
public class ReadingListTest extends AppTest {

	@Test
	public void theReadingListShowsTheThreeBooksReadLastWithTheirProgress() throws Exception {
		MainActivity main = Books.downloadAll(Books.startApp(), "雨巷", "北风", "白鹭", "青衫");
		for (String title : List.of("雨巷旧事", "北风客栈", "白鹭洲", "青衫记")) {
			Activity reader = Books.openFromShelf(main, title);
			if (reader instanceof Epubview) {
				// The EPUB reader builds its text view in the background, so the test waits for it
				// before sending back.
				assertTrue(Books.until(reader, () -> reader.findViewById(R.id.txtview) != null, 30000));
				reader.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			} else {
				reader.onBackPressed();
			}
			// The readers are opened in the order of the list, so 青衫记 is read last and 雨巷旧事, read
			// first, drops out of the three-row list.
			Books.close(reader);
		}

		main.getTabHost().setCurrentTab(2);
		ListView reading = main.getCurrentActivity().findViewById(R.id.reading_listview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < reading.getCount(); i++) {
			View row = reading.getAdapter().getView(i, null, reading);
			rows.add(((TextView) row.findViewById(R.id.reading_title_tv)).getText() + " "
					+ ((TextView) row.findViewById(R.id.reading_pro_tv)).getText());
		}
		assertEquals(List.of("青衫记 已读:50.0%", "白鹭洲 已读:100.0%", "北风客栈 已读:100.0%"), rows);
		// Row 0 is 青衫记, the PDF book, so the tap starts the PDF viewer.
		reading.performItemClick(null, 0, 0);
		assertTrue(Host.next() instanceof BaseViewerActivity);
	}
}

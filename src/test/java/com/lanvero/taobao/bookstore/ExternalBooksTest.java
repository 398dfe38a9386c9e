/*
 * Checks that the app's start scan of the external books folder adds EPUB and PDF files to the
 * book database and shelf, and drops entries whose file is gone. Each start goes through
 * SplashActivity, with the main looper idled for 2000 before MainActivity is taken.
 */
package com.lanvero.taobao.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanvero.taobao.bookstore.common.TaobaoBookStoreConstant;
import com.lanvero.taobao.bookstore.db.service.BookService;
import com.lanvero.taobao.bookstore.domain.Book;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 21: EPUB and PDF files in the external folder appear on the shelf at start. */
public class ExternalBooksTest extends AppTest {

	@Test
	public void externalFilesAppearOnTheShelfAndRemovedOnesLeaveIt() throws Exception {
		File dir = new File(TaobaoBookStoreConstant.BOOK_DIR_FULL_PATH_EXTERNAL);
		dir.mkdirs();
		write(new File(dir, "Walden.epub"));
		// The upper-case .PDF must still count, while notes.txt must be skipped; all three files
		// get the same bytes, so only the extension decides.
		File pdf = write(new File(dir, "Manual.PDF"));
		write(new File(dir, "notes.txt"));

		MainActivity main = startApp();
		main.getTabHost().setCurrentTab(1);
		main.getCurrentActivity().findViewById(R.id.titlebar_btn_right).performClick();
		List<String> texts = Host.screen(main, "shelf_external");
		// Titles are the file names without extension, compared after sorting since database order
		// is not checked.
		assertEquals(List.of("Manual", "Walden"), titles());
		assertTrue(texts.toString(), texts.contains("Walden") && texts.contains("Manual"));

		pdf.delete();
		// A second start after the PDF is deleted must remove its entry.
		startApp();
		assertEquals(List.of("Walden"), titles());
	}

	private MainActivity startApp() {
		Host.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		return (MainActivity) Host.next();
	}

	private static List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (Book book : new BookService(RuntimeEnvironment.getApplication()).getAllBooks()) {
			titles.add(book.getTitle());
		}
		titles.sort(null);
		return titles;
	}

	private static File write(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write("%PDF-1.4".getBytes());
		out.close();
		return file;
	}
}

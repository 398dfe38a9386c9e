/*
 * Makes the shelf match the EPUB and PDF files in the external folder. A first pass over the
 * folder adds books that have no row yet and collects the file names it finds. A second pass over
 * BookService.getExternalBooks removes rows whose name was not collected, together with their
 * bookmarks. The method is synchronized, so two scans cannot both add the same file.
 */
package com.lanvero.taobao.bookstore.util;

import android.content.Context;

import com.lanvero.taobao.bookstore.common.TaobaoBookStoreConstant;
import com.lanvero.taobao.bookstore.db.service.BookService;
import com.lanvero.taobao.bookstore.db.service.BookmarkService;
import com.lanvero.taobao.bookstore.domain.Book;
import com.lanvero.taobao.bookstore.log.Log;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * @ClassName: ScanExternalUtil
 * @Description: 扫描外部书籍目录，使书架与目录中的EPUB、PDF文件一致
 */
public class ScanExternalUtil {

	private static final String tag = "ScanExternalUtil";

	/**
	 * Compares /sdcard/TaobaoBookStore/external with the shelf. A .epub or .pdf file there (any
	 * case) that has no row is added as a new book (status 2, free, item id 0, title = file name
	 * without extension, SUFFIX ".epub"/".pdf" and FILETYPE "epub"/"pdf", as BookRackActivity and
	 * BookService.getExternalBooks read them). A shelf book with one of those suffixes whose file
	 * is gone is removed with its bookmarks. When the folder cannot be listed nothing changes.
	 */
	public static synchronized void compareBook(Context context) {
		File dir = new File(TaobaoBookStoreConstant.BOOK_DIR_FULL_PATH_EXTERNAL);
		File[] files = dir.listFiles();
		// listFiles gives null when the folder is missing, is not a directory or cannot be read.
		// Returning here keeps every book on the shelf.
		if (files == null) {
			Log.i(tag, "external dir can't be listed: " + dir.getAbsolutePath());
			return;
		}
		BookService bookService = new BookService(context);

		Set<String> present = new HashSet<String>();
		for (File file : files) {
			if (!file.isFile()) {
				continue;
			}
			String name = file.getName();
			String fileType = getFileType(name);
			if (fileType == null) {
				continue;
			}
			// Recorded before the existence check, so books that already have a row are also kept
			// in the second pass.
			present.add(name);
			if (bookService.isExistBook(name, fileType) != null) {
				continue;
			}
			Book book = new Book();
			book.setItemId(0);
			book.setFileName(name);
			book.setFileType(fileType);
			book.setSuffix("." + fileType);
			// The name keeps its case and inner dots: "My.Book.PDF" has type "pdf" and becomes the
			// title "My.Book".
			book.setTitle(name.substring(0, name.length() - fileType.length() - 1));
			book.setSize(file.length());
			book.setLocalStatus(TaobaoBookStoreConstant.BOOK_STATE_NEW);
			book.setProbationType(TaobaoBookStoreConstant.BOOK_PROBATION_TYPE_FREE);
			// The current time in milliseconds serves as the serial of each added book.
			book.setSerial(System.currentTimeMillis());
			book.setDownloadPosition(0);
			bookService.save(book);
			Log.i(tag, "add external book: " + name);
		}

		List<Book> externalBooks = bookService.getExternalBooks();
		BookmarkService bookmarkService = null;
		for (Book book : externalBooks) {
			// The name must match exactly, case included, as it appears on disk. A row with a null
			// file name is always removed.
			if (book.getFileName() != null && present.contains(book.getFileName())) {
				continue;
			}
			bookService.delete(book.getId());
			// BookmarkService is created only once a book is actually removed.
			if (bookmarkService == null) {
				bookmarkService = new BookmarkService(context);
			}
			bookmarkService.deleteByBookId(book.getId());
			Log.i(tag, "remove external book: " + book.getFileName());
		}
	}

	/**
	 * "epub" or "pdf" for a name ending in .epub or .pdf (any case) with something before the
	 * dot, otherwise null.
	 */
	private static String getFileType(String name) {
		String lower = name.toLowerCase(Locale.US);
		if (lower.endsWith(".epub") && lower.length() > ".epub".length()) {
			return TaobaoBookStoreConstant.BOOK_FILE_TYPE_EPUB;
		}
		if (lower.endsWith(".pdf") && lower.length() > ".pdf".length()) {
			return TaobaoBookStoreConstant.BOOK_FILE_TYPE_PDF;
		}
		return null;
	}
}

/*
 * Deletes book files. A bare relative name is resolved under the book root folder before it is
 * checked and deleted.
 */
package com.lanvero.taobao.bookstore.util;

import com.lanvero.taobao.bookstore.common.TaobaoBookStoreConstant;
import com.lanvero.taobao.bookstore.log.Log;

import java.io.File;

/**
 * @ClassName: FileUtils
 * @Description: 文件操作工具
 */
public class FileUtils {

	private static final String tag = "FileUtils";

	/**
	 * Deletes a file. An absolute path ("/sdcard/...") is
	 * used as given; a relative one ("TaobaoBookStore/books/x.tbe") lies under
	 * TaobaoBookStoreConstant.BOOK_DIR_ROOT. Returns true when nothing is left at the path,
	 * including when there was nothing to delete, and false for a null or empty path or a failed
	 * delete.
	 */
	public static boolean deleteFile(String path) {
		if (path == null || path.trim().equals("")) {
			return false;
		}
		File file;
		// "/sdcard/a.tbe" is used as is, while "books/a.tbe" becomes BOOK_DIR_ROOT/books/a.tbe.
		if (path.startsWith("/")) {
			file = new File(path);
		} else {
			file = new File(TaobaoBookStoreConstant.BOOK_DIR_ROOT, path);
		}
		if (!file.exists()) {
			Log.i(tag, "deleteFile, not exist: " + file.getAbsolutePath());
			return true;
		}
		// A file removed by someone else between the exists check and delete still counts as
		// success. A non-empty directory cannot be deleted and stays, so the result is false.
		boolean result = file.delete() || !file.exists();
		Log.i(tag, "deleteFile " + file.getAbsolutePath() + " result = " + result);
		return result;
	}
}

/*
 * Keeps downloaded book images in a folder on external storage and prunes that folder.
 * ImageDownload hands each request to a new ImageLoader built with ImageLoader.TYPE_CACHE.
 * clearCache compares two things against limits: the time stored under "last_use_time" in the
 * "taobao_bookstore" preferences, which saveLastTime writes, and the folder's total size. When
 * either is over its limit it empties the folder, and getFileSize and delFile walk the folder tree
 * recursively.
 */
package com.lanvero.taobao.bookstore.imagemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.ImageView;

import com.lanvero.taobao.bookstore.common.TaobaoBookStoreConstant;
import com.lanvero.taobao.bookstore.log.Log;

import java.io.File;

/**
 * 本类的主要作用是控制图片缓存
 */
public class ImageManager {

	private final static String tag = "ImageManager";

	/**
	 * 指定缓存路径
	 */
	public final static String CACHE_DIR = "TaobaoBookStore/img";

	/**
	 * 下载图片并显示到指定的View
	 * 
	 * @param url
	 *            图片地址
	 * @param imageView
	 *            需要显示图片的View
	 * @param ctx
	 */
	public static void ImageDownload(String url, ImageView imageView,
			Context ctx) {
		ImageLoader downloader = new ImageLoader(ctx, ImageLoader.TYPE_CACHE);
		downloader.download(url, imageView);

	}

	/**
	 * 清除图片缓存文件（距上次使用超过2天或缓存大于5M时删除）
	 * 
	 * @param context
	 */
	public static void clearCache(Context context) {
		Log.i(tag, "call method clearCache() ");
		SharedPreferences taobao_bookstore = context.getSharedPreferences(
				"taobao_bookstore", Context.MODE_PRIVATE);
		// A stored 0 means no time was saved yet, so the first call only records the current time
		// and checks nothing.
		long last_use_time = taobao_bookstore.getLong("last_use_time", 0);
		// 如果为空则存储当前系统时间
		if (last_use_time == 0) {
			taobao_bookstore.edit()
					.putLong("last_use_time", System.currentTimeMillis())
					.commit();
		} else { // 不为空则判断使用时间
			// IMG_CACHE_MAX_TIME hours is two days, and IMG_CACHE_MAX_SIZE megabytes is 5,242,880
			// bytes. Math.abs makes a clock moved backwards count as elapsed time too.
			long now = System.currentTimeMillis();
			// Without mounted external storage nothing is checked or deleted.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File file = new File(Environment.getExternalStorageDirectory(),
						CACHE_DIR);
				if (!file.exists() || !file.isDirectory()) {
					Log.i(tag, "not exist or not Directory ");

				} else {
					// 超过2天或大于5M
					if (Math.abs(last_use_time - now) > TaobaoBookStoreConstant.IMG_CACHE_MAX_TIME * 3600 * 1000
							|| getFileSize(file) > TaobaoBookStoreConstant.IMG_CACHE_MAX_SIZE * 1024 * 1024) {
						Log.i(tag,
								"begin clearCache and file path="
										+ file.getAbsolutePath());
						// Failures while deleting are printed and not passed on to the caller.
						try {
							delFile(file);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}

		}
	}

	/**
	 * Overwrites the time that clearCache measures against; once a time is stored, clearCache
	 * never updates it itself.
	 */
	public static void saveLastTime(Context context) {
		SharedPreferences taobao_bookstore = context.getSharedPreferences(
				"taobao_bookstore", Context.MODE_PRIVATE);
		taobao_bookstore.edit()
				.putLong("last_use_time", System.currentTimeMillis()).commit();
	}

	/**
	 * Adds up file lengths through all subfolders, and for a plain file returns that file's
	 * length. Example: a folder with a 3-byte file and a subfolder holding a 5-byte file gives 8.
	 */
	public static long getFileSize(File f) {
		long size = 0;
		if (f.isFile()) {
			size = f.length();
		} else {
			File flist[] = f.listFiles();
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size = size + getFileSize(flist[i]);
				} else {
					size = size + flist[i].length();
				}
			}
		}
		return size;
	}

	/**
	 * Empties the folder but keeps the folder itself. Subfolders are emptied before they are
	 * deleted because File.delete fails on a non-empty folder. A path that is not an existing
	 * folder is left alone.
	 */
	private static void delFile(File file) {
		if (file.exists() && file.isDirectory()) {
			if (file.listFiles().length != 0) {
				File delFile[] = file.listFiles();
				for (int i = 0; i < delFile.length; i++) {
					if (delFile[i].isDirectory()) {
						delFile(delFile[i]);
					}
					delFile[i].delete();
				}
			}
		}
	}

}

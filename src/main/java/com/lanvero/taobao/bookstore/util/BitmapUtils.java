/*
 * Resizes bitmaps with filtering, skipping the work when there is nothing to scale.
 */
package com.lanvero.taobao.bookstore.util;

import android.graphics.Bitmap;

/**
 * @ClassName: BitmapUtils
 * @Description: 图片处理工具
 */
public class BitmapUtils {

	/**
	 * Returns the bitmap scaled to width × height with filtering. A null bitmap, or a size that is
	 * not positive, returns the bitmap unchanged.
	 */
	public static Bitmap scale(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		// Here the input object itself is returned, so recycling it also recycles the result.
		if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}

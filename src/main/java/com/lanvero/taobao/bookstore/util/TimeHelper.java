/*
 * Gives the current local time as millisecond-precision text, from one static method.
 */
package com.lanvero.taobao.bookstore.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @ClassName: TimeHelper
 * @Description: 时间工具
 */
public class TimeHelper {

	/**
	 * Current local time as "yyyy-MM-dd HH:mm:ss.SSS". The fields are fixed width and go from the
	 * largest unit to the smallest, so the text sorts in time order (BookService orders
	 * LASTREADTIME as text).
	 */
	public static String getCurrentTime() {
		// A new formatter on each call, since SimpleDateFormat is not thread-safe; Locale.US keeps
		// the output independent of the device's locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		return sdf.format(new Date());
	}
}

/*
 * Formats reading progress as a percentage string.
 */
package com.lanvero.taobao.bookstore.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * @ClassName: ReadProgress
 * @Description: 阅读进度计算
 */
public class ReadProgress {

	/**
	 * Percent of page over total as text with one decimal, truncated: 11 of 24 gives "45.8", the
	 * last page gives "100.0". ReadingListActivity parses it with Double.parseDouble. A total that
	 * is not positive gives "0.0".
	 */
	public static String saveReadProgress(int page, int total) {
		double pro = 0;
		if (total > 0) {
			pro = page * 100.0 / total;
		}
		// US symbols keep the decimal point as ".": a locale with a comma would give "45,8", which
		// Double.parseDouble rejects.
		DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		// Truncates, so 2 of 3 gives 66.66… and prints "66.6", not "66.7".
		df.setRoundingMode(RoundingMode.DOWN);
		return df.format(pro);
	}
}

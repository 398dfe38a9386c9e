/*
 * Turns a map of request parameters into a URL-encoded query string, leaving out blank entries.
 */
package com.lanvero.taobao.bookstore.util;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Map.Entry;

/**
 * @ClassName: WebUtils
 * @Description: 网络请求参数工具
 */
public class WebUtils {

	/**
	 * Builds "k1=v1&k2=v2" in the map's iteration order, each name and value URL-encoded with
	 * charset. Entries with an empty name or value are left out, as EncryptUtil leaves them out
	 * of the sign. A null or empty map gives "".
	 */
	public static String buildQuery(Map<String, String> params, String charset) throws IOException {
		if (params == null || params.isEmpty()) {
			return "";
		}
		StringBuilder query = new StringBuilder();
		// Set by the first kept entry, so '&' goes only between kept pairs and a skipped entry
		// never leaves a stray separator; {a="x y", b=""} gives "a=x+y".
		boolean hasParam = false;
		for (Entry<String, String> entry : params.entrySet()) {
			String name = entry.getKey();
			String value = entry.getValue();
			if (isEmpty(name) || isEmpty(value)) {
				continue;
			}
			if (hasParam) {
				query.append("&");
			} else {
				hasParam = true;
			}
			// URLEncoder form-encodes, so a space becomes '+'; an unknown charset name throws
			// UnsupportedEncodingException, an IOException, out of the method.
			query.append(URLEncoder.encode(name, charset)).append("=")
					.append(URLEncoder.encode(value, charset));
		}
		return query.toString();
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}

/*
 * Checks network connectivity through the system ConnectivityManager.
 */
package com.lanvero.taobao.bookstore.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * @ClassName: NetWorkUtil
 * @Description: 网络状态检查
 */
public class NetWorkUtil {

	/**
	 * True when the active network is connected. No ConnectivityManager counts as no network.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		// null when there is no default network, which is counted as offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

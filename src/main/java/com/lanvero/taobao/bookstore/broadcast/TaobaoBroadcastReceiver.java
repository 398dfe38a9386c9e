/*
 * Receiver that reacts to storage going away. For the system media-removed, unmounted and
 * bad-removal actions, and for the app's own ACTION_SDCARD_UNMOUNTED, it hands the context to
 * CommonUtil.handleUnMounted. Any other action is only logged.
 */
package com.lanvero.taobao.bookstore.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvero.taobao.bookstore.log.Log;
import com.lanvero.taobao.bookstore.util.CommonUtil;

/**
 * @ClassName: TaobaoBroadcastReceiver
 * @Description: 监听SD卡状态, SD卡不可用时提示并退出
 * 
 * 
 */
public class TaobaoBroadcastReceiver extends BroadcastReceiver {

	private final String tag = "TaobaoBroadcastReceiver";

	// SD卡卸载广播, 与MainActivity中注册的一致
	public static final String ACTION_SDCARD_UNMOUNTED = "taobao.intent.action.SDCARD_UNMOUNTED";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action may be null; calling equals on the constants keeps a null action from
		// throwing, so it simply matches nothing.
		String action = intent.getAction();
		Log.i(tag, "onReceive action = " + action);
		if (Intent.ACTION_MEDIA_REMOVED.equals(action)
				|| Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
				|| Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)
				|| ACTION_SDCARD_UNMOUNTED.equals(action)) {
			// SD卡已移除或卸载, 提示后关闭应用
			CommonUtil.handleUnMounted(context);
		}
	}

}

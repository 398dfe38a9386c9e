/*
 * Unbound service that registers itself with AppSession and, on create, starts the
 * usage-statistics task through the UsedTickerTaskThread singleton. On destroy it turns off that
 * task's loop, releases the singleton and unregisters.
 */
package com.lanvero.taobao.bookstore.activity.basic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanvero.taobao.bookstore.common.AppSession;
import com.lanvero.taobao.bookstore.log.Log;
import com.lanvero.taobao.bookstore.util.UsedTickerTaskThread;

/**
 * @ClassName: TaobaoBaseService
 * @Description: 主服务, 启动时发送每日的使用统计
 * 
 * 
 */
public class TaobaoBaseService extends Service {

	private final String tag = "TaobaoBaseService";

	private UsedTickerTaskThread mUsedTickerTask;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(tag, "onCreate()");
		// 注册到AppSession, 退出时由closeAllServices关闭
		AppSession.addServiceToManager(this);
		// 每天发送一次使用统计
		mUsedTickerTask = UsedTickerTaskThread.getInstance(getApplicationContext());
		mUsedTickerTask.UsedTickerTask();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can start this service but cannot bind to it.
		return null;
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy()");
		// 停止统计的重试
		if (mUsedTickerTask != null) {
			// The loop flag is cleared on the held instance before the static Destory call.
			// Nulling the field makes a second onDestroy skip this block.
			mUsedTickerTask.setDoWhile(false);
			UsedTickerTaskThread.Destory();
			mUsedTickerTask = null;
		}
		AppSession.delServiceFromManager(this);
		super.onDestroy();
	}

}

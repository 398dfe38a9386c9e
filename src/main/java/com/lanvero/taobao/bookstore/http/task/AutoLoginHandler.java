/*
 * Turns auto-login result messages into calls to two subclass hooks, run on the handler's looper
 * thread; any other message code is ignored.
 */
package com.lanvero.taobao.bookstore.http.task;

import android.os.Handler;
import android.os.Message;

public abstract class AutoLoginHandler extends Handler {

	public static final int AUTO_LOGIN_MESSAGE_SUCESS = 0x01;
	public static final int AUTO_LOGIN_MESSAGE_FAIL = 0x02;


	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case AUTO_LOGIN_MESSAGE_SUCESS:
			doAutoLoginSucess();
			break;
		case AUTO_LOGIN_MESSAGE_FAIL:
			doAutoLoginFail();
			break;
		default:
			break;
		}
	}

	protected abstract void doAutoLoginFail();

	protected abstract void doAutoLoginSucess();
}

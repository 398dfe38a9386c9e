/*
 * Generic Handler that maps task-stage message codes to overridable no-op hooks, so a caller
 * overrides only the stages it needs. handleMessage runs on the looper the handler was created on.
 * DATA messages pass msg.obj to doCallback after an unchecked cast to T, so a sender must put a T
 * there, or a ClassCastException surfaces where the subclass uses it. Unknown codes are ignored.
 */
package com.lanvero.taobao.bookstore.http.task;

import android.os.Handler;
import android.os.Message;

public class TaskCallbackHandler<T> extends Handler {
	/** 异步线程onPreExecute回调 */
	public static final int TASK_CALLBACK_HANDLER_MSG_ONPRE = 0x01;
	/** 异步线程doInBackground回调 */
	public static final int TASK_CALLBACK_HANDLER_MSG_DOINBACK = 0x02;
	/** 异步线程onPostExecute回调 */
	public static final int TASK_CALLBACK_HANDLER_MSG_ONPOST = 0x03;
	/** 完成任务回调 */
	public static final int TASK_CALLBACK_HANDLER_MSG_SUCESS = 0x04;
	/** 失败任务回调 */
	public static final int TASK_CALLBACK_HANDLER_MSG_FAIL = 0x05;
	/** 获取任务数据的回调 */
	public static final int TASK_CALLBACK_HANDLER_MSG_DATA = 0x06;

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case TASK_CALLBACK_HANDLER_MSG_ONPRE:
			doPre();
			break;
		case TASK_CALLBACK_HANDLER_MSG_DOINBACK:
			doInBack();
			break;
		case TASK_CALLBACK_HANDLER_MSG_ONPOST:
			doPost();
			break;
		case TASK_CALLBACK_HANDLER_MSG_SUCESS:
			doSucess();
			break;
		case TASK_CALLBACK_HANDLER_MSG_DATA:
			doCallback((T) msg.obj);
			break;
		case TASK_CALLBACK_HANDLER_MSG_FAIL:
			doFail();
			break;
		default:
			break;
		}
	}

	protected void doPre() {
		
	}

	protected void doInBack() {
		
	}

	protected void doPost() {
		
	}

	protected void doSucess() {
		
	}

	protected void doFail() {
		
	}

	protected void doCallback(T data) {

	}
}

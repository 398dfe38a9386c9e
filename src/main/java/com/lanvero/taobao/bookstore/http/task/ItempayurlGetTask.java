/*
 * Fetches the purchase URL for an item under the user's topSession, showing a progress dialog and
 * sending stage messages to an optional TaskCallbackHandler<String>. After the background
 * doTopApiPost, code 1 with a SUCESS response posts the URL as a data message. Server error code
 * "27" runs AutoLoginTask and repeats the fetch when it succeeds. Any other code shows an alert
 * with network or server exception text, whose retry button starts a new task with the same
 * arguments.
 */
package com.lanvero.taobao.bookstore.http.task;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.domain.TaobaoUser;
import com.lanvero.taobao.bookstore.http.TaobaoHttpClient;
import com.lanvero.taobao.bookstore.http.request.TaohuaItempayurlGetRequest;
import com.lanvero.taobao.bookstore.http.response.TaohuaItempayurlGetResponse;
import com.lanvero.taobao.bookstore.http.response.base.ITaobaoBookStroeResponse;
import com.lanvero.taobao.bookstore.log.Log;
import com.lanvero.taobao.bookstore.util.CommonUtil;
import com.lanvero.taobao.bookstore.widget.TaobaoProgressDilog;

/**
 * 获取购买链接
 *
 */
public class ItempayurlGetTask extends AsyncTask<String, String, TaohuaItempayurlGetResponse> {
	private final String tag = "ItempayurlGetTask";
	private TaobaoProgressDilog dialog;
	private Context mContext;
	private TaobaoUser mUser;
	/**
	 * Kept so that a retry or a post-login repeat can build an identical task.
	 */
	long itemid;
	/** 回调 */
	TaskCallbackHandler<String> mCallback;
	/** 返回码 */
	int responseCode;
	/**
	 * Holds the last URL delivered on success.
	 */
	private String url;

	/**
	 * Fetches the pay url for itemid and delivers it as msg.obj of a
	 * TASK_CALLBACK_HANDLER_MSG_DATA message. callback may be null, and every send checks it.
	 */
	public ItempayurlGetTask(Context context, TaobaoUser user, long itemid,
			TaskCallbackHandler<String> callback) {
		mContext = context;
		mUser = user;
		this.itemid = itemid;
		mCallback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new TaobaoProgressDilog(mContext, this, null);
		dialog.show();
		if (mCallback != null)
			mCallback.sendEmptyMessage(TaskCallbackHandler.TASK_CALLBACK_HANDLER_MSG_ONPRE);
	}

	@Override
	protected TaohuaItempayurlGetResponse doInBackground(String... params) {
		
		TaobaoHttpClient httpClient = new TaobaoHttpClient();
		
		TaohuaItempayurlGetRequest taobaoBookStroeRequest = new TaohuaItempayurlGetRequest();
		taobaoBookStroeRequest.setItemId(itemid);
		// Read on the worker thread at run time, so a task started after auto-login picks up the
		// refreshed session stored on the same user object.
		taobaoBookStroeRequest.setSession(mUser.getTopSession());

		TaohuaItempayurlGetResponse tabaoResponse = new TaohuaItempayurlGetResponse();
		try {
			responseCode = httpClient.doTopApiPost(taobaoBookStroeRequest,
					tabaoResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tabaoResponse;
	}

	@Override
	protected void onPostExecute(TaohuaItempayurlGetResponse response) {
		// The dialog is closed before any callback or alert, so a retry's own progress dialog
		// doesn't stack on this one.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if (mCallback != null)
			mCallback.sendEmptyMessage(TaskCallbackHandler.TASK_CALLBACK_HANDLER_MSG_ONPOST);

		if (responseCode == 1) {
			Log.i(tag,"TaohuaBoughtitemIsResponse ===responseCode == TaobaoHttpClient.RESPONSE_CODE_SUC");
			if (response != null && response.getResponseCode() == ITaobaoBookStroeResponse.TaobaoApiResponseCode.SUCESS) {
				url = response.getUrl();
				if (mCallback != null)
					mCallback.sendMessage(mCallback.obtainMessage(TaskCallbackHandler.TASK_CALLBACK_HANDLER_MSG_DATA,url));
				}
			 else if (response != null && response.getResponseCode() == ITaobaoBookStroeResponse.TaobaoApiResponseCode.SERVER_ERROR) {
				Log.i(tag,"session key invaild");
				if(response.getServerErrCode() != null && response.getServerErrCode().equals("27")){
					doAutoLogin();
				}
			}
		}else{
			//网络或服务端解析异常
			String msg = mContext.getString(R.string.dialog_msg_network_exception);
			// Code 3 switches the text to the server-exception string; every other non-1 code
			// keeps the network-exception text.
			if (responseCode == 3) {
				msg = mContext.getString(R.string.dialog_msg_server_exception);
			}
			CommonUtil.creatAlertDialog(mContext, mContext.getString(R.string.dialog_title_info), msg,
					null, true,
					mContext.getString(R.string.dialog_btn_retry),
					mContext.getString(R.string.dialog_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retry builds a new task because an AsyncTask instance can execute
							// only once.
							ItempayurlGetTask task = new ItempayurlGetTask(
									mContext, mUser, itemid, mCallback);
							task.execute("");
						}
					},
					null, 2).show();
		}
		
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	/**
	 * 重新登录，然后重新去拿购买链接
	 */
	private void doAutoLogin() {
		AutoLoginTask task = new AutoLoginTask(mContext, mUser, new AutoLoginHandler() {

			@Override
			protected void doAutoLoginSucess() {
				// The same callback is reused, so the caller receives the URL from the repeated
				// fetch as if from the first one.
				ItempayurlGetTask task = new ItempayurlGetTask(mContext, mUser, itemid, mCallback);
				task.execute("");
			}

			@Override
			protected void doAutoLoginFail() {
				
			}
		});
		task.execute("");
	}

}

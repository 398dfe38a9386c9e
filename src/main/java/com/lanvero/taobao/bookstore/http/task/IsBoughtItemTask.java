/*
 * Asks the server whether the user has bought an item and reports each AsyncTask stage and the
 * outcome through a TaskCallbackHandler. The request carries the item id and the user's
 * topSession, and TaobaoHttpClient.doTopApiPost fills the response object, which is returned even
 * if the call threw. A SUCESS result sends SUCESS when bought and FAIL otherwise. Server error
 * code "27" instead runs AutoLoginTask and, on its success, repeats the check with the same
 * handler.
 */
package com.lanvero.taobao.bookstore.http.task;

import android.content.Context;
import android.os.AsyncTask;

import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.domain.TaobaoUser;
import com.lanvero.taobao.bookstore.http.TaobaoHttpClient;
import com.lanvero.taobao.bookstore.http.request.TaohuaBoughtitemIsRequest;
import com.lanvero.taobao.bookstore.http.response.TaohuaBoughtitemIsResponse;
import com.lanvero.taobao.bookstore.http.response.base.ITaobaoBookStroeResponse;
import com.lanvero.taobao.bookstore.log.Log;

public class IsBoughtItemTask extends AsyncTask<String, String, TaohuaBoughtitemIsResponse> {
	private final String tag = "IsBoughtItemTask";
	private Context mContext;
	private TaobaoUser mUser;
	long itemid;
	/** 回调 */
	TaskCallbackHandler mHandler;
	/**
	 * Stays 0 if doTopApiPost throws before assigning it.
	 */
	int responseCode;

	public IsBoughtItemTask(Context context, TaobaoUser user, long itemid,
			TaskCallbackHandler handler) {
		mContext = context;
		mUser = user;
		mHandler = handler;
		this.itemid = itemid;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mHandler.sendEmptyMessage(TaskCallbackHandler.TASK_CALLBACK_HANDLER_MSG_ONPRE);
	}

	@Override
	protected TaohuaBoughtitemIsResponse doInBackground(String... params) {
		// Sent from the worker thread; the handler still runs doInBack on its own looper thread.
		mHandler.sendEmptyMessage(TaskCallbackHandler.TASK_CALLBACK_HANDLER_MSG_DOINBACK);
		TaobaoHttpClient httpClient = new TaobaoHttpClient();

		TaohuaBoughtitemIsRequest taobaoBookStroeRequest = new TaohuaBoughtitemIsRequest();
		taobaoBookStroeRequest.setItemId(itemid);
		taobaoBookStroeRequest.setSession(mUser.getTopSession());

		TaohuaBoughtitemIsResponse tabaoResponse = new TaohuaBoughtitemIsResponse();
		try {
			responseCode = httpClient.doTopApiPost(taobaoBookStroeRequest,
					tabaoResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tabaoResponse;
	}

	@Override
	protected void onPostExecute(TaohuaBoughtitemIsResponse response) {
		mHandler.sendEmptyMessage(TaskCallbackHandler.TASK_CALLBACK_HANDLER_MSG_ONPOST);

		if (responseCode == 1) {
			Log.i(tag,"TaohuaBoughtitemIsResponse ===responseCode == TaobaoHttpClient.RESPONSE_CODE_SUC");
			if (response != null && response.getResponseCode() == ITaobaoBookStroeResponse.TaobaoApiResponseCode.SUCESS) {
				boolean isBought = response.getIsBought();
				if(isBought){
					mHandler.sendEmptyMessage(TaskCallbackHandler.TASK_CALLBACK_HANDLER_MSG_SUCESS);
				}else{
					// 未购买该item
					mHandler.sendEmptyMessage(TaskCallbackHandler.TASK_CALLBACK_HANDLER_MSG_FAIL);
				}
			} else if (response != null && response.getResponseCode() == ITaobaoBookStroeResponse.TaobaoApiResponseCode.SERVER_ERROR) {
				Log.i(tag,"session key invaild");
				// Other server error codes send nothing further to the handler.
				if(response.getServerErrCode() != null && response.getServerErrCode().equals("27")){
					doAutoLogin();
				}
			} else {
				mHandler.sendEmptyMessage(TaskCallbackHandler.TASK_CALLBACK_HANDLER_MSG_FAIL);
			}
		}else{
			//网络或服务端解析异常
			String msg = mContext.getString(R.string.dialog_msg_network_exception);
			if (responseCode == 3) {
				msg = mContext.getString(R.string.dialog_msg_server_exception);
			}
		}

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

    /**
     * 重新登录，重新去查询是否购买
     */
	private void doAutoLogin() {
		AutoLoginTask task = new AutoLoginTask(mContext, mUser, new AutoLoginHandler() {

			@Override
			protected void doAutoLoginSucess() {
				// AutoLoginTask updated topSession on this same mUser object, so the repeated
				// request reads the refreshed session. A new instance is needed because an
				// AsyncTask runs only once.
				IsBoughtItemTask task = new IsBoughtItemTask(mContext, mUser, itemid, mHandler);
				task.execute("");
			}

			@Override
			protected void doAutoLoginFail() {
				
			}
		});
		task.execute("");
	}
}

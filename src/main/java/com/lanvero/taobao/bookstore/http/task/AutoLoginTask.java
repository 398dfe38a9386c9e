/*
 * Logs a stored user in again by posting its token, nick and the device IMEI and IMSI in the
 * background, with a progress dialog shown meanwhile. On a successful HTTP result the body is
 * unwrapped by WirelessApiPraseUtil, and its data JSON must hold both sid and topSession. These
 * update the user, which is saved through AppSession before the handler gets the success message.
 * Other outcomes of a successful request send the failure message. A network exception instead
 * shows a retry/cancel dialog: retry starts a fresh task with the same user and handler, and
 * cancel sends failure.
 */
package com.lanvero.taobao.bookstore.http.task;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.common.AppSession;
import com.lanvero.taobao.bookstore.domain.TaobaoUser;
import com.lanvero.taobao.bookstore.http.TaobaoHttpClient;
import com.lanvero.taobao.bookstore.log.Log;
import com.lanvero.taobao.bookstore.util.CommonUtil;
import com.lanvero.taobao.bookstore.util.WirelessApiPraseUtil;
import com.lanvero.taobao.bookstore.widget.TaobaoProgressDilog;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginTask extends AsyncTask<String, String, String> {
	private TaobaoProgressDilog dialog;
	private Context mContext;
	private TaobaoUser mUser;
	private String tag = "AutoLoginTask";
	AutoLoginHandler mHandler;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask makes fields set in the
	 * background visible in onPostExecute.
	 */
	int httpResponseCode;

	public AutoLoginTask(Context context, TaobaoUser user, AutoLoginHandler handler) {
		mContext = context;
		mUser = user;
		mHandler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new TaobaoProgressDilog(mContext, this, null);
		dialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		String responseData = null;

		TaobaoHttpClient httpClient = new TaobaoHttpClient();
		// 获取本机的IMEI号和IMSI号
		String IMEI = CommonUtil.getLocalIMEI(mContext);
		String IMSI = CommonUtil.getLocalIMSI(mContext);

		try {
			// If this throws, responseData stays null and httpResponseCode keeps its earlier
			// value, so onPostExecute sees no body.
			this.httpResponseCode = httpClient.doAutoLoginApiPost(mUser.getToken(),mUser.getNick(), IMEI, IMSI);
			responseData = httpClient.getResponseData();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseData;
	}

	@Override
	protected void onPostExecute(String res) {
		super.onPostExecute(res);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// Success parses the body, and a network error offers a retry dialog. Any other code sends
		// nothing to the handler.
		if(httpResponseCode == TaobaoHttpClient.RESPONSE_CODE_SUC){
			if (res != null && !res.equals("")) {
				WirelessApiPraseUtil prase = new WirelessApiPraseUtil(res);
				if (prase.isDoWirelessApiSuc()) {
					String data = prase.getData();
					try {
						JSONObject dataObj = new JSONObject(data);
						String topSession = dataObj
								.optString("topSession");
						String sid = dataObj.optString("sid");
						String nick = dataObj.optString("nick");
						String time = dataObj.optString("logintime");
						// Both sid and topSession are required. nick and logintime are optional,
						// and when they are empty the user keeps its previous values.
						if (!sid.equals("") && !topSession.equals("")) {
							mUser.setSid(sid);
							mUser.setTopSession(topSession);
							if (!nick.equals(""))
								mUser.setNick(nick);
							if (!time.equals(""))
								mUser.setTime(time);

							// Saving happens before the success message, so a handler reacting to
							// it already finds the new session stored.
							AppSession.getInstance().saveLoginData(mContext, mUser);
							if (mHandler != null)
								mHandler.sendEmptyMessage(AutoLoginHandler.AUTO_LOGIN_MESSAGE_SUCESS);
						}else{
							Log.i(tag, "auto login fail , sid or topsession is empty");
							if (mHandler != null)
								mHandler.sendEmptyMessage(AutoLoginHandler.AUTO_LOGIN_MESSAGE_FAIL);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (mHandler != null)
							mHandler.sendEmptyMessage(AutoLoginHandler.AUTO_LOGIN_MESSAGE_FAIL);
					}

				} else {
					if (mHandler != null)
						mHandler.sendEmptyMessage(AutoLoginHandler.AUTO_LOGIN_MESSAGE_FAIL);
				}
			} else {
				// 响应数据为空
				if (mHandler != null)
					mHandler.sendEmptyMessage(AutoLoginHandler.AUTO_LOGIN_MESSAGE_FAIL);
			}
		}else if(httpResponseCode == TaobaoHttpClient.RESPONSE_CODE_NWEXCEPTION) {
			CommonUtil.creatAlertDialog(mContext, mContext.getString(R.string.dialog_title_info),
					mContext.getString(R.string.dialog_msg_network_exception), null, true,
					mContext.getString(R.string.dialog_btn_retry),
					mContext.getString(R.string.dialog_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A new instance is needed because an AsyncTask can be executed only
							// once; it reuses the same user and handler.
							AutoLoginTask task = new AutoLoginTask(mContext, mUser, mHandler);
							task.execute("");
						}
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mHandler != null)
								mHandler.sendEmptyMessage(AutoLoginHandler.AUTO_LOGIN_MESSAGE_FAIL);
						}
					},
					2).show();
	    }
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}

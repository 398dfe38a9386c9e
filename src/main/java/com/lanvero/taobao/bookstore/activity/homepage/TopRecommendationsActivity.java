/*
 * Category list screen: on creation it starts a background task that posts one wireless-API call
 * with no parameters, parses the returned categories into beans and gives them to a list adapter.
 * A progress dialog covers the request, and the outcome depends on the HTTP code the task stores.
 * Success with a body fills the list, success with an empty body shows a toast, and a network
 * exception offers a retry dialog that starts a fresh task. Tapping a row opens the common book
 * list with the category's id and name plus an action string as extras.
 */
package com.lanvero.taobao.bookstore.activity.homepage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.activity.basic.TaobaoBookStoreActivity;
import com.lanvero.taobao.bookstore.adapter.TopRecommendationsAdapter;
import com.lanvero.taobao.bookstore.domain.TopRecommendationsBean;
import com.lanvero.taobao.bookstore.http.TaobaoHttpClient;
import com.lanvero.taobao.bookstore.util.CommonUtil;
import com.lanvero.taobao.bookstore.util.WirelessApiPraseUtil;
import com.lanvero.taobao.bookstore.widget.TaobaoProgressDilog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopRecommendationsActivity extends TaobaoBookStoreActivity {

	/**
	 * Set to this activity in onCreate and used as the context for intents, dialogs and the
	 * adapter.
	 */
	private Context mContext;

	private ListView mListView;
	/**
	 * Created only in onPostExecute; the click listener indexes it by the clicked position, which
	 * matches the adapter rows because both are built from this same list.
	 */
	private ArrayList<TopRecommendationsBean> list;
	private final String tag = "TopRecommendationsActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// 加载布局文件
		setContentView(R.layout.homepage_toprecommendations_activity);
		// TopBar初始化
		mTitle.setText(getString(R.string.channel_name_remen));
		displayBackBtn(); // 显示返回按钮
		_initViews();
		_startLoadDataTask();
	}

	private void _initViews() {
		mListView = (ListView) findViewById(R.id.hotrecom_listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TopRecommendationsBean bean = list.get(position);
				String cid = bean.getId();
				String name = bean.getName();
				Intent intent = new Intent();
				intent.putExtra("category_id", cid);
				intent.putExtra("category_name", name);
				intent.putExtra("from_action", "com.lanvero.taobao.bookstore.action.REMEN");
				intent.setClass(mContext, CommonBooksListActivity.class);
				startActivity(intent);
			}

		});

	}

	private void _startLoadDataTask() {
		LoadTopRecommendationsDataTask task = new LoadTopRecommendationsDataTask();
		// doInBackground ignores the empty-string argument; the running task is then passed to
		// addTask on the base activity.
		task.execute("");
		addTask(task);
	}

	class LoadTopRecommendationsDataTask extends AsyncTask<String, String, String> {
		TaobaoProgressDilog dialog;
		// 调用网络接口后，返回的的Http响应码
		int httpResponseCode;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new TaobaoProgressDilog(mContext, this, null);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// Stays null when the post throws, and onPostExecute then sees whatever code was
			// stored before the failure.
			String responseData = null;
			TaobaoHttpClient httpClient = new TaobaoHttpClient();
			try {
				httpResponseCode = httpClient
						.doWirelessApiPost(
								"com.taobao.wireless.ebook.getCategory",
								null);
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
			// Codes other than success and network exception end with only the dialog dismissed.
			if (httpResponseCode == TaobaoHttpClient.RESPONSE_CODE_SUC) {
				if (res != null && !res.equals("")) {
					// A new list replaces the old one on each successful response, so a retry
					// never appends duplicate rows.
					list = new ArrayList<TopRecommendationsBean>();
					WirelessApiPraseUtil prase = new WirelessApiPraseUtil(res);
					// If the API reports failure or the JSON cannot be parsed, the adapter is
					// still set, with an empty or partly filled list.
					if (prase.isDoWirelessApiSuc()) {
						String data = prase.getData();
						try {
							JSONObject dataObj = new JSONObject(data);
							// optJSONArray gives null when ecategoryList is missing or is not an
							// array, and optJSONObject gives null for entries that are not
							// objects, so those entries are skipped; optString gives an empty
							// string for an absent id or name.
							JSONArray arr = dataObj.optJSONArray("ecategoryList");
							if (arr != null) {
								int length = arr.length();
								for (int i = 0; i < length; i++) {
									JSONObject obj = arr.optJSONObject(i);
									if (obj != null) {
										TopRecommendationsBean bean = new TopRecommendationsBean();
										bean.setId(obj.optString("id"));
										bean.setName(obj.optString("name"));
										list.add(bean);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					TopRecommendationsAdapter adapter = new TopRecommendationsAdapter(
							mContext, list);
					mListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
					CommonUtil.showToast(mContext,
							"\u83b7\u53d6\u63a8\u8350\u4e13\u5217\u8868\u9898\u5931\u8d25");
				}
			} else if (httpResponseCode == TaobaoHttpClient.RESPONSE_CODE_NWEXCEPTION) {
				CommonUtil
						.creatAlertDialog(
								mContext,
								getString(R.string.dialog_title_info),
								getString(R.string.dialog_msg_network_exception),
								null,
								true,
								getString(R.string.dialog_btn_retry),
								getString(R.string.dialog_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Retry builds a new task instead of reusing this one,
										// since an AsyncTask instance can be executed only once.
										_startLoadDataTask();
									}
								}, null,
								2)
						.show();
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}
}

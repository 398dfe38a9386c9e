/*
 * Shows three book ranking lists, one per tab, and fills them page by page from the wireless API
 * method getBooksByCategoryId. Each list has its own ListView, backing ArrayList, adapter and page
 * counter. Each list ends with the shared placeholder bean tb. LoadBooksDataTask inserts each
 * fetched page of 15 in front of it, drops it when a page comes back short, and tapping it fetches
 * the next page. A tab switch resets the other two lists to just the placeholder and page 1, then
 * loads the chosen one. Opening a book passes its list position as the request code, so
 * onActivityResult can refetch that one book with LoadOneBook and replace it in the visible list.
 */
package com.lanvero.taobao.bookstore.activity.homepage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.activity.basic.TaobaoBookStoreActivity;
import com.lanvero.taobao.bookstore.adapter.CommonBookListAdapter;
import com.lanvero.taobao.bookstore.common.TaobaoBookStoreConstant;
import com.lanvero.taobao.bookstore.domain.TaohuaBookBean;
import com.lanvero.taobao.bookstore.http.TaobaoHttpClient;
import com.lanvero.taobao.bookstore.http.TaobaoHttpConstant;
import com.lanvero.taobao.bookstore.util.CommonUtil;
import com.lanvero.taobao.bookstore.util.WirelessApiPraseUtil;
import com.lanvero.taobao.bookstore.widget.TaobaoProgressDilog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaihangListActivity extends TaobaoBookStoreActivity {

	/**
	 * Background whose drawable is swapped to paihang1, paihang2 or paihang3 to mark the selected
	 * tab.
	 */
	private LinearLayout bg_layout;
	/**
	 * Tab views; all three share the same click listener, which tells them apart by view id.
	 */
	private TextView changxiao, renqi, xinshu;
	private View.OnClickListener listener;
	/**
	 * Id of the selected tab, starting as the changxiao tab; a click on the tab already selected
	 * does nothing.
	 */
	private int mCurrentBtnId;
	private ListView changxiao_lv, renqi_lv, xinshu_lv;

	/**
	 * Backing lists for the three adapters; code changes these lists and then calls
	 * notifyDataSetChanged on the matching adapter.
	 */
	private ArrayList<TaohuaBookBean> mChangXiaoList;
	private ArrayList<TaohuaBookBean> mRenQiList;
	private ArrayList<TaohuaBookBean> mXinShuoList;
	private CommonBookListAdapter mChangXiaoAdapter;
	private CommonBookListAdapter mRenQiAdapter;
	private CommonBookListAdapter mXinShuAdapter;
	/**
	 * The same placeholder instance sits at the end of all three lists, so any change to it shows
	 * in each of them.
	 */
	private TaohuaBookBean tb;

	/**
	 * Next 1-based page to request for each list. Each one goes up after a page whose book array
	 * parsed, and goes back to 1 when a tab switch clears its list.
	 */
	private int mCurrentPage_changxiao = 1;
	private int mCurrentPage_renqi = 1;
	private int mCurrentPage_xinshu = 1;
	/**
	 * Category ids, sent as strings in the categoryId request field.
	 */
	private final long mChanXiaoID = TaobaoHttpConstant.TAOBAO_PAIHANG_CHANGXIAO_ID;
	private final long mRenQiID = TaobaoHttpConstant.TAOBAO_PAIHANG_RENQI_ID;
	private final long mXinShuID = TaobaoHttpConstant.TAOBAO_PAIHANG_XINSHU_ID;

	/**
	 * Tasks started by tab clicks and onCreate; tasks started by item clicks and retry dialogs are
	 * not stored here.
	 */
	private LoadBooksDataTask mChangXiaoTask;
	private LoadBooksDataTask mRenQiTask;
	private LoadBooksDataTask mXinShuTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.homepage_paihang_activity);

		mTitle.setText("排行榜");
		displayBackBtn();

		_initViews();

		// Loads the default changxiao tab, which matches the initial mCurrentBtnId. This must run
		// after _initViews, because onPostExecute writes into the lists and adapters made there.
		// The "" argument is ignored by doInBackground.
		mChangXiaoTask = new LoadBooksDataTask(LoadBooksDataTask.TASK_TYPE_CHANGXIAO);
		mChangXiaoTask.execute("");
	}

	/**
	 * Opens the book details screen for bean. The position argument is the list position,
	 * returned later as the request code.
	 */
	private void _gotoBookInfoActivity(TaohuaBookBean bean, int position) {
		Intent intent = new Intent();
		Bundle aBundle = new Bundle();
		aBundle.putSerializable("book_item", bean);
		intent.putExtras(aBundle);
		intent.setClass(mContext, BookInfoActivity.class);
		startActivityForResult(intent, position);
	}

	/**
	 * Finds the views, installs the tab listener, builds each list with only the placeholder, and
	 * routes item taps either to the detail screen or to the next page load.
	 */
	private void _initViews() {
		changxiao = (TextView) findViewById(R.id.paihang_changxiao);
		renqi = (TextView) findViewById(R.id.paihang_renqi);
		xinshu = (TextView) findViewById(R.id.paihang_xinshu);
		bg_layout = (LinearLayout) findViewById(R.id.paihang_layout);
		mCurrentBtnId = R.id.paihang_changxiao;
		// Each branch shows its own ListView and hides the other two. It clears those two back to
		// the placeholder, resets their page counters and starts a load for the chosen list. That
		// list was already cleared when its tab was left, so it reloads from page 1. Results reach
		// onPostExecute on the UI thread only after this handler returns, so clearing before or
		// after execute gives the same result.
		listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.paihang_changxiao:
					// Guards against reloading when the already selected tab is tapped again.
					if (mCurrentBtnId != v.getId()) {
						mCurrentBtnId = id;
						bg_layout.setBackgroundResource(R.drawable.paihang1);
						changxiao_lv.setVisibility(View.VISIBLE);
						renqi_lv.setVisibility(View.INVISIBLE);
						xinshu_lv.setVisibility(View.INVISIBLE);
						// Re-adding tb right after clear keeps the placeholder as the last
						// element, which the insert at size-1 in onPostExecute relies on.
						mRenQiList.clear();
						mRenQiList.add(tb);
						mXinShuoList.clear();
						mXinShuoList.add(tb);
						mRenQiAdapter.notifyDataSetChanged();
						mXinShuAdapter.notifyDataSetChanged();
						mCurrentPage_renqi=1;
						mCurrentPage_xinshu=1;
						mChangXiaoTask = new LoadBooksDataTask(LoadBooksDataTask.TASK_TYPE_CHANGXIAO);
						mChangXiaoTask.execute("");
						addTask(mChangXiaoTask);

					}
					break;
				case R.id.paihang_renqi:
					if (mCurrentBtnId != v.getId()) {
						mCurrentBtnId = id;
						bg_layout.setBackgroundResource(R.drawable.paihang2);
						changxiao_lv.setVisibility(View.INVISIBLE);
						renqi_lv.setVisibility(View.VISIBLE);
						xinshu_lv.setVisibility(View.INVISIBLE);
						mRenQiTask = new LoadBooksDataTask(LoadBooksDataTask.TASK_TYPE_RENQI);
						mRenQiTask.execute("");
						addTask(mRenQiTask);
						mChangXiaoList.clear();
						mChangXiaoList.add(tb);
						mXinShuoList.clear();
						mXinShuoList.add(tb);
						mChangXiaoAdapter.notifyDataSetChanged();
						mXinShuAdapter.notifyDataSetChanged();
						mCurrentPage_changxiao=1;
						mCurrentPage_xinshu=1;
					}
					break;
				case R.id.paihang_xinshu:
					if (mCurrentBtnId != v.getId()) {
						mCurrentBtnId = id;
						bg_layout.setBackgroundResource(R.drawable.paihang3);
						changxiao_lv.setVisibility(View.INVISIBLE);
						renqi_lv.setVisibility(View.INVISIBLE);
						xinshu_lv.setVisibility(View.VISIBLE);
						mXinShuTask = new LoadBooksDataTask(LoadBooksDataTask.TASK_TYPE_XINSHU);
						mXinShuTask.execute("");
						addTask(mXinShuTask);
						mChangXiaoList.clear();
						mChangXiaoList.add(tb);
						mRenQiList.clear();
						mRenQiList.add(tb);
						mChangXiaoAdapter.notifyDataSetChanged();
						mRenQiAdapter.notifyDataSetChanged();
						mCurrentPage_changxiao=1;
						mCurrentPage_renqi=1;
					}
					break;
				}
			}
		};
		changxiao.setOnClickListener(listener);
		renqi.setOnClickListener(listener);
		xinshu.setOnClickListener(listener);

		// These are assigned after the listener is built; that is fine because the listener reads
		// them only when a tab is clicked.
		changxiao_lv = (ListView) findViewById(R.id.paihang_changxiao_listview);
		renqi_lv = (ListView) findViewById(R.id.paihang_renqi_listview);
		xinshu_lv = (ListView) findViewById(R.id.paihang_xinshu_listview);

		// placeholder item at the end of each list; tapping it loads the next page
		tb = new TaohuaBookBean();
		tb.setBook(false);
		mChangXiaoList = new ArrayList<TaohuaBookBean>();
		mChangXiaoList.add(tb);
		mChangXiaoAdapter = new CommonBookListAdapter(mContext, mChangXiaoList, false);
		changxiao_lv.setAdapter(mChangXiaoAdapter);
		mRenQiList = new ArrayList<TaohuaBookBean>();
		mRenQiList.add(tb);
		mRenQiAdapter = new CommonBookListAdapter(mContext, mRenQiList, false);
		renqi_lv.setAdapter(mRenQiAdapter);

		mXinShuoList = new ArrayList<TaohuaBookBean>();
		mXinShuoList.add(tb);
		mXinShuAdapter = new CommonBookListAdapter(mContext, mXinShuoList, false);
		xinshu_lv.setAdapter(mXinShuAdapter);
		
		// The position indexes the backing list directly. A real book opens the detail screen. The
		// placeholder starts a load that reads mCurrentPage_changxiao when it runs, which is the
		// next page not yet fetched.
		changxiao_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TaohuaBookBean bookBean = mChangXiaoList.get(position);
				if (bookBean.isBook()) {
					_gotoBookInfoActivity(bookBean,position);
				} else {
					LoadBooksDataTask task = new LoadBooksDataTask(LoadBooksDataTask.TASK_TYPE_CHANGXIAO);
					task.execute("");
				}
			}
		});
		renqi_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TaohuaBookBean bookBean = mRenQiList.get(position);
				if (bookBean.isBook()) {
					_gotoBookInfoActivity(bookBean,position);
				} else {
					LoadBooksDataTask task = new LoadBooksDataTask(LoadBooksDataTask.TASK_TYPE_RENQI);
					task.execute("");
				}
			}
		});
		xinshu_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TaohuaBookBean bookBean = mXinShuoList.get(position);
				if (bookBean.isBook()) {
					_gotoBookInfoActivity(bookBean,position);
				} else {
					LoadBooksDataTask task = new LoadBooksDataTask(LoadBooksDataTask.TASK_TYPE_XINSHU);
					task.execute("");
				}
			}
		});
		
	}
	/**
	 * Fetches one page of 15 books for the list picked by type and merges it in on the UI thread.
	 * In every switch, type selects the category id, page counter, list and adapter.
	 */
	class LoadBooksDataTask extends AsyncTask<String, String, String> {
		public static final int TASK_TYPE_CHANGXIAO = 1;
		public static final int TASK_TYPE_RENQI = 2;
		public static final int TASK_TYPE_XINSHU = 3;
		/**
		 * Progress dialog shown from onPreExecute until onPostExecute begins.
		 */
		private TaobaoProgressDilog dialog;
		/**
		 * Written by doInBackground and read by onPostExecute; keeps its default value if an
		 * exception is thrown before the post returns.
		 */
		private int httpResponseCode;
		private int type;

		public LoadBooksDataTask(int type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new TaobaoProgressDilog(mContext, this, null);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			TaobaoHttpClient httpClient = new TaobaoHttpClient();
			try {
				JSONObject param = new JSONObject();
				// This 15 must match the 15 used in the short-page check in onPostExecute.
				param.put("pageSize", "15");
				switch (type) {
				case TASK_TYPE_CHANGXIAO:
					param.put("categoryId", mChanXiaoID + "");
					param.put("page", "" + mCurrentPage_changxiao);
					break;
				case TASK_TYPE_RENQI:
					param.put("categoryId", mRenQiID + "");
					param.put("page", "" + mCurrentPage_renqi);
					break;
				case TASK_TYPE_XINSHU:
					param.put("categoryId", mXinShuID + "");
					param.put("page", "" + mCurrentPage_xinshu);
					break;
				}
				// The status code is kept for onPostExecute; any exception while building or
				// sending the request makes this method return null.
				httpResponseCode = httpClient.doWirelessApiPost("com.taobao.wireless.ebook.getBooksByCategoryId", param);

				return httpClient.getResponseData();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			// Dismissing and removeTask come before the result checks, so they happen for every
			// outcome, errors included.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			removeTask(this);

			// Response codes other than RESPONSE_CODE_SUC and RESPONSE_CODE_NWEXCEPTION get no
			// further handling.
			if (httpResponseCode == TaobaoHttpClient.RESPONSE_CODE_SUC) {
				if (res != null && !res.equals("")) {
					WirelessApiPraseUtil prase = new WirelessApiPraseUtil(res);
					// If the API reports failure, the list is left alone, but the adapter for this
					// type is still notified below.
					if (prase.isDoWirelessApiSuc()) {
						String data = prase.getData();
						try {
							// Only this constructor can throw here, since the opt calls don't. A
							// malformed data string therefore leaves the list and its page counter
							// unchanged.
							JSONObject dataObj = new JSONObject(data);
							JSONArray bookArray = dataObj.optJSONArray("ebookList");
							if (bookArray != null) {
								int len = bookArray.length();
								for (int index = 0; index < len; index++) {
									// Entries that are not JSON objects are skipped. Missing keys
									// come back as "" from optString and 0 from optLong.
									JSONObject item = bookArray.optJSONObject(index);
									if (item != null) {
										TaohuaBookBean bookBean = new TaohuaBookBean();
										bookBean.setBook(true);
										bookBean.setAuthor(item.optString("author"));
										bookBean.setPicUrl(item.optString("coverPath"));
										bookBean.setDescription(item.optString("description"));
										bookBean.setItemId(item.optLong("id"));
										bookBean.setFavorite(item.optLong("likeNum"));
										bookBean.setTitle(item.optString("name"));
										bookBean.setPrice(item.optString("price"));
										bookBean.setPublishDate(item.optString("pubdate"));
										switch (type) {
										case TASK_TYPE_CHANGXIAO:
											// Inserting at size-1 keeps the placeholder last. For
											// example, [tb] becomes [b0, tb], and then [b0, b1,
											// tb].
											mChangXiaoList.add(mChangXiaoList.size() - 1, bookBean);
											break;
										case TASK_TYPE_RENQI:
											mRenQiList.add(mRenQiList.size() - 1, bookBean);
											break;
										case TASK_TYPE_XINSHU:
											mXinShuoList.add(mXinShuoList.size() - 1, bookBean);
											break;
										}
									}
								}
								// drop the "load more" placeholder once a page comes back short
								switch (type) {
								case TASK_TYPE_CHANGXIAO:
									// Earlier pages were all full, or the placeholder would
									// already be gone, so the book count mod 15 shows whether this
									// page was short. For example, a first full page gives size 16
									// and 15 % 15 == 0, so tb stays. A following page of 7 gives
									// size 23 and 22 % 15 == 7, so tb is removed. An empty page
									// leaves the remainder 0 and keeps tb, but the counter still
									// advances.
									mCurrentPage_changxiao++;
									if (((mChangXiaoList.size() - 1) % 15)!=0)
										mChangXiaoList.remove(mChangXiaoList.size()-1);
									break;
								case TASK_TYPE_RENQI:
									mCurrentPage_renqi++;
									if (((mRenQiList.size() - 1) % 15)!=0)
										mRenQiList.remove(mRenQiList.size()-1);
									break;
								case TASK_TYPE_XINSHU:
									mCurrentPage_xinshu++;
									if (((mXinShuoList.size() - 1) % 15)!=0)
										mXinShuoList.remove(mXinShuoList.size()-1);
									break;
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Refreshes only the list this task loaded, whether or not the API call
					// succeeded.
					switch (type) {
					case TASK_TYPE_CHANGXIAO:
						mChangXiaoAdapter.notifyDataSetChanged();
						break;
					case TASK_TYPE_RENQI:
						mRenQiAdapter.notifyDataSetChanged();
						break;
					case TASK_TYPE_XINSHU:
						mXinShuAdapter.notifyDataSetChanged();
						break;
					}

				} else {
					// response book list is null
					switch (type) {
					case TASK_TYPE_CHANGXIAO:
						// This removes the last entry, normally the placeholder, so this list shows
						// no "load more" item afterwards. A list holding only the placeholder keeps
						// it, so a later load still inserts before it.
						if (mChangXiaoList.size() > 1)
							mChangXiaoList.remove(mChangXiaoList.size() - 1);
						mChangXiaoAdapter.notifyDataSetChanged();
						break;
					case TASK_TYPE_RENQI:
						if (mRenQiList.size() > 1)
							mRenQiList.remove(mRenQiList.size() - 1);
						mRenQiAdapter.notifyDataSetChanged();
						break;
					case TASK_TYPE_XINSHU:
						if (mXinShuoList.size() > 1)
							mXinShuoList.remove(mXinShuoList.size() - 1);
						mXinShuAdapter.notifyDataSetChanged();
						break;
					}
					CommonUtil.showToast(mContext, "图书列表失败");// 提示信息
				}
			} else if (httpResponseCode == TaobaoHttpClient.RESPONSE_CODE_NWEXCEPTION) {
				// The retry builds a new task of the same type. The page counter was not advanced,
				// so the retry requests the same page again. It is not passed to addTask, and the
				// retry button is the only action given a listener.
				CommonUtil.creatAlertDialog(mContext, getString(R.string.dialog_title_info), getString(R.string.dialog_msg_network_exception),
						null, true, getString(R.string.dialog_btn_retry), getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 重试不用管是那种状态加载
								LoadBooksDataTask task = new LoadBooksDataTask(type);
								task.execute("");
							}
						}, null, 2).show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Refetches a single book, the one at oneBookCurrentPage in the chosen category, and swaps it
	 * into the same slot. It uses pageSize 1, so page N is the Nth book. It shows no progress
	 * dialog.
	 */
	class LoadOneBook extends AsyncTask<String, String, String> {
		public static final int TASK_TYPE_CHANGXIAO = 1;
		public static final int TASK_TYPE_RENQI = 2;
		public static final int TASK_TYPE_XINSHU = 3;
		private int httpResponseCode;
		private int type;

		public LoadOneBook(int type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			TaobaoHttpClient httpClient = new TaobaoHttpClient();
			try {
				JSONObject param = new JSONObject();
				param.put("pageSize", "1");
				switch (type) {
				case TASK_TYPE_CHANGXIAO:
					param.put("categoryId", mChanXiaoID + "");
					// oneBookCurrentPage is read on the background thread when the task runs, not
					// when it is created.
					param.put("page", ""+oneBookCurrentPage);
					break;
				case TASK_TYPE_RENQI:
					param.put("categoryId", mRenQiID + "");
					param.put("page", ""+oneBookCurrentPage);
					break;
				case TASK_TYPE_XINSHU:
					param.put("categoryId", mXinShuID + "");
					param.put("page", ""+oneBookCurrentPage);
					break;
				}
				httpResponseCode = httpClient.doWirelessApiPost("com.taobao.wireless.ebook.getBooksByCategoryId", param);

				return httpClient.getResponseData();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			removeTask(this);
			if (httpResponseCode == TaobaoHttpClient.RESPONSE_CODE_SUC) {
				if (res != null && !res.equals("")) {
					WirelessApiPraseUtil prase = new WirelessApiPraseUtil(res);
					if (prase.isDoWirelessApiSuc()) {
						String data = prase.getData();
						try {
							JSONObject dataObj = new JSONObject(data);
							JSONArray bookArray = dataObj.optJSONArray("ebookList");
							if (bookArray != null) {
								int len = bookArray.length();
								for (int index = 0; index < len; index++) {
									JSONObject item = bookArray.optJSONObject(index);
									if (item != null) {
										TaohuaBookBean bookBean = new TaohuaBookBean();
										bookBean.setBook(true);
										bookBean.setAuthor(item.optString("author"));
										bookBean.setPicUrl(item.optString("coverPath"));
										bookBean.setDescription(item.optString("description"));
										bookBean.setItemId(item.optLong("id"));
										bookBean.setFavorite(item.optLong("likeNum"));
										bookBean.setTitle(item.optString("name"));
										bookBean.setPrice(item.optString("price"));
										bookBean.setPublishDate(item.optString("pubdate"));
										switch (type) {
										case TASK_TYPE_CHANGXIAO:
											// Removing and then adding at oneBookCurrentPage-1
											// replaces the opened book in place. For example, a
											// tap at position 4 gives request code 4, page 5 and
											// index 4. If the response held several items, each
											// would replace the same slot and the last would win.
											mChangXiaoList.remove(oneBookCurrentPage-1);
											mChangXiaoList.add(oneBookCurrentPage-1,bookBean);
											break;
										case TASK_TYPE_RENQI:
											mRenQiList.remove(oneBookCurrentPage-1);
											mRenQiList.add(oneBookCurrentPage-1,bookBean);
											break;
										case TASK_TYPE_XINSHU:
											mXinShuoList.remove(oneBookCurrentPage-1);
											mXinShuoList.add(oneBookCurrentPage-1,bookBean);
											break;
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Refreshes only the list whose slot this task replaced.
					switch (type) {
					case TASK_TYPE_CHANGXIAO:
						mChangXiaoAdapter.notifyDataSetChanged();
						break;
					case TASK_TYPE_RENQI:
						mRenQiAdapter.notifyDataSetChanged();
						break;
					case TASK_TYPE_XINSHU:
						mXinShuAdapter.notifyDataSetChanged();
						break;
					}

				}

			} else if (httpResponseCode == TaobaoHttpClient.RESPONSE_CODE_NWEXCEPTION) {
				// Same retry dialog as LoadBooksDataTask; the retry rereads oneBookCurrentPage, so
				// a later return from the detail screen changes which book it fetches.
				CommonUtil.creatAlertDialog(mContext, getString(R.string.dialog_title_info), getString(R.string.dialog_msg_network_exception),
						null, true, getString(R.string.dialog_btn_retry), getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 重试不用管是那种状态加载
								LoadOneBook task = new LoadOneBook(type);
								task.execute("");
							}
						}, null, 2).show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	
	/**
	 * 1-based position of the book last returned from the detail screen; LoadOneBook reads it as
	 * both the page number and, minus one, the list index.
	 */
	private int oneBookCurrentPage;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the request code is the list position of the opened book
		oneBookCurrentPage=requestCode+1;
		// Only when the static LIKE_SUCCESS flag is set is the book refetched. The target list is
		// whichever ListView is visible, with changxiao as the fallback.
		if (TaobaoBookStoreConstant.LIKE_SUCCESS) {
			if (xinshu_lv.getVisibility() == View.VISIBLE) {
				LoadOneBook task = new LoadOneBook(LoadOneBook.TASK_TYPE_XINSHU);
				task.execute("");
				addTask(task);
			} else if (renqi_lv.getVisibility() == View.VISIBLE) {
				LoadOneBook task = new LoadOneBook(LoadOneBook.TASK_TYPE_RENQI);
				task.execute("");
				addTask(task);
			} else {
				LoadOneBook task = new LoadOneBook(LoadOneBook.TASK_TYPE_CHANGXIAO);
				task.execute("");
				addTask(task);
			}
		}
		// Cleared on every return, so a later return from the detail screen refetches only if the
		// flag has been set again.
		TaobaoBookStoreConstant.LIKE_SUCCESS = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}

/*
 * Shows one category's books as a paged list that grows each time the user taps the trailing
 * "more" row. onCreate reads the caller's extras and, based on from_action, picks one of two
 * loaders: a TaohuaItemsSearchRequest search or a getBooksByCategoryId post. Both share list,
 * mCurrentPage and mPageSize. Each page is inserted just before a placeholder item that sits at
 * the end of list, and the placeholder is dropped once a short or empty page shows there is
 * nothing more. Opening a book uses the row position as request code, so onActivityResult can
 * raise that row's like count when the shared LIKE_SUCCESS flag is set.
 */
package com.lanvero.taobao.bookstore.activity.homepage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.activity.basic.TaobaoBookStoreActivity;
import com.lanvero.taobao.bookstore.adapter.CommonBookListAdapter;
import com.lanvero.taobao.bookstore.common.PropertyManager;
import com.lanvero.taobao.bookstore.common.TaobaoBookStoreConstant;
import com.lanvero.taobao.bookstore.domain.TaohuaBookBean;
import com.lanvero.taobao.bookstore.http.TaobaoHttpClient;
import com.lanvero.taobao.bookstore.http.request.TaohuaItemsSearchRequest;
import com.lanvero.taobao.bookstore.http.response.TaohuaItemsSearchResponse;
import com.lanvero.taobao.bookstore.http.response.base.ITaobaoBookStroeResponse;
import com.lanvero.taobao.bookstore.log.Log;
import com.lanvero.taobao.bookstore.util.CommonUtil;
import com.lanvero.taobao.bookstore.util.WirelessApiPraseUtil;
import com.lanvero.taobao.bookstore.widget.TaobaoProgressDilog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 类描述：一般分类图书展示
 */
public class CommonBooksListActivity extends TaobaoBookStoreActivity {

	private final String tag = "CommonBooksListActivity";
	private ListView mListView;
	private String titleName;
	private String mActionFrom;
	private Long mCategoryId;
	/**
	 * Backing list for adapter; while more pages may exist, its last element is a non-book
	 * placeholder that acts as the "more" row.
	 */
	private ArrayList<TaohuaBookBean> list;
	private CommonBookListAdapter adapter;
	/**
	 * Requested page size; a page with fewer items than this ends paging.
	 */
	private final long mPageSize = TaobaoBookStoreConstant.DEFAULT_BOOKLIST_PAGESIZE;
	/**
	 * One-based number of the next page to fetch; raised only after a page is parsed.
	 */
	private int mCurrentPage = 1;
	/**
	 * Set only for the BOOKINFO source; decides which loader a tap on the "more" row restarts.
	 */
	private boolean isTaohuaIF;
	private long mBookId_like;
	private Handler mHandler;
	private String mActivityName;
	private String mActivityDesc;
	private long mActivityId;
	private final long mLeisiPageSize = TaobaoBookStoreConstant.DEFAULT_BOOKLIST_PAGESIZE;
	/**
	 * One-based position of the book LoadOneBook refreshes: it is the page number sent with page
	 * size 1, and minus one it is the list index replaced.
	 */
	private int oneBookCurrentPage;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext must be set first, since initSomething and the tasks build adapters, dialogs
		// and toasts with it.
		mContext = this;
		setContentView(R.layout.homepage_commonbookslist_activity);
		displayBackBtn();
		// Views must exist before initSomething, which attaches the adapter to mListView.
		_initViews();
		initSomething();
		mHandler = new Handler();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			CommonUtil.showToast(mContext, "图书信息不正确!");
			finish();
		} else {
			// From which action?
			mActionFrom = bundle.getString("from_action");
			if (mActionFrom == null) {
				CommonUtil.showToast(mContext, "页面来源不明确!");
				finish();
			} else {
				titleName = bundle
						.getString("category_name");
				if (titleName == null) {
					titleName = getString(R.string.title_commonbookslist_default);
				}
				mTitle.setText(titleName);
				// A missing category_id also ends up in the catch below, because
				// Long.parseLong(null) throws NumberFormatException.
				String tmp = bundle.getString("category_id");
				try {
					mCategoryId = Long.parseLong(tmp);
				} catch (NumberFormatException e1) {
					CommonUtil.showToast(mContext, "该类目不存在!");
					finish();
					// finish() does not stop onCreate, so the return keeps the loaders from
					// running without a category id.
					return;
				}
				// 淘花参数 cateId
				if ("com.lanvero.taobao.bookstore.action.BOOKINFO".equals(mActionFrom)) {
					isTaohuaIF = true;
					_startLoadTaohuaDataTask();
					// 无线参数
				} else if ("com.lanvero.taobao.bookstore.action.REMEN".equals(mActionFrom)) {
					_startLoadWirelessDataTask();
				} else if ("com.lanvero.taobao.bookstore.action.TEJIA".equals(mActionFrom)) {
					// For TEJIA the category name and id double as the promotion's name and id,
					// which are later checked against the stored ones.
					mActivityName = titleName;
					mActivityId = mCategoryId;
					mActivityDesc = bundle
							.getString("activity_desc");
					_startLoadWirelessDataTask();

					// The one-second delay lets the page and its first load start before the
					// dialog appears; onDestroy removes this runnable if the activity closes
					// first.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							if (checkNewActivity(mActivityId)) {
								CommonUtil.creatAlertDialog(mContext, mActivityName,
										mActivityDesc,
										getResources().getDrawable(R.drawable.ic_dialog_alert),
										true, null, null, null, null,
										1).show();
								setNewActivityInfo(mActivityId, mActivityName,
										mActivityDesc);
							}
						}
					}, 1000);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null drops every pending callback, including the delayed promotion dialog, so it
		// cannot show against a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void initSomething() {
		list = new ArrayList<TaohuaBookBean>();
		// Placeholder row marked as non-book; the loaders insert before it and remove it when
		// paging ends.
		TaohuaBookBean loadMoreItem = new TaohuaBookBean();
		loadMoreItem.setBook(false);
		list.add(loadMoreItem);
		adapter = new CommonBookListAdapter(mContext, list, false);
		mListView.setAdapter(adapter);
	}

	private void _initViews() {
		mListView = (ListView) this.findViewById(R.id.commbooks_listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes list directly, which holds because the list view has no header
				// rows.
				TaohuaBookBean bean = list.get(position);
				if (bean.isBook()) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("book_item", bean);
					intent.putExtras(bundle);
					intent.setClass(mContext, BookInfoActivity.class);
					// The row position is the request code, which onActivityResult uses to find
					// the book whose like count to raise.
					startActivityForResult(intent, position);
				} else if (isTaohuaIF) {
					_startLoadTaohuaDataTask();
				} else {
					_startLoadWirelessDataTask();
				}

			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// LIKE_SUCCESS is a shared static flag, not part of the result Intent; it is always reset
		// below so a later return does not count the same like twice.
		if (TaobaoBookStoreConstant.LIKE_SUCCESS) {
			TaohuaBookBean likedBook = list.get(requestCode);
			likedBook.setFavorite(likedBook.getFavorite() + 1);
			adapter.notifyDataSetChanged();
		}
		TaobaoBookStoreConstant.LIKE_SUCCESS = false;
	}

	private void _startLoadWirelessDataTask() {
		LoadCommonBooksDataTask task = new LoadCommonBooksDataTask();
		// The "" argument is ignored; the request is built from fields.
		task.execute("");
		addTask(task);
	}

	private void _startLoadTaohuaDataTask() {
		TaohuaSearBookTask task = new TaohuaSearBookTask(mContext);
		task.execute("");
		addTask(task);
	}

	/***
	 * AsyncTask 封装HTTP交互过程
	 * 
	 */
	class LoadCommonBooksDataTask extends AsyncTask<String, String, String> {
		TaobaoProgressDilog dialog;
		/**
		 * Written on the worker thread and read in onPostExecute.
		 */
		int httpResponseCode;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = new TaobaoProgressDilog(mContext, this, null);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			TaobaoHttpClient httpClient = new TaobaoHttpClient();
			String result = null;
			try {
				JSONObject param = new JSONObject();
				// Every value is sent as a string, and page carries the current one-based
				// mCurrentPage.
				param.put("categoryId",
						String.valueOf(mCategoryId));
				param.put("pageSize",
						String.valueOf(mPageSize));
				param.put("page",
						String.valueOf(mCurrentPage));
				httpResponseCode = httpClient
						.doWirelessApiPost(
								"com.taobao.wireless.ebook.getBooksByCategoryId",
								param);
				result = httpClient.getResponseData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			// Paired with addTask in _startLoadWirelessDataTask.
			removeTask(this);

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			if (httpResponseCode == TaobaoHttpClient.RESPONSE_CODE_SUC) {
				if (res != null && !res.equals("")) {

					WirelessApiPraseUtil prase = new WirelessApiPraseUtil(res);

					// If the API reports failure, nothing is added but the adapter is still
					// refreshed, and no message is shown.
					if (prase.isDoWirelessApiSuc()) {
						String data = prase.getData();
						try {
							JSONArray arr = new JSONObject(data)
									.optJSONArray("ebookList");
							if (arr != null) {
								int length = arr.length();
								JSONObject obj;
								for (int i = 0; i < length; i++) {
									obj = arr.optJSONObject(i);
									if (obj != null) {
										TaohuaBookBean bean = new TaohuaBookBean();
										bean.setAuthor(obj.optString("author"));
										bean.setPicUrl(obj
												.optString("coverPath"));
										bean.setDescription(obj
												.optString("description"));
										bean.setItemId(obj.optLong("id"));
										bean.setFavorite(obj.optLong("likeNum"));
										bean.setTitle(obj.optString("name"));
										bean.setPrice(obj.optString("price"));
										bean.setPublishDate(obj
												.optString("pubdate"));
										// Inserting at size() - 1 keeps the placeholder as the
										// last row.
										list.add(list.size() - 1, bean);
									}
								}
								// A partial page means no more data: drop the "more" item
								if ((list.size() - 1) % mPageSize != 0) {
									list.remove(list.size() - 1);
								}
								mCurrentPage++;
							} else {
								// With no ebookList array the placeholder goes and a toast is
								// shown.
								list.remove(list.size() - 1);
								CommonUtil.showToast(
										CommonBooksListActivity.this, "没有相关图书信息");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					adapter.notifyDataSetChanged();

				} else {
					CommonUtil.showToast(mContext, "图书列表失败");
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
										// Retry reruns the same page, because mCurrentPage only
										// rises after a parsed page.
										_startLoadWirelessDataTask();
									}
								}, null, 2).show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/***
	 * 更新单本图书的点赞数
	 * 
	 */
	class LoadOneBook extends AsyncTask<String, String, String> {
		TaobaoProgressDilog dialog;
		int httpResponseCode;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			TaobaoHttpClient httpClient = new TaobaoHttpClient();
			String result = null;
			try {
				JSONObject param = new JSONObject();
				param.put("categoryId",
						String.valueOf(mCategoryId));
				// With page size 1, page n returns the n-th book of the category, the one shown at
				// list index n - 1.
				param.put("pageSize", "1");
				param.put("page", String.valueOf(oneBookCurrentPage));
				httpResponseCode = httpClient
						.doWirelessApiPost(
								"com.taobao.wireless.ebook.getBooksByCategoryId",
								param);
				result = httpClient.getResponseData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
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
							JSONArray arr = new JSONObject(data)
									.optJSONArray("ebookList");
							if (arr != null) {
								int length = arr.length();
								JSONObject obj;
								for (int i = 0; i < length; i++) {
									obj = arr.optJSONObject(i);
									if (obj != null) {
										TaohuaBookBean bean = new TaohuaBookBean();
										bean.setAuthor(obj.optString("author"));
										bean.setPicUrl(obj
												.optString("coverPath"));
										bean.setDescription(obj
												.optString("description"));
										bean.setItemId(obj.optLong("id"));
										bean.setFavorite(obj.optLong("likeNum"));
										bean.setTitle(obj.optString("name"));
										bean.setPrice(obj.optString("price"));
										bean.setPublishDate(obj
												.optString("pubdate"));
										// Remove then add at the same index swaps the stale book
										// for the fresh one in place.
										list.remove(oneBookCurrentPage - 1);
										list.add(oneBookCurrentPage - 1, bean);
										// Clears the shared flag so onActivityResult does not also
										// increment this book.
										TaobaoBookStoreConstant.LIKE_SUCCESS = false;
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					adapter.notifyDataSetChanged();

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
										// Retry starts LoadCommonBooksDataTask, which loads the
										// page at mCurrentPage.
										_startLoadWirelessDataTask();
									}
								}, null, 2).show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/***
	 * 查询淘花图书列表
	 * 
	 */
	class TaohuaSearBookTask extends
			AsyncTask<String, Void, TaohuaItemsSearchResponse> {

		private Context context;
		private int responseCode;
		TaobaoProgressDilog dialog;

		public TaohuaSearBookTask(Context context) {
			this.context = context;
		}

		@Override
		protected TaohuaItemsSearchResponse doInBackground(String... params) {
			TaobaoHttpClient tabaoClient = new TaobaoHttpClient();
			TaohuaItemsSearchRequest request = new TaohuaItemsSearchRequest();
			request.setCid(mCategoryId);
			// Page numbering is one-based, shared with the other loader through mCurrentPage.
			request.setPageNo((long) mCurrentPage);
			request.setPageSize(mPageSize);
			TaohuaItemsSearchResponse tabaoResponse = new TaohuaItemsSearchResponse();

			try {
				responseCode = tabaoClient.doTopApiPost(request, tabaoResponse);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The response object is returned even when the post threw; responseCode then holds
			// whatever value it already had.
			return tabaoResponse;
		}

		@Override
		protected void onPostExecute(TaohuaItemsSearchResponse response) {
			removeTask(this);
			// dialog is created in onPreExecute, and the null check guards the case where it was
			// never shown.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			if (responseCode == TaobaoHttpClient.RESPONSE_CODE_SUC) {
				Log.i(tag,
						"TaohuaChildcatesGetResponse ===responseCode == TaobaoHttpClient.RESPONSE_CODE_SUC");
				if (response != null
						&& response.getResponseCode() == ITaobaoBookStroeResponse.TaobaoApiResponseCode.SUCESS) {
					// Success
					ArrayList<TaohuaBookBean> returnList = response
							.getTaohuaBookBeanList();
					// Like the other loader, new books go before the placeholder.
					list.addAll(list.size() - 1, returnList);
					mCurrentPage++;
					// Unlike LoadCommonBooksDataTask, this compares the returned page itself: with
					// a page size of 10, a page of 10 keeps the "more" row and a page of 7 removes
					// it.
					if (returnList.size() != mPageSize) {
						list.remove(list.size() - 1);
					}

				} else {
					// A non-success API response ends paging and removes the placeholder.
					list.remove(list.size() - 1);
					CommonUtil.showToast(context, "暂无数据!");
				}
				adapter.notifyDataSetChanged();
			} else {
				String msg = getString(R.string.dialog_msg_network_exception);
				// A server failure gets its own message; every other non-success code reads as a
				// network problem.
				if (responseCode == TaobaoHttpClient.RESPONSE_CODE_SERVER_FAIL) {
					msg = getString(R.string.dialog_msg_server_exception);
				}
				CommonUtil
						.creatAlertDialog(
								mContext,
								getString(R.string.dialog_title_info),
								msg,
								null,
								true,
								getString(R.string.dialog_btn_retry),
								getString(R.string.dialog_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Retry reloads through the search loader with the
										// unchanged mCurrentPage.
										_startLoadTaohuaDataTask();
									}
								}, null, 2).show();
			}
		}

		@Override
		protected void onPreExecute() {
			dialog = new TaobaoProgressDilog(mContext, this, null);
			dialog.show();
		}
	}

	/**
	 * 确认是否是新活动（根据ID判断）
	 * 
	 * @param currentActivityId
	 * @return
	 */
	private boolean checkNewActivity(long currentActivityId) {
		PropertyManager pMgr = PropertyManager.getInstance(mContext);
		long oldActivity = pMgr.getActivityId();
		// A promotion counts as new whenever its id differs from the one last stored, so the
		// dialog shows once per distinct id.
		return currentActivityId != oldActivity;
	}

	/**
	 * 设置当前活动信息
	 * 
	 * @param currentActivityId
	 * @param currentActivityName
	 * @param currentActivityDesc
	 */
	private void setNewActivityInfo(long currentActivityId,
			String currentActivityName, String currentActivityDesc) {
		PropertyManager pMgr = PropertyManager.getInstance(mContext);
		// Storing the id here makes later checks for the same promotion return false.
		pMgr.setActivityInfo(currentActivityId, currentActivityName,
				currentActivityDesc);
	}

}

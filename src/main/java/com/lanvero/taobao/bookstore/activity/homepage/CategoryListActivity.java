/*
 * Browses categories in two levels. The level-1 list shows top categories from a shared AppSession
 * list. Tapping one hides that list and shows its children. Tapping a child opens
 * SearchSortListActivity for that category. Both levels are fetched by GetChildcatesTask, which
 * posts a child-category request for a parent id and on success stores the result in AppSession,
 * either as the top list or in a per-parent cache, so later visits skip the network. isShowLevel2
 * records which list is visible, and the title back button and the hardware back key both use it
 * to return to level 1 before finishing.
 */
package com.lanvero.taobao.bookstore.activity.homepage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.activity.basic.TaobaoBookStoreActivity;
import com.lanvero.taobao.bookstore.adapter.CategoryAdapter;
import com.lanvero.taobao.bookstore.common.AppSession;
import com.lanvero.taobao.bookstore.domain.TaohuaCategory;
import com.lanvero.taobao.bookstore.http.TaobaoHttpClient;
import com.lanvero.taobao.bookstore.http.TaobaoHttpConstant;
import com.lanvero.taobao.bookstore.http.request.TaohuaChildcatesGetRequest;
import com.lanvero.taobao.bookstore.http.response.TaohuaChildcatesGetResponse;
import com.lanvero.taobao.bookstore.http.response.base.ITaobaoBookStroeResponse;
import com.lanvero.taobao.bookstore.log.Log;
import com.lanvero.taobao.bookstore.util.CommonUtil;
import com.lanvero.taobao.bookstore.widget.TaobaoProgressDilog;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类列表
 * 显示所有的分类树列表
 *
 *
 */
public class CategoryListActivity extends TaobaoBookStoreActivity{

	private final String tag = "CategoryListActivity";
	private ListView mLevel1ListView;
	private ListView mLevel2ListView;
	private CategoryAdapter mLevel1Adapter;
	private CategoryAdapter mLevel2Adapter;
	/**
	 * True while the level-2 list is visible; it decides whether back returns to level 1 or
	 * leaves.
	 */
	private boolean isShowLevel2;
	/**
	 * Backing list of mLevel2Adapter, changed in place with clear/addAll followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<TaohuaCategory> mLevel2List;
	
	/**
	 * Holds only the latest task; each task is also registered through addTask and removed in its
	 * onPostExecute.
	 */
	private GetChildcatesTask getChildcatesTask;
	
	/**
	 * Set before _getLevel2Category runs; a retry uses whatever value it holds at that moment.
	 */
	private long mCurrentCategoryTopId;//当前选择的顶级分类ID
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_categorylist_activity);
		mTitle.setText(getString(R.string.channel_name_fenlei));
		displayBackBtn();
		mTitleButton_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isShowLevel2) {
					_displayLevel1Category();
				}else {
					finish();
				}
			}
		});
		
		_initViews();
		_getLevelTopCategory(); //获取顶级类目
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// At level 2 the key is consumed and the top list comes back; at level 1 default
			// handling applies.
			if (isShowLevel2) {
				result = true;
				 _displayLevel1Category();
			}else {
				result = super.onKeyDown(keyCode, event);
			}
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * 获取顶级类目
	 */
	private void _getLevelTopCategory(){
		// Fetches only while the shared list is empty, so top categories load once and are then
		// reused; the parent id for the top level is TAOBAO_DOC_ID.
		if (AppSession.mLevel1CategoryList.isEmpty()) {
			getChildcatesTask = new GetChildcatesTask(mContext, true,TaobaoHttpConstant.TAOBAO_DOC_ID);
			getChildcatesTask.execute("");
			addTask(getChildcatesTask);
		}
	}
	
	/**
	 * 获取二级类目
	 */
	private void _getLevel2Category(){
		// Cleared first so the previous category's children are not shown while the new ones load.
		mLevel2List.clear();
		mLevel2Adapter.notifyDataSetChanged();
		//判断是否已经存在二级类目
		List<TaohuaCategory> clist = AppSession.getLevel2Category(""+mCurrentCategoryTopId);
		if (clist != null && clist.size() > 0) {
			mLevel2List.addAll(clist);
			mLevel2Adapter.notifyDataSetChanged();
		}else {
			getChildcatesTask = new GetChildcatesTask(mContext, false,mCurrentCategoryTopId);
			getChildcatesTask.execute("");
			addTask(getChildcatesTask);
		}
	}
	
	/**
	 * 初始化view
	 */
	private void _initViews(){
		mLevel1ListView = (ListView) findViewById(R.id.category_2_listview);
		mLevel1ListView.setVisibility(View.VISIBLE);
		mLevel1ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (AppSession.mLevel1CategoryList != null) {
					// The position indexes straight into the shared list because the level-1
					// adapter is built over that same list.
					TaohuaCategory gategory = AppSession.mLevel1CategoryList.get(position);
						if (gategory != null) {
							_displayLevel2Category(gategory);
						}
				}
			}
		});
		// Items added to the shared list in onPostExecute appear after notifyDataSetChanged.
		mLevel1Adapter = new CategoryAdapter(mContext, AppSession.mLevel1CategoryList);
		mLevel1ListView.setAdapter(mLevel1Adapter);
		
		mLevel2ListView = (ListView) findViewById(R.id.category_3_listview);
		mLevel2ListView.setVisibility(View.INVISIBLE);
		mLevel2ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TaohuaCategory bean = mLevel2List.get(position);
				if (bean != null) {
					Bundle bundle = new Bundle();
					// The target receives the action string, the category name and the id as a
					// string.
					bundle.putString("from_action", "com.lanvero.taobao.bookstore.action.CATEGORY");
					bundle.putString("category_name", bean.getName());
					bundle.putString("category_id", ""+bean.getCateId());
					
					Intent intent = new Intent(mContext,SearchSortListActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					
				}
			}
		});
		mLevel2List = new ArrayList<TaohuaCategory>();
		mLevel2Adapter = new CategoryAdapter(mContext,mLevel2List);
		mLevel2ListView.setAdapter(mLevel2Adapter);
		
	}
	
	/**
	 * 显示二级类目列表
	 * @param gategory
	 */
	private void _displayLevel2Category(TaohuaCategory gategory){
		mTitle.setText(gategory.getName());
		mLevel1ListView.setVisibility(View.INVISIBLE);
		mLevel2ListView.setVisibility(View.VISIBLE);
		isShowLevel2 = true;
		// Stored before _getLevel2Category, which reads it for the cache lookup and the request.
		mCurrentCategoryTopId  = gategory.getCateId();
	
		//获取二级分类
		_getLevel2Category();
	}
	
	/**
	 * 显示一级类目列表
	 */
	private void _displayLevel1Category(){
		mTitle.setText(getString(R.string.channel_name_fenlei));
		mLevel1ListView.setVisibility(View.VISIBLE);
		mLevel2ListView.setVisibility(View.INVISIBLE);
		isShowLevel2 = false;
	}
	
	/**
	 * 获取下级类目的后台Task
	 * 
	 *
	 */
	class GetChildcatesTask extends AsyncTask<String, Void, TaohuaChildcatesGetResponse>{

		private Context context;
		private boolean isTopLevel;
		private long cid;
		
		/**
		 * Written in doInBackground; if doTopApiPost throws, it keeps its initial value, and the
		 * response object is still returned, so onPostExecute decides by this code alone.
		 */
		private int responseCode;
		TaobaoProgressDilog dialog;
		
		public GetChildcatesTask(Context context,boolean isTopLevel,long cid) {
			this.context = context;
			this.isTopLevel = isTopLevel;
			this.cid = cid;
		}
		
		@Override
		protected TaohuaChildcatesGetResponse doInBackground(String... params) {
			TaobaoHttpClient client = new TaobaoHttpClient();
			
			TaohuaChildcatesGetRequest request = new TaohuaChildcatesGetRequest();
			request.setCateId(cid);
			TaohuaChildcatesGetResponse tabaoResponse = new TaohuaChildcatesGetResponse();
			
			try {
				responseCode = client.doTopApiPost(request, tabaoResponse);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tabaoResponse;
		}

		@Override
		protected void onPostExecute(TaohuaChildcatesGetResponse response) {
			// Unregisters the task before any UI work, on both success and failure.
			removeTask(this);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			
			if (responseCode == TaobaoHttpClient.RESPONSE_CODE_SUC) {
				Log.i(tag, "TaohuaChildcatesGetResponse ===responseCode == TaobaoHttpClient.RESPONSE_CODE_SUC");
				// Two checks are needed: the HTTP-level code above, then the API result code
				// inside the body.
				if (response != null && response.getResponseCode() == ITaobaoBookStroeResponse.TaobaoApiResponseCode.SUCESS) {
					ArrayList<TaohuaCategory> list = response.getTaohuaCategoryList();
					// An empty or null list changes nothing and shows no message.
					if (list != null && list.size() > 0) {
						if (isTopLevel) {
							AppSession.mLevel1CategoryList.addAll(list);
							mLevel1Adapter.notifyDataSetChanged();
						}else {
							//保存二级列表
							AppSession.putLevel2Category(cid+"", list);
							mLevel2List.clear();
							mLevel2List.addAll(list);
							mLevel2Adapter.notifyDataSetChanged();
						}
					}
				}
				
			}else {
				// The network message is the default; only RESPONSE_CODE_SERVER_FAIL switches to
				// the server message.
				String errorMsg = getString(R.string.dialog_msg_network_exception);
				if (responseCode == TaobaoHttpClient.RESPONSE_CODE_SERVER_FAIL) {
					errorMsg = getString(R.string.dialog_msg_server_exception);
				}
				CommonUtil.creatAlertDialog(mContext, getString(R.string.dialog_title_info), 
						errorMsg, null,
						true,getString(R.string.dialog_btn_retry),getString(R.string.dialog_cancel), 
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Retry reruns the same level; for level 2 it uses
								// mCurrentCategoryTopId as it stands when the button is pressed.
								if (isTopLevel) {
									_getLevelTopCategory();
								}else {
									_getLevel2Category();
								}
							}
						}, 
						null, 2).show();
			}
		}

		@Override
		protected void onPreExecute() {
			// Created on the UI thread before the background work starts; onPostExecute dismisses
			// it.
			dialog = new TaobaoProgressDilog(context, this, null);
			dialog.show();
		}
		
	}
	
}

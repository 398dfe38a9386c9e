/*
 * Builds the bookstore home screen: a title bar with search and settings buttons, a gallery of new
 * books, and a list of five channel entries that each open another screen. onCreate seeds the
 * gallery with one non-book placeholder and builds the channels. onResume then starts two
 * background tasks: one fetches an activity record whose id, name and description feed the fifth
 * channel's intent, and the other fetches new books that replace the placeholder. mNewBookList and
 * mChannelBeanList are shared with their adapters and click listeners, so both are refilled in
 * place. A background service is started in onCreate and stopped in onDestroy, and the back key
 * and one menu item ask for confirmation before closing all activities and services.
 */
package com.lanvero.taobao.bookstore.activity.homepage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.activity.basic.TaobaoBookStoreActivity;
import com.lanvero.taobao.bookstore.adapter.ChannelAdapter;
import com.lanvero.taobao.bookstore.common.AppSession;
import com.lanvero.taobao.bookstore.domain.ChannelBean;
import com.lanvero.taobao.bookstore.domain.TaohuaBookBean;
import com.lanvero.taobao.bookstore.http.TaobaoHttpClient;
import com.lanvero.taobao.bookstore.http.task.AutoLoginHandler;
import com.lanvero.taobao.bookstore.imagemanager.ImageLoader;
import com.lanvero.taobao.bookstore.log.Log;
import com.lanvero.taobao.bookstore.util.CommonUtil;
import com.lanvero.taobao.bookstore.util.WirelessApiPraseUtil;
import com.lanvero.taobao.bookstore.widget.CustomGallery1;
import com.lanvero.taobao.bookstore.widget.TaobaoProgressDilog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageActivity extends TaobaoBookStoreActivity {
    
    private final String tag = "HomePageActivity";
    private ListView mChannelList = null; 
    private ChannelAdapter mChannelAdapter = null; 
    /**
     * The same list object goes to ChannelAdapter and is read by the channel click listener, so
     * _initChannel clears and refills it rather than replacing the reference.
     */
    private List<ChannelBean> mChannelBeanList = null;
    private CustomGallery1 mGallery;
    private ImageAdapter adapter;
    private String mActivityId;
    private String mActivityName;
    private String mActivityDesc;
    
    /**
     * Stays false until the activity task gets a non-empty successful response, so every onResume
     * before that starts another activity task.
     */
    private boolean mIsExecuteLoadActivityTask;
    
    /**
     * Holds either the single placeholder (isBook false) or the parsed books; gallery click
     * positions index this list directly.
     */
    private ArrayList<TaohuaBookBean> mNewBookList;
    /**
     * Sent as the pageSize parameter of the new-book request.
     */
    private final int DEFAUTT_NEW_BOOK_PAGE_SIZE = 8;
    
    /**
     * The account screen is opened with the logout code when the session is logged in, otherwise
     * with the login code.
     */
    private final static int ACTIVITY_REQUEST_CODE_LOGIN = 1;
    // 添加一个logout请求码
    private final static int ACTIVITY_REQUEST_CODE_LOGOUT = 2;
    
    AutoLoginHandler mHandler;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_homepage_activity);
	
		mTitle.setText(getString(R.string.title_taobao));
		mTitleButton_left.setVisibility(View.VISIBLE);
		mTitleButton_right.setVisibility(View.VISIBLE);
		mTitleButton_left.setBackgroundResource(R.drawable.btn_search);
		mTitleButton_right.setBackgroundResource(R.drawable.btn_setting);
		
		mTitleButton_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, SettingActivity.class);
				HomePageActivity.this.startActivity(intent);
			}
		});
		mTitleButton_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, SearchActivity.class);
				HomePageActivity.this.startActivity(intent);
			}
		});
		
		mGallery = (CustomGallery1) findViewById(R.id.homepage_gallery_recom);
		mGallery.getGallery().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Before books load, position 0 is the placeholder, whose isBook is false, so a
				// tap on it opens nothing.
				TaohuaBookBean bean = mNewBookList.get(position);
				
				if (bean != null && bean.isBook()) {
					Intent intent = new Intent();
					Bundle bundle=new Bundle();
					// The whole bean travels as a Serializable extra under the key book_item.
					bundle.putSerializable("book_item", bean);
					intent.putExtras(bundle);
					intent.setClass(mContext, BookInfoActivity.class);
					HomePageActivity.this.startActivity(intent);
				}
			}
		});
		
		mNewBookList = new ArrayList<TaohuaBookBean>();
		
		
		// A non-book entry lets the gallery show a default card before the network reply, and
		// keeps the list size at 1, which onResume treats as not yet loaded.
		TaohuaBookBean placeholder = new TaohuaBookBean();
		placeholder.setBook(false);
		
		mNewBookList.add(placeholder);
		// adapter() needs mGallery, which is assigned above, and the seeded list.
		adapter();
		
		mChannelList = (ListView)findViewById(R.id.homepage_channel_listview);
		mChannelBeanList = new ArrayList<ChannelBean>();
		
		// The fifth channel gets a label from resources until the activity task replaces it;
		// mActivityId and mActivityDesc are still null here, so its intent carries null extras at
		// first.
		mActivityName = getString(R.string.channel_name_tejia);
		mChannelAdapter = new ChannelAdapter(mContext, mChannelBeanList);
		mChannelList.setAdapter(mChannelAdapter);
		// This must come after mChannelAdapter is created, because _initChannel calls
		// notifyDataSetChanged on it.
		_initChannel();
		
		mChannelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChannelBean bean = mChannelBeanList.get(position);
				// Rows without an intent are ignored when tapped.
				if(bean != null && bean.getIntent() != null){
					startActivity(bean.getIntent());
				}
			}
		});
		
		// 启动后台服务
		Intent serviceIntent = new Intent("com.lanvero.taobao.bookstore.download.service.IRemoteService");
		// Setting the package makes the action-based intent explicit; newer Android versions
		// reject implicit intents for services.
		serviceIntent.setPackage(getPackageName());
		startService(serviceIntent);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the screen is not simply finished; only the
		// confirm button closes everything, and cancel leaves the app running.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			CommonUtil.creatAlertDialog(mContext, "提示", "确定要退出吗?", null, true, "确定", "取消", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					AppSession.closeAllActivities();
					AppSession.closeAllServices();
				}
				
			}, null, 2).show();
			
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_file_first, menu);
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_first_1 :
				Intent it = new Intent(this, AccountActivity.class);
				// Example: with a logged-in session the request code is 2 (logout), otherwise 1
				// (login).
				startActivityForResult(it, AppSession.getInstance().isLogin(mContext) ? ACTIVITY_REQUEST_CODE_LOGOUT : ACTIVITY_REQUEST_CODE_LOGIN);
			break;
			case R.id.menu_first_5 :
				 Intent returnIt = new Intent(android.content.Intent.ACTION_SEND);  
			  
				 	String email = this.getString(R.string.suggestion_email) ; 
				    String body = this.getString(R.string.suggestion_email_body) ; 
				    String subject = this.getString(R.string.suggestion_email_subject) ; 
				    String chooser_name = this.getString(R.string.suggestion_email_chooser_title) ; 
				  
				    // EXTRA_EMAIL takes a String array, so the single address is wrapped in a
				    // one-element array.
				    String[] tos = { email };  
				    returnIt.putExtra(Intent.EXTRA_EMAIL, tos);   //email address 
				        
				    returnIt.putExtra(Intent.EXTRA_TEXT,body);  //the body 
				        
				    returnIt.putExtra(Intent.EXTRA_SUBJECT, subject);  //the subject  
				  
				    returnIt.setType("plain/text");     //set plain text mode 
				        
				       
				    // createChooser shows an app picker titled with the chooser string instead of
				    // sending straight to one app.
				    startActivity(Intent.createChooser(returnIt, chooser_name));  
			    break;
			case R.id.menu_first_6 :
				CommonUtil.creatAlertDialog(mContext, "提示", "确定要退出吗?", null, true, "确定", "取消", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						AppSession.closeAllActivities();
						AppSession.closeAllServices();
					}
					
				}, null, 2).show();
			    break;
			default :
			    break;
		}
	
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// 避免退出后服务仍然启动
		Intent serviceIntent = new Intent("com.lanvero.taobao.bookstore.download.service.IRemoteService");
		// The intent matches the one used in onCreate (same action and package), so the service
		// started there is the one stopped here.
		serviceIntent.setPackage(getPackageName());
		stopService(serviceIntent);
	}
	
	private void _initChannel() {
		// The list is cleared first so that repeated calls do not add the channels twice.
		// This method runs from onCreate and again after the activity data loads.
		mChannelBeanList.clear();
		// Entries are added in a fixed order, and that order is the row order the click listener
		// indexes, so reordering these blocks changes which screen each row opens.
		ChannelBean bean = new ChannelBean();
		bean.setChannelName(getString(R.string.channel_name_remen));
		bean.setIconId(R.drawable.channel_img_remen);
		
		Intent intent = new Intent(mContext, TopRecommendationsActivity.class);
		bean.setIntent(intent);
		
		mChannelBeanList.add(bean);
		
		ChannelBean paihangBean = new ChannelBean();
		paihangBean.setChannelName(getString(R.string.channel_name_paihang));
		paihangBean.setIconId(R.drawable.channel_img_paihang);
		
		Intent paihangIntent = new Intent();
		paihangIntent.setClass(mContext, PaihangListActivity.class);
		paihangBean.setIntent(paihangIntent);
		mChannelBeanList.add(paihangBean);
		
		ChannelBean pinpaiBean = new ChannelBean();
		pinpaiBean.setChannelName(getString(R.string.channel_name_pinpai));
		pinpaiBean.setIconId(R.drawable.channel_img_pinpai);
		
		Intent pinpaiIntent = new Intent();
		pinpaiIntent.setClass(mContext, PinpaishudianActivity.class);
		pinpaiBean.setIntent(pinpaiIntent);
		mChannelBeanList.add(pinpaiBean);
		
		ChannelBean fenleiBean = new ChannelBean();
		fenleiBean.setChannelName(getString(R.string.channel_name_fenlei));
		fenleiBean.setIconId(R.drawable.channel_img_fenlei);
		
		Intent fenleiIntent = new Intent(mContext, CategoryListActivity.class);
		fenleiBean.setIntent(fenleiIntent);
		mChannelBeanList.add(fenleiBean);
		
		// 特价活动频道: 带上已加载的活动id、名称和描述
		ChannelBean tejiaBean = new ChannelBean();
		// The name and extras read the mActivity fields when this runs, so the intent carries
		// loaded values only after the activity task has parsed them and called this method again.
		tejiaBean.setChannelName(mActivityName);
		tejiaBean.setIconId(R.drawable.channel_img_tejia);
		tejiaBean.setIntent(new Intent(mContext, CommonBooksListActivity.class)
				.putExtra("from_action", "com.lanvero.taobao.bookstore.action.TEJIA").putExtra("category_id", mActivityId)
				.putExtra("category_name", mActivityName).putExtra("activity_desc", mActivityDesc));
		mChannelBeanList.add(tejiaBean);
		
	    // The list was changed in place, so the adapter must be told to redraw.
	    mChannelAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The flag is set once a non-empty success response arrives, even if parsing then fails,
		// so that case is not retried.
		if (!mIsExecuteLoadActivityTask) {
			_startLoadActivityDataTask();
		}
		// A size of 1 or less means only the placeholder is left. Example: a reply with 8 books
		// makes the size 8 and stops reloading; a reply with 0 books keeps the placeholder, so the
		// next resume tries again, and a reply with exactly 1 book also keeps reloading.
		if (mNewBookList.size() <= 1) {
			_startLoadNewBookDataTask();
		}
	}
	
	private void adapter() {
		// Each call builds a new ImageAdapter, with its own ImageLoader, on the same mNewBookList
		// and attaches it to the gallery.
		adapter = new ImageAdapter(mContext, mNewBookList);
		mGallery.setAdapter(adapter);
	}
	
	private void _startLoadActivityDataTask() {
		LoadTejiaActivityIdTask task = new LoadTejiaActivityIdTask();
		// The empty string argument is not read by doInBackground.
		task.execute("");
		addTask(task);
	}
	
	private void _startLoadNewBookDataTask() {
		LoadNewBookTask task = new LoadNewBookTask();
		task.execute("");
		addTask(task);
	}
	
	/**
	 * Count and items come from the list passed in, while getView reads mNewBookList; adapter()
	 * always passes mNewBookList, so both refer to the same list.
	 */
	class ImageAdapter extends BaseAdapter {
		
		private ImageLoader imageDownloader;
		
		private List<TaohuaBookBean> list;
		private Context context;
		
		public ImageAdapter(Context c, List<TaohuaBookBean> list) {
			context = c;
			imageDownloader = new ImageLoader(context, ImageLoader.TYPE_CACHE);
			this.list = list;
		}
		
		public int getCount() {
			return list.size();
		}
		
		public Object getItem(int position) {
			return list.get(position);
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			TaohuaBookBean tb = mNewBookList.get(position);
			
			//使用布局文件
			LayoutInflater inflater = LayoutInflater.from(HomePageActivity.this);
			View view = inflater.inflate(R.layout.homepage_gallery, null);
			
			ImageView homePageImg = (ImageView) view.findViewById(R.id.hpg_image);
			TextView homePageTitle = (TextView) view.findViewById(R.id.hpg_txt_titile);
			TextView homePageDate = (TextView) view.findViewById(R.id.hpg_txt_date);

			if (tb.isBook()) {
				imageDownloader.download(tb.getPicUrl(), homePageImg);
				
				homePageTitle.setText(tb.getTitle());
				// Comparing against the literal first cannot throw on null, and the null check
				// then covers a missing author too.
				if ("".equals(tb.getAuthor()) || tb.getAuthor() == null) {
					homePageDate.setText("作者： 暂无信息");
				} else {
					homePageDate.setText("作者： " + tb.getAuthor());
				}
			} else {
				// 默认界面展示
				homePageImg.setBackgroundResource(R.drawable.cover_default);
				homePageTitle.setText("暂无信息");
				homePageDate.setText("暂无信息");
			}
			
			TextView homePageContent = (TextView) view.findViewById(R.id.hpg_txt_content);
			// The description is set for books and the placeholder alike.
			homePageContent.setText(tb.getDescription());
			
			return view;
		}
	}
	
	class LoadNewBookTask extends AsyncTask<String, String, String> {
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes values written in
		 * the background visible to the UI-thread callbacks.
		 */
		int httpResponseCode;
		TaobaoProgressDilog dialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			TaobaoHttpClient client = new TaobaoHttpClient();
			String resString = null;
			try {
				JSONObject param = new JSONObject();
				
				param.put("categoryId", "-2");
				// All parameters go as strings; this asks for the first page with
				// DEFAUTT_NEW_BOOK_PAGE_SIZE entries.
				param.put("pageSize", String.valueOf(DEFAUTT_NEW_BOOK_PAGE_SIZE));
				param.put("page", "1");
				
				// If anything here throws, resString stays null and httpResponseCode keeps its
				// value from before the call.
				httpResponseCode = client.doWirelessApiPost(
						"com.taobao.wireless.ebook.getBooksByCategoryId", param);
				resString = client.getResponseData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resString;
		}
		
		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			
			// Codes other than these two do nothing, so the placeholder remains and the next
			// onResume retries.
			if (httpResponseCode == TaobaoHttpClient.RESPONSE_CODE_SUC) {
				if (res != null && !res.equals("")) {
					ArrayList<TaohuaBookBean> list = new ArrayList<TaohuaBookBean>();
					WirelessApiPraseUtil prase = new WirelessApiPraseUtil(res);
					
					// When the reply reports failure, list stays empty and the gallery keeps its
					// current contents.
					if (prase.isDoWirelessApiSuc()) {
						String data = prase.getData();
						
						// 解析data
						try {
							JSONObject dataObj = new JSONObject(data);
							JSONArray arr = dataObj.optJSONArray("ebookList");

							if (arr != null) {
								int length = arr.length();
								for (int i = 0; i < length; ++i) {
									// Array entries that are not objects are skipped; missing
									// fields become "" through optString and 0 through optLong.
									JSONObject obj = arr.optJSONObject(i);
									if (obj != null) {
										TaohuaBookBean bean = new TaohuaBookBean();
										bean.setAuthor(obj.optString("author"));
										bean.setPicUrl(obj.optString("coverPath"));
										bean.setDescription(obj.optString("description"));
										bean.setItemId(obj.optLong("id"));
										bean.setTitle(obj.optString("name"));
										bean.setPublishDate(obj.optString("pubdate"));
										
										list.add(bean);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					Log.i(tag, "get new book data ,and list.size = " + list.size());
					// Books replace the list only if at least one was parsed; clearing and
					// refilling in place keeps the click listener and ImageAdapter on the same
					// object.
					if (list != null && list.size() > 0) {
						mNewBookList.clear();
						mNewBookList.addAll(list);
					}
					
					// The adapter is rebuilt even when the list was left unchanged.
					adapter();
				}
			} else if (httpResponseCode == TaobaoHttpClient.RESPONSE_CODE_NWEXCEPTION) {
				// On a network error, retry starts a fresh task; cancel leaves the placeholder,
				// which onResume retries later.
				CommonUtil.creatAlertDialog(mContext,
						getString(R.string.dialog_title_info),
						getString(R.string.dialog_msg_network_exception),
						null, true,
						getString(R.string.dialog_btn_retry),
						getString(R.string.dialog_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								_startLoadNewBookDataTask();
							}
						},
						null, 2)
						.show();
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	class LoadTejiaActivityIdTask extends AsyncTask<String, Void, String> {
		int httpResponseCode;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	
		@Override
		protected String doInBackground(String... arg0) {
			String resString = null;
			TaobaoHttpClient client = new TaobaoHttpClient();
			try {
				httpResponseCode = client.doWirelessApiPost("com.taobao.wireless.ebook.getActivity", null);
				resString = client.getResponseData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return resString;
		}
	
		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			
			// The task unregisters itself first, before any outcome is handled.
			removeTask(this);
			
			if (httpResponseCode == TaobaoHttpClient.RESPONSE_CODE_SUC) {
				if (res == null || res.equals("")) {
					CommonUtil.showToast(mContext, "获取活动信息失败");
				} else {
					// Set before parsing, so a malformed body still stops further loads from
					// onResume.
					mIsExecuteLoadActivityTask = true;
				
					// 解析res
					WirelessApiPraseUtil prase = new WirelessApiPraseUtil(res);
					
					if (prase.isDoWirelessApiSuc()) {
						String data = prase.getData();
						
						// 解析data
						try {
							JSONObject dataObj = new JSONObject(data);
							// optString returns "" for a missing key, so a reply without a name
							// leaves the fifth channel's label empty.
							mActivityId = dataObj.optString("id");
							mActivityName = dataObj.optString("name");
							mActivityDesc = dataObj.optString("description");
							
							// All five channels are rebuilt so the fifth one picks up the new id,
							// name and description.
							_initChannel();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} else if (httpResponseCode == TaobaoHttpClient.RESPONSE_CODE_NWEXCEPTION) {
				CommonUtil.creatAlertDialog(mContext,
						getString(R.string.dialog_title_info),
						getString(R.string.dialog_msg_network_exception),
						null, true,
						getString(R.string.dialog_btn_retry),
						getString(R.string.dialog_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Retry starts a new activity task, which registers itself with
								// addTask like the first one.
								_startLoadActivityDataTask();
							}
						},
						null, 2)
						.show();
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}

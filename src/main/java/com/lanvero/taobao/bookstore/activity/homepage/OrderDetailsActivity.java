/*
 * Shows one order handed over in the launching Intent, fetches that book's item details in the
 * background, and binds the download service so that a paid book can be queued. onCreate fills the
 * views from the Order, starts GetBookInfoTask for the order's item id and binds the service.
 * onClick then branches on the pay status text: unpaid or closed orders open BookInfoActivity, and
 * a successful order either queues a new Book built from the fetched details or, if the book is
 * already stored, refreshes its serial and offers to go to the main screen. mTaohuaBookBean and
 * _mIRemoteServiceBind are both filled asynchronously and stay null until the task and the binding
 * complete.
 */
package com.lanvero.taobao.bookstore.activity.homepage;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvero.taobao.bookstore.MainActivity;
import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.activity.basic.TaobaoBookStoreActivity;
import com.lanvero.taobao.bookstore.common.AppSession;
import com.lanvero.taobao.bookstore.common.TaobaoBookStoreConstant;
import com.lanvero.taobao.bookstore.db.service.BookService;
import com.lanvero.taobao.bookstore.domain.Book;
import com.lanvero.taobao.bookstore.domain.Order;
import com.lanvero.taobao.bookstore.domain.TaohuaBookBean;
import com.lanvero.taobao.bookstore.download.service.IRemoteService;
import com.lanvero.taobao.bookstore.http.TaobaoHttpClient;
import com.lanvero.taobao.bookstore.http.request.TaohuaItemdetailGetRequest;
import com.lanvero.taobao.bookstore.http.response.TaohuaItemdetailGetResponse;
import com.lanvero.taobao.bookstore.http.response.base.ITaobaoBookStroeResponse;
import com.lanvero.taobao.bookstore.imagemanager.ImageLoader;
import com.lanvero.taobao.bookstore.log.Log;
import com.lanvero.taobao.bookstore.util.CommonUtil;
import com.lanvero.taobao.bookstore.widget.TaobaoProgressDilog;

public class OrderDetailsActivity extends TaobaoBookStoreActivity implements
		View.OnClickListener {

	private Order order;// 接收到Intent送过来的解析后的Order对象

	private TextView bookTitle, book_totalMoney, order_status,
			orderdetails_orderid, orderdetails_buy_time, seller_nick,
			book_buy_and_download;

	private AppSession mAppSession;

	private BookService mBookService;

	private RelativeLayout buyOrDownload;

	private TaohuaBookBean mTaohuaBookBean;

	private ImageView book_img;

	/**
	 * Parsed from the order's item id string in setSomthing; GetBookInfoTask reads it, so it must
	 * be set before _loadBookInfoData runs.
	 */
	private long item_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdetails);

		if (mBookService == null) {
			mBookService = new BookService(this);
		}
		displayBackBtn();

		mAppSession = AppSession.getInstance();

		mTitle.setText("订单详情");
		init();// 初始化控件

		Intent intent = getIntent();
		// Reads the Order under the keys that OrderListActivity writes. Without an "orderBundle"
		// extra, getBundleExtra returns null and this line throws.
		order = (Order) intent.getBundleExtra("orderBundle").getSerializable("order");

		setSomthing();// 为控件设置内容

		// Must follow setSomthing, which sets item_id; called earlier, the request would go out
		// with item id 0.
		_loadBookInfoData(); // 获取书本信息

		// 绑定下载服务
		_doBindService();
	}

	private void init() {
		bookTitle = (TextView) findViewById(R.id.orderdetails_book_name);
		book_totalMoney = (TextView) findViewById(R.id.orderdetails_book_totalMoney);
		order_status = (TextView) findViewById(R.id.orderdetails_status);
		orderdetails_orderid = (TextView) findViewById(R.id.orderdetails_orderid);
		orderdetails_buy_time = (TextView) findViewById(R.id.orderdetails_buy_time);
		seller_nick = (TextView) findViewById(R.id.seller_nick);
		book_img = (ImageView) findViewById(R.id.orderdetails_book_img);

		book_buy_and_download = (TextView) findViewById(R.id.orderdetails_buy_or_download);
		buyOrDownload = (RelativeLayout) findViewById(R.id.orderdetails_status_layout);
		buyOrDownload.setOnClickListener(this);
	}

	private void setSomthing() {
		bookTitle.setText(order.getTitle());
		book_totalMoney.setText(order.getPrice());
		order_status.setText(order.getPay_status());
		orderdetails_orderid.setText(order.getOrder_id());
		orderdetails_buy_time.setText(order.getModified());
		seller_nick.setText(order.getSeller_nick());

		// Exact string matches against the pay status text; any other status leaves the button
		// text as the layout defines it.
		if (order.getPay_status().equals("等待买家付款")) {
			book_buy_and_download.setText("立刻购买");
		} else if (order.getPay_status().equals("交易成功")) {
			book_buy_and_download.setText("下载本书");
		} else if (order.getPay_status().equals("交易关闭")) {
			book_buy_and_download.setText("交易已关闭，点此去重新购买");
		}

		// Long.valueOf throws NumberFormatException if the order's item id is not a decimal
		// number.
		item_id = Long.valueOf(order.getItem_id());

		ImageLoader imgLoader = new ImageLoader(this, ImageLoader.TYPE_BOOK_COVER);
		imgLoader.download(order.getPic_url(), book_img);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderdetails_status_layout:
			// Unpaid and closed orders both go to the book page to buy; only the item id is filled
			// in, and the extra "dobuy" is set to 999.
			if (order.getPay_status().equals("等待买家付款")
					|| order.getPay_status().equals("交易关闭")) {

				TaohuaBookBean taohuaBookBean_temp = new TaohuaBookBean();
				if (taohuaBookBean_temp != null) {
					taohuaBookBean_temp.setItemId(Long.valueOf(order
							.getItem_id()));

					Intent intent = new Intent();
					Bundle bd = new Bundle();
					bd.putSerializable("book_item", taohuaBookBean_temp);
					intent.putExtras(bd);
					intent.putExtra("dobuy", 999);
					intent.setClass(this, BookInfoActivity.class);
					startActivity(intent);
				}

			} else if (order.getPay_status().equals("交易成功") && mTaohuaBookBean != null) {
				// mTaohuaBookBean is assigned only when GetBookInfoTask gets a success code; until
				// then the tap does nothing.
				Book book = mBookService.findByItemID(""
						+ mTaohuaBookBean.getItemId());

				// A null result means the book is not yet in the local database, so a new download
				// record is built from the fetched details.
				if (book == null) {
					book = createDownloadBook();

					/**
					 * 下载图片
					 */
					ImageLoader imgLoader = new ImageLoader(mContext, ImageLoader.TYPE_CACHE);
					// The cover file is copied before the book is handed to the download service.
					imgLoader.copyCoverFile(book.getPicUrl());

					// The book is queued only after onServiceConnected has delivered the binder.
					// Only a queued book leads on to the main screen.
					if (_mIRemoteServiceBind != null) {
						try {
							// If the remote call throws, the exception is only printed and the
							// user stays on this screen.
							_mIRemoteServiceBind.addDownloadBook(book);

							Intent intent = new Intent(mContext, MainActivity.class);
							// Opens MainActivity on tab index 1 and closes this screen.
							intent.putExtra("tab_no", 1);

							startActivity(intent);
							finish();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}

				} else {
					// 更新序列号
					mBookService.modifySerialById(book.getId(),
							System.currentTimeMillis());

					// The book is already stored, so nothing is downloaded; the OK button opens
					// MainActivity on tab 1, and cancel just closes the dialog.
					CommonUtil.creatAlertDialog(
							mContext,
							getString(R.string.dialog_title_info),
							getString(R.string.s_bookinfo_download_has), null,
							true, getString(R.string.dialog_ok),
							getString(R.string.dialog_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(mContext,
											MainActivity.class);
									intent.putExtra("tab_no", 1);
									startActivity(intent);
									finish();
								}
							}, null, 2).show();
				}

			}
			break;

		default:
			break;
		}
	}

	// 下载服务的句柄
	private IRemoteService _mIRemoteServiceBind = null;

	// 实现一个ServiceConnection类
	private ServiceConnection _mServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			// Turns the raw binder into the AIDL proxy used by addDownloadBook.
			_mIRemoteServiceBind = IRemoteService.Stub.asInterface(service);
			Log.i("RemoteService", "bind to download service ok");
		}

		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * activity关闭时，解除下载服务的绑定
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unbindService throws IllegalArgumentException if the connection was never bound; the
			// catch lets onDestroy finish anyway.
			unbindService(_mServiceConnection);
		} catch (Exception e) {
		}
	}

	/**
	 * 绑定下载服务
	 */
	private void _doBindService() {
		// The action string alone is an implicit intent; setPackage limits it to this app, which
		// bindService requires on Android 5.0 and later.
		Intent serviceIntent = new Intent(
				"com.lanvero.taobao.bookstore.download.service.IRemoteService");
		serviceIntent.setPackage(getPackageName());
		bindService(serviceIntent, _mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	private void _loadBookInfoData() {
		// The task is registered with addTask and removes itself with removeTask when it finishes.
		GetBookInfoTask getBookInfoTask = new GetBookInfoTask(mContext, item_id);
		getBookInfoTask.execute("");
		addTask(getBookInfoTask);
	}

	/**
	 * 获取图书详情
	 */
	class GetBookInfoTask extends
			AsyncTask<String, Void, TaohuaItemdetailGetResponse> {

		private Context context;
		private long id;
		TaobaoProgressDilog dialog;
		private int responseCode;

		public GetBookInfoTask(Context context, long id) {
			this.context = context;
			this.id = id;
		}

		/**
		 * Runs on the UI thread, so mTaohuaBookBean is assigned here and not in doInBackground,
		 * and onClick can then read it safely.
		 */
		@Override
		protected void onPostExecute(TaohuaItemdetailGetResponse response) {
			/**
			 * 从正在进行中的任务列表删除自己
			 */
			removeTask(this);

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// responseCode is written in doInBackground; if doTopApiPost throws, it keeps its
			// initial 0.
			if (responseCode == TaobaoHttpClient.RESPONSE_CODE_SUC) {
				if (response != null) {
					if (response.getResponseCode() == ITaobaoBookStroeResponse.TaobaoApiResponseCode.SUCESS) {
						// 获取淘花网书籍信息成功
						mTaohuaBookBean = response.getTaohuaBookBean();
					}
				}
			} else {
				// Falls back to the network message, and only RESPONSE_CODE_SERVER_FAIL gets the
				// server message.
				String responseMsg = getString(R.string.dialog_msg_network_exception);
				if (responseCode == TaobaoHttpClient.RESPONSE_CODE_SERVER_FAIL) {
					responseMsg = getString(R.string.dialog_msg_server_exception);
				}

				CommonUtil.creatAlertDialog(
						mContext,
						getString(R.string.dialog_title_info),
						responseMsg,
						null,
						true,
						getString(R.string.dialog_btn_retry),
						getString(R.string.dialog_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Retry builds a new task, because an AsyncTask instance can be
								// executed only once.
								_loadBookInfoData();
							}
						}, null, 2).show();
			}
		}

		@Override
		protected TaohuaItemdetailGetResponse doInBackground(String... params) {
			TaobaoHttpClient client = new TaobaoHttpClient();
			TaohuaItemdetailGetRequest request = new TaohuaItemdetailGetRequest();
			request.setItemId(id);

			// Filled in place by doTopApiPost and returned even when the call fails, so
			// onPostExecute gets a non-null object from this method.
			TaohuaItemdetailGetResponse tabaoResponse = new TaohuaItemdetailGetResponse();

			try {
				responseCode = client.doTopApiPost(request, tabaoResponse);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return tabaoResponse;
		}

		@Override
		protected void onPreExecute() {
			dialog = new TaobaoProgressDilog(mContext, this, null);
			dialog.show();
		}
	}

	/**
	 * 创建下载对象
	 */
	private Book createDownloadBook() {
		// Requires mTaohuaBookBean to be non-null, which onClick checks before calling. The new
		// record starts at download position 0, with the current time as its serial and the
		// downloading state.
		Book newBook = new Book();
		newBook.setDownloadPosition(0L);
		newBook.setSerial(System.currentTimeMillis());
		newBook.setItemId(mTaohuaBookBean.getItemId());
		newBook.setLocalStatus(TaobaoBookStoreConstant.BOOK_STATE_DOWNLOADING);
		newBook.setPicUrl(mTaohuaBookBean.getPicUrl());
		newBook.setProbationType(34);

		newBook.setTitle(mTaohuaBookBean.getTitle());
		newBook.setAuthor(mTaohuaBookBean.getAuthor());
		newBook.setDescription(mTaohuaBookBean.getDescription());
		newBook.setDocPages(mTaohuaBookBean.getDocPages());
		newBook.setFavorite(mTaohuaBookBean.getFavorite());
		newBook.setLeafCateId(mTaohuaBookBean.getLeafCateId());
		newBook.setLeafCateName(mTaohuaBookBean.getLeafCateName());
		newBook.setPrice(mTaohuaBookBean.getPrice());
		newBook.setPublishDate(mTaohuaBookBean.getPublishDate());
		newBook.setPublisher(mTaohuaBookBean.getPublisher());
		return newBook;
	}
}

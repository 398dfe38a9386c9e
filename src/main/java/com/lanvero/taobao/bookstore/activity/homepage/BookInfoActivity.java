/*
 * Shows one store book's details and lets the user download, buy, like, comment on and share it,
 * handing downloads to a bound download service. onCreate reads the book item from the intent
 * extras, starts GetBookInfoTask to fetch details, binds the remote service and, for a logged-in
 * user, runs IsBoughtItemTask, whose callback mTaskCallbackHandler records the bought state. The
 * flags isFree, isBought and isGetIsBouthtData decide probationType and whether _doBuy and
 * _doDownload go ahead. Actions that need a session open AccountActivity first. Broadcast
 * receivers then resume the pending like, comment or purchase once login is reported.
 */
package com.lanvero.taobao.bookstore.activity.homepage;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvero.taobao.bookstore.MainActivity;
import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.activity.basic.TaobaoBookStoreActivity;
import com.lanvero.taobao.bookstore.adapter.TaohuaItemCommentsListAdapter;
import com.lanvero.taobao.bookstore.common.AppSession;
import com.lanvero.taobao.bookstore.common.TaobaoBookStoreConstant;
import com.lanvero.taobao.bookstore.db.service.BookService;
import com.lanvero.taobao.bookstore.db.service.BookmarkService;
import com.lanvero.taobao.bookstore.domain.Book;
import com.lanvero.taobao.bookstore.domain.TaohuaBookBean;
import com.lanvero.taobao.bookstore.domain.TaohuaItemComment;
import com.lanvero.taobao.bookstore.download.service.IRemoteService;
import com.lanvero.taobao.bookstore.http.TaobaoHttpClient;
import com.lanvero.taobao.bookstore.http.request.TaohuaItemLikeRequest;
import com.lanvero.taobao.bookstore.http.request.TaohuaItemcommentAddRequest;
import com.lanvero.taobao.bookstore.http.request.TaohuaItemcommentsGetRequest;
import com.lanvero.taobao.bookstore.http.request.TaohuaItemdetailGetRequest;
import com.lanvero.taobao.bookstore.http.response.TaohuaItemLikeResponse;
import com.lanvero.taobao.bookstore.http.response.TaohuaItemcommentAddResponse;
import com.lanvero.taobao.bookstore.http.response.TaohuaItemcommentsGetResponse;
import com.lanvero.taobao.bookstore.http.response.TaohuaItemdetailGetResponse;
import com.lanvero.taobao.bookstore.http.response.base.ITaobaoBookStroeResponse;
import com.lanvero.taobao.bookstore.http.task.AutoLoginHandler;
import com.lanvero.taobao.bookstore.http.task.AutoLoginTask;
import com.lanvero.taobao.bookstore.http.task.IsBoughtItemTask;
import com.lanvero.taobao.bookstore.http.task.ItempayurlGetTask;
import com.lanvero.taobao.bookstore.http.task.TaskCallbackHandler;
import com.lanvero.taobao.bookstore.imagemanager.ImageLoader;
import com.lanvero.taobao.bookstore.log.Log;
import com.lanvero.taobao.bookstore.util.CommonUtil;
import com.lanvero.taobao.bookstore.util.FileUtils;
import com.lanvero.taobao.bookstore.widget.TaobaoProgressDilog;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on mContext, mTitle, displayBackBtn, addTask and removeTask from TaobaoBookStoreActivity;
 * every network call runs as an AsyncTask whose result handler updates the views on the UI thread.
 */
public class BookInfoActivity extends TaobaoBookStoreActivity {
	private AppSession mAppSession;
	private BookService mBookService;
	private BookmarkService mBookmarkService;

	private ImageView mCover_iv;
	private TextView mBookTitle_tv;
	private TextView mAuthor_tv;
	private TextView mPubtime_tv;
	private TextView mLeafCate_tv;
	private TextView mLikeNum_tv;
	private TextView mGotoDetail_tv;
	private TextView mBookDesc_tv;
	private Button mDownload_btn;
	private Button mGetMore_btn;
	private Button mComment_community_btn;

	private TaohuaBookBean mTaohuaBookBean;
	/**
	 * Taken from the serialized book in the intent extras. Every request task and the login intent
	 * send it, so it stays 0 when onCreate finishes early for missing data.
	 */
	private long item_id;
	/**
	 * Stays false until _setBookInfo parses the fetched price. Because GetBookInfoTask returns
	 * later, the bought check in onCreate always sees false here and runs whenever the user is
	 * logged in.
	 */
	private boolean isFree;
	/**
	 * Written only by setDownloadBtnText and copied into every Book built by createDownloadBook,
	 * so the queued download carries the mode shown on the button.
	 */
	private int probationType;
	private boolean isBought;
	private final String tag = "BookInfoActivity";
	/**
	 * Read from the "dobuy" extra, 0 when absent. At 999 a purchase starts as soon as the bought
	 * state is known. _doBuy sets 99 before opening login so that only then does the
	 * DOBUY_AND_LOGIN broadcast resume the purchase.
	 */
	private int isDoBuy = 0;
	/**
	 * Set only when BookPayActivity returns, so _checkCanDownForPay starts a download only after a
	 * payment round trip.
	 */
	private boolean isBackFromPay;
	/**
	 * True once IsBoughtItemTask has answered either way, or when a login broadcast resumes a
	 * purchase. _doBuy refuses to continue while it is false, and onPause clears it.
	 */
	private boolean isGetIsBouthtData;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private final int REQUEST_CODE_LOGIN = 1;
	private final int REQUEST_CODE_BUY = 2;

	private View.OnClickListener mListener;

	// ########################################评论##################################################
	ImageButton btn_love, btn_comment, btn_share;
	/**
	 * Overlay panel holding the comment list and the like, comment and share buttons;
	 * _displayComments toggles its visibility.
	 */
	View bookinfo_comments_ll;
	private ImageView comment_close_ib;
	private ListView comments_listview;
	private TaohuaItemCommentsListAdapter mItemCommentAdapter;
	/**
	 * One list instance shared with mItemCommentAdapter. The tasks add to it and clear it in place
	 * and never replace it, or the adapter would keep showing the old list.
	 */
	private ArrayList<TaohuaItemComment> mItemCommentList;
	private TextView comment_count_tv;
	private TextView nodata;
	private Dialog comment_dialog;

	boolean isShowComments;// 是否已显示评论
	private int like_and_comment = 0;// 0:默认值 1:喜欢 2:评论
	private boolean love_falg = true;// 是否有喜欢 false:表示已经添加过喜欢了
	private long mCurrentPage = 1;// 当前评论请求的页面
	private int comments_num;// 评论总条数
	private String comment_data;// 用户输入的评论
	/**
	 * Both receivers are registered during onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver myBroadcastReceiver, buyBroadcastReceiver;
	private IntentFilter intentFilter, buyFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before _initViews and _initCommentsViews look up their views.
		setContentView(R.layout.homepage_bookinfo_activity);
		displayBackBtn();
		mTitle.setText(getString(R.string.title_bookinfo));

		// ui init and get the book obj
		mAppSession = AppSession.getInstance();
		// Local database services, used by _doDownload to find, refresh or remove an earlier copy
		// of this book.
		mBookService = new BookService(mContext);
		mBookmarkService = new BookmarkService(mContext);
		// Views are bound before any task starts because the task result handlers write straight
		// into them; _initCommentsViews also registers myBroadcastReceiver.
		_initViews();
		_initCommentsViews();

		// getBooks params ,dobuy or read only
		Bundle ext = getIntent().getExtras();
		if (ext != null) {
			// getInt returns 0 when "dobuy" is missing, which leaves the page in plain view mode.
			isDoBuy = ext.getInt("dobuy");
		}

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			TaohuaBookBean bean = (TaohuaBookBean) bundle.getSerializable("book_item");
			if (bean != null) {
				item_id = bean.getItemId();
				// Details are fetched and the download service bound only when a book item is
				// present; _setBookInfo fills the page when the fetch returns.
				_loadBookInfoData();
				_doBindService();
			} else {
				CommonUtil.showToast(mContext, "没有图书数据!");
				// finish() does not end onCreate, so the bought check and receiver registration
				// below still run for a page that is closing.
				finish();
			}
		} else {
			CommonUtil.showToast(mContext, "没有图书数据!");
			finish();
		}

		// check user has bought the book or not
		if (!isFree && mAppSession.isLogin(mContext)) {
			Log.i(tag, "check user bought the book");
			// Its answer arrives in mTaskCallbackHandler, which sets isBought and also handles a
			// pending isDoBuy of 999.
			IsBoughtItemTask task = new IsBoughtItemTask(mContext, mAppSession.getUser(mContext), item_id,
					mTaskCallbackHandler);
			task.execute("");
		} else {
			setDownloadBtnText();
			// Logged out with isDoBuy 999: _doBuy sets isDoBuy to 99 and opens login, and
			// buyBroadcastReceiver continues the purchase afterwards.
			if (isDoBuy == 999) {
				_doBuy();
			}
		}

		// buy after login
		buyFilter = new IntentFilter();
		buyFilter.addAction("com.lanvero.taobao.bookstore.DOBUY_AND_LOGIN");
		buyBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				String action = intent.getAction();
				if (action != null) {

					System.out.println("进来111:" + isDoBuy);

					// The 99 check lets the broadcast resume only a purchase this page interrupted
					// for login. Setting the flag first lets _doBuy skip its "bought info failed"
					// dialog.
					if (action.equals("com.lanvero.taobao.bookstore.DOBUY_AND_LOGIN") && isDoBuy == 99) {
						isGetIsBouthtData = true;
						_doBuy();
					}
				}
			}
		};
		// Registered with the activity context, so it receives the broadcast only while this page
		// exists.
		registerReceiver(buyBroadcastReceiver, buyFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
		// Clears state when leaving the page. On returning from payment, onActivityResult runs
		// before onResume, so its immediate _checkCanDownForPay sees the cleared flag and the
		// download waits for the fresh IsBoughtItemTask answer.
		isBackFromPay = false;
		isGetIsBouthtData = false;
	}

	@Override
	protected void onDestroy() {
		// Exceptions are swallowed so that errors from unregistering or unbinding, for example
		// when onCreate finished before _doBindService ran, do not stop teardown.
		super.onDestroy();
		try {
			if (myBroadcastReceiver != null || buyBroadcastReceiver != null) {
				unregisterReceiver(myBroadcastReceiver);
				unregisterReceiver(buyBroadcastReceiver);
			}
			unbindService(_mServiceConnection);
		} catch (Exception e) {
		}

	}

	private void _initViews() {
		mCover_iv = (ImageView) findViewById(R.id.homepage_bookinfo_cover_iv);
		mBookTitle_tv = (TextView) findViewById(R.id.bookinfo_title_tv);
		mAuthor_tv = (TextView) findViewById(R.id.bookinfo_author_tv);
		mPubtime_tv = (TextView) findViewById(R.id.bookinfo_pubtime_tv);
		mLeafCate_tv = (TextView) findViewById(R.id.bookinfo_leaf_cate_tv);
		mLikeNum_tv = (TextView) findViewById(R.id.bookinfo_likenum_tv);
		mGotoDetail_tv = (TextView) findViewById(R.id.bookinfo_goto_detail_tv);
		mBookDesc_tv = (TextView) findViewById(R.id.bookinfo_desc_tv);
		mDownload_btn = (Button) findViewById(R.id.bookinfo_down_btn);
		mGetMore_btn = (Button) findViewById(R.id.bookinfo_like_more_btn);
		mComment_community_btn = (Button) findViewById(R.id.bookinfo_comments_btn);

		// One listener serves every button on the page and dispatches on the clicked view's id.
		mListener = new View.OnClickListener() {
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.bookinfo_down_btn:
					_doDownload();
					break;
				case R.id.book_detail_ll:
				case R.id.bookinfo_goto_detail_tv:
				case R.id.bookinfo_desc_tv:
					_gotoBookDetail();
					break;
				case R.id.bookinfo_like_more_btn:
					_gotoCommonActivity();
					break;
				case R.id.bookinfo_comments_btn:
					_displayComments(true);
					break;
				default:
					break;
				}
			}
		};

		mGotoDetail_tv.setOnClickListener(mListener);
		mBookDesc_tv.setOnClickListener(mListener);
		mGetMore_btn.setOnClickListener(mListener);
		mComment_community_btn.setOnClickListener(mListener);
		mDownload_btn.setOnClickListener(mListener);
		mDownload_btn.setOnClickListener(mListener);
		// The whole detail block also opens BookDetailActivity, the same as the "go to detail"
		// text and the description.
		findViewById(R.id.book_detail_ll).setOnClickListener(mListener);
	}

	// set download btn's text; 35: free, 34: bought, 33: not bought
	private void setDownloadBtnText() {
		// isFree is checked before isBought, so a free book gets 35 even when isBought is true.
		if (isFree) {
			probationType = 35;
			mDownload_btn.setText(getString(R.string.s_bookinfo_download_free));
		} else if (isBought) {
			probationType = 34;
			mDownload_btn.setText(getString(R.string.s_bookinfo_download_all));
		} else {
			probationType = 33;
			mDownload_btn.setText(getString(R.string.s_bookinfo_download_shidu));
		}
	}

	private void _gotoBookDetail() {
		// Does nothing until GetBookInfoTask has stored mTaohuaBookBean, so taps made during
		// loading are ignored.
		if (mTaohuaBookBean != null) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("book_item", mTaohuaBookBean);
			intent.putExtras(bundle);
			intent.setClass(mContext, BookDetailActivity.class);
			startActivity(intent);
		}
	}

	// ######################## KEY EVENT #############################
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsum = false;
		// Back closes an open comment panel instead of leaving the page; when the panel is closed,
		// back falls through to the base activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && isShowComments) {
			_displayComments(!isShowComments);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// D-pad keys are consumed here and never reach the base activity.
			return true;
		}
		isConsum = super.onKeyDown(keyCode, event);
		return isConsum;
	}

	// ############################## GET BOOK LOGIN BUY ###########################
	private void _doDownload() {
		// No download can start before the book details have loaded.
		if (mTaohuaBookBean == null) {
			return;
		}
		// A 33-mode download goes ahead without a session; modes 34 and 35 need login, and a
		// logged-out user is sent to AccountActivity instead.
		if (probationType == 33 || mAppSession.isLogin(mContext)) {

			// Looks for an earlier local copy by item id passed as a string.
			Book book = mBookService.findByItemID("" + mTaohuaBookBean.getItemId());
			if (book == null) {
				book = createDownloadBook();
				ImageLoader loader = new ImageLoader(mContext, ImageLoader.TYPE_CACHE);
				// The cover is copied from the image cache for the new bookshelf entry. If the
				// service has not connected yet, no download is queued and the page stays open.
				loader.copyCoverFile(book.getPicUrl());
				if (_mIRemoteServiceBind != null) {
					try {
						_mIRemoteServiceBind.addDownloadBook(book);
						gotoBookRack();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			} else {
				int prob = book.getProbationType();
				// A copy saved in 33 mode is replaced once the book becomes free or bought. Its
				// file, cover, database row and bookmarks are removed before a full download is
				// queued.
				if (prob == 33 && (isFree || isBought)) {
					FileUtils.deleteFile("TaobaoBookStore/books/" + book.getFileName());
					// The cover file is named by the decimal hashCode of the picture URL, which
					// can be negative, for example "-1543236".
					String coverName = String.valueOf(book.getPicUrl().hashCode());
					FileUtils.deleteFile("TaobaoBookStore/covers/" + coverName);
					mBookService.delete(book.getId());
					mBookmarkService.deleteByBookId(book.getId());
					Log.i(tag, "delete book file and db ,itemid = " + book.getId());

					book = createDownloadBook();
					if (_mIRemoteServiceBind != null) {
						try {
							_mIRemoteServiceBind.addDownloadBook(book);
							gotoBookRack();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				} else {
					// The book is already present: its serial is reset to the current time, the
					// same value createDownloadBook gives new records. The user is then offered a
					// jump to the bookshelf.
					mBookService.modifySerialById(book.getId(), System.currentTimeMillis());
					CommonUtil
							.creatAlertDialog(mContext, getString(R.string.dialog_title_info),
									getString(R.string.s_bookinfo_download_has), null, true,
									getString(R.string.dialog_ok), getString(R.string.dialog_cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											gotoBookRack();
										}
									}, null, 2).show();
				}
			}
		} else
			_doLoginTask();
	}

	private void gotoBookRack() {
		Intent intent = new Intent(mContext, MainActivity.class);
		// Tab index 1 of MainActivity is opened; this page finishes so back does not return to it.
		intent.putExtra("tab_no", 1);
		startActivity(intent);
		finish();
	}

	private Book createDownloadBook() {
		// Snapshot of mTaohuaBookBean in downloading state starting at position 0. Callers must
		// have the bean loaded because it is dereferenced without a check.
		Book book = new Book();
		book.setDownloadPosition(0);
		book.setSerial(System.currentTimeMillis());
		book.setItemId(mTaohuaBookBean.getItemId());
		book.setLocalStatus(TaobaoBookStoreConstant.BOOK_STATE_DOWNLOADING);
		book.setPicUrl(mTaohuaBookBean.getPicUrl());
		book.setProbationType(probationType);
		book.setTitle(mTaohuaBookBean.getTitle());
		book.setAuthor(mTaohuaBookBean.getAuthor());
		book.setDescription(mTaohuaBookBean.getDescription());
		book.setDocPages(mTaohuaBookBean.getDocPages());
		book.setFavorite(mTaohuaBookBean.getFavorite());
		book.setLeafCateId(mTaohuaBookBean.getLeafCateId());
		book.setLeafCateName(mTaohuaBookBean.getLeafCateName());
		book.setPrice(mTaohuaBookBean.getPrice());
		book.setPublishDate(mTaohuaBookBean.getPublishDate());
		book.setPublisher(mTaohuaBookBean.getPublisher());
		return book;
	}

	private void _doBuy() {
		// Three gates in order: login, a known bought state, then not already bought. Only after
		// all three is a payment URL requested.
		if (!mAppSession.isLogin(mContext)) {
			// Marks the purchase as pending so buyBroadcastReceiver calls _doBuy again after
			// login.
			isDoBuy = 99;
			_doLoginTask();
		} else {
			if (!isGetIsBouthtData) {
				CommonUtil.creatAlertDialog(mContext, getString(R.string.dialog_title_info),
						getString(R.string.s_bookinfo_get_bought_info_fail), null, true, null, null, null, null,
						1).show();
			} else {
				if (isBought) {
					CommonUtil.creatAlertDialog(mContext, getString(R.string.dialog_title_info),
							getString(R.string.s_bookinfo_buy_has_bought), null, true, null, null, null, null,
							1).show();
				} else {
					ItempayurlGetTask task = new ItempayurlGetTask(mContext, mAppSession.getUser(mContext), item_id,
							new TaskCallbackHandler<String>() {
								@Override
								protected void doCallback(String data) {
									// A null or empty URL counts as failure and shows a dialog;
									// otherwise BookPayActivity opens with the URL.
									if (data != null && !data.equals(""))
										_gotoPay(data);
									else {
										CommonUtil.creatAlertDialog(mContext, getString(R.string.dialog_title_info),
												getString(R.string.s_bookinfo_buy_getpayurl_fail), null, true, null,
												null, null, null, 1).show();
									}
								}
							});
					task.execute("");
					addTask(task);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning activity re-runs the bought check, whatever the request or result code,
		// since login or payment may have changed it. A logged-out or free result only refreshes
		// the button text.
		if (!isFree && mAppSession.isLogin(mContext)) {
			Log.i(tag, "check user bought the book");
			IsBoughtItemTask task = new IsBoughtItemTask(mContext, mAppSession.getUser(mContext), item_id,
					mTaskCallbackHandler);
			task.execute("");
		} else {
			setDownloadBtnText();
		}
		switch (requestCode) {
		case REQUEST_CODE_LOGIN:
			// Login results are only logged; pending like, comment and buy actions continue
			// through the broadcast receivers instead.
			Log.i(tag, "onActivityResult_REQUEST_CODE_LOGIN ,ande resultCode = " + resultCode);
			break;
		case REQUEST_CODE_BUY:
			Log.i(tag, "onActivityResult_REQUEST_CODE_BUY ,ande resultCode = " + resultCode);
			// Set before the check so the download can start, either here or later from the
			// IsBoughtItemTask callback that calls _checkCanDownForPay too.
			isBackFromPay = true;
			_checkCanDownForPay();
			break;
		}
	}

	private void _checkCanDownForPay() {
		// A download follows only a payment round trip with a fresh bought answer that says
		// bought; any other combination does nothing.
		if (isBackFromPay && isGetIsBouthtData) {
			if (isBought) {
				_doDownload();
			}
		}
	}

	private void _doLoginTask() {
		// Sends the item id to the login page, and the result comes back under REQUEST_CODE_LOGIN.
		startActivityForResult(new Intent(mContext, AccountActivity.class).putExtra("book_id", item_id),
				REQUEST_CODE_LOGIN);
	}

	private void _gotoPay(String url) {
		Intent intent = new Intent(mContext, BookPayActivity.class);
		Bundle bundle = new Bundle();
		// BookPayActivity receives the same Book snapshot a download would use, together with the
		// payment URL.
		bundle.putSerializable("book_item", createDownloadBook());
		bundle.putString("pay_url", url);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_BUY);
	}

	// GET MORE BOOKINFO
	private void _gotoCommonActivity() {
		if (mTaohuaBookBean != null) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Opens a list of books in the same leaf category, tagged with this page's action
			// string.
			bundle.putString("category_id", "" + mTaohuaBookBean.getLeafCateId());
			bundle.putString("from_action", "com.lanvero.taobao.bookstore.action.BOOKINFO");
			bundle.putString("category_name", "类似书籍");
			intent.putExtras(bundle);
			intent.setClass(mContext, CommonBooksListActivity.class);
			startActivity(intent);
		}
	}

	// #########################################DATA LOAD AND DISPLAY
	// ###################################

	private void _setBookInfo(TaohuaBookBean book) {
		if (book != null) {
			// set cover
			ImageLoader loader = new ImageLoader(mContext, ImageLoader.TYPE_CACHE);
			// The cover is loaded through the cached image loader straight into the cover view.
			loader.download(book.getPicUrl(), mCover_iv);

			// set probation btn
			try {
				// A price of "0" or "0.00" gives true and "12.5" gives false; text that cannot be
				// parsed as a number counts as paid.
				isFree = Double.parseDouble(book.getPrice()) <= 0;
			} catch (NumberFormatException e) {
				isFree = false;
			}
			// Recomputed here because isFree was still false when onCreate first set the button.
			setDownloadBtnText();

			// set txt
			mBookTitle_tv.setText(book.getTitle());
			mAuthor_tv.setText(book.getAuthor());
			mLeafCate_tv.setText("" + book.getLeafCateName());
			mLikeNum_tv.setText("" + book.getFavorite());
			mBookDesc_tv.setText(book.getDescription());
		}
	}

	/**
	 * Null until onServiceConnected runs, and _doDownload checks it before queuing, so downloads
	 * need the bind from onCreate to have completed.
	 */
	private IRemoteService _mIRemoteServiceBind = null;
	private ServiceConnection _mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			_mIRemoteServiceBind = IRemoteService.Stub.asInterface(service);
			Log.i("RemoteService", "bind to download service ok");
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}
	};

	private void _doBindService() {
		Intent serviceIntent = new Intent("com.lanvero.taobao.bookstore.download.service.IRemoteService");
		// Setting the package limits the action intent to this app's own service; BIND_AUTO_CREATE
		// starts the service if it is not running.
		serviceIntent.setPackage(getPackageName());
		bindService(serviceIntent, _mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private void _loadBookInfoData() {
		// Also called by the retry button of the error dialog, and each call starts a new task.
		GetBookInfoTask task = new GetBookInfoTask(mContext, item_id);
		task.execute("");
		addTask(task);
	}

	/**
	 * The other three tasks in this class follow the same pattern. doInBackground posts one
	 * request and keeps the transport code in responseCode; onPostExecute, on the UI thread,
	 * closes the progress dialog and checks the transport code, then the API code.
	 */
	class GetBookInfoTask extends AsyncTask<String, Void, TaohuaItemdetailGetResponse> {
		TaobaoProgressDilog dialog;
		private int responseCode;
		private Context context;
		private long id;

		public GetBookInfoTask(Context context, long id) {
			this.context = context;
			this.id = id;
		}

		@Override
		protected TaohuaItemdetailGetResponse doInBackground(String... params) {
			TaobaoHttpClient client = new TaobaoHttpClient();
			TaohuaItemdetailGetRequest request = new TaohuaItemdetailGetRequest();
			request.setItemId(id);
			TaohuaItemdetailGetResponse tabaoResponse = new TaohuaItemdetailGetResponse();
			try {
				// On an exception responseCode keeps its previous value and the unfilled response
				// object is still returned, so onPostExecute decides by responseCode.
				responseCode = client.doTopApiPost(request, tabaoResponse);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tabaoResponse;
		}

		@Override
		protected void onPostExecute(TaohuaItemdetailGetResponse response) {
			removeTask(this);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (responseCode == TaobaoHttpClient.RESPONSE_CODE_SUC) {
				Log.i(tag, "TaohuaItemdetailGetResponse ===responseCode == TaobaoHttpClient.RESPONSE_CODE_SUC");
				// With transport success but an API code other than SUCESS, nothing is shown and
				// the page stays empty.
				if (response != null
						&& response.getResponseCode() == ITaobaoBookStroeResponse.TaobaoApiResponseCode.SUCESS) {
					mTaohuaBookBean = response.getTaohuaBookBean();
					_setBookInfo(mTaohuaBookBean);
				}
			} else {
				String msg = getString(R.string.dialog_msg_network_exception);
				// A server failure gets its own message; every other transport code is reported as
				// a network error, and Retry starts a new fetch.
				if (responseCode == TaobaoHttpClient.RESPONSE_CODE_SERVER_FAIL) {
					msg = getString(R.string.dialog_msg_server_exception);
				}
				CommonUtil
						.creatAlertDialog(mContext, getString(R.string.dialog_title_info), msg, null, true,
								getString(R.string.dialog_btn_retry), getString(R.string.dialog_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										_loadBookInfoData();
									}
								}, null, 2).show();
			}

		}

		@Override
		protected void onPreExecute() {
			// Shown before the request starts and dismissed first thing in onPostExecute.
			dialog = new TaobaoProgressDilog(mContext, this, null);
			dialog.show();
		}
	}

	/**
	 * Shared by the IsBoughtItemTask runs from onCreate and onActivityResult. doSucess records the
	 * book as bought and doFail as not bought, and both mark the bought state as known.
	 */
	TaskCallbackHandler mTaskCallbackHandler = new TaskCallbackHandler() {
		private TaobaoProgressDilog dialog;

		@Override
		protected void doPre() {
			super.doPre();
			// The progress dialog is created once and reused by every check.
			if (dialog == null) {
				dialog = new TaobaoProgressDilog(mContext, null, null);
			}
			dialog.show();
		}

		@Override
		protected void doPost() {
			super.doPost();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void doSucess() {
			super.doSucess();
			isGetIsBouthtData = true;
			// Order matters: flags first, then the button text and payment check, so that _doBuy
			// below sees the known, current state.
			isBought = true;
			setDownloadBtnText();
			_checkCanDownForPay();
			Log.i(tag, "the user: " + AppSession.getInstance().getUser(mContext).getName() + " , has bought this book");
			if (isDoBuy == 999) {
				// Reset before _doBuy so a later bought check, for example after onActivityResult,
				// does not start another purchase.
				isDoBuy = 0;
				_doBuy();
			}
		}

		@Override
		protected void doFail() {
			super.doFail();
			// A failed check counts as a known "not bought" answer, so _doBuy can continue to the
			// payment URL request.
			isGetIsBouthtData = true;
			isBought = false;
			setDownloadBtnText();
			_checkCanDownForPay();
			Log.i(tag, "the user: " + AppSession.getInstance().getUser(mContext).getName()
					+ " , has not bought this book");
			if (isDoBuy == 999) {
				isDoBuy = 0;
				_doBuy();
			}
		}
	};

	// ****************************************** COMMENTS
	// **************************************
	/**
	 * 初始化评论 界面
	 */
	private void _initCommentsViews() {
		bookinfo_comments_ll = (View) findViewById(R.id.bookinfo_comments_ll);
		btn_love = (ImageButton) findViewById(R.id.btn_love);
		btn_comment = (ImageButton) findViewById(R.id.btn_comment);
		btn_share = (ImageButton) findViewById(R.id.btn_share);
		comment_count_tv = (TextView) findViewById(R.id.comment_count_tv);
		comment_close_ib = (ImageView) findViewById(R.id.comment_close_ib);
		comments_listview = (ListView) findViewById(R.id.comments_listview);
		nodata = (TextView) findViewById(R.id.no_data_tv);
		// Default count text; GetTaohuaItemCommentsTask replaces it only when the total is above
		// zero.
		comment_count_tv.setText("共有0条评论");
		nodata.setText(getString(R.string.no_data_nocomment));
		// 注册喜欢 ，评论 广播
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.lanvero.taobao.bookstore.LIKE_AND_LOGIN");
		intentFilter.addAction("com.lanvero.taobao.bookstore.COMMENT_AND_LOGIN");
		myBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				String action = intent.getAction();
				if (action != null) {
					// like_and_comment makes the broadcast resume only the action this page
					// started before login, and it is reset to 0 first so a repeated broadcast
					// does nothing.
					if (action.equals("com.lanvero.taobao.bookstore.LIKE_AND_LOGIN") && like_and_comment == 1) {
						like_and_comment = 0;
						_startAddLikeTask();
					} else if (action.equals("com.lanvero.taobao.bookstore.COMMENT_AND_LOGIN")
							&& like_and_comment == 2) {
						like_and_comment = 0;
						_addComment();

					}
				}

			}
		};
		registerReceiver(myBroadcastReceiver, intentFilter);

		View.OnClickListener listenerComment = new View.OnClickListener() {
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.comment_close_ib:
					_displayComments(false);
					break;
				case R.id.btn_love:
					// love_falg turns false after a successful like. The next tap only shows a
					// toast and disables the button.
					if (love_falg) {
						_doAddLove();
					} else {
						Toast.makeText(BookInfoActivity.this, "已经添加过喜欢了", Toast.LENGTH_SHORT).show();
						btn_love.setClickable(false);
					}
					break;
				case R.id.btn_comment:
					_doAddComment();
					break;
				case R.id.btn_share:
					_doShare();
					break;
				default:
					break;
				}
			}
		};
		btn_love.setOnClickListener(listenerComment);
		btn_comment.setOnClickListener(listenerComment);
		btn_share.setOnClickListener(listenerComment);
		comment_close_ib.setOnClickListener(listenerComment);

		mItemCommentList = new ArrayList<TaohuaItemComment>();
		mItemCommentAdapter = new TaohuaItemCommentsListAdapter(mContext, mItemCommentList);
		comments_listview.setAdapter(mItemCommentAdapter);

	}

	/**
	 * 显示评论
	 */
	private void _displayComments(boolean isShow) {
		isShowComments = isShow;
		// Hidden with INVISIBLE; the panel stays in the layout either way.
		bookinfo_comments_ll.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		// Comments load only when the panel opens with an empty list, so reopening it does not
		// fetch again.
		if (isShowComments && mItemCommentList.size() <= 0) {
			_startLoadCommentsTask();
		}
	}

	/**
	 * 添加喜欢
	 */
	private void _doAddLove() {
		if (!mAppSession.isLogin(mContext)) {
			// Records a pending like for myBroadcastReceiver to resume after login.
			like_and_comment = 1;
			_doLoginTask();
		} else {
			_startAddLikeTask();
		}
	}

	/**
	 * 添加评论
	 */
	private void _doAddComment() {
		if (!mAppSession.isLogin(mContext)) {
			// Records a pending comment for myBroadcastReceiver to resume after login.
			like_and_comment = 2;
			_doLoginTask();
		} else {
			_addComment();
		}
	}
	/**
	 * 添加评论
	 */
	private void _addComment() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.homepage_add_bookcomment, null);
		// A new dialog is built on every call and kept in comment_dialog so
		// AddTaohuaItemCommentsTask can dismiss it on success.
		comment_dialog = new Dialog(mContext, R.style.PopupAnimation_1);
		comment_dialog.setContentView(view);

		final EditText commentText = (EditText) view.findViewById(R.id.book_comment_data);
		Button add = (Button) view.findViewById(R.id.book_comment_add_btn);
		add.setFocusable(false);
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Kept in comment_data because the retry dialog and doAutoLogin resend the same
				// text later. A blank or whitespace-only entry shakes the field instead.
				comment_data = commentText.getText().toString();
				if (comment_data == null || comment_data.trim().equals("")) {
					CommonUtil.sharkView(mContext, commentText, "评论内容不能为空");
				} else {
					_startAddCommentTask();
				}

			}
		});

		Button cancel = (Button) view.findViewById(R.id.book_comment_cancel_btn);
		cancel.setFocusable(false);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				comment_dialog.dismiss();
			}
		});
		comment_dialog.show();
	}

	/**
	 * 分享
	 */
	private void _doShare() {
		// Sharing needs a session too, and a logged-out user is sent to login without anything
		// being queued. Once logged in, nothing happens until the book details have loaded.
		if (!mAppSession.isLogin(mContext)) {
			_doLoginTask();
		} else if (mTaohuaBookBean != null) {
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, "来自淘宝书城的分享");
			i.putExtra(android.content.Intent.EXTRA_TEXT, "来自淘宝书城的分享 : " + mTaohuaBookBean.getTitle());
			mContext.startActivity(Intent.createChooser(i, "我要分享到"));
		}
	}

	/**
	 * 评论加载
	 */
	private void _startLoadCommentsTask() {
		// The task reads mCurrentPage when it runs in the background, so callers must set the page
		// before starting it.
		GetTaohuaItemCommentsTask task = new GetTaohuaItemCommentsTask(mContext, item_id);
		task.execute("");

		addTask(task);
	}

	/**
	 * 添加评论
	 */
	private void _startAddCommentTask() {
		// comment_data is captured when the task is built; later edits in the dialog do not change
		// this request.
		AddTaohuaItemCommentsTask task = new AddTaohuaItemCommentsTask(mContext, item_id, comment_data);
		task.execute("");

		addTask(task);
	}
	/**
	 * 自动登录
	 */
	private void doAutoLogin() {
		// After a successful automatic login the pending comment is sent again; a failed login
		// ends silently.
		AutoLoginTask task = new AutoLoginTask(mContext,mAppSession.getUser(mContext),new AutoLoginHandler() {

			@Override
			protected void doAutoLoginSucess() {
				_startAddCommentTask();
			}
			@Override
			protected void doAutoLoginFail() {
			}
		});
		task.execute("");
	}

	/**
	 * 添加喜欢
	 */

	private void _startAddLikeTask() {
		AddTaohuaItemLikeTask task = new AddTaohuaItemLikeTask(mContext, item_id);
		task.execute("");

		addTask(task);
	}

	/**
	 * 获取 添加喜欢
	 * 
	 */

	class AddTaohuaItemLikeTask extends AsyncTask<String, Void, TaohuaItemLikeResponse> {
		TaobaoProgressDilog dialog;
		private int responseCode;
		private Context context;
		private long id;

		public AddTaohuaItemLikeTask(Context context, long id) {
			this.context = context;
			this.id = id;
		}

		@Override
		protected TaohuaItemLikeResponse doInBackground(String... params) {
			TaobaoHttpClient client = new TaobaoHttpClient();
			TaohuaItemLikeRequest request = new TaohuaItemLikeRequest();
			request.setItemId(id);
			TaohuaItemLikeResponse tabaoResponse = new TaohuaItemLikeResponse();
			try {
				responseCode = client.doTopApiPost(request, tabaoResponse);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tabaoResponse;
		}

		@Override
		protected void onPostExecute(TaohuaItemLikeResponse response) {
			removeTask(this);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (responseCode == TaobaoHttpClient.RESPONSE_CODE_SUC) {
				Log.i(tag, "TaohuaItemdetailGetResponse ===responseCode == TaobaoHttpClient.RESPONSE_CODE_SUC");
				if (response != null
						&& response.getResponseCode() == ITaobaoBookStroeResponse.TaobaoApiResponseCode.SUCESS) {
					String result = response.getLikeResult();

					// Only the exact text "success" counts; any other result, including null,
					// leaves the button unchanged.
					if (result != null && result.equals("success")) {
						btn_love.setVisibility(View.VISIBLE);
						btn_love.setBackgroundResource(R.drawable.btn_yi_love_normal);
						love_falg = false;
						// Static flag in TaobaoBookStoreConstant, so it stays set after this page
						// closes.
						TaobaoBookStoreConstant.LIKE_SUCCESS = true;
					}

				}
			} else {
				String msg = getString(R.string.dialog_msg_network_exception);
				if (responseCode == TaobaoHttpClient.RESPONSE_CODE_SERVER_FAIL) {
					msg = getString(R.string.dialog_msg_server_exception);
				}
				CommonUtil
						.creatAlertDialog(mContext, getString(R.string.dialog_title_info), msg, null, true,
								getString(R.string.dialog_btn_retry), getString(R.string.dialog_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										_startAddLikeTask();
									}
								}, null, 2).show();
			}

		}

		@Override
		protected void onPreExecute() {
			dialog = new TaobaoProgressDilog(mContext, this, "服务器通讯中");
			dialog.show();
		}
	}

	/**
	 * 获 添加评论
	 * 
	 */

	class AddTaohuaItemCommentsTask extends AsyncTask<String, Void, TaohuaItemcommentAddResponse> {
		TaobaoProgressDilog dialog;
		private int responseCode;
		private Context context;
		private long id;
		private String data;

		public AddTaohuaItemCommentsTask(Context context, long id, String data) {
			this.context = context;
			this.id = id;
			this.data = data;
		}

		@Override
		protected TaohuaItemcommentAddResponse doInBackground(String... params) {
			TaobaoHttpClient client = new TaobaoHttpClient();
			TaohuaItemcommentAddRequest request = new TaohuaItemcommentAddRequest();
			request.setItemId(id);
			request.setComment(data);
			// Reads the logged-in user on the background thread; this path starts only from
			// _addComment, which requires a session.
			request.setSession(mAppSession.getUser(mContext).getTopSession());
			TaohuaItemcommentAddResponse tabaoResponse = new TaohuaItemcommentAddResponse();
			try {
				responseCode = client.doTopApiPost(request, tabaoResponse);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tabaoResponse;
		}

		@Override
		protected void onPostExecute(TaohuaItemcommentAddResponse response) {
			removeTask(this);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (responseCode == TaobaoHttpClient.RESPONSE_CODE_SUC) {
				Log.i(tag, "TaohuaItemdetailGetResponse ===responseCode == TaobaoHttpClient.RESPONSE_CODE_SUC");
				if (response != null
						&& response.getResponseCode() == ITaobaoBookStroeResponse.TaobaoApiResponseCode.SUCESS) {
					String result = response.getAddCommentResult();
					String msg = "对不起，添加评论失败";
					if (result != null && result.equals("success")) {
						// After a successful post the list restarts at page 1 and is cleared
						// before reloading, so the new comment appears without duplicates.
						mCurrentPage = 1;
						mItemCommentList.clear();
						_startLoadCommentsTask();
						comment_dialog.dismiss();

					} else {
						CommonUtil.creatAlertDialog(mContext, mContext.getString(R.string.dialog_title_info), msg, null,
								true, mContext.getString(R.string.dialog_btn_gotit), null, null, null,
								1).show();
					}
				} else if (response != null
						&& response.getResponseCode() == ITaobaoBookStroeResponse.TaobaoApiResponseCode.SERVER_ERROR) {
					Log.i(tag, "session key invaild");
					/*
					 * 如果是session 失效过了，则自登录
					 */
					if(response.getServerErrCode()!=null&&response.getServerErrCode().equals("27")){
						doAutoLogin();
					}
				}
			} else {
				String msg = getString(R.string.dialog_msg_network_exception);
				if (responseCode == TaobaoHttpClient.RESPONSE_CODE_SERVER_FAIL) {
					msg = getString(R.string.dialog_msg_server_exception);
				}
				CommonUtil
						.creatAlertDialog(mContext, getString(R.string.dialog_title_info), msg, null, true,
								getString(R.string.dialog_btn_retry), getString(R.string.dialog_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										_startAddCommentTask();
									}
								}, null, 2).show();
			}

		}

		@Override
		protected void onPreExecute() {
			dialog = new TaobaoProgressDilog(mContext, this, "服务器通讯中");
			dialog.show();
		}
	}

	/**
	 * 获取评论
	 * 
	 */

	class GetTaohuaItemCommentsTask extends AsyncTask<String, Void, TaohuaItemcommentsGetResponse> {
		TaobaoProgressDilog dialog;
		private int responseCode;
		private Context context;
		private long id;

		public GetTaohuaItemCommentsTask(Context context, long id) {
			this.context = context;
			this.id = id;
		}

		@Override
		protected TaohuaItemcommentsGetResponse doInBackground(String... params) {
			TaobaoHttpClient client = new TaobaoHttpClient();
			TaohuaItemcommentsGetRequest request = new TaohuaItemcommentsGetRequest();
			request.setItemId(id);
			request.setPageNo(mCurrentPage);
			// Requests page mCurrentPage with 15 comments per page.
			request.setPageSize(15L);
			TaohuaItemcommentsGetResponse tabaoResponse = new TaohuaItemcommentsGetResponse();
			try {
				responseCode = client.doTopApiPost(request, tabaoResponse);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tabaoResponse;
		}

		@Override
		protected void onPostExecute(TaohuaItemcommentsGetResponse response) {
			removeTask(this);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (responseCode == TaobaoHttpClient.RESPONSE_CODE_SUC) {
				Log.i(tag, "TaohuaItemdetailGetResponse ===responseCode == TaobaoHttpClient.RESPONSE_CODE_SUC");
				if (response != null
						&& response.getResponseCode() == ITaobaoBookStroeResponse.TaobaoApiResponseCode.SUCESS) {
					List<TaohuaItemComment> list = response.getTaohuaItemCommentList();

					// Results are appended to the shared list; an empty page leaves the list and
					// adapter as they were.
					if (list != null && list.size() > 0) {
						mItemCommentList.addAll(list);
						mItemCommentAdapter.notifyDataSetChanged();

					}
					comments_num = response.getTotalCommentsNum();

					// The text changes only for a positive total, so with 23 comments it reads
					// "共有23条评论" and with 0 the previous text remains.
					if (comments_num > 0) {
						comment_count_tv.setText("共有" + comments_num + "条评论");
					}
				}
			} else {
				String msg = getString(R.string.dialog_msg_network_exception);
				if (responseCode == TaobaoHttpClient.RESPONSE_CODE_SERVER_FAIL) {
					msg = getString(R.string.dialog_msg_server_exception);
				}
				CommonUtil
						.creatAlertDialog(mContext, getString(R.string.dialog_title_info), msg, null, true,
								getString(R.string.dialog_btn_retry), getString(R.string.dialog_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										_startLoadCommentsTask();
									}
								}, null, 2).show();

			}
			// Runs after success and error alike, so the empty-list message follows what the list
			// actually holds.
			nodata.setVisibility(mItemCommentList.size() > 0 ? View.INVISIBLE : View.VISIBLE);
		}

		@Override
		protected void onPreExecute() {
			dialog = new TaobaoProgressDilog(mContext, this, null);
			dialog.show();
		}
	}

}

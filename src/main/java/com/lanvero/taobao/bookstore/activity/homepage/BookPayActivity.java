/*
 * Shows a payment page in a WebView and, once a loaded page matches the purchase-success URL,
 * turns the title bar's right button into a shortcut that queues the bought book for download and
 * opens the bookshelf tab. The download service is bound in onCreate and unbound in onDestroy, and
 * its interface exists only after onServiceConnected runs, so the download step enqueues nothing
 * while it is still null. The launching intent must carry a non-empty "pay_url" and a "book_item"
 * parcel. The isBuy flag, set from either page callback, stops back navigation once payment has
 * succeeded.
 */
package com.lanvero.taobao.bookstore.activity.homepage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvero.taobao.bookstore.MainActivity;
import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.activity.basic.TaobaoBookStoreActivity;
import com.lanvero.taobao.bookstore.db.service.BookService;
import com.lanvero.taobao.bookstore.db.service.BookmarkService;
import com.lanvero.taobao.bookstore.domain.Book;
import com.lanvero.taobao.bookstore.download.service.IRemoteService;
import com.lanvero.taobao.bookstore.imagemanager.ImageLoader;
import com.lanvero.taobao.bookstore.log.Log;
import com.lanvero.taobao.bookstore.util.CommonUtil;
import com.lanvero.taobao.bookstore.util.FileUtils;
import com.lanvero.taobao.bookstore.widget.TaobaoProgressDilog;

/**
 *图书支付
 *
 *
 */
public class BookPayActivity extends TaobaoBookStoreActivity {

	private String tag = "BookPayActivity";
	private WebView mPayWebView;
	private TaobaoProgressDilog dialog;
	private String url;
	private boolean isBuy;
	private Book mBook;
	/**
	 * Split at its first '/' into a host part and a path part by _isBuySuccessUrl.
	 */
	private final String BUY_SUCESS_URL = "hua.taobao.com/buynow/wireLessPayResult.htm";
	/**
	 * Must match one whole '&'-separated query parameter, not just appear somewhere in the query.
	 */
	private final String BUY_SUCESS_KEY = "result=success";
	
	/**
	 * Null until onServiceConnected, so every use checks it first.
	 */
	private IRemoteService _mIRemoteServiceBind = null;
    private ServiceConnection _mServiceConnection = new ServiceConnection() {
    	public void onServiceConnected(ComponentName name, IBinder service) {
    		_mIRemoteServiceBind = IRemoteService.Stub.asInterface(service);
    		Log.i("RemoteService","bind to download service ok");
    	}
    	public void onServiceDisconnected(ComponentName name) {
    	}
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_bookpay_activity);
		mTitle.setText("支付页面");
		displayBackBtn();
		mTitleButton_right.setVisibility(View.INVISIBLE);
		mTitleButton_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		
		_doBindService();
		
		mPayWebView = (WebView) findViewById(R.id.taobao_pay_wv);
		
		  dialog = new TaobaoProgressDilog(mContext, null, "加载数据...");
		  
		  mPayWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading each link in this same WebView and returning true keeps the whole
					// payment flow inside the activity.
					view.loadUrl(url);
					Log.i(tag,"webview url ,shouldOverrideUrlLoading = "+url);
					return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					if (url != null) {
						// Checking here as well as in onPageStarted lets the button appear even
						// when only one of the two callbacks sees the success URL; a second call
						// just sets the same listener again.
						if (_isBuySuccessUrl(url)) {
							isBuy = true;
							_onDisplayBookRackBtn();
						}
					}
					Log.i(tag,"webview url , onPageFinished url = "+url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Shown on every page start and dismissed in onPageFinished, so redirects each
				// show it again.
				dialog.show();
				if (url != null) {
					if (_isBuySuccessUrl(url)) {
						isBuy = true;
						_onDisplayBookRackBtn();
					}
				}
				Log.i(tag,"webview url , onPageStarted url = "+url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		 
		 Bundle bundle = getIntent().getExtras();
		 // An empty "pay_url" counts as missing.
		 if (bundle != null && bundle.getString("pay_url") != null && !bundle.getString("pay_url").equals("")) {
			 url = bundle.getString("pay_url");
			 mBook = bundle.getParcelable("book_item");
			 if (mBook == null) {
				 CommonUtil.showToast(mContext, "没有图书信息");
				 this.finish();
			 }
			 mPayWebView.loadUrl(url);
		 }else {
			 CommonUtil.showToast(mContext, "没有支付链接信息");
			 // RESULT_OK is returned even when there was no URL to pay with.
			 setResult(RESULT_OK);
			 this.finish();
		 }
	}
	
	/**
	 * The scheme must be http or https in any case, the host is lowercased, and the path is
	 * compared exactly. The query is taken encoded and split on '&'. Example: host "m." plus the
	 * success host passes by suffix, but the success host with "x" glued directly in front fails.
	 * A query of "a=1&result=success" passes, while "result=successful" fails.
	 */
	private boolean _isBuySuccessUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		String path = uri.getPath();
		String query = uri.getEncodedQuery();
		if (scheme == null || host == null || path == null || query == null) {
			return false;
		}
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
			return false;
		}
		int slash = BUY_SUCESS_URL.indexOf('/');
		String successHost = BUY_SUCESS_URL.substring(0, slash);
		// substring(slash) keeps the leading '/', matching the form Uri.getPath returns.
		String successPath = BUY_SUCESS_URL.substring(slash);
		host = host.toLowerCase();
		if (!host.equals(successHost) && !host.endsWith("." + successHost)) {
			return false;
		}
		if (!path.equals(successPath)) {
			return false;
		}
		for (String param : query.split("&")) {
			if (param.equals(BUY_SUCESS_KEY)) {
				return true;
			}
		}
		return false;
	}
	
	private void goBack(){
		// Once isBuy is true, back does nothing, so the only way on is the bookshelf button.
		if (!isBuy) {
			if (mPayWebView.canGoBack()) {
				mPayWebView.goBack();
			}else {
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			// The back key is always consumed, even when goBack ignores it.
			result = true;
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private void _onDisplayBookRackBtn() {
		mTitleButton_right.setBackgroundResource(R.drawable.button_my_bookshlef);
		mTitleButton_right.setVisibility(View.VISIBLE);
		mTitleButton_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_doDownload();
			}
		});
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
		try {
			// unbindService throws if the bind never succeeded; the exception is swallowed so
			// destruction completes.
			unbindService(_mServiceConnection);
		} catch (Exception e) {
		}
	}
	
	private void _doDownload(){
		if (mBook != null) {
			BookService mBookService = new BookService(mContext);
			Book book = mBookService.findByItemID(""+mBook.getItemId());
			// No stored copy: the cover is copied from the image cache, then the book is queued
			// for download.
			if (book == null) {
				ImageLoader loader = new ImageLoader(mContext, ImageLoader.TYPE_CACHE);
				loader.copyCoverFile(mBook.getPicUrl());
				if (_mIRemoteServiceBind != null) {
					try {
						_mIRemoteServiceBind.addDownloadBook(mBook);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}else {
				int prob = book.getProbationType();
				BookmarkService mBookmarkService = new BookmarkService(mContext);
				// 33: the stored copy is only a trial, replace it with the bought book
				if (prob == 33) {
					FileUtils.deleteFile("TaobaoBookStore/books/"+book.getFileName());
					// The cover file is named by the decimal hashCode of the picture URL.
					String coverName = String.valueOf(book.getPicUrl().hashCode());
					FileUtils.deleteFile("TaobaoBookStore/covers/"+coverName);
					mBookService.delete(book.getId());
					// Bookmarks are removed with the row so none refer to the deleted book id.
					mBookmarkService.deleteByBookId(book.getId());
					Log.i(tag, "delete book file and db ,itemid = "+book.getId());
					if (_mIRemoteServiceBind != null) {
						try {
							_mIRemoteServiceBind.addDownloadBook(mBook);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}else {
					// Any other stored copy is kept and only has its serial stamped with the
					// current time in milliseconds.
					mBookService.modifySerialById(mBook.getId(), System.currentTimeMillis());
				}
			}
			// Reached in all three branches, even when the download service was not bound.
			gotoBookRack();
		}
	}
	
	private void gotoBookRack(){
		Intent intent = new Intent(mContext,MainActivity.class);
		intent.putExtra("tab_no", 1);
		startActivity(intent);
		finish();
	}
	
	private void _doBindService(){
		Intent serviceIntent = new Intent("com.lanvero.taobao.bookstore.download.service.IRemoteService");
		// Restricting the action to this app's package makes the intent explicit, which
		// bindService requires from Android 5.0.
		serviceIntent.setPackage(getPackageName());
		this.bindService(serviceIntent,
				_mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}
	
}

/*
 * Runs a background download queue for books as an Android service. Books come from the database
 * at creation and from bound clients through addDownloadBook. A DownloadManager thread takes one
 * book at a time from mDownloadBookList and posts it to mHandler, which starts a
 * BookDownloadThread to resolve a URL and fetch the file. The download thread reports back only
 * through handler messages. Those messages update registered callbacks, broadcast completion, park
 * failed books in mWaitDownloadBookList or schedule a retry, and clear isTaskRunning so the
 * manager can take the next book. Parked books go back into the queue on a login broadcast or when
 * connectivity returns.
 */
package com.lanvero.taobao.bookstore.download.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.widget.RemoteViews;

import com.lanvero.taobao.bookstore.common.AppSession;
import com.lanvero.taobao.bookstore.common.TaobaoBookStoreConstant;
import com.lanvero.taobao.bookstore.db.service.BookService;
import com.lanvero.taobao.bookstore.domain.Book;
import com.lanvero.taobao.bookstore.exception.ApiException;
import com.lanvero.taobao.bookstore.log.Log;
import com.lanvero.taobao.bookstore.util.AtsUtils;
import com.lanvero.taobao.bookstore.util.CommonUtil;
import com.lanvero.taobao.bookstore.util.LoginUtil;
import com.lanvero.taobao.bookstore.util.NetWorkUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 *  下载service到核心类
 */
public class TaobaoBookStoreDownloadService extends Service {

	private final String tag = "DownloadService";

	/**
	 * Main queue that the manager thread polls from its own thread, while the binder and the main
	 * thread append to it; every access goes through the helpers below, which hold both the
	 * service monitor and lock.
	 */
	private final LinkedList<Book> mDownloadBookList = new LinkedList<Book>();

	/**
	 * 由于网络等原因而下载失败的book对象，等待网络或账号等满足条件后下载.
	 */
	private final LinkedList<Book> mWaitDownloadBookList = new LinkedList<Book>();

	/**
	 * Session singleton; BookDownloadThread reads the current user from it for the purchase check
	 * on probation type 34.
	 */
	private AppSession mAppSession;
	private DownloadManager mDownloadManager;
	private Context mContext;
	private BookService mBookService;
	/**
	 * Shared between the manager thread, which sets it when handing off a book, and the
	 * main-thread handler, which sets and clears it; volatile so each side sees the other's writes
	 * without holding a lock.
	 */
	private volatile boolean isTaskRunning = false;
	/**
	 * Last book the manager polled and posted to the handler.
	 */
	private Book mBook;
	/**
	 * Monitor for mDownloadBookList, taken inside the synchronized list helpers.
	 */
	private String lock = "lock";
	/**
	 * Delay before a network-error retry: 30 * 1000 = 30000 ms, that is 30 seconds.
	 */
	private final long delayMillis = 30 * 1000;

	/**
	 * RemoteServiceCallback 远程回调函数列表.
	 */
	private final RemoteCallbackList<IRemoteServiceCallback> mCallbacks = new RemoteCallbackList<IRemoteServiceCallback>();

	/**
	 * UI界面，下载通知.
	 */
	private NotificationManager mNotificationManager;
	private RemoteViews mRemoteViews;

	/**
	 * Moves every parked book to the end of the main queue in its parked order, then empties the
	 * wait list so no book is queued twice. It wakes the manager even when nothing was parked,
	 * which makes the manager re-check the queue and the network.
	 */
	private void retryDownloadwithFailList() {
		appendToList(mWaitDownloadBookList);
		mWaitDownloadBookList.clear();
		if (mDownloadManager != null)
			mDownloadManager.setStatusAndNotify(DownloadManager.STATE_START);
	}

	/**
	 * Registered in onCreate for the login action and for connectivity changes, and unregistered
	 * in onDestroy; onReceive runs on the main thread, the same thread as mHandler, so the wait
	 * list is only touched from that thread.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				Log.i(tag, "receive broadcast action = " + action);
				if (action.equals("com.lanvero.taobao.bookstore.LOGIN")) {
					retryDownloadwithFailList();
				} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					// A connectivity broadcast also arrives when the network goes down, so parked
					// books are retried only when a network is available; a login broadcast
					// retries them unconditionally.
					if (NetWorkUtil.isNetworkAvailable(context))
						retryDownloadwithFailList();
				}
			}
		}
	};

	public TaobaoBookStoreDownloadService() {
		super();
	}

	public static final int mTryTimes = 3;

	/**
	 * Values for Message.what, sent by BookDownloadThread and by the handler to itself; msg.obj
	 * carries the Book. The handler does nothing for DOWNLOADING, START_GET_DOWNLOAD_URL and
	 * LOCAL_ERR, and codes it does not list fall to default.
	 */
	public static final int DOWNLOAD_HANDLER_DOWNLOAD_THREAD_START = 2;
	public static final int DOWNLOAD_HANDLER_DOWNLOAD_THREAD_FINISHED = 3;
	public static final int DOWNLOAD_HANDLER_COMPLETEED = 4;
	public static final int DOWNLOAD_HANDLER_NWEXCEPTION = 5;
	public static final int DOWNLOAD_HANDLER_LOCAL_ERR = 6;
	public static final int DOWNLOAD_HANDLER_GET_DOWNLOAD_URL_FAIL = 7;
	public static final int DOWNLOAD_HANDLER_START_GET_DOWNLOAD_URL = 8;
	public static final int DOWNLOAD_HANDLER_DOWNLOADING = 9;
	public static final int DOWNLOAD_HANDLER_DOWNLOAD_EXCEPTION = 10;
	public static final int DOWNLOAD_HANDLER_DOWNLOAD_RETYR = 11;
	public static final int DOWNLOAD_HANDLER_UPDATE_FILE_NAME_AND_FILE_TYPE = 12;
	public static final int DOWNLOAD_HANDLER_UPDATE_DOWNLOAD_POSITION = 13;
	public static final int DOWNLOAD_HANDLER_USER_HAS_NOT_BOUGHT = 14;

	/**
	 * Created by the no-argument constructor during service construction, so it is bound to the
	 * main looper; every case below runs on the main thread, whichever thread sent the message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Book book = null;
			// msg.obj is cast only when it is a Book; otherwise book stays null.
			if (msg.obj != null && msg.obj instanceof Book) {
				book = (Book) msg.obj;
			}
			switch (msg.what) {
			case DOWNLOAD_HANDLER_DOWNLOADING:
				break;
			case DOWNLOAD_HANDLER_DOWNLOAD_THREAD_START:
				Log.i(tag, "DOWNLOAD_HANDLER_DOWNLOAD_THREAD_START ,name = " + book.getTitle());
				isTaskRunning = true;
				// The download thread is started here on the main thread, not by the manager, so
				// that each new download is started from the handler.
				BookDownloadThread thread = new BookDownloadThread(book);
				thread.start();
				break;
			// Every exit of BookDownloadThread but a network error ends here, directly or through
			// another message.
			// Clearing isTaskRunning and waking the manager lets the next queued book start.
			case DOWNLOAD_HANDLER_DOWNLOAD_THREAD_FINISHED:
				Log.i(tag, "DOWNLOAD_HANDLER_DOWNLOAD_THREAD_FINISHED ,name = " + book.getTitle());
				isTaskRunning = false;
				if (mDownloadManager != null)
					mDownloadManager.setStatusAndNotify(DownloadManager.STATE_START);
				break;

			case DOWNLOAD_HANDLER_START_GET_DOWNLOAD_URL:
				break;

			case DOWNLOAD_HANDLER_LOCAL_ERR:
				break;

			case DOWNLOAD_HANDLER_GET_DOWNLOAD_URL_FAIL:
				Log.i(tag, "DOWNLOAD_HANDLER_GET_DOWNLOAD_URL_FAIL ,name = " + book.getTitle());
				// A failed URL lookup or download parks the book until a login or connectivity
				// broadcast; the FINISHED message then releases the slot so the next queued book
				// can start.
				mWaitDownloadBookList.add(book);
				mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_HANDLER_DOWNLOAD_THREAD_FINISHED, book));
				break;

			case DOWNLOAD_HANDLER_USER_HAS_NOT_BOUGHT:
				Log.i(tag, "DOWNLOAD_HANDLER_USER_HAS_NOT_BOUGHT ,name = " + book.getTitle());
				// A type-34 book that the current user has not bought is parked the same way, so a
				// later login can retry it.
				mWaitDownloadBookList.add(book);
				mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_HANDLER_DOWNLOAD_THREAD_FINISHED, book));
				break;

			case DOWNLOAD_HANDLER_NWEXCEPTION:
				Log.i(tag, "DOWNLOAD_HANDLER_NWEXCEPTION ,name = " + book.getTitle());
				// Unlike the other failures, a network error puts the book back at the tail of the
				// main queue and holds the manager in STATE_WAITE. Any pending retry is removed
				// first, so only one 30-second RETYR message is outstanding, however many errors
				// occur in a row.
				isTaskRunning = false;
				appendToList(book);
				if (mDownloadManager != null) {
					mDownloadManager.setStatusAndNotify(DownloadManager.STATE_WAITE);
					mHandler.removeMessages(DOWNLOAD_HANDLER_DOWNLOAD_RETYR);
					mHandler.sendMessageDelayed(mHandler.obtainMessage(DOWNLOAD_HANDLER_DOWNLOAD_RETYR, book), delayMillis);
				}
				break;

			case DOWNLOAD_HANDLER_DOWNLOAD_EXCEPTION:
				// The book is neither requeued nor parked after an IOException; it is dropped from
				// the cycle, and only the slot is released.
				Log.i(tag, "DOWNLOAD_HANDLER_DOWNLOAD_EXCEPTION ,name = " + book.getTitle());
				mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_HANDLER_DOWNLOAD_THREAD_FINISHED, book));
				break;

			case DOWNLOAD_HANDLER_DOWNLOAD_RETYR:
				// Sent only by the delayed network-error path; switching back to STATE_START lets
				// the manager poll the queue again, where the failed book now waits at the tail.
				Log.i(tag, "DOWNLOAD_HANDLER_DOWNLOAD_RETYR ,name = " + book.getTitle());
				if (mDownloadManager != null)
					mDownloadManager.setStatusAndNotify(DownloadManager.STATE_START);
				break;

			case DOWNLOAD_HANDLER_UPDATE_DOWNLOAD_POSITION:
				updateDownloadPrgress(book);
				break;

			case DOWNLOAD_HANDLER_COMPLETEED:
				// After pushing the final progress to callbacks, this case broadcasts the book id,
				// local status and probation type, and then releases the slot; a null book skips
				// the broadcast but still sends FINISHED.
				Log.i(tag, "DOWNLOAD_HANDLER_COMPLETEED ,name = " + (book == null ? null : book.getTitle()));
				if (book != null) {
					updateDownloadPrgress(book);
					Log.i(tag, "DOWNLOAD_HANDLER_COMPLETEED ,localstatus = " + book.getLocalStatus());
					Intent intent = new Intent("com.lanvero.taobao.bookstore.DOWNLOAD_COMPLETEED");
					intent.putExtra("book_id", book.getId());
					intent.putExtra("book_local_status", book.getLocalStatus());
					intent.putExtra("book_probation_type", book.getProbationType());
					sendBroadcast(intent);
				}
				mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_HANDLER_DOWNLOAD_THREAD_FINISHED, book));
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 
	 * @param book
	 *            添加一个book 到下载列表.
	 */
	private synchronized void appendToList(Book book) {
		Log.i(tag, "appendToList ,name = " + (book == null ? null : book.getTitle()));
		synchronized (lock) {
			mDownloadBookList.add(book);
		}
	}

	/**
	 * 
	 * @param collection
	 *            添加一搜集 到下载列表.
	 */
	private synchronized void appendToList(Collection<Book> collection) {
		synchronized (lock) {
			mDownloadBookList.addAll(collection);
		}
	}

	/**
	 * 
	 * @param book
	 *            添加一个book到下载列表前面，优先下载.
	 */
	private synchronized void addFirsToList(Book book) {
		Log.i(tag, "addFirsToList ,name = " + (book == null ? null : book.getTitle()));
		synchronized (lock) {
			mDownloadBookList.addFirst(book);
		}
	}

	/**
	 * Returns null on an empty queue; the manager only calls it after getDownloadSize reports more
	 * than zero.
	 */
	private synchronized Book pollFromList() {
		synchronized (lock) {
			return mDownloadBookList.poll();
		}
	}

	/**
	 * LinkedList.add(index, element) throws IndexOutOfBoundsException unless location is between 0
	 * and the current size.
	 */
	private synchronized void addToList(Book book, int location) {
		synchronized (lock) {
			mDownloadBookList.add(location, book);
		}
	}

	private synchronized int getDownloadSize() {
		synchronized (lock) {
			int size = mDownloadBookList.size();
			Log.i(tag, "getDownloadSize ,size = " + size);
			return size;
		}
	}

	private void updateDownloadPrgress(Book book) {
		// A book in BOOK_STATE_NEW reports 100 directly; other states derive the percentage from
		// the total size and the bytes written so far through CommonUtil.getProgress.
		int prog = (book.getLocalStatus() == TaobaoBookStoreConstant.BOOK_STATE_NEW) ? 100 : CommonUtil.getProgress(book.getSize(),
				book.getDownloadPosition());
		Log.i(tag, "updateDownloadPrgress ,name = " + (book == null ? null : book.getTitle()) + " , progress = " + prog);
		try {
			// beginBroadcast returns the number of live callbacks and must be paired with
			// finishBroadcast; a RemoteException from one client is logged so the loop still
			// reaches the rest.
			final int N = mCallbacks.beginBroadcast();
			for (int i = 0; i < N; ++i) {
				try {
					mCallbacks.getBroadcastItem(i).onDownloadBookStatusChanged(book.getId(), book.getLocalStatus(), prog);
				} catch (RemoteException e) {
					Log.printStackTrace(e);
				}
			}
			mCallbacks.finishBroadcast();
		} catch (Exception e) {

		}

	}

	/**
	 * Service 核心binder.
	 */
	private final IRemoteService.Stub mBinder = new IRemoteService.Stub() {

		@Override
		public void unregisterCallback(IRemoteServiceCallback cb) throws RemoteException {
			if (cb != null) {
				Log.i("mCallbacks", "unregisterCallback");
				mCallbacks.unregister(cb);
			}
		}

		@Override
		public void registerCallback(IRemoteServiceCallback cb) throws RemoteException {
			if (cb != null) {
				Log.i("mCallbacks", "registerCallback");
				mCallbacks.register(cb);
			}
		}

		@Override
		public void addDownloadBook(Book book) throws RemoteException {
			Log.i(tag, "addDownloadBook ,name = " + (book == null ? null : book.getTitle()));
			// Books without a positive item id are ignored. An accepted book is reset to position
			// 0 and marked downloading, saved, then read back by item id so the queue holds the
			// stored record.
			if (book == null || book.getItemId() <= 0)
				return;
			book.setDownloadPosition(0);
			book.setLocalStatus(TaobaoBookStoreConstant.BOOK_STATE_DOWNLOADING);
			mBookService.save(book);
			Book bookNew = mBookService.getBook(book.getItemId() + "");
			if (bookNew != null) {
				appendToList(bookNew);
				// The manager may be absent if it has not been started, so it is created before
				// the wake-up call.
				if (mDownloadManager == null)
					_startDownloadManager();
				mDownloadManager.setStatusAndNotify(DownloadManager.STATE_START);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(tag, "download service onCreate ()");
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mAppSession = AppSession.getInstance();
		mContext = this;
		mBookService = new BookService(mContext);
		_initDownloadList();
		_startDownloadManager();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanvero.taobao.bookstore.LOGIN");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mBroadcastReceiver, filter);
		Log.i(tag, "registerReceiver mBroadcastReceiver");
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(tag, "onBind ,action = " + (intent == null ? null : intent.getAction()));
		// Only an intent whose action equals the IRemoteService class name receives the binder;
		// other binds get null.
		return IRemoteService.class.getName().equals(intent.getAction()) ? mBinder : null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i(tag, "onStart ,action = " + (intent == null ? null : intent.getAction()));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(tag, "onDestroy() ");
		if (mBroadcastReceiver != null)
			unregisterReceiver(mBroadcastReceiver);
		// STATE_STOP wakes the manager thread, whose run loop then returns, ending it.
		if (mDownloadManager != null)
			mDownloadManager.setStatusAndNotify(DownloadManager.STATE_STOP);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(tag, "onUnbind() ");
		return super.onUnbind(intent);
	}

	private void _startDownloadManager() {
		Log.i(tag, "_startDownloadManager() ");
		mDownloadManager = new DownloadManager();
		// The state is set to START before the thread starts, so its first pass checks the queue
		// that _initDownloadList filled.
		mDownloadManager.setStatus(DownloadManager.STATE_START);
		mDownloadManager.start();
	}

	/**
	 * Clears both lists before reloading, then queues the books that BookService.getDownBooks
	 * returns; books that were parked are not kept in the wait list.
	 */
	private synchronized void _initDownloadList() {
		Log.i(tag, "_initDownloadList() ");
		mDownloadBookList.clear();
		mWaitDownloadBookList.clear();
		List<Book> list = mBookService.getDownBooks();
		appendToList(list);
	}

	/**
	 * 下载管理线程 辅助线程.
	 */
	class DownloadManager extends Thread {

		/**
		 * STATE_START polls the queue, STATE_WAITE blocks until notified, and STATE_STOP ends the
		 * thread; any other value behaves like STATE_WAITE in the run loop.
		 */
		public static final int STATE_START = 1;
		public static final int STATE_WAITE = 2;
		public static final int STATE_STOP = 3;
		private int mState;

		@Override
		public void run() {
			while (!interrupted()) {
				switch (mState) {
				case STATE_START:
					// Hands at most one book to the main-thread handler per pass and marks the task
					// running at once. When the network is down, the queue is empty or a download is
					// running, the loop parks in STATE_WAITE until setStatusAndNotify wakes it; the
					// check and the state write hold this thread's monitor, so no wake-up is lost.
					synchronized (this) {
						if (NetWorkUtil.isNetworkAvailable(mContext) && getDownloadSize() > 0 && !isTaskRunning) {
							mBook = pollFromList();
							isTaskRunning = true;
							mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_HANDLER_DOWNLOAD_THREAD_START, mBook));
						} else {
							mState = STATE_WAITE;
						}
					}
					continue;
				case STATE_STOP:
					// stopping ends the manager thread
					return;
				default:
					// STATE_WAITE blocks on this thread's own monitor until makeThreadWakeUp calls
					// notify.
					makeThreadWait();
					continue;
				}
			}
		}

		/**
		 * Holding this thread's monitor while writing the state and calling notify means the run
		 * loop cannot be between its queue check and its own state write when the new state lands.
		 * For example, START from the handler then cannot be overwritten by a stale WAITE.
		 */
		public synchronized void setStatusAndNotify(int state) {
			Log.i(tag, "setStatusAndNotify() and state =  " + state);
			setStatus(state);
			makeThreadWakeUp();
		}

		/**
		 * Reentrant when called from setStatusAndNotify, which already holds the monitor.
		 */
		public void makeThreadWakeUp() {
			Log.i(tag + " DownloadThread", "makeThreadWakeUp");
			synchronized (this) {
				notify();
			}
		}

		public void setStatus(int state) {
			Log.i(tag, "setStatus() and state =  " + state);
			mState = state;
		}

		private void makeThreadWait() {
			Log.i(tag + " DownloadThread", "makeThreadWait");
			synchronized (this) {
				try {
					// The state is re-checked under the monitor, so a START or STOP set just
					// before this point skips the wait instead of blocking with no later notify.
					if (mState == STATE_WAITE)
						wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	class BookDownloadThread extends Thread {
		private Book book;
		private String downloadUrl;

		public BookDownloadThread(Book bean) {
			book = bean;
		}

		@Override
		public void run() {
			// A null book still releases the slot through FINISHED, so the queue keeps moving.
			if (book == null) {
				mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_HANDLER_DOWNLOAD_THREAD_FINISHED, book));
				return;
			}

			Log.i(tag, "start download thread , book id = " + book.getItemId() + " , name = " + book.getTitle() + " , type = "
					+ book.getFileType() + ", ProbationType = " + book.getProbationType() + ", DownloadPosition = "
					+ book.getDownloadPosition() + ", Suffix = " + book.getSuffix());

			// probation type 33: preview, 34: download after buying, 35: full download
			int probationType = book.getProbationType();
			String fileName = book.getFileName();
			String fileType = book.getFileType();
			mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_HANDLER_START_GET_DOWNLOAD_URL, book));
			try {
				if (fileType != null && !fileType.equals("")) {
					String suffix = book.getSuffix();
					long pos = book.getDownloadPosition();
					// Default URL: a preview from position 0. It stays in use for probation types
					// other than 33, 34 and 35.
					downloadUrl = AtsUtils.getPreViewUrl(book.getItemId(), 0, "pre_" + fileType);
					// Types 33 and 35 resume from the saved download position, for example 4096
					// bytes into a partly downloaded file.
					if (probationType == 33) {
						downloadUrl = AtsUtils.getPreViewUrl(book.getItemId(), pos, "pre_"
								+ fileType);
					} else if (probationType == 35) {
						downloadUrl = AtsUtils.getDownloadUrl(book.getItemId(), pos, fileType, mContext);
					} else if (probationType == 34) {
						// 判断是否购买
						if (LoginUtil.isBoughtItem(book.getItemId(), mAppSession.getUser(mContext), mContext)) {
							downloadUrl = AtsUtils.getDownloadUrl(book.getItemId(), pos, fileType, mContext);
						} else {
							mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_HANDLER_USER_HAS_NOT_BOUGHT, book));
							return;
						}
					}
					boolean isDownload = false;
					if (downloadUrl != null && !downloadUrl.trim().equals("")) {
						// Epub and pdf get .tbe and .tbp when no suffix is stored; other file
						// types keep whatever suffix they had, even an empty one.
						if (suffix == null || suffix.equals("")) {
							if (fileType.equals("epub"))
								suffix = ".tbe";
							else if (fileType.equals("pdf"))
								suffix = ".tbp";
						}
						fileName = book.getFileName();
						// An existing file name is kept so a resumed download writes to the same
						// file; only a book without one gets a fresh UUID-based name.
						if (fileName == null || fileName.equals("")) {
							fileName = CommonUtil.getUUID() + suffix;
						}
						book.setDownloadUrl(downloadUrl);
						book.setFileName(fileName);
						book.setSuffix(suffix);
						book.setDownloadPosition(pos);
						book.setLocalStatus(3);
						try {
							// The handler and BookService are passed into the download call; on a
							// true result this thread sends nothing further itself.
							isDownload = AtsUtils.download(book, mHandler, mBookService);
						} catch (IOException e) {
							e.printStackTrace();
							mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_HANDLER_DOWNLOAD_EXCEPTION, book));
							return;
						}
					}
					// Covers both an empty URL and a download that returned false.
					if (!isDownload) {
						mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_HANDLER_GET_DOWNLOAD_URL_FAIL, book));
					}
				} else {
					// epub
					try {
						// For a probation type other than 33, 34 or 35, downloadUrl keeps its
						// initial null, both attempts are skipped, and the book ends in
						// GET_DOWNLOAD_URL_FAIL.
						if (probationType == 33) {
							downloadUrl = AtsUtils.getPreViewUrl(book.getItemId(), 0, "pre_epub");
						} else if (probationType == 35) {
							downloadUrl = AtsUtils.getDownloadUrl(book.getItemId(), 0, "epub", mContext);
						} else if (probationType == 34) {
							// 判断是否购买
							if (LoginUtil.isBoughtItem(book.getItemId(), mAppSession.getUser(mContext), mContext)) {
								downloadUrl = AtsUtils.getDownloadUrl(book.getItemId(), 0, "epub",
										mContext);
							} else {
								mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_HANDLER_USER_HAS_NOT_BOUGHT, book));
								return;
							}
						}
						boolean isEpubDownload = false;
						if (downloadUrl != null && !downloadUrl.trim().equals("")) {
							fileName = CommonUtil.getUUID() + ".tbe";
							book.setDownloadUrl(downloadUrl);
							book.setFileName(fileName);
							book.setFileType("epub");
							book.setSuffix(".tbe");
							book.setDownloadPosition(0);
							book.setLocalStatus(3);
							try {
								isEpubDownload = AtsUtils.download(book, mHandler, mBookService);
							} catch (IOException e) {
								e.printStackTrace();
								mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_HANDLER_DOWNLOAD_EXCEPTION, book));
								return;
							}
						}
						// The pdf attempt runs whenever the epub attempt did not download, whether
						// its URL was empty or the download returned false.
						if (!isEpubDownload) {
							// pdf
							if (probationType == 33) {
								downloadUrl = AtsUtils.getPreViewUrl(book.getItemId(), 0, "pre_pdf");
							} else if (probationType == 35) {
								downloadUrl = AtsUtils.getDownloadUrl(book.getItemId(), 0, "pdf",
										mContext);
							} else if (probationType == 34) {
								// 判断是否购买
								if (LoginUtil.isBoughtItem(book.getItemId(), mAppSession.getUser(mContext), mContext)) {
									downloadUrl = AtsUtils.getDownloadUrl(book.getItemId(), 0, "pdf",
											mContext);
								} else {
									mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_HANDLER_USER_HAS_NOT_BOUGHT, book));
									return;
								}
							}

							boolean isPdfDownload = false;
							if (downloadUrl != null && !downloadUrl.trim().equals("")) {
								fileName = CommonUtil.getUUID() + ".tbp";
								book.setDownloadUrl(downloadUrl);
								book.setFileName(fileName);
								book.setFileType("pdf");
								book.setSuffix(".tbp");
								book.setDownloadPosition(0);
								book.setLocalStatus(3);
								try {
									isPdfDownload = AtsUtils.download(book, mHandler, mBookService);
								} catch (IOException e) {
									e.printStackTrace();
									mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_HANDLER_DOWNLOAD_EXCEPTION, book));
									return;
								}
							}
							if (!isPdfDownload) {
								mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_HANDLER_GET_DOWNLOAD_URL_FAIL, book));
							}
						}
					} catch (ApiException e) {
						// An ApiException from either format attempt is reported as a network
						// error, which requeues the book and schedules the 30-second retry.
						e.printStackTrace();
						mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_HANDLER_NWEXCEPTION, book));
					}
				}
			} catch (ApiException e) {
				// Catches ApiException from the URL lookups and the purchase check on the
				// stored-file-type path; it is handled the same way as on the other path.
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_HANDLER_NWEXCEPTION, book));
			}
		}
	}

}

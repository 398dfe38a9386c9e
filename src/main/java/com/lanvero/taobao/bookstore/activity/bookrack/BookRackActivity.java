/*
 * Shows the books stored by BookService either as a shelf grid or as a list, and lets the user
 * open, delete or switch between the two views. Both adapters wrap the one shared bookList, so
 * every refresh reloads that list in place and then notifies both adapters. In grid mode the list
 * is padded with blank Book objects marked BOOK_STATE_TEMP to fill out the shelf rows; onResume,
 * the layout buttons and the delete dialog each redo this padding. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, moves a book whose download finished to
 * the front. A tap opens a reader chosen by the file suffix, and a long press offers to delete a
 * real book.
 */
package com.lanvero.taobao.bookstore.activity.bookrack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.activity.basic.TaobaoBookStoreActivity;
import com.lanvero.taobao.bookstore.activity.homepage.AccountActivity;
import com.lanvero.taobao.bookstore.common.AppSession;
import com.lanvero.taobao.bookstore.common.TaobaoBookStoreConstant;
import com.lanvero.taobao.bookstore.db.service.BookService;
import com.lanvero.taobao.bookstore.domain.Book;
import com.lanvero.taobao.bookstore.imagemanager.ImageLoader;
import com.lanvero.taobao.bookstore.read.epub.view.Epubview;
import com.lanvero.taobao.bookstore.read.pdf.activity.BaseViewerActivity;
import com.lanvero.taobao.bookstore.util.AnimationEffectUtils;
import com.lanvero.taobao.bookstore.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 书架列表
 */

public class BookRackActivity extends TaobaoBookStoreActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener{

	/**
	 * Filled from the database and padded with placeholder books in grid mode; the grid adapter
	 * and the list adapter hold this same list object, so it must be changed with clear and addAll
	 * rather than reassigned.
	 */
	private List<Book> bookList; //本地数据源
	private GridView mGridView; //网格界面布局
	private ListView mListView; //列表界面布局
	private BookService bookService; //本地数据库
	private IntentFilter intentFilter; //意图过滤器
	private ImageLoader imageDownloader; //图片下载器
	private Bookshelf_adapter bookshelfAdapter;  //书架的适配器
	private bookshelf_list_adapter bookListAdapter; //列表的适配器
	//广播接收器
	private BroadcastReceiver myBroadcastReceiver;
	/**
	 * Set true in onCreate, and onResume pads the grid only while both this and layout_flag are
	 * true.
	 */
	private boolean flag; //网格与列表多余白页是否要显示的标志
	//网格与列表界面切换的标志 true表示网格界面，false表示列表界面
	private boolean layout_flag;
	//广播接收器的字段
	private int bookid; //下载图书的id
	/**
	 * These three values are written by the download broadcast receiver from the intent extras
	 * before it reorders bookList.
	 */
	private int localstate; //图书下载的状态 
	private int ProbationType; //图书是否为试读
	//长按选中的item位置
	private int currentPos;
	//账户界面的请求码：登录、注销
	private static final int ACTIVITY_REQUEST_CODE_LOGIN=1;
	/**
	 * The request code passed to AccountActivity depends on the session state when the menu item
	 * is chosen.
	 */
	private static final int ACTIVITY_REQUEST_CODE_LOGOUT=2;
	//表体
	private TableLayout mTableLayout;
	//行
	private TableRow bookShelfItem;
	//选择的Item
	private Book mBookTemp;
	
	/**
	 * Builds the title buttons, loads the books, wires both views and registers the download
	 * receiver; the padding for the grid is not added here but in onResume, which runs right after
	 * onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_rack_list_activity);
		//网格布局标志置为true
		layout_flag = true;
		
		//设置标题栏
		// 中间显示标签
		mTitle.setText("我的书架");
		//设置书架样式切换按钮
		//列表
        mTitleButton_right.setVisibility(View.VISIBLE);
        mTitleButton_right.setBackgroundResource(R.drawable.booklist_off);
        mTitleButton_right.setOnClickListener(this);
        //网格
        mTitleButton_center.setVisibility(View.VISIBLE);
        //默认网格布局
        mTitleButton_center.setBackgroundResource(R.drawable.bookshelf_on);
        mTitleButton_center.setOnClickListener(this);
		//白页多余项要显示
		flag = true;
		
		if (bookService == null) {
			//本地数据库
			bookService = new BookService(this);
		}
		
		// getDBinfo's result replaces this empty list, and that returned list is the one handed to
		// both adapters in initWidget.
		bookList = new ArrayList<Book>();
		//从本地数据库取书
		bookList = getDBinfo();
		//控件初始化
		initWidget();
		//注册广播接收器
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.lanvero.taobao.bookstore.DOWNLOAD_COMPLETEED");
		// Listens for the download completed broadcast and moves the finished book to position 0
		// of the shared list with a fresh record from the database.
		myBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent){
				String action = intent.getAction();
				if (action == null)
						return;
				if (action.equals("com.lanvero.taobao.bookstore.DOWNLOAD_COMPLETEED")) {
					// Bundle.getInt yields 0 when a key is missing, so a broadcast without a book
					// id ends up in the bookid 0 branch and is ignored.
					bookid =intent.getExtras().getInt("book_id");
					localstate = intent.getExtras().getInt("book_local_status");
					ProbationType = intent.getExtras().getInt("book_probation_type");
					System.out.println(bookid+"  "+localstate+"    "+ProbationType);
					// Only a book already on the shelf is moved; an id not found in bookList
					// changes nothing.
					if (bookid != 0) {
						//遍历本地数据源、把下载完成的图书移到最前
						for (int i = 0; i < bookList.size(); i++) {
							if (bookid == bookList.get(i).getId()) {
								bookList.remove(i);
								// The entry is replaced by bookService.find rather than reused, so
								// the moved item carries the status stored after the download, not
								// the stale in memory copy.
								bookList.add(0, bookService.find(bookid));
								bookListAdapter.notifyDataSetChanged();
								bookshelfAdapter.notifyDataSetChanged();
							}
						}
					} else {
						return;
					}
				}
			}
		};
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(myBroadcastReceiver, intentFilter);
		
		imageDownloader = new ImageLoader(this, ImageLoader.TYPE_BOOK_COVER);
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		// Both views are set up at once and share the click handlers; only the grid starts
		// visible, matching layout_flag being true.
		mGridView = (GridView) findViewById(R.id.commbookshelf_view);
		mListView = (ListView) findViewById(R.id.commbooks_listview);
		
		//网格界面内容设置
		mGridView.setVisibility(View.VISIBLE);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		// Each adapter is given bookList itself, so notifyDataSetChanged after changing that list
		// updates both views.
		bookshelfAdapter = new Bookshelf_adapter(this, bookList);
		mGridView.setAdapter(bookshelfAdapter);
		//列表界面内容设置
		mListView.setVisibility(View.GONE);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		bookListAdapter = new bookshelf_list_adapter(this, bookList);
		mListView.setAdapter(bookListAdapter);
	}
	
	/**
	 * 从本地数据库取书
	 */
	private List<Book> getDBinfo() {
		// Creates the service lazily so this method also works if called before onCreate sets
		// bookService.
		if (bookService == null){
			bookService = new BookService(this);
		}
		
		return bookService.getAllBooksSortBySerial();
	}

	/**
	 * Reloads the shelf every time the activity comes to the front, so books added or deleted
	 * elsewhere show up; the grid padding is applied only in grid mode.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("ONResume");
		bookList.clear(); //每次进入清空列表，防止显示重复
		List<Book> list = getDBinfo();
		
		/***********网格界面设置*************/
		if (layout_flag && flag) {
			//加脚
			int temp = list.size();
			// Short shelves are padded up to nine cells: with 4 books the loop adds 9 minus 4,
			// which is 5 blanks, and with 0 books it adds 9.
			if (temp < 10) {
				for (int i = 0; i < 9 - temp; i++) {
					Book book = new Book();
					book.setLocalStatus(TaobaoBookStoreConstant.BOOK_STATE_TEMP);
					list.add(book);
				}
			} else {
				// Ten or more books are padded to a multiple of three: 10 books gives 10 % 3 = 1,
				// so 3 minus 1, which is 2 blanks, for 12 cells; 12 books adds none.
				if(temp % 3 != 0){
					for (int i = 0; i < 3 - temp % 3; i++) {
						Book book = new Book();
						book.setLocalStatus(TaobaoBookStoreConstant.BOOK_STATE_TEMP);
						list.add(book);
					}
				}
			}
		}
		//数据设置
		bookList.addAll(list);
		// Both adapters are notified because either view may be shown next.
		bookListAdapter.notifyDataSetChanged();
		bookshelfAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The back key asks for confirmation instead of finishing the activity; confirming closes
	 * every activity and service tracked by AppSession.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This local shadows the field flag and only carries the return value.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommonUtil.creatAlertDialog(mContext, "提示",
					"确定要退出吗?", null, true, "确定", "取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							AppSession.closeAllActivities();
							AppSession.closeAllServices();
						}
					}, null, 2).show();
			// Returning true consumes the back key, so the activity stays open while the dialog is
			// up.
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_file_first, menu);
		return true;
	}
	
	/**
	 * Dispatches the options menu: account login or logout, a feedback email, or exit with
	 * confirmation.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean isSelected = true;
		switch(item.getItemId()){
		case R.id.menu_first_1:
			// With a logged in session the request code is ACTIVITY_REQUEST_CODE_LOGOUT (2),
			// otherwise ACTIVITY_REQUEST_CODE_LOGIN (1).
			Intent intent=new Intent(BookRackActivity.this,AccountActivity.class);
			//根据目前是否登录状态，执行登录或注销操作
			final int requestCde=AppSession.getInstance().isLogin(mContext)?ACTIVITY_REQUEST_CODE_LOGOUT:ACTIVITY_REQUEST_CODE_LOGIN;
			startActivityForResult(intent,requestCde);
			break;
		case R.id.menu_first_5:
			// Builds an ACTION_SEND intent whose address, body, subject and chooser title all come
			// from string resources, then lets the user pick the app through a chooser.
			Intent returnIt = new Intent(Intent.ACTION_SEND);
			String email = getString(R.string.suggestion_email);
			String body = getString(R.string.suggestion_email_body);
			String subject = getString(R.string.suggestion_email_subject);
			String chooser_name = getString(R.string.suggestion_email_chooser_title);
			returnIt.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { email });
			returnIt.putExtra(android.content.Intent.EXTRA_TEXT, body);
			returnIt.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			returnIt.setType("plain/text");
			startActivity(Intent.createChooser(returnIt, chooser_name));
			break;
		case R.id.menu_first_6:
			CommonUtil.creatAlertDialog(mContext, "提示", "确定要退出吗?",
					null, true, "确定", "取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							AppSession.closeAllActivities();
							AppSession.closeAllServices();
						}
					}, null, 2).show();
			break;
			default:
				break;
		}
		
		// isSelected is never changed, so every menu item, including unknown ids, is reported as
		// handled.
		return isSelected;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Unregisters the receiver registered in onCreate; the null check covers a receiver that was
	 * never created.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (myBroadcastReceiver != null) {
			//注销广播接收器
			unregisterReceiver(myBroadcastReceiver);
		}
	}

	/**
	 * Opens a reader for the tapped book: downloading books only show a toast, placeholders do
	 * nothing, and real books go to a viewer chosen by suffix with their id passed as the bookid
	 * extra.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println("list长度:"+bookList.size());
		//判断是否下载完成
		if(bookList.get(position).getLocalStatus() == TaobaoBookStoreConstant.BOOK_STATE_DOWNLOADING){
			Toast.makeText(BookRackActivity.this,"图书未下载完成!", Toast.LENGTH_SHORT).show();
		}else if(bookList.get(position).getLocalStatus() == TaobaoBookStoreConstant.BOOK_STATE_TEMP){
		}else if(bookList.get(position).getSuffix().equals(".pdf")) {
			
			// .pdf and .epub files are read from the external folder, while .tbp and .tbe files
			// are read from the books folder; .pdf and .tbp go to BaseViewerActivity, .epub and
			// .tbe to Epubview.
			String path = "/sdcard/TaobaoBookStore/external/"+bookList.get(position).getFileName();
			Intent browserFileIntent = new Intent(Intent.ACTION_VIEW,
					Uri.fromFile((new File(path))));
			browserFileIntent.putExtra("bookid", bookList.get(position).getId());
			browserFileIntent.setClass(mContext,BaseViewerActivity.class);
			startActivity(browserFileIntent);
		}else if(bookList.get(position).getSuffix().equals(".epub")) {
			String path = "/sdcard/TaobaoBookStore/external/"+bookList.get(position).getFileName();
			Intent browserFileIntent = new Intent(Intent.ACTION_VIEW,
					Uri.fromFile((new File(path))));
			browserFileIntent.putExtra("bookid", bookList.get(position).getId());
			browserFileIntent.setClass(mContext,Epubview.class);
			startActivity(browserFileIntent);
		}else if(bookList.get(position).getSuffix().equals(".tbp")) {
			// Any suffix other than these four matches no branch, and the tap does nothing.
			String path = "/sdcard/TaobaoBookStore/books/"+bookList.get(position).getFileName();
			Intent browserFileIntent = new Intent(Intent.ACTION_VIEW,
					Uri.fromFile((new File(path))));
			browserFileIntent.putExtra("bookid", bookList.get(position).getId());
			browserFileIntent.setClass(mContext,BaseViewerActivity.class);
			startActivity(browserFileIntent);
		}else if(bookList.get(position).getSuffix().equals(".tbe")) {
			String path = "/sdcard/TaobaoBookStore/books/"+bookList.get(position).getFileName();
			Intent browserFileIntent = new Intent(Intent.ACTION_VIEW,
					Uri.fromFile((new File(path))));
			browserFileIntent.putExtra("bookid", bookList.get(position).getId());
			browserFileIntent.setClass(mContext,Epubview.class);
			startActivity(browserFileIntent);
		}
	}

	/**
	 * Asks to delete the long pressed book; the book and position are kept in fields because the
	 * dialog callback runs later, after this method has returned.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		mBookTemp = null; //Init
		mBookTemp = bookList.get(position);
		currentPos = position;
		//添加脚的不可长按删除
		if(bookList.get(currentPos).getLocalStatus() != TaobaoBookStoreConstant.BOOK_STATE_TEMP && mBookTemp !=null){
			// Placeholder cells are skipped, so only stored books can be deleted.
			CommonUtil
					.creatAlertDialog(
							mContext,
							getString(R.string.dialog_title_info),
							"您将要删除这本书",
							null,
							true,
							getString(R.string.dialog_ok),
							getString(R.string.dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									// Deletes the book by id through CommonUtil; the shelf is only
									// refreshed when that call reports success.
									boolean flag = CommonUtil.deleteBook(mContext,
											mBookTemp.getId(), true);
									if (flag) {
										bookList.remove(currentPos);
										// The list is then rebuilt from the database and padded
										// again, so the blank cell count matches the new book
										// count, for example 10 books padded to 12 becoming 9
										// books padded to 9.
										bookList.clear();
										//根据状态刷新添加脚
										List<Book> list = getDBinfo();
										/***********网格界面设置*************/
										if (layout_flag) {
											//加脚
											int temp = list.size();
											if (temp < 10) {
												for (int i = 0; i < 9 - temp; i++) {
													Book book = new Book();
													book.setLocalStatus(TaobaoBookStoreConstant.BOOK_STATE_TEMP);
													list.add(book);
												}
											} else {
												if(temp % 3 != 0){
													for (int i = 0; i < 3 - temp % 3; i++) {
														Book book = new Book();
														book.setLocalStatus(TaobaoBookStoreConstant.BOOK_STATE_TEMP);
														list.add(book);
													}
												}
											}
										}
										//添加数据
										bookList.addAll(list);
										bookListAdapter.notifyDataSetChanged();
										bookshelfAdapter.notifyDataSetChanged();
									}
								}
							}, null, 2).show();
		}
		// Returning true consumes the long press, so onItemClick is not also fired for the same
		// touch.
		return true;
	}
	
	/**
	 * Handles the two title buttons that switch between list and grid, reloading bookList each
	 * time so the padding matches the new mode.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.titlebar_btn_right:
			//标志为false，网格中不添加脚
			layout_flag = false;
			bookList.clear();
			List<Book> list = getDBinfo();
			bookList.addAll(list);
			bookListAdapter.notifyDataSetChanged();
			bookshelfAdapter.notifyDataSetChanged();
			//切换布局效果
			mTitleButton_center.setBackgroundResource(R.drawable.bookshelf_off);
			mTitleButton_right.setBackgroundResource(R.drawable.booklist_on);
			//切换到列表
			AnimationEffectUtils.getAnim().crossFade(mGridView, 1.0f, 0.1f, 200, false);
			AnimationEffectUtils.getAnim().crossFade(mListView, 0.1f, 1.0f, 200, true);
			break;
			
		case R.id.titlebar_btn_center:
			// Back to grid mode: the reload is padded with the same nine cell and multiple of
			// three rules used in onResume.
			layout_flag = true;
			bookList.clear();
			List<Book> list1 = getDBinfo();
			//根据状态刷新添加脚
			/***********网格界面设置*************/
			//加脚
			int temp = list1.size();
			if (temp < 10) {
				for (int i = 0; i < 9 - temp; i++) {
					Book book = new Book();
					book.setLocalStatus(TaobaoBookStoreConstant.BOOK_STATE_TEMP);
					list1.add(book);
				}
			} else {
				if(temp % 3 != 0){
					for (int i = 0; i < 3 - temp % 3; i++) {
						Book book = new Book();
						book.setLocalStatus(TaobaoBookStoreConstant.BOOK_STATE_TEMP);
						list1.add(book);
					}
				}
			}
			bookList.addAll(list1);
			bookListAdapter.notifyDataSetChanged();
			bookshelfAdapter.notifyDataSetChanged();
			//切换布局效果
			mTitleButton_center.setBackgroundResource(R.drawable.bookshelf_on);
			mTitleButton_right.setBackgroundResource(R.drawable.booklist_off);
			//切换到网格
			AnimationEffectUtils.getAnim().crossFade(mListView, 1.0f, 0.1f, 200, false);
			AnimationEffectUtils.getAnim().crossFade(mGridView, 0.1f, 1.0f, 200, true);
			break;
	}
	}

	/**
	 * Grid adapter that draws each shelf cell from the shared list and chooses the cell's images
	 * from the book's local status.
	 */
	class Bookshelf_adapter extends BaseAdapter {
		private List<Book> list;
		private Context context;
		private LayoutInflater inflater;
		private ImageLoader imageDownloader;
		private int progress;

		/**
		 * Keeps the caller's list reference, not a copy, which is what lets the activity refresh
		 * the grid by changing bookList.
		 */
		public Bookshelf_adapter(Context context, List<Book> list) {
			this.context = context;
			this.list = list;

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			imageDownloader = new ImageLoader(context, ImageLoader.TYPE_BOOK_COVER);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id; no stable id is taken from the Book.
			return position;
		}

		/**
		 * Reuses recycled cells through BookShelfHolder and sets the visibility of each part in
		 * every status branch, because a recycled cell keeps whatever the previous book left
		 * behind.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BookShelfHolder holder;
			// The views are looked up once per inflated cell and cached in the tag for later
			// reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.bookshelf, null);
				holder = new BookShelfHolder(
						(RelativeLayout) convertView.findViewById(R.id.bookshelf_bg),
						(ImageView) convertView.findViewById(R.id.bookshelf_bookmodel),
						(ImageView) convertView.findViewById(R.id.bookshelf_bookimage),
						(ImageView) convertView.findViewById(R.id.bookshelf_book_cover),
						(ImageView) convertView.findViewById(R.id.bookshelf_book_title),
						(TextView) convertView.findViewById(R.id.bookshelf_download_pro));
				convertView.setTag(holder);// 将Holder存储到convertView中
			} else {
				holder = (BookShelfHolder) convertView.getTag();
			}

			/********循环指定背景***********/
			if(position % 9 == 0){
				// The nine backgrounds repeat every nine positions: position 10 gives 10 % 9 = 1,
				// so it gets bg_02, like position 1.
				holder.relativeLayout.setBackgroundResource(R.drawable.bg_01);
			}else if(position % 9 == 1){
				holder.relativeLayout.setBackgroundResource(R.drawable.bg_02);
			}else if(position % 9 == 2){
				holder.relativeLayout.setBackgroundResource(R.drawable.bg_03);
			}else if(position % 9 == 3){
				holder.relativeLayout.setBackgroundResource(R.drawable.bg_04);
			}else if(position % 9 == 4){
				holder.relativeLayout.setBackgroundResource(R.drawable.bg_05);
			}else if(position % 9 == 5){
				holder.relativeLayout.setBackgroundResource(R.drawable.bg_06);
			}else if(position % 9 == 6){
				holder.relativeLayout.setBackgroundResource(R.drawable.bg_07);
			}else if(position % 9 == 7){
				holder.relativeLayout.setBackgroundResource(R.drawable.bg_08);
			}else if(position % 9 == 8){
				holder.relativeLayout.setBackgroundResource(R.drawable.bg_09);
			}
			
			// The cover download is started for every cell, placeholders included, before the
			// status decides what is shown.
			Book book = list.get(position);
			//下载图片
			imageDownloader.download(book.getPicUrl(),holder.bookImage);
			
			// A new book shows the cover with its new book title and cover overlay and hides the
			// progress text.
			if(book.getLocalStatus() == TaobaoBookStoreConstant.BOOK_STATE_NEW){
				System.out.println("新书");
				holder.bookImage.setVisibility(View.VISIBLE);
				holder.modelImage.setVisibility(View.VISIBLE);
				holder.modelImage.setBackgroundResource(R.drawable.bookshelf_model);
				holder.titleImage.setVisibility(View.VISIBLE);
				holder.titleImage.setBackgroundResource(R.drawable.bookshelf_list_new_book_title);
				holder.coverImage.setVisibility(View.VISIBLE);
				holder.coverImage.setBackgroundResource(R.drawable.bookshelf_new_book);
				holder.download_progress.setVisibility(View.GONE);
				progress = 0;
			}else if(book.getLocalStatus() == TaobaoBookStoreConstant.BOOK_STATE_DOWNLOADING){
				System.out.println("下载中");
				// Download progress is computed by CommonUtil.getProgress from the book size and
				// the position downloaded so far, and shown as a percentage.
				int pro = CommonUtil.getProgress(book.getSize(), book.getDownloadPosition());
				System.out.println("随机数:"+pro);
				holder.bookImage.setVisibility(View.VISIBLE);
				holder.coverImage.setVisibility(View.GONE);
				holder.modelImage.setVisibility(View.VISIBLE);
				holder.modelImage.setBackgroundResource(R.drawable.bookshelf_model);
				holder.titleImage.setVisibility(View.VISIBLE);
				holder.titleImage.setBackgroundResource(R.drawable.bookshelf_list_book_download);
				holder.download_progress.setVisibility(View.VISIBLE);
				holder.download_progress.setText(pro + "%");
			}else if(book.getLocalStatus() == TaobaoBookStoreConstant.BOOK_STATE_NORMAL || book.getLocalStatus() == TaobaoBookStoreConstant.BOOK_STATE_READING){
				System.out.println("普通");
				holder.modelImage.setVisibility(View.VISIBLE);
				holder.bookImage.setVisibility(View.VISIBLE);
				holder.modelImage.setBackgroundResource(R.drawable.bookshelf_model);
				holder.titleImage.setVisibility(View.GONE);
				holder.coverImage.setVisibility(View.GONE);
				holder.download_progress.setVisibility(View.GONE);
				progress = 0;
			}else if(book.getLocalStatus() == TaobaoBookStoreConstant.BOOK_STATE_TEMP){
				// Placeholder cells hide every image and the progress text, leaving only the
				// cycling background.
				holder.titleImage.setVisibility(View.GONE);
				holder.coverImage.setVisibility(View.GONE);
				holder.bookImage.setVisibility(View.GONE);
				holder.modelImage.setVisibility(View.GONE);
				holder.download_progress.setVisibility(View.GONE);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Caches the six views of one grid cell so getView doesn't look them up again on reuse.
	 */
	class BookShelfHolder {
		RelativeLayout relativeLayout;
		ImageView modelImage;
		ImageView bookImage;
		ImageView coverImage;
		ImageView titleImage;
		TextView download_progress;

		public BookShelfHolder(RelativeLayout relativeLayout,ImageView modelImage,ImageView bookImage,ImageView coverImage,ImageView titleImage,TextView download_progress) {
			this.relativeLayout = relativeLayout;
			this.modelImage = modelImage;
			this.bookImage = bookImage;
			this.coverImage = coverImage;
			this.titleImage = titleImage;
			this.download_progress = download_progress;
		}
	}
	
	/**
	 * List adapter over the same shared list; besides the status images it fills in title, author
	 * and description for each row.
	 */
	class bookshelf_list_adapter extends BaseAdapter {
		private List<Book> list;
		private Context context;
		private LayoutInflater inflater;
		private ImageLoader imageDownloader;
		private int progress;

		public bookshelf_list_adapter(Context context, List<Book> list) {
			this.context = context;
			this.list = list;

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageDownloader = new ImageLoader(context, ImageLoader.TYPE_BOOK_COVER);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled like the grid cells, and the status branches set the visibility of the
		 * overlays and progress text for each row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.bookshelf_list,null);
				/*** Holder内部类 ***/
				holder = new ViewHolder((ImageView) convertView.findViewById(R.id.bookshelf_list_bookimage),
						(ImageView) convertView.findViewById(R.id.bookshelf_list_book_title), 
						(ImageView) convertView.findViewById(R.id.bookshelf_list_book_cover), 
						(TextView) convertView.findViewById(R.id.bookshelf_list_bookname),
						(TextView) convertView.findViewById(R.id.bookshelf_list_author),
						(TextView) convertView.findViewById(R.id.bookshelf_list_description),
						(TextView) convertView.findViewById(R.id.bookshelf_list_price),
						(TextView) convertView.findViewById(R.id.bookshelf_list_download_pro));
				convertView.setTag(holder);// 将Holder存储到convertView中
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Book book = list.get(position);
			//下载图片
			imageDownloader.download(book.getPicUrl(),holder.bookImage);
			holder.title.setText(book.getTitle());
			holder.author.setText(book.getAuthor());
			holder.description.setText(book.getDescription());
			// The price text is always cleared, so no price is shown on the shelf.
			holder.price.setText("");
			
			// There is no placeholder branch here, since list mode reloads bookList without the
			// blank books.
			if(book.getLocalStatus() == TaobaoBookStoreConstant.BOOK_STATE_NEW){
				System.out.println("新书");
				holder.titleImage.setVisibility(View.VISIBLE);
				holder.titleImage.setBackgroundResource(R.drawable.bookshelf_list_new_book_title);
				holder.coverImage.setVisibility(View.VISIBLE);
				holder.coverImage.setBackgroundResource(R.drawable.bookshelf_new_book);
				holder.download_progress.setVisibility(View.GONE);
				progress = 0;
			}else if(book.getLocalStatus() == TaobaoBookStoreConstant.BOOK_STATE_DOWNLOADING){
				System.out.println("下载中");
				int pro = CommonUtil.getProgress(book.getSize(), book.getDownloadPosition());
				System.out.println("随机数:"+pro);
				holder.coverImage.setVisibility(View.GONE);
				holder.titleImage.setVisibility(View.VISIBLE);
				holder.titleImage.setBackgroundResource(R.drawable.bookshelf_list_book_download);
				holder.download_progress.setVisibility(View.VISIBLE);
				holder.download_progress.setText(pro + "%");
			}else if(book.getLocalStatus() == TaobaoBookStoreConstant.BOOK_STATE_NORMAL || book.getLocalStatus() == TaobaoBookStoreConstant.BOOK_STATE_READING){
				System.out.println("普通");
				holder.titleImage.setVisibility(View.GONE);
				holder.coverImage.setVisibility(View.GONE);
				holder.download_progress.setVisibility(View.GONE);
				progress = 0;
			}
			
			return convertView;
		}
	}
	
	/** ViewHolder内部类：页面内部控件信息类 **/
	class ViewHolder {
		ImageView coverImage;
		ImageView titleImage;
		ImageView bookImage;
		TextView title;
		TextView author;
		TextView description;
		TextView price;
		TextView download_progress;

		/**
		 * Arguments arrive in the order bookImage, titleImage, coverImage, which differs from the
		 * field order, and the list adapter passes its views in this parameter order.
		 */
		public ViewHolder(ImageView bookImage, ImageView titleImage,
				ImageView coverImage, TextView title, TextView author,
				TextView description, TextView price,
				TextView download_progress) {
			this.coverImage = coverImage;
			this.titleImage = titleImage;
			this.bookImage = bookImage;
			this.title = title;
			this.author = author;
			this.description = description;
			this.price = price;
			this.download_progress = download_progress;
		}
	}
	
}

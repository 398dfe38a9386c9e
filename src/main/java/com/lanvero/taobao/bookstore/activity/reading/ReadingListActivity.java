/*
 * Lists locally stored books from the book service, reloaded on every resume, each row showing
 * cover, title, author and read progress. Tapping a finished book builds a view intent for its
 * file, picking the folder and the reader activity from the file suffix, and passes the book id as
 * an extra; a book still downloading only shows a toast. The back key and the exit menu item both
 * ask for confirmation and then close all activities and services through AppSession. Other menu
 * items open the account screen or a feedback mail chooser.
 */
package com.lanvero.taobao.bookstore.activity.reading;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.lanvero.taobao.bookstore.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 正在读activity
 */
public class ReadingListActivity extends TaobaoBookStoreActivity {

	/**
	 * Request codes for the account screen, picked by the current login state when the account
	 * menu item is chosen.
	 */
	private static final int ACTIVITY_REQUEST_CODE_LOGIN = 1;
	private static final int ACTIVITY_REQUEST_CODE_LOGOUT = 2;

	private final String tag = "ReadingListActivity";

	private ListView mReading_listview;
	private TextView no_data_tv;

	/**
	 * The adapter holds this same list object, so onResume clears and refills it in place and a
	 * notify is enough to redraw the rows.
	 */
	private ArrayList<Book> mBookList;
	private BookService mBookService;

	private ReadingAdapter mReadingAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载布局文件
		setContentView(R.layout.reading_booklist_activity);
		// 显示标题
		mTitle.setText("正在读");

		// 初始化服务
		mBookService = new BookService(mContext);
		mBookList = new ArrayList<Book>();

		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
		mReading_listview = (ListView) findViewById(R.id.reading_listview);
		mReadingAdapter = new ReadingAdapter(mContext, mBookList);
		mReading_listview.setAdapter(mReadingAdapter);

		mReading_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 去掉未下载完成的图书的点击效果
				if (mBookList.get(position).getLocalStatus() == TaobaoBookStoreConstant.BOOK_STATE_DOWNLOADING) {
					Toast.makeText(mContext, "图书未下载完成!", Toast.LENGTH_SHORT).show();
				} else {
					// .pdf and .epub files are read from the external folder and .tbp and .tbe
					// files from the books folder; .pdf and .tbp open in BaseViewerActivity, .epub
					// and .tbe in Epubview, and any other suffix starts nothing.
					if (mBookList.get(position).getSuffix().equals(".pdf")) {
						String bookPath = "/sdcard/TaobaoBookStore/external/"
								+ mBookList.get(position).getFileName();
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.fromFile(new File(bookPath)));
						intent.putExtra("bookid", mBookList.get(position)
								.getId());
						intent.setClass(mContext, BaseViewerActivity.class);
						startActivity(intent);
					} else if (mBookList.get(position).getSuffix()
							.equals(".epub")) {
						String bookPath = "/sdcard/TaobaoBookStore/external/"
								+ mBookList.get(position).getFileName();
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.fromFile(new File(bookPath)));
						intent.putExtra("bookid", mBookList.get(position)
								.getId());
						intent.setClass(mContext, Epubview.class);
						startActivity(intent);
					} else if (mBookList.get(position).getSuffix()
							.equals(".tbp")) {
						String bookPath = "/sdcard/TaobaoBookStore/books/"
								+ mBookList.get(position).getFileName();
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.fromFile(new File(bookPath)));
						intent.putExtra("bookid", mBookList.get(position)
								.getId());
						intent.setClass(mContext, BaseViewerActivity.class);
						startActivity(intent);
					} else if (mBookList.get(position).getSuffix()
							.equals(".tbe")) {
						String bookPath = "/sdcard/TaobaoBookStore/books/"
								+ mBookList.get(position).getFileName();
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.fromFile(new File(bookPath)));
						intent.putExtra("bookid", mBookList.get(position)
								.getId());
						intent.setClass(mContext, Epubview.class);
						startActivity(intent);
					}
				}
			}
		});
	}

	// 获取阅读状态为"正在读"的图书
	private List<Book> getReadingData() {
		return mBookService
				.getBooksSortByLastReadTime(3);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clearing and refilling on every resume makes the rows match the book service's current
		// data each time the screen returns to the foreground.
		mBookList.clear();
		List<Book> list = getReadingData();
		// INVISIBLE hides the empty-state text but keeps its layout space.
		if (list.size() > 0) {
			no_data_tv.setVisibility(View.INVISIBLE);
		} else {
			no_data_tv.setVisibility(View.VISIBLE);
		}
		mBookList.addAll(list);
		mReadingAdapter.notifyDataSetChanged();
	}

	// 返回退出界面的处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean result;

		// Back is consumed by returning true, so the activity does not finish on its own; only the
		// confirm button closes everything, and the cancel button has no listener.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommonUtil.creatAlertDialog(mContext, "提示", "确定要退出吗?", null, true,
					"确定", "取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppSession.closeAllActivities();
							AppSession.closeAllServices();
						}
					}, null, 2)
					.show();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, keyEvent);
		}
		return result;
	}

	// 系统菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_file_first, menu);
		return true;
	}

	// 菜单操作的处理
	@SuppressWarnings("deprecation")
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Returns true for every item, so even ids no case matches count as handled.
		switch (item.getItemId()) {
		case R.id.menu_first_1:
			Intent intent = new Intent(this, AccountActivity.class);
			startActivityForResult(
					intent,
					AppSession.getInstance().isLogin(mContext) ? ACTIVITY_REQUEST_CODE_LOGOUT
							: ACTIVITY_REQUEST_CODE_LOGIN);
			break;
		case R.id.menu_first_5:
			// Builds the same feedback send intent as the settings screen, with one recipient,
			// body and subject from string resources.
			Intent returnIt = new Intent(android.content.Intent.ACTION_SEND);
			String email = getString(R.string.suggestion_email);
			String body = getString(R.string.suggestion_email_body);
			String subject = getString(R.string.suggestion_email_subject);
			String chooser_name = getString(R.string.suggestion_email_chooser_title);
			String aEmailList[] = { email };
			returnIt.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
			returnIt.putExtra(android.content.Intent.EXTRA_TEXT, body);
			returnIt.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			returnIt.setType("plain/text");
			startActivity(Intent.createChooser(returnIt, chooser_name));
			break;
		case R.id.menu_first_6:
			CommonUtil.creatAlertDialog(mContext, "提示", "确定要退出吗?", null, true,
					"确定", "取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppSession.closeAllActivities();
							AppSession.closeAllServices();
						}
					}, null, 2)
					.show();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class ReadingAdapter extends BaseAdapter {

		private Context context;
		private List<Book> list;
		private LayoutInflater inflater;
		private ImageLoader imageDownloader;

		public ReadingAdapter(Context context, List<Book> list) {
			this.context = context;
			// The caller's list reference is stored, so the activity's in-place refill is what
			// this adapter shows.
			this.list = list;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// One cover loader per adapter, reused for every row.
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
			// The row id is only the position, not the book id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is passed in; the holder stored as the
			// view's tag avoids repeating findViewById on reuse.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.reading_reading_booklist_item, null);
				holder = new ViewHolder(
						(ImageView) convertView
								.findViewById(R.id.reading_img_iv),
						(TextView) convertView
								.findViewById(R.id.reading_title_tv),
						(TextView) convertView
								.findViewById(R.id.reading_author_tv),
						(TextView) convertView
								.findViewById(R.id.reading_pro_tv),
						(ProgressBar) convertView
								.findViewById(R.id.reading_Pro_pb));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Book bean = list.get(position);
			// Every binding requests the cover again, recycled rows included, so the loader always
			// gets the current book's URL and target view.
			imageDownloader.download(bean.getPicUrl(), holder.coverImg);

			holder.author.setText(bean.getAuthor());
			holder.title.setText(bean.getTitle());
			// Progress is stored as a string and null counts as "0"; it is parsed as a double and
			// truncated for the bar, so "37.8" shows "已读:37.8%" with the bar at 37, while
			// unparsable text leaves the bar at 0 but still appears in the label.
			String pro_s = bean.getReadProgerss();
			if (pro_s == null) {
				pro_s = "0";
			}
			int tt = 0;
			try {
				tt = (int) Double.parseDouble(pro_s);
			} catch (NumberFormatException e) {
				// 进度无法解析时按0显示
			}
			holder.readpro_tv.setText("已读:" + pro_s + "%");
			holder.progressBar.setProgress(tt);

			return convertView;
		}

		/**
		 * Holds the five child views of one row so a recycled row can be bound without looking
		 * them up again.
		 */
		class ViewHolder {
			ImageView coverImg;
			TextView title;
			TextView author;
			TextView readpro_tv;
			ProgressBar progressBar;

			public ViewHolder(ImageView imageView, TextView title,
					TextView author, TextView readpro_tv,
					ProgressBar progressBar) {
				this.coverImg = imageView;
				this.title = title;
				this.author = author;
				this.readpro_tv = readpro_tv;
				this.progressBar = progressBar;
			}
		}

	}
}

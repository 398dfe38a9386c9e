/*
 * Shows a PDF one page at a time as a bitmap as wide as the screen, and keeps the book's shelf row
 * up to date. onCreate opens the file from the Intent's data URI and resumes at the stored last
 * page. Taps then go through _showPreviousPage or _showNextPage into _showPage, the only place
 * that changes currentPage and the held bitmap. onPause writes the page back, and onDestroy closes
 * the renderer, its descriptor and the last bitmap.
 */
package com.lanvero.taobao.bookstore.read.pdf.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.activity.basic.TaobaoBaseActivity;
import com.lanvero.taobao.bookstore.common.TaobaoBookStoreConstant;
import com.lanvero.taobao.bookstore.db.service.BookService;
import com.lanvero.taobao.bookstore.domain.Book;
import com.lanvero.taobao.bookstore.log.Log;
import com.lanvero.taobao.bookstore.read.pdf.utils.PdfFilePathUri;
import com.lanvero.taobao.bookstore.util.ReadProgress;
import com.lanvero.taobao.bookstore.util.TimeHelper;

import java.io.File;

/**
 * @ClassName: BaseViewerActivity
 * @Description: pdf书籍阅读, 点击页面左半边上一页, 右半边下一页
 * 
 * 
 */
public class BaseViewerActivity extends TaobaoBaseActivity {

	private final String tag = "BaseViewerActivity";

	private ImageView mPageImage;
	private TextView mProgressText;

	private ParcelFileDescriptor mFileDescriptor;
	private PdfRenderer mPdfRenderer;
	private Bitmap mPageBitmap;

	private BookService mBookService;
	/**
	 * Stays 0 when the extras hold no "bookid".
	 */
	private int bookId;
	// 当前页, 从0开始; 数据库中的lastPage从1开始
	private int currentPage = 0;
	private int pageCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf_read_view);
		mPageImage = (ImageView) findViewById(R.id.book_img);
		mProgressText = (TextView) findViewById(R.id.currentRead_pro);
		mBookService = new BookService(mContext);

		// Intent传过来的书籍ID和文件路径
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("bookid")) {
			bookId = bundle.getInt("bookid");
		}
		Uri uri = getIntent().getData();

		try {
			String path = PdfFilePathUri.retrieve(getContentResolver(), uri);
			Log.i(tag, "bookid = " + bookId + ", path = " + path);
			mFileDescriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
			mPdfRenderer = new PdfRenderer(mFileDescriptor);
			pageCount = mPdfRenderer.getPageCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure in the try leaves pageCount at 0, so this one check covers a bad path, a
		// missing file, an unreadable PDF and a PDF with no pages.
		if (pageCount <= 0) {
			Toast.makeText(mContext, "无法打开该书籍!", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// 从上次阅读的页开始
		Book book = mBookService.find(bookId);
		if (book != null) {
			// lastPage is counted from 1, so 5 becomes index 4. A stored 0 gives -1 and, like a
			// page past the end, falls back to the first page.
			currentPage = (int) book.getLastPage() - 1;
			if (currentPage < 0 || currentPage >= pageCount) {
				currentPage = 0;
			}
			// 正在读
			mBookService.modifyLocalStatus(bookId, TaobaoBookStoreConstant.BOOK_STATE_READING);
		}

		mPageImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (event.getX() < v.getWidth() / 2) {
						_showPreviousPage();
					} else {
						_showNextPage();
					}
				}
				// Returning true for ACTION_DOWN is what lets the view receive the later ACTION_UP
				// that turns the page.
				return true;
			}
		});
		_showPage(currentPage);
	}

	private void _showPreviousPage() {
		if (currentPage > 0) {
			_showPage(currentPage - 1);
		} else {
			Toast.makeText(mContext, "已经是第一页", Toast.LENGTH_SHORT).show();
		}
	}

	private void _showNextPage() {
		if (currentPage < pageCount - 1) {
			_showPage(currentPage + 1);
		} else {
			Toast.makeText(mContext, "已经是最后一页", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 把第index页按屏幕宽度绘制到ImageView
	 */
	private void _showPage(int index) {
		PdfRenderer.Page page = mPdfRenderer.openPage(index);
		int width = getResources().getDisplayMetrics().widthPixels;
		// Keeps the page's aspect ratio at screen width. A 612 x 792 page on a 1080-pixel screen
		// gives 1080 * 792 / 612 = 1397, because integer division drops the fraction.
		int height = width * page.getHeight() / page.getWidth();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// render draws only the page content, so the bitmap is filled white first to give the page
		// a background.
		bitmap.eraseColor(Color.WHITE);
		page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
		// PdfRenderer allows one open page at a time, so the page must be closed before the next
		// _showPage call.
		page.close();

		mPageImage.setImageBitmap(bitmap);
		// The old bitmap is recycled only after the ImageView holds the new one, so the view never
		// draws a recycled bitmap.
		if (mPageBitmap != null) {
			mPageBitmap.recycle();
		}
		mPageBitmap = bitmap;
		currentPage = index;
		mProgressText.setText((currentPage + 1) + "/" + pageCount + "  当前进度:"
				+ ReadProgress.saveReadProgress(currentPage + 1, pageCount) + "%");
	}

	/**
	 * 保存当前阅读进度
	 */
	private void _saveReadProgress() {
		if (mPdfRenderer == null || mBookService.find(bookId) == null) {
			return;
		}
		// Written back counted from 1, the reverse of the step in onCreate.
		mBookService.modifyLastPageById(currentPage + 1, bookId);
		mBookService.modifyLastReadTimeById(TimeHelper.getCurrentTime(), bookId);// 最近阅读时间
		mBookService.modifyReadPorgressById(bookId, ReadProgress.saveReadProgress(currentPage + 1, pageCount));// 阅读进度
		// 读到最后一页
		if (currentPage == pageCount - 1) {
			// On the last page the book leaves the reading state that onCreate set. Stopping
			// earlier keeps it marked as reading.
			mBookService.modifyLocalStatus(bookId, TaobaoBookStoreConstant.BOOK_STATE_NORMAL);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs every time the screen is left, so progress is kept even if onDestroy never comes.
		_saveReadProgress();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (mPdfRenderer != null) {
				mPdfRenderer.close();
				mPdfRenderer = null;
			}
			if (mFileDescriptor != null) {
				mFileDescriptor.close();
				mFileDescriptor = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Outside the try, so the bitmap is released even when a close fails.
		if (mPageBitmap != null) {
			mPageBitmap.recycle();
			mPageBitmap = null;
		}
	}

}

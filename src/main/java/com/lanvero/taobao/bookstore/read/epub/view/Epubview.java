/*
 * Shows an EPUB one chapter at a time in a scrolling text view, turning pages by scrolling one
 * screen of whole lines. MyAsyncTask reads the intent, the OPF chapter list and saved settings,
 * builds the popups, and calls showEpub, which posts a chapter to mHandler for getHtml to unzip
 * and render. Taps step a page or load the neighboring chapter. Positions that need the finished
 * layout are reached by background threads that wait on mCurBottom, set from onPreOnDraw, and post
 * to the handlers until the scroll lands. onDestroy saves the position to SharedPreferences and
 * progress to the book database.
 */
package com.lanvero.taobao.bookstore.read.epub.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvero.taobao.bookstore.MainActivity;
import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.activity.homepage.BookInfoActivity;
import com.lanvero.taobao.bookstore.adapter.TaohuaItemCommentsListAdapter;
import com.lanvero.taobao.bookstore.common.TaobaoBookStoreConstant;
import com.lanvero.taobao.bookstore.db.service.BookService;
import com.lanvero.taobao.bookstore.db.service.BookmarkService;
import com.lanvero.taobao.bookstore.domain.Book;
import com.lanvero.taobao.bookstore.domain.Bookmark;
import com.lanvero.taobao.bookstore.domain.TaohuaBookBean;
import com.lanvero.taobao.bookstore.domain.TaohuaItemComment;
import com.lanvero.taobao.bookstore.http.TaobaoHttpClient;
import com.lanvero.taobao.bookstore.http.request.TaohuaItemcommentsGetRequest;
import com.lanvero.taobao.bookstore.http.response.TaohuaItemcommentsGetResponse;
import com.lanvero.taobao.bookstore.http.response.base.ITaobaoBookStroeResponse;
import com.lanvero.taobao.bookstore.read.epub.reader.ContainerXmlReader;
import com.lanvero.taobao.bookstore.read.epub.reader.HtmlReader;
import com.lanvero.taobao.bookstore.read.epub.reader.OpfReader;
import com.lanvero.taobao.bookstore.util.AnimationEffectUtils;
import com.lanvero.taobao.bookstore.util.BitmapUtils;
import com.lanvero.taobao.bookstore.util.CommonUtil;
import com.lanvero.taobao.bookstore.util.DataSaveAndRead;
import com.lanvero.taobao.bookstore.util.ReadProgress;
import com.lanvero.taobao.bookstore.util.TimeHelper;
import com.lanvero.taobao.bookstore.widget.TaobaoProgressDilog;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 
 * epub书籍阅读核心类
 * 
 */

public class Epubview extends Activity implements View.OnTouchListener,SwanTextView.OnTextChangedListener,View.OnClickListener {
	
	private String TAG = "EpubView";
	
	/**
	 * Root of the reading layout. It is inflated in init and installed by getHtml's
	 * setContentView, which replaces the placeholder layout that onCreate shows.
	 */
	private View view;
	private ScrollView myScrollV;
	private SwanTextView myTextV;
	private TextView scrollTextView,bottomCoverText;
	private LayoutInflater mLayoutInflater;
	/**
	 * Chapter hrefs in spine order, relative to FolderPath, filled once by getOpfHref. Its size is
	 * the chapter count behind every progress percentage and the seek bar range.
	 */
	private List<String> opfList = new ArrayList<String>();
	/**
	 * Row maps for the bookmark list, keyed page, time and progress. getData builds them in
	 * reverse order of bookmarkList, and they are cleared each time the more dialog opens or is
	 * closed with Back.
	 */
	private List<ConcurrentHashMap<String, Object>> bookmarkData = new ArrayList<ConcurrentHashMap<String, Object>>();
	/**
	 * Review rows shared with taohuaAdapter; GetTaohuaItemCommentsTask appends to this list and
	 * then notifies the adapter.
	 */
	private ArrayList<TaohuaItemComment> bookreviewData=new ArrayList<TaohuaItemComment>();
	private TaohuaItemCommentsListAdapter taohuaAdapter;
	/**
	 * Bookmarks of this book as last loaded by getBookmarList. The getBookMark* helpers and
	 * BOOKMARK_SCROLLTO take indexes into this list.
	 */
	private List<Bookmark> bookmarkList;
	private ConcurrentHashMap<String,Object> bookmarkmap;
	
	/**
	 * Title bar and bottom tool bar; both start hidden and toolDisplay slides them in and out.
	 */
	private RelativeLayout relativeLayout;
	private LinearLayout linearLayout;
	private FrameLayout frameLayout;
	
	private Button button01,button02,button03,button04;
	private Button bookshelf,font,brightress,progress,background,bookmark,more,big,light,small,dark;	
	private TextView moreBookName,listData;
	private ListView bookmarkListView,bookreviewListView;
	
	private Button buy;
	
	

	/**
	 * Corner bookmark markers: bookMark_00 is used while the tool bars are hidden, bookMark_01
	 * while they are shown.
	 */
	private ImageView bookMark_00,bookMark_01;
	private TextView currentProgress;
	private TranslateAnimation taBefore,taNext;
	
	private SeekBar seekBar;
	private PopupWindow zoomPopupWindow,progressPopupWindow,brightressPopupWindow,backgroundPopupWindow;
	
	/**
	 * progressPro is the percent one chapter is worth (100 divided by the chapter count);
	 * progressShow is the percent one page of the current chapter is worth. cutScreen sets both.
	 */
	private float progressPro,progressShow;
	
	/**
	 * Brightness step, kept between 1 and 10 and applied to the window as step / 10.
	 */
	private int brightressValue=5;
	/**
	 * Target scroll offset in pixels: either the saved position that SHOW_SCROLL is restoring or
	 * the snapped bookmark position.
	 */
	private int scrollY;
	/**
	 * Page geometry is in pixels. jump is one screen of whole lines, and mCurBottom is the
	 * unpadded maximum scroll of the chapter (-1 until measured). currentPage is always one past
	 * the index of the shown chapter. mCurBottom is volatile: the polling threads wait for onDraw
	 * to set it.
	 */
	private volatile int mCurBottom = -1;
	/**
	 * turnType is 1 after a forward chapter load and 2 after a backward one. textSize moves in
	 * steps of 3 between 17 and 29. pxHeight is how far above the scroll view's bottom the popups
	 * open. type takes the book's probation type once init finds the book.
	 */
	private int currentPage = 0,bcCount,turnType = 0,jump,textSize = 17,pxHeight = 160,lineHeight,type = 34;
	/**
	 * progressCount is the zero-based page within the current chapter, and progressPage is the
	 * page count cutScreen derives. defaultWidth is the width images are fitted to. backgroundFlag
	 * values 0, 1 and 2 select white, brown and black.
	 */
	private int bookId,defaultWidth,mScreenHeigth,mScreenWidth,backgroundFlag = 0,progressPage,progressCount;
	
	/**
	 * path is the EPUB archive on disk. FolderPath is the OPF's folder prefix, ending in '/' or
	 * empty. bookfileidStr is the book id as text and serves as the SharedPreferences key.
	 */
	private String FolderPath,path,bookfileidStr,bookName;
	
	// Read by the polling threads, so volatile like mCurBottom.
	private volatile boolean mKeepLooping = true,savePreference = false,runRunning = true,bmRunRunning=true;
	/**
	 * Gates for showEpub's two branches. A caller sets one to true, and showEpub clears it when it
	 * posts the load.
	 */
	private boolean turnPage = true, turnBeforepage = true;
	/**
	 * toolRelativeLayoutisInVisible is true while the tool bars are hidden. bookmarkFlag is true
	 * while no corner marker is shown. moreBookFlag is true while the bookmark tab of the more
	 * dialog is selected.
	 */
	private boolean toolRelativeLayoutisInVisible=true,bookmarkFlag = true,moreBookFlag = true,book_pro=true,zoomType=false;
	
	private Dialog moreDialog;
	private GestureDetector mGestureDetector;
	private ProgressDialog pd;
	
	private Bundle savedInstanceState;
	
	/**
	 * Message codes for mHandler (SHOW_EPUB, SHOW_BEFORE_EPUB, SHOW_SCROLL) and runHandler (the
	 * rest). LAYOUT_TOP is both the extra line spacing in pixels and the offset onPreOnDraw adds
	 * to mCurBottom.
	 */
	private static final int SHOW_EPUB = 1,SHOW_SCROLL = 2,SHOW_BEFORE_EPUB = 3,RUN_SCROLLTO = 4,BOOKMARK_SCROLLTO = 5,PROGRESS_DIALOG = 6,LAYOUT_TOP = 20;
	/**
	 * SharedPreferences file that holds the text size, the background and, for each book, the
	 * chapter index and scroll offset.
	 */
	private static final String DOCUMENT_VIEW_STATE_PREFERENCES = "taobaoreader";
	private WindowManager.LayoutParams winLayoutParams;
	
	/**
	 * 及时弹出进度栏，防止进入白屏
	 */
	private final Handler runHandler = new Handler(){
		
		// Runs on the UI thread. RUN_SCROLLTO and BOOKMARK_SCROLLTO arrive again and again from
		// polling threads, so each case can repeat harmlessly until it clears its thread's running
		// flag.
		public void handleMessage(Message msg) {
			 switch (msg.what) {
	            case RUN_SCROLLTO:
	            	// Pads the chapter so its scroll range is a whole number of pages. Example:
	            	// jump 720 and mCurBottom 2350 give 2350 % 720 = 190, so the pad is 530 and
	            	// the range becomes 2880, four pages.
	            	scrollTextView.setHeight(jump - mCurBottom % jump);	            	
	            	// getHeight reports the new pad only after the next layout pass, so this test
	            	// stays false until the height has taken effect; later messages retry.
	            	if ((mCurBottom + scrollTextView.getHeight()) % jump == 0){
	            		// A chapter of one page or less has nothing to scroll, so the dialog
	            		// closes on its first page.
	            		if(mCurBottom<=jump){
	            			runRunning = false;
	            			if(pd.isShowing()){
		            			pd.dismiss();
			        			bmVisability();
			            	}
	            		}
	            		else{
	            			// Lands on the last page of the previous chapter, where a backward
	            			// page turn continues.
	            			myScrollV.scrollTo(0, mCurBottom + scrollTextView.getHeight());
	            			runRunning = false;
	            			if(pd.isShowing()){	            			
		            			pd.dismiss();
			        			bmVisability();
			        			// Here progressCount is the chapter's page count, so show works
			        			// out to the chapter's start plus a full progressPro, and the cap
			        			// then shows the next chapter's start. Example: 10 chapters,
			        			// currentPage 3: 20.0 + 3 * (10 / 3) = 30.0, shown as 30.0.
			        			progressCount = (mCurBottom + scrollTextView.getHeight()) / jump;			        			
				        		float progressCh = progressPro / progressCount;
				        		// One decimal place, so the text reads like 24.0 rather than a
				        		// long float.
				        		NumberFormat formatter = new DecimalFormat("#0.0");
				        		float show = Float.parseFloat(formatter.format(Float.parseFloat(readProgress(currentPage)) + progressCount*progressCh));	        		
				        		if(show>=readNextprogress(currentPage+1))currentProgress.setText("当前进度:"+readNextprogress(currentPage+1)+"%");
				        		else currentProgress.setText("当前进度:"+show+"%");
			            	}
	            		}
	            			            		
	            	}	            	
	            	break;
	            case BOOKMARK_SCROLLTO:	            	   
	            	// msg.obj is an index into bookmarkList. The saved scroll is rescaled to the
	            	// current layout and then floored to a page boundary. Example: 1500 saved
	            	// against a range of 3000, with a current range of 4000, gives 2000; with jump
	            	// 900 that becomes 2000 / 900 * 900 = 1800.
	            	int mScrollY = getNewScroll(getBookMarkScroll(Integer.parseInt(msg.obj.toString())),getBookMarkBottom(Integer.parseInt(msg.obj.toString())));
	            	scrollY = mScrollY / jump * jump;
	            	myScrollV.scrollTo(0,scrollY);
	            	bmRunRunning = false;
	            	if(pd.isShowing()){
            			pd.dismiss();
	        			bmVisability();
	        			// progressCount is the page index reached. Each page adds progressPro
	        			// divided by the padded page count to the chapter's start percent, and the
	        			// result is capped at the next chapter's start.
	        			progressCount = scrollY / jump;
	        			float progressCh = progressPro / ((mCurBottom + scrollTextView.getHeight()) / jump);	        			
		        		NumberFormat formatter = new DecimalFormat("#0.0");
		        		float show = Float.parseFloat(formatter.format(Float.parseFloat(readProgress(currentPage)) + progressCount*progressCh));
		        		if(show>=readNextprogress(currentPage+1))currentProgress.setText("当前进度:"+readNextprogress(currentPage+1)+"%");
		        		else currentProgress.setText("当前进度:"+show+"%");
		        		Log.e(TAG, "scrollY: " + scrollY);
	            	}  
	            	break;
	            // Posted from MyAsyncTask.onPreExecute so the dialog is up before the background
	            // init starts; later handlers and page turns dismiss pd.
	            case PROGRESS_DIALOG:
	            	pd = ProgressDialog.show(Epubview.this,"正在打开","请稍后....",true, false,null);
	            	
	            } 	            
		}		
	};
	/**
	 * 处理信息
	 */
	private final Handler mHandler = new Handler() {
		
        @Override
        public void handleMessage(Message msg) {
        	
        	// Adds LAYOUT_TOP pixels between lines before every message. The line height that
        	// cutScreen reads in getHtml therefore includes this spacing.
        	myTextV.setLineSpacing(LAYOUT_TOP, 1.0f);
        	
            switch (msg.what) {
            	case SHOW_EPUB:
            		try{
	            		// turnType 1 makes getHtml show the chapter from its top. An exception
	            		// from opening or parsing the chapter is printed and the dialog is closed.
	            		turnType = 1;				
						getHtml(msg.obj.toString());	            												
            		}catch (Exception e) {
						e.printStackTrace();
						pd.dismiss();
					}
            		break;
            	case SHOW_BEFORE_EPUB:
            		try{
	            		// turnType 2 makes getHtml start the RUN_SCROLLTO polling so that the
	            		// previous chapter opens on its last page.
	            		turnType = 2;
						getHtml(msg.obj.toString());
            		}catch (Exception e) {
						e.printStackTrace();
						pd.dismiss();
					}
            		break;
            	case SHOW_SCROLL:
            		// Restores the offset saved by getSave. TimerLoop keeps posting this until the
            		// scroll view can reach scrollY, which needs the chapter to be laid out. Once
            		// the scroll lands, both loop flags are cleared, which stops TimerLoop.
            		myScrollV.scrollTo(0, scrollY);
            		if(scrollY==myScrollV.getScrollY()){
	            		savePreference = false;
	            		mKeepLooping = false;
	            		if(pd.isShowing()){
	            			pd.dismiss();
		        			bmVisability();
		        			if(jump != 0){//防止在未加载前拖动进度
			        			// Chapter start percent plus the pages passed times the per-page
			        			// share, capped at the next chapter's start.
			        			progressCount = scrollY / jump;
				        		float progressCh = progressPro / ((mCurBottom + scrollTextView.getHeight()) / jump);
				        		NumberFormat formatter = new DecimalFormat("#0.0");
				        		float show = Float.parseFloat(formatter.format(Float.parseFloat(readProgress(currentPage)) + progressCount*progressCh));
				        		if(show >= readNextprogress(currentPage+1))currentProgress.setText("当前进度:"+readNextprogress(currentPage+1)+"%");
				        		else currentProgress.setText("当前进度:"+show+"%");
		        			}	            			
		            	}
            		}
            		break;
            }
        }
       
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placeholder shown under the progress dialog until getHtml installs the reading view.
        setContentView(R.layout.main);
        this.savedInstanceState = savedInstanceState;
        mLayoutInflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);                
        // All loading goes through MyAsyncTask: init runs in the background, then the popups and
        // first chapter are set up on the UI thread.
        new MyAsyncTask().execute("");
    }
	
	/**
	 * Reads the book id from the extras and the archive path from a file: URI. It looks the book
	 * up in BookService for its probation type and title, inflates and wires the reading view,
	 * then loads the chapter list, the saved preferences and the saved background. Called from
	 * MyAsyncTask.doInBackground.
	 */
	private void init(Bundle savedInstanceState){
		 defaultScreen();  
	     //Intent传值过来的文件路径  
	     Bundle bundle = getIntent().getExtras();
	     // Without a bookid extra, bookId stays 0.
	     if(bundle.containsKey("bookid")){
	     	bookId=bundle.getInt("bookid");//书籍ID
	     	Log.e("id", bookId + "");
	     }
	     Uri uri = getIntent().getData();
	     // Only file: URIs set path, which getOpfHref, getHtml and mImageGetter open as a zip
	     // archive.
	     if(uri.getScheme().equals("file")){
	     	path = uri.getPath();//文件名称
	     	Log.e("path", path + "");
	     } 	    
	     // Must be set before getSave, which uses it as the preference key.
	     bookfileidStr = Integer.toString(bookId);
	     if(new BookService(this).find(bookId) != null){
	    	type = new BookService(this).find(bookId).getProbationType();
	     	bookName = new BookService(this).find(bookId).getTitle();//书籍名称
	     	Log.e("type", type + "");
	     	Log.e("bookName", bookName + "");
	     }	
		
	    //加载主界面
	    view = mLayoutInflater.inflate(R.layout.epub_view, null);
	    myScrollV = (ScrollView) view.findViewById(R.id.scrollview);
	    myScrollV.setSmoothScrollingEnabled(true);
	    // onTouch returns true and so consumes every touch. The ScrollView therefore never scrolls
	    // by dragging, and all movement is scrollTo from the paging code.
	    myScrollV.setOnTouchListener(this);
	    //textview显示内容区域
	    myTextV = (SwanTextView) view.findViewById(R.id.txtview);
	    // Registers for onPreOnDraw, which keeps mCurBottom current for the polling threads.
	    myTextV.setOnTextChangedListener(this);
	    //textview的高度
	    scrollTextView = ((TextView) view.findViewById(R.id.scroll_txtview));  
	    bottomCoverText = ((TextView) view.findViewById(R.id.bottomcover));  
	    bottomCoverText.setVisibility(View.VISIBLE);  
	    //关于阅读的相关处理 
	    relativeLayout = (RelativeLayout) view.findViewById(R.id.read_title_layout);
	    relativeLayout.setVisibility(View.GONE);
	    linearLayout = (LinearLayout) view.findViewById(R.id.read_bottom_layout);
	    linearLayout.setVisibility(View.GONE);
	    bookshelf = (Button) view.findViewById(R.id.goto_bookshelf);bookshelf.setOnClickListener(this);
	    bookmark = (Button) view.findViewById(R.id.read_bookmark);bookmark.setOnClickListener(this);
	    more = (Button) view.findViewById(R.id.read_more);more.setOnClickListener(this);  
	    bookMark_00 = (ImageView) view.findViewById(R.id.bookmarkImage00);
	    bookMark_01 = (ImageView) view.findViewById(R.id.bookmarkImage01);
	    currentProgress = (TextView) view.findViewById(R.id.currentRead_progress);
	    font = (Button) view.findViewById(R.id.read_font);font.setOnClickListener(this);
	    brightress = (Button) view.findViewById(R.id.read_brightress);brightress.setOnClickListener(this);
	    progress = (Button) view.findViewById(R.id.read_progress);progress.setOnClickListener(this);
	    background = (Button) view.findViewById(R.id.read_bg);background.setOnClickListener(this);
	    
	    // Must run before getSave's later use of the chapter count and before setReadProgress,
	    // since the progress math and seekBar.setMax both use opfList.size().
	    getOpfHref();//目录　初始化时可执行
	    getSave(); 
	    // backgroundFlag now holds the choice read by getSave; any other value keeps the layout's
	    // own colors.
	    switch (backgroundFlag) {//读取背景
		case 0:
			getBackGroundWhite();
			break;
		case 1:
			getBackGroundBrown();
			break;
		case 2:
			getBackGroundBlack();
			break;
		default:
			break;
		}	   		    
	}
	
	
	/**
	 * 获取str的html内容 并用textView显示
	 * @param entryPath
	 * @throws Exception
	 */
	private void getHtml(String entryPath) throws Exception {
	    // Each call reopens the archive, and the archive is closed again below once the chapter
	    // text is built.
	    ZipFile zipFile=new ZipFile(path);
	    // Entries are resolved relative to the OPF's folder. Any exception here is caught by
	    // mHandler, which logs it and closes the progress dialog.
	    ZipEntry entry=zipFile.getEntry(FolderPath + entryPath);//截取html路径
	    Log.e(TAG, "FolderPath + entryPath: " + FolderPath + entryPath);
	    InputStream entryStream = zipFile.getInputStream(entry);
	    HtmlReader htmlReader = new HtmlReader();
	    String content =  htmlReader.getContent(entryStream);//获取html文本全部内容
	    Log.e(TAG, "content:" + content);
	    // The old chapter is cleared and the geometry recomputed with the new text size before any
	    // text is appended.
	    myTextV.setText("");
	    myTextV.setTextSize(textSize);
	    // Page counting restarts at the chapter's first page.
	    progressCount = 0;
	    cutScreen();
	    // Each piece becomes one line. Names ending in jpg or png become inline images loaded by
	    // mImageGetter, pieces with both <u> and </u> are parsed as HTML, and the rest are
	    // appended as plain text.
	    List<String> mListContent = htmlReader.getHtmlAllContent(content);
	    for (String string : mListContent) {
	    	if(string.endsWith("jpg") || string.endsWith("png")){	    		
	    		// Image names are resolved against the first folder of the chapter's path, e.g.
	    		// OEBPS/ for OEBPS/Text/ch1.html, and mImageGetter then looks them up in the
	    		// archive.
	    		String imgFolder = getImageFolder(entryPath);
	    		String source = imgFolder + string;
	    		Log.e(TAG, "imgFolder + string: " + imgFolder + string);
	    		Spanned mSpanned = Html.fromHtml("<img src='" + source + "'/>", mImageGetter, null);
	    		myTextV.append(mSpanned);
	    		myTextV.append("\n");	    		
	    	}else{
	    		if(string.contains("<u>") && string.contains("</u>")){
	    			myTextV.append(Html.fromHtml(string));
	    			myTextV.append("\n");
	    		}else{
	    			myTextV.append(string);
	    			myTextV.append("\n");
	    		}
	    	}
		}
	    
	    // Seek bar positions are chapter indexes, so the one-based currentPage is shifted down.
	    // Progress shows the chapter's start percent.
	    seekBar.setProgress(currentPage-1);
	    currentProgress.setText("当前进度:"+readProgress(currentPage)+"%");//进度展示
	    entryStream.close();
	    zipFile.close();//解压缩后要记得释放资源 
	    // After a backward load, the last page can be reached only after the new text has been
	    // drawn. A thread polls until mCurBottom matches the live layout value, then keeps posting
	    // RUN_SCROLLTO until that handler clears runRunning.
	    if(turnType == 2){//向后翻页
	    	runRunning = true;
	    	new Thread(){
	    		public void run() {
		        	while(runRunning){					        		
			        	if(mCurBottom == (myTextV.getBottom() - myScrollV.getHeight() + LAYOUT_TOP)){
			        		Message msg = runHandler.obtainMessage(RUN_SCROLLTO);
			        		runHandler.sendMessage(msg);
			        	}		        	        	
		        	}
	        	}
	         }.start();
	    }
	    else if(turnType == 1){ //向前翻页
        	// A forward load always starts at the top of the chapter.
        	myScrollV.scrollTo(0, 0);
        	bmVisability();
        }
	    // Installs the reading view; the first call replaces the placeholder layout from onCreate.
	    setContentView(view);     
	    // The dialog stays up while SHOW_SCROLL is still restoring a saved position or
	    // RUN_SCROLLTO is still moving to the last page; those handlers close it.
	    if(pd.isShowing() && !savePreference && turnType != 2)pd.dismiss();
	}	

	/**
	 * 得到屏幕大小，初始宽度
	 */
	private void defaultScreen() {
		getScreen();
		// 竖屏取屏幕宽度，否则取屏幕高度
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			defaultWidth = mScreenWidth;      
        else defaultWidth = mScreenHeigth;
	}

	/**
	 * 提取目录，获得目录xml文档
	 */
	private void getOpfHref(){
		// Reads container.xml for the OPF path, then maps each spine itemref id to its chapter
		// href, so opfList holds the chapters in reading order. A failure is printed and leaves
		// opfList as far as it got; if the list is empty, MyAsyncTask closes the reader.
		try {
			ContainerXmlReader containerReader = new ContainerXmlReader(path);
	        OpfReader opfReader = new OpfReader();	
			String filepath = containerReader.getContainerSection();//目录xml路径		
			String content = opfReader.getContent(path, filepath);//目录xml文件的所有内容
			List<String> lsit = opfReader.getRegexItemref(content);//itemref对应的id值
			for (String string : lsit) {
				String contentTemp =  opfReader.getRegexContentTitle(string, content);//匹配每章的内容
				opfList.add(contentTemp);
		    	Log.e(TAG, "contentTemp is " + contentTemp);
			}
			
			
			Log.e(TAG, "filepath is " + filepath);//得到content.opf的路径
			// Keeps the OPF path up to and including its first '/'. Example: OEBPS/content.opf
			// gives OEBPS/, and content.opf at the archive root gives an empty prefix.
			int folder = filepath.indexOf("/");
			FolderPath = (folder > -1 ? filepath.substring(0, (filepath.indexOf("/")+1)) : "");//此处跟分割处路径有关，解决路径不对问题
			Log.e(TAG, "folder path is " + FolderPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 匹配图片路径
	 * @param entryPath 
	 * @return
	*/
	private String getImageFolder(String entryPath){
		// Joins the folder prefix and the chapter path and cuts after the first '/'. Example:
		// OEBPS/ and Text/ch1.html give OEBPS/. With an empty FolderPath and ch1.html there is no
		// slash, and the result is empty.
		String imageFolder = FolderPath + entryPath;		
		Log.e(TAG, "image folder is " + imageFolder);
		int folder = imageFolder.indexOf("/",0);		
		imageFolder = imageFolder.substring(0,(folder+1));
		return imageFolder;		
	}
	
	/**
	 *显示一章的内容 
	*/
	private void showEpub(){
		// Forward branch: loads opfList[currentPage] and leaves currentPage one past it. Example:
		// currentPage 2 loads index 2 and becomes 3.
		if(turnPage && currentPage < opfList.size()){
			// -1 marks the layout as unmeasured, so the polling threads wait for the new chapter's
			// draw.
			mCurBottom = -1;
			turnPage = false;
			Message msg = mHandler.obtainMessage(SHOW_EPUB);		
			msg.obj = opfList.get(currentPage);
			currentPage++;
			mHandler.sendMessage(msg);
		}
		else if(turnBeforepage && currentPage <= opfList.size() && currentPage > 1){
			mCurBottom = -1;
			turnBeforepage = false;
			Message msg = mHandler.obtainMessage(SHOW_BEFORE_EPUB);
			currentPage--;	
			msg.obj = opfList.get(currentPage-1);
			mHandler.sendMessage(msg);
		}
	}
		
	/**
	 * 延迟方法
	 * @param countValue
	*/
	public void loop(long countValue) {		       
        // Busy loop with no sleep: the delay is countValue empty iterations, so its length depends
        // on CPU speed and the calling thread keeps running.
        for (long i = countValue; i > 0; i--) {
        	       	
        }
   }
	
	private Html.ImageGetter mImageGetter = new Html.ImageGetter() {	 

		@Override
		public Drawable getDrawable(String source) {
			Drawable mDrawable = null;
			 try {
	                ZipFile zipFile = new ZipFile(path);

	                ZipEntry zipEntry = zipFile.getEntry(source);
	                InputStream imageStream = zipFile.getInputStream(zipEntry);
	                BitmapFactory.Options options = new BitmapFactory.Options();
	    			// inSampleSize 2 halves each dimension, so a 1600x1200 image decodes to
	    			// 800x600.
	    			options.inSampleSize = 2;
	    			Bitmap bitBef = BitmapFactory.decodeStream(imageStream, null, options);	    					    			
	                zipFile.close();
	                // Wide images are scaled to the text width, keeping their aspect ratio.
	                // Example: defaultWidth 480 leaves 400 pixels, so an 800x600 bitmap is scaled
	                // to 400x300.
	                if(bitBef.getWidth() > (defaultWidth-80)){
	                	float scale = (float) bitBef.getWidth() / bitBef.getHeight();
	                	int w = defaultWidth-80;
	                	int h = (int)((defaultWidth-80) / scale);
	                	bitBef = BitmapUtils.scale(bitBef, w, h);
	                	mDrawable = new BitmapDrawable(bitBef);
	                	int margin = (defaultWidth - bitBef.getWidth() - 80) / 2;
	                	if(margin > 0){
	                		mDrawable.setBounds(margin, 0, margin + bitBef.getWidth(), bitBef.getHeight());
	                	}else{
	                		mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
	                	}	                	
	                }else if(bitBef.getWidth() < (defaultWidth-80)){	                	
	                	float srcHeight = lineHeight - myTextV.getTextSize();
	    				int srcLines = Math.round(bitBef.getHeight() + srcHeight) / lineHeight + 1;	    				
	    				int finalHeight = Math.round(lineHeight * srcLines - srcHeight);
	    				int finalWidth = (finalHeight * bitBef.getWidth() / bitBef.getHeight());
	    				if(finalWidth > (defaultWidth-80))finalWidth = defaultWidth - 240;
	    				mDrawable = new BitmapDrawable(bitBef);
	    				int margin = (defaultWidth - finalWidth - 80) / 2;
	    				mDrawable.setBounds(margin, 0, margin + finalWidth, finalHeight);
	                }
	            } catch (IOException e) {                
	                e.printStackTrace();
	            }           
			// Returns null when the image is exactly defaultWidth - 80 wide, since neither branch
			// runs, or when reading the archive throws IOException.
			return mDrawable;
		}
	};
	/**
	 * 获取屏幕宽度
	*/
	private void getScreen() {
		// Heights of 854, 800 and 480 pixels get their own popup offset and bottom-cover extra;
		// other heights keep pxHeight 160 and bcCount 0.
		mScreenHeigth = getWindowManager().getDefaultDisplay().getHeight();
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if(dm.heightPixels==854){
			pxHeight = 130;
			bcCount = 0;
		}
		else if(dm.heightPixels==800){
			pxHeight = 130;
			bcCount = 0;//底部多出的部分遮掩
		}
		else if(dm.heightPixels==480){
			pxHeight = 85;
			bcCount = 5;
		}
		
	}
	/**
	 * 得到计算后的参数，供其他地方调用
	*/
	private void cutScreen(){		
		// jump is the tallest whole number of lines that fits the screen height minus 55 pixels.
		// Example: height 800 and line height 40 give 745 / 40 = 18 lines, so jump is 720 and the
		// bottom cover is 800 - 720 - 40 + bcCount = 40.
		jump = myTextV.getLineHeight() * ((mScreenHeigth - 30 - 25) / myTextV.getLineHeight());//textview调整时候的高度
		lineHeight = myTextV.getLineHeight();
		bottomCoverText.setHeight(mScreenHeigth - jump - lineHeight + bcCount);
		//行距问题，屏幕分辨率问题
		
		scrollTextView.setHeight(jump - mCurBottom % jump);	
		// progressPage counts the padded pages plus one. Example: mCurBottom 2350 and jump 720
		// give a pad of 530 and (2350 + 530 + 720) / 720 = 5. With 10 chapters progressPro is 10,
		// so progressShow is 2.0 per page.
		progressPage = (mCurBottom + (jump - (mCurBottom%jump)) + jump) / jump;
		progressPro = 100.0f / opfList.size();		
		float progressCh = progressPro / progressPage;
		if(progressPage == 0)progressShow = 0;
		else progressShow = progressCh;	
	}
	
	/**
	 * 处理在myScrollV中的touch事件 
	*/
	public boolean onTouch(View v, MotionEvent event) {
		// Geometry is refreshed on every touch so that paging uses the current jump and pad.
		// Returning true consumes the touch.
		cutScreen();
		mGestureDetector.onTouchEvent(event);
		popupWin();
		return true;
	}
	
	/**
	 * 重写主键盘事件  
	*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the more dialog and drops its rows. Otherwise it closes any popup and
		// finishes, which leads to the saves in onDestroy.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(moreDialog.isShowing()){
				moreDialog.dismiss();
				bookmarkData.clear();
				bookreviewData.clear();
			}else{
				popupWin();
				finish();
			}						
			return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_MENU){
			popupWin();
			toolDisplay();
			return true;
		}else{
			// Other keys are offered to the more dialog before the default handling.
			moreDialog.onKeyDown(keyCode, event);
			return super.onKeyDown(keyCode, event);			
		}	
	}
	/**
	 * 关闭弹出框
	*/
	private void popupWin(){
		// Closes at most one popup, the first one showing in this order; onClick keeps no more
		// than one open.
		if(progressPopupWindow.isShowing())progressPopupWindow.dismiss();
		else if(zoomPopupWindow.isShowing())zoomPopupWindow.dismiss();
		else if(brightressPopupWindow.isShowing())brightressPopupWindow.dismiss();
		else if(backgroundPopupWindow.isShowing())backgroundPopupWindow.dismiss();
	}
	/**
	 * 显示或者隐藏上部title区域
	*/
	private void toolDisplay(){
		// Slides the bars in from 60 pixels above and 80 below, or back out, over 300 ms. When a
		// bookmark marker is showing, it crossfades to the marker that matches the new bar state.
		if(toolRelativeLayoutisInVisible){
			AnimationEffectUtils.getAnim().translation(relativeLayout, 0.0f, 0.0f, -60f, 0.0f, 300, true);
			AnimationEffectUtils.getAnim().translation(linearLayout, 0.0f, 0.0f, 80f, 0.0f, 300, true);
			if(!bookmarkFlag){
				AnimationEffectUtils.getAnim().crossFade(bookMark_00,1.0f, 0.0f, 1000,false);
				AnimationEffectUtils.getAnim().crossFade(bookMark_01,0.0f, 1.0f, 1000,true);//书签角标
			}		
			toolRelativeLayoutisInVisible = false;			
		}
		else {
			AnimationEffectUtils.getAnim().translation(relativeLayout, 0.0f, 0.0f, 0.0f, -60f, 300, false);
			AnimationEffectUtils.getAnim().translation(linearLayout, 0.0f, 0.0f, 0.0f, 80f, 300, false);		
			if(!bookmarkFlag){
				AnimationEffectUtils.getAnim().crossFade(bookMark_01,1.0f, 0.0f, 1000,false);
				AnimationEffectUtils.getAnim().crossFade(bookMark_00,0.0f, 1.0f, 1000,true);//呼出界面时，书签出现或隐藏
			}			
			toolRelativeLayoutisInVisible = true;
		}
		
	}
	
	
	/**
	 * 触屏翻页事件  
	*/
	private void initGestrue(){
		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapUp(MotionEvent e) {						
						// Taps in the right quarter turn forward and taps in the left quarter turn
						// back. The middle half across and middle third down toggles the bars, and
						// taps elsewhere do nothing. Example on 480x800: x above 360 goes forward,
						// x below 120 goes back.
						if(e.getX() > (mScreenWidth / 4 * 3)) {	//向前翻页							
							toNextPage();							
						}
						else if(e.getX() < (mScreenWidth / 4)) { //向后翻页								
							toBeforePage();
						}
						else if(e.getX() > (mScreenWidth / 4) && e.getX() < (mScreenWidth / 4 * 3) && e.getY()> (mScreenHeigth / 3) && e.getY() < (mScreenHeigth / 3 * 2)){ //显示快捷图标
							popupWin();
							toolDisplay();							
						}
						return super.onSingleTapUp(e);
					}
				});
    }
	
	/**
	 *进入下一页 
	*/
	private void toNextPage(){
		// The chapter is finished when the scroll sits at the padded end of its range. The next
		// chapter is then loaded; at the last chapter a toast shows instead, and books of
		// probation type 33 get the purchase dialog.
		if(myScrollV.getScrollY() == mCurBottom + scrollTextView.getHeight()){//本页阅读完毕
			if (currentPage == opfList.size()) {
                Toast.makeText(getBaseContext(), "已经是最后一页", Toast.LENGTH_SHORT)
                        .show();
                if (new BookService(this).find(Integer.valueOf(bookId))
						.getProbationType() == 33) {
					testReadDialog();
				}
            }
			else if(currentPage < opfList.size()){
				turnPage = true;
				pd = ProgressDialog.show(Epubview.this,"正在打开","请稍后....",true, false,null);
				showEpub();
			}
		}else{
			// A chapter whose text ends above the screen's bottom fits on one page, so it counts
			// as finished too.
			if(myTextV.getBottom() < mScreenHeigth){//可能最后一页
				if(currentPage == opfList.size()) {
	                Toast.makeText(getBaseContext(), "已经是最后一页", Toast.LENGTH_SHORT)
	                        .show();	                
	                if (new BookService(this).find(Integer.valueOf(bookId))
							.getProbationType() == 33) {
						testReadDialog();
					}
	            }else if(currentPage < opfList.size()){
					turnPage = true;
					pd = ProgressDialog.show(Epubview.this,"正在打开","请稍后....",true, false,null);
					showEpub();
				}
			}
			else{
				// Otherwise one page is turned in place: the text slides out left in 100 ms, the
				// view scrolls down by jump, the text slides back in from the right in 200 ms, and
				// only then are the marker and progress updated.
				progressCount++;
				taNext = new TranslateAnimation( 0, -mScreenWidth, 0, 0);
				taNext.setDuration(100);
				myTextV.startAnimation(taNext);
				taNext.setAnimationListener(new Animation.AnimationListener() {			
					public void onAnimationStart(Animation animation) {					
					}			
					public void onAnimationRepeat(Animation animation) {				
					}			
					public void onAnimationEnd(Animation animation) {
						myScrollV.scrollTo(0, myScrollV.getScrollY()+jump);
						taBefore = new TranslateAnimation(mScreenWidth, 0, 0, 0);
				   		taBefore.setDuration(200);
				   		myTextV.startAnimation(taBefore); 
				   		taBefore.setAnimationListener(new Animation.AnimationListener() {					
							public void onAnimationStart(Animation animation) {						
							}					
							public void onAnimationRepeat(Animation animation) {						
							}					
							public void onAnimationEnd(Animation animation) {
								bmVisability();
								NumberFormat formatter = new DecimalFormat("#0.0");
								// Adds one progressShow per page to the chapter's start, capped at
								// the next chapter's start. Example: start 20.0, progressShow 2.0,
								// page 2 gives 24.0.
								float show = Float.parseFloat(formatter.format(Float.parseFloat(readProgress(currentPage)) + progressCount*progressShow));
								if(show>=readNextprogress(currentPage+1))currentProgress.setText("当前进度:"+formatter.format(readNextprogress(currentPage+1))+"%");
								else currentProgress.setText("当前进度:"+show+"%");
							}
			        	});			        					
					}
				});
			}	        	
		}
	}
	
	/**
	 * 到上一页
	*/
	private void toBeforePage(){
		// At the top of a chapter, the previous chapter is loaded unless this is the first one;
		// turnBeforepage makes showEpub step back. Otherwise one page is turned back with the
		// mirrored slide animation.
		if(myScrollV.getScrollY() == 0){
			if(currentPage != 1){
				turnBeforepage = true;
				pd = ProgressDialog.show(Epubview.this,"正在打开","请稍后....",true, false,null);
				showEpub();
			}
			else if (currentPage == 1) {
                Toast.makeText(getBaseContext(), "已经是第一页", Toast.LENGTH_SHORT).show();
            }		
		}else{
			progressCount--;
			taBefore = new TranslateAnimation( 0, mScreenWidth, 0, 0);
			taBefore.setDuration(100);
	   		myTextV.startAnimation(taBefore);
	   		taBefore.setAnimationListener(new Animation.AnimationListener() {			
				public void onAnimationStart(Animation animation) {				
				}			
				public void onAnimationRepeat(Animation animation) {				
				}			
				public void onAnimationEnd(Animation animation) {
					myScrollV.scrollTo(0, myScrollV.getScrollY()-jump);
					taNext = new TranslateAnimation(-mScreenWidth, 0, 0, 0);
					taNext.setDuration(200);
					myTextV.startAnimation(taNext);
					taNext.setAnimationListener(new Animation.AnimationListener() {					
						public void onAnimationStart(Animation animation) {					
						}					
						public void onAnimationRepeat(Animation animation) {						
						}					
						public void onAnimationEnd(Animation animation) {
							bmVisability();
							NumberFormat formatter = new DecimalFormat("#0.0");
							float show = Float.parseFloat(formatter.format(Float.parseFloat(readProgress(currentPage)) + progressCount*progressShow));
							// Progress never shows below the chapter's start percent.
							if(show <= Float.parseFloat(readProgress(currentPage))){
								Log.e(TAG, "readProgress(i): " + readProgress(currentPage) + " show " + show+" Float.parseFloat(readProgress(i)) "+Float.parseFloat(readProgress(currentPage)));
								currentProgress.setText("当前进度:"+readProgress(currentPage)+"%");
							}
							else {
								Log.e(TAG, "readProgress(i): " + readProgress(currentPage) + " show " + show);
								currentProgress.setText("当前进度:"+show+"%");
							}

						}
		        	});
				}
        	});	        			
		}		
	}
	
	//购买
	private void testReadDialog(){		
		// Offers the full version. OK opens BookInfoActivity with the book's item id and dobuy
		// 999.
		CommonUtil.creatAlertDialog(
				Epubview.this, 
				"提示", 
				"试读已结束，是否要去购买完整版", 
				null,
				true,
				getString(R.string.dialog_ok), 
				getString(R.string.dialog_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						TaohuaBookBean bookbean = new TaohuaBookBean();			
						bookbean.setItemId(new BookService(Epubview.this).find(bookId).getItemId());
						if(bookbean!=null){
							Intent intent = new Intent();	
							Bundle bundle = new Bundle();
							bundle.putSerializable("book_item", bookbean);
							intent.putExtras(bundle);	
							intent.putExtra("dobuy", 999);
							intent.setClass(Epubview.this,BookInfoActivity.class);
							startActivity(intent);
						}
					}
				},
				null, 2).show();
		
		book_pro = false;
	}
	
	/**
	 * 判断页面中书签位置 
	*/
	private void bmVisability(){
		// Reloads the bookmarks and shows a corner marker when one on this chapter lies less than
		// jump above or below the current scroll; the first match wins. Each bookmark checked
		// before a match hides both markers, so with no match they end hidden, and with no
		// bookmarks nothing changes. Saved offsets are compared here without rescaling.
		getBookmarList();
		for (int i = 0; i < bookmarkList.size(); i++) {
			if(bookmarkList.get(i).getPage() == currentPage){//书签对应的页
				if((myScrollV.getScrollY() - getBookMarkScroll(i)) < jump && 
						(myScrollV.getScrollY() - getBookMarkScroll(i)) > -jump){//书签当前的位置（一行的跨度），
				
					// Chooses the marker that matches whether the bars are hidden.
					if(toolRelativeLayoutisInVisible){
						bookMark_00.setVisibility(View.VISIBLE);
						bookmarkFlag = false;
					}
					else {
						bookMark_01.setVisibility(View.VISIBLE);
						bookmarkFlag = false;
					}
					break;
				}
				else{
					bookMark_00.setVisibility(View.GONE);
					bookMark_01.setVisibility(View.GONE);
					bookmarkFlag = true;
				}
			}
			else {
				bookMark_00.setVisibility(View.GONE);
				bookMark_01.setVisibility(View.GONE);
				bookmarkFlag = true;
			}
		}			
	} 
	/**
	 * 获取textview的实时高度
	 */
	public void onPreOnDraw(int bottom) {
		// Called before each draw. The text's bottom minus the viewport height plus LAYOUT_TOP is
		// the same expression the polling threads compare against, so equality tells them the
		// current layout has been drawn.
		mCurBottom = myTextV.getBottom() - myScrollV.getHeight() + LAYOUT_TOP;     
	}
	
	/**
	 * 从当前scrollview高度和一页内容长度判断当前进度
	 */
	private int getNewScroll(int count, int bottom) {
		Log.e(TAG, "mCurBottom " + mCurBottom + " scrollTextView.getHeight(): " + scrollTextView.getHeight());
		// Rescales a saved scroll offset by the ratio of the current padded range to the range
		// saved with it, so a bookmark made at another text size lands at the same relative spot.
		// Example: 1500 of 3000, with a current range of 4000, gives 2000.
		return Math.round((float) count / bottom * (mCurBottom + scrollTextView.getHeight()));
		
	}
	
	/**
	 * 弹窗按钮的相关业务和UI变化
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goto_bookshelf://返回书架
			gotoShelf();			
			break;
		case R.id.read_bookmark://保存书签
			addBookMark();
			break;
		case R.id.read_more://显示更多选项
			addMore();
			break;
		case R.id.read_font: //字体大小
			// Each popup button toggles its own popup and closes the other three first, so at most
			// one is open. All open above the bottom bar, at the scroll view's height minus
			// pxHeight.
			if(zoomPopupWindow.isShowing()){
				zoomPopupWindow.dismiss();
			}
			else {
				progressPopupWindow.dismiss();
				brightressPopupWindow.dismiss();
				backgroundPopupWindow.dismiss();
				zoomPopupWindow.setAnimationStyle(R.style.PopupAnimation);
				zoomPopupWindow.showAtLocation(linearLayout, Gravity.LEFT|Gravity.TOP, 0, myScrollV.getHeight()-pxHeight);
				zoomPopupWindow.update();
			}
			
			break;
		case R.id.read_brightress: //亮度设置
			if(brightressPopupWindow.isShowing())brightressPopupWindow.dismiss();
			else {
				progressPopupWindow.dismiss();
				zoomPopupWindow.dismiss();
				backgroundPopupWindow.dismiss();
				brightressPopupWindow.setAnimationStyle(R.style.PopupAnimation);
				brightressPopupWindow.showAtLocation(linearLayout, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, myScrollV.getHeight()-pxHeight);
				brightressPopupWindow.update();
			}		 
			break;
		case R.id.read_bg: //背景色设置
			if(backgroundPopupWindow.isShowing())backgroundPopupWindow.dismiss();
			else{
				zoomPopupWindow.dismiss();
				brightressPopupWindow.dismiss();
				progressPopupWindow.dismiss();
				backgroundPopupWindow.setAnimationStyle(R.style.PopupAnimation);
				backgroundPopupWindow.showAtLocation(linearLayout, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, myScrollV.getHeight()-pxHeight);
				backgroundPopupWindow.update();
			}		
			break;
		case R.id.read_progress://阅读进度
			if(progressPopupWindow.isShowing()){
				progressPopupWindow.dismiss();
			}
			else{
				zoomPopupWindow.dismiss();
				brightressPopupWindow.dismiss();
				backgroundPopupWindow.dismiss();
				progressPopupWindow.setAnimationStyle(R.style.PopupAnimation);
				progressPopupWindow.showAtLocation(linearLayout, Gravity.RIGHT|Gravity.TOP, 0, myScrollV.getHeight()-pxHeight);
				progressPopupWindow.update();
			}			
			break;
		case R.id.bg_brown: //把颜色变成黄色
			getBackGroundBrown();
			break;
		case R.id.bg_white: //把颜色变成白色(默认)
			getBackGroundWhite();
			break;
		case R.id.bg_black: //把颜色变成黑色
			getBackGroundBlack();
			break;
		case R.id.brightress_small:
			// Brightness moves in tenths between 1 and 10; step 5 applies 0.5. Going below 1
			// clamps back to 1 without changing the window and disables the darker button.
			brightressValue--;
			if(brightressValue == 0){
				brightressValue = 1;
				Toast.makeText(this, "已经是最暗了", Toast.LENGTH_SHORT).show();
				dark.setClickable(false);	
			}
			else{				
				winLayoutParams.screenBrightness = brightressValue / 10.0f;
				getWindow().setAttributes(winLayoutParams);
				light.setClickable(true);
			}
			break;
		case R.id.brightress_big:
			// Going above 10 clamps to 10 and disables the brighter button. Within range the level
			// is applied and the darker button is enabled again.
			brightressValue++;
			if(brightressValue <= 10){
				winLayoutParams.screenBrightness = brightressValue / 10.0f;
				getWindow().setAttributes(winLayoutParams);
				dark.setClickable(true);
			}
			else if(brightressValue > 10){
				brightressValue = 10;
				Toast.makeText(this, "已经是最亮了", Toast.LENGTH_SHORT).show();
				light.setClickable(false);	
			}
			break;
		case R.id.Button02://显示书签
			// Switches to the bookmark tab. moreBookFlag records the tab so that addMore sets the
			// matching empty hint next time.
			button01.setVisibility(View.VISIBLE);
			button02.setVisibility(View.GONE);    			
			button03.setVisibility(View.GONE);
			button04.setVisibility(View.VISIBLE);
			bookmarkListView.setVisibility(View.VISIBLE);
			bookreviewListView.setVisibility(View.GONE);			
			if(bookmarkData.isEmpty()){
				listData.setText("暂无书签记录");    				
			}else{					
				listData.setText("");
			}
			moreBookFlag = true;
			break;	
		case R.id.Button04://显示书评
			button01.setVisibility(View.GONE);
			button02.setVisibility(View.VISIBLE);    			
			button03.setVisibility(View.VISIBLE);
			button04.setVisibility(View.GONE);
			bookreviewListView.setVisibility(View.VISIBLE);
			bookmarkListView.setVisibility(View.GONE);			
			if(bookreviewData.isEmpty()){
				listData.setText("暂无书评记录");    				
			}else{					
				listData.setText("");
			}
			moreBookFlag = false;
			break;	
		case R.id.zoom_small://缩小
			// A size change reloads the current chapter. currentPage is stepped back so that
			// showEpub's forward branch loads the same chapter again, from its top, at the new
			// size. Example: 20 goes to 17, and 17 is the floor.
			if(textSize != 17){
				big.setClickable(true);
				textSize = textSize - 3;
				myTextV.setTextSize(textSize);

				turnPage = true;
				currentPage--;
				showEpub();				
			}	
			else if(textSize==17){
				small.setClickable(false);
				Toast.makeText(this, "已经是最小了", Toast.LENGTH_SHORT).show();
			}		 
			break;
		case R.id.zoom_big://放大
			if(textSize != 29){
				small.setClickable(true);
				textSize = textSize + 3;
				myTextV.setTextSize(textSize);
				
				turnPage = true;
				currentPage--;
				showEpub();
			}
			else if(textSize==29){
				big.setClickable(false);
				Toast.makeText(this, "已经是最大了", Toast.LENGTH_SHORT).show();
			}			
			break;
		default:
			break;
		
		}	
				
	}
	/**
	 * 设置背景色为白色
	 */
	private void getBackGroundWhite(){
		// backgroundFlag records the choice so that save can store it and init can restore it.
		myScrollV.setBackgroundResource(R.color.white);
		bottomCoverText.setBackgroundResource(R.color.white);
		currentProgress.setBackgroundResource(R.color.white);
		myTextV.setTextColor(Color.BLACK);
		backgroundFlag = 0;
	}
	
	private void getBackGroundBrown(){
		// Brown page with light yellow text.
		myScrollV.setBackgroundResource(R.color.read_bg);
		bottomCoverText.setBackgroundResource(R.color.read_bg);
		currentProgress.setBackgroundResource(R.color.read_bg);
		myTextV.setTextColor(getResources().getColor(R.color.text_little_yellow));	
		backgroundFlag = 1;
	}
	
	private void getBackGroundBlack(){	
		// Black page with white text.
		myScrollV.setBackgroundResource(R.color.text_black);
		bottomCoverText.setBackgroundResource(R.color.text_black);
		currentProgress.setBackgroundResource(R.color.text_black);
		myTextV.setTextColor(Color.WHITE);
		backgroundFlag = 2;
	}
	
	/**
	 * 通过本地SharedPreferences保存字体大小、阅读位置等信息 
	*/
	private void save() {
		DataSaveAndRead shared = new DataSaveAndRead(this);
		// Text size is stored for all books; the position is stored per book.
		shared.saveData(DOCUMENT_VIEW_STATE_PREFERENCES, "textSize", textSize);	    		
		if(bookfileidStr != null){				
			int currentP = 0;
			// Stores the chapter index, one less than currentPage and never below 0, under the
			// book id, and the scroll offset under the id with 1 appended. Example: book 42 at
			// chapter index 4 and 2160 pixels writes 42 = 4 and 421 = 2160.
			if(currentPage-1 > 0) currentP = currentPage - 1;
			else if(currentPage-1 <= 0) currentP = 0;		
			SharedPreferences settings = getSharedPreferences(DOCUMENT_VIEW_STATE_PREFERENCES, 0);       
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putInt(bookfileidStr, currentP);				
			editor.putInt(bookfileidStr+"1", myScrollV.getScrollY()); //保存当前页的位置   		
			editor.putInt("background", backgroundFlag);
			editor.commit();
		}
		
	}  
	
	/**
	 * 读取本地SharedPreferences保存的字体大小、阅读位置等信息 
	*/
	private void getSave() {	
		SharedPreferences setting = getSharedPreferences(DOCUMENT_VIEW_STATE_PREFERENCES, 0);
		if ((setting.contains("textSize"))) textSize = setting.getInt("textSize", 17);
		if ((setting.contains("background"))) backgroundFlag = setting.getInt("background", 0);
		// When this book has a saved position, currentPage takes the saved index, which the first
		// showEpub loads and steps past. TimerLoop then posts SHOW_SCROLL until the offset is
		// restored.
		if (setting.contains(bookfileidStr)) {
			currentPage = setting.getInt(bookfileidStr, 0);
			scrollY = setting.getInt(bookfileidStr+"1", 0);			
			savePreference = true;														
			Thread mThread = new Thread(new TimerLoop());        
	        mThread.start();	      
		}
	}
	
	/**
	 * 延时阅读位置
	*/
	public class TimerLoop implements Runnable {

		/**
		 * Sends SHOW_SCROLL after each delay until the handler clears savePreference or mKeepLooping.
		 */
		public void run() {
	        while (mKeepLooping) {
	            loop(1000);
	            if (savePreference) {	            	
	            	Message msg = mHandler.obtainMessage(SHOW_SCROLL);	            	
	            	mHandler.sendMessage(msg);
	            }
	            else break;        
	        }    
		}
	}
	
	/**
	 * 保存当前阅读进度
	*/
	private void saves(){
		// Writes the reading state to the book database: the one-based currentPage as the last
		// page, the read time, progress from ReadProgress.saveReadProgress, and the normal status
		// once the last chapter is reached.
		BookService bookService = new BookService(this);
		if (bookService.find(bookId) != null) {
			bookService.modifyLastPageById(currentPage, bookId);
			bookService.modifyLastReadTimeById(
					TimeHelper.getCurrentTime(), bookId);// 最近阅读时间
			bookService.modifyReadPorgressById(bookId, ReadProgress
					.saveReadProgress(currentPage, opfList.size()));//阅读进度
			Log.e("i: ", currentPage + "");
			Log.e("opfList.size(): ", opfList.size() + "");
			if (currentPage == opfList.size()) {
				bookService.modifyLocalStatus(bookId, TaobaoBookStoreConstant.BOOK_STATE_NORMAL);
			}
		}	
	}
	
	/**
	 * 读取当前的阅读进度
	*/
	private void getSaves(){
		// Takes the last page minus one as the chapter index, and parses the stored progress text
		// as an integer into scrollY.
		BookService bookService = new BookService(this);
		Book b = bookService.getBook(String.valueOf(bookId));
		if(b!=null){
			currentPage = (int)b.getLastPage() - 1;
			scrollY = Integer.parseInt(b.getReadProgerss());
			savePreference = true;
		}	
	}	
	
	/**
	 * 阅读进度（上传）
	*/
	private String readProgress(int i){
		// Start percent of the current chapter, truncated to one decimal. The index comes from
		// currentPage, and i only selects the first-chapter case. Example: currentPage 2 of 3
		// gives 100 / 3 = 33.333332, returned as 33.3.
		int chapterIndex = 0;
		if(i-1>0) chapterIndex = currentPage-1;
		else if(i-1<=0) chapterIndex = 0;
		String percent = String.valueOf((chapterIndex * 100.0f) / opfList.size());		
		// Keeps one digit after the point, so values are truncated rather than rounded: 66.666664
		// becomes 66.6.
		return percent.substring(0, (percent.indexOf(".")+2));		
	}
	
	/**
	 * 阅读进度（显示到界面）
	*/
	private float readNextprogress(int i){
		// Start percent of the one-based chapter i, truncated the same way. Callers pass
		// currentPage + 1 to get the next chapter's start, which caps in-chapter progress.
		int chapterIndex = i-1;
		String percent = String.valueOf((chapterIndex * 100.0f) / opfList.size());
		return Float.parseFloat(percent.substring(0, (percent.indexOf(".")+2)));		
	}
	
	/**
	 * 添加书签到本地数据库
	*/
	private void addBookMark(){
		getBookmarList();
		boolean bmDelete = false;
		// Encodes the position as scroll-range_textSize, e.g. 1500-3000_17; getBookMarkScroll,
		// getBookMarkBottom and getBookMarkSize parse it back.
		String strMark = String.valueOf(myScrollV.getScrollY()) + "-" + String.valueOf(mCurBottom + scrollTextView.getHeight()) + "_" + String.valueOf(textSize); 
		for (int i = 0; i < bookmarkList.size(); i++) {
			// A bookmark on this chapter within one page of the current scroll, after rescaling to
			// the current layout, is deleted instead of a new one being added, so the button
			// toggles.
			if(bookmarkList.get(i).getPage() == currentPage){//如果存在书签，则删除			
				if((myScrollV.getScrollY() - getNewScroll(getBookMarkScroll(i),getBookMarkBottom(i))) < jump && 
						(myScrollV.getScrollY() - getNewScroll(getBookMarkScroll(i),getBookMarkBottom(i))) > -jump){
					new BookmarkService(this).delete(bookmarkList.get(i).getId());//删除
					bmDelete = true;
					bookMark_00.setVisibility(View.GONE);
					bookMark_01.setVisibility(View.GONE);
					bookmarkFlag = true;
					break;
				}				
			}				
		}
		
		if(bmDelete){
			AnimationEffectUtils.getAnim().translation(bookMark_01, 0.0f, 0.0f, 0.0f, -60f, 1000, false);
			Toast.makeText(this, "删除书签成功!", Toast.LENGTH_SHORT).show();
		}
		else if(!bmDelete){
			Log.e(TAG, "myScrollV.getScrollY(): " + myScrollV.getScrollY());
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy.MM.dd     HH:mm:ss");
			BookmarkService mBookmarkService = new BookmarkService(this);
			Bookmark mBookmark = new Bookmark(bookId, strMark,
											currentPage, sDateFormat.format(date).toString(),currentProgress.getText().toString().substring(5, currentProgress.getText().toString().indexOf("%")));
			mBookmarkService.save(mBookmark);
			
			AnimationEffectUtils.getAnim().translation(bookMark_01, 0.0f, 0.0f, -60f, 0.0f, 1000, true);
			bmVisability();
			Toast.makeText(this, "添加书签成功!", Toast.LENGTH_SHORT).show();
		}
		
		
	}
	/**
	 * 调整大小
	 */
	private void setZoom(){
		// Each popup builder must run before onClick or popupWin uses its popup;
		// MyAsyncTask.onPostExecute calls all of them before the first chapter is shown.
		View v = LayoutInflater.from(this).inflate(R.layout.read_zoom, null);
    	zoomPopupWindow=new PopupWindow(v,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);	        	
    	big = (Button) v.findViewById(R.id.zoom_big);
    	big.setOnClickListener(this);
    	small = (Button) v.findViewById(R.id.zoom_small);
    	small.setOnClickListener(this);
	}
	/**
	 * 调整亮度
	 */
	private void setBrightress(){
		View v = LayoutInflater.from(this).inflate(R.layout.read_brightress, null);
		winLayoutParams = getWindow().getAttributes();
		// Applies the starting level, 5 of 10, as soon as the popup is built.
		winLayoutParams.screenBrightness = brightressValue / 10.0f;  // 0到1,调整亮度暗到全亮
		getWindow().setAttributes(winLayoutParams);
    	brightressPopupWindow = new PopupWindow(v,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	light = (Button) v.findViewById(R.id.brightress_big);
    	light.setOnClickListener(this);
    	dark = (Button) v.findViewById(R.id.brightress_small);
    	dark.setOnClickListener(this);
	} 
	/**
	 * 阅读进度
	 */
	private void setReadProgress(){
		View v = LayoutInflater.from(this).inflate(R.layout.read_progress, null);
		progressPopupWindow=new PopupWindow(v,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	seekBar = (SeekBar) v.findViewById(R.id.readProgress);    	
        // Positions are zero-based chapter indexes, so the maximum is one less than the chapter
        // count.
        seekBar.setMax(opfList.size() - 1);//阅读总页数       
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { //拖动事件监听   
        	int stopProgress;
            @Override  
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {                
            	stopProgress = progress;
            }  
            @Override  
            public void onStartTrackingTouch(SeekBar seekBar) {                 
            }  
            @Override  
            public void onStopTrackingTouch(SeekBar seekBar) {
            	// When the chosen index differs from the one shown, that chapter is loaded forward
            	// and currentPage ends one past it, as showEpub would leave it. This posts to
            	// mHandler directly and leaves turnPage and mCurBottom as they are.
            	if((currentPage-1) != stopProgress){
    				currentPage = stopProgress;
    				Message msg = mHandler.obtainMessage(SHOW_EPUB);		
    				msg.obj = opfList.get(currentPage);
    				currentPage++;
    				mHandler.sendMessage(msg);
    			}
            }  
        });          
   	}	
	
	/**
	 * 设置背景色
	 */
	private void setBackGround(){
		View v = LayoutInflater.from(this).inflate(R.layout.read_background, null);
    	backgroundPopupWindow = new PopupWindow(v,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	Button bg_brown = (Button) v.findViewById(R.id.bg_brown);
    	bg_brown.setOnClickListener(this);
    	Button bg_bottom = (Button) v.findViewById(R.id.bg_white);
    	bg_bottom.setOnClickListener(this);
    	Button bg_black = (Button) v.findViewById(R.id.bg_black);
    	bg_black.setOnClickListener(this);
	}	
	
	/**
	 * 设置更多
	 */
	private void setMore(){
		View v = LayoutInflater.from(this).inflate(R.layout.read_more, null);
		// The dialog holds the bookmark and review tabs, and Button02 and Button04 switch between
		// them through onClick.
		moreDialog = new Dialog(this,R.style.PopupAnimation_1);		
		moreDialog.setContentView(v);		
		button01 = (Button)v.findViewById(R.id.Button01);			
		button02 = (Button)v.findViewById(R.id.Button02);
		button02.setOnClickListener(this);
		button03 = (Button)v.findViewById(R.id.Button03);			
		button04 = (Button)v.findViewById(R.id.Button04);
		button04.setOnClickListener(this);
		bookmarkListView = (ListView)v.findViewById(R.id.bookmark_list); 
		bookmarkListView.setCacheColorHint(0);
		bookreviewListView=(ListView)v.findViewById(R.id.bookreview_list);
		bookreviewListView.setCacheColorHint(0);
		frameLayout = (FrameLayout) v.findViewById(R.id.list_layout);
		frameLayout.setOnClickListener(this);
		moreBookName = (TextView) v.findViewById(R.id.more_bookname);
		listData = (TextView) v.findViewById(R.id.book_list_tishi);		
	}
	
	/**
	 * 添加更多
	 */
	private void addMore(){		
		// Rows are rebuilt each time the dialog opens. Bookmarks are filled here; reviews arrive
		// later from GetTaohuaItemCommentsTask.
		bookmarkData.clear();
		bookreviewData.clear();
		moreDialog.show();
		getData();
		getBookCommentData();
		if(moreBookFlag){
			if(bookmarkData.isEmpty()){
				listData.setText("暂无书签记录");
			}else{					
				listData.setText("");
			}
		}else{
			if(bookreviewData.isEmpty()){
				listData.setText("暂无书评记录");
			}
			else{					
				listData.setText("");
			}			
		}
			
		bookmarkListView.setClickable(true);
		bookmarkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
                    long arg3) {
				pd = ProgressDialog.show(Epubview.this,"正在打开","请稍后....",true, false,null);
				// The value looks like "12页": that chapter is loaded forward, leaving currentPage at 12.
				String mPage = bookmarkData.get(position).get("page")
                        .toString();
				int page = Integer.valueOf(mPage.substring(0, mPage
                        .indexOf("页")));
                currentPage = page - 1;
                turnPage = true;
                moreDialog.dismiss();
                showEpub();    
                // Rows were added in reverse, so a row's position maps back to bookmarkList index
                // size - 1 - position. Example: with three bookmarks, top row 0 is index 2.
                final int count = bookmarkList.size() - 1 - position;
                bmRunRunning=true;
	        	// Waits for the new layout, then posts BOOKMARK_SCROLLTO with the tapped row's
	        	// index in bookmarkList until the handler clears bmRunRunning.
	        	new Thread(){
	        		public void run() {
			        	while(bmRunRunning){					        		
				        	if(mCurBottom == (myTextV.getBottom() - myScrollV.getHeight() + LAYOUT_TOP)){
				        		Message msg = runHandler.obtainMessage(BOOKMARK_SCROLLTO);
				        		msg.obj=count;
				        		runHandler.sendMessage(msg);
				        	}		        	        	
			        	}
		        	}
		         }.start();
                
			}
		});
	}
	
	/**
	 * 获取书签并显示在ListView
	 */
	private void getData() {		
		// Each bookmark is inserted at the front, so the rows run in reverse of bookmarkList
		// order.
		getBookmarList();
		taohuaAdapter = new TaohuaItemCommentsListAdapter(this, bookreviewData);
		for (Bookmark bookmark : bookmarkList) {
			bookmarkmap = new ConcurrentHashMap<String,Object>();
			bookmarkmap.put("page", bookmark.getPage()+"页");
			bookmarkmap.put("time", bookmark.getTime());
			bookmarkmap.put("progress", "进度:" + bookmark.getReadProgress() + "%");
			bookmarkData.add(0, bookmarkmap);        	
		}
		 
		bookreviewListView.setAdapter(taohuaAdapter);
		bookreviewListView.setVisibility(View.GONE);
		bookmarkListView.setAdapter(new SimpleAdapter(this,
                bookmarkData, R.layout.bookmark_list, new String[] { "page",
                        "time", "progress" }, new int[] {
                        R.id.bookmark_page, R.id.bookmark_time,
                        R.id.bookmark_progress }));
		moreBookName.setText(bookName);
		
	}
	private void getBookCommentData(){		
		if(new BookService(this).find(bookId) == null) return;//没有书籍记录时无书评可取
		GetTaohuaItemCommentsTask gtlt=new GetTaohuaItemCommentsTask(this,(new BookService(this).find(bookId).getItemId()));
		gtlt.execute("");
		
	}
	class GetTaohuaItemCommentsTask extends  AsyncTask<String, Void, TaohuaItemcommentsGetResponse>{

		private long id;
		private int responseCode;
		private Context context;
		TaobaoProgressDilog dialog;
		
		public GetTaohuaItemCommentsTask(Context context,long id){
			this.context = context;
			this.id =id;
		}
		
		@Override
		protected TaohuaItemcommentsGetResponse doInBackground(String... paramsArray) {
			
			TaobaoHttpClient client = new TaobaoHttpClient();
			TaohuaItemcommentsGetRequest request = new TaohuaItemcommentsGetRequest();
			//pageNo分页编号，赋值1
			request.setItemId(id);
			// Asks for the first page of up to 15 comments for the item. If the call throws, the
			// exception is printed, responseCode keeps its earlier value, and the empty response
			// is returned anyway.
			request.setPageNo(1L);
			//pageSize赋值15
			request.setPageSize(15L);

			TaohuaItemcommentsGetResponse tabaoResponse = new TaohuaItemcommentsGetResponse();
			try {
				responseCode = client.doTopApiPost(request,tabaoResponse);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tabaoResponse;
		}

		@Override
		protected void onPostExecute(TaohuaItemcommentsGetResponse response) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// RESPONSE_CODE_SERVER_FAIL selects the server message and anything else the network
			// message; retry starts a fresh request.
			if (responseCode == TaobaoHttpClient.RESPONSE_CODE_SUC) {
				// Rows are added only when the transport and the API both report success and the
				// list is non-empty; the adapter is then notified so the review list redraws.
				if (response != null
						&& response.getResponseCode() == ITaobaoBookStroeResponse.TaobaoApiResponseCode.SUCESS) {
					List<TaohuaItemComment> list = response
							.getTaohuaItemCommentList();
					if (list != null
							&& list.size() > 0) {
						System.out.println("书评的List长度:"
								+ list.size());
						bookreviewData.addAll(list);
						taohuaAdapter.notifyDataSetChanged();
					}
				}

			} else {
				String msg = context.getString(R.string.dialog_msg_network_exception);
				if (responseCode == TaobaoHttpClient.RESPONSE_CODE_SERVER_FAIL) {
					msg = context.getString(R.string.dialog_msg_server_exception);
				}
				CommonUtil.creatAlertDialog(
						context,
						context.getString(R.string.dialog_title_info),
						msg,
						null,
						true,
						context.getString(R.string.dialog_btn_retry),
						context.getString(R.string.dialog_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								getBookCommentData();
							}

						}, null, 2).show();
			}
			// Shows the review list only when it has rows, whichever tab is selected.
			bookreviewListView.setVisibility((bookreviewData.size() > 0 ? View.VISIBLE : View.GONE));
		}
		
		@Override
		protected void onPreExecute() {
			// Shows a progress dialog for the request; onPostExecute closes it.
			dialog = new TaobaoProgressDilog(context, this, null);
			dialog.show();
		}		
	}
		
	/**
	 * 获取书签
	 */
	private void getBookmarList(){		
		BookmarkService mBookmarkService = new BookmarkService(this);
		bookmarkList = mBookmarkService.getDataByBookId(bookId);		
	}
	
	/**
	 * 获取书签的scroll值
	 */
	private int getBookMarkCount1(int i){
		// Index of the '-' separator in the encoded bookmark text. Example: 1500-3000_17 gives 4.
		return bookmarkList.get(i).getIntro().indexOf("-");		
	}
	/**
	 * 获取书签的bottom值
	 */
	private int getBookMarkCount2(int i){
		// Index of the '_' separator: 9 in 1500-3000_17.
		return bookmarkList.get(i).getIntro().indexOf("_");		
	}
	
	/**
	 * 获取字符串中的scroll值
	 */
	private int getBookMarkScroll(int i){
		// Text before '-', parsed: 1500 in 1500-3000_17.
		return Integer.parseInt(bookmarkList.get(i).getIntro().substring(0, getBookMarkCount1(i)));		
	}
	/**
	 * 获取字符串中的bottom值
	 */
	private int getBookMarkBottom(int i){
		// Text between the two separators, parsed: 3000 in 1500-3000_17.
		return Integer.parseInt(bookmarkList.get(i).getIntro().substring(getBookMarkCount1(i)+1, getBookMarkCount2(i)));		
	}
	/**
	 * 获取字符串中的textSize值
	 */
	private int getBookMarkSize(int i){
		// Text after '_', parsed as the text size: 17 in 1500-3000_17.
		return Integer.parseInt(bookmarkList.get(i).getIntro().substring(getBookMarkCount2(i)+1));
	}
	/**
	 * 返回书架
	 */
	private void gotoShelf(){
    	// Opens the main screen on tab 1 and closes the reader.
    	Intent intent = new Intent(this,MainActivity.class);
		intent.putExtra("tab_no", 1);
    	startActivity(intent);
    	finish();
	}	
		
	/**
	 * Loading order: the dialog is requested first, init runs off the UI thread, and then the
	 * gestures, popups and first chapter are set up on the UI thread.
	 */
	class MyAsyncTask extends AsyncTask<String, Integer, String>{
		
		//定义任务开始前的方法，这个方法运行在UI主线程
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			Message msg = runHandler.obtainMessage(PROGRESS_DIALOG);
    		runHandler.sendMessage(msg);
		}

		//定义运行在线程中的方法，可以用来做一些大量运算的工作
		@Override
		protected String doInBackground(String... params) {
			init(savedInstanceState);
			return null;
		}		
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The popups are built before showEpub because getHtml updates seekBar.
			initGestrue();
			setZoom();
	    	setBrightress();
	    	setReadProgress();
	    	setBackGround();
	    	setMore();
			 showEpub();//显示书籍
			 new BookService(Epubview.this).modifyLocalStatus(bookId, TaobaoBookStoreConstant.BOOK_STATE_READING);
			 if(opfList.isEmpty()){//目录读取失败，没有可显示的章节
				 pd.dismiss();
				 Toast.makeText(Epubview.this, "无法打开该书籍!", Toast.LENGTH_SHORT).show();
				 finish();
			 }
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Preferences are saved first, then the book database.
		save();
		saves();
	}
	
}

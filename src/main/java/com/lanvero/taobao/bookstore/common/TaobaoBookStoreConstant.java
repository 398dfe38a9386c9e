/*
 * Holds the shared keys, paths and numeric codes the app passes between components: broadcast and
 * intent action names, intent extra keys, the preference file names and keys used by
 * PropertyManager, storage directories, book file suffixes and state codes. Changing a value
 * changes what is stored or matched by every component using it. Data already written under an old
 * key, file name or path is then no longer found.
 */
package com.lanvero.taobao.bookstore.common;

import com.lanvero.taobao.bookstore.R;

public class TaobaoBookStoreConstant {
	public static final String PREFERS_FILE_NAME = "taobao_bookstore";
	public static final String ERROR_NEED_CHECK_CODE = "ERROR_NEED_CHECK_CODE";
	
	/**
	 * Not final, so this is a global flag that any code can change at run time. It starts as false
	 * in each process.
	 */
	public static boolean LIKE_SUCCESS = false;
	
	/**
	 * A sender and a receiver match only if they use exactly the same action string, so each must
	 * stay unique and unchanged on both sides.
	 */
	public static final String	BROADCAST_ACTION_LIKE_AND_LOGIN		 = "com.lanvero.taobao.bookstore.LIKE_AND_LOGIN";
	public static final String	BROADCAST_ACTION_COMMENT_AND_LOGIN	 = "com.lanvero.taobao.bookstore.COMMENT_AND_LOGIN";
	public static final String	BROADCAST_ACTION_LOGIN				 = "com.lanvero.taobao.bookstore.LOGIN";
	public static final String	BROADCAST_ACTION_DOWNLOAD_COMPLETEED = "com.lanvero.taobao.bookstore.DOWNLOAD_COMPLETEED";
	public static final String	BROADCAST_ACTION_DOBUY_AND_LOGIN = "com.lanvero.taobao.bookstore.DOBUY_AND_LOGIN";
	
	public static final String INTENT_ACTION_NAME_REMEN = "com.lanvero.taobao.bookstore.action.REMEN";
	public static final String INTENT_ACTION_NAME_PRESS = "com.lanvero.taobao.bookstore.action.PRESS";
	public static final String INTENT_ACTION_NAME_TEJIA = "com.lanvero.taobao.bookstore.action.TEJIA";
	public static final String INTENT_ACTION_NAME_BOOKINFO = "com.lanvero.taobao.bookstore.action.BOOKINFO";
	public static final String INTENT_ACTION_NAME_CATEGORY = "com.lanvero.taobao.bookstore.action.CATEGORY";
	
	/**
	 * Extra keys must be identical where an Intent is filled and where it is read. Renaming one
	 * silently breaks every such pairing.
	 */
	public static final String INTENT_KEY_CATEGORY_ID = "category_id";
	public static final String INTENT_KEY_CATEGORY_NAME = "category_name";
	public static final String INTENT_KEY_BOOK_PROBATION_TYPE = "book_probation_type";//试读类型,免费/试读/全本
	public static final String INTENT_KEY_BOOK_LOCAL_STATUS = "book_local_status";
	public static final String INTENT_KEY_BOOK_ITEM = "book_item";
	public static final String INTENT_KEY_BOOK_ID = "book_id";
	public static final String INTENT_KEY_TAB_NO = "tab_no";
	public static final String INTENT_KEY_ACTION = "from_action";
	public static final String INTENT_KEY_PRESS_ITEM = "press_item";
	public static final String INTENT_KEY_PAY_URL = "pay_url";
	public static final String INTENT_KEY_TAOHUA_BOOK_ITEM_ID = "taohua_item_id";
	public static final String INTENT_KEY_ACTIVITY_DESC = "activity_desc";
	
	//taobao config
	public static final String PRE_VIEW_FILE_TYPE_EPUB = "pre_epub";
	public static final String PRE_VIEW_FILE_TYPE_PDF = "pre_pdf";
	/**
	 * The user file and its six keys are the ones PropertyManager.saveUserInfo writes and
	 * getUserInfo reads. Changing them orphans data already saved on the device.
	 */
	public static final String	Preference_File_User			 = "user.config";	
	public static final String	Preference_Key_User_Name		 = "user_username";
	public static final String	Preference_Key_User_Nick		 = "user_nick";
	public static final String	Preference_Key_User_SID		 = "user_sid";
	public static final String	Preference_Key_User_Topsession = "user_topsession";
	public static final String	Preference_Key_User_Token		 = "user_token";
	public static final String	Preference_Key_User_Time		 = "user_time";
	/**
	 * The activity file is separate from the user file, so removeUserSessionAndToken never touches
	 * these entries.
	 */
	public static final String Preference_File_Activity				= "activity.config";
	public static final String Preference_Key_Activity_Id = "activity_id";
	public static final String Preference_Key_Activity_name = "activity_name";
	public static final String Preference_Key_Activity_desc = "activity_desc";
	public static final String DOUCMENT_KEY = "YOUR_DOCUMENT_KEY";
	public static final String KEY_LAST_USE_TIME = "last_use_time";
	public static final String DOCUMENT_VIEW_STATE_PREFERENCES = "TaobaoReader";
	
	//taobao book dir
	public static final String BOOK_DIR_ROOT = "/sdcard/";
	public static final String BOOK_DIR_IMG = "TaobaoBookStore/img";
	public static final String BOOK_DIR_COVERS = "TaobaoBookStore/covers";
	public static final String BOOK_DIR_BOOKS = "TaobaoBookStore/books";
	public static final String BOOK_DIR_BOOKS_TMP = "TaobaoBookStore/books/tmp";
	public static final String BOOK_DIR_DOWNLOAD = "TaobaoBookStore/download";
	public static final String BOOK_DIR_EXTERNAL = "TaobaoBookStore/external";
	/**
	 * Each full path equals BOOK_DIR_ROOT joined to the matching relative path. For example,
	 * "/sdcard/" + "TaobaoBookStore/covers" gives "/sdcard/TaobaoBookStore/covers". The two sets
	 * are separate literals and must be changed together.
	 */
	public static final String BOOK_DIR_FULL_PATH_COVERS = "/sdcard/TaobaoBookStore/covers";
	public static final String BOOK_DIR_FULL_PATH_IMG = "/sdcard/TaobaoBookStore/img";
	public static final String BOOK_DIR_FULL_PATH_BOOKS = "/sdcard/TaobaoBookStore/books";
	public static final String BOOK_DIR_FULL_PATH_BOOKS_TMP = "/sdcard/TaobaoBookStore/books/tmp";
	public static final String BOOK_DIR_FULL_PATH_DOWNLOAD = "/sdcard/TaobaoBookStore/download";
	public static final String BOOK_DIR_FULL_PATH_EXTERNAL = "/sdcard/TaobaoBookStore/external";
	
	//taobao book type
	public static final String BOOK_FILE_TYPE_EPUB = "epub";
	public static final String BOOK_FILE_TYPE_PDF = "pdf";
	/**
	 * The longer suffixes are a book suffix plus a marker. For example, ".tbe" + ".dl" gives
	 * ".tbe.dl", the value of BOOK_NAME_SUFFIX_EPUB_DOWNLOAD.
	 */
	public static final String BOOK_NAME_SUFFIX_EPUB = ".tbe";
	public static final String BOOK_NAME_SUFFIX_PDF = ".tbp";
	public static final String BOOK_NAME_SUFFIX_EPUB_TMP = ".tbe.tmp";
	public static final String BOOK_NAME_SUFFIX_PDF_TMP = ".tbp.tmp";
	public static final String BOOK_NAME_SUFFIX_DOWNLOAD = ".dl";
	public static final String BOOK_NAME_SUFFIX_EPUB_DOWNLOAD = ".tbe.dl";
	public static final String BOOK_NAME_SUFFIX_PDF_DOWNLOAD = ".tbp.dl";
	
	//book state for taobao
	public static final int BOOK_STATE_NORMAL = 1;
	public static final int BOOK_STATE_NEW = 2;
	public static final int BOOK_STATE_DOWNLOADING = 3;
	public static final int BOOK_STATE_READING = 4;
	public static final int BOOK_STATE_TEMP = 101;
	//试读/全本/免费
	public static final int BOOK_PROBATION_TYPE_PROBATION = 33;
	public static final int BOOK_PROBATION_TYPE_COMPLETE = 34;
	public static final int BOOK_PROBATION_TYPE_FREE = 35;
	//taobao list pagesize
	public static final long DEFAULT_BOOKLIST_PAGESIZE = 15;
	//图片缓存最大数量
	public static final int IMG_CACHE_MAX_SIZE = 5;
	public static final int IMG_CACHE_MAX_TIME = 48;
	//默认图片
	public static final int DEFAULT_IMG_DRABLE_ID = R.drawable.cover_default;
	public static final int DEFAULT_IMG_SHUDIAN_ID = R.drawable.white_pic;
	
	/**
	 * 4*1024 evaluates to 4096.
	 */
	public static final int DOWN_BLOCK = 4*1024;
}

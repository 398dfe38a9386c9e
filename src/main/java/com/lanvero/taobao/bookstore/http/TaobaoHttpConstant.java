/*
 * Shared settings for calls to Taobao's HTTP services: protocol version, response formats,
 * timeouts, charsets, signing methods and date layout, with nested classes grouping API method
 * names, parameter keys, credentials and endpoints. Every field is a String or primitive
 * compile-time constant, which Java inlines into the classes that read it, so a changed value
 * takes effect only after those classes are recompiled. The nested classes are inner classes, but
 * their constants are read statically, as TaobaoHttpConstant.TaobaoApiUrl.TOP_API_SERVER_URL.
 */
package com.lanvero.taobao.bookstore.http;

public class TaobaoHttpConstant {


	public static final String VERSION = "2.0";

	public static final String FORMAT_XML = "xml";

	public static final String FORMAT_JSON = "json";

	public static final int CONNECT_TIMEOUT = 30;

	public static final int READ_TIMEOUT = 30;

	public static final String SDK_VERSION = "top-sdk-java-20110503";

	public static final String CHARSET_UTF8 = "UTF-8";
	public static final String CHARSET_GBK = "GBK";

	public static final String SIGN_METHOD_MD5 = "md5";
	public static final String SIGN_METHOD_HMAC = "hmac";
	/**
	 * A SimpleDateFormat given only this pattern formats in the JVM default zone, which is why the
	 * zone is kept separately in DATE_TIMEZONE.
	 */
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_TIMEZONE = "GMT+8";


	/**
	 * Shares -2 with TAOBAO_PRESS_COMMON_ID, and the two -1 constants also share a value, so one
	 * switch cannot hold a case for each of a pair.
	 */
	public static final long TAOBAO_NEW_BOOK_ID = (-2);/*新书*/
	public static final long TAOBAO_BOOKRACK_TOP_ID = (-1);/*Top滚动栏分类ID*/
	public static final long TAOBAO_PRESS_COMMON_ID = (-2);
	
	public static final long TAOBAO_PRESS_TOP_ID = (-1);
	public static final long TAOBAO_DOC_ID = (261);
	public static final long TAOBAO_PAIHANG_CHANGXIAO_ID = (-3);/*畅销排行*/	
	public static final long TAOBAO_PAIHANG_RENQI_ID = (-4);/*人气排行*/	
	public static final long TAOBAO_PAIHANG_XINSHU_ID = (-5);/*新书排行*/	


	/**
	 * WIRELESS_API_NAME_TOP_ADD_BOOK_REVIEW and WIRELESS_API_NAME_GET_ORDER_LIST hold the same
	 * strings that TaohuaItemcommentAddRequest and TaohuaGetOrderListRequest return from
	 * getApiMethodName, so a rename must touch both places.
	 */
	public final class TaobaoWirelessApiName {
		
		public static final String WIRELESS_API_NAME_GET_CATEGORY = "com.taobao.wireless.ebook.getCategory";
		public static final String WIRELESS_API_NAME_GET_BOOKS_BY_CATEGORY_ID = "com.taobao.wireless.ebook.getBooksByCategoryId";
		public static final String WIRELESS_API_NAME_GET_PRESSLIST = "com.taobao.wireless.ebook.getPressList";
		public static final String WIRELESS_API_NAME_GET_ACTIVITY = "com.taobao.wireless.ebook.getActivity";
		
		public static final String WIRELESS_API_NAME_TOP_APP_TOKEN = "com.taobao.client.sys.getAppToken";
		public static final String WIRELESS_API_NAME_TOP_AUTO_LOGIN = "com.taobao.client.sys.autoLogin";
		public static final String WIRELESS_API_NAME_TOP_LOGIN = "com.taobao.client.sys.login";
		
		
		public static final String WIRELESS_API_NAME_TOP_ADD_BOOK_REVIEW = "taobao.taohua.itemcomment.add";

		public static final String WIRELESS_API_NAME_GET_ORDER_LIST = "taobao.taohua.orders.get";
		

		public static final String WIRELESS_API_NAME_TOP_BOOK_REVIEW = "taobao.taohua.itemcomments.get";
		
	}
	
	
	/**
	 * Inside this class the bare name VERSION means the key "v", shadowing the outer VERSION value
	 * "2.0".
	 */
	public final class TaobaoApiParamKey{
		


		public static final String APP_KEY = "app_key";
		
		
		public static final String METHOD = "method";
		
		
		public static final String SESSION = "session";
		
		public static final String TIMESTAMP = "timestamp";
		
		public static final String SIGN_METHOD = "sign_method";
		
		public static final String VERSION = "v";
	
		public static final String SIGN = "sign";
		
		public static final String FORMAT = "format";
		
		public static final String PARTNER_ID = "partner_id";

		
	}

	public final class TaobaoApiCommonSecret{
		
		public static final String APP_KEY = "YOUR_APP_KEY";
		
		public static final String APP_SECRET = "YOUR_APP_SECRET";

		
		public static final String TTID = "YOUR_TTID";
		
		public static final String APP_KEY_TAOBAO = "YOUR_APP_KEY_TAOBAO";
		
		public static final String APP_SECRET_TAOBAO = "YOUR_APP_SECRET_TAOBAO";

	}
	/**
	 * Only the first two entries and TAOHUA_API_SERVER_URL are addresses; the
	 * REMOTE_SERVER_WIRELESS entries are method names.
	 */
	public final class TaobaoApiUrl{
		
		// Taobao TOP API
		public static final String TOP_API_SERVER_URL = "https://gw.api.taobao.com/router/rest";
		
		// Taobao Wireless API
		public static final String WIRELESS_API_SERVER_URL = "https://api.m.taobao.com/rest/api2.do";
		

		// Ali Wireless API
		public static final String REMOTE_SERVER_WIRELESS_GET_USER_SESSIONKEY = "com.taobao.client.mtop.getUserSessionKey";
		public static final String REMOTE_SERVER_WIRELESS_AUTO_LOGIN = "com.taobao.client.sys.autologin";
		public static final String REMOTE_SERVER_WIRELESS_GET_LOGINURL = "com.taobao.wireless.mtop.getLoginUrl";		

		public static final String TAOHUA_API_SERVER_URL = "http://my.open.taobao.com/auth/authorize.htm";
	}
	
	
}

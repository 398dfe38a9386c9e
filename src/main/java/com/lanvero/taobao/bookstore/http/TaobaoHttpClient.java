/*
 * Sends HTTP POST requests to two remote REST gateways and records the outcome for the caller. The
 * signed calls (doTopApiPost, getOrderList) take a request's sorted parameter map, add fixed
 * system parameters, a GMT+8 timestamp and a signature, and send everything as a query string. The
 * wireless calls build the query by hand from device identifiers and a URL-encoded JSON data
 * field. Every request method stores a status in responseCode and, on HTTP 200, the trimmed body
 * in data, which the caller reads afterwards through getResponseCode and getResponseData. Each
 * request method shuts the connection manager down in finally, so one instance serves a single
 * request.
 */
package com.lanvero.taobao.bookstore.http;

import android.content.Context;

import com.lanvero.taobao.bookstore.common.AppSession;
import com.lanvero.taobao.bookstore.domain.TaobaoUser;
import com.lanvero.taobao.bookstore.exception.ApiException;
import com.lanvero.taobao.bookstore.http.request.base.ITaobaoBookStroeRequest;
import com.lanvero.taobao.bookstore.http.response.base.ITaobaoBookStroeResponse;
import com.lanvero.taobao.bookstore.log.Log;
import com.lanvero.taobao.bookstore.util.CommonUtil;
import com.lanvero.taobao.bookstore.util.EncryptUtil;
import com.lanvero.taobao.bookstore.util.LoginUtil;
import com.lanvero.taobao.bookstore.util.WebUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class TaobaoHttpClient {
	
	/**
	 * Status codes returned by every request method and kept in responseCode: 1 for an HTTP 200, 2
	 * for an IOException including timeouts, 3 for any other status or for a non-IO exception such
	 * as a parse failure.
	 */
	public static final int RESPONSE_CODE_SUC = 1;
	public static final int RESPONSE_CODE_NWEXCEPTION = 2;// 网络异常
	public static final int RESPONSE_CODE_SERVER_FAIL = 3;// 服务器返回失败
	public  static final int TOP_API_ERROR_CODE_INVAILD_SESSION = 27; //session无效
			
	private DefaultHttpClient httpClient;
	/**
	 * Outcome of the last request; it stays 0 until a request method finishes, and no status
	 * constant is 0.
	 */
	private int responseCode;
	/**
	 * Trimmed body of a 200 response; it stays null if no request got a 200.
	 */
	private String data;

	private final String Tag = "TaobaoHttpClient";
	/**
	 * Base in seconds for the socket timeout; the constructor also multiplies it into minutes for
	 * the connect timeout.
	 */
	private int TIMEOUT = 30;
	
	/**
	 * Kept sorted by key, so the query built from it lists the parameters in key order.
	 */
	private TreeMap<String, String> mParamMap;
	/**
	 * API name of the current request, used only in log tags.
	 */
	private String method;
	
	private String signMethod = "md5"; // 签名方法
	private String format = "json"; // 返回数据格式

	
	// WEB 接口访问方式
	private final String ctype = "application/x-www-form-urlencoded;charset=UTF-8";


	// API请求地址
	private final String topServerUrl =serverUrl("https://gw.api.taobao.com/router/rest");
	
	// WirelessAPI请求地址
	private final String wirelessServerUrl = serverUrl("https://api.m.taobao.com/rest/api2.do"); // 服务URL

	/**
	 * 系统属性 bookstore.server（如 http://127.0.0.1:8080）给出时，把url的协议和主机换成它，路径和查询不变；
	 * 未给出时原样返回。每个 TaobaoHttpClient 创建时（即每次请求前）读取。
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("bookstore.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		return server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
	}

	public TaobaoHttpClient() {

		
		// 设置Http连接的参数
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
		// The connect timeout is 30 * 1000 * 60 = 1,800,000 ms. The socket read timeout below is
		// 30 * 1000 = 30,000 ms, and a read that runs past it ends in SocketTimeoutException,
		// which is reported as RESPONSE_CODE_NWEXCEPTION.
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT * 1000 * 60);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT * 1000);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		httpParams.setParameter("Accept", "text/xml,text/javascript,text/html");
		httpParams.setParameter("User-Agent", "top-sdk-java");
			
		// 设置ContentType和Charset
		httpParams.setParameter("Content-Type", ctype);

		// Each instance gets its own client. Every request method shuts this client's connection
		// manager down, so a new TaobaoHttpClient is needed for each request.
		httpClient = new DefaultHttpClient(httpParams);
		
	}
	
	
	/**
	 * Signs and posts the request's parameters, passes a 200 body to taobaoResponse for parsing
	 * when it is non-null, and returns one of the RESPONSE_CODE constants. Parse errors are not
	 * thrown; the catch below turns them into RESPONSE_CODE_SERVER_FAIL.
	 */
	public int doTopApiPost(ITaobaoBookStroeRequest request, ITaobaoBookStroeResponse taobaoResponse) throws Exception{
		
		Log.i(Tag + " " + request.getApiMethodName(), "invoke method makeTopApiHTTPRequest");
		
		// Set Post Url Param
		method = request.getApiMethodName().trim();
		// The request's map receives the system parameters put below, all before the signing step.
		mParamMap = request.getParamMap();
		
		
		mParamMap.put("v", "2.0");
		mParamMap.put("app_key", "YOUR_APP_KEY");
		
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The timestamp is always rendered in GMT+8 as yyyy-MM-dd HH:mm:ss, whatever the device's
		// own zone.
		df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		mParamMap.put("timestamp", df.format(new Date()));
		
		mParamMap.put("format", format);
		mParamMap.put("sign_method", signMethod);
		
		mParamMap.put("partner_id", "top-sdk-java-20110503");
		
		/*************签名*******************/
		if ("md5".equals(signMethod)) {
			// sign is put last, after every other parameter, so the map handed to the signer
			// already holds them all. A parameter put after this point would be missing from the
			// map the signer saw.
			mParamMap.put("sign", EncryptUtil.signTopRequestNew(mParamMap, "YOUR_APP_SECRET", false));
		} else if ("hmac".equals(signMethod)) {
			mParamMap.put("sign", EncryptUtil.signTopRequestNew(mParamMap, "YOUR_APP_SECRET", true));

		} else {
			mParamMap.put("sign", EncryptUtil.signTopRequest(mParamMap, "YOUR_APP_SECRET"));
		}
		
		StringBuffer urlSb =new StringBuffer(topServerUrl);
		// Every parameter, sign included, goes into the URL query; no entity is set on the POST.
		String sysMustQuery = WebUtils.buildQuery(mParamMap, "UTF-8");
		urlSb.append("?");
		urlSb.append(sysMustQuery);
		
	    HttpPost httpRequest=new HttpPost(urlSb.toString());

		 //发出HTTP request
	    HttpResponse httpResponse=null;
	    HttpEntity httpEntity = null;
	    //取得HTTP response
	    Log.i(Tag + " " + method, "execute httpRequest , url= " + urlSb.toString());
	    
	    try {
		   httpResponse=httpClient.execute(httpRequest);
		   
		   httpEntity = httpResponse.getEntity();
		  //取得HTTP response的状态码
		  Log.i(Tag + " " + method, "httpResponse.getStatusLine().getStatusCode = " + httpResponse.getStatusLine().getStatusCode());
		      
			// Only an exact 200 counts as success. Any other status, including other 2xx codes,
			// gives RESPONSE_CODE_SERVER_FAIL and leaves data unchanged.
			if(httpResponse.getStatusLine().getStatusCode()==200) {	
				Log.i(Tag + " " + method, "httpResponse.getStatusCode= OK");
				responseCode = RESPONSE_CODE_SUC;
				
				// The body is decoded as UTF-8 and trimmed before it is stored and parsed.
				String response = EntityUtils.toString(httpEntity, "UTF-8").trim();
				Log.i(Tag + " " + method, "httpResponse.tostring : " + response);
				data = response;
				if (taobaoResponse != null) {
					// Parsing happens inside the try. A malformed body is therefore caught and
					// reported as RESPONSE_CODE_SERVER_FAIL, even though responseCode was already
					// set to success.
					taobaoResponse.praseJsonResponse(response);
				}
				
			}else{
				responseCode = RESPONSE_CODE_SERVER_FAIL;
				Log.i(Tag + " " + method, "responseCode = RESPONSE_CODE_SERVER_FAIL");
			}
		} catch (SocketTimeoutException sete){
			// A connect or read timeout maps to the network-failure code.
			responseCode = RESPONSE_CODE_NWEXCEPTION; 
			Log.printStackTrace(sete);
			
		} catch (Exception e) {
			Log.i(Tag + " " + method, "throw Exception");
			Log.printStackTrace(e);
			// 只有IO异常是网络异常，其他异常（如解析响应时）算服务器返回失败
			responseCode = e instanceof IOException ? RESPONSE_CODE_NWEXCEPTION : RESPONSE_CODE_SERVER_FAIL; 
		}finally{
			
			// Releases the response stream before shutdown. An IOException thrown here leaves the
			// method instead of becoming a response code.
			if(httpEntity!=null)
				httpEntity.consumeContent();
			// Closes every connection of this client, so the instance cannot serve another
			// request.
			httpClient.getConnectionManager().shutdown();	
			Log.i(Tag + " " + method, "httpClient shutdown()");
		}
		
		return responseCode;
	}
	
	/**
	 * Follows the same signed query flow as doTopApiPost, but also puts method and a session key
	 * into the signed parameters. It stores the 200 body in data without parsing it. The session
	 * is the user's TOP session only when LoginUtil.autoLogin returns true; otherwise an empty
	 * session value is sent and signed.
	 */
	public int getOrderList(Context mContext, ITaobaoBookStroeRequest request ) throws Exception{
		Log.i(Tag + " " + request.getApiMethodName(), "invoke method makeTopApiHTTPRequest");
		
		// Set Post Url Param
		method = request.getApiMethodName().trim();
		mParamMap = request.getParamMap();

		String sessionKey = "";
		
		TaobaoUser mUser = AppSession.getInstance().getUser(mContext);
		// Login runs before the map is filled, because its result decides the session value that
		// gets signed.
		boolean isLogin = LoginUtil.autoLogin(mContext, mUser);
		if (isLogin) {
			sessionKey = mUser.getTopSession();
		}
		
		
		mParamMap.put("method", method);
		mParamMap.put("v", "2.0");
		mParamMap.put("app_key", "YOUR_APP_KEY");
		mParamMap.put("session", sessionKey);

		
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("GMT+8"));	
		mParamMap.put("timestamp", df.format(new Date())); //设置成中国时区
		
		mParamMap.put("format", format);
		mParamMap.put("sign_method", signMethod);
		
		if ("md5".equals(signMethod)) {
			mParamMap.put("sign", EncryptUtil.signTopRequestNew(mParamMap, "YOUR_APP_SECRET", false));
		} else if ("hmac".equals(signMethod)) {
			mParamMap.put("sign", EncryptUtil.signTopRequestNew(mParamMap, "YOUR_APP_SECRET", true));

		} else {
			mParamMap.put("sign", EncryptUtil.signTopRequest(mParamMap, "YOUR_APP_SECRET"));
		}
		
		StringBuffer urlSb =new StringBuffer(topServerUrl);
		String sysMustQuery = WebUtils.buildQuery(mParamMap, "UTF-8");
		urlSb.append("?");
		urlSb.append(sysMustQuery);
		
	    HttpPost httpRequest =new HttpPost(urlSb.toString());

		 //发出HTTP request
	    HttpResponse httpResponse=null;
	    HttpEntity httpEntity = null;
	    // 只记录地址，查询串里带有session
	    Log.i(Tag + " " + method, "execute httpRequest , url= " + topServerUrl);
	    
	    try {
		   httpResponse=httpClient.execute(httpRequest);
		   
		   httpEntity = httpResponse.getEntity();
		  //取得HTTP response的状态码
		  Log.i(Tag + " " + method, "httpResponse.getStatusLine().getStatusCode = " + httpResponse.getStatusLine().getStatusCode());
		      
			if(httpResponse.getStatusLine().getStatusCode()==200) {	
				Log.i(Tag + " " + method, "httpResponse.getStatusCode= OK");
				responseCode = RESPONSE_CODE_SUC;
				
				String response = EntityUtils.toString(httpEntity, "UTF-8").trim();
				Log.i(Tag + " " + method, "httpResponse.tostring : " + response);
				data = response;
				
			}else{
				responseCode = RESPONSE_CODE_SERVER_FAIL;
				Log.i(Tag + " " + method, "responseCode = RESPONSE_CODE_SERVER_FAIL");
			}
		} catch (SocketTimeoutException sete){
			responseCode = RESPONSE_CODE_NWEXCEPTION; 
			Log.printStackTrace(sete);
			
		} catch (Exception e) {
			Log.i(Tag + " " + method, "throw Exception");
			Log.printStackTrace(e);
			responseCode = e instanceof IOException ? RESPONSE_CODE_NWEXCEPTION : RESPONSE_CODE_SERVER_FAIL; 
		}finally{
			
			if(httpEntity!=null)
				httpEntity.consumeContent();
			httpClient.getConnectionManager().shutdown();	
			Log.i(Tag + " " + method, "httpClient shutdown()");
		}
		
		return responseCode;
	}
	
	
	/**
	 * Posts to the wireless gateway with the device IMEI and IMSI, the caller's t and version v2.
	 * A null or empty ifName throws ApiException before any network call. Only the JSON data is
	 * URL-encoded; ifName, imei, imsi and t are appended exactly as given.
	 */
	public int doWirelessApiPost(Context context, String ifName, JSONObject param, String t) throws Exception{		
		Log.i("TaobaoHttpClient " + ifName, "invoke method doWirelessApiPost");
		
		// Set Post Url Param
		method = ifName;
		if (ifName == null || "".equals(ifName)) {
			throw new ApiException();
		}
		
		String imei, imsi;
		StringBuilder postUrl = new StringBuilder();
		postUrl.append(wirelessServerUrl);
		postUrl.append("?");
		postUrl.append("api=" + ifName);

		imei = CommonUtil.getLocalIMEI(context);
		imsi = CommonUtil.getLocalIMSI(context);
		
		postUrl.append("&imei=" + imei);
		postUrl.append("&imsi=" + imsi);
		
		postUrl.append("&t=" + t);
		postUrl.append("&v=v2");

		if (param != null) {
			// The whole JSON text becomes one query value, so {"a":1} becomes %7B%22a%22%3A1%7D.
			// When param is null, the data field is left out.
			String params = URLEncoder.encode(param.toString(), "UTF-8");
			postUrl.append("&data=" + params);
		}

	    HttpPost httpRequest=new HttpPost(postUrl.toString());

		 //发出HTTP request
	    HttpResponse httpResponse=null;
	    HttpEntity httpEntity = null;
	    //取得HTTP response
	    Log.i("TaobaoHttpClient " + ifName, "execute httpRequest , url= " + postUrl.toString());
	    try {
	    	
		   httpResponse=httpClient.execute(httpRequest);
		   httpEntity = httpResponse.getEntity();
		  //取得HTTP response的状态码
		  Log.i("TaobaoHttpClient " + ifName, "httpResponse.getStatusLine().getStatusCode = " + httpResponse.getStatusLine().getStatusCode());
		      
			if(httpResponse.getStatusLine().getStatusCode()==200) {	
				Log.i("TaobaoHttpClient " + ifName, "httpResponse.getStatusCode= OK");
				responseCode = RESPONSE_CODE_SUC;
				
				String response = EntityUtils.toString(httpEntity, "UTF-8").trim();
				Log.i("TaobaoHttpClient " + ifName, "httpResponse.tostring : " + response);
				data = response;
				
			}else{
				responseCode = RESPONSE_CODE_SERVER_FAIL;
				Log.i("TaobaoHttpClient " + ifName, "responseCode = RESPONSE_CODE_SERVER_FAIL");
			}
		} catch (SocketTimeoutException sete){
			responseCode = RESPONSE_CODE_NWEXCEPTION; 
			Log.printStackTrace(sete);
		} catch (Exception e) {
			Log.i("TaobaoHttpClient " + ifName, "throw Exception");
			Log.printStackTrace(e);
			responseCode = e instanceof IOException ? RESPONSE_CODE_NWEXCEPTION : RESPONSE_CODE_SERVER_FAIL; 
		}finally{
			
			if(httpEntity!=null)
				httpEntity.consumeContent();
			httpClient.getConnectionManager().shutdown();
			Log.i("TaobaoHttpClient " + ifName, "httpClient shutdown()");
		}	
		return responseCode;
	}
	
	
	/**
	 * Does the same as the Context overload of doWirelessApiPost, except that it sends v=* instead
	 * of v=v2. The logged URL includes the full query.
	 */
	public int getToken(Context context, String ifName, JSONObject param, String t) throws Exception{		
		Log.i("TaobaoHttpClient " + ifName, "invoke method doWirelessApiPost");
		
		// Set Post Url Param
		method = ifName;
		if (ifName == null || "".equals(ifName)) {
			throw new ApiException();
		}
		
		String imei, imsi;

		imei = CommonUtil.getLocalIMEI(context);
		imsi = CommonUtil.getLocalIMSI(context);
		
		StringBuilder postUrl = new StringBuilder();
		postUrl.append(wirelessServerUrl);
		postUrl.append("?");
		postUrl.append("api=" + ifName);

		postUrl.append("&imei=" + imei);
		postUrl.append("&imsi=" + imsi);
		
		postUrl.append("&t=" + t);
		
		postUrl.append("&v=*");

		if (param != null) {
			String params = URLEncoder.encode(param.toString(), "UTF-8");
			postUrl.append("&data=" + params);
		}

	    HttpPost httpRequest=new HttpPost(postUrl.toString());

		 //发出HTTP request
	    HttpResponse httpResponse=null;
	    HttpEntity httpEntity = null;
	    //取得HTTP response
	    Log.i("TaobaoHttpClient " + ifName, "execute httpRequest , url= " + postUrl.toString());
	    try {
	    	
		   httpResponse=httpClient.execute(httpRequest);
		   httpEntity = httpResponse.getEntity();
		  //取得HTTP response的状态码
		  Log.i("TaobaoHttpClient " + ifName, "httpResponse.getStatusLine().getStatusCode = " + httpResponse.getStatusLine().getStatusCode());
		      
			if(httpResponse.getStatusLine().getStatusCode()==200) {	
				Log.i("TaobaoHttpClient " + ifName, "httpResponse.getStatusCode= OK");
				responseCode = RESPONSE_CODE_SUC;
				
				String response = EntityUtils.toString(httpEntity, "UTF-8").trim();
				Log.i("TaobaoHttpClient " + ifName, "httpResponse.tostring : " + response);
				data = response;
				
			}else{
				responseCode = RESPONSE_CODE_SERVER_FAIL;
				Log.i("TaobaoHttpClient " + ifName, "responseCode = RESPONSE_CODE_SERVER_FAIL");
			}
		} catch (SocketTimeoutException sete){
			responseCode = RESPONSE_CODE_NWEXCEPTION; 
			Log.printStackTrace(sete);
		} catch (Exception e) {
			Log.i("TaobaoHttpClient " + ifName, "throw Exception");
			Log.printStackTrace(e);
			responseCode = e instanceof IOException ? RESPONSE_CODE_NWEXCEPTION : RESPONSE_CODE_SERVER_FAIL; 
		}finally{
			
			if(httpEntity!=null)
				httpEntity.consumeContent();
			httpClient.getConnectionManager().shutdown();
			Log.i("TaobaoHttpClient " + ifName, "httpClient shutdown()");
		}	
		return responseCode;
	}
	
	/**
	 * Variant without a Context: it sends fixed auth, authType and t values in place of device
	 * identifiers and a caller-supplied t, with v=*.
	 */
	public int doWirelessApiPost(String ifName, JSONObject param) throws Exception{	
		Log.i("TaobaoHttpClient " + ifName, "invoke method doWirelessApiPost");
		
		// Set Post Url Param
		method = ifName;
		if (ifName == null || "".equals(ifName)) {
			throw new ApiException();
		}
		
		StringBuilder postUrl = new StringBuilder();
		postUrl.append(wirelessServerUrl);
		postUrl.append("?");
		postUrl.append("api=" + ifName);

		postUrl.append("&auth=" + "11111");
		postUrl.append("&authType=" + "md5");
		
		postUrl.append("&t=" + "20080101");
		postUrl.append("&v=*");

		if (param != null) {
			String params = URLEncoder.encode(param.toString(), "UTF-8");
			postUrl.append("&data=" + params);
		}

	    HttpPost httpRequest=new HttpPost(postUrl.toString());

		 //发出HTTP request
	    HttpResponse httpResponse=null;
	    HttpEntity httpEntity = null;
	    //取得HTTP response
	    Log.i("TaobaoHttpClient " + ifName, "execute httpRequest , url= " + postUrl.toString());
	    try {
	    	
		   httpResponse=httpClient.execute(httpRequest);
		   httpEntity = httpResponse.getEntity();
		  //取得HTTP response的状态码
		  Log.i("TaobaoHttpClient " + ifName, "httpResponse.getStatusLine().getStatusCode = " + httpResponse.getStatusLine().getStatusCode());
		      
			if(httpResponse.getStatusLine().getStatusCode()==200) {	
				Log.i("TaobaoHttpClient " + ifName, "httpResponse.getStatusCode= OK");
				responseCode = RESPONSE_CODE_SUC;
				
				String response = EntityUtils.toString(httpEntity, "UTF-8").trim();
				Log.i("TaobaoHttpClient " + ifName, "httpResponse.tostring : " + response);
				data = response;
				
			}else{
				responseCode = RESPONSE_CODE_SERVER_FAIL;
				Log.i("TaobaoHttpClient " + ifName, "responseCode = RESPONSE_CODE_SERVER_FAIL");
			}
		} catch (SocketTimeoutException sete){
			responseCode = RESPONSE_CODE_NWEXCEPTION; 
			Log.printStackTrace(sete);
		} catch (Exception e) {
			Log.i("TaobaoHttpClient " + ifName, "throw Exception");
			Log.printStackTrace(e);
			responseCode = e instanceof IOException ? RESPONSE_CODE_NWEXCEPTION : RESPONSE_CODE_SERVER_FAIL; 
		}finally{
			
			if(httpEntity!=null)
				httpEntity.consumeContent();
			httpClient.getConnectionManager().shutdown();
			Log.i("TaobaoHttpClient " + ifName, "httpClient shutdown()");
		}	
		return responseCode;
	}
	
	/**
	 * Builds the auto-login call. t is the current Unix time in seconds. The JSON data always
	 * carries token, appKey and topToken, so this method always sends data.
	 */
	public int doAutoLoginApiPost(String token, String nick, String imei, String imsi) throws Exception{		
		String ifName = "com.taobao.client.sys.autoLogin";
		Log.i("TaobaoHttpClient " + ifName, "invoke method doWirelessApiPost");
		
		// Milliseconds are divided by 1000 with integer division, so 12,345 ms gives "12". The
		// same string goes into the query and, parsed back, into topToken, so both carry one
		// value.
		String t = String.valueOf(new Date().getTime() / 1000);
		
		// Set Post Url Param
		method = ifName;
		
		StringBuilder postUrl = new StringBuilder();
		postUrl.append(wirelessServerUrl);
		postUrl.append("?");
		postUrl.append("api=" + ifName);
		
		
		// imei and imsi come from the caller rather than being read from a Context.
		postUrl.append("&imei=" + imei);

		postUrl.append("&imsi=" + imsi);
		
		postUrl.append("&t=" + t);
		
		postUrl.append("&v=*");

		JSONObject param = new JSONObject();
		param.put("token", token);
		param.put("appKey", "YOUR_APP_KEY");
		// The token is built from the same t that goes into the query, so the two values agree.
		String topToken = genLoginTopToken(nick,"YOUR_APP_SECRET", "YOUR_APP_KEY",
				Long.parseLong(t));
	    param.put("topToken", topToken);
		
		String params = URLEncoder.encode(param.toString(), "UTF-8");
		postUrl.append("&data=" + params);
	

	    HttpPost httpRequest=new HttpPost(postUrl.toString());

		 //发出HTTP request
	    HttpResponse httpResponse=null;
	    HttpEntity httpEntity = null;
	    // 只记录地址和接口名，data里带有token
	    Log.i("TaobaoHttpClient " + ifName, "execute httpRequest , url= " + wirelessServerUrl + "?api=" + ifName);
	    try {
	    	
		   httpResponse=httpClient.execute(httpRequest);
		   
		   httpEntity = httpResponse.getEntity();
		  //取得HTTP response的状态码
		  Log.i("TaobaoHttpClient " + ifName, "httpResponse.getStatusLine().getStatusCode = " + httpResponse.getStatusLine().getStatusCode());
		      
			if(httpResponse.getStatusLine().getStatusCode()==200) {	
				Log.i("TaobaoHttpClient " + ifName, "httpResponse.getStatusCode= OK");
				responseCode = RESPONSE_CODE_SUC;
				
				String response = EntityUtils.toString(httpEntity, "UTF-8").trim();
				Log.i("TaobaoHttpClient " + ifName, "httpResponse.tostring : " + response);
				data = response;
				
			}else{
				responseCode = RESPONSE_CODE_SERVER_FAIL;
				Log.i("TaobaoHttpClient " + ifName, "responseCode = RESPONSE_CODE_SERVER_FAIL");
			}
		} catch (SocketTimeoutException sete){
			responseCode = RESPONSE_CODE_NWEXCEPTION; 
			Log.printStackTrace(sete);
		} catch (Exception e) {
			Log.i("TaobaoHttpClient " + ifName, "throw Exception");
			Log.printStackTrace(e);
			responseCode = e instanceof IOException ? RESPONSE_CODE_NWEXCEPTION : RESPONSE_CODE_SERVER_FAIL; 
		}finally{
			
			if(httpEntity!=null)
				httpEntity.consumeContent();
			httpClient.getConnectionManager().shutdown();
			Log.i("TaobaoHttpClient " + ifName, "httpClient shutdown()");
		}	
		return responseCode;
	}
	
	
	/**
	 * Returns the same value the last request method returned, or 0 before any request.
	 */
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Returns null until a request receives HTTP 200.
	 */
	public String getResponseData() {
		return data;
	}

	// md5(appkey + md5(appsecret) + nick + timestamp)
	public static final String genLoginTopToken(String nick, String appsecret, String appkey, long timestamp) {
		
		
		// timestamp is appended as decimal digits. md5Hex yields 32 lowercase hex characters, and
		// a null nick concatenates as the text "null".
		return DigestUtils.md5Hex(appkey + DigestUtils.md5Hex(appsecret)
					+ nick + timestamp);
	}
}

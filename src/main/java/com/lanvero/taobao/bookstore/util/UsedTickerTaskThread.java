/*
 * Reports an app start to a server at most once per calendar day. UsedTickerTask compares today's
 * yyyy-MM-dd string with the last date saved in the "use_time" preferences. When no date is saved
 * or the two differ, it starts a daemon thread that executes run on this same instance. run builds
 * a query URL from device identifiers and the phone model, then retries every 10 seconds until a
 * 2xx reply, when it saves today's date and raises the counter kept under "user_ticker". The
 * volatile running and isDoWhile flags are shared between the caller and the worker thread.
 */
package com.lanvero.taobao.bookstore.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lanvero.taobao.bookstore.http.TaobaoHttpClient;
import com.lanvero.taobao.bookstore.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class UsedTickerTaskThread implements Runnable{
	
	/**
	 * Single shared instance; getInstance keeps the context of its first caller until Destory
	 * clears the reference, and contexts passed later are ignored.
	 */
	private static UsedTickerTaskThread uvTask = null;
	
	private volatile boolean running = false;
	/**
	 * Loop condition for run; cleared by a successful report or by setDoWhile(false), and reset to
	 * true just before each new thread starts.
	 */
	private volatile boolean isDoWhile = true;
	private String usedtickerurl = "https://wap.taobao.com/syscheck.htm?";
	private Context context = null;
	public static final String USERTICKER = "user_ticker";
	public static final String IMEI = "imei";
	public static final String IMSI = "imsi";
	
	private UsedTickerTaskThread(Context context){
		this.context = context;
	}
	
	
	public static synchronized void Destory(){
		uvTask = null;
	}
	
	
	public static synchronized UsedTickerTaskThread getInstance(Context context){
		
		if (uvTask == null) {
			
			uvTask = new UsedTickerTaskThread(context);
		}
		return uvTask;
		
	}
	
     public void UsedTickerTask(){
		
		if(!running){
			SimpleDateFormat sfm = new SimpleDateFormat("yyyy-MM-dd");
			SharedPreferences settings = context.getSharedPreferences("use_time", Context.MODE_PRIVATE);
			String date = settings.getString("last_use_date", null);
			Thread uv_Thread;
			// A saved date means a report has succeeded before; with no saved date the else branch
			// starts a report unconditionally.
			if (date != null) {
				Date current_date = new Date();
				Log.d("now:"+sfm.format(current_date), "before:"+ date);
				// Plain string comparison, so any change in the day string triggers a report, and
				// further calls on the same day do nothing.
				if(!sfm.format(current_date).equals(date)){
					Log.d("uv_ticker", "uv_ticker");
					uv_Thread = new Thread(this);
					uv_Thread.setDaemon(true);
					// running is set before start() and cleared when the thread's retries end, so
					// no second thread starts while one is still reporting.
					running = true;
					isDoWhile = true;
					uv_Thread.start();
				}
			}else{
				uv_Thread = new Thread(this);
			    uv_Thread.setDaemon(true);
			    running = true;
			    isDoWhile = true;
			    uv_Thread.start();
			}
		}
	}

	public void run() {
		String surl ;
		// The counter stays 0 until the first report succeeds, so that report sends
		// clt_act=startup1 and each later one sends clt_act=startup.
		if(UsedTicker()>0){
			
			 surl = TaobaoHttpClient.serverUrl(usedtickerurl)+"ttid="+"212200@ebook_android_1.0.0"+"&imei="+getImei(context)
					                       +"&imsi="+getImsi(context)+"&clt_act="+"startup";
		
		}else{
			
			 surl = TaobaoHttpClient.serverUrl(usedtickerurl)+"ttid="+"212200@ebook_android_1.0.0"+"&imei="+getImei(context)
			                       +"&imsi="+getImsi(context)+"&clt_act="+"startup"+"1";
		}
		         
				 // The model is URL-encoded; if encoding throws, the clt_pmodel parameter is left
				 // out entirely.
				 if(android.os.Build.MODEL!=null){
						
						try {
							surl += "&"+"clt_pmodel"+ "="+URLEncoder.encode(android.os.Build.MODEL, "UTF-8");//机型
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}else{
						
						surl += "&"+"clt_pmodel"+ "=";//机型
					}
		        // Only the base address is logged, not the query carrying the identifiers.
		        Log.e("UV_URL",TaobaoHttpClient.serverUrl(usedtickerurl));
 			   	HttpURLConnection conn  = null;
 			   	InputStream is = null;
 			   	
 			   // retry every 10 seconds until the report succeeds
 			   do{
 				   
			    try {	
			    	URL url = new URL(surl);
			    	conn = (HttpURLConnection)url.openConnection();
			    	// Without a connected or connecting network nothing is sent; the pass ends,
			    	// the thread sleeps and tries again.
			    	if(isNetworkAvailable(context)){
						
			    		conn.connect();
				    	is = conn.getInputStream();
				    	if(conn.getResponseCode() >= 200 && conn.getResponseCode()<300){
				    		SimpleDateFormat sfm = new SimpleDateFormat("yyyy-MM-dd");
				    		Date date = new Date();
				    		SharedPreferences settings = context.getSharedPreferences("use_time", Context.MODE_PRIVATE);
				    		String str_date = sfm.format(date);
				    		// The date is saved before the counter is raised, and commit writes
				    		// synchronously.
				    		settings.edit().putString("last_use_date", str_date).commit();
				    		setUsedTicker();
				    		isDoWhile = false;
						} 
			    	}
			   } catch (Exception e) {
				   e.printStackTrace();
			   }finally{
				   
				   if(null!=is){
					   try {
						is.close();
					   } catch (IOException e) {
				     	   e.printStackTrace();
					   }
				   }
				   if(null!=conn){
					   conn.disconnect();
				   }
			   }
			   
			   try {
				// The sleep also runs after a success, so running stays true for another 10
				// seconds before the thread ends.
				Thread.sleep(10 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
 			   }while(isDoWhile);
 			   // Cleared only once the loop exits, which is what lets a later UsedTickerTask call
 			   // start a new thread.
 			   running = false;
			
	}
	
	/**
	 * Passing false stops the retries after the current pass and its sleep; it does not interrupt
	 * a pass in progress.
	 */
	public void setDoWhile(boolean b){
		
		isDoWhile = b;
	}
	
	/**
	 * A network in CONNECTING state also counts as available.
	 */
	public static boolean isNetworkAvailable(Context activity) 
    { 
        String netWorkType = GetNetworkType(activity); 
        
       if(netWorkType != null) 
              return true; 
       else 
              return false; 
    } 
	
	/**
     *  获取当前的网络连接类型 
     * @param activity 
     * @return (type + subtype) 
     */ 
    public static String GetNetworkType(Context activity) 
    { 
           String strNetworkType ; 

           ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE); 
           if (connectivityManager == null) 
           { 
                  strNetworkType = null; 
           } 
           else 
           { 
                  NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo(); 
                  if (networkInfos != null) 
                  { 
                         // Returns at the first network that is connected or connecting; null when
                         // there is none or no ConnectivityManager.
                         for (int i = 0; i < networkInfos.length; i++) 
                         { 
                                if(networkInfos[i]==null) 
                                         continue; 
                                NetworkInfo.State state=networkInfos[i].getState(); 
                                if(state == NetworkInfo.State.CONNECTED ||state==NetworkInfo.State.CONNECTING)                                {                                        String extraInfo=networkInfos[i].getExtraInfo(); 
                                       // Type and subtype names are separated by a space, but
                                       // extra info is appended directly, and a null extra info
                                       // adds the text "null".
                                       strNetworkType=networkInfos[i].getTypeName()+" "
                                    		   +networkInfos[i].getSubtypeName()+extraInfo; 
                                       return strNetworkType; 

                                } 
                         } 
                  }
                  strNetworkType = null;
           } 

           return strNetworkType; 
    }
    
    /**
     * Builds a 15-character identifier: the last 5 digits of the current time in milliseconds, the
     * first 6 characters of the model with spaces removed, and 4 hex digits from a random long.
     */
    public static String generateImei(){
    	StringBuffer imei = new StringBuffer();
    	long time = System.currentTimeMillis();
    	
    	String currentTime = Long.toString(time);
    	imei.append(currentTime.substring(currentTime.length()-5));
    	
    	/*
    	 * Build.MODEL, remove whitespaces and fill to 6 digits with '0' if needed
    	 */
    	StringBuffer model = new StringBuffer();
    	model.append(android.os.Build.MODEL.replaceAll(" ", ""));
    	// Pads short models, e.g. "A 1" becomes "A1" and then "A10000".
    	while( model.length() < 6 ){
    		model.append('0');
    	}
    	imei.append(model.substring(0, 6));
    	
    	long tmp = 0;
    	Random random = new Random(time);
    	// Draws until the value is at least 4096 (hex 1000), which rejects negatives and
    	// guarantees at least 4 hex digits for substring(0, 4); the generator is seeded with the
    	// same time used for the first part.
    	while( tmp < 4096){
    		tmp = random.nextLong();
    	}
    	imei.append(Long.toHexString(tmp).substring(0, 4));
		
    	return imei.toString();
    }
    
    /**
     * Returns the cached value from the "imei" preferences; only when it is missing or empty does
     * it read the SIM serial number, falling back to generateImei, and it stores the result so
     * later calls return the same value.
     */
    public static String getImei( Context context ){
    	SharedPreferences sp = context.getSharedPreferences(IMEI, Context.MODE_PRIVATE);
    	String imei = sp.getString(IMEI, null);
    	if( null == imei || imei.length() == 0){
    		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
    		imei = tm.getSimSerialNumber();
    		if( null == imei || imei.length() == 0){
    			imei = generateImei();
    		}
    		SharedPreferences.Editor editor = sp.edit();
    		editor.putString(IMEI, imei);
    		editor.commit();
    	}
    	return imei;
    }
    
    public static String getImsi( Context context ){
    	// Shares the "imei" preferences file with getImei but uses the "imsi" key; the fallback
    	// order is the subscriber ID, then a newly generated value.
    	SharedPreferences sp = context.getSharedPreferences(IMEI, Context.MODE_PRIVATE);
    	String imsi = sp.getString(IMSI, null);
    	if( null == imsi || imsi.length() == 0){
    		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
    		imsi = tm.getSubscriberId();
    		if( null == imsi || imsi.length() == 0){
    			imsi = generateImei();
    		}
    		SharedPreferences.Editor editor = sp.edit();
    		editor.putString(IMSI, imsi);
    		editor.commit();
    	}
    	return imsi;
    }
    
    /**
     * Number of successful reports so far, 0 before the first.
     */
    public int UsedTicker(){
    	
    	SharedPreferences storage = context.getSharedPreferences(USERTICKER, Context.MODE_PRIVATE);
    	return storage.getInt(USERTICKER, 0);
    }
    
    public void setUsedTicker(){
    	
    	SharedPreferences storage = context.getSharedPreferences(USERTICKER, Context.MODE_PRIVATE);
    	// Read, increment and commit; after the first success the stored value goes from 0 to 1.
    	int tmp = storage.getInt(USERTICKER, 0);
    	SharedPreferences.Editor editor = storage.edit();
    	editor.putInt(USERTICKER, ++tmp);
    	editor.commit();
     
    }
   
}

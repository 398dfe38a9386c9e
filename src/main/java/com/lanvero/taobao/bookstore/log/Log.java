/*
 * Thin wrapper around android.util.Log that prefixes each tag with "TaobaoBookStore--" and drops
 * output unless a public static flag, which can be changed at runtime, is set.
 */
package com.lanvero.taobao.bookstore.log;

/**
 * Log日志记录，通过设置 Log.DEBUG为false实现在线上环境中不打印日志
 */
public class Log {

    /** 在线上代码中 DEBUG置为false，以便系统不打印日志,对性能有一定的提升 */
    public static boolean DEBUG = true;

	/** 在线上代码中 ERR_DEBUG置为false，以便系统不打印异常堆栈 */
	public static boolean ERR_DEBUG = true;
	/** 控制图片IO错误的 打印日志*/
	public static boolean IMG_IO_ERR_DEBUG = false;
	/**
	 * Example: tag "ImageManager" is logged as "TaobaoBookStore--ImageManager".
	 */
	private static String TAG = "TaobaoBookStore";

    public static void i(String tag, String message) {
        if(DEBUG){
            android.util.Log.i(TAG + "--"+tag, message);
        }
    }

    public static void d(String tag, String message) {
        if(DEBUG){
        	android.util.Log.d(TAG +"--"+ tag, message);
        }
    }

    public static void e(String tag, String message) {
        if(DEBUG){
        	android.util.Log.e(TAG +"--"+ tag, message);
        }
    }

    public static void v(String tag, String message) {
        if(DEBUG){
        	android.util.Log.v(TAG +"--"+ tag, message);
        }
    }

    public static void w(String tag, String message) {
        if(DEBUG){
        	android.util.Log.w(TAG +"--"+ tag, message);
        }
    }

	/**
	 * Prints only while ERR_DEBUG is true, whatever DEBUG is.
	 */
	public static void printStackTrace(Exception e) {
		if (ERR_DEBUG) {
			e.printStackTrace();
		}
	}
	/**
	 * Gated by IMG_IO_ERR_DEBUG rather than DEBUG, so with the default values this overload logs
	 * nothing even while the other methods print.
	 */
	public static void e(String tag, String message, Throwable tr) {
		if(IMG_IO_ERR_DEBUG){
			android.util.Log.e(TAG +"--"+ tag, message,tr);
		}
	}
}

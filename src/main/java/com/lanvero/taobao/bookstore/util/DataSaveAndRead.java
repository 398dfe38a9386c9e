/*
 * Thin wrapper around private SharedPreferences files: each call opens the named file again
 * through the held Context and reads or writes one key.
 */
package com.lanvero.taobao.bookstore.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @ClassName: DataSaveAndRead
 * @Description: 按文件名和键保存、读取SharedPreferences数据
 */
public class DataSaveAndRead {

	private Context mContext;

	public DataSaveAndRead(Context context) {
		mContext = context;
	}

	/**
	 * Writes a string under key in the private preference file fileName. commit() blocks until
	 * the file is written.
	 */
	public void saveData(String fileName, String key, String value) {
		SharedPreferences sp = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// The apply step runs on the calling thread, so calling it on the main thread waits for
		// disk.
		sp.edit().putString(key, value).commit();
	}

	/**
	 * Writes an int, so it can be read back with getInt on the same file and key.
	 */
	public void saveData(String fileName, String key, int value) {
		SharedPreferences sp = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		sp.edit().putInt(key, value).commit();
	}

	/**
	 * Returns defValue when the key is missing.
	 */
	public String readData(String fileName, String key, String defValue) {
		// A key that was written with the int saveData makes getString throw ClassCastException
		// rather than return defValue.
		SharedPreferences sp = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}
}

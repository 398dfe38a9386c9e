/*
 * Persists two groups of values in private SharedPreferences files: the current activity's ID,
 * name and description in one file, and the signed-in user's fields in another. Every accessor
 * reopens its file by name through the stored Context and synchronizes on the single instance, so
 * calls from different threads run one at a time. Writes use commit, which saves to storage before
 * returning. AppSession builds its login checks on saveUserInfo, getUserInfo and
 * removeUserSessionAndToken.
 */
package com.lanvero.taobao.bookstore.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lanvero.taobao.bookstore.domain.TaobaoUser;

public class PropertyManager {

	/**
	 * Created on the first getInstance call. The Context given then is kept for all later calls,
	 * and any context passed afterwards is ignored.
	 */
	private static PropertyManager mPropertyManager = null;
	private Context mContext = null;

	private PropertyManager(Context context) {
		mContext = context;
	}

	public static PropertyManager getInstance(Context context) {
		if (mPropertyManager == null) {
			mPropertyManager = new PropertyManager(context);
		}
		return mPropertyManager;
	}
	
	public synchronized long getActivityId() {
		SharedPreferences prefs = mContext.getSharedPreferences(TaobaoBookStoreConstant.Preference_File_Activity,
				Context.MODE_PRIVATE);
		// When no ID has been saved, the fixed default -10000000 is returned rather than zero, so
		// callers can tell an unset ID from a stored 0.
		return prefs.getLong(TaobaoBookStoreConstant.Preference_Key_Activity_Id, -10000000);
	}
	
	public synchronized String getActivityName() {
		SharedPreferences prefs = mContext.getSharedPreferences(TaobaoBookStoreConstant.Preference_File_Activity,
				Context.MODE_PRIVATE);
		return prefs.getString(TaobaoBookStoreConstant.Preference_Key_Activity_name, "taobao");
	}
	
	public synchronized String getActivityDesc() {
		SharedPreferences prefs = mContext.getSharedPreferences(TaobaoBookStoreConstant.Preference_File_Activity,
				Context.MODE_PRIVATE);
		return prefs.getString(TaobaoBookStoreConstant.Preference_Key_Activity_desc, "taobao");
	}
	
	/**
	 * Writes all three activity fields in one edit, so they are committed together rather than by
	 * three separate commits as the single setters would do.
	 */
	public synchronized void setActivityInfo(long id, String name, String desc){
		SharedPreferences prefs = mContext.getSharedPreferences(TaobaoBookStoreConstant.Preference_File_Activity,
				Context.MODE_PRIVATE);
		Editor e1 = prefs.edit();
		e1.putLong(TaobaoBookStoreConstant.Preference_Key_Activity_Id, id).putString(TaobaoBookStoreConstant.Preference_Key_Activity_name, name)
				.putString(TaobaoBookStoreConstant.Preference_Key_Activity_desc, desc).commit();
	}
	
	public synchronized void setActivityId(long id){
		SharedPreferences prefs = mContext.getSharedPreferences(TaobaoBookStoreConstant.Preference_File_Activity,
				Context.MODE_PRIVATE);
		Editor e1 = prefs.edit();
		e1.putLong(TaobaoBookStoreConstant.Preference_Key_Activity_Id, id).commit();
	}
	
	public synchronized void setActivityName(String name){
		SharedPreferences prefs = mContext.getSharedPreferences(TaobaoBookStoreConstant.Preference_File_Activity,
				Context.MODE_PRIVATE);
		Editor e1 = prefs.edit();
		e1.putString(TaobaoBookStoreConstant.Preference_Key_Activity_name, name).commit();
	}
	
	public synchronized void setActivityDesc(String desc){
		SharedPreferences prefs = mContext.getSharedPreferences(TaobaoBookStoreConstant.Preference_File_Activity,
				Context.MODE_PRIVATE);
		Editor e1 = prefs.edit();
		e1.putString(TaobaoBookStoreConstant.Preference_Key_Activity_desc, desc).commit();
	}

	/**
	 * Copies six fields in one commit. The user must not be null, because its getters are called
	 * directly.
	 */
	public synchronized void saveUserInfo(TaobaoUser user) {
		SharedPreferences prefs = mContext.getSharedPreferences(TaobaoBookStoreConstant.Preference_File_User,
				Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(TaobaoBookStoreConstant.Preference_Key_User_Name, user.getName()).putString(TaobaoBookStoreConstant.Preference_Key_User_Nick, user.getNick())
				.putString(TaobaoBookStoreConstant.Preference_Key_User_SID, user.getSid()).putString(TaobaoBookStoreConstant.Preference_Key_User_Topsession, user.getTopSession())
				.putString(TaobaoBookStoreConstant.Preference_Key_User_Token, user.getToken()).putString(TaobaoBookStoreConstant.Preference_Key_User_Time, user.getTime())
				.commit();
	}

	/**
	 * The stored name acts as the presence marker: without it the method returns null and reads
	 * nothing else. When the name is present, each of the other fields may still be null on its
	 * own.
	 */
	public synchronized TaobaoUser getUserInfo() {
		SharedPreferences prefs = mContext.getSharedPreferences(TaobaoBookStoreConstant.Preference_File_User,
				Context.MODE_PRIVATE);
		String userName = prefs.getString(TaobaoBookStoreConstant.Preference_Key_User_Name, null);
		if (userName == null) {
			return null;
		}
		String nick = prefs.getString(TaobaoBookStoreConstant.Preference_Key_User_Nick, null);
		String sid = prefs.getString(TaobaoBookStoreConstant.Preference_Key_User_SID, null);
		String token = prefs.getString(TaobaoBookStoreConstant.Preference_Key_User_Token, null);
		String topSession = prefs.getString(TaobaoBookStoreConstant.Preference_Key_User_Topsession, null);
		String time = prefs.getString(TaobaoBookStoreConstant.Preference_Key_User_Time, null);
		TaobaoUser user = new TaobaoUser();
		user.setName(userName);
		user.setSid(sid);
		user.setToken(token);
		user.setTopSession(topSession);
		user.setNick(nick);
		user.setTime(time);
		return user;

	}

	/**
	 * Clears the session ID, top session, token and time but keeps the name and nick. getUserInfo
	 * therefore still returns a user afterwards, and AppSession.isLogin reports false only because
	 * the token is now null.
	 */
	public synchronized void removeUserSessionAndToken() {
		SharedPreferences prefs = mContext.getSharedPreferences(TaobaoBookStoreConstant.Preference_File_User,
				Context.MODE_PRIVATE);
		Editor e = prefs.edit();
		e.putString(TaobaoBookStoreConstant.Preference_Key_User_SID, null).putString(TaobaoBookStoreConstant.Preference_Key_User_Topsession, null)
				.putString(TaobaoBookStoreConstant.Preference_Key_User_Token, null).putString(TaobaoBookStoreConstant.Preference_Key_User_Time, null).commit();
	}

}

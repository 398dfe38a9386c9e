/*
 * Keeps app-wide state in static fields: a registry of live activities and services that can be
 * shut down together, a shared list of first-level categories, and a cache of second-level
 * category lists keyed by category ID. Login state is not held here. The instance methods read and
 * write it through PropertyManager, so isLogin reflects whatever saveLoginData or logout last
 * committed to preferences. The category cache holds its lists through soft references, so entries
 * can vanish under memory pressure and callers must be ready to reload them.
 */
package com.lanvero.taobao.bookstore.common;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import com.lanvero.taobao.bookstore.domain.TaobaoUser;
import com.lanvero.taobao.bookstore.domain.TaohuaCategory;
import com.lanvero.taobao.bookstore.log.Log;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * app状态相关的管理功能
 *
 */
public class AppSession {
	private static final String tag = "AppSession";
	
	private static AppSession instance = null;
	
	/**
	 * These are plain ArrayLists with no locking. The add and delete methods keep at most one
	 * entry per object by checking contains first.
	 */
	private static ArrayList<Activity> activityManagerList = new ArrayList<Activity>();//全局注册activity
	private static ArrayList<Service> serviceManagerList = new ArrayList<Service>();//全局注册Service
	
	public static final List<TaohuaCategory> mLevel1CategoryList = new ArrayList<TaohuaCategory>();//一级类目
	/**
	 * The values are soft references, so the garbage collector may clear a list while its key
	 * stays in the map.
	 */
	private static final ConcurrentHashMap<String, SoftReference<List<TaohuaCategory>>> mSoftLevel2CategoryHashMap = new ConcurrentHashMap<String, SoftReference<List<TaohuaCategory>>>();//二级类目,key是分类ID
	
	private AppSession() {}

	public static synchronized AppSession getInstance() {
		if (instance == null) {
			instance = new AppSession();
		}
		Log.i(tag, "get AppSession");
		return instance;
	}

    public static void putLevel2Category(String typeId, List<TaohuaCategory> list) {
    	mSoftLevel2CategoryHashMap.put(typeId, new SoftReference<List<TaohuaCategory>>(list));
    }
    
    /**
     * Returns null both when the ID was never stored and when its list has been collected, so a
     * null result means the list has to be fetched again.
     */
    public static List<TaohuaCategory> getLevel2Category(String typeId) {
    	List<TaohuaCategory> list = null;
        final SoftReference<List<TaohuaCategory>> reference = mSoftLevel2CategoryHashMap.get(typeId);
        if (reference != null) {
            list = reference.get();
        }
        return list;
    }
    
    public static void clearLevel2Category(){
    	mSoftLevel2CategoryHashMap.clear();
    }
    
    /**
     * Can report true while getLevel2Category still returns null, because only the key is checked,
     * not whether its list survives.
     */
    public static boolean containsKey(String typeId){
    	return mSoftLevel2CategoryHashMap.containsKey(typeId);
    }
    
    public static boolean isEmpty(){
    	return mSoftLevel2CategoryHashMap.isEmpty();
    }
    
    public TaobaoUser getUser(Context context) {
		PropertyManager pm = PropertyManager.getInstance(context);
		return pm.getUserInfo();
	}

	/**
	 * A stored user can outlive logout with its token cleared, so a null user and a blank token
	 * both count as logged out. For example, a token of "  " trims to "" and gives false.
	 */
	public synchronized boolean isLogin(Context context) {
		TaobaoUser user = getUser(context);
		if (user == null)
			return false;
		if (user.getToken() == null
				|| "".equals(user.getToken().trim()))
			return false;
		return true;
	}

	public synchronized void logout(Context context) {
		PropertyManager pm = PropertyManager.getInstance(context);
		pm.removeUserSessionAndToken();
	}

	public synchronized void saveLoginData(Context context, TaobaoUser user) {
		PropertyManager pm = PropertyManager.getInstance(context);
		pm.saveUserInfo(user);
	}
	
	public static void addActivityToManager(final Activity act) {
		Log.i(tag+"_"+"addActivityToManager", "addActivityToManager");
		if (!activityManagerList.contains(act)) {
			Log.i(tag, "addActivityToManager, packagename = "+act.getClass().getPackage().getName());
			activityManagerList.add(act);
		}
	}
	
	/**
	 * Only finishes each activity. The list is not cleared here; entries leave it only through
	 * delActivityFromManager.
	 */
	public static void closeAllActivities() {
		Log.i(tag+"_"+"closeAllActivities", "closeAllActivities");
		for (Activity a : activityManagerList) {
			if (a != null) {
				a.finish();
			}
		}
	}

	public static void delActivityFromManager(final Activity act) {
		Log.i(tag+"_"+"delActivityFromManager", "delActivityFromManager");
		if (activityManagerList.contains(act)) {
			activityManagerList.remove(act);
		}
	}
	
	public static void addServiceToManager(final Service serv) {
		Log.i(tag+"addServiceToManager", "addServiceToManager");
		if (!serviceManagerList.contains(serv)) {
			Log.i(tag, "addServiceToManager, packagename = "+serv.getClass().getPackage().getName());
			serviceManagerList.add(serv);
		}
	}
	
	/**
	 * Likewise asks each service to stop without removing it from the registry.
	 */
	public static void closeAllServices() {
		Log.i(tag+"_"+"closeAllServices", "closeAllServices");
		for (Service s : serviceManagerList) {
			if (s != null) {
				s.stopSelf();
			}
		}
	}

	public static void delServiceFromManager(final Service serv) {
		Log.i(tag+"_"+"delServiceFromManager", "delServiceFromManager");
		if (serviceManagerList.contains(serv)) {
			serviceManagerList.remove(serv);
		}
	}
}

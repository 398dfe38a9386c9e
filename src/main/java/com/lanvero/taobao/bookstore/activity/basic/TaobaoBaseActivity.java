/*
 * Base class for the app's screens. On creation a screen stores itself as mContext, takes the
 * AppSession instance and registers with AppSession. On destruction it cancels its unfinished
 * AsyncTasks and unregisters. Subclasses call addTask when they start a task and removeTask when
 * it ends, so onDestroy only cancels what is still listed. mTaskList is locked on itself each time
 * it is touched.
 */
package com.lanvero.taobao.bookstore.activity.basic;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.lanvero.taobao.bookstore.common.AppSession;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: TaobaoBaseActivity
 * @Description: 所有界面的基类, 向AppSession注册界面, 管理界面中运行的AsyncTask
 * 
 * 
 */
public class TaobaoBaseActivity extends Activity {

	protected Context mContext;
	protected AppSession mAppsession;
	// 当前界面中运行的任务, 界面销毁时取消
	private final List<AsyncTask<?, ?, ?>> mTaskList = new ArrayList<AsyncTask<?, ?, ?>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mAppsession = AppSession.getInstance();
		AppSession.addActivityToManager(this);
	}

	@Override
	protected void onDestroy() {
		// 取消未完成的任务
		synchronized (mTaskList) {
			for (AsyncTask<?, ?, ?> task : mTaskList) {
				// Null and FINISHED entries are skipped; cancel(true) also interrupts a task whose
				// background work is still running.
				if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
					task.cancel(true);
				}
			}
			// Clearing the list drops the references, so the destroyed screen holds on to no
			// tasks.
			mTaskList.clear();
		}
		AppSession.delActivityFromManager(this);
		super.onDestroy();
	}

	/**
	 * @Title: addTask
	 * @Description: 登记一个运行中的任务, 界面销毁时取消
	 */
	protected void addTask(AsyncTask<?, ?, ?> task) {
		synchronized (mTaskList) {
			// Null and duplicate registrations are ignored, so each task is listed at most once.
			if (task != null && !mTaskList.contains(task)) {
				mTaskList.add(task);
			}
		}
	}

	/**
	 * @Title: removeTask
	 * @Description: 任务结束后取消登记
	 */
	protected void removeTask(AsyncTask<?, ?, ?> task) {
		synchronized (mTaskList) {
			mTaskList.remove(task);
		}
	}

}

/*
 * Wraps a cancelable ProgressDialog bound to an AsyncTask, showing the given message or a built-in
 * loading text when it is null. show, dismiss and isShowing delegate to the dialog.
 */
package com.lanvero.taobao.bookstore.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.lanvero.taobao.bookstore.R;

public class TaobaoProgressDilog {
	
	private ProgressDialog mDialog ;
	private Context mContext ;
	private AsyncTask mTask;
	private String mMsg;
	public TaobaoProgressDilog(Context ctx,AsyncTask task,String msg)
	{
		mContext = ctx;
		mTask = task;
		mMsg = msg;
	
		mDialog = new ProgressDialog(mContext,R.style.progressdialog);
		mDialog.setCancelable(true);
		mDialog.setMessage((msg==null?"正在加载数据,请稍后...":msg));
		// cancelling the dialog also cancels the running task
		DialogInterface.OnCancelListener l = new DialogInterface.OnCancelListener(){

			public void onCancel(DialogInterface arg0) {
				_doOnCancelTask();
			}
			
		};
		
		DialogInterface.OnDismissListener d = new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface arg0) {
				
			}
			
		};
		
		mDialog.setOnCancelListener(l);
		mDialog.setOnDismissListener(d);
	}
	
	private void _doOnCancelTask()
	{
		if(mTask!=null)
		{
			// Passing true lets cancel interrupt the task's thread if the task is running.
			mTask.cancel(true);
		}
	}
	
	public void show()
	{
		if(mDialog!=null)
		{
			mDialog.show();
		}
	}
	
	public void dismiss()
	{
		if(mDialog!=null)
		{
			mDialog.dismiss();
		}
	}
	
	public boolean isShowing()
	{
		if(mDialog!=null)
		{
			return mDialog.isShowing();
		}
		return false;
	}
}

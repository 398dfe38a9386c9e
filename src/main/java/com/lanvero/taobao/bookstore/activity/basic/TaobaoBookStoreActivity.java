/*
 * Base for screens that share a title bar and an options menu. Every setContentView call binds the
 * four title-bar views again from the new layout, so subclasses must call it before displayBackBtn
 * or any use of those fields. The menu returns to MainActivity, opens AccountActivity with a
 * request code chosen by login state, or asks for confirmation before closing all activities and
 * services.
 */
package com.lanvero.taobao.bookstore.activity.basic;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvero.taobao.bookstore.MainActivity;
import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.activity.homepage.AccountActivity;
import com.lanvero.taobao.bookstore.common.AppSession;
import com.lanvero.taobao.bookstore.util.CommonUtil;

public class TaobaoBookStoreActivity extends TaobaoBaseActivity {

	/**
	 * Request code used when no user is logged in; ACTIVITY_REQUEST_CODE_LOGOUT (2) is used when
	 * one is.
	 */
	private static final int ACTIVITY_REQUEST_CODE_LOGIN = 1;
	private static final int ACTIVITY_REQUEST_CODE_LOGOUT = 2;
	protected TextView mTitle;
	protected Button mTitleButton_right;
	protected Button mTitleButton_center;
	protected Button mTitleButton_left;

	protected void _initTitleBar() {

		mTitle = (TextView) findViewById(R.id.titlebar_title);
		mTitleButton_right = (Button) findViewById(R.id.titlebar_btn_right);
		mTitleButton_center = (Button) findViewById(R.id.titlebar_btn_center);
		mTitleButton_left = (Button) findViewById(R.id.titlebar_btn_left);

	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#setContentView(int)
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// A layout without these ids leaves the matching fields null, and displayBackBtn would
		// then throw.
		_initTitleBar();
	}

	/**
	 * @Title: displayBackBtn
	 * @Description: 显示返回按钮, 点击后关闭当前界面
	 */
	protected void displayBackBtn() {
		mTitleButton_left.setVisibility(View.VISIBLE);
		mTitleButton_left.setBackgroundResource(R.drawable.btn_back);
		mTitleButton_left.setText("返回");
		mTitleButton_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaobaoBookStoreActivity.this.finish();
			}
		});
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// inflate: 将menu.xml的菜单项填充到menu中。
		getMenuInflater().inflate(R.menu.menu_file_second, menu);

		return super.onCreateOptionsMenu(menu);

	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// 通过ID来分辨menu上的选项

		switch (item.getItemId()) {
		case R.id.menu_second_1:
			// 返回主页
			startActivity(new Intent(this, MainActivity.class));
			// The current screen is finished after MainActivity is started, so it does not stay on
			// the back stack behind the main screen.
			finish();
			break;
		case R.id.menu_second_2: {
			Intent intent = new Intent(this, AccountActivity.class);
			// 根据登入状态选择请求码
			int i = AppSession.getInstance().isLogin(mContext) ? ACTIVITY_REQUEST_CODE_LOGOUT
					: ACTIVITY_REQUEST_CODE_LOGIN;
			startActivityForResult(intent, i);
		}
			break;
		case R.id.menu_second_6:
			// 关闭所有Activity,并且关闭后台Services.
			CommonUtil.creatAlertDialog(mContext, "提示", "确定要退出吗?", null, true,
					"确定", "取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the confirm button runs this; the cancel button is given no
							// listener.
							AppSession.closeAllActivities();
							AppSession.closeAllServices();
						}
					}, null, 2).show();
			break;
		}

		// Each handled item also goes on to the superclass, and its return value is what this
		// method reports.
		return super.onOptionsItemSelected(item);

	}

}

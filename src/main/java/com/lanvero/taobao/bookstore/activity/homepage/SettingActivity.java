/*
 * Settings screen that appends the app's own version name to a label, shows the signed-in user's
 * name and sends taps on its rows through one shared click listener. The account row and the order
 * row open the account screen for a result when the session shows no login. The request code
 * chosen at launch tells onActivityResult whether a successful return should put the user's name
 * into the account label or clear it. The feedback row builds a send intent from string resources
 * and shows a system chooser for it.
 */
package com.lanvero.taobao.bookstore.activity.homepage;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.activity.basic.TaobaoBookStoreActivity;
import com.lanvero.taobao.bookstore.common.AppSession;

public class SettingActivity extends TaobaoBookStoreActivity {

	/**
	 * Request codes for the account screen; onActivityResult switches on them, so a successful
	 * return under 1 fills the account label with the user's name and under 2 clears it.
	 */
	private static final int ACTIVITY_REQUEST_CODE_LOGIN = 1;
	private static final int ACTIVITY_REQUEST_CODE_LOGOUT = 2;

	private AppSession mAppSession;

	private RelativeLayout mCurrentAccount_rl;
	private RelativeLayout mAboutUs_rl;
	private RelativeLayout mSuggestion_rl;
	private TextView mMyAccount;
	private TextView software_version;
	private final String tag = "SettingActivity";

	private PackageManager packageManager;
	private PackageInfo packageInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_setting_activity);
		// Package info for this app, fetched with no extra flags; _initViews reads its
		// versionName, so this lookup must run before _initViews.
		packageManager = getPackageManager();
		try {
			packageInfo = packageManager
					.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		mTitle.setText(getString(R.string.title_setting));
		displayBackBtn(); // 显示返回按钮
		// _initViews reads the session through AppSession.getInstance() directly, so it does not
		// depend on mAppSession; the field is set afterwards and is used by the order-list
		// handler.
		_initViews();

		mAppSession = AppSession.getInstance();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void _initViews() {
		mCurrentAccount_rl = (RelativeLayout) findViewById(R.id.setting_account_rl);
		mAboutUs_rl = (RelativeLayout) findViewById(R.id.setting_aboutus_rl);
		mSuggestion_rl = (RelativeLayout) findViewById(R.id.setting_suggestion_rl);
		mMyAccount = (TextView) findViewById(R.id.setting_my_account_tv);
		software_version = (TextView) findViewById(R.id.software_version);
		// The layout's label text is kept and the version name follows two spaces, e.g. a label
		// "Version" with versionName 1.2 becomes "Version  1.2".
		software_version.setText(software_version.getText()+ "  "+ packageInfo.versionName);

		// Only a logged-in session fills the account label here; otherwise the label keeps the
		// text the layout gave it.
		if (AppSession.getInstance().isLogin(mContext))
			mMyAccount.setText(AppSession.getInstance().getUser(mContext)
					.getName());

		// One listener serves five views and dispatches on view id; the account text and the
		// account row share a case, so both open the account screen.
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.setting_my_account_tv:
				case R.id.setting_account_rl:
					_onClickMyAccount();
					break;
				case R.id.setting_records_rl:
					_onClickOrderList();
					break;

				case R.id.setting_aboutus_rl:
					startActivity(new Intent(mContext, AboutInfoActivity.class));
					break;
				case R.id.setting_suggestion_rl:
					try {
						_doSendSuggestion();
					} catch (Exception e) {
						// If the mail chooser cannot be started, the failure is shown as a toast
						// instead of leaving the screen.
						Toast.makeText(mContext,
								"请检查是否同步了谷歌账号或是否有邮件服务程序", Toast.LENGTH_LONG)
								.show();
					}
					break;
				}
			}
		};
		mCurrentAccount_rl.setOnClickListener(listener);
		mAboutUs_rl.setOnClickListener(listener);
		mSuggestion_rl.setOnClickListener(listener);
		// The records row has no field, so its view is looked up again here just to attach the
		// listener.
		findViewById(R.id.setting_records_rl).setOnClickListener(listener);
		mMyAccount.setOnClickListener(listener);
	}

	/**
	 * 点击订单列表
	 */
	private void _onClickOrderList() {
		Log.i(tag, "_onClickOrderList");

		// Without a login the order list is not opened; the account screen starts under the login
		// code, and its successful return only updates the name, so the user must tap the row
		// again.
		if (!mAppSession.isLogin(mContext))
			_doLoginTask();
		else {
			Intent intent = new Intent(mContext, OrderListActivity.class);
			startActivity(intent);
		}
	}

	private void _doLoginTask() {
		startActivityForResult(new Intent(mContext, AccountActivity.class),
				ACTIVITY_REQUEST_CODE_LOGIN);
	}

	private void _onClickMyAccount() {
		Log.i(tag, "_onClickMyAccount");

		Intent intent = new Intent(mContext, AccountActivity.class);
		// The code is chosen from the login state at launch, so a logged-in user's return is
		// treated as a logout and a logged-out user's return as a login.
		startActivityForResult(
				intent,
				AppSession.getInstance().isLogin(mContext) ? ACTIVITY_REQUEST_CODE_LOGOUT
						: ACTIVITY_REQUEST_CODE_LOGIN);
	}

	private void _doSendSuggestion() {
		// One recipient, the body and the subject come from string resources; any exception thrown
		// while starting the chooser propagates to the click listener's catch.
		Intent returnIt = new Intent(android.content.Intent.ACTION_SEND);
		String email = getString(R.string.suggestion_email);
		String body = getString(R.string.suggestion_email_body);
		String subject = getString(R.string.suggestion_email_subject);
		String chooser_name = getString(R.string.suggestion_email_chooser_title);
		String aEmailList[] = { email };
		returnIt.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
		returnIt.putExtra(android.content.Intent.EXTRA_TEXT, body);
		returnIt.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		returnIt.setType("plain/text");
		startActivity(Intent.createChooser(returnIt, chooser_name));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, or any result other than RESULT_OK, leave the account label
		// unchanged.
		switch (requestCode) {
		case ACTIVITY_REQUEST_CODE_LOGIN:
			if (resultCode == RESULT_OK) {
				mMyAccount.setText(AppSession.getInstance().getUser(mContext)
						.getName());
			}
			break;

		case ACTIVITY_REQUEST_CODE_LOGOUT:
			if (resultCode == RESULT_OK) {
				mMyAccount.setText("");
			}
			break;
		default:
			break;
		}
	}

}

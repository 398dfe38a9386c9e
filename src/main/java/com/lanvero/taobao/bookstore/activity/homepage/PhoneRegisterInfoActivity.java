/*
 * Static phone registration notes screen: it sets its layout, writes the phone-register title
 * string into the inherited title view and shows the inherited back button, with no other logic.
 */
package com.lanvero.taobao.bookstore.activity.homepage;

import android.os.Bundle;

import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.activity.basic.TaobaoBookStoreActivity;

/**
 * @ClassName: PhoneRegisterInfoActivity
 * @Description: 手机注册说明
 * 
 * 
 */
public class PhoneRegisterInfoActivity extends TaobaoBookStoreActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_phoneregisterinfo_activity);
		mTitle.setText(getString(R.string.title_phoneregister));
		displayBackBtn(); // 显示返回按钮
	}

}

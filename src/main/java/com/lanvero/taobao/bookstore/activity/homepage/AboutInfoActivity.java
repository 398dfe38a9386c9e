/*
 * Static about-us screen: it sets its layout, writes the about-us string into the inherited title
 * view and shows the inherited back button.
 */
package com.lanvero.taobao.bookstore.activity.homepage;

import android.os.Bundle;

import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.activity.basic.TaobaoBookStoreActivity;

/**
 * @ClassName: AboutInfoActivity
 * @Description: 关于我们
 * 
 * 
 */
public class AboutInfoActivity extends TaobaoBookStoreActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_aboutinfo_activity);
		mTitle.setText(getString(R.string.title_aboutus));
		displayBackBtn(); // 显示返回按钮
	}

}

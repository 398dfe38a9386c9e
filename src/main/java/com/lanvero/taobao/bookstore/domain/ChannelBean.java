/*
 * Mutable holder for one home-page channel: its label, icon resource id and the Intent to start
 * when it is chosen. The fields are null or 0 until set.
 */
package com.lanvero.taobao.bookstore.domain;

import android.content.Intent;

/**
 * @ClassName: ChannelBean
 * @Description: 首页频道, 名称、图标和点击后启动的Intent
 * 
 * 
 */
public class ChannelBean {

	private String channelName;// 频道名称
	private int iconId;// 图标资源ID
	private Intent intent;// 点击频道时启动的界面

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}
}

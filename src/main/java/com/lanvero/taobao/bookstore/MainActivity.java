/*
 * Hosts three bottom tabs, each running its own activity, and styles the tab bar by hand. onCreate
 * registers the activity with AppSession and reads the screen density. It then builds the tabs
 * through _initTabView and selects the tab given by the launching intent's tab_no; onNewIntent
 * makes the same selection for later intents. The tab bar is moved below the content and its
 * strips are turned off through reflection, and a tab-change listener recolours every tab when the
 * selection changes. An SD-card broadcast receiver is registered in onResume and removed in
 * onPause, so it only listens while the screen is in the foreground.
 */
package com.lanvero.taobao.bookstore;

import android.app.TabActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lanvero.taobao.bookstore.activity.bookrack.BookRackActivity;
import com.lanvero.taobao.bookstore.activity.homepage.HomePageActivity;
import com.lanvero.taobao.bookstore.activity.reading.ReadingListActivity;
import com.lanvero.taobao.bookstore.broadcast.TaobaoBroadcastReceiver;
import com.lanvero.taobao.bookstore.common.AppSession;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * @ClassName: MainActivity
 * @Description: 主窗口类
 * 
 * 
 */
public class MainActivity extends TabActivity {
    private final String tag = "MainActivity";

    // 底部Tab
    private TabHost tabHost;
    /**
     * Pixels per dp of the default display, set in onCreate before _initTabView, which uses it to
     * size the tab buttons.
     */
    private float density;
	/**
	 * Created once with the activity and registered and unregistered in onResume and onPause, so
	 * this one instance is never registered twice without an unregister in between.
	 */
	private TaobaoBroadcastReceiver mTaobaoBroadcastReceiver =  new TaobaoBroadcastReceiver();
	

    /*
     * (non-Javadoc) 初始化界面
     * 
     * @see android.app.TabActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.i(tag, "onCreate()");

        // Paired with delActivityFromManager in onDestroy, so the activity stays listed in
        // AppSession until it is destroyed.
        AppSession.addActivityToManager(this);

        DisplayMetrics dm = new DisplayMetrics();// 获取屏幕分辨率
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        // Must be set before _initTabView runs, otherwise tab heights come out as 56 * 0 = 0
        // pixels.
        density = dm.density;

        @SuppressWarnings("deprecation")
        float w = display.getWidth(), h = display.getHeight();

        // 初始化底部TabView
        _initTabView();
        
        // Selection happens after _initTabView, so the tab-change listener already exists and
        // restyles the bar for the chosen tab.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int i = bundle.getInt("tab_no", -1);
            // Only 0, 1 and 2 match the three tabs added; a missing tab_no gives the default -1
            // and, like any other out-of-range value, leaves the current tab unchanged.
            if (i >= 0 && i < 3) {
                tabHost.setCurrentTab(i);
            }
            Log.i(tag, "init currentTab = " + i);
        }

    }
    
    
    /**
     * 根据Intent中的tab_no切换当前Tab
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(tag, "onNewIntent ()");

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Same rule as in onCreate: tab_no 1 switches to the bookrack tab, while -1 or 3 is
            // only logged.
            int i = bundle.getInt("tab_no", -1);
            if (i >= 0 && i < 3) {
                tabHost.setCurrentTab(i);
            }
            Log.i(tag, "init currentTab = " + i);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry added in onCreate, so the manager no longer holds this destroyed
        // activity.
        AppSession.delActivityFromManager(this);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh filter is built on every resume, because the receiver is unregistered again in
		// onPause.
		IntentFilter intentFilter = new IntentFilter();

		// 监听SD卡状态相关的广播
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intentFilter.addAction("taobao.intent.action.SDCARD_UNMOUNTED");

		// With a data scheme in the filter, only intents whose data URI uses the file scheme
		// match, as the media broadcasts do; the custom SDCARD_UNMOUNTED action must also carry a
		// file URI to reach the receiver.
		intentFilter.addDataScheme("file");
		// 注册广播接收器

		registerReceiver(mTaobaoBroadcastReceiver, intentFilter);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Balances the registration made in onResume; unregistering a receiver that is not
		// registered throws, so the two calls must stay paired.
		unregisterReceiver(mTaobaoBroadcastReceiver);
	}

    /**
     * Reflective handles filled in by _initTabView and used only there; they stay null if the
     * lookup fails.
     */
    private Field mBottomLeftStrip;
    private Field mBottomRightStrip;
    private Method setStripEnabled;

    /**
     * @Title: _initTabView
     * @Description: 初始化底部TabView
     */
    private void _initTabView() {

        TabWidget tabWidget;
        tabHost = getTabHost();

        // 首页
        TabHost.TabSpec homepage = tabHost.newTabSpec("tab1");
        homepage.setIndicator("");
        homepage.setContent(new Intent(this, HomePageActivity.class));
        tabHost.addTab(homepage);

        // 书架
        TabHost.TabSpec bookrack = tabHost.newTabSpec("tab2");
        bookrack.setIndicator("");
        bookrack.setContent(new Intent(this, BookRackActivity.class));
        tabHost.addTab(bookrack);

        // 阅读看

        TabHost.TabSpec readingList = tabHost.newTabSpec("tab3");
        readingList.setIndicator("");
        readingList.setContent(new Intent(this, ReadingListActivity.class));
        tabHost.addTab(readingList);

        tabWidget = getTabWidget();
        // vg is the parent that holds both the tab bar and the tab content.
        ViewGroup vg = (ViewGroup) getTabWidget().getParent();
        View root = vg.getChildAt(0);

        // 将tabWidget换到最下边
        vg.removeView(root);
        vg.addView(root);

        for (int i = 0; i < getTabWidget().getChildCount(); i++) {

            TabWidget b = getTabWidget();

            // Converts 56 dp to pixels; at density 1.5 each tab is 84 pixels tall.
            b.getChildAt(i).getLayoutParams().height = (int) (56 * density);

            View v = tabWidget.getChildAt(i);
            // The indicator built by setIndicator(String) holds its label in the
            // android.R.id.title TextView, which this cast relies on.
            TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
            tv.setTextSize(12);

            // The listener installed below is not set yet when the tabs are added, so this loop
            // gives the first colours; an index without a case keeps its default background.
            if (tabHost.getCurrentTab() == i) {

                tv.setTextColor(Color.WHITE);

                switch (i) {

                    case 0:
                        v.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_home_on));
                        break;
                    case 1:
                        v.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_bookrack_on));
                        break;
                    case 2:
                        v.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_reading_on));
                        break;

                }

            }
            else {

                tv.setTextColor(Color.GRAY);

                switch (i) {

                    case 0:
                        v.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_home));
                        break;
                    case 1:
                        v.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_bookrack));
                        break;
                    case 2:
                        v.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_reading));
                        break;

                }

            }

        }

        try {

            // Private TabWidget fields are looked up by name; if a platform version lacks them,
            // the exception is printed and the default strips stay.
            mBottomLeftStrip = tabWidget.getClass().getDeclaredField("mBottomLeftStrip");
            mBottomRightStrip = tabWidget.getClass().getDeclaredField("mBottomRightStrip");

            if (!mBottomLeftStrip.isAccessible()) {
                mBottomLeftStrip.setAccessible(true);
            }

            if (!mBottomRightStrip.isAccessible()) {
                mBottomRightStrip.setAccessible(true);
            }

            // 将Google默认的左边黄色条去掉
            mBottomLeftStrip.set(tabWidget, this.getResources().getDrawable(R.drawable.no));

            // 将Google默认的右边黄色条去掉
            mBottomRightStrip.set(tabWidget, this.getResources().getDrawable(R.drawable.no));

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class[] paraTypes = new Class[1];
            paraTypes[0] = boolean.class;
            // getMethod finds only public methods; a missing method or a failing call is caught
            // and printed, leaving the default strip.
            setStripEnabled = tabWidget.getClass().getMethod("setStripEnabled", paraTypes);

            if (!setStripEnabled.isAccessible()) {
                setStripEnabled.setAccessible(true);
            }

            // Passing false turns off the strip drawn under the tabs.
            setStripEnabled.invoke(tabWidget, false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Runs on every selection change and applies the loop's styling to all tabs again, so only
        // the current tab is white with an _on background and the rest are grey.
        tabHost.setOnTabChangedListener(new OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {

                for (int i = 0; i < tabWidget.getChildCount(); i++) {

                    View v = tabWidget.getChildAt(i);
                    TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
                    tv.setTextSize(12);
                    if (tabHost.getCurrentTab() == i) {

                        tv.setTextColor(Color.WHITE);

                        switch (i) {

                            case 0:
                                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_home_on));
                                break;
                            case 1:
                                v
                                        .setBackgroundDrawable(getResources()
                                                .getDrawable(R.drawable.tab_bg_bookrack_on));
                                break;
                            case 2:
                                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_reading_on));
                                break;

                        }

                    }
                    else {
                        tv.setTextColor(Color.GRAY);

                        switch (i) {

                            case 0:
                                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_home));
                                break;
                            case 1:
                                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_bookrack));
                                break;
                            case 2:
                                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_reading));
                                break;

                        }

                    }

                }

            }
        });

    }

}

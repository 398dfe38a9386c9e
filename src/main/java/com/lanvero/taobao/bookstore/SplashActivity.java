/*
 * Shows the splash layout and, only when CommonUtil reports the SD card mounted, starts a
 * background auto-login and schedules the startup work two seconds later on the main thread. That
 * work creates the app directory, compares books, clears the image cache, starts the background
 * service and opens MainActivity. With no SD card nothing is scheduled and the splash stays open.
 */
package com.lanvero.taobao.bookstore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lanvero.taobao.bookstore.activity.basic.TaobaoBaseActivity;
import com.lanvero.taobao.bookstore.activity.basic.TaobaoBaseService;
import com.lanvero.taobao.bookstore.imagemanager.ImageManager;
import com.lanvero.taobao.bookstore.util.CommonUtil;
import com.lanvero.taobao.bookstore.util.LoginUtil;
import com.lanvero.taobao.bookstore.util.ScanExternalUtil;

/**
 * @ClassName: SplashActivity
 * @Description: 启动欢迎界面
 */
public class SplashActivity extends TaobaoBaseActivity {

    // 延迟任务当前的Handler
    private Handler mHandler;
    // 延迟任务时间
    private final long DELAY_TIME = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        // If this check fails, mHandler stays null, which onDestroy allows for.
        if (CommonUtil.checkSDCardMounted(mContext)) {
            // 计时开始
            mHandler = new Handler();

            // 【线程】用来校验用户并且自动登入
            new Thread() {
                @Override
                public void run() {
                    if (mAppsession.isLogin(mContext)) { // 自动登入
                        LoginUtil.autoLogin(mContext, mAppsession.getUser(mContext));
                    }
                }
            }.start();
            // 延迟执行启动时的缓存清理
            // 设置完成后, 跳转主界面
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtil.creatAppDir();
                    ScanExternalUtil.compareBook(mContext);
                    // 清理不用的图片
                    ImageManager.clearCache(mContext);
                    ImageManager.saveLastTime(mContext);
                    // 开启主服务
                    startService(new Intent(SplashActivity.this, TaobaoBaseService.class));
                    // 进入主界面
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    // Finishing removes the splash from the back stack, so Back from the main
                    // screen does not return here.
                    finish();
                }
            }, DELAY_TIME);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back or a close during the delay drops the pending start of the main screen.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

}

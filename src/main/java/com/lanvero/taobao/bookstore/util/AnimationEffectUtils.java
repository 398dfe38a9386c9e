/*
 * Plays one-shot view animations through a lazily created shared instance. translation and
 * crossFade slide or fade a view and also set its final visibility. txtTranslation turns a text
 * page in two steps: it slides the text out, scrolls its ScrollView, then slides the text back in.
 */
package com.lanvero.taobao.bookstore.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;
import android.widget.TextView;

public class AnimationEffectUtils {
    /**
     * Created on the first call to getAnim and reused afterwards.
     */
    private static AnimationEffectUtils am = null;

    /**
     * Synchronized so two threads making the first call cannot create two instances.
     */
    public static synchronized AnimationEffectUtils getAnim() {
        if (am == null)
            am = new AnimationEffectUtils();
        return am;
    }

    /**
     * @param fromXDelta
     *            开始的水平位置
     * @param toXDelta
     *            结束的水平位置
     * @param fromYDelta
     *            开始的竖直位置
     * @param toYDelta
     *            结束的竖直位置
     * @param durationMillis
     *            动画持续的时间 单位为毫秒
     */
    public void translation(View view, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta,
            long durationMillis, boolean isVisibility) {
        // 位移动画效果
        TranslateAnimation ta = new TranslateAnimation(fromXDelta, // 源点x坐标
                toXDelta, // 目的地点x坐标
                fromYDelta, // 源点y坐标
                toYDelta); // 目的地点y坐标
        ta.setDuration(durationMillis); // 动画持续的时间 单位为毫秒
        view.startAnimation(ta); // 开始动画
        // Visibility is set right after the animation starts, not when it ends, so the final state
        // applies at once.
        if (isVisibility) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * @param fromAlpha
     *            开始的透明度
     * @param toAlpha
     *            结束的透明度
     * @param durationMillis
     *            动画持续的时间 单位为毫秒
     */
    public void crossFade(View view, float fromAlpha, float toAlpha, long durationMillis, boolean isVisibility) {
        // 透明度效果
        AlphaAnimation aa = new AlphaAnimation(fromAlpha, toAlpha);
        aa.setDuration(durationMillis);
        view.startAnimation(aa);
        // As in translation, visibility changes immediately rather than after the fade.
        if (isVisibility) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 文本的翻页效果
     */
    public void txtTranslation(final TextView txtview, final ScrollView scrollview, final float fromXDelta,
            final float toXDelta, final int jumpTo, final long durationMillis) {
        // The first step moves the text only horizontally, from fromXDelta to toXDelta, with y
        // fixed at 0.
        TranslateAnimation ta = new TranslateAnimation(fromXDelta, // 源点x坐标
                toXDelta, // 目的地点x坐标
                0, // 源点y坐标
                0); // 目的地点y坐标
        ta.setDuration(durationMillis);
        txtview.startAnimation(ta);
        // The listener drives the second step, so the scroll and the return slide wait until the
        // first slide has finished.
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Jumps to the target scroll offset while the text is at its out position, before
                // the return slide starts.
                scrollview.scrollTo(0, jumpTo);
                // Mirrors the first slide: with toXDelta 300, the text enters from -300 and ends
                // at 0.
                TranslateAnimation tla = new TranslateAnimation(-toXDelta, // 源点x坐标
                        0, // 目的地点x坐标
                        0, // 源点y坐标
                        0); // 目的地点y坐标
                tla.setDuration(durationMillis);
                txtview.startAnimation(tla);

            }
        });

    }
}

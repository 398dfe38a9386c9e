/*
 * A TextView for the reading text that passes its bottom edge to one registered listener at the
 * start of every draw; with no listener set it draws like a plain TextView.
 */
package com.lanvero.taobao.bookstore.read.epub.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * @ClassName: SwanTextView
 * @Description: 阅读正文的TextView, 每次绘制前把当前底部位置通知给监听者
 * 
 * 
 */
public class SwanTextView extends TextView {

	/**
	 * 正文绘制时的回调
	 */
	public interface OnTextChangedListener {
		/**
		 * @param bottom 绘制时TextView的底部位置(getBottom())
		 */
		void onPreOnDraw(int bottom);
	}

	private OnTextChangedListener mOnTextChangedListener;

	public SwanTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTextChangedListener(OnTextChangedListener listener) {
		mOnTextChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The listener runs before super.onDraw, so it sees the position ahead of this frame's
		// text. getBottom is measured in the parent's coordinates.
		if (mOnTextChangedListener != null) {
			mOnTextChangedListener.onPreOnDraw(getBottom());
		}
		super.onDraw(canvas);
	}

}

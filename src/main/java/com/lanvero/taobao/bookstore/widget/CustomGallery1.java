/*
 * Shows a Gallery filling this ViewGroup and draws one dot per adapter item at a fixed 15 pixels
 * from the top, highlighting the dot of the selected item. setAdapter fixes the dot count, the
 * gallery's selection listener sets the highlighted index, and dispatchDraw paints the row after
 * the children. Measuring needs more than 24 pixels of height, since that much is subtracted for
 * the dots before the gallery is measured.
 */
package com.lanvero.taobao.bookstore.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;

import com.lanvero.taobao.bookstore.R;

public class CustomGallery1 extends ViewGroup {

	/**
	 * Set only in setAdapter from adapter.getCount(); it is 0 until then, so no dots are drawn.
	 */
	private int mTotalItems;
	private Gallery mGallery;

	private Bitmap mDotOnBm;
	private Bitmap mDotOffBm;

	private static int mDotSize = 24;
	private int mSelectedIndex = 0;

	private int mDotLeft;

	public CustomGallery1(Context context, AttributeSet attrs) {
		super(context, attrs);
		addGallery(context);
		Resources r = context.getResources();
		mDotOnBm = BitmapFactory.decodeResource(r, R.drawable.dot_on);
		mDotOffBm = BitmapFactory.decodeResource(r, R.drawable.dot_off);
	}

	private void addGallery(Context context) {

		// flings are swallowed so the gallery only moves one item at a time
		mGallery = new Gallery(context){
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return true;
			} 
		};
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		mGallery.setPadding(0, 0, 0, 0);
		mGallery.setFadingEdgeLength(0);
		addView(mGallery, lp);

		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The highlight moves on the next redraw of this group.
				mSelectedIndex = arg2;

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
			}
		});

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Example: 300 pixels of height gives the gallery an exact 276.
		int galleryHeight = height - mDotSize;

		if (galleryHeight <= 0) {
			throw new RuntimeException("The height of the layout must bt > "
					+ mDotSize);
		}

		int galleryHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
				galleryHeight, MeasureSpec.EXACTLY);
		mGallery.measure(widthMeasureSpec, galleryHeightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Laid out to the full group height even though the gallery was measured shorter.
		mGallery.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
	}

	public void setAdapter(SpinnerAdapter adapter) {
		mGallery.setAdapter(adapter);
		mTotalItems = adapter.getCount();
	}

	// draws the page indicator dots near the top of the gallery
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// Left edge that centers the row of 24-pixel cells, e.g. width 320 and 4 items gives (320
		// - 96) / 2 = 112.
		mDotLeft = (getMeasuredWidth() - (mTotalItems * mDotSize)) / 2;
		for ( int i = 0; i < mTotalItems; i++) {
			if( i == mSelectedIndex)
			{
				// The y position stays at 15 whatever the gallery's height.
				canvas.drawBitmap(mDotOnBm, mDotLeft + i * mDotSize, 15, null);
			}else{
				canvas.drawBitmap(mDotOffBm, mDotLeft + i * mDotSize, 15, null);			

			}


		}

	}

	public Gallery getGallery()
	{
		return mGallery;
	}


}

/*
 * Wraps one Gallery in a ViewGroup and paints a centered row of dots over it, one per adapter
 * item, using the "on" bitmap for the selected item. The selection listener records the index in
 * mSelectedIndex, and dispatchDraw reads it together with mTotalItems, which setAdapter captures
 * once. The gallery is measured 24 pixels shorter than the available height but laid out over the
 * whole group, and the dots sit 25 pixels above its bottom edge.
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

public class CustomGallery extends ViewGroup {

	/**
	 * Item count taken when setAdapter runs; later changes to the adapter's count are not seen
	 * here.
	 */
	private int mTotalItems;
	private Gallery mGallery;

	private Bitmap mDotOnBm;
	private Bitmap mDotOffBm;

	private static int mDotSize = 24;
	private int mSelectedIndex = 0;

	private int mDotLeft;

	public CustomGallery(Context context, AttributeSet attrs) {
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

				// Only records the index; the dots reflect it on the next draw of this group.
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
		// Reserves mDotSize for the dot row, e.g. a height of 200 measures the gallery at exactly
		// 176; a height of 24 or less throws.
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
		// Uses the group's own measured size, which super.onMeasure has already set from the
		// incoming specs, so the gallery gets the full height rather than its measured one.
		mGallery.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
	}

	public void setAdapter(SpinnerAdapter adapter) {
		mGallery.setAdapter(adapter);
		mTotalItems = adapter.getCount();
	}

	// draws the page indicator dots on top of the gallery
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// Centers the row, e.g. width 480 with 5 items gives (480 - 120) / 2 = 180, so the dots
		// start at x 180, 204, 228, 252 and 276.
		mDotLeft = (getMeasuredWidth() - (mTotalItems * mDotSize)) / 2;
		for ( int i = 0; i < mTotalItems; i++) {
			if( i == mSelectedIndex)
			{
				canvas.drawBitmap(mDotOnBm, mDotLeft + i * mDotSize, mGallery.getBottom() - 25, null);
			}else{
				canvas.drawBitmap(mDotOffBm, mDotLeft + i * mDotSize, mGallery.getBottom() - 25, null);			

			}


		}

	}

	public Gallery getGallery()
	{
		return mGallery;
	}


}

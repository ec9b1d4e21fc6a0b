package com.bravolin.zweet.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager that, when its height is not fixed by its parent, is as tall as its tallest page.
 */
public class WrapContentHeightViewPager extends ViewPager {

	public WrapContentHeightViewPager(Context context) {
		super(context);
	}

	public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A fixed height from the parent is kept unchanged.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The first pass lets the pager add its pages; then it takes the tallest page's height.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// An unspecified height lets each page report its natural height. Only pages the
				// pager currently holds are counted.
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
			// The pager is measured again with the tallest page's height plus its own padding.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
					height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY));
		}
	}
}

/*
 * Draws a bar under the current page's slice of the indicator's width, using the page count and
 * scrollPosition it inherits from PageIndicator.
 */
package com.bravolin.zweet.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A line under the current page's share of the width, sliding with the pager.
 */
public class UnderlinePageIndicator extends PageIndicator {
	private static final int LINE_COLOR = 0xFF2BB673;

	private final Paint paint = new Paint();

	public UnderlinePageIndicator(Context context) {
		this(context, null);
	}

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(LINE_COLOR);
	}

	/**
	 * Asks for a 3dp bar plus the vertical padding, so the bar's thickness is what remains once
	 * the padding is taken off.
	 */
	@Override
	protected int getWantedHeight() {
		return (int) dp(3) + getPaddingTop() + getPaddingBottom();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		// Returning early with no pages avoids a division by zero below.
		if (count == 0) {
			return;
		}
		// Each page gets an equal share of the padded width; 300px across 3 pages gives 100px, and
		// with scrollPosition 1 the bar spans 100 to 200.
		float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
		float left = getPaddingLeft() + scrollPosition * pageWidth;
		canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), paint);
	}
}

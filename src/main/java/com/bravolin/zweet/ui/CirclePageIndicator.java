/*
 * Draws one dot for each page of the pager that the base class follows, centred horizontally and
 * vertically inside the padding. Each dot gets a translucent fill and a one-dp outline. A filled
 * dot is drawn on top at the fractional scroll position, so it slides between dots while the pager
 * moves.
 */
package com.bravolin.zweet.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A dot per page of the pager, the current page's dot filled.
 */
public class CirclePageIndicator extends PageIndicator {
	private static final int PAGE_COLOR = 0x88FFFFFF;
	private static final int STROKE_COLOR = 0xFF888888;
	private static final int CURRENT_COLOR = 0xFF2BB673;

	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		pagePaint.setColor(PAGE_COLOR);
		strokePaint.setColor(STROKE_COLOR);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(dp(1));
		currentPaint.setColor(CURRENT_COLOR);
	}

	@Override
	protected int getWantedHeight() {
		// 16dp of content height fits dots of radius 4dp (8dp across).
		return (int) dp(16) + getPaddingTop() + getPaddingBottom();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		// With no pager or no adapter the count is 0, and nothing is drawn.
		if (count == 0) {
			return;
		}
		float radius = dp(4);
		float spacing = radius * 3;
		// Centres the row. For example, with width 300px, density 1 and 3 pages, spacing is 12,
		// left is (300−24)/2 = 138, and the dots sit at 138, 150 and 162.
		float left = (getWidth() - (count - 1) * spacing) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * spacing, cy, radius, pagePaint);
			canvas.drawCircle(left + i * spacing, cy, radius, strokePaint);
		}
		// A scrollPosition of 1.5 puts this dot midway between the second and third dots.
		canvas.drawCircle(left + scrollPosition * spacing, cy, radius, currentPaint);
	}
}

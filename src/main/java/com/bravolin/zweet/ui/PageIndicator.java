package com.bravolin.zweet.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * What the circle and underline indicators share: they follow a pager's scroll position, redraw
 * with it, and hand the pager's events on to a PositionInterface.
 */
abstract class PageIndicator extends View implements ViewPager.OnPageChangeListener {
	protected ViewPager pager;
	/** The current page plus how far the pager has scrolled towards the next one. */
	protected float scrollPosition;
	private PositionInterface positionInterface;

	PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		// Starts at the current page so the first draw is right before any scroll event.
		scrollPosition = viewPager.getCurrentItem();
		// Joins the pager's shared listener list instead of replacing another indicator on the
		// same pager.
		PageChangeListeners.add(viewPager, this);
		invalidate();
	}

	public void setpositionInterface(PositionInterface positionInterface) {
		this.positionInterface = positionInterface;
	}

	protected int getPageCount() {
		// 0 while there is no pager or adapter yet; subclasses draw nothing then.
		return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
	}

	protected float dp(float value) {
		// For example, dp(3) at density 2 gives 6 pixels.
		return value * getResources().getDisplayMetrics().density;
	}

	/** The height the indicator wants when its layout height is wrap_content. */
	protected abstract int getWantedHeight();

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width follows the parent. Height is the wanted height, capped by an AT_MOST limit and
		// replaced by an EXACTLY one.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getWantedHeight(), heightMeasureSpec));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// For example, page 1 scrolled a quarter towards page 2 gives 1.25.
		scrollPosition = position + positionOffset;
		invalidate();
		if (positionInterface != null) {
			positionInterface.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		scrollPosition = position;
		invalidate();
		if (positionInterface != null) {
			positionInterface.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// When the scroll ends, the position snaps to the pager's page so no partial value from
		// the last scroll remains.
		if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
			scrollPosition = pager.getCurrentItem();
			invalidate();
		}
		if (positionInterface != null) {
			positionInterface.onPageScrollStateChanged(state);
		}
	}
}

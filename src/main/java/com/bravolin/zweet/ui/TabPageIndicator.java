/*
 * Shows one tab per page of a ViewPager's adapter and keeps them in step with the pager.
 * setViewPager must be called after the pager has its adapter, because it reads the adapter's
 * count and titles only once. It rebuilds the row of TextView tabs and wires each tap to
 * setCurrentItem on the stored pager. It then hands itself to PageChangeListeners together with
 * the pager. onPageSelected and the initial call both go through select, which restyles every tab.
 * Scroll and scroll-state events are ignored.
 */
package com.bravolin.zweet.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab per page title of the pager's adapter, side by side; a tap on a tab shows its page, and
 * the current page's tab is shown selected.
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
	/**
	 * Opaque ARGB text colours: the first for unselected tabs, the second for the selected one.
	 */
	private static final int TEXT_COLOR = 0xFF888888;
	private static final int SELECTED_TEXT_COLOR = 0xFF222222;

	/**
	 * Kept so that each tab's click listener can switch the page; it is null until setViewPager
	 * runs.
	 */
	private ViewPager pager;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		// Clearing first lets setViewPager be called again, for instance with a new adapter,
		// without leaving the old tabs behind.
		removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		// 12dp turned into pixels; at a density of 2 this gives 24px of padding on every side.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			// A final copy of i, because the anonymous listener can only capture effectively final
			// locals.
			final int page = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(page);
				}
			});
			// A width of 0 with weight 1 gives every tab an equal share of the row; 4 pages on a
			// 400px row give 100px each.
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		PageChangeListeners.add(viewPager, this);
		// Marks the pager's current page right away, so the right tab is highlighted before any
		// page change arrives.
		select(viewPager.getCurrentItem());
	}

	/**
	 * Relies on the child views being exactly the tabs added by setViewPager, in page order, so
	 * child i stands for page i; a position past the last tab leaves every tab unselected.
	 */
	private void select(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? SELECTED_TEXT_COLOR : TEXT_COLOR);
			tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		select(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

package com.bravolin.zweet.ui;

import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * The support library's ViewPager (r7) holds a single OnPageChangeListener; this one hands the
 * pager's events on to every indicator set on the same pager, in the order they were added.
 */
class PageChangeListeners extends ArrayList<ViewPager.OnPageChangeListener>
		implements ViewPager.OnPageChangeListener {

	/**
	 * One list per pager, created the first time anything is added for that pager.
	 */
	private static final WeakHashMap<ViewPager, PageChangeListeners> all =
			new WeakHashMap<ViewPager, PageChangeListeners>();

	static void add(ViewPager pager, ViewPager.OnPageChangeListener listener) {
		PageChangeListeners listeners = all.get(pager);
		if (listeners == null) {
			listeners = new PageChangeListeners();
			all.put(pager, listeners);
		}
		// Adding the same listener again is ignored, so calling setViewPager twice does not double
		// its events.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		// The list replaces whatever single listener the pager had. Listeners set on the pager by
		// other code are dropped.
		pager.setOnPageChangeListener(listeners);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Events reach listeners in the order they were added.
		for (ViewPager.OnPageChangeListener l : this) {
			l.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		for (ViewPager.OnPageChangeListener l : this) {
			l.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		for (ViewPager.OnPageChangeListener l : this) {
			l.onPageScrollStateChanged(state);
		}
	}
}

package com.bravolin.zweet.ui;

/**
 * The pager's page events, handed on by the page indicators to their screen.
 */
public interface PositionInterface {
	/**
	 * Same arguments as ViewPager's listener, passed on unchanged.
	 */
	void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

	void onPageSelected(int position);

	void onPageScrollStateChanged(int state);
}

package com.bravolin.zweet.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravolin.zweet.R;

/**
 * The sign-up form and the sign-in form, as the two pages of ChooseFacebookOrEmailSignInActivity.
 * Their buttons call the activity's signUpButton, signInButton and forgotYourPassword, so the
 * pages are inflated with the activity as their context.
 */
public class SignUpPagerAdapter extends PagerAdapter {
	/**
	 * LAYOUTS and TITLES pair up by index, so they need the same length and order.
	 */
	private static final int[] LAYOUTS = { R.layout.ui_page_sign_up, R.layout.ui_page_sign_in };
	private static final int[] TITLES = { R.string.ui_tab_sign_up, R.string.ui_tab_sign_in };

	private final Context context;

	/**
	 * Must be the activity, since the pages' buttons call methods on their context.
	 */
	public SignUpPagerAdapter(Context activity) {
		this.context = activity;
	}

	@Override
	public int getCount() {
		return LAYOUTS.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return context.getString(TITLES[position]);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Not attached while inflating; it is added on the next line and removed in destroyItem.
		View page = LayoutInflater.from(context).inflate(LAYOUTS[position], container, false);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}

/*
 * Supplies a pager with one image page for each drawable id in the array, so the page count is the
 * array length. Each page is a new ImageView, added to the container when created and removed when
 * destroyed. The view itself serves as the page's key.
 */
package com.bravolin.zweet.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A page per onboarding picture.
 */
public class OnboardingPagerAdapter extends PagerAdapter {
	private final Context context;
	private final int[] drawables;

	public OnboardingPagerAdapter(Context context, int[] drawables) {
		this.context = context;
		this.drawables = drawables;
	}

	@Override
	public int getCount() {
		return drawables.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageResource(drawables[position]);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This matches because instantiateItem returns the same view it added.
		return view == object;
	}
}

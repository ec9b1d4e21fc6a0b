/*
 * Builds each reward row from the given layout, filling in the title, the cost through the
 * ui_reward_cost format string, and the thumbnail through an ImageLoader that lasts as long as the
 * adapter.
 */
package com.bravolin.zweet.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravolin.zweet.R;
import com.bravolin.zweet.controller.helper.ImageLoader;
import com.bravolin.zweet.model.Reward;

import java.util.List;

/**
 * The rewards list: a row per reward with its picture, title and cost in points.
 */
public class LazyAdapterRewards extends ArrayAdapter<Reward> {
	private final int layout;
	private final ImageLoader imageLoader;

	public LazyAdapterRewards(Activity activity, int layout, List<Reward> rewards) {
		super(activity, layout, rewards);
		this.layout = layout;
		this.imageLoader = new ImageLoader(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The cast holds because the constructor passes an Activity to the base class.
			convertView = ((Activity) getContext()).getLayoutInflater().inflate(layout, parent, false);
		}
		Reward reward = getItem(position);
		((TextView) convertView.findViewById(R.id.reward_title)).setText(reward.getTitle());
		((TextView) convertView.findViewById(R.id.reward_cost)).setText(
				getContext().getString(R.string.ui_reward_cost, reward.getCost()));
		// Assumes each reward has an image object. Its thumbnail url is loaded on every bind,
		// recycled rows included.
		imageLoader.DisplayImage(reward.getImage().getThumb(), (ImageView) convertView.findViewById(R.id.reward_image));
		return convertView;
	}
}

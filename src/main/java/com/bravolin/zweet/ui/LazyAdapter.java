/*
 * Builds each offer row. It inflates the given layout only when no reused view is handed in, then
 * fills in the name, summary and dollar amount. It asks the ImageLoader to put the offer's
 * medium-size picture into the row's image view.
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
import com.bravolin.zweet.controller.helper.Utils;
import com.bravolin.zweet.model.Offer;

import java.util.List;

/**
 * The offers list: a row per offer with its picture, name, product text and cash back.
 */
public class LazyAdapter extends ArrayAdapter<Offer> {
	private final int layout;
	private final ImageLoader imageLoader;

	public LazyAdapter(Activity activity, int layout, List<Offer> offers) {
		super(activity, layout, offers);
		this.layout = layout;
		// One loader per adapter, created from the activity.
		this.imageLoader = new ImageLoader(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The cast holds because the constructor passes an Activity to the base class as its
			// context.
			convertView = ((Activity) getContext()).getLayoutInflater().inflate(layout, parent, false);
		}
		Offer offer = getItem(position);
		((TextView) convertView.findViewById(R.id.row_name)).setText(offer.getName());
		((TextView) convertView.findViewById(R.id.row_summary)).setText(offer.getSummary());
		((TextView) convertView.findViewById(R.id.row_amount)).setText("$" + Utils.formatAmount(offer.getAmount()));
		// Runs on every bind, recycled rows included, so the image view is always given the
		// current offer's url.
		imageLoader.DisplayImage(offer.getUrlFormated("medium"), (ImageView) convertView.findViewById(R.id.row_image));
		return convertView;
	}
}

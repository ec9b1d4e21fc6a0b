package com.bravolin.zweet.controller.helper;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/** Shows a picture from its URL (Picasso downloads and caches it); the view keeps its own picture until then. */
public class ImageLoader {

	private Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}

	/**
	 * Picasso.with returns one shared Picasso, so downloads and the cache outlive this loader.
	 */
	public void DisplayImage(String url, ImageView imageView) {
		Picasso.with(context).load(url).noPlaceholder().into(imageView);
	}
}

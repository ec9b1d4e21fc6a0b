package com.bravolin.zweet.ui;

import android.app.Activity;

import com.bravolin.zweet.model.Offer;

import java.util.List;

/**
 * The offers list shown before sign-in; its rows are the same as the signed-in list's.
 */
public class LazyAdapterNotLogged extends LazyAdapter {

	/**
	 * Adds nothing; every row is drawn exactly as in LazyAdapter.
	 */
	public LazyAdapterNotLogged(Activity activity, int layout, List<Offer> offers) {
		super(activity, layout, offers);
	}
}

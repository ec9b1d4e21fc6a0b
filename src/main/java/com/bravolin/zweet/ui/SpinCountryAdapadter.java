package com.bravolin.zweet.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.bravolin.zweet.model.Country;

import java.util.List;

/**
 * The countries' names (their toString) in a spinner; the row layout is a TextView.
 */
public class SpinCountryAdapadter extends ArrayAdapter<Country> {

	/**
	 * ArrayAdapter fills the row's TextView with each country's toString.
	 */
	public SpinCountryAdapadter(Context context, int layout, List<Country> countries) {
		super(context, layout, countries);
	}
}

package com.bravolin.zweet.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.bravolin.zweet.model.Region;

import java.util.List;

/**
 * The regions' names (their toString) in a spinner; the row layout is a TextView.
 */
public class SpinRegionAdapadter extends ArrayAdapter<Region> {

	/**
	 * ArrayAdapter fills the row's TextView with each region's toString.
	 */
	public SpinRegionAdapadter(Context context, int layout, List<Region> regions) {
		super(context, layout, regions);
	}
}

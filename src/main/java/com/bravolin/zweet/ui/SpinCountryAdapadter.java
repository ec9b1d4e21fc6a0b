package com.bravolin.zweet.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bravolin.zweet.model.Country;

import java.util.List;

/**
 * The countries' names in a spinner; the row layout is a TextView.
 */
public class SpinCountryAdapadter extends ArrayAdapter<Country> {

	public SpinCountryAdapadter(Context context, int layout, List<Country> countries) {
		super(context, layout, countries);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).getName());
		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getDropDownView(position, convertView, parent);
		row.setText(getItem(position).getName());
		return row;
	}
}

package com.bravolin.zweet.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravolin.zweet.R;
import com.bravolin.zweet.model.AgeGroup;

import java.util.List;

/**
 * The age groups, one of which is chosen at a time: a tap on a row chooses it and its check shows
 * it.
 */
public class AgeGroupAdapter extends ArrayAdapter<AgeGroup> {
	private final int layout;
	/**
	 * -1 means nothing is chosen. Only a new adapter resets it.
	 */
	private int clickedPosition = -1;

	public AgeGroupAdapter(Context context, int layout, List<AgeGroup> ageGroups) {
		super(context, layout, ageGroups);
		this.layout = layout;
	}

	/** The chosen age group's id, or null when none is chosen. */
	public Integer getClickedAgeGroupID() {
		// The position refers to the list as it is now. If the list changes after a tap, the id
		// may belong to another group.
		return clickedPosition < 0 ? null : getItem(clickedPosition).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.age_name)).setText(getItem(position).getName());
		((CheckBox) convertView.findViewById(R.id.age_check)).setChecked(position == clickedPosition);
		// A new listener is set on every bind, so a recycled row chooses its current position, not
		// an earlier one.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickedPosition = position;
				// All rows are redrawn, so the previous choice loses its check.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}

/*
 * Lists offers for a receipt, with a checkbox and a quantity counter on each row. Both controls
 * write straight into the Offer objects, so choices survive row recycling. getCheckedProduct reads
 * them back from the items. Each selected offer becomes a MiniProduct with its id as text, its
 * quantity and its survey questions.
 */
package com.bravolin.zweet.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ArrayAdapter;

import com.bravolin.zweet.R;
import com.bravolin.zweet.controller.helper.ImageLoader;
import com.bravolin.zweet.controller.helper.Utils;
import com.bravolin.zweet.model.MiniProduct;
import com.bravolin.zweet.model.MiniProducts;
import com.bravolin.zweet.model.Offer;

import java.util.ArrayList;
import java.util.List;

/**
 * The offers a receipt may redeem: a row per offer with its check (which sets the offer's
 * selected flag) and the quantity bought, at least 1, changed with the row's - and + buttons.
 */
public class LazyAdapterCheck extends ArrayAdapter<Offer> {
	private final int layout;
	private final ImageLoader imageLoader;

	public LazyAdapterCheck(Activity activity, int layout, List<Offer> offers) {
		super(activity, layout, offers);
		this.layout = layout;
		this.imageLoader = new ImageLoader(activity);
	}

	/** The checked offers with their quantities, or null when none is checked. */
	public MiniProducts getCheckedProduct() {
		List<MiniProduct> checked = new ArrayList<MiniProduct>();
		for (int i = 0; i < getCount(); i++) {
			Offer offer = getItem(i);
			if (offer.getSelected()) {
				checked.add(new MiniProduct(String.valueOf(offer.getId()), quantity(offer),
						offer.getSurveyQuestions()));
			}
		}
		// Callers get null, not an empty list, when nothing is checked.
		return checked.isEmpty() ? null : new MiniProducts(checked);
	}

	private static int quantity(Offer offer) {
		// A stored amount below 1 reads as 1; for example, 0 shows and sends as 1.
		return Math.max(1, offer.getAmoutChecked());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ((Activity) getContext()).getLayoutInflater().inflate(layout, parent, false);
		}
		final Offer offer = getItem(position);
		((TextView) convertView.findViewById(R.id.check_name)).setText(offer.getName());
		((TextView) convertView.findViewById(R.id.check_amount)).setText("$" + Utils.formatAmount(offer.getAmount()));
		imageLoader.DisplayImage(offer.getUrlFormated("medium"), (ImageView) convertView.findViewById(R.id.check_image));

		CheckBox check = (CheckBox) convertView.findViewById(R.id.checkListItem);
		// The old listener is removed before setChecked. Otherwise rebinding a recycled row would
		// fire the previous offer's listener and change that offer's selection.
		check.setOnCheckedChangeListener(null);
		check.setChecked(offer.getSelected());
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				offer.setSelected(isChecked);
			}
		});

		final TextView quantity = (TextView) convertView.findViewById(R.id.check_quantity);
		quantity.setText(String.valueOf(quantity(offer)));
		convertView.findViewById(R.id.check_minus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The quantity never drops below 1: at 1, a tap stores 1 again.
				offer.setAmoutChecked(Math.max(1, quantity(offer) - 1));
				quantity.setText(String.valueOf(quantity(offer)));
			}
		});
		convertView.findViewById(R.id.check_plus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Counts from the displayed quantity, so a stored 0 (shown as 1) becomes 2.
				offer.setAmoutChecked(quantity(offer) + 1);
				quantity.setText(String.valueOf(quantity(offer)));
			}
		});
		return convertView;
	}
}

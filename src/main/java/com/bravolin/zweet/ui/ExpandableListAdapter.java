/*
 * Fills the day list's child rows with receipts: the creation time as hours and minutes, the
 * status, and the total after a dollar sign.
 */
package com.bravolin.zweet.ui;

import android.content.Context;

import com.bravolin.zweet.model.Receipt;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Receipts under their day, each with its time, status and total.
 */
public class ExpandableListAdapter extends DayListAdapter<Receipt> {

	public ExpandableListAdapter(Context context, List<String> headers, HashMap<String, List<Receipt>> children) {
		super(context, headers, children);
	}

	@Override
	String[] texts(Receipt receipt) {
		// A receipt with no creation time shows an empty time. A new formatter in the device's
		// locale is made for each row.
		String time = receipt.getCreated_at() == null ? ""
				: new SimpleDateFormat("HH:mm", Locale.getDefault()).format(receipt.getCreated_at());
		return new String[] { time, receipt.getStatus(), "$" + receipt.getTotal() };
	}
}

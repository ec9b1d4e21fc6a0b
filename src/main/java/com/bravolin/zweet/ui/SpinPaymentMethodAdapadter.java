package com.bravolin.zweet.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The payment methods' names in a spinner; the row layout is a TextView.
 */
public class SpinPaymentMethodAdapadter extends ArrayAdapter<String> {

	/**
	 * ArrayAdapter fills the row's TextView with each method string.
	 */
	public SpinPaymentMethodAdapadter(Context context, int layout, ArrayList<String> methods) {
		super(context, layout, methods);
	}
}

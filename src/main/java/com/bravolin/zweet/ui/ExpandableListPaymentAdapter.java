/*
 * Fills the day list's child rows with payments, showing each payment's type, its status, and its
 * amount formatted by Utils.formatAmount after a dollar sign, under the day headers the base
 * adapter draws.
 */
package com.bravolin.zweet.ui;

import android.content.Context;

import com.bravolin.zweet.controller.helper.Utils;
import com.bravolin.zweet.model.Payment;

import java.util.HashMap;
import java.util.List;

/**
 * Payments under their day, each with its type, status and amount.
 */
public class ExpandableListPaymentAdapter extends DayListAdapter<Payment> {

	public ExpandableListPaymentAdapter(Context context, List<String> headers, HashMap<String, List<Payment>> children) {
		super(context, headers, children);
	}

	@Override
	String[] texts(Payment payment) {
		return new String[] { payment.getPayment_type(), payment.getStatus(), "$" + Utils.formatAmount(payment.getAmount()) };
	}
}

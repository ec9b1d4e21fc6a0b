package com.bravolin.zweet.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** A page of the payment history. */
public class Payments {
	private List<Payment> payments = new ArrayList<Payment>();
	private Pages pages;

	public List<Payment> getPayments() {
		if (payments == null) payments = new ArrayList<Payment>();
		return payments;
	}

	public Pages getPages() { return pages; }

	/** Groups the payments by day, as Receipts.formatReceipts does receipts. */
	public static void format(List<Payment> payments, List<String> headers, HashMap<String, List<Payment>> children) {
		// The groups come in the order the payments do. Each header reads "yyyy-MM-dd (count)" and
		// is keyed by the day.
		Receipts.byDay(payments, Payment::getCreated_at, headers, children);
	}
}

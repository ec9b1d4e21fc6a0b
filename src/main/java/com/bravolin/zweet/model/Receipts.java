package com.bravolin.zweet.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

/** A page of the receipt history. */
public class Receipts {
	private List<Receipt> receipts = new ArrayList<Receipt>();
	private Pages pages;

	public List<Receipt> getReceipts() {
		if (receipts == null) receipts = new ArrayList<Receipt>();
		return receipts;
	}

	public Pages getPages() { return pages; }

	/** Groups the receipts by day (see byDay). */
	public static void formatReceipts(List<Receipt> receipts, List<String> headers, HashMap<String, List<Receipt>> children) {
		byDay(receipts, Receipt::getCreated_at, headers, children);
	}

	/**
	 * Fills headers and children: one group per day, in the order the items come (newest first as
	 * the server lists them). A header reads "2026-12-01 (3)": its first word is the day, the key
	 * of that day's items in children; the number counts them.
	 */
	static <T> void byDay(List<T> items, Function<T, Date> date, List<String> headers, HashMap<String, List<T>> children) {
		// A fixed pattern in Locale.US makes keys with no spaces in every device language, which
		// DayListAdapter's split relies on.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// Keys are kept in first-seen order, because the HashMap keeps none.
		List<String> keys = new ArrayList<String>();
		for (T item : items) {
			// The day is taken in the default time zone; a null date throws here.
			String key = day.format(date.apply(item));
			// Callers pass empty collections. A key already in children gets the items, but no
			// header is made for it.
			if (!children.containsKey(key)) {
				children.put(key, new ArrayList<T>());
				keys.add(key);
			}
			children.get(key).add(item);
		}
		for (String key : keys) {
			// For example, three items on one day give one header "<day> (3)".
			headers.add(key + " (" + children.get(key).size() + ")");
		}
	}
}

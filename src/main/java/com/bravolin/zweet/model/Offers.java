package com.bravolin.zweet.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The offers the server lists and the period they cover.
 */
public class Offers {
	private List<Offer> offers = new ArrayList<Offer>();
	/**
	 * This is null when the server sends no span.
	 */
	private Available available;

	public List<Offer> getOffers() {
		if (offers == null) offers = new ArrayList<Offer>();
		return offers;
	}

	public Available getAvailable() { return available; }

	/** The span of the listed offers, as the server writes the dates. */
	public static class Available {
		private String from;
		private String to;

		public String getFrom() { return from; }
		public String getTo() { return to; }
	}
}

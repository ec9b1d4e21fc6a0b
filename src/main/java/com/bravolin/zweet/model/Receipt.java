/*
 * A receipt as the server returns it, with its uploaded pictures and matched offers;
 * Receipts.formatReceipts groups receipts by created_at. The list getters replace a null list with
 * an empty one, so callers can iterate without a check.
 */
package com.bravolin.zweet.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Receipt {
	private Integer id;
	/** "0.0" when no promotion started the receipt. */
	private String total;
	private Integer points;
	private String status;
	private Date created_at;
	private List<Picture> pictures = new ArrayList<Picture>();
	private List<Match> matches = new ArrayList<Match>();

	public Integer getId() { return id; }
	public String getTotal() { return total; }
	public Integer getPoints() { return points; }
	public String getStatus() { return status; }
	public Date getCreated_at() { return created_at; }

	public List<Picture> getPictures() {
		if (pictures == null) pictures = new ArrayList<Picture>();
		return pictures;
	}

	public List<Match> getMatches() {
		if (matches == null) matches = new ArrayList<Match>();
		return matches;
	}
}

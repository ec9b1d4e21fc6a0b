/*
 * An offer as the server's JSON gives it, plus two fields the device sets while the user picks
 * offers. Nullable fields are read through null-safe getters: getInvite turns a missing invite
 * into false, and getSurveyQuestions never returns null. Other image styles are derived from the
 * single stored URL by getUrlFormated.
 */
package com.bravolin.zweet.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Offer {
	private Integer id;
	private String name;
	private String summary;
	private String details;
	private String requirements;
	private Double amount;
	private String image_url;
	private String detailed_image_url;
	private Date available_from;
	private Date available_until;
	/**
	 * A primitive, so a sold_out missing from the JSON reads as false.
	 */
	private boolean sold_out;
	private boolean redeemed;
	private Boolean invite;
	private List<SurveyQuestion> survey_questions = new ArrayList<SurveyQuestion>();
	// Set on the device: the row's check state and the quantity the user bought.
	private boolean selected;
	private int amoutChecked;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getName() { return name; }
	public String getSummary() { return summary; }
	public String getDetails() { return details; }
	public String getRequirements() { return requirements; }
	public Double getAmount() { return amount; }
	public String getDetailedImageUrl() { return detailed_image_url; }
	public Date getAvailableFrom() { return available_from; }
	public Date getAvailableUntil() { return available_until; }
	public boolean isSoldOut() { return sold_out; }
	public boolean isRedeemed() { return redeemed; }
	/**
	 * A null invite gives false, so the Boolean result is never null.
	 */
	public Boolean getInvite() { return invite != null && invite; }
	public boolean getSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }
	public int getAmoutChecked() { return amoutChecked; }
	public void setAmoutChecked(int amoutChecked) { this.amoutChecked = amoutChecked; }

	/** The image in another style: image_url names the "original" one, e.g. getUrlFormated("medium"). */
	public String getUrlFormated(String style) {
		// With no image the result is null. For example, ".../original/a.png" with "thumb" gives
		// ".../thumb/a.png"; every "original" in the URL is replaced.
		return image_url == null ? null : image_url.replace("original", style);
	}

	public List<SurveyQuestion> getSurveyQuestions() {
		if (survey_questions == null) survey_questions = new ArrayList<SurveyQuestion>();
		return survey_questions;
	}
}

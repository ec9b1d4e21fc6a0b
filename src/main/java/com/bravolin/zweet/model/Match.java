/*
 * One offer matched on a receipt: the offer itself, the quantity claimed, whether it was already
 * bought, and the survey answers given for it.
 */
package com.bravolin.zweet.model;

public class Match {
	private Offer offer;
	private Integer quantity_claimed;
	private Boolean already_purchased;
	/** The chosen option ids as a JSON array string, e.g. "[3,7]". */
	private String surveyAnswers;

	public Offer getOffer() { return offer; }
	public void setOffer(Offer offer) { this.offer = offer; }
	public void setAlready_purchased(Boolean already_purchased) { this.already_purchased = already_purchased; }
	public String getSurveyAnswers() { return surveyAnswers; }
	public void setSurveyAnswers(String surveyAnswers) { this.surveyAnswers = surveyAnswers; }
}

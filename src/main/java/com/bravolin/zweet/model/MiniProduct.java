package com.bravolin.zweet.model;

import java.util.List;

/** A checked offer as it goes from the offer list to the survey screen (as JSON, so no dates). */
public class MiniProduct {
	/**
	 * The offer's id, carried as a string.
	 */
	private String id;
	private int amoutChecked;
	private List<SurveyQuestion> surveyQuestions;

	/**
	 * The list is kept as given, not copied.
	 */
	public MiniProduct(String id, int amoutChecked, List<SurveyQuestion> surveyQuestions) {
		this.id = id;
		this.amoutChecked = amoutChecked;
		this.surveyQuestions = surveyQuestions;
	}

	public String getId() { return id; }
	public int getAmoutChecked() { return amoutChecked; }
	public List<SurveyQuestion> getSurveyQuestions() { return surveyQuestions; }
}

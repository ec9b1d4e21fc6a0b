/*
 * Holds one survey question: its id, its text and its list of answer options.
 */
package com.bravolin.zweet.model;

import java.util.ArrayList;
import java.util.List;

public class SurveyQuestion {
	private Integer id;
	private String question;
	private List<SurveyOption> survey_options = new ArrayList<SurveyOption>();

	public Integer getId() { return id; }
	public String getQuestion() { return question; }

	public List<SurveyOption> getSurveyOptions() {
		// A null list is replaced once by an empty one, so callers never get null.
		if (survey_options == null) survey_options = new ArrayList<SurveyOption>();
		return survey_options;
	}
}

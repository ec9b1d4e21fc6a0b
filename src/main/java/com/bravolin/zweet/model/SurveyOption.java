/*
 * One answer choice of a survey question: its id, as stored in Match answers, and its text.
 */
package com.bravolin.zweet.model;

public class SurveyOption {
	private Integer id;
	private String option;

	public Integer getId() { return id; }
	public String getOption() { return option; }
}

/*
 * An age group option from the server: its id and name.
 */
package com.bravolin.zweet.model;

public class AgeGroup {
	private Integer id;
	private String name;

	public Integer getId() { return id; }
	public String getName() { return name; }
}

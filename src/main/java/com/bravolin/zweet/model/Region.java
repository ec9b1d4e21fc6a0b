/*
 * A region within a country, listed by Country.getRegions; toString gives its name for display.
 */
package com.bravolin.zweet.model;

public class Region {
	private Integer id;
	private String name;
	private String code;

	public Integer getId() { return id; }
	public String getName() { return name; }
	public String getCode() { return code; }

	/** What the region spinner shows. */
	@Override
	public String toString() { return name; }
}

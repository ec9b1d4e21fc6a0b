/*
 * A reward offered for points, with a title, descriptions and an Image in three sizes; cost holds
 * the points as text and must be parsed before doing arithmetic.
 */
package com.bravolin.zweet.model;

public class Reward {
	private int id;
	private String title;
	/** Points, an integer written as a string. */
	private String cost;
	private String short_description;
	private String long_description;
	private Image image;

	public int getId() { return id; }
	public String getTitle() { return title; }
	public String getCost() { return cost; }
	public String getShortDescription() { return short_description; }
	public String getLongDescription() { return long_description; }
	public Image getImage() { return image; }
}

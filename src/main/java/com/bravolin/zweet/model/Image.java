/*
 * Three sizes of one picture's address, filled from server JSON.
 */
package com.bravolin.zweet.model;

public class Image {
	private String thumb;
	private String medium;
	private String large;

	public String getThumb() { return thumb; }
	public String getMedium() { return medium; }
	public String getLarge() { return large; }
}

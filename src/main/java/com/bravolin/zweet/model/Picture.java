package com.bravolin.zweet.model;

public class Picture {
	private Integer id;
	/** The server's address of the picture, or the local file path before the upload. */
	private String url;
	/**
	 * Its place among the receipt's pictures. It has no getter, so it only travels in the JSON.
	 */
	private Integer position;

	public Integer getId() { return id; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
}

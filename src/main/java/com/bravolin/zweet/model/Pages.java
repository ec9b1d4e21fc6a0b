/*
 * Paging state of a history list: the current page and the total number of pages.
 */
package com.bravolin.zweet.model;

public class Pages {
	private Integer current;
	private Integer total;

	public Integer getCurrent() { return current; }
	public Integer getTotal() { return total; }
}

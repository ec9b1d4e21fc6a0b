package com.bravolin.zweet.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A country from the server, with its regions. getCurrentCountry reads its id, name and code.
 */
public class Country {
	private Integer id;
	private String name;
	private String code;
	private List<Region> regions = new ArrayList<Region>();

	public Integer getId() { return id; }
	public String getName() { return name; }
	public String getCode() { return code; }
	public List<Region> getRegions() { return regions; }

	/** The country spinner shows this, and its selection hands it to FakeDB.setChoosenCountry. */
	@Override
	public String toString() { return name; }
}

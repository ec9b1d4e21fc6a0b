// Stand-in for the Appboy SDK's com.appboy.AppboyUser: keeps the values it is given.
package com.appboy;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.appboy.enums.Gender;

/**
 * Keeps each value only in memory, unlike the Appboy SDK, which also sends user attributes to its
 * server; a custom key set again keeps its last value.
 */
public class AppboyUser {
	private String mFirstName;
	private String mLastName;
	private String mEmail;
	private String mCountry;
	private Gender mGender;
	private final Map<String, Object> mCustomAttributes = Collections.synchronizedMap(new HashMap<String, Object>());

	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	public void setEmail(String email) {
		mEmail = email;
	}

	public void setCountry(String country) {
		mCountry = country;
	}

	public void setGender(Gender gender) {
		mGender = gender;
	}

	public void setCustomUserAttribute(String key, String value) {
		mCustomAttributes.put(key, value);
	}

	public void setCustomUserAttribute(String key, boolean value) {
		mCustomAttributes.put(key, value);
	}

	public void setCustomUserAttribute(String key, int value) {
		mCustomAttributes.put(key, value);
	}

	public void setCustomUserAttribute(String key, float value) {
		mCustomAttributes.put(key, value);
	}

	public void setCustomUserAttribute(String key, double value) {
		mCustomAttributes.put(key, value);
	}

	public String getFirstName() {
		return mFirstName;
	}

	public String getEmail() {
		return mEmail;
	}

	public Map<String, Object> getCustomAttributes() {
		return mCustomAttributes;
	}
}

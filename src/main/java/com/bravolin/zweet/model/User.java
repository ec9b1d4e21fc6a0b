package com.bravolin.zweet.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/** The account. It has no date fields: some screens parse it with a Gson that has no date format. */
public class User {
	private Integer id;
	private String token;
	private String email;
	/** Only ever sent (toJson), never returned. */
	private String password;
	private String first_name;
	private String last_name;
	private String gender;
	/**
	 * This stays "en" when the JSON has no language key, since Gson runs the field initializers.
	 */
	private String language = "en";
	/**
	 * The chosen AgeGroup's id, as AgeGroupAdapter.getClickedAgeGroupID gives it.
	 */
	private Integer age_group;
	private Boolean confirmed;
	/** null until the opt-in screen has been answered. */
	private Boolean emailable;
	private String currency;
	private Double available_balance;
	private Double balance;
	private Double earned;
	private Integer available_points;
	private Integer points;
	private Integer pending_payment_count;
	private Country country;
	private Region region;
	private Payments payments;
	/** A new Facebook user's token, sent back with the registration to link the account. */
	private String facebook_access_token;

	public Integer getId() { return id; }
	public String getToken() { return token; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public void setPassword(String password) { this.password = password; }
	public String getFirst_name() { return first_name; }
	public void setFirst_name(String first_name) { this.first_name = first_name; }
	public String getLast_name() { return last_name; }
	public void setLast_name(String last_name) { this.last_name = last_name; }
	public String getGender() { return gender; }
	public void setGender(String gender) { this.gender = gender; }
	public String getLanguage() { return language; }
	public void setLanguage(String language) { this.language = language; }
	public void setAge_group(Integer age_group) { this.age_group = age_group; }
	public Boolean getConfirmed() { return confirmed; }
	public Boolean getEmailable() { return emailable; }
	/**
	 * This takes a boolean, so once answered it can't go back to null.
	 */
	public void setEmailable(boolean emailable) { this.emailable = emailable; }
	public String getCurrency() { return currency; }
	public Double getAvailable_balance() { return available_balance; }
	public Double getBalance() { return balance; }
	public Double getEarned() { return earned; }
	public Integer getAvailable_points() { return available_points; }
	public Integer getPoints() { return points; }
	public Integer getPending_payment_count() { return pending_payment_count; }
	public Country getCountry() { return country; }
	public Region getRegion() { return region; }
	public void setRegion(Region region) { this.region = region; }
	public void setPayments(Payments payments) { this.payments = payments; }

	/**
	 * The body of registration and account update:
	 * {"user": {email, password, first_name, last_name, gender, language, age_group, region_id,
	 * emailable}}; keys with no value are left out.
	 */
	public String toJson() {
		JsonObject u = new JsonObject();
		// A null value is added as JsonNull. The plain Gson below skips nulls, so unset keys are
		// absent from the body.
		u.addProperty("email", email);
		u.addProperty("password", password);
		u.addProperty("first_name", first_name);
		u.addProperty("last_name", last_name);
		u.addProperty("gender", gender);
		u.addProperty("language", language);
		u.addProperty("age_group", age_group);
		// Only the region's id is sent; the country is not.
		u.addProperty("region_id", region == null ? null : region.getId());
		u.addProperty("emailable", emailable);
		// This key is sent too, and left out when null like the rest.
		u.addProperty("facebook_access_token", facebook_access_token);
		JsonObject body = new JsonObject();
		body.add("user", u);
		// A plain Gson is enough because the body holds no dates.
		return new Gson().toJson(body);
	}
}

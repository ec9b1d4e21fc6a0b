package com.bravolin.zweet.db;

import android.content.Context;

import com.bravolin.zweet.controller.helper.Utils;
import com.bravolin.zweet.model.AgeGroup;
import com.bravolin.zweet.model.Country;
import com.bravolin.zweet.model.Offers;
import com.bravolin.zweet.model.Receipt;
import com.bravolin.zweet.model.Reward;
import com.bravolin.zweet.model.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The session, one per process: the user, the locale and country, and the lists last loaded.
 * Screens save it to preferences ("com.zweet.application", key "fakedb_data") and restore it.
 */
public class FakeDB {

	/**
	 * This is set by the first getInstance and never replaced; restoreDatabaseState copies into it
	 * instead.
	 */
	private static FakeDB instance;

	/** Writes and reads dates in one exact form, so that serialize() and create() round-trip. */
	private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

	private User currentUser;
	private String currentLocale;
	private String countryCarrierIso;
	private String choosenCountry;
	private Offers offers;
	private List<AgeGroup> ageGroups = new ArrayList<AgeGroup>();
	private List<Country> countries = new ArrayList<Country>();
	private List<Reward> rewards = new ArrayList<Reward>();
	private Receipt receipt;
	private Integer currentAccountTab;

	private FakeDB() {
	}

	/**
	 * It is synchronized so that two threads making the first call can't build two instances.
	 */
	public static synchronized FakeDB getInstance() {
		if (instance == null) instance = new FakeDB();
		return instance;
	}

	/** A new FakeDB (not the singleton) from serialize() output. */
	public static FakeDB create(String serialized) {
		// Gson runs the private constructor, so lists absent from the JSON start out empty.
		return gson.fromJson(serialized, FakeDB.class);
	}

	/**
	 * The singleton takes the state from serialize() output. Its fields are overwritten rather than
	 * the instance replaced, since screens keep the instance in fields.
	 */
	public static void restoreDatabaseState(String serialized) {
		FakeDB s = create(serialized);
		FakeDB db = getInstance();
		// Every field is copied one by one. A field added to the class must be added here too, or
		// a restore drops it.
		db.currentUser = s.currentUser;
		db.currentLocale = s.currentLocale;
		db.countryCarrierIso = s.countryCarrierIso;
		db.choosenCountry = s.choosenCountry;
		db.offers = s.offers;
		db.ageGroups = s.ageGroups;
		db.countries = s.countries;
		db.rewards = s.rewards;
		db.receipt = s.receipt;
		db.currentAccountTab = s.currentAccountTab;
	}

	/**
	 * commit() writes synchronously, so the state is on disk when this returns.
	 */
	public static void saveSerialDatabase(Context context) {
		context.getSharedPreferences("com.zweet.application", Context.MODE_PRIVATE).edit()
				.putString("fakedb_data", getInstance().serialize()).commit();
	}

	public String serialize() {
		// Null fields are left out of the JSON, so after a restore they take the constructor's
		// values.
		return gson.toJson(this);
	}

	public User getCurrentUser() { return currentUser; }
	public void setCurrentUser(User currentUser) { this.currentUser = currentUser; }

	/** Signed in: a user with a token. */
	public boolean getLogged() {
		// A user object with no token does not count as signed in.
		return currentUser != null && currentUser.getToken() != null;
	}

	/** "fr", "es" or "en": the one Utils.updateLanguage set, else the device's when valid, else "en". */
	public String getCurrentLocale() {
		// A stored value outside en, fr and es, or none at all, is never returned.
		if (Utils.isValidLocale(currentLocale)) return currentLocale;
		String device = Locale.getDefault().getLanguage();
		return Utils.isValidLocale(device) ? device : "en";
	}

	/**
	 * Any string is stored; getCurrentLocale filters it on the way out.
	 */
	public void setCurrentLocale(String currentLocale) { this.currentLocale = currentLocale; }

	/**
	 * getCurrentCountry compares this with the countries' codes, ignoring case.
	 */
	public void setCountryCarrierIso(String countryCarrierIso) { this.countryCarrierIso = countryCarrierIso; }

	/** The name of the country picked by the user (the country spinner's selection). */
	public void setChoosenCountry(String choosenCountry) { this.choosenCountry = choosenCountry; }

	/**
	 * The id, as a string, of the country picked by name, or else of the one whose code is the
	 * SIM's country code; null when none matches.
	 */
	public String getCurrentCountry() {
		// A country picked by name wins over the SIM's. Both loops find nothing until the
		// countries are loaded.
		for (Country c : getCountries()) {
			if (choosenCountry != null && choosenCountry.equals(c.getName())) return String.valueOf(c.getId());
		}
		for (Country c : getCountries()) {
			if (countryCarrierIso != null && countryCarrierIso.equalsIgnoreCase(c.getCode())) return String.valueOf(c.getId());
		}
		return null;
	}

	public Offers getOffers() { return offers; }
	public void setOffers(Offers offers) { this.offers = offers; }

	public List<AgeGroup> getAgeGroups() {
		// The list is recreated because a setter or a restore may have left it null.
		if (ageGroups == null) ageGroups = new ArrayList<AgeGroup>();
		return ageGroups;
	}

	public void setAgeGroups(List<AgeGroup> ageGroups) { this.ageGroups = ageGroups; }

	public List<Country> getCountries() {
		if (countries == null) countries = new ArrayList<Country>();
		return countries;
	}

	public void setCountries(List<Country> countries) { this.countries = countries; }

	/**
	 * The list is returned as stored, null included.
	 */
	public List<Reward> getRewards() { return rewards; }
	public void setRewards(List<Reward> rewards) { this.rewards = rewards; }

	public Receipt getReceipt() { return receipt; }
	public void setReceipt(Receipt receipt) { this.receipt = receipt; }

	/** The account tab to reopen; null when none was set. */
	public Integer getCurrentAccountTab() { return currentAccountTab; }
	/**
	 * The parameter is an int, so once set the tab can't be cleared back to null here.
	 */
	public void setCurrentAccountTab(int currentAccountTab) { this.currentAccountTab = currentAccountTab; }
}

package com.bravolin.zweet.controller.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

import com.bravolin.zweet.db.FakeDB;

import java.util.Locale;

public class Utils {

	/** The app's languages: en, fr, es. */
	public static boolean isValidLocale(String locale) {
		return "en".equals(locale) || "fr".equals(locale) || "es".equals(locale);
	}

	/** The SIM's country code, e.g. "ca". */
	public static String getCountryCarrier(Context context) {
		// This is the SIM's country, not the network's, so it is the same wherever the phone
		// roams.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimCountryIso();
	}

	/** Shows the app in that language (English for an unknown one) and makes it FakeDB's locale. */
	public static void updateLanguage(Context context, String language) {
		// An unknown or null language falls back to English, so FakeDB only ever gets en, fr or es
		// from here.
		if (!isValidLocale(language)) language = "en";
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Resources res = context.getResources();
		// The copy keeps every other setting, so only the locale changes before the resources are
		// reloaded for it.
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
		FakeDB.getInstance().setCurrentLocale(language);
	}

	/** Fills a web link's "%@" for the current language: nothing for English, "-fr" or "-es" otherwise. */
	public static String returnLocalizedUrl(String url) {
		String locale = FakeDB.getInstance().getCurrentLocale();
		// For example, "help%@.html" gives "help-fr.html" in French and "help.html" in English.
		return url.replace("%@", "en".equals(locale) ? "" : "-" + locale);
	}

	/** Two decimals, e.g. 25.00. */
	public static String formatAmount(Double amount) {
		// Locale.US keeps a point as the decimal separator in every device language.
		return String.format(Locale.US, "%.2f", amount);
	}

	/** The first letter in upper case, e.g. "male" gives "Male". */
	public static String toCapitalize(String s) {
		if (s == null || s.isEmpty()) return s;
		// The upper case follows the default locale, which updateLanguage sets.
		return s.substring(0, 1).toUpperCase(Locale.getDefault()) + s.substring(1);
	}
}

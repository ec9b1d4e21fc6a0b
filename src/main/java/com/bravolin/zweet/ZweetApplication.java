/*
 * Google Analytics trackers for the app, one per TrackerName, each made from the single property
 * id on first request and kept in a map afterwards.
 */
package com.bravolin.zweet;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class ZweetApplication extends Application {

	private static final String PROPERTY_ID = "UA-00000000-1";

	public enum TrackerName {
		APP_TRACKER
	}

	/**
	 * Read and filled only inside the synchronized getTracker, so two threads never both create a
	 * tracker for one name.
	 */
	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/** One tracker per name, made on first use. */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}
}

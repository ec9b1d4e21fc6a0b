// Stand-in for Google Analytics' com.google.android.gms.analytics.GoogleAnalytics: nothing is
// reported.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * Ignores the tracking id and sends nothing, unlike Google Analytics, which reports hits.
 */
public class GoogleAnalytics {
	private static GoogleAnalytics sInstance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}

	public void reportActivityStart(Activity activity) {
	}

	public void reportActivityStop(Activity activity) {
	}
}

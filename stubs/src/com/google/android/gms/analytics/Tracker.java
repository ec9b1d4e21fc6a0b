// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker (nothing is sent).
package com.google.android.gms.analytics;

public class Tracker {
	Tracker() {
	}
}

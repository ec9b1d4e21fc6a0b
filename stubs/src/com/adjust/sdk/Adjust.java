// Stand-in for the Adjust SDK's com.adjust.sdk.Adjust: there is no attribution server, so the
// lifecycle calls do nothing.
package com.adjust.sdk;

public class Adjust {
	public static void onResume() {
	}

	public static void onPause() {
	}
}

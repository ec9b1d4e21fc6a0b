/*
 * Connectivity check through one shared instance. getInstance ignores its Context, and isOnline
 * asks ConnectivityManager on each call, returning false when there is no active network.
 */
package com.bravolin.zweet.controller.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppStatus {

	private static AppStatus instance = new AppStatus();

	public static AppStatus getInstance(Context context) {
		return instance;
	}

	/** Whether the active network is connected. */
	public boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

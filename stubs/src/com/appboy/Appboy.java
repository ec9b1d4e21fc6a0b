// Stand-in for the Appboy SDK's com.appboy.Appboy: one instance for the process, no server.
package com.appboy;

import android.app.Activity;
import android.content.Context;

public class Appboy {
	private static Appboy sInstance;

	private boolean mSessionOpen;
	private String mUserId;
	private AppboyUser mUser = new AppboyUser();

	/** The context is not used, so a null one is fine. */
	public static synchronized Appboy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new Appboy();
		}
		return sInstance;
	}

	/** True when this opens a session that was not open. */
	public synchronized boolean openSession(Activity activity) {
		if (mSessionOpen) {
			return false;
		}
		mSessionOpen = true;
		return true;
	}

	public synchronized void closeSession(Activity activity) {
		mSessionOpen = false;
	}

	/**
	 * Dropped here; the real Appboy sends custom events to its server.
	 */
	public void logCustomEvent(String eventName) {
	}

	public void requestInAppMessageRefresh() {
	}

	public void logPushNotificationOpened(String campaignId) {
	}

	/** A new user id starts a new user. */
	public synchronized void changeUser(String userId) {
		if (!userId.equals(mUserId)) {
			mUserId = userId;
			mUser = new AppboyUser();
		}
	}

	public synchronized AppboyUser getCurrentUser() {
		return mUser;
	}
}

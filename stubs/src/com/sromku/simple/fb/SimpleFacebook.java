// Stand-in for simple-fb's com.sromku.simple.fb.SimpleFacebook: there is no Facebook, so a login
// answers at once with the access token in the Java system property "facebook.token", or fails
// when that is unset.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;

public class SimpleFacebook {
	private static SimpleFacebook sInstance;

	private Session mSession;

	public static synchronized SimpleFacebook getInstance(Activity activity) {
		if (sInstance == null) {
			sInstance = new SimpleFacebook();
		}
		return sInstance;
	}

	public void login(OnLoginListener onLoginListener) {
		String token = System.getProperty("facebook.token");
		if (token == null) {
			onLoginListener.onFail("No Facebook account on this device");
			return;
		}
		mSession = new Session(token);
		onLoginListener.onLogin();
	}

	public void logout(OnLogoutListener onLogoutListener) {
		if (mSession != null) {
			mSession.closeAndClearTokenInformation();
			mSession = null;
		}
		onLogoutListener.onLogout();
	}

	/** Null before a login and after a logout. */
	public Session getSession() {
		return mSession;
	}

	public boolean isLogin() {
		return mSession != null && mSession.getAccessToken() != null;
	}

	/**
	 * Ignored here; the real SimpleFacebook passes the result on to Facebook.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}

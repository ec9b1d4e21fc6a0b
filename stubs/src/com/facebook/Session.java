// Stand-in for the Facebook SDK's com.facebook.Session: holds an access token.
package com.facebook;

public class Session {
	private String mAccessToken;

	public Session(String accessToken) {
		mAccessToken = accessToken;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void closeAndClearTokenInformation() {
		mAccessToken = null;
	}
}

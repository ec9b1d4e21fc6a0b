// Stand-in for simple-fb's com.sromku.simple.fb.listeners.OnLogoutListener.
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {
	void onLogout();

	void onThinking();

	void onException(Throwable throwable);

	void onFail(String reason);
}

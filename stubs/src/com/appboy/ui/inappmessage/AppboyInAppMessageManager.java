// Stand-in for the Appboy SDK's com.appboy.ui.inappmessage.AppboyInAppMessageManager: keeps the
// registered activity and the custom listener; addInAppMessage is how a message arrives.
package com.appboy.ui.inappmessage;

import android.app.Activity;

import com.appboy.models.IInAppMessage;

public class AppboyInAppMessageManager {
	private static AppboyInAppMessageManager sInstance;

	private Activity mActivity;
	private IInAppMessageManagerListener mCustomListener;

	public static synchronized AppboyInAppMessageManager getInstance() {
		if (sInstance == null) {
			sInstance = new AppboyInAppMessageManager();
		}
		return sInstance;
	}

	public void registerInAppMessageManager(Activity activity) {
		mActivity = activity;
	}

	public void unregisterInAppMessageManager(Activity activity) {
		mActivity = null;
	}

	public void setCustomInAppMessageManagerListener(IInAppMessageManagerListener listener) {
		mCustomListener = listener;
	}

	public Activity getActivity() {
		return mActivity;
	}

	/** A message arrives: it goes to the custom listener, if one is set. */
	public void addInAppMessage(IInAppMessage inAppMessage) {
		if (mCustomListener != null) {
			mCustomListener.onInAppMessageReceived(inAppMessage);
		}
	}
}

// Stand-in for the Adjust SDK's com.adjust.sdk.AdjustReferrerReceiver: keeps the install
// broadcast's referrer.
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdjustReferrerReceiver extends BroadcastReceiver {
	private static String sReferrer;

	@Override
	public void onReceive(Context context, Intent intent) {
		sReferrer = intent.getStringExtra("referrer");
	}

	public static String getReferrer() {
		return sReferrer;
	}
}

// Stand-in for the Branch SDK's io.branch.referral.Branch: no deep-link server, so a session
// starts with no referring data and no error.
package io.branch.referral;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

public class Branch {
	private static Branch sInstance;

	public interface BranchReferralInitListener {
		void onInitFinished(JSONObject referringParams, BranchError error);
	}

	public static synchronized Branch getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new Branch();
		}
		return sInstance;
	}

	public void initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
		callback.onInitFinished(new JSONObject(), null);
	}

	public void closeSession() {
	}
}

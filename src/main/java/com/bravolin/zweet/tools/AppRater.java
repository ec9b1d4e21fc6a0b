package com.bravolin.zweet.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.bravolin.zweet.R;
import com.bravolin.zweet.api.EndPointUrl;

/**
 * The "rate this app" prompt. It shows on each start of the offers screen once a receipt has been
 * rewarded (EarnedZweetPoints* set "ShowRate" in the "apprater" preferences), until the user
 * rates the app or declines; "Later" asks again next time.
 */
public class AppRater {

	/**
	 * These preferences are separate from the app's own. The EarnedZweetPoints screens write
	 * ShowRate under this same name.
	 */
	private static final String PREFS = "apprater";

	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Both flags default to false. Nothing shows until ShowRate is set, and dontshowagain
		// stops the prompt for good.
		if (prefs.getBoolean("ShowRate", false) && !prefs.getBoolean("dontshowagain", false)) {
			showRateDialog(context, prefs);
		}
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.rater_title)
				.setMessage(R.string.rater_message)
				.setPositiveButton(R.string.rater_rate, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// This is stored before leaving for the store, so the prompt doesn't come
						// back on the next start.
						prefs.edit().putBoolean("dontshowagain", true).commit();
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(EndPointUrl.ZWEET_PLAYSTORE_URL)));
					}
				})
				.setNeutralButton(R.string.rater_later, null)
				.setNegativeButton(R.string.rater_no_thanks, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Declining is stored just like rating.
						prefs.edit().putBoolean("dontshowagain", true).commit();
					}
				})
				.show();
	}
}

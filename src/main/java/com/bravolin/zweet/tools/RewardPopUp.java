/*
 * Shows the two reward dialogs. The first asks the user to confirm redeeming a reward that is sent
 * to the given email, and its redeem button sends the request through the ApiWrapper. The second
 * is a plain success notice with a single OK button.
 */
package com.bravolin.zweet.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bravolin.zweet.R;
import com.bravolin.zweet.api.ApiWrapper;

public class RewardPopUp {

	/** Asks to confirm the reward; on yes the request goes out (its answer reaches the wrapper's caller). */
	public static void showRewardDialog(String title, String email, final String rewardId, final ApiWrapper wrapper, Context context) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(context.getString(R.string.reward_confirm_message, email))
				.setPositiveButton(R.string.reward_detail_button_redeem, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							wrapper.requestReward(rewardId);
						} catch (Exception e) {
							// Any exception from the request is only printed, so the user is not
							// told that it failed.
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	public static void showRewardDialogSuccess(Context context) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.reward_success_title)
				.setMessage(R.string.reward_success_message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}

/*
 * Builds the app's alert dialogs from string resources. NoInternetAlertBox and errorDialog both go
 * through show, which makes a box that cannot be cancelled. Its OK goes to the calling screen when
 * that screen implements DialogInterface.OnClickListener. confirmation shows the current user's
 * email and can ask ApiWrapper to resend the confirmation mail.
 */
package com.bravolin.zweet.controller.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bravolin.zweet.R;
import com.bravolin.zweet.api.ApiWrapper;
import com.bravolin.zweet.db.FakeDB;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/** The app's message boxes. */
public class CustomBox {

	/** Says there is no connection. */
	public static void NoInternetAlertBox(Context context) {
		show(context, context.getString(R.string.error), context.getString(R.string.box_no_connection));
	}

	/** Shows the server's message. */
	public static void errorDialog(Context context, String message, String title) {
		// Mind the order: title is the third parameter here but the second of show.
		show(context, title, message);
	}

	/** Tells an unconfirmed user to confirm the email, and offers to send it again. */
	public static void confirmation(Context context, FakeDB fakedb, final ApiWrapper wrapper) {
		final String email = fakedb.getCurrentUser().getEmail();
		new AlertDialog.Builder(context)
				.setTitle(R.string.box_confirm_title)
				.setMessage(context.getString(R.string.box_confirm_message, email))
				.setPositiveButton(R.string.box_confirm_resend, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							JSONObject user = new JSONObject();
							// The request body is {"user":{"email":...}}, sent as UTF-8 JSON.
							user.put("user", new JSONObject().put("email", email));
							wrapper.resend_confirmation(new StringEntity(user.toString(), "UTF-8"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton(android.R.string.ok, null)
				.show();
	}

	/** OK goes to the screen's own DialogInterface.OnClickListener when it is one. */
	private static void show(Context context, String title, String message) {
		// With a null listener, OK only dismisses the box.
		DialogInterface.OnClickListener listener = context instanceof DialogInterface.OnClickListener
				? (DialogInterface.OnClickListener) context : null;
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, listener)
				.show();
	}
}

/*
 * Shows the region stored on the current user, fading its name in, and lets the user either pick
 * another region or submit the registration. Continue serialises the current user with toJson and
 * posts it through wrapper.register while a progress dialog is up. The reply arrives in onSuccess
 * or onFailure, and both dismiss the dialog first. Success replaces the current user with the
 * server's copy and opens the offer screen; failure shows an alert, and a dialog button press in
 * onClick sends the user back to the sign-in choice.
 */
package com.bravolin.zweet.controller;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.bravolin.zweet.R;
import com.bravolin.zweet.controller.helper.AppStatus;
import com.bravolin.zweet.controller.helper.CustomBox;
import com.bravolin.zweet.model.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoosenLocationActivity extends BaseZweetClassNotLoggedIn {

	/**
	 * Kept as a field so the dialog handler can re-enable it after a failed registration.
	 */
	private Button btnContinue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosen_location);
		mProgressDialog = new ProgressDialog(_context);
		TextView tvChooseAnotherLocation = (TextView) findViewById(R.id.tv_choose_another_location);
		
        SpannableString content = new SpannableString(getString(R.string.choose_another_location));
        // The span covers the whole label, from 0 to its length; for a 25-character string that is
        // 0 to 25.
        content.setSpan(new UnderlineSpan(), 0, getString(R.string.choose_another_location).length(), 0);
        tvChooseAnotherLocation.setText(content);
		
		
		TextView tvChoosenLocation = (TextView) findViewById(R.id.tv_choosen_location);
		
		// Requires the current user and its region to be set before this screen opens; either
		// being null throws here.
		tvChoosenLocation.setText(fakedb.getCurrentUser().getRegion().getName());
		
		tvChooseAnotherLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChoosenLocationActivity.this, SetLocationTwoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		
		// Fades from fully transparent to opaque over 1100 ms, slowing toward the end.
		final Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(1100);
		 
		final AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(fadeIn);
		tvChoosenLocation.setAnimation(animation);
		
		btnContinue = (Button) findViewById(R.id.btn_continue);
		
		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				try {
					// The body is built before the online check, so an encoding failure skips both
					// the request and the no-internet alert.
					StringEntity entity = new StringEntity(fakedb.getCurrentUser().toJson(), "UTF-8");
					if (AppStatus.getInstance(ChoosenLocationActivity.this).isOnline(ChoosenLocationActivity.this)) {
					// Disabled before sending so a second tap cannot register twice; within this
					// class only the dialog handler turns it back on.
					btnContinue.setEnabled(false);
					try {
						mProgressDialog.show();
						mProgressDialog.setMessage(_context.getString(R.string.sign_in));

						wrapper.register(entity);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					CustomBox.NoInternetAlertBox(_context);
				}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		});
	}

	@Override
	public void onSuccess(JSONObject obj, String event) {
		
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		Gson gson = (new GsonBuilder()).create();
		try {
			// Any error while parsing or navigating is caught and printed, which leaves the user
			// on this screen with the dialog already closed.
			fakedb.setCurrentUser(gson.fromJson(obj.toString(), User.class));
			goToScreen(OfferScreenActivity.class);
			finish();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onFailure(JSONObject errorResponse) {
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		Log.e("SIGN UP FAIL", errorResponse.toString());
		try {
			// Expects errors.email as an array and shows its first entry; any other error shape
			// shows the reply's error message, or the reply itself.
			JSONArray e = (JSONArray) ((JSONObject) errorResponse.get("errors")).get("email");
			String er = "This email " + e.get(0).toString();
			showAlertBox(er, getString(R.string.sign_in_failed));
		} catch (JSONException e1) {
			e1.printStackTrace();
			showAlertBox(errorResponse.optString("error", errorResponse.toString()), getString(R.string.sign_in_failed));
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Re-enables Continue, then leaves for the sign-in choice screen, so the submission can be
		// retried from there.
		btnContinue.setEnabled(true);
        Intent intent = new Intent(ChoosenLocationActivity.this, ChooseFacebookOrEmailSignInActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
	}

	@Override
	public void onBackPressed() {
		// Back leads to SignUpActivity, not to whatever screen came before.
		Intent intent = new Intent(ChoosenLocationActivity.this, SignUpActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}

/*
 * Edits the current user's gender. The spinner opens on row 0 for "male" and on row 1 for any
 * other value. When a connection is available, Save keeps the old gender, stores the lower-cased
 * spinner text and calls update_account. Success then requests account and returns to the profile
 * tab. A failure puts the old gender back and shows the server's error. Without a connection, Save
 * does nothing.
 */
package com.bravolin.zweet.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravolin.zweet.R;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGenderActivity extends BaseZweetClass {

	/** The gender before the save, put back if the server refuses it. */
	private String previousGender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_gender);

		final Spinner genderNewValue = (Spinner) findViewById(R.id.spinnerUpdateGender);
		// Matching ignores case, so "Male" and "male" both select row 0; an unknown value falls to
		// row 1.
		if (fakedb.getCurrentUser().getGender().equalsIgnoreCase("male")) {
			genderNewValue.setSelection(0);
		} else {
			genderNewValue.setSelection(1);
		}

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		RelativeLayout btnBackExtension = (RelativeLayout) findViewById(R.id.btn_back_extension);
		btnBackExtension.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		TextView saveGender = (TextView) findViewById(R.id.tv_save_gender);
		saveGender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cd.isConnectingToInternet()) {
					// Saved before the change so onFailure can restore it.
					previousGender = fakedb.getCurrentUser().getGender();
					// Lower-cased with Locale.US so "Male" becomes "male", as the check in
					// onCreate expects, whatever the device locale.
					fakedb.getCurrentUser().setGender(genderNewValue.getSelectedItem().toString().toLowerCase(Locale.US));
					try {
						wrapper.update_account();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void goBack() {
		fakedb.setCurrentAccountTab(AccountActivity.PROFILE_TAB);
		Intent intent =new Intent(UpdateGenderActivity.this,AccountActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onSuccess(JSONObject obj, String event) {
		// After the update succeeds, the account is fetched again; only that reply returns to the
		// profile.
		if (event.equalsIgnoreCase("update_account")) {
			try {
				wrapper.account();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (event.equalsIgnoreCase("account")) {
			goBack();
		}
	}

	@Override
	public void onFailure(JSONObject errorResponse) {
		fakedb.getCurrentUser().setGender(previousGender);
		// Shows the response's "error" field if present, e.g. "bad value" from an "error" key,
		// otherwise the whole JSON text.
		showAlertBox(errorResponse.optString("error", errorResponse.toString()), getString(R.string.error));
	}
	
	@Override
	public void onBackPressed() {
		// Same steps as goBack, so the back key also opens the profile tab.
		fakedb.setCurrentAccountTab(AccountActivity.PROFILE_TAB);
		Intent intent = new Intent(UpdateGenderActivity.this, AccountActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}

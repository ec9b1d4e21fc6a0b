/*
 * Lets the signed-in user change the last name. The field starts with the cached user's name. Save
 * works only when online and the field is not empty: it sets the cached user's last name and calls
 * wrapper.update_account. The wrapper then calls onSuccess: a successful update_account starts
 * wrapper.account, and a successful account returns to the account screen's profile tab. Each back
 * route returns there the same way without saving.
 */
package com.bravolin.zweet.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravolin.zweet.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the user's last name and saves it to the server, then reloads the account before
 * returning to the profile tab.
 */
public class UpdateLastNameActivity extends BaseZweetClass {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_user_last_name);

		final EditText lastNameNewValue = (EditText) findViewById(R.id.editTextLastNameModify);
		// Typing clears the empty-name error that Save sets.
		lastNameNewValue.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				lastNameNewValue.setError(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				lastNameNewValue.setError(null);
			}
		});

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

		TextView saveLastName = (TextView) findViewById(R.id.tv_save_last_name);
		lastNameNewValue.setText(fakedb.getCurrentUser().getLast_name());

		saveLastName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline, nothing is changed or sent; only the alert shows.
				if (cd.isConnectingToInternet()) {
					// Only an empty field is refused; the text is not trimmed, so a name of spaces
					// passes.
					if (!lastNameNewValue.getText().toString().equalsIgnoreCase("")) {
						fakedb.getCurrentUser().setLast_name(String.valueOf(lastNameNewValue.getText()));
						try {
							// The result comes back later through onSuccess or onFailure; these
							// exceptions are only logged.
							wrapper.update_account();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						lastNameNewValue.setError(_context.getResources().getString(R.string.last_name_is_empty));
						lastNameNewValue.requestFocus();
					}
				} else {
					getNoInternetAlertBox();
				}
			}
		});
	}

	/**
	 * OK simply closes the alert, and setCancelable(false) keeps the back button from dismissing
	 * it.
	 */
	private void getNoInternetAlertBox() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Error");
		alertDialogBuilder.setMessage("The internet connection is not available, you should enable it to proceed further").setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						return;
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * CLEAR_TOP brings back an existing AccountActivity and removes the screens above it; the tab
	 * stored first is the one to reopen.
	 */
	private void goBack() {
		fakedb.setCurrentAccountTab(AccountActivity.PROFILE_TAB);
		Intent intent = new Intent(UpdateLastNameActivity.this,AccountActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onSuccess(JSONObject obj, String event) {
		// Leaving waits for both requests: the account is reloaded after the update, and only a
		// successful reload returns to the profile tab.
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
		// The whole error JSON is both logged and shown.
		Log.e(TAG, errorResponse.toString());
		showAlertBox(errorResponse.toString(), "Intern Error");
	}
	
	@Override
	public void onBackPressed() {
		// Same steps as goBack, so system back never returns directly to the previous activity.
		fakedb.setCurrentAccountTab(AccountActivity.PROFILE_TAB);
		Intent intent = new Intent(UpdateLastNameActivity.this, AccountActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();	
	}
}

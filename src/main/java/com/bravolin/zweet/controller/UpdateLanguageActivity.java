/*
 * Edits the current user's language as a code. The spinner opens on English, French or Spanish
 * from the stored code, and falls back to row 0. Save checks AppStatus for a connection and turns
 * the displayed label into a code. It keeps the old code, stores the new one and calls
 * update_account. After the account reload, the language is applied to the application and
 * AccountActivity reopens. A failure restores the old code and shows the error.
 */
package com.bravolin.zweet.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravolin.zweet.R;
import com.bravolin.zweet.controller.helper.AppStatus;
import com.bravolin.zweet.controller.helper.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLanguageActivity extends BaseZweetClass {

	/** The language before the save, put back if the server refuses it. */
	private String previousLanguage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_language);
	
		final Spinner languageNewValue = (Spinner) findViewById(R.id.spinnerUpdateLanguage);
		// Rows 0, 1 and 2 are English, French and Spanish; any unknown code opens on row 0.
		if(fakedb.getCurrentUser().getLanguage().equalsIgnoreCase("en")){	
			languageNewValue.setSelection(0);
		}else if(fakedb.getCurrentUser().getLanguage().equalsIgnoreCase("fr")){
			languageNewValue.setSelection(1);
		}else if(fakedb.getCurrentUser().getLanguage().equalsIgnoreCase("es")){
			languageNewValue.setSelection(2);
		}else{
			languageNewValue.setSelection(0);
		}
		
		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		RelativeLayout btnBackExtension= (RelativeLayout) findViewById(R.id.btn_back_extension);
		btnBackExtension.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		TextView saveLanguage = (TextView) findViewById(R.id.tv_save_language);
		saveLanguage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppStatus.getInstance(UpdateLanguageActivity.this).isOnline(UpdateLanguageActivity.this)){
					// The spinner shows labels in the app's display language, so the label is
					// mapped to a code before storing.
					String language = getLanguageCode(languageNewValue.getSelectedItem().toString());
					// Saved before the change so onFailure can restore it.
					previousLanguage = fakedb.getCurrentUser().getLanguage();
					fakedb.getCurrentUser().setLanguage(language);
					try {
						wrapper.update_account();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}else{
					// Unlike the gender screen, an offline save shows a dialog instead of doing
					// nothing.
					getNoInternetAlertBox();
				}			
			}
		});
	}
	
	/**
	 * The dialog cannot be cancelled by touching outside it; only OK closes it.
	 */
	private void getNoInternetAlertBox() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set alert_dialog_exit title
		alertDialogBuilder.setTitle("Error");

		// set alert_dialog_exit message
		alertDialogBuilder
				.setMessage(
						"The internet connection is not available, you should enable it to proceed further")
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								return;
							}
						});


		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();

	}

	private void goBack(){
		fakedb.setCurrentAccountTab(AccountActivity.PROFILE_TAB);
		Intent intent =new Intent(UpdateLanguageActivity.this,AccountActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Matches the label exactly in any of three display languages, e.g. "Español" gives "es"; any
	 * unlisted label, such as one with different accents, gives "en".
	 */
	private String getLanguageCode(String language){
		if (language.equals("Anglais") || 
			language.equals("English") || 
			language.equals("Inglès")) {
			return "en";
		} else if (language.equals("Français") || 
				   language.equals("French") || 
				   language.equals("Francés")) {
			return "fr";
		} else if (language.equals("Espagnol") || 
				   language.equals("Spanish") || 
				   language.equals("Español")) {
			return "es";
		}
		return "en";
	}

	@Override
	public void onSuccess(JSONObject obj, String event) {
		// Runs for every success event, including "update_account", before the event is checked.
		fakedb.setCurrentAccountTab(AccountActivity.PROFILE_TAB);
		if (event.equalsIgnoreCase("update_account")) {
			try {
				// The update reply triggers a fresh account fetch; the language is applied only
				// after that second reply.
				wrapper.account();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(event.equalsIgnoreCase("account")){
			// Applies the stored code to the application context, then reopens AccountActivity
			// with the activities above it cleared so it shows the new language.
			Utils.updateLanguage(getApplicationContext(), fakedb.getCurrentUser().getLanguage());
			Intent intent = new Intent(UpdateLanguageActivity.this, AccountActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onFailure(JSONObject errorResponse) {
		fakedb.getCurrentUser().setLanguage(previousLanguage);
		// Shows the response's "error" field if present, otherwise the whole JSON text.
		showAlertBox(errorResponse.optString("error", errorResponse.toString()), getString(R.string.error));
	}
	
	@Override
	public void onBackPressed() {
		// Same steps as goBack, so the back key also opens the profile tab.
		fakedb.setCurrentAccountTab(AccountActivity.PROFILE_TAB);
		Intent intent = new Intent(UpdateLanguageActivity.this, AccountActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}

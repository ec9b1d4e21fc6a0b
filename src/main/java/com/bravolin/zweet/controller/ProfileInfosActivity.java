/*
 * Shows the current user's profile fields from fakedb and opens a separate edit screen for first
 * name, last name, gender or language. Values are formatted before display: the confirmed flag
 * becomes a yes/no word in the user's language, the gender is capitalized, and the language code
 * becomes its name in the app's current locale. Each editable field has an arrow and a value text,
 * and both are wired to the same private method. That method starts the edit screen with
 * FLAG_ACTIVITY_CLEAR_TOP and finishes this one.
 */
package com.bravolin.zweet.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravolin.zweet.R;
import com.bravolin.zweet.ZweetApplication;
import com.bravolin.zweet.controller.helper.Utils;
import com.bravolin.zweet.db.FakeDB;
import com.bravolin.zweet.model.User;

public class ProfileInfosActivity extends BaseZweetClass {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ZweetApplication app = (ZweetApplication) ProfileInfosActivity.this.getApplication();
		app.getTracker(ZweetApplication.TrackerName.APP_TRACKER) ;
		setContentView(R.layout.activity_profile_tab);
		
		User user = fakedb.getCurrentUser();
		
		String zweetUserId = user.getId().toString();
		String zweetUserFirstName = user.getFirst_name();
		String zweetUserEmail = user.getEmail();
		String zweetUserLastName = user.getLast_name();
		String zweetUserGender = user.getGender().toString();
		String zweetLanguageValue = user.getLanguage();
		
		// Displayed as the region name, a comma, then the region code.
		String region_long = user.getRegion().getName() + ", " + user.getRegion().getCode();
		
		String isConfirmed;
		// The word follows the user's profile language, not the app locale. en gives yes/no, fr
		// gives oui/non, and any other value falls through to sí/no.
		if(zweetLanguageValue.equals("en"))
			if(user.getConfirmed())
				isConfirmed = "yes";
			else
				isConfirmed = "no";
		else if (zweetLanguageValue.equals("fr"))
			if(user.getConfirmed())
				isConfirmed = "oui";
			else
				isConfirmed = "non";
		else
			if(user.getConfirmed())
				isConfirmed = "sí";
			else
				isConfirmed = "no";
				
		((TextView)findViewById(R.id.textViewZweetUserIDValue)).setText(zweetUserId);
		((TextView)findViewById(R.id.textViewEmailValue)).setText(zweetUserEmail);
		((TextView)findViewById(R.id.textViewFirstNameValue)).setText(zweetUserFirstName);
		((TextView)findViewById(R.id.textViewLastNameValue)).setText(zweetUserLastName);
		String output= Utils.toCapitalize(zweetUserGender);
		((TextView)findViewById(R.id.textViewGenderValue)).setText(output);
		
		// Example: a user language of fr with current locale en gives French, and with locale es
		// it gives Francés.
		String zweetLanguageValueFinal = getLanguage(zweetLanguageValue, FakeDB.getInstance().getCurrentLocale());
		
		((TextView)findViewById(R.id.textViewLanguageValue)).setText(zweetLanguageValueFinal);
		((TextView)findViewById(R.id.textViewRegionValue)).setText(region_long);
		((TextView)findViewById(R.id.textViewCountryValue)).setText(user.getCountry().getName());
		((TextView)findViewById(R.id.textViewConfirmedAccountValue)).setText(isConfirmed);
		
		ImageView firstNameModify = (ImageView)findViewById(R.id.imageView_Arrow_FirstNameValue);
		firstNameModify.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				updateFirstName();
			}
		});
		
		TextView tvFirstNameValue = (TextView)findViewById(R.id.textViewFirstNameValue);
		tvFirstNameValue.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				updateFirstName();
			}
		});
		
		ImageView lastNameModify = (ImageView)findViewById(R.id.imageView_Arrow_LastNameValue);
		lastNameModify.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				updateLastName();
			}
		});
		
		TextView tvLastNameValue = (TextView)findViewById(R.id.textViewLastNameValue);
		tvLastNameValue.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				updateLastName();
			}
		});
		
		ImageView genderUpdate = (ImageView)findViewById(R.id.imageView_Arrow_GenderValue);
		genderUpdate.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				updateGender();	
			}
		});
		
		TextView tvGenderValue = (TextView)findViewById(R.id.textViewGenderValue);
		tvGenderValue.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				updateGender();	
			}
		});
		
		ImageView languageUpdate = (ImageView)findViewById(R.id.imageView_Arrow_LanguageValue);
		languageUpdate.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				updateLanguage();
			}
		});
		
		TextView tvLanguageValue = (TextView)findViewById(R.id.textViewLanguageValue);
		tvLanguageValue.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				updateLanguage();
			}
		});
	}

	/**
	 * Because this method finishes after starting the edit screen, the profile screen is not left
	 * under it. The other three update methods follow the same pattern.
	 */
	private void updateFirstName(){
		Intent intent = new Intent(this, UpdateFirstNameActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
	}
	
	private void updateLastName(){
		Intent intent = new Intent(this, UpdateLastNameActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
	}
	
	private void updateGender(){
		Intent intent = new Intent(this, UpdateGenderActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
	}
	
	private void updateLanguage(){
		Intent intent = new Intent(this, UpdateLanguageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
	}
	
	// Name of the given language, written in the current locale
	private String getLanguage(String language, String currentLanguage){
		
		// Only en, fr and es are known for either argument. Any other pair, such as en with locale
		// de, falls through to the empty string.
		if (language.equals("en")){
			if(currentLanguage.equals("en")) {
				return "English";
			}else if(currentLanguage.equals("fr")) {
				return "Anglais";
			}else if(currentLanguage.equals("es")) {
				return "Inglés";
			}
		}
		if (language.equals("fr")){
			if(currentLanguage.equals("en")) {
				return "French";
			}else if(currentLanguage.equals("fr")) {
				return "Français";
			}else if(currentLanguage.equals("es")) {
				return "Francés";
			}
		}
		if (language.equals("es")){
			if(currentLanguage.equals("en")) {
				return "Spanish";
			}else if(currentLanguage.equals("fr")) {
				return "Espagnol";
			}else if(currentLanguage.equals("es")) {
				return "Español";
			}
		}
		return "";
	}
	
	@Override
	public void onBackPressed() {
		// Passes back to the parent activity first, then also finishes this one.
		getParent().onBackPressed();
		finish();
	}
}

/*
 * Sign-up form collecting email, first and last name, password with confirmation, and gender from
 * a two-button toggle. Each text field clears its error as soon as its text changes. On continue,
 * every check runs so all errors show together. When all pass, a fresh User in the FakeDB
 * singleton is filled with the entered values and a language taken from the device locale. The
 * screen then moves to SetLocationOneActivity; the code here makes no network call. Back, the back
 * arrow and the sign-in link all return to SignInActivity.
 */
package com.bravolin.zweet.controller;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravolin.zweet.R;
import com.bravolin.zweet.ZweetApplication;
import com.bravolin.zweet.db.FakeDB;
import com.bravolin.zweet.model.User;

import java.util.Locale;

public class SignUpActivity extends BaseZweetClassNotLoggedIn {


    Button btnSignUp;
    LinearLayout signInLayout;
    /**
     * Holds "male" or "female" as set by the toggle buttons, and is copied into the User on
     * success.
     */
    String gender = new String();


    /**
     * The error texts below are loaded from resources once in onCreate and reused by the continue
     * handler.
     */
    String invalidEmail;
    String emptyPasword;
    String emptyFirstName;
    String emptyLastName;
    String notTheSamePassword;
    String passwordTooShort;

    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        
        // Get tracker.
        ((ZweetApplication) this.getApplication()).getTracker(
            ZweetApplication.TrackerName.APP_TRACKER);
        
        final TextView btnMan = (TextView) findViewById(R.id.btnMan);
        final TextView btnFemale = (TextView) findViewById(R.id.btnFemale);
		// The default is "male" before any toggle tap, so a user who never touches the toggle is
		// saved as "male".
		gender = "male";
        // Each toggle swaps the selected and unselected background drawables and text colors
        // between the two buttons, so only one looks selected.
        btnMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
     		gender = "male";
     		btnFemale.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_right));	
     		btnFemale.setTextColor(Color.parseColor("#d9412e"));
     		btnMan.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_left_touch));
     		btnMan.setTextColor(Color.parseColor("#FFFFFF"));
            }
        });
        btnFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
     		gender = "female";
     		btnFemale.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_right_touch));	
     		btnFemale.setTextColor(Color.parseColor("#FFFFFF"));
     		btnMan.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_left));
     		btnMan.setTextColor(Color.parseColor("#d9412e"));
            }
        });
        
        
        final EditText editTextEmail = (EditText) findViewById(R.id.edittext_email);
        final EditText editTextFirstName = (EditText) findViewById(R.id.edittext_firstname);
        final EditText editTextLastname = (EditText) findViewById(R.id.edittext_lastname);
        final EditText editTextPassword = (EditText) findViewById(R.id.edittext_password);
        final EditText editTextConfirmPassword = (EditText) findViewById(R.id.edittext_confirmpassword);
        
        
        
        // These watchers clear the field's error on every edit, so a message set by the continue
        // handler disappears once the user types there.
        editTextEmail.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				editTextEmail.setError(null);
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				editTextEmail.setError(null);
				
			}
        	
        });
        
        editTextFirstName.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				editTextFirstName.setError(null);
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				editTextFirstName.setError(null);
				
			}
        	
        });
        
        editTextLastname.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				editTextLastname.setError(null);
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				editTextLastname.setError(null);
				
			}
        	
        });
        
        editTextPassword.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				editTextPassword.setError(null);
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				editTextPassword.setError(null);
				
			}
        	
        });
        
        editTextConfirmPassword.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				editTextConfirmPassword.setError(null);
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				editTextConfirmPassword.setError(null);
				
			}
        	
        });
        
        

        String fontPath = "fonts/National-Regular.otf";
        Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
        editTextEmail.setTypeface(tf);
        editTextFirstName.setTypeface(tf);
        editTextLastname.setTypeface(tf);
        editTextPassword.setTypeface(tf);
        editTextConfirmPassword.setTypeface(tf);
        
        // Same beta-logo switch as the sign-in screen: when isBetaLogo is "beta", the image is
        // swapped and given a 320 by 89 pixel size.
        if (getResources().getString(R.string.isBetaLogo).equals("beta")){
        	ImageView imageViewZweetLogo = (ImageView) findViewById(R.id.zweet_title_white_logo);
        	imageViewZweetLogo.setImageResource(R.drawable.zweet_title_white_beta);
        	imageViewZweetLogo.getLayoutParams().height = 89;
        	imageViewZweetLogo.getLayoutParams().width = 320;
        }
        
        invalidEmail = getString(R.string.email_is_invalid);
        emptyPasword = getString(R.string.password_is_empty);
    	emptyFirstName = getString(R.string.first_name_is_empty);
        emptyLastName = getString(R.string.last_name_is_empty);
        notTheSamePassword = getString(R.string.passwords_are_not_the_same);
        passwordTooShort = getString(R.string.must_be_at_least_6_characters);
            
        // btnBack is a field of the base class. Like the sign-in link and onBackPressed, it
        // returns to SignInActivity with CLEAR_TOP.
        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(_context, SignInActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Clear all activities on top of the stack
                startActivity(intent);
            	finish();
            }
        });

        signInLayout = (LinearLayout)this.findViewById(R.id.signinlayout);
        signInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignUpActivity.this, SignInActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Clear all activities on top of the stack
                startActivity(intent);
                finish();
            }
        });

        btnSignUp = (Button) findViewById(R.id.btn_cash_continue);

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // data user

                EditText editTextEmail = (EditText) findViewById(R.id.edittext_email);
                EditText editTextFirstName = (EditText) findViewById(R.id.edittext_firstname);
                EditText editTextLastname = (EditText) findViewById(R.id.edittext_lastname);
                EditText editTextPassword = (EditText) findViewById(R.id.edittext_password);
                EditText editTextConfirmPassword = (EditText) findViewById(R.id.edittext_confirmpassword);


                // Checks run in the order email, first name, last name, password, confirmation. A
                // failing check requests focus, so the last failing field ends up focused; for
                // example, a bad email plus mismatched passwords leaves focus on the confirmation
                // field.
                Boolean validationFlag = true;

                String email = editTextEmail.getEditableText().toString();

                // The email is checked as typed, without the trim and lowercase that sign-in
                // applies, so a trailing space makes it invalid.
                if(email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches() ){
                    editTextEmail.requestFocus();
                    editTextEmail.setError(invalidEmail);
                    validationFlag = false;

                } else {
                	editTextEmail.clearFocus();
                	editTextEmail.setError(null);
                }
                String firstname = editTextFirstName.getEditableText().toString();
                // Names are not trimmed, so a name of only spaces counts as filled.
                if(firstname == null || firstname.isEmpty() ) {
                    editTextFirstName.requestFocus();
                    editTextFirstName.setError(emptyFirstName);
                    validationFlag = false;
                } else {
                	editTextFirstName.clearFocus();
                	editTextFirstName.setError(null);
                }

                String lastname = editTextLastname.getEditableText().toString();
                if(lastname == null || lastname.isEmpty() ) {
                    editTextLastname.requestFocus();
                    editTextLastname.setError(emptyLastName);
                    validationFlag = false;
                } else {
                	editTextLastname.clearFocus();
                	editTextLastname.setError(null);
                }
                
                String password = editTextPassword.getEditableText().toString();
                String confirmpassword = editTextConfirmPassword.getEditableText().toString();
                
                if(password != null && password.isEmpty() ){
                    editTextPassword.setError(emptyPasword);
                    editTextPassword.requestFocus();
                    validationFlag = false;
                } else {
                	editTextPassword.clearFocus();
                	editTextPassword.setError(null);
                }
                
                // An empty password also fails this length test, so its error text is replaced: ""
                // first gets the empty-password message and then the six-character message. A
                // five-character password gets only the second.
                if(password.length() < 6 ){
                    editTextPassword.setError(passwordTooShort);
                    editTextPassword.requestFocus();
                    validationFlag = false;
                }
                else {
                	editTextPassword.clearFocus();
                	editTextPassword.setError(null);
                }

                // The comparison is exact and case-sensitive, for example "Secret1" against
                // "secret1" fails.
                if(password == null || confirmpassword == null || !(password.equals(confirmpassword))) {
                	editTextConfirmPassword.requestFocus();
                    editTextConfirmPassword.setError(notTheSamePassword);
                    validationFlag = false;
                }else {
                	editTextConfirmPassword.clearFocus();
                	editTextConfirmPassword.setError(null);
                }

                if (validationFlag) {

                    FakeDB fakeDb = FakeDB.getInstance();
                    // Replaces any current user in the singleton with a new, empty User before
                    // filling it.
                    fakeDb.setCurrentUser(new User());

                    User u = fakeDb.getCurrentUser();
                    u.setEmail(editTextEmail.getEditableText().toString());
                    u.setFirst_name(editTextFirstName.getEditableText().toString());
                    u.setLast_name(editTextLastname.getEditableText().toString());
                    u.setPassword(editTextPassword.getEditableText().toString());
                    u.setGender(gender);
                    // Only languages containing "fr" or "es" set a language; for example, a
                    // default locale language of "de" leaves the new User's language unset here.
                    String currentLang = Locale.getDefault().getLanguage();
                    if(currentLang.contains("fr")){
                    	u.setLanguage("fr");
                    } else if(currentLang.contains("es")){
                    	u.setLanguage("es");
                    }
                    

                    // The User held by FakeDB is what SetLocationOneActivity receives next.
                    // CLEAR_TOP plus finish() removes this form from the stack.
                    Intent i = new Intent(SignUpActivity.this, SetLocationOneActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();

                }
            }
        });

    }

    @Override
    public void onBackPressed() {
    	// Back returns to SignInActivity, and CLEAR_TOP removes anything above it if it is already
    	// in the task.
    	Intent intent = new Intent(SignUpActivity.this, SignInActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Clear all activities on top of the stack
        startActivity(intent);
        finish();
    }

}

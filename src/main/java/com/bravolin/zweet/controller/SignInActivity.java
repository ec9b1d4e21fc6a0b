/*
 * Email sign-in screen. onCreate sets the font and the optional beta logo and wires links to the
 * chooser, forgot-password, confirmation and sign-up screens. On the sign-in click, the email is
 * lowercased and trimmed, the email pattern and a non-empty password are checked, and a
 * {"user":{"email","password"}} JSON body is built. When online, the button is disabled and
 * wrapper.signInWithEmail is called. onSuccess parses the reply into a User, saves the serialized
 * fakedb in SharedPreferences, applies the user's language and opens OfferScreenActivity.
 * onFailure dismisses the progress dialog, shows the server's error and re-enables the button.
 */
package com.bravolin.zweet.controller;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravolin.zweet.R;
import com.bravolin.zweet.controller.helper.AppStatus;
import com.bravolin.zweet.controller.helper.CustomBox;
import com.bravolin.zweet.controller.helper.Utils;
import com.bravolin.zweet.model.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends BaseZweetClassNotLoggedIn {
	
    /**
     * Disabled while a sign-in request is pending; both onSuccess and onFailure set it back to
     * enabled.
     */
    Button btnSignIn;
    LinearLayout signUpLayout;
    /**
     * Assigned only in the sign-in click handler, with a new dialog each click; onSuccess and
     * onFailure both read it.
     */
    ProgressDialog progressDialog;

    /**
     * On create
     * @param savedInstanceState : Bundle information
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        
        EditText editTextEmail = (EditText) findViewById(R.id.edittext_login);
        
        String fontPath = "fonts/National-Regular.otf";
        Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
        editTextEmail.setTypeface(tf);
        
        signUpLayout = (LinearLayout)this.findViewById(R.id.signuplayout);
        btnSignIn = (Button) findViewById(R.id.btn_sign_in);
        
        // When the isBetaLogo string resource is exactly "beta", the logo image is swapped. Its
        // layout params are set to 320 by 89, and layout params are measured in pixels.
        if (getResources().getString(R.string.isBetaLogo).equals("beta")){
        	ImageView imageViewZweetLogo = (ImageView) findViewById(R.id.zweet_title_white_logo);
        	imageViewZweetLogo.setImageResource(R.drawable.zweet_title_white_beta);
        	imageViewZweetLogo.getLayoutParams().height = 89;
        	imageViewZweetLogo.getLayoutParams().width = 320;
       }
        
        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        // The arrow and the surrounding layout below do the same thing: they open the chooser
        // without CLEAR_TOP and close this screen.
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(_context, ChooseFacebookOrEmailSignInActivity.class);
            	startActivity(intent);
            	finish();
            }
        });
        
        RelativeLayout rlBackSignIn = (RelativeLayout) findViewById(R.id.btn_back_sign_in);
        rlBackSignIn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(_context, ChooseFacebookOrEmailSignInActivity.class);
            	startActivity(intent);
            	finish();
            }
        });
        
        
        TextView btnForgotPassword = (TextView) findViewById(R.id.tv_forgot_your_password);
       // This does not call finish(), so the sign-in screen stays under ForgotPasswordActivity.
       btnForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignInActivity.this, ForgotPasswordActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Clear all activities on top of the stack
                startActivity(intent);
                
            }
        });
        
        TextView tvNeedToConfirmYourAccount = (TextView) findViewById(R.id.tv_need_to_confirm_your_account);
        
        // As with forgot-password, this screen stays under the confirmation instructions.
        tvNeedToConfirmYourAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignInActivity.this, InstructionConfirmationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Clear all activities on top of the stack
                startActivity(intent);
                
            }
        });

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                progressDialog = new ProgressDialog(v.getContext());

                // data user
                EditText editTextEmail = (EditText) findViewById(R.id.edittext_login);
                // Both fields are looked up again on each click rather than kept from onCreate.
                EditText editTextPassword = (EditText) findViewById(R.id.edittext_pwd);

                // editTextEmail.getEditableText() gives us an editable object
                // toString it to use it as a string
     
                String email = editTextEmail.getEditableText().toString();
                String password = editTextPassword.getEditableText().toString();
                
                email = email.toLowerCase(Locale.US).trim();

                String invalidEmail = getString(R.string.email_is_invalid);
                String emptyPassword = getString(R.string.password_is_empty);
         

                // Both checks always run, so an invalid email and an empty password show their
                // errors at the same time.
                Boolean validationFlag = true;

                
                // The pattern must match the whole string, so any leftover inner space makes the
                // email invalid.
                if(email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches() ){
                    editTextEmail.setError(invalidEmail);
                    validationFlag = false;
                }
                
                // The password is neither trimmed nor lowercased, so a password made only of
                // spaces passes this check and is sent as typed.
                if(password != null && password.isEmpty() ){
                		editTextPassword.setError(emptyPassword);
                		validationFlag = false;
                }

                if (validationFlag){
                	// The dialog is shown before the online check, and its message carries the
                	// already-normalized email.
                	progressDialog.show();
                    progressDialog.setMessage(getString(R.string.sign_in) + " " + email);
                    
                    JSONObject user = new JSONObject();
                    JSONObject emailpassword = new JSONObject();

                    try {
                        emailpassword.put("email", email);
                        emailpassword.put("password", password);
                        user.put("user", emailpassword);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }


                    try {
                        // The JSON text is encoded as UTF-8. An encoding failure lands in the
                        // UnsupportedEncodingException handler below, where it is only printed.
                        StringEntity entity = new StringEntity(user.toString(), "UTF-8");
                        // Offline, nothing is sent, the button stays enabled and the progress
                        // dialog shown above is dismissed.
                        if (AppStatus.getInstance(SignInActivity.this).isOnline(SignInActivity.this)){
                        	// Disabling first stops a second tap from sending another request
                        	// before a callback re-enables the button.
                        	btnSignIn.setEnabled(false);
                        	wrapper.signInWithEmail(entity);

                        } else {
                        	progressDialog.dismiss();
                        	CustomBox.NoInternetAlertBox(_context);
                        }              
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
            }
        });

        signUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignInActivity.this, SignUpActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Clear all activities on top of the stack
                startActivity(intent);
                finish();
            }
        });
    }

	/**
	 * Makes every sign-in form view visible. onSuccess calls it just before finish(). It looks the
	 * views up by id into locals, so the btnSignIn field is left alone.
	 */
	private void showSignInForm() {
	    LinearLayout signUpLayout = (LinearLayout)this.findViewById(R.id.signuplayout);
		EditText edtLogin = (EditText) findViewById(R.id.edittext_login);
		EditText edtPwd = (EditText) findViewById(R.id.edittext_pwd);
		TextView tvSignIn = (TextView) findViewById(R.id.sign_in_title);
		TextView btnSignIn = (Button) findViewById(R.id.btn_sign_in);
		TextView forgotPassword = (TextView) findViewById(R.id.tv_forgot_your_password);
		TextView confirmYourAccount = (TextView) findViewById(R.id.tv_need_to_confirm_your_account);
		
		signUpLayout.setVisibility(View.VISIBLE);
		edtLogin.setVisibility(View.VISIBLE);
		edtPwd.setVisibility(View.VISIBLE);
		tvSignIn.setVisibility(View.VISIBLE);
		btnSignIn.setVisibility(View.VISIBLE);
		forgotPassword.setVisibility(View.VISIBLE);
		confirmYourAccount.setVisibility(View.VISIBLE);
	}

	
    /**
     * The reply body is the user object. If parsing fails, the reply is handled as a failure and
     * nothing is persisted.
     */
    @Override
    public void onSuccess(JSONObject obj, String event) {

        // User is loaded, redirect to the right activity
        Log.e("SUCCESS", ">> " + event);

        GsonBuilder builder = new GsonBuilder();
        // A plain Gson with no date format, unlike the location screen's parser.
        Gson gson = builder.create();

        try{

            // Any Throwable during parsing sends the same reply body to onFailure. That shows the
            // body's "error" value if it has one, or the generic error text otherwise.
            fakedb.setCurrentUser(gson.fromJson(obj.toString(), User.class));
        }catch(Throwable t){
            t.printStackTrace();
            onFailure(obj);
            return;
        }

        // Persist fakedb
        SharedPreferences preferencesReader = getSharedPreferences("com.zweet.application", MODE_PRIVATE);
        // The serialized fakedb goes into the private "com.zweet.application" preferences under
        // "fakedb_data". commit() writes synchronously, so the data is stored before the next
        // screen starts.
        SharedPreferences.Editor editor = preferencesReader.edit();
        editor.putString("fakedb_data", fakedb.serialize());
        editor.commit();

        // getLanguage() is read from the user just parsed.
        Utils.updateLanguage(getApplicationContext(), fakedb.getCurrentUser().getLanguage());

        // CLEAR_TOP removes any activities above OfferScreenActivity if it is already in the task.
        Intent intent = new Intent(SignInActivity.this, OfferScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Clear all activities on top of the stack
        startActivity(intent);
        
        showSignInForm();
        
        // The dialog is dismissed only if it is still showing, so a second dismiss is avoided.
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        
        // Re-enabled even though finish() follows, leaving the button usable until the activity is
        // torn down.
        btnSignIn.setEnabled(true);

        finish();
    }
    
    
	/**
	 * Expects a JSON body with an "error" key. Without it, the dialog shows the generic error text.
	 */
	@Override
    public void onFailure(JSONObject errorResponse) {
        
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        
        String error = getString(R.string.error);
        
        try {
            // get() throws JSONException when the key is absent, which keeps the generic text set
            // just above.
            error = (errorResponse.get("error")).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        
        // The message comes from the reply, or the generic text, and the sign_in_failed string is
        // passed with it.
        CustomBox.errorDialog(_context, error, getResources().getString(R.string.sign_in_failed));
        
        RelativeLayout  loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanelSignIn);
        // Hides the loading panel and re-enables the button so the user can try again.
        loadingPanel.setVisibility(View.GONE);
        btnSignIn.setEnabled(true);
    }

	@Override
	public void onBackPressed() {
    	// Back opens the chooser without CLEAR_TOP, the same as the two back controls.
    	Intent i = new Intent(SignInActivity.this, ChooseFacebookOrEmailSignInActivity.class);
		startActivity(i);
		finish();
    }
    
}

/*
 * Lets a logged-out user ask for instructions to be sent again to an email address. The button
 * checks the address, nests it in a user/email JSON body inside a UTF-8 StringEntity and passes it
 * to wrapper.confirmationEmail. onSuccess and onFailure turn the button back on, show an alert and
 * set isOk. The dialog's onClick returns to the logged-out offer screen only after a success.
 */
package com.bravolin.zweet.controller;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravolin.zweet.R;
import com.bravolin.zweet.controller.helper.CustomBox;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstructionConfirmationActivity extends BaseZweetClassNotLoggedIn 
{
	Button btnResendInstruction;
	/**
	 * True only after onSuccess; it decides whether a dialog button press leaves this screen.
	 */
	private Boolean isOk = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instruction_confirmation);

		// back button setup
		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_btn_back_resend_instruction);
		rlBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// resend instruction button setup
		btnResendInstruction = (Button) findViewById(R.id.btn_resend_instruction);
		btnResendInstruction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// Disabled on tap so repeated taps do not queue duplicate requests. The
				// invalid-email branch, both response callbacks and the dialog callback turn it
				// back on.
				btnResendInstruction.setEnabled(false);
				
				// validate the email input
				EditText editTextEmail = (EditText) findViewById(R.id.et_email_resend_instruction);
				String email = editTextEmail.getEditableText().toString();

				// Empty text fails the pattern, so the error is shown on the field and no request
				// is made.
				if (email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()) 
				{
					// create the json data that will be send to server:
					// { "user": { "email": "{user's email}" } }
					JSONObject user = new JSONObject();
					JSONObject emailJson = new JSONObject();
					try 
					{
						emailJson.put("email", email);
						user.put("user", emailJson);
					} 
					catch (JSONException e1) 
					{
						e1.printStackTrace();
					}

					// create String entity
					try 
					{
						final StringEntity entity = new StringEntity(user.toString(), "UTF-8");
						if (cd.isConnectingToInternet())
						{
							btnResendInstruction.setEnabled(false);
							// The outcome arrives later through onSuccess or onFailure, not here.
							wrapper.confirmationEmail(entity);
						}
						else 
						{
							CustomBox.NoInternetAlertBox(_context);
						}

					} 
					catch (UnsupportedCharsetException e) 
					{
						e.printStackTrace();
					}

				} 
				else 
				{
					String invalidEmail = InstructionConfirmationActivity.this.getString(R.string.email_is_invalid);
					editTextEmail.setError(invalidEmail);
					btnResendInstruction.setEnabled(true);
				}

			}
		});

	}

	/***************************************
	 * 
	 * FUNCTION - REST WRAPPER SUCCESS CALLBAK
	 * 
	 */

	@Override
	public void onSuccess(JSONObject obj, String event)
	{
		btnResendInstruction.setEnabled(true);
		showAlertBox(getString(R.string.check_your_email_inbox_for_an_email_from_zweet_entitled__reset_password_instructions_), getString(R.string.email_sent_successfully));
        isOk = true;
	}

	/***************************************
	 * 
	 * FUNCTION -  REST WRAPPER FAILURE CALLBACK
	 * 
	 */
	@Override
	public void onFailure(JSONObject errorResponse) {
		btnResendInstruction.setEnabled(true);
		try
		{
			// Expects {"errors":{"email":[...]}}. If the first array entry is "is not found", the
			// alert reads "Your email is not found". When a key is missing, the JSONException is
			// logged and no alert appears, but the button has already been turned back on above.
			JSONObject eObject = (JSONObject) errorResponse.get("errors");
			String er = ((JSONArray) eObject.get("email")).get(0).toString();
			showAlertBox("Your email " + er, getString(R.string.validation_failed));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

        isOk = false;

	}

	/***********************************************************
	 * 
	 * FUNCTION - DIALOG INTERFACE
	 * 
	 */
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Turned on again here so that any dialog button press leaves the form usable, whatever
		// isOk holds.
		btnResendInstruction.setEnabled(true);
		if(isOk){
			Intent intent = new Intent(this, OfferScreenNotLoggedActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
		}
	}

	/***********************************************************
	 * 
	 * BACK KEY
	 * 
	 */

	@Override
	public void onBackPressed() {
		this.finish();
	}
}

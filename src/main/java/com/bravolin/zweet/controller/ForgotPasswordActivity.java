/*
 * Lets a logged-out user ask for a password-reset email. The send button checks the typed text
 * against Patterns.EMAIL_ADDRESS, nests it as a user/email JSON body in a UTF-8 StringEntity and
 * hands it to wrapper.resetPassWord. The button stays disabled until onSuccess or onFailure turns
 * it back on. Both callbacks show an alert and set isOk, and the dialog's onClick reads isOk to
 * decide whether to leave for the logged-out offer screen or stay here.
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

public class ForgotPasswordActivity extends BaseZweetClassNotLoggedIn
        implements DialogInterface.OnClickListener {

    /**
     * Holds the request body built on the last valid tap; each new valid tap replaces it.
     */
    StringEntity entity;
    String invalidEmail;
    Button btnSendPassword;
    /**
     * Set to true by onSuccess and to false by onFailure. The dialog callback navigates only when
     * it is true, so after a failure a button press keeps the user on this screen to try again.
     */
    Boolean isOk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        invalidEmail = getString(R.string.email_is_invalid);

        // back button setup
        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_btn_back_forgot_password);
        // Both the arrow and its surrounding layout finish the activity, so a tap on either
        // returns to the previous screen.
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // send password button setup
        btnSendPassword = (Button) findViewById(R.id.btn_forgot_password);
        btnSendPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // validate the email input
                EditText editTextEmail = (EditText) findViewById(R.id.et_email);
                String email = editTextEmail.getEditableText().toString();
                // Empty input fails the pattern, as does any text without a dotted domain after
                // the @. Either way the localized error is shown on the field and nothing is sent.
                if (email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {

                    // create the json data that will be send to server:
                    // { "user": { "email": "{user's email}" } }
                    JSONObject user = new JSONObject();
                    JSONObject emailJson = new JSONObject();
                    try {
                        emailJson.put("email", email);
                        user.put("user", emailJson);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    // create String entity
                    try {
                        entity = new StringEntity(user.toString(), "UTF-8");
                        if (cd.isConnectingToInternet()) {
                            // Disabled before the call so a second tap cannot send a duplicate
                            // request while the first is pending.
                            btnSendPassword.setEnabled(false);
                            wrapper.resetPassWord(entity);
                        } else {
                            // While offline nothing is sent and the button stays enabled.
                            CustomBox.NoInternetAlertBox(_context);
                        }
                    } catch (UnsupportedCharsetException e) {
                        e.printStackTrace();
                    }

                } else {
                    editTextEmail.setError(invalidEmail);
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
    public void onSuccess(JSONObject obj, String event) {

        btnSendPassword.setEnabled(true);
        showAlertBox(_context.getResources().getString(R.string.check_your_email_inbox_for_an_email_from_zweet_entitled__reset_password_instructions_),
                _context.getResources().getString(R.string.reset_password));
        // Marks success so that the alert's button press moves on to the offer screen.
        isOk = true;

    }

    /***************************************
     *
     * FUNCTION -  REST WRAPPER FAILURE CALLBACK
     *
     */

    @Override
    public void onFailure(JSONObject errorResponse) {

        btnSendPassword.setEnabled(true);

        String er = null;
        try {
            // Expects an error body shaped like {"errors":{"email":["message"]}} and shows only
            // the first message in the email array. A missing key, a wrong type or an empty array
            // throws and ends in the catch below.
            JSONObject eObject = (JSONObject) errorResponse.get("errors");
            er = ((JSONArray) eObject.get("email")).get(0).toString();
            showAlertBox(er, _context.getResources().getString(R.string.reset_password));
        } catch (Exception e) {
            e.printStackTrace();
            // The same alert is shown for any parse failure, so the user always gets feedback. er
            // holds a message only if it was read before the exception.
            showAlertBox(er, _context.getResources().getString(R.string.reset_password));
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
        if (isOk) {
            Intent intent = new Intent(this, OfferScreenNotLoggedActivity.class);
            // CLEAR_TOP removes the activities above an existing OfferScreenNotLoggedActivity in
            // the task, and finish() drops this screen so back cannot return to it.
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

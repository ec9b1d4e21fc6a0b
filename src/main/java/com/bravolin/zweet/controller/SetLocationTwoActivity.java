/*
 * Lets the user pick a country from a spinner filled by fakedb.getCountries() and type a postal
 * code, then sends that code through wrapper.viewRegionforPostalCode when the button is pressed.
 * The reply reaches the overridden onSuccess and onFailure callbacks from
 * BaseZweetClassNotLoggedIn. onSuccess parses the reply JSON with Gson into a Region and sets it
 * on fakedb's current user. It also stores the spinner's selected country in fakedb and moves on
 * to ChoosenLocationActivity. onFailure shows the error JSON in an alert, and the back key returns
 * to SetLocationOneActivity.
 */
package com.bravolin.zweet.controller;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.bravolin.zweet.R;
import com.bravolin.zweet.model.Region;
import com.bravolin.zweet.ui.SpinCountryAdapadter;
import com.bravolin.zweet.ui.SpinRegionAdapadter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for setting user's country and postal code
 */
public class SetLocationTwoActivity extends BaseZweetClassNotLoggedIn {

    /**
     * Its selected item's toString() is what onSuccess stores as the chosen country.
     */
    private Spinner chooseCountrySpinner;
    @SuppressWarnings("unused")
    private Spinner chooseStates;
    private SpinCountryAdapadter _adapterCountries;
    @SuppressWarnings("unused")
    private SpinRegionAdapadter _adapterRegions;
    /**
     * Its text at click time is sent exactly as typed, with no trimming or checking.
     */
    private EditText postalCode;
    Button btnSetThisLocation;
    String errorMessageLocation = new String();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_location_two);

        String fontPath = "fonts/GothamRnd-Light.otf";

        // Loading Font Face
        Typeface.createFromAsset(getAssets(), fontPath);

        postalCode = (EditText) findViewById(R.id.postal_code);

        chooseCountrySpinner = (Spinner) findViewById(R.id.choose_country_spinner);
        // The adapter takes fakedb's country list and the platform's simple spinner item layout,
        // so the spinner order is the order that list returns.
        _adapterCountries = new SpinCountryAdapadter(this,
                android.R.layout.simple_spinner_item, fakedb.getCountries());
        chooseCountrySpinner.setAdapter(_adapterCountries);

        btnSetThisLocation = (Button) findViewById(R.id.btn_set_this_location);

        // Encoding and JSON exceptions from the request are only printed to the stack trace, so
        // the screen stays as it is and no alert is shown.
        btnSetThisLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    wrapper.viewRegionforPostalCode(postalCode.getText()
                            .toString());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With CLEAR_TOP, if SetLocationOneActivity is already in the task, the activities above
        // it are removed instead of a second copy being stacked. finish() also closes this screen.
        Intent intent = new Intent(SetLocationTwoActivity.this,
                SetLocationOneActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Clear all
                                                         // activities on top of
                                                         // the stack
        startActivity(intent);
        finish();
    }

    @Override
    public void onSuccess(JSONObject obj, String event) {
        // The base class handling runs before this screen reads the reply.
        super.onSuccess(obj, event);
        if (obj.length() < 0) {
            showAlertBox(errorMessageLocation, getString(R.string.error));
        } else {
            // The builder is made per reply, so the date format below applies only to this parse.
            GsonBuilder builder = new GsonBuilder();
            // Server dates are parsed with this pattern, e.g. "2014-03-05T09:30". The pattern has
            // no seconds or zone, and HH is a 24-hour field.
            builder.setDateFormat("yyyy-MM-dd'T'HH:mm");
            Gson gson = builder.create();

            // The country is read from the spinner when the reply arrives, not when the request
            // was sent. Changing the selection while the request is pending therefore changes what
            // is saved.
            fakedb.setChoosenCountry(chooseCountrySpinner.getSelectedItem()
                    .toString());
            // The whole reply object becomes the user's Region, replacing any region the current
            // user already had.
            fakedb.getCurrentUser().setRegion(
                    gson.fromJson(obj.toString(), Region.class));

            // _context comes from the base class. CLEAR_TOP plus finish() leaves
            // ChoosenLocationActivity as the next screen, with this one gone.
            Intent i = new Intent(_context, ChoosenLocationActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            return;
        }

        // This block runs only after the alert above; the else branch returns once it has
        // started ChoosenLocationActivity.
        Intent intent = new Intent(SetLocationTwoActivity.this,
                ChoosenLocationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Clear all
                                                         // activities on top of
                                                         // the stack
        startActivity(intent);
        finish();

    }

    @Override
    public void onFailure(JSONObject errorResponse) {
        super.onFailure(errorResponse);
        // The full error JSON is turned into text for the alert body, and the generic error string
        // goes with it.
        showAlertBox(errorResponse.toString(), getString(R.string.error));
    }

}

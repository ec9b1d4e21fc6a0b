/*
 * Splash screen that animates the logo, sleeps on a background thread, then picks one of two
 * request chains through wrapper on the main thread. If a serialized FakeDB is stored in shared
 * preferences, it restores that user and runs countries and then account. Otherwise it sets a
 * blank User and runs ageGroups and then countries. loadingAccount is the state shared by
 * onPostExecute, onSuccess and onFailure that tells which chain a result belongs to. The final
 * success of either chain calls updateUserInterface, which leaves the splash.
 */
package com.bravolin.zweet.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bravolin.zweet.R;
import com.bravolin.zweet.controller.helper.Utils;
import com.bravolin.zweet.db.FakeDB;
import com.bravolin.zweet.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseZweetClassNotLoggedIn {

    /**
     * Sleep length in milliseconds, so an online start waits 3000 ms, three seconds, before any
     * request is made.
     */
    private static int SPLASH_TIME_OUT = 3000;
    /**
     * True while the cached-session chain runs, where a countries success must be followed by
     * account. False in the new-session chain, where countries is the last step.
     */
    private boolean loadingAccount = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Animation logoMoveAnimation = AnimationUtils.loadAnimation(this, R.anim.logo_animation);
        ImageView zweetLogo = (ImageView) findViewById(R.id.zweet_logo);
        zweetLogo.startAnimation(logoMoveAnimation);

        // splash delay, then restore the cached session or start a fresh one
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                // Checked before the delay so an offline start skips the wait; onPostExecute
                // then starts NoConnectionActivity.
                if (!cd.isConnectingToInternet()) {
                    return null;
                }
                try {
                    Thread.sleep(SPLASH_TIME_OUT);
                } catch (InterruptedException e) {
                    Log.e(TAG, e.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                // Checked again on the main thread because the connection can change during the
                // sleep.
                if (cd.isConnectingToInternet()) {
                    SharedPreferences storedPrefs = getSharedPreferences("com.zweet.application", Context.MODE_PRIVATE);
                    String serializedDataFromPreference = storedPrefs.getString("fakedb_data", null);

                    if (serializedDataFromPreference != null) { // cached data available

                        // Only the current user is copied from the restored FakeDB into the
                        // singleton; nothing else from the restored object is used here.
                        FakeDB restoredFakeDb = FakeDB.create(serializedDataFromPreference);

                        FakeDB.getInstance().setCurrentUser(restoredFakeDb.getCurrentUser());

                        try {
                            // Set before the call so that the countries success goes on to
                            // wrapper.account().
                            loadingAccount = true;
                            wrapper.countries();
                        } catch (JSONException e) {
                            Log.e(MainActivity.TAG, e.toString());
                        }
                    } else { // no cached data avaible

                        FakeDB.getInstance().setCurrentUser(new User());

                        try {
                            wrapper.ageGroups();
                        } catch (JSONException e) {
                            Log.e(MainActivity.TAG, e.toString());
                        }
                    }

                    // Runs on both online branches and stores the result in the FakeDB singleton.
                    FakeDB.getInstance().setCountryCarrierIso(Utils.getCountryCarrier(_context));
                } else {
                    noConnectionDetected();
                }
            }
        }.execute();
    }

    private void noConnectionDetected() {
        // Replaces the splash with NoConnectionActivity. overridePendingTransition is called after
        // startActivity and finish so the slide-up applies to this switch.
        Intent intent = new Intent(MainActivity.this, NoConnectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_up,R.anim.remain_steady);
    }

    /***********************
     * <p/>
     * FUNCTION - REST WRAPPER SUCCESS CALLBACK
     */

    @Override
    public void onSuccess(JSONObject obj, String event) {

        // Cached chain: countries succeeds while loadingAccount is true, account is requested, and
        // its "account" event then calls updateUserInterface. New chain: event_age_group clears
        // the flag and requests countries, whose success goes straight to updateUserInterface.
        if (event.equalsIgnoreCase("event_countries")) {
            if (loadingAccount) {
                try {
                    wrapper.account();
                } catch (JSONException e) {
                    Log.e(MainActivity.TAG, e.toString());
                }
            } else {
                updateUserInterface();
            }
        }

        if (event.equalsIgnoreCase("account")) {
            updateUserInterface();
        }

        if (event.equalsIgnoreCase("event_age_group")) {

            try {
                loadingAccount = false;
                wrapper.countries();
            } catch (JSONException e) {
                Log.e(MainActivity.TAG, e.toString());
            }
        }
    }

    /***************************************
     * <p/>
     * FUNCTION -  REST WRAPPER FAILURE CALLBACK
     */
    @Override
    public void onFailure(JSONObject errorResponse) {
        // A failed request of the cached-session chain, such as the account load, drops to a blank
        // user and starts the new-session chain once; a failure in that chain leaves for the
        // no-connection screen, whose retry restarts the splash.
        Log.e(TAG, errorResponse.toString());

        // The user is reset before branching, so both outcomes start from a blank User.
        FakeDB.getInstance().setCurrentUser(new User());
        if (!loadingAccount) {
            noConnectionDetected();
            return;
        }
        // Cleared before ageGroups so that a second failure takes the no-connection branch above
        // instead of retrying again.
        loadingAccount = false;

        try {
            wrapper.ageGroups();
        } catch (JSONException e1) {
            Log.e(TAG, e1.toString());
        }
    }

    /**
     * Logged-in users get their own language before the offer screen; others go to onboarding.
     * The splash always finishes.
     */
    private void updateUserInterface() {
        if (FakeDB.getInstance().getLogged()) {
            // Only a logged-in session is serialized here; a logged-out run leaves whatever is
            // stored untouched.
            FakeDB.saveSerialDatabase(_context);
            // Called before goToScreen, so whatever it changes is already in place when the offer
            // screen starts.
            Utils.updateLanguage(this, FakeDB.getInstance().getCurrentUser().getLanguage());
            goToScreen(OfferScreenActivity.class);
        } else {
            goToScreen(HowToUseOneActivity.class);
        }

        finish();
    }
}

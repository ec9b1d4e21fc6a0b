/*
 * Lets a user who is not logged in set a region, either from the device's network location or
 * through the manual screen, SetLocationTwoActivity. The button first calls LocalisationEnabled,
 * which stores the location service in locationManager. When the network provider is off, it shows
 * a dialog offering the settings screen or manual entry. With the provider on, the last known
 * network fix is sent to the region lookup, and the reply is parsed into a Region on the current
 * user before ChoosenLocationActivity opens. With no known fix, a toast appears and the manual
 * screen opens instead.
 */
package com.bravolin.zweet.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bravolin.zweet.R;
import com.bravolin.zweet.model.Region;
import com.bravolin.zweet.tools.GPSTracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetLocationOneActivity extends BaseZweetClassNotLoggedIn {

    GPSTracker gps;
    private String _region;
    private String _country;

    Button btnSetYourLocation;
    Intent intent;
    private ProgressDialog p;
    String errorMessageLocation = new String();

    /**
     * The coordinates start at 0 and are filled from the first usable fix, and later clicks reuse
     * them.
     */
    double _lat;
    double _long;

    private LocationManager locationManager;
    public Dialog noGpsDialogue;
    Location loc;
    public boolean enabled = false;

    /**
     * Request code passed to startActivityForResult when the location settings screen is opened.
     */
    final int _ACTIONSETTINGS = 453;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_location_one);

        TextView txtFindSome = (TextView) findViewById(R.id.tv_find_some);
        TextView tvChooseAnotherLocation = (TextView) findViewById(R.id.tv_choose_another_location);
        SpannableString content = new SpannableString(getString(R.string.or_set_your_location_manually));
        // The underline covers the whole manual-location text, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, getString(R.string.or_set_your_location_manually).length(), 0);
        tvChooseAnotherLocation.setText(content);
        tvChooseAnotherLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context, SetLocationTwoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        txtFindSome.setTypeface(tf);

        btnSetYourLocation = (Button)findViewById(R.id.btn_set_your_location);

        btnSetYourLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LocalisationEnabled()) {
                    // A click listener already runs on the UI thread, so runOnUiThread runs this
                    // Runnable immediately.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The button stays disabled while the region lookup is pending, so
                            // repeated taps don't send several requests; onSuccess and the dialog
                            // onClick turn it back on.
                            btnSetYourLocation.setEnabled(false);
                            // locationManager is set by LocalisationEnabled just before this, so
                            // this code must run only after that call has returned true.
                            loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (loc != null) {
                                // The coordinates are replaced only when either one is exactly 0,
                                // so a fix taken on an earlier click is kept. A real fix that lies
                                // on the equator or the prime meridian also counts as unset.
                                if (_lat == 0 || _long == 0) {
                                    _lat = loc.getLatitude();
                                    _long = loc.getLongitude();
                                }
                                btnSetYourLocation.setEnabled(false);
                                Log.e("LATITUDE : ", "-----" + _lat);
                                try {
                                    // The lookup reply arrives in onSuccess or onFailure.
                                    wrapper.viewRegionforLatitudeAndLongitude(_lat, _long);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(_context, R.string.sorry__your_location_could_not_be_determined__nplease_set_your_location_manually_, Toast.LENGTH_LONG).show();
                                goToScreen(SetLocationTwoActivity.class);
                                finish();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onSuccess(JSONObject obj, String event) {

        if(obj.length() < 0){
            showAlertBox(errorMessageLocation, getString(R.string.error));
        }else{

            Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'hh:mm").create();
            // The whole reply object is parsed as a Region and stored on the current user before
            // the next screen opens.
            fakedb.getCurrentUser().setRegion(g.fromJson(obj.toString(), Region.class));

            intent = new Intent(SetLocationOneActivity.this, ChoosenLocationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        btnSetYourLocation.setEnabled(true);

    }

    @Override
    public void onFailure(JSONObject errorResponse) {
        // The raw error JSON becomes the alert message, and the button stays disabled until
        // onClick runs.
        showAlertBox(errorResponse.toString(), getString(R.string.error));
    }

    /**
     * Dialog button handler: whichever button is pressed, it re-enables the location button and
     * sends the user to manual entry.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        btnSetYourLocation.setEnabled(true);
        intent = new Intent(SetLocationOneActivity.this, SetLocationTwoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Returns true when the network location provider is enabled. Otherwise it shows the
     * enable-location dialog and returns false, so the caller does nothing more until the user
     * picks settings or manual entry. It also assigns locationManager, which the click handler
     * relies on.
     */
    public boolean LocalisationEnabled() {
        boolean result = true;
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // This fix is only logged; the click handler reads the last known location again.
        loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Log.e("ENABLED", "------------- " + enabled);
        Log.e("LOC", "------------- " + loc);

        if (!enabled) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.enable_location_title);
            alertDialog
                    .setMessage(R.string.determining_your_current_location_cannot_be_performed_at_this_time_because_location_services_are_not_enabled_);

            alertDialog.setPositiveButton(R.string.settings_lowercase,new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog,int which) {
                    dialog.dismiss();
                    Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // The settings screen is opened for a result under the _ACTIONSETTINGS request
                    // code.
                    startActivityForResult(callGPSSettingIntent,_ACTIONSETTINGS);
                }
            });
            alertDialog.setNegativeButton(R.string.set_your_location_manually, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    dialog.dismiss();
                    goToScreen(SetLocationTwoActivity.class);
                    finish();
                }
            });
            alertDialog.show();
            result = false;
        }

        return result;
    }

    @Override
    public void onBackPressed(){
        // Back returns to the sign-in choice screen rather than to the previous activity.
        intent = new Intent(SetLocationOneActivity.this, ChooseFacebookOrEmailSignInActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}

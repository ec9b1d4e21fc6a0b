/*
 * Lists the offers open right now for the receipt being submitted, lets the user pick from them,
 * and then moves on to the survey. onCreate reads the receipt total from fakedb, fires
 * wrapper.offers() when online, and wires the back and submit buttons. The result arrives through
 * onSuccess, which filters the offers held in fakedb and only then creates and binds the adapter.
 * Submit turns the adapter's checked product into JSON and sends it to SurveyActivity with the
 * photo count and the promotion total. Back empties the temp capture folder and returns to the
 * capture screen.
 */
package com.bravolin.zweet.controller;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appboy.Appboy;
import com.bravolin.zweet.R;
import com.bravolin.zweet.model.MiniProducts;
import com.bravolin.zweet.model.Offer;
import com.bravolin.zweet.model.Receipt;
import com.bravolin.zweet.ui.LazyAdapterCheck;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferCheckList extends BaseZweetListClass {
    /**
     * Offers that passed the date, sold-out and redeemed filter in onSuccess. The list is only
     * appended to and never cleared, so each onSuccess call adds its matches again.
     */
    private List<Offer> availableOffer = new ArrayList<Offer>();
    private LazyAdapterCheck adapter;
    private ImageView btnBack;
    private TextView tvSubmit;
    /**
     * Folder under external storage that holds temporary captures; the back button empties it.
     */
    private File directory;
    private Receipt r;
    private Bundle bundle;
    /**
     * Receipt total forwarded to the survey screen, or an empty string when the total is the text
     * "0.0".
     */
    private String promotion_string;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_details_check);
        Appboy.getInstance(_context).logCustomEvent("Begin Receipt Submission");


        promotion_string = "";
        directory = new File(Environment
                .getExternalStorageDirectory(), "zweet/temp");
        r = fakedb.getReceipt();

        // The match is on the exact text "0.0", ignoring letter case. A total of "12.50" is passed
        // on as "12.50", while "0.0" leaves promotion_string empty. A zero written another way,
        // such as "0.00", is passed on unchanged.
        if (!r.getTotal().equalsIgnoreCase("0.0")) {
            promotion_string = r.getTotal();
        }

        // With no connection no request is made, so adapter stays null and a tap on submit only
        // shows the "select an offer" toast.
        if (cd.isConnectingToInternet()) {
            try {

                // The dialog is dismissed in onSuccess, or in onFailure when the request fails.
                m_ProgressDialog = ProgressDialog.show(this, "Please wait...", "Retrieving data ...", true);

                // The result comes back through onSuccess or onFailure, not as a return value.
                wrapper.offers();

            } catch (JSONException e1) {
                e1.printStackTrace();
                // Reached when offers() throws after the dialog was shown, so the dialog does not
                // stay on screen.
                m_ProgressDialog.dismiss();
            }
        }


        // BACK ROUND TO CAPTURE SCREEN
        btnBack = (ImageView) findViewById(R.id.btnBackCheck);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // clear the temp folder
                if (directory.isDirectory()) {
                    // list() returns null when the folder cannot be read, and the loop condition
                    // guards against that. Only direct entries are removed; File.delete on a
                    // non-empty subfolder just returns false.
                    String[] children = directory.list();
                    for (int i = 0; children != null && i < children.length; i++) {
                        new File(directory, children[i]).delete();
                    }
                }

                Intent myIntent = new Intent(OfferCheckList.this,
                        CaptureReceiptActivity.class);
                // CLEAR_TOP reuses an existing CaptureReceiptActivity by dropping the activities
                // above it instead of stacking another copy, and finish() closes this screen too.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                finish();
            }
        });
        // Incoming extras are kept so that submit can pass the same numPhoto value through.
        bundle = this.getIntent().getExtras();
        // Submit Button OnClick Listener
        tvSubmit = (TextView) findViewById(R.id.submitTxtButton);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Appboy.getInstance(_context).logCustomEvent("Offers Selection Submit button tapped");

                // The adapter returns null when no offer is checked, and that null is what
                // triggers the warning toast; a list not loaded yet counts the same.
                MiniProducts mps = adapter == null ? null : adapter.getCheckedProduct();

                if (mps == null) {
                    Toast.makeText(OfferCheckList.this,
                            _context.getResources().getString(R.string.please_select_at_least_an_offer_from_the_list_),
                            Toast.LENGTH_SHORT).show();
                } else {


                    Intent myIntent = new Intent(OfferCheckList.this,
                            SurveyActivity.class);
                    Bundle extras = new Bundle();

                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    // The checked product crosses the Intent as a JSON string under
                    // "selectedProduct" rather than as a Parcelable.
                    String selectedProduct = gson.toJson(mps);

                    extras.putString("selectedProduct", selectedProduct);
                    // Copied as received; Bundle.getString gives null here when the caller set no
                    // numPhoto.
                    extras.putString("numPhoto", bundle.getString("numPhoto"));
                    extras.putString("promotion_string", promotion_string);
                    myIntent.putExtras(extras);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(myIntent);
                    finish();
                }
            }
        });
    }

    /**
     * Row taps are ignored at the activity level; the only selection submit reads is the adapter's
     * getCheckedProduct.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    }



    /**
     * Ignores obj and event and works from the offers held in fakedb. An offer is kept only when
     * between() accepts the current time against its availability window and the offer is neither
     * sold out nor redeemed.
     */
    @Override
    public void onSuccess(JSONObject obj, String event) {

        for (Offer offer : fakedb.getOffers().getOffers()) {
            Date now = new Date();
            Date availableFrom = offer.getAvailableFrom();
            Date availableUntil = offer.getAvailableUntil();
            // For example, an offer that is inside its window but sold out is skipped, and so is
            // one already redeemed.
            if (between(now, availableFrom, availableUntil) && !offer.isSoldOut() && !offer.isRedeemed()) {
                availableOffer.add(offer);

            }
        }
        // The adapter is created here rather than in onCreate, so the list stays empty and taps on
        // submit only show the toast until this runs.
        adapter = new LazyAdapterCheck(this, R.layout.list_check_multi_redemption, availableOffer);
        super.setListAdapter(adapter);

        // Dismissed only after the adapter is bound, so the rows are in place when the spinner
        // goes away.
        m_ProgressDialog.dismiss();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(JSONObject errorResponse) {
        // A failed request only closes the dialog; adapter stays null, so the list remains empty
        // and submit keeps showing the toast.
        m_ProgressDialog.dismiss();
    }
}

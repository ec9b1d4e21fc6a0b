/*
 * Lets the user choose among the offers open right now for a receipt and hands that choice to the
 * survey step. The adapter is bound to the availableOffer list in onCreate, before
 * wrapper.offers() is fired. onSuccess then fills that same list in place and asks the adapter to
 * redraw. Each row tap toggles the row's checkbox together with the Offer's selected flag. Submit
 * checks those flags, then turns the adapter's checked product into JSON for SurveyActivity. Back
 * clears the temp capture folder and returns to CaptureReceiptActivity.
 */
package com.bravolin.zweet.controller;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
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

public class OfferCheckListNew extends BaseZweetListClass {
    /**
     * Backing list shared with the adapter from onCreate onward. onSuccess appends to it in place,
     * and the selected flags that submit reads live on these Offer objects.
     */
    private List<Offer> availableOffer = new ArrayList<Offer>();
    private LazyAdapterCheck adapter;
    private ImageView btnBack;
    private TextView tvSubmit;
    private File directory;
    private Receipt r;
    private Bundle bundle;
    /**
     * Receipt total handed on to the survey, or "" when the total reads "0.0".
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

        // A total of "7.99" is forwarded as "7.99". Only the exact text "0.0", ignoring letter
        // case, leaves the string empty.
        if (!r.getTotal().equalsIgnoreCase("0.0")) {
            promotion_string = r.getTotal();
        }


        // Bound before the request, so the list view exists, empty, from the start; onSuccess only
        // adds rows and refreshes. When offline the list stays empty, and every submit ends at the
        // toast.
        adapter = new LazyAdapterCheck(this, R.layout.list_check_multi_redemption, availableOffer);
        super.setListAdapter(adapter);

        if (cd.isConnectingToInternet()) {
            try {

                m_ProgressDialog = ProgressDialog.show(this, "Please wait...", "Retrieving data ...", true);

                // Results arrive through onSuccess or onFailure, and each of them closes the
                // dialog.
                wrapper.offers();

            } catch (JSONException e1) {
                e1.printStackTrace();
                // Closes the dialog when offers() throws, since it would otherwise stay up.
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
                    // list() can return null for an unreadable folder, and the loop guard covers
                    // that. Only the folder's direct entries are deleted.
                    String[] children = directory.list();
                    for (int i = 0; children != null && i < children.length; i++) {
                        new File(directory, children[i]).delete();
                    }
                }

                Intent myIntent = new Intent(OfferCheckListNew.this,
                        CaptureReceiptActivity.class);
                // CLEAR_TOP reuses an existing capture screen instead of stacking a new one, and
                // finish() removes this list.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                finish();
            }
        });
        // Kept for submit, which copies numPhoto from it.
        bundle = this.getIntent().getExtras();
        // Submit Button OnClick Listener
        tvSubmit = (TextView) findViewById(R.id.submitTxtButton);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Appboy.getInstance(_context).logCustomEvent("Offers Selection Submit button tapped");

                // Selection is judged from the Offer flags set in onListItemClick, not by asking
                // the adapter.
                boolean selectedOffer = false;

                // Stops at the first selected offer. With an empty list, for example before
                // onSuccess has run, the flag stays false.
                for (int i = 0; i < availableOffer.size(); i++)
                {
                    if(availableOffer.get(i).getSelected())
                    {
                        selectedOffer = true;
                        break;
                    }
                }

                if (!selectedOffer) {
                    Toast.makeText(OfferCheckListNew.this,
                            _context.getResources().getString(R.string.please_select_at_least_an_offer_from_the_list_),
                            Toast.LENGTH_SHORT).show();
                } else {


                    Intent myIntent = new Intent(OfferCheckListNew.this,
                            SurveyActivity.class);
                    Bundle extras = new Bundle();

                    // Reached only when at least one Offer has its flag set. The JSON sent is
                    // whatever getCheckedProduct returns.
                    MiniProducts mps = adapter.getCheckedProduct();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    String selectedProduct = gson.toJson(mps);

                    extras.putString("selectedProduct", selectedProduct);
                    // Copied as received; it is null when the caller gave no numPhoto.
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

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // Takes the Offer from the list's own adapter at the tapped position and flips the row
        // checkbox and the Offer's selected flag together, keeping them in step. For example,
        // tapping an unchecked row checks it and marks the Offer selected; tapping it again clears
        // both.
        Offer o = (Offer) l.getAdapter().getItem(position);
        // The checkbox is looked up inside the tapped row view, so only that row changes.
        CheckBox checkbox = (CheckBox) v.findViewById(R.id.checkListItem);


        if(!checkbox.isChecked())
        {
            checkbox.setChecked(true);
            o.setSelected(true);
        }
        else
        {
            checkbox.setChecked(false);
            o.setSelected(false);
        }

        adapter.setNotifyOnChange(true);
        // Redraws the rows from the list items after the flag change.
        adapter.notifyDataSetChanged();
    }



    /**
     * Ignores obj and event and reads the offers held in fakedb. It keeps each offer for which
     * between() accepts the current time against its availability window and that is neither sold
     * out nor redeemed. Matches are appended to the list the adapter already holds, so a repeated
     * call adds them again.
     */
    @Override
    public void onSuccess(JSONObject obj, String event) {

        for (Offer offer : fakedb.getOffers().getOffers()) {
            Date now = new Date();
            Date availableFrom = offer.getAvailableFrom();
            Date availableUntil = offer.getAvailableUntil();
            if (between(now, availableFrom, availableUntil) && !offer.isSoldOut() && !offer.isRedeemed()) {
                availableOffer.add(offer);
            }
        }

        m_ProgressDialog.dismiss();
        // The adapter already wraps availableOffer, so this refresh is what makes the new rows
        // appear.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(JSONObject errorResponse) {
        // Only closes the dialog; the list stays as it was, empty on a first load.
        m_ProgressDialog.dismiss();
    }
}

/*
 * Shows one offer's image, price, description and requirement, taken from the extras the screen
 * was started with. Two tabs switch the description between the offer text and the product text.
 * The camera button moves on to TipsForCapturingActivity only for a confirmed user; otherwise it
 * requests account data and opens the confirmation box. onResume sends the user back to
 * MainActivity when the device is offline or fakedb is missing, and it refreshes account data
 * while the user is unconfirmed. onSuccess reacts only to the confirmation_resend event, by
 * showing a toast.
 */
package com.bravolin.zweet.controller;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appboy.Appboy;
import com.bravolin.zweet.R;
import com.bravolin.zweet.api.ApiWrapper;
import com.bravolin.zweet.controller.helper.AppStatus;
import com.bravolin.zweet.controller.helper.CustomBox;
import com.bravolin.zweet.controller.helper.ImageLoader;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class OfferDetailsActivity extends BaseZweetClass {
    private ImageLoader imgLoader;
    private TextView txtPrice, txtRequiremnt, txtEarn;
    private TextView btnDetailTitle, btnOffer, btnProduct;
    private TextView txtName, txtExtra;
    private ImageView btnCam, btnBack, imgDetails;
    /**
     * Extras are read in onCreate and read again by the two tabs, which reload txtExtra or
     * txtProduct on each tap.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_details);

        Appboy.getInstance(_context).logCustomEvent("Offer Details Screen viewed");

        // Replaces the wrapper field with one built from this activity; every account() call in
        // this class goes through it.
        wrapper = new ApiWrapper(this);

        bundle = this.getIntent().getExtras();
        imgLoader = new ImageLoader(this);
        btnCam = (ImageView) findViewById(R.id.btnCamDetail);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnDetailTitle = (TextView) findViewById(R.id.txtOfferDetial);
        imgDetails = (ImageView) findViewById(R.id.imgDetail);
        txtName = (TextView) findViewById(R.id.txtTitleDetail);
        txtPrice = (TextView) findViewById(R.id.txtPriceDetail);
        txtExtra = (TextView) findViewById(R.id.txtMainDetail);
        txtRequiremnt = (TextView) findViewById(R.id.txtRequirement);

        btnOffer = (TextView) findViewById(R.id.btnOfferDetail);
        btnProduct = (TextView) findViewById(R.id.btnProductDetail);

        // SET TEXT DETAILS
        txtPrice.setText("$ " + bundle.getString("txtAmount"));
        txtName.setText(bundle.getString("txtDetail"));
        txtExtra.setText(bundle.getString("txtExtra"));
        txtRequiremnt.setText(bundle.getString("txtRequirement"));



        // A width of 0 in resize keeps the image's aspect ratio while fixing its height at
        // offer_details_max_image_size pixels.
        Picasso.with(_context)
                .load(bundle.getString("imgDetail"))
                .resize(0, getResources().getDimensionPixelSize(R.dimen.offer_details_max_image_size))
                .into(imgDetails);



        txtEarn = (TextView) findViewById(R.id.txtEarn);
        // Loaded from app assets; createFromAsset throws if the file is absent, which would end
        // onCreate here.
        String fontPath = "fonts/National-BoldItalic.otf";
        Typeface tf = (Typeface.createFromAsset(getAssets(), fontPath));
        txtEarn.setTypeface(tf);
        txtPrice.setTypeface(tf);
        // Offer tab: shows the requirement line and the txtExtra text, styles itself as the active
        // half, and sets the product tab to its inactive look.
        btnOffer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                txtRequiremnt.setVisibility(View.VISIBLE);

                btnProduct.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.shape_right));
                btnProduct.setTextColor(Color
                        .parseColor("#d9412e"));
                btnOffer.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.shape_left_touch));
                btnOffer.setTextColor(Color
                        .parseColor("#FFFFFF"));

                txtExtra.setText(bundle.getString("txtExtra"));
            }
        });

        // Product tab: the mirror of the offer tab. It hides the requirement and shows the
        // txtProduct extra in the same text view.
        btnProduct.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                txtRequiremnt.setVisibility(View.GONE);

                btnProduct.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.shape_right_touch));
                btnProduct.setTextColor(Color
                        .parseColor("#FFFFFF"));
                btnOffer.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.shape_left));
                btnOffer.setTextColor(Color
                        .parseColor("#d9412e"));
                txtExtra.setText(bundle.getString("txtProduct"));
            }
        });

        // CLOSE THIS ACTIVITY
        btnDetailTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnCam.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirmed users go on to the capture tips. CLEAR_TOP drops any screens above an
                // existing instance, and finish() closes this one.
                if (fakedb.getCurrentUser().getConfirmed()) {
                    Intent myIntent = new Intent(OfferDetailsActivity.this,
                            TipsForCapturingActivity.class);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(myIntent);
                    finish();
                } else {
                    try {
                        // For an unconfirmed user the account is requested again and the
                        // confirmation box opens at once. A failure of the call is only logged,
                        // and the box still appears.
                        wrapper.account();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CustomBox.confirmation(_context, fakedb, wrapper);
                }
            }
        });

    }

    /**
     * Only the confirmation_resend event shows feedback here; every other event, account results
     * included, passes silently.
     */
    @Override
    public void onSuccess(JSONObject obj, String event) {

        if ("confirmation_resend".equals(event)) {
            Toast.makeText(getApplicationContext(),
                    "The confirmation email has been sent successfully",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Failures, including those of account() calls, leave the screen unchanged.
     */
    @Override
    public void onFailure(JSONObject errorResponse) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs each time the screen returns. Offline: go to MainActivity. Online with fakedb null:
        // go to MainActivity. Online with no user, or a confirmed one: nothing happens. Online
        // with an unconfirmed user: account() is requested again.
        if (AppStatus.getInstance(this).isOnline(this)) {
            if (fakedb != null) {
                if (fakedb.getCurrentUser() != null) {
                    if (!fakedb.getCurrentUser().getConfirmed()) {
                        try {
                            wrapper.account();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else {
                // Same exit as the offline branch, with CLEAR_TOP and finish() so this screen does
                // not stay behind MainActivity.
                Intent myIntent = new Intent(OfferDetailsActivity.this,
                        MainActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                finish();
            }
        } else {
            Intent myIntent = new Intent(OfferDetailsActivity.this,
                    MainActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes only this screen, the same as the back and title buttons, and starts no
        // other activity.
        finish();
    }
}

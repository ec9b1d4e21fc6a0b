/*
 * Shows one reward from the intent extras (id, title, cost, long description, image URL) and how
 * close the user's available points are to its cost. The redeem button stays visible only when the
 * points reach the cost. A confirmed user who taps it gets the reward dialog from RewardPopUp,
 * while an unconfirmed user triggers an account reload instead. In onSuccess, a reward_request
 * reply sets rewardRequested and reloads the account, and only the account reply that follows
 * shows the success box. Failures, being offline, a missing FakeDB and Back all return to
 * RewardsActivity.
 */
package com.bravolin.zweet.controller;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appboy.Appboy;
import com.bravolin.zweet.R;
import com.bravolin.zweet.api.ApiWrapper;
import com.bravolin.zweet.controller.helper.AppStatus;
import com.bravolin.zweet.db.FakeDB;
import com.bravolin.zweet.tools.RewardPopUp;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class RewardDetailsActivity extends BaseZweetClass {


    private Bundle bundle;
    private TextView percentText;
    private TextView txtName;
    private TextView txtCapture;
    private TextView txtExtra;
    private TextView btnDetailTitle;
    private ImageView btnRedeemReward;
    private ImageView btnBack;
    private ImageView imgDetails;
    private ProgressBar progressBar;
    /** Set by a reward request's reply, so only the account reload that follows it shows the success box. */
    private boolean rewardRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_details);

        // AppBoy Report
        Appboy.getInstance(_context).logCustomEvent("Offer Details Screen viewed");

        wrapper = new ApiWrapper(this);
        final int avaliblePoints = FakeDB.getInstance().getCurrentUser().getAvailable_points();
        bundle = this.getIntent().getExtras();
        btnRedeemReward = (ImageView) findViewById(R.id.btnRedeemReward);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnDetailTitle = (TextView) findViewById(R.id.txtOfferDetial);
        imgDetails = (ImageView) findViewById(R.id.imgDetail);
        txtName = (TextView) findViewById(R.id.txtTitleDetail);
        txtCapture = (TextView) findViewById(R.id.txtCapture);
        txtExtra = (TextView) findViewById(R.id.txtMainDetail);

        progressBar = (ProgressBar)findViewById(R.id.progressBarReward);
        // The cost extra is a string that must parse as an integer, and it becomes the bar's
        // maximum so the points fill the bar in proportion.
        progressBar.setMax(Integer.valueOf(bundle.getString("txtCost")));
        progressBar.setProgress(avaliblePoints);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progress_bar));
        percentText = (TextView)findViewById(R.id.percentProgress);

        // Dividing by a Double keeps the fraction: 150 points against a cost of "200" gives 0.75 *
        // 100 = 75, where integer division would give 0. With 250 points the result is 125, which
        // is capped to 100 below.
        int percent = (int) (avaliblePoints / Double.valueOf(bundle.getString("txtCost")) * 100);

        if(percent >=100){
            percent = 100;
            txtCapture.setText(getResources().getString(R.string.reward_detail_button_redeem));
        }
        else{
            // INVISIBLE hides the redeem button but keeps its layout space, so the screen's
            // arrangement is the same whether or not the user can redeem.
            btnRedeemReward.setVisibility(View.INVISIBLE);
            txtCapture.setText(getResources().getString(R.string.reward_detail_button_not_enough_points));
        }

        percentText.setText(percent+ " %");
        txtName.setText(bundle.getString("txtTitle"));
        txtExtra.setText(bundle.getString("longDescription"));

        int imageHeight = getResources().getDimensionPixelSize(R.dimen.offer_details_max_image_size);
        // A width of 0 lets Picasso scale the image to the fixed height while keeping its aspect
        // ratio.
        Picasso.with(_context).load(bundle.getString("imgDetail"))
                .resize(0, imageHeight)
                .into(imgDetails);

        String fontPath = "fonts/National-BoldItalic.otf";
        Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);

        txtCapture.setTypeface(tf);

        btnDetailTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title only finishes this screen, whereas the back arrow starts
                // RewardsActivity again.
                finish();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RewardsActivity finishes itself in onPause, so this starts a fresh instance that
                // requests the rewards again.
                Intent intent = new Intent(_context, RewardsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        btnRedeemReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fakedb.getCurrentUser().getConfirmed()) {
                    // The reward id is turned into a string by appending an empty string to it.
                    RewardPopUp.showRewardDialog(bundle.getString("txtTitle"), fakedb.getCurrentUser().getEmail(), bundle.getInt("id") + "", wrapper, _context);
                } else {
                    try {
                        // For an unconfirmed user this only reloads the account, and its reply
                        // shows no success box unless a reward request has already been answered.
                        wrapper.account();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onSuccess(JSONObject obj, String event) {

        // The reply to the reward request does not show success by itself; it chains an account
        // call, and the success box waits for that reply.
        if (event == "reward_request") {
            try {
                rewardRequested = true;
                wrapper.account();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (event == "account" && rewardRequested) {
            RewardPopUp.showRewardDialogSuccess(_context);
        }

    }

    @Override
    public void onFailure(JSONObject errorResponse) {
        // A failed call of any kind leaves this screen for the rewards list.
        Intent intent = new Intent(this, RewardsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    @Override
    public void onResume() {
        super.onResume();

        // While online, each resume re-requests the account when the current user exists and is
        // unconfirmed, and a confirmed or absent user makes no call.
        if(AppStatus.getInstance(this).isOnline(this)){
            if(fakedb != null){
                if (fakedb.getCurrentUser() != null && !fakedb.getCurrentUser().getConfirmed()) {
                    try {
                        wrapper.account();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else{
                Intent intent = new Intent(this, RewardsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
        else{
            // When offline, the screen is left at once, just as it is when FakeDB is missing.
            Intent intent = new Intent(this, RewardsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed(){

        Intent intent = new Intent(this, RewardsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}

/*
 * Works the same way as the plain earned-points screen and adds a promotion line. It logs a
 * "Complete Receipt Submission" Appboy event, clears the direct entries of zweet/temp on external
 * storage, and shows the "totales" amount and the "points" text from the intent extras. The
 * "promotion_string" extra is parsed and formatted into the promo_text resource. It sets the
 * ShowRate flag in the "apprater" preferences. The button and the back key open
 * OfferScreenActivity, and pausing closes the screen.
 */
package com.bravolin.zweet.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.appboy.Appboy;
import com.bravolin.zweet.R;
import com.bravolin.zweet.ZweetApplication;
import com.bravolin.zweet.controller.helper.Utils;

import java.io.File;

public class EarnedZweetPointsPromotion extends BaseZweetClass  {


	private Bundle bundle;
	private TextView amount;
	private TextView points;
	private TextView promotion;
	private Button seeMore;
	private File directory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_earn_zweet_cash_promo);

		Appboy.getInstance(this).logCustomEvent("Complete Receipt Submission");
		// Get tracker.
		ZweetApplication application = (ZweetApplication) getApplication();
		application.getTracker(ZweetApplication.TrackerName.APP_TRACKER);

		directory = new File(Environment.getExternalStorageDirectory(), "zweet/temp");
		if (directory.isDirectory())
		{
		    String[] children = directory.list();
		    for (int i = 0; children != null && i < children.length; i++)
		    {
		        new File(directory, children[i]).delete();
		    }
		}

		bundle = getIntent().getExtras();
		amount = (TextView) findViewById(R.id.spare_of);
		String total = bundle.getString("totales");
		// A missing or non-numeric total is shown as the formatted 0.0 instead of failing.
		Double totalD = 0.0;
		try {
			totalD = Double.parseDouble(total);
		} catch (Exception e) {
			  // Do nothing
			}
		amount.setText(Utils.formatAmount(totalD));

		points = (TextView) findViewById(R.id.points_earned);
		points.setText(bundle.getString("points"));
		
		promotion = (TextView) findViewById(R.id.textView);
		String promotion_string = bundle.getString("promotion_string");
		
		// Parsed like the total: "5" is shown as the formatted 5.0, while a missing or unparsable
		// value is shown as the formatted 0.0.
		Double prmotionD = 0.0;
		try {
			prmotionD = Double.parseDouble(promotion_string);
		} catch (Exception e) {
			  // Do nothing
			}	
		// The formatted amount fills the placeholder in promo_text, so the resource needs exactly
		// one string placeholder for the text to read correctly.
		String promoText = String.format(getResources().getString(R.string.promo_text),Utils.formatAmount(prmotionD));
		promotion.setText(promoText);

		SharedPreferences prefs = getSharedPreferences("apprater", MODE_PRIVATE);
		prefs.edit().putBoolean("ShowRate", true).commit();

		seeMore = (Button) findViewById(R.id.btn_see_more);
		seeMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

		        Intent intent = new Intent(EarnedZweetPointsPromotion.this,OfferScreenActivity.class);
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

	}

	@Override
	public void onBackPressed() {
        Intent intent = new Intent(EarnedZweetPointsPromotion.this,OfferScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closing on pause keeps this one-time confirmation from reappearing when the app is
		// resumed.
		finish();
	}

}

/*
 * Shows survey questions for the products chosen on the previous screen, then adds one match per
 * product to the current receipt and posts it. onCreate parses the "selectedProduct" JSON extra
 * and splits the products into those the list shows and those it does not. Submit, Skip, or an
 * empty survey list all lead to generateMatchAndCallApi, which builds the matches, shows progress
 * and starts the update. onSuccess then steps through the API events: the receipt is stored, then
 * marked done, and "receiptUploaddone" moves on to a points screen. A "pictureUpload" local
 * broadcast also marks the receipt done.
 */
package com.bravolin.zweet.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appboy.Appboy;
import com.bravolin.zweet.R;
import com.bravolin.zweet.api.ApiWrapper;
import com.bravolin.zweet.model.Match;
import com.bravolin.zweet.model.MiniProduct;
import com.bravolin.zweet.model.MiniProducts;
import com.bravolin.zweet.model.Offer;
import com.bravolin.zweet.model.Receipt;
import com.bravolin.zweet.ui.LazyAdapterSurvey;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyActivity extends BaseZweetClass {
	
	private TextView btnSurvey;
	private TextView btnSkip;
	private ListView list;
	private LazyAdapterSurvey adapter;
	private MiniProducts mps;
	private RelativeLayout pleaseShow;
	private Bundle extras;

	private TextView uploadingReceipt;
	private TextView noOfReceipts;
	private TextView countManyPhotos;
	private Receipt r;
	private Match match;
	private ProgressBar progressPhoto;
	private String promotionString;

	
	/**
	 * Only products with a usable first question go here, in the same order the adapter shows
	 * them, so list row i and answers index i refer to the same product.
	 */
	private ArrayList<MiniProduct> mpsItemsToShow = new ArrayList<MiniProduct>();
	/**
	 * Products without a usable survey; they still get a match, with an empty answer list.
	 */
	private ArrayList<MiniProduct> mpsItemsNotToShow = new ArrayList<MiniProduct>();
	
	public static final String KEY_ID = "id";
	public static final String KEY_IMAGE_URL = "image_url";
	public static final String KEY_SUMMARY = "summary";
	public static final String KEY_CHECKED = "checked";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered for the activity's whole life and removed in onDestroy; each "pictureUpload"
		// broadcast marks the receipt done.
		LocalBroadcastManager.getInstance(_context).registerReceiver(mMessageReceiver,	new IntentFilter("pictureUpload"));
		wrapper = new ApiWrapper(this);
		setContentView(R.layout.activity_survey);
		btnBack = (ImageView) findViewById(R.id.btnBackCheck);
		btnSurvey = (TextView) findViewById(R.id.btnSurvey);
		btnSkip = (TextView) findViewById(R.id.btnSkip);
		uploadingReceipt = (TextView) findViewById(R.id.uploadingReceipt);
		noOfReceipts = (TextView) findViewById(R.id.noOfReceipts);
		// The receipt whose match list generateMatchAndCallApi appends to and which is sent to the
		// API.
		r = fakedb.getReceipt();

		// ************** CHECK TA GET THE DATA FROM PREVIOUS CLASS ****************** //
		
		extras = getIntent().getExtras();
		// "selectedProduct" carries the MiniProducts JSON; "promotion_string" later decides which
		// points screen opens.
		String raw = extras.getString("selectedProduct");
		promotionString = extras.getString("promotion_string");
		Log.v("SURVEY DATA", raw);
		// The pattern uses HH, the 24-hour field, so parsed dates are read on a 24-hour clock.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm").create();
		mps = gson.fromJson(raw, MiniProducts.class);
		// A product is shown only if it has at least one question and that first question has at
		// least one option; one question with zero options sends it to the not-shown list.
		for (MiniProduct mp : mps.getMps()) {
			if (mp.getSurveyQuestions().size() > 0
					&& mp.getSurveyQuestions().get(0).getSurveyOptions().size() > 0) {
				mpsItemsToShow.add(mp);
			} else {
				mpsItemsNotToShow.add(mp);
			}
		}

		list = (ListView) findViewById(R.id.surveyListYesNoCheck);
		pleaseShow = (RelativeLayout) findViewById(R.id.pleaseWaitShow);
		progressPhoto = (ProgressBar) findViewById(R.id.progressPhoto);

		countManyPhotos = (TextView) findViewById(R.id.howMuchPhotos);

		// ******* NOW MANAGES THE LISTINGS FROM HERE (SURVEY , RADIOCHECK BUTTONS ETC) ******* //
		
		adapter = new LazyAdapterSurvey(this, mpsItemsToShow, wrapper);
		// The adapter holds the user's answers, which generateMatchAndCallApi reads back by row
		// position.
		list.setAdapter(adapter);

		btnSurvey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Appboy.getInstance(_context).logCustomEvent("Offers Survey Submit button tapped");
				// Skip below makes the same call, so both send whatever answers the adapter holds
				// at that moment.
				generateMatchAndCallApi();
			}
		});
		
		btnSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Appboy.getInstance(_context).logCustomEvent("Offers Survey Skip button tapped");
				generateMatchAndCallApi();
				
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// ************ No SURVEYS FOR USER : WE HAVE TO ROUTE HIM TO THE NEXT PAGE (EARNEDZWEETSPOINTS) ********** //				
		
		if (mpsItemsToShow.size() == 0) {
			// Runs inside onCreate, so the receipt is posted without any user action and every
			// match gets "[]" answers.
			Appboy.getInstance(_context).logCustomEvent("Offers Survey Skipped, there are no offers with survey questions");
			generateMatchAndCallApi();
		}
		
	}

	@Override
	protected void onDestroy() {
	    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	    super.onDestroy();
	}
	
	// ************ GENERATING THE RECEIPT AND MATCHES THAT WILL BE CALLED ON API ************ //	
	
	private void generateMatchAndCallApi() {
		// Submit, Skip and the automatic submission all end here: no later tap adds the matches again.
		btnSurvey.setEnabled(false);
		btnSkip.setEnabled(false);
		// Serializes each answer ID list as a JSON array string, e.g. a list of 3 and 7 becomes
		// "[3,7]".
		Gson gson = new Gson();
		match = null;
		// Row index into the adapter, advanced once per shown product so it stays in step with
		// mpsItemsToShow.
		int i = 0;
		for (MiniProduct mp : mpsItemsToShow) {
			ArrayList<Integer> answers = adapter.getAnswerIDForSurvey(i++);
			String answersString = gson.toJson(answers);
			// Product ids are strings and must be decimal integers to become offer ids.
			Integer offerID = Integer.parseInt(mp.getId());
			match = new Match();
			Offer o = new Offer();
			o.setId(offerID);
			o.setAmoutChecked(mp.getAmoutChecked());
			match.setOffer(o);
			match.setAlready_purchased(false);
			match.setSurveyAnswers(answersString);
			r.getMatches().add(match);
		}
		for (MiniProduct mp : mpsItemsNotToShow) {
			Integer offerID = Integer.parseInt(mp.getId());
			match = new Match();
			Offer o = new Offer();
			o.setId(offerID);
			o.setAmoutChecked(mp.getAmoutChecked());
			match.setOffer(o);
			match.setAlready_purchased(false);
			// Same shape as an empty serialized answer list, so the server gets a JSON array
			// either way.
			match.setSurveyAnswers("[]");
			r.getMatches().add(match);
		}
		Log.i("Matchs", r.getMatches().toString());
		pleaseShow.setVisibility(View.VISIBLE);
		progressPhoto.setVisibility(View.VISIBLE);
		// ******* SETTING TEXT FOR "uploading 3 receipt "
		countManyPhotos.setText(extras.getString("numPhoto"));
		// The photo count picks the plural form, e.g. "1" gives the singular string and "3" the
		// plural one in English.
		int countReceipts = Integer.parseInt(extras.getString("numPhoto"));
		uploadingReceipt.setText(getResources().getQuantityString(R.plurals.uploading_receipts_plural, countReceipts));
		// ******** AND THEN DISPLAY NO OF RECEIPTS
		noOfReceipts.setText(getResources().getQuantityString(R.plurals.receipt_plural, countReceipts));
		// ******** AND NOW CALL API POSTS THIS DATA
		wrapper.updateReceiptMatchData(r, _context);
	}

	// *********** ON SUCCESS HANDLING OF API CALLS ************ //
		
	@Override
	public void onSuccess(JSONObject obj, String event) {
		super.onSuccess(obj, event);
		if (event.equals("match_updates")) {
			Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm").create();
			// Replaces the stored receipt with the server's version, parsed with the same date
			// pattern as onCreate.
			fakedb.setReceipt(g.fromJson(obj.toString(), Receipt.class));
		} else if (event.equals("receiptUploaddone")) {
			completedReceipt(obj);
		} else if (event.equals("match_updates_finish")) {
			// Both finish events below make the same call, marking the receipt done.
			wrapper.markCurrentReceiptDone(r, _context);
		} else if (event.equals("receiptUpload")) {
			wrapper.markCurrentReceiptDone(r, _context);
		}
	}

	@Override
	public void onFailure(JSONObject errorResponse) {
		super.onFailure(errorResponse);
	}

	/**
	 * Hides the progress bar and opens a points screen, passing the receipt totals and points from
	 * the response.
	 */
	private void completedReceipt(JSONObject obj) {
		try {
			progressPhoto.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Now rotuing the user to PromotionalScreen and then zweetPoints //
		
		Intent intent;
		// An empty promotion string opens the plain points screen; any other text opens the
		// promotion screen.
		if(promotionString.equalsIgnoreCase("")){
			intent = new Intent(SurveyActivity.this, EarnedZweetPoints.class);
		}else{
			intent = new Intent(SurveyActivity.this, EarnedZweetPointsPromotion.class);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle b = new Bundle();
		b.putString("promotion_string", promotionString);
		// If "receipt", "total" or "points" is missing, the JSONException leaves those keys out,
		// but the screen still starts.
		try {
			JSONObject jo = obj.getJSONObject("receipt");
			b.putString("totales", jo.get("total").toString());
			b.putString("points", jo.get("points").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent.putExtras(b);
		startActivity(intent);
		finish();
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			wrapper.markCurrentReceiptDone(r, _context);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause ends this screen, so leaving it never returns to the same survey; the receiver
		// stays until onDestroy.
		finish();
	}

}

/*
 * Shows a not-logged-in preview of the offers that are available right now, and sends every tap to
 * the sign-in choice screen. When online, onCreate asks for offers through the inherited wrapper;
 * when offline, it shows the empty message and a no-internet box. onSuccess then reads the offers
 * from fakedb rather than from the response object, keeps only those whose availability window
 * contains the current time, and binds them to the list. It does this through an adapter that
 * shares the availableOffer list. Both onSuccess and onResume set the empty-list message from
 * availableOffer.
 */
package com.bravolin.zweet.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravolin.zweet.R;
import com.bravolin.zweet.controller.helper.CustomBox;
import com.bravolin.zweet.model.Offer;
import com.bravolin.zweet.ui.LazyAdapterNotLogged;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferScreenNotLoggedActivity extends BaseZweetClassNotLoggedIn {

	private ListView list;
	private LazyAdapterNotLogged adapter;
	private TextView emptyListMessage;
	private RelativeLayout progressBarLayout;
	private List<Offer> offers;
	/**
	 * Holds the filtered offers. The adapter is built on this same list, so adding to it in
	 * onSuccess is what fills the list view.
	 */
	final List<Offer> availableOffer = new ArrayList<Offer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offer_screen_not_logged);
		emptyListMessage = (TextView) findViewById(R.id.textViewEmptyListNotLogged);
		progressBarLayout = (RelativeLayout) findViewById(R.id.loadingPanelOfferScreen);
		displayLogo();
		TextView tvHereAPreview = (TextView)findViewById(R.id.tv_hereapreview);
		TextView tvStartZweeting = (TextView)findViewById(R.id.tv_start_zweeting);
		tvHereAPreview.setTypeface(tf);
		tvStartZweeting.setTypeface(tf);

		if (cd.isConnectingToInternet()) {
			try {
				isEmptyList(false);
				// This call only starts the request: the list is filled later in onSuccess, or the
				// empty message stays up in onFailure. A JSONException here leaves the screen for
				// MainActivity.
				wrapper.offers();
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
				goToScreen(MainActivity.class);
				finish();
			}
		} else {
			isEmptyList(true);
			CustomBox.NoInternetAlertBox(_context);
		}
		list = (ListView) findViewById(R.id.offerList);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// A row tap does not open the offer; like every other control here, it goes to
				// sign-in.
				goToLoginScreen();
			}

		});

		Button btnSignInOffer = (Button)findViewById(R.id.btn_sign_in_offer);
		btnSignInOffer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToLoginScreen();
			}
		});
		ImageView btnProfile = (ImageView)findViewById(R.id.btn_profile);
		btnProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToLoginScreen();
			}
		});
		RelativeLayout rlProfile = (RelativeLayout)findViewById(R.id.rl_profile);
		rlProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToLoginScreen();
			}
		});
		// onSuccess sets this adapter on the list, so this line must have run before the offer
		// response arrives.
		adapter = new LazyAdapterNotLogged(this, R.layout.list_row, availableOffer);
	}

	/**
	 * All four click handlers share this method. Finishing here removes the preview from the back
	 * stack.
	 */
	private void goToLoginScreen(){
		Intent intent = new Intent(this, ChooseFacebookOrEmailSignInActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onSuccess(JSONObject obj, String event) {
		progressBarLayout.setVisibility(View.GONE);
		offers = fakedb.getOffers().getOffers();
		// With offers but none available now, the list stays empty and the message shows.
		if(offers.size() > 0){
			for(Offer offer : offers) {
				// Example: an offer available from the 1st to the 10th is kept when the callback
				// runs on the 5th and dropped on the 11th. The exact bound checks live in the
				// inherited between.
				if (between(new Date(), offer.getAvailableFrom(), offer.getAvailableUntil())){
					availableOffer.add(offer);
				}
			}
			list = (ListView) findViewById(R.id.offerList);
			list.setAdapter(adapter);
			emptyListMessage.setVisibility(availableOffer.isEmpty() ? View.VISIBLE : View.GONE);
		} else {
			emptyListMessage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFailure(JSONObject errorResponse) {
		// Logs the error body, hides the spinner and shows the empty message. No retry is made.
		Log.e(TAG, errorResponse.toString());
		progressBarLayout.setVisibility(View.GONE);
		emptyListMessage.setVisibility(View.VISIBLE);
	}

	@Override
	protected void isEmptyList(Boolean state) {
		// true is the offline path from onCreate, and false is the loading path, which shows the
		// progress panel.
		if (state) {
			progressBarLayout.setVisibility(View.GONE);
			emptyListMessage.setVisibility(View.VISIBLE);
		} else {
			progressBarLayout.setVisibility(View.VISIBLE);
			emptyListMessage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// setCancelable(false) stops the dialog from being dismissed without a choice. Yes
		// finishes this activity, and No only closes the dialog.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage("Exit Application?").setCancelable(false).setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Uses the available offers, as onSuccess does.
		if (!availableOffer.isEmpty()) {
			emptyListMessage.setVisibility(View.GONE);
		} else {
			emptyListMessage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}

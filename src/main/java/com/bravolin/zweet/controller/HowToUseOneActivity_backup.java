/*
 * A simpler start screen for logged-out users. It passes tf to setTypeface on three text views and
 * starts a countries request through wrapper. Its start button sends the user to the logged-in or
 * logged-out offer screen according to fakedb.getLogged().
 */
package com.bravolin.zweet.controller;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.appboy.Appboy;
import com.bravolin.zweet.R;

import org.json.JSONException;

public class HowToUseOneActivity_backup extends BaseZweetClassNotLoggedIn {

	private Button btnStartZweeting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates the same layout as HowToUseOneActivity but looks up different view ids in it.
		setContentView(R.layout.activity_how_to_use_one);

		btnStartZweeting = (Button) findViewById(R.id.btn_back_profile);

		TextView tvOne = (TextView) findViewById(R.id.tv_how_to_one);
		TextView tvTwo = (TextView) findViewById(R.id.tv_how_to_two);
		TextView tvThree = (TextView) findViewById(R.id.how_to_three);

		tvOne.setTypeface(tf);
		tvTwo.setTypeface(tf);
		tvThree.setTypeface(tf);

		try {
			wrapper.countries();
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}

		btnStartZweeting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Appboy.getInstance(_context).logCustomEvent("Start Zweeting button tapped");
				Intent intent = null;
				if (fakedb.getLogged()) {
					intent = new Intent(HowToUseOneActivity_backup.this, OfferScreenActivity.class);
				} else {
					intent = new Intent(HowToUseOneActivity_backup.this, OfferScreenNotLoggedActivity.class);
				}

                // CLEAR_TOP with finish() keeps this screen off the back stack once the user moves
                // on.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

	}

}

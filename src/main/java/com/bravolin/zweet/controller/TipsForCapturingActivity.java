/*
 * Shows tips for photographing a receipt. The back icon and the back row both return to
 * OfferScreenActivity, and the "got it" button logs an Appboy event and opens
 * CaptureReceiptActivity. Every path clears the activities above its target and finishes this one,
 * so it is not left in the back stack.
 */
package com.bravolin.zweet.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.appboy.Appboy;
import com.bravolin.zweet.R;
import com.bravolin.zweet.ZweetApplication;

public class TipsForCapturingActivity extends BaseZweetClass {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tips_for_capturing);
		((ZweetApplication) getApplication())
				.getTracker(ZweetApplication.TrackerName.APP_TRACKER);

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TipsForCapturingActivity.this, OfferScreenActivity.class);
				// If OfferScreenActivity is already in the stack, the activities above it are
				// removed instead of stacking a new copy on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		RelativeLayout rlBackLogin = (RelativeLayout) findViewById(R.id.rl_back_login);
		rlBackLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TipsForCapturingActivity.this, OfferScreenActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		Button buttonGotIt = (Button) findViewById(R.id.buttonGotIt);
		buttonGotIt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The event is logged before navigating, so it is recorded even though this
				// activity finishes right after.
				Appboy.getInstance(TipsForCapturingActivity.this._context).logCustomEvent("GotIt GoCapture button tapped");
				
				Intent intent = new Intent(TipsForCapturingActivity.this, CaptureReceiptActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}
}

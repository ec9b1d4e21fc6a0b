/*
 * Confirmation screen opened after a successful online cash-out request; it offers only ways back
 * to AccountActivity. The FAQ text, the profile button and the back key each start AccountActivity
 * with CLEAR_TOP and then finish, so this screen never stays on the back stack.
 */
package com.bravolin.zweet.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravolin.zweet.R;
import com.bravolin.zweet.ZweetApplication;

/*

Cet activité gère la page information senbt après une demande d'argent via paypal
Ici L'utilisateur ne fait que visualiser que sa demande a bien été entré.

 */public class CashOutPaypalSendInfo extends BaseZweetClass {

	private TextView faq;
	private Button backProfile;

	@Override
	public
	void onCreate(Bundle	 savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_paypal_succesful);

		faq = (TextView) findViewById(R.id.tv_cash_out_success_faq);

		// Get tracker.
		((ZweetApplication) getApplication())
				.getTracker(ZweetApplication.TrackerName.APP_TRACKER);

		// The FAQ text leads to AccountActivity, just like the profile button below.
		faq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CashOutPaypalSendInfo.this, AccountActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		
		backProfile = (Button) findViewById(R.id.btn_back_profile);

		backProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(_context, AccountActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				
			}
		});

		
	}
	
	@Override
    public void onBackPressed() {
		// The default back handling runs first, then AccountActivity is started so the user lands
		// on the account screen rather than the cash-out form, which has already finished itself.
		super.onBackPressed();
        Intent intent = new Intent(this, AccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}

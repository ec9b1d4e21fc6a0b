/*
 * MainActivity starts this screen when it finds no connection. It passes tf to setTypeface on its
 * two text views. Its retry button starts MainActivity again with CLEAR_TOP and finishes itself,
 * so the splash repeats its connection check and its request chain.
 */
package com.bravolin.zweet.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravolin.zweet.R;

public class NoConnectionActivity extends BaseZweetClassNotLoggedIn {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_connection); 

		TextView tvNoConnection = (TextView) findViewById(R.id.textViewNoConnection);
		TextView tvNoConnectionExplain = (TextView) findViewById(R.id.textViewNoConnectionExplain);

		tvNoConnection.setTypeface(tf);
		tvNoConnectionExplain.setTypeface(tf);
		
		Button btnTryAgain = (Button) findViewById(R.id.btn_try_again);
		btnTryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NoConnectionActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		
	}

}

/*
 * Lets the signed-in user accept or refuse email, then syncs the account with the server and
 * closes. Each button sets the current user's emailable flag in fakedb and calls update_account.
 * When that succeeds, onSuccess fetches the account again, and only the account event finishes the
 * screen.
 */
package com.bravolin.zweet.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bravolin.zweet.R;

import org.json.JSONObject;

public class OptInActivity extends BaseZweetClass {

	private Button btnOptIn;
	private Button btnOptOut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_survey);

		this.btnOptIn = (Button) findViewById(R.id.btn_opt_in);
		this.btnOptOut = (Button) findViewById(R.id.btn_opt_out);

		this.btnOptIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				/* Update opt-in param */
				OptInActivity.this.fakedb.getCurrentUser().setEmailable(true);
				try {
					OptInActivity.this.wrapper.update_account();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		this.btnOptOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				/* Update opt-out param */
				OptInActivity.this.fakedb.getCurrentUser().setEmailable(false);
				try {
					OptInActivity.this.wrapper.update_account();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onSuccess(JSONObject obj, String event) {
		// Events are compared ignoring case. A successful update_account chains to account, and
		// the success of account ends the screen.
		if (event.equalsIgnoreCase("update_account")) {
			try {
				wrapper.account();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (event.equalsIgnoreCase("account")) {
			finish();
		}
	}

	@Override
	public void onFailure(JSONObject errorResponse) {
		// A failure from either request closes the screen without retrying, and the local flag
		// stays as it was set.
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}

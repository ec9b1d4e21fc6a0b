/*
 * Shows the signed-in user's money and point balances, and opens the cash-out, cash-out help and
 * rewards screens. onCreate wires the three tap targets and sends a logged-out user back to
 * MainActivity. Each onResume sends an account request through the wrapper when online, or shows
 * the no-internet box otherwise. onSuccess then reads the current user from the shared FakeDB
 * instead of from the reply, formats the amounts, fills the text views and enables cash-out only
 * from a balance of 20.
 */
package com.bravolin.zweet.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.appboy.Appboy;
import com.bravolin.zweet.R;
import com.bravolin.zweet.controller.helper.CustomBox;
import com.bravolin.zweet.controller.helper.Utils;
import com.bravolin.zweet.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceInfosActivity extends BaseZweetClass {
	private TextView avBalance;
	private Button btnCash;
	private String availableBalance;
	private String currency;


	/**
	 * Activity Override Function
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_tab);

		avBalance = (TextView) findViewById(R.id.textViewAvailableBalanceValue);
		this.btnCash = (Button) findViewById(R.id.btn_cash_out);
		// Cash-out starts disabled and dimmed until onSuccess has a balance to check.
		this.btnCash.setEnabled(false);
		btnCash.setAlpha(0.5f);
		// finish() does not return from onCreate, so the listener setup below still runs for a
		// logged-out user before the activity closes.
		if (fakedb.getLogged() == false){		
			Intent offerIntent = new Intent(this, MainActivity.class);			
			offerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(offerIntent);
			finish();
		}

		this.btnCash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Appboy.getInstance(_context).logCustomEvent("Balance Cash Out button tapped");
				Intent intent = new Intent(BalanceInfosActivity.this, CashOutInformationsActivity.class);
				// With CLEAR_TOP, if the target is already in the task, the screens above it are
				// removed instead of a second copy being stacked on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);				
			}
		});
		final TextView tvHowDoesItWork = (TextView) findViewById(R.id.textViewAvailableBalance);
		tvHowDoesItWork.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Appboy.getInstance(_context).logCustomEvent("Cash Out Infos tapped");
				Intent intent = new Intent(BalanceInfosActivity.this, HowDoesCashOutWorkActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);			
			}
		});

		Button btnRewards = (Button) findViewById(R.id.btn_redeem_reward_btn);
		btnRewards.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Appboy.getInstance(_context).logCustomEvent("Claim Rewards tapped");
				Intent intent = new Intent(_context, RewardsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

	@Override
    public void onResume() {
        super.onResume();  
		// The request is sent on every resume, so the fields can be refilled each time the screen
		// comes back to the foreground.
		if(cd.isConnectingToInternet())
		{
	        try {
			this.wrapper.account();
		} catch (JSONException e) {
			// A JSONException is only printed, and the fields keep their previous text.
			e.printStackTrace();
		}

		} else {
			CustomBox.NoInternetAlertBox(_context);
		}
	}

	/**
	 * WrapperCallback Functions
	 */
	

	@Override
    public void onSuccess(JSONObject obj, String event) {
		// Neither obj nor event is read; every figure comes from FakeDB's current user, so the
		// screen is only as fresh as that object.
		User u = fakedb.getCurrentUser();
		this.currency = u.getCurrency();
		this.availableBalance = u.getAvailable_balance().toString();
		String pendingBalance = u.getBalance().toString();
		String earned = u.getEarned().toString();
		String zweetPointDisponible = u.getAvailable_points().toString();
		String zweetPointPending = u.getPoints().toString();
		
		// The threshold is checked on the raw number, so a balance of 19.99 keeps the button
		// disabled and 20 enables it. A later refresh below 20 disables it again.
		if (u.getAvailable_balance() >= 20){
			this.btnCash.setEnabled(true);
			this.btnCash.setAlpha(1);
		} else {
			this.btnCash.setEnabled(false);
			this.btnCash.setAlpha(0.5f);
		}

		// Fallbacks for failed parsing. Parsing stops at the first bad string: if the pending
		// string fails, pending and earned stay 0.0, while the available balance keeps its parsed
		// value.
		Double balanceDoubleD = 0.0;
		Double pendingBalanceD = 0.0;
		Double earnedD = 0.0;

		try{
			balanceDoubleD = Double.parseDouble(this.availableBalance);
			pendingBalanceD = Double.parseDouble(pendingBalance);
			earnedD = Double.parseDouble(earned);
		}catch(Exception e){
		}

		// From here on availableBalance holds display text, not the raw number.
		this.availableBalance = Utils.formatAmount(balanceDoubleD);

		pendingBalance = Utils.formatAmount(pendingBalanceD);

		earned = Utils.formatAmount(earnedD);

		// The label is "$ ", the amount, a space and the currency; for example "$ 12.50 USD" if
		// formatAmount returns 12.50 and the currency is USD.
		this.avBalance.setText("$ " + this.availableBalance + " " + this.currency);
		final TextView pBalance = (TextView) findViewById(R.id.textViewPendingBalanceValue);
		pBalance.setText("$ " + pendingBalance + " " + this.currency);
		final TextView earnedAmount = (TextView) findViewById(R.id.textViewTotalEarnedValue);
		earnedAmount.setText("$ " + earned + " " + this.currency);
		final TextView pzweetDisponible = (TextView) findViewById(R.id.textViewPointZweetDisponibleValue);
		// Points are shown as their raw toString text, without amount formatting.
		pzweetDisponible.setText(zweetPointDisponible);
		final TextView pzweetPending = (TextView) findViewById(R.id.textViewPointsZweetPendingValue);
		pzweetPending.setText(zweetPointPending);

	}

	@Override
    public void onFailure(JSONObject errorResponse) {
	}

	@Override
	public void onBackPressed() {
		// Back navigation goes to the parent activity that embeds this one. getParent() is
		// non-null only when the activity runs inside such a parent.
		this.getParent().onBackPressed();
	}
}

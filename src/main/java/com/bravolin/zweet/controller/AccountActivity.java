/*
 * Hosts the account area as four tabs (balance, profile, receipts and payments), each running its
 * own activity inside the TabActivity. The tab to show comes from FakeDB's shared current-tab
 * value, falling back to balance when none is set, so setting that value beforehand chooses the
 * starting tab. The header back arrow and the system back key return to the offer screen, the
 * settings icon opens AboutActivity, and each of them finishes this activity. onStart and onStop
 * open and close the Appboy session and report start and stop to Google Analytics.
 */
package com.bravolin.zweet.controller;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.appboy.Appboy;
import com.bravolin.zweet.R;
import com.bravolin.zweet.ZweetApplication;
import com.bravolin.zweet.db.FakeDB;
import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * TabActivity is deprecated, so the warning is suppressed for the whole class.
 */
@SuppressWarnings("deprecation")
public class AccountActivity extends TabActivity{

	/**
	 * These indexes follow the addTab order below: 0 balance, 1 profile, 2 receipts, 3 payments;
	 * reordering the tabs changes what they mean.
	 */
	public static int BALANCE_TAB = 0;
	public static int PROFILE_TAB = 1;
	public static int RECEIPTS_TAB = 2;
	public static int PAYMENTS_TAB = 3;
    /**
     * Shared singleton; the selected tab and the current user are read from it.
     */
    FakeDB fakedb = FakeDB.getInstance();
    private String TAG = AccountActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_account);
		
		((ZweetApplication) getApplication()).getTracker(ZweetApplication.TrackerName.APP_TRACKER);
		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				goToScreen(OfferScreenActivity.class);
			}
		});
		
		ImageView btnSetting = (ImageView) findViewById(R.id.btn_setting);
		btnSetting.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				Intent i =new Intent(AccountActivity.this , AboutActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);	
				AccountActivity.this.finish();
			}
		});
		
		TabHost tabHost = getTabHost();

        // Each indicator layout must have a TextView as its root, or the cast throws
        // ClassCastException.
        TextView tvBalance = (TextView) View.inflate(getApplicationContext(), R.layout.account_tab_element_balance, null);
		Intent intentBalance = new Intent().setClass(this, BalanceInfosActivity.class);
		TabHost.TabSpec tabSpecBalance = tabHost.newTabSpec("Balance").setIndicator(tvBalance).setContent(intentBalance);

        TextView tvProfile = (TextView) View.inflate(getApplicationContext(), R.layout.account_tab_element_profile, null);
		Intent intentProfile = new Intent().setClass(this, ProfileInfosActivity.class);
		TabHost.TabSpec tabSpecProfile = tabHost.newTabSpec("Profile").setIndicator(tvProfile).setContent(intentProfile);

        TextView tvReceipts = (TextView) View.inflate(getApplicationContext(), R.layout.account_tab_element_receipts, null);
		Intent intentReceipts = new Intent().setClass(this, ReceiptsHistoryActivity.class);
		TabHost.TabSpec tabSpecReceipts = tabHost.newTabSpec("Receipts").setIndicator(tvReceipts).setContent(intentReceipts);

        TextView tvPayments = (TextView) View.inflate(getApplicationContext(), R.layout.account_tab_element_payments, null);
        Intent intentPayments = new Intent().setClass(this, PaymentsHistoryActivity.class);
		TabHost.TabSpec tabSpecPayments = tabHost.newTabSpec("Payments").setIndicator(tvPayments).setContent(intentPayments);

		tabHost.addTab(tabSpecBalance);
		tabHost.addTab(tabSpecProfile);
		tabHost.addTab(tabSpecReceipts);
		tabHost.addTab(tabSpecPayments);

	    // getCurrentAccountTab returns an Integer; null means nothing chosen, so balance is shown,
	    // otherwise the value is unboxed as the tab index.
	    if (fakedb.getCurrentAccountTab() == null) {
	        tabHost.setCurrentTab(BALANCE_TAB);
	    }
	    else {
	        tabHost.setCurrentTab(fakedb.getCurrentAccountTab());
	    }


        fakedb.getCurrentUser().getToken();

	}
	
	/**
	 * Starts the given screen with CLEAR_TOP and finishes this one, so this tab host is not left
	 * behind it.
	 */
	private void goToScreen(Class<?> screen) {
		
		Intent i =new Intent(this , screen);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);	
		this.finish();
	} 
	
	private void getNoInternetAlertBox() {
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Error");
		alertDialogBuilder
		.setMessage("The internet connection is not available, you should enable it to proceed further")
		.setCancelable(false)
		.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {

			}
		});
	
		AlertDialog alertDialog = alertDialogBuilder.create();
 
		alertDialog.show();
	}
	
	@Override
	public void onBackPressed() {
		
		Intent i = new Intent(this, OfferScreenActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        Appboy.getInstance(this).openSession(this);
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	protected void onStop() {

        // Sessions close before super.onStop, mirroring onStart where they open after
        // super.onStart.
        Appboy.getInstance(this).closeSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}
	
}

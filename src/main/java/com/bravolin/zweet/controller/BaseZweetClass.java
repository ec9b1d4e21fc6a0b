/*
 * Base activity for logged-in screens: it sets up shared helpers and runs third-party session
 * hooks across the lifecycle. onCreate builds the connection detector, API wrapper and font. When
 * online it then restores the FakeDB singleton from the "fakedb_data" preference; when offline it
 * returns to MainActivity and finishes. onStart opens Branch, Google Analytics and Appboy
 * sessions, and onStop closes them. A new Appboy session sets a flag that the next onResume clears
 * after one in-app message refresh. onPause hands FakeDB to saveSerialDatabase, and the callback,
 * dialog-click and back methods are empty defaults.
 */
package com.bravolin.zweet.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.adjust.sdk.Adjust;
import com.appboy.Appboy;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.bravolin.zweet.R;
import com.bravolin.zweet.ZweetApplication;
import com.bravolin.zweet.api.APICaller;
import com.bravolin.zweet.api.ApiWrapper;
import com.bravolin.zweet.db.FakeDB;
import com.bravolin.zweet.tools.ConnectionDetector;
import com.google.android.gms.analytics.GoogleAnalytics;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.Date;

import org.json.JSONObject;

/**
 * This class is the base class of all Zweet Activity and provide some common functionnalities
 * like, internet status management, loader, transition to another Activty.
 * 
 */
public class BaseZweetClass extends Activity implements APICaller, DialogInterface.OnClickListener {
	protected static final String TAG = BaseZweetClass.class.getName();
	/**
	 * All subclasses share the one FakeDB singleton, so state restored in onCreate is what screens
	 * such as BalanceInfosActivity read.
	 */
	final FakeDB fakedb = FakeDB.getInstance();
    protected ApiWrapper wrapper;
    protected ProgressDialog mProgressDialog;
    protected ConnectionDetector cd;
    protected static final String GOTHAM = "fonts/GothamRnd-Light.otf";
	protected Typeface tf;
	protected ImageView btnBack;
	Boolean isInternetPresent = false;
	protected Context _context;
	Branch branch;
	/**
	 * Set in onStart when Appboy opens a new session and cleared in the next onResume, so each new
	 * session requests at most one refresh.
	 */
	private boolean mRefreshData;

	
	/**
	 * Returns true if date lies strictly between dateStart and dateEnd; false if any of them is null.
	 */
	protected static boolean between(Date date, Date dateStart, Date dateEnd) {
		// Both ends are exclusive: a date equal to dateStart or dateEnd gives false. A null in any
		// argument also gives false instead of throwing.
		return date != null && dateStart != null && dateEnd != null
				&& date.after(dateStart) && date.before(dateEnd);
	}
	
	/**
	 * Activity Override Function
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//check internet connection
		cd = new ConnectionDetector(getApplicationContext());
		// The wrapper receives this activity as its APICaller, matching the onSuccess and
		// onFailure callbacks declared below.
		this.wrapper = new ApiWrapper(this);

		_context = this;
		tf = Typeface.createFromAsset(getAssets(), GOTHAM);
		
		// Obtain the shared Tracker instance.
		ZweetApplication application = (ZweetApplication) getApplication();

		application.getTracker(ZweetApplication.TrackerName.APP_TRACKER);

		if(cd.isConnectingToInternet()) {

			SharedPreferences preferences = getSharedPreferences("com.zweet.application", Context.MODE_PRIVATE);
			String serializedDataFromPreference = preferences.getString("fakedb_data", null);
			// If no string was stored, the singleton keeps whatever it already holds.
			if (serializedDataFromPreference != null) {
				FakeDB.restoreDatabaseState(serializedDataFromPreference);
			}

		}  else {
			// No connection: go back to the main screen
			goToScreen(MainActivity.class);
			// onCreate still returns normally after finish(), so subclass code that follows
			// super.onCreate also runs while offline.
			finish();
		}
	}

	
	/**
	 * No-op hook that onResume calls with the fresh connectivity result; a subclass overrides it
	 * to react to being offline.
	 */
	protected void isEmptyList(Boolean bool) {
		
		
		
	}

	protected void goToScreen(Class someClass) {
		Intent intent = new Intent(_context, someClass);
		// CLEAR_TOP removes the activities above the target when the target is already in the
		// task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
    public void onResume() {
        super.onResume();
        isInternetPresent = cd.isConnectingToInternet();
        isEmptyList(isInternetPresent);
        
        // Paired with the unregister in onPause, so in-app messages attach only while this
        // activity is in the foreground.
        AppboyInAppMessageManager.getInstance().registerInAppMessageManager(this);

        //Refresh the in-app messages once after a new session was opened
        if (mRefreshData){
        	Appboy.getInstance(this).requestInAppMessageRefresh();
        	mRefreshData = false;
        }

        Adjust.onResume();       

    }


    @Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, the point where another activity may take over and read FakeDB.
		FakeDB.saveSerialDatabase(_context);
		AppboyInAppMessageManager.getInstance().unregisterInAppMessageManager(this);
		
		Adjust.onPause();
	}
	
	
	@Override
	public void onSuccess(JSONObject obj, String event) {

	}

	@Override
	public void onFailure(JSONObject errorResponse) {

	}
	


	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	protected void showAlertBox(String message, String title) {
		// Not cancelable, so the dialog closes only through OK. OK calls this class's onClick,
		// which does nothing here.
		AlertDialog ad = new AlertDialog.Builder(this)
		.setMessage(message)
		.setIcon(R.drawable.ic_launcher)
		.setTitle(title)
		.setPositiveButton("OK", this)
		.setCancelable(false)
		.create();
ad.show();

	}


	protected void displayLogo() {
		// Applies only when the isBetaLogo string resource is "beta". The current layout must
		// contain zweet_title_white_logo, or findViewById returns null.
		if (this.getResources().getString(R.string.isBetaLogo).equals("beta")){
			ImageView imageViewZweetLogo = (ImageView) findViewById(R.id.zweet_title_white_logo);
			imageViewZweetLogo.setImageResource(R.drawable.zweet_title_white_beta);

			ViewGroup.LayoutParams relativeLayOutLogo = imageViewZweetLogo.getLayoutParams();

			// LayoutParams sizes are in pixels, so the logo is 320 by 89 pixels whatever the
			// screen density.
			relativeLayOutLogo.height = 89;
			relativeLayOutLogo.width = 320;
			
			
			
		}
		
	}
	


	/**
	 * Without a call to super, the back key does nothing unless a subclass overrides this.
	 */
	@Override
	public void onBackPressed()
	{

	}
	
	@Override
	protected void onStart()
	{
	    super.onStart();
	    
	    branch = Branch.getInstance(getApplicationContext());
	    branch.initSession(new Branch.BranchReferralInitListener(){
	        @Override
	        public void onInitFinished(JSONObject referringParams, BranchError error){
	            // referringParams is read only when Branch reports no error.
	            if(error == null) {
	                Log.i("BranchConfigTest", "deep link data: " + referringParams.toString());  
	            }
	        }
	    }, this.getIntent().getData(), this);
	    
	    // Report the activity start to Google Analytics.
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	    // openSession returns true when it starts a new session; the onResume that follows
	    // consumes the flag.
	    if (Appboy.getInstance(this).openSession(this)) {
	    	mRefreshData = true;
	    	
	    }
	}
	@Override
	protected void onStop()
	{		
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	    super.onStop();
	    // branch is the instance taken in onStart, which always runs before onStop.
	    branch.closeSession();
	    Appboy.getInstance(this).closeSession(this);
	}


}

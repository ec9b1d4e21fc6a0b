/*
 * Base activity for screens shown before login, with the same helpers and third-party session
 * handling as the logged-in base. It never touches the FakeDB store: onCreate does not restore it
 * or redirect when offline, and onPause does not save it. onStart opens Branch, Google Analytics
 * and Appboy sessions, and onStop closes them. Each onResume records connectivity and registers
 * Appboy in-app messages with a CustomSlideupManagerListener built on this activity and its
 * wrapper. If onStart opened a new session, onResume also requests one in-app refresh. The
 * callback, dialog-click and back handlers are empty defaults.
 */
package com.bravolin.zweet.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
 * This class is the base class when user is not loggedIn and provides some common functionnalities
 * like, internet status management, loader, transition to another Activty.
 * 
 */
public class BaseZweetClassNotLoggedIn extends Activity implements APICaller, DialogInterface.OnClickListener {
	protected static final String TAG = BaseZweetClassNotLoggedIn.class.getName();
	/**
	 * The singleton is held for subclasses; this class neither restores nor saves it.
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
		// Exclusive at both ends: a date equal to either bound gives false, and a null in any
		// argument gives false without throwing.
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
		// The wrapper receives this activity as its APICaller, matching the empty callbacks below.
		this.wrapper = new ApiWrapper(this);

		_context = this;
		tf = Typeface.createFromAsset(getAssets(), GOTHAM);
		
		// Obtain the shared Tracker instance.
		ZweetApplication application = (ZweetApplication) getApplication();

		// onCreate ends here with no connectivity check, so screens built on this class still open
		// offline.
		application.getTracker(ZweetApplication.TrackerName.APP_TRACKER);
		
	}

	
	/**
	 * No-op hook that onResume calls with the connectivity result, for a subclass to override.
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
        this.isInternetPresent = this.cd.isConnectingToInternet();
        this.isEmptyList(this.isInternetPresent);
        
        AppboyInAppMessageManager.getInstance().registerInAppMessageManager(this);
        // A new listener is set on every resume and gets the wrapper created in onCreate, so
        // onCreate must have run first.
        AppboyInAppMessageManager.getInstance().setCustomInAppMessageManagerListener(new CustomSlideupManagerListener(this, wrapper));
        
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
		// Unregisters what onResume registered; nothing is persisted here.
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
		// Closes only through OK, which calls the empty onClick of this class.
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
		// Applies only when the isBetaLogo string is "beta". The layout must contain
		// zweet_title_white_logo, and the sizes below are pixels.
		if (this.getResources().getString(R.string.isBetaLogo).equals("beta")){
			ImageView imageViewZweetLogo = (ImageView) findViewById(R.id.zweet_title_white_logo);
			imageViewZweetLogo.setImageResource(R.drawable.zweet_title_white_beta);

			ViewGroup.LayoutParams relativeLayOutLogo = imageViewZweetLogo.getLayoutParams();

			relativeLayOutLogo.height = 89;
			relativeLayOutLogo.width = 320;
			
			
			
		}
		
	}
	


	/**
	 * Without a call to super, back presses are swallowed unless a subclass overrides this.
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
	            // Referring parameters are logged only when Branch reports no error.
	            if(error == null) {
	                Log.i("BranchConfigTest", "deep link data: " + referringParams.toString());  
	            }
	        }
	    }, this.getIntent().getData(), this);
	    
	    // Report the activity start to Google Analytics.
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	    // A true result means a new session, which the following onResume turns into one in-app
	    // refresh.
	    if (Appboy.getInstance(this).openSession(this)) {
	    	mRefreshData = true;
	    }
	}
	@Override
	protected void onStop()
	{		
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	    super.onStop();
	    // Closes the Branch instance taken in onStart.
	    branch.closeSession();
	    Appboy.getInstance(this).closeSession(this);
	}


}

/*
 * Base list screen for other activities to extend. onCreate builds the connection checker, API
 * wrapper, context and custom typeface. onStart opens the Branch and Appboy sessions and starts
 * analytics, and onResume checks connectivity, passes the result to the isEmptyList hook and
 * registers in-app message handling. onPause and onStop undo those registrations. mRefreshData is
 * set in onStart and read once in onResume, so that lifecycle order matters. The API callbacks and
 * dialog click handler are empty, so a subclass overrides only what it needs.
 */
package com.bravolin.zweet.controller;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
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

public class BaseZweetListClass extends ListActivity implements APICaller, DialogInterface.OnClickListener {

	protected ImageView btnBack;

	protected ApiWrapper wrapper;

	protected ConnectionDetector cd;

	protected Typeface tf;

	protected Context _context;

	Boolean isInternetPresent = false;

	protected String fontPath = "fonts/GothamRnd-Light.otf";

	protected ProgressDialog m_ProgressDialog = null;

	final FakeDB fakedb = FakeDB.getInstance();

	Branch branch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cd = new ConnectionDetector(getApplicationContext());
		wrapper = new ApiWrapper(this);
		_context = this;

		// A subclass can change fontPath in its own field initializer, because those run before
		// onCreate; an assignment after super.onCreate comes too late for this load.
		tf = Typeface.createFromAsset(getAssets(), fontPath);

		// Get tracker.
		((ZweetApplication) getApplication())
				.getTracker(ZweetApplication.TrackerName.APP_TRACKER);
	}

	// Hook for subclasses; receives whether an internet connection is present.
	protected void isEmptyList(Boolean state) {
	}

	protected void goToScreen(Class classToGo) {
		Intent i = new Intent(_context, classToGo);
		// With CLEAR_TOP, if the target is already in the task, the activities above it are closed
		// and it is brought forward instead of being stacked again.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Connectivity is checked again on every resume, so a subclass's isEmptyList sees the
		// current state after returning from another screen.
		isInternetPresent = cd.isConnectingToInternet();
		isEmptyList(isInternetPresent);

		AppboyInAppMessageManager.getInstance().registerInAppMessageManager(this);
		AppboyInAppMessageManager.getInstance().setCustomInAppMessageManagerListener(new CustomSlideupManagerListener(this, wrapper));
		// The flag is cleared after one refresh, so later resumes without a new session opening in
		// onStart do not request messages again.
		if (mRefreshData) {
			Appboy.getInstance(this).requestInAppMessageRefresh();
			mRefreshData = false;
		}
		Adjust.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppboyInAppMessageManager.getInstance().unregisterInAppMessageManager(this);
		Adjust.onPause();
	}

	/**
	 * overridePendingTransition follows startActivity and finish so that the slide-up animation
	 * applies to this switch.
	 */
	private void noConnectionDetected() {
		Intent i = new Intent(this, NoConnectionActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.slide_up, R.anim.remain_steady);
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

	/**
	 * The OK button calls this activity's onClick, which does nothing here, and the dialog cannot
	 * be cancelled, so OK is the only way to close it.
	 */
	protected void showAlertBox(String message, String title) {

		AlertDialog alertDialog = new AlertDialog.Builder(this)
				// set message, title, and icon
				.setMessage(message).setIcon(R.drawable.ic_launcher)
				.setTitle(title)
				.setPositiveButton("OK", this)
				.setCancelable(false)
				.create();

		alertDialog.show();

	}

	/**
	 * Both bounds are exclusive, and any null gives false; for example, a date equal to dateStart
	 * gives false.
	 */
	protected static boolean between(Date date, Date dateStart, Date dateEnd) {
		return date != null && dateStart != null && dateEnd != null
				&& date.after(dateStart) && date.before(dateEnd);
	}

	@Override
	public void onBackPressed() {
		// Back navigation is disabled on these screens.
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing a dialog that is still showing keeps it from outliving its destroyed
		// activity.
		if (m_ProgressDialog != null && m_ProgressDialog.isShowing())
			m_ProgressDialog.dismiss();
	}
	
	/**
	 * Set in onStart from the Appboy session result and read and cleared in onResume.
	 */
	private boolean mRefreshData;
	
	  @Override
	  protected void onStart() {
	    super.onStart();

	    branch = Branch.getInstance(getApplicationContext());

	    // The intent's data URI is passed so that deep-link parameters reach the listener, which
	    // only logs them when there is no error.
	    branch.initSession(new Branch.BranchReferralInitListener() {
	      @Override
	      public void onInitFinished(JSONObject referringParams, BranchError error) {
	        if (error == null) {
	          Log.i("BranchConfigTest", "deep link data: " + referringParams.toString());
	        }
	      }
	    }, this.getIntent().getData(), this);

	    mRefreshData = Appboy.getInstance(this).openSession(this);
	    
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);

	    // openSession is called twice; the first call opens the session and its result sets
	    // mRefreshData, the second finds the session open.
	    if (Appboy.getInstance(this).openSession(this)) {
	      mRefreshData = true;
	    }
	    
	  }

	@Override
	protected void onStop() {
		Appboy.getInstance(this).closeSession(this);
		
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);

	    super.onStop();
	    branch.closeSession();
	    Appboy.getInstance(this).closeSession(this);
	}
}

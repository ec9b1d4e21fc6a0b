/*
 * Lets the user pick an age group during sign-up. The list is first filled from the age groups
 * FakeDB already holds, then ageGroups() asks the server, and onSuccess rebuilds the adapter when
 * the event tag event_age_group comes back. Continue stores the chosen group id on FakeDB's
 * current user and moves to SetLocationOneActivity; back, from the on-screen button or the back
 * key, goes to the sign-in choice screen.
 */
package com.bravolin.zweet.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bravolin.zweet.R;
import com.bravolin.zweet.api.ApiWrapper;
import com.bravolin.zweet.db.FakeDB;
import com.bravolin.zweet.ui.AgeGroupAdapter;

import org.json.JSONObject;

public class AgeGroupActivity extends BaseZweetClassNotLoggedIn{

	private ListView list;
	private AgeGroupAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_age_group);
        wrapper = new ApiWrapper(this);

		list = (ListView) findViewById(R.id.ageGroupList);
		this.adapter = new AgeGroupAdapter(this, R.layout.list_age_check, FakeDB.getInstance().getAgeGroups());
		list.setAdapter(this.adapter);

        // A failure to start the request is only printed; the list keeps the local data.
        try {
            wrapper.ageGroups();
        } catch (Exception e) {
            e.printStackTrace();
        }

        btnBack = (ImageView) findViewById(R.id.btnBackCheck);

        btnBack.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent i = new Intent(_context, ChooseFacebookOrEmailSignInActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });

	}

	/**
	 * Writes the adapter's clicked id onto the current user, so the selection survives after this
	 * screen finishes.
	 */
	public void continueButton(View v) {
		FakeDB.getInstance().getCurrentUser().setAge_group(adapter.getClickedAgeGroupID());
		Intent i =new Intent(this , SetLocationOneActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		this.finish();

	}


    @Override
    public void onSuccess(JSONObject obj, String event){
        // The server's list replaces FakeDB's, so the adapter is built again on it.
        if (event.equalsIgnoreCase("event_age_group")) {
            this.adapter = new AgeGroupAdapter(this, R.layout.list_age_check, FakeDB.getInstance().getAgeGroups());
            list.setAdapter(this.adapter);
        }
    }

    @Override
    public void onFailure(JSONObject errorResponse) {
        super.onFailure(errorResponse);
    }

	/**
	 * Finishing on every pause means leaving the screen, even to the background, ends it; coming
	 * back needs a new launch.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}

    @Override
    public void onBackPressed() {
        // super.onBackPressed() does nothing here; back leads to the sign-in choice, as the
        // on-screen back button does.
        super.onBackPressed();

        Intent i =new Intent(this , ChooseFacebookOrEmailSignInActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

}

/*
 * Shows a how-it-works screen. It requests the app tracker, its button replaces this screen with
 * AboutActivity, and the back key simply finishes it.
 */
package com.bravolin.zweet.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bravolin.zweet.R;
import com.bravolin.zweet.ZweetApplication;

public class HowWorksZweet extends BaseZweetClass {

	private Button btnGotIt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_how_works);

		ZweetApplication application = (ZweetApplication) getApplication();
        application.getTracker(ZweetApplication.TrackerName.APP_TRACKER);

		btnGotIt = (Button) findViewById(R.id.btn_back_profile);
		btnGotIt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// CLEAR_TOP returns to an existing AboutActivity in the task by removing the
				// activities above it, and finish() drops this screen as well.
				Intent intent = new Intent(_context, AboutActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

			}
		});

	}

	@Override
	public void onBackPressed() {
		this.finish();
	};

}

package com.bravolin.zweet.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.appboy.ui.AppboyFeedFragment;
import com.bravolin.zweet.R;

/**
 * News and alerts: the in-app messaging news feed, shown as a fragment under a back arrow.
 */
public class NewsFeedsActivity extends BaseZweetFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_feeds);

		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only closes this screen; nothing is saved.
				finish();
			}
		});

		// A recreated activity gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			// The feed fragment goes into news_feed_container, so activity_news_feeds must contain
			// a view with that id.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.news_feed_container, new AppboyFeedFragment())
					.commit();
		}
	}
}

/*
 * Shows a help screen about cashing out. It requests the app tracker, wires two controls to finish
 * the activity, and loads into a WebView the URL that Utils.returnLocalizedUrl builds from a
 * template.
 */
package com.bravolin.zweet.controller;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravolin.zweet.R;
import com.bravolin.zweet.ZweetApplication;
import com.bravolin.zweet.controller.helper.Utils;

public class HowDoesCashOutWorkActivity extends BaseZweetClass {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_how_does_cash_out_work);

		ZweetApplication application = (ZweetApplication) getApplication();
		// Only the call itself matters here; the returned tracker is not kept.
		application.getTracker(ZweetApplication.TrackerName.APP_TRACKER);
		// back button setup
		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RelativeLayout rlProfileHowDo = (RelativeLayout) findViewById(R.id.rl_profile_how_do);
		rlProfileHowDo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                HowDoesCashOutWorkActivity.this.finish();
			}
		});
		WebView webview = (WebView) findViewById(R.id.webview_how_does_cash_outwork);
        // The template contains a %@ token and is passed as is to Utils.returnLocalizedUrl. The
        // WebView loads whatever URL that method returns.
        webview.loadUrl(Utils.returnLocalizedUrl("http://www.cashback-app.example/cashout%@-mobile.html"));
	}

}

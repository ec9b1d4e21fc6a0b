package com.bravolin.zweet.controller;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bravolin.zweet.R;
import com.bravolin.zweet.api.EndPointUrl;
import com.bravolin.zweet.controller.helper.Utils;

/**
 * Static page that loads the localized terms of service into a WebView. The signed-out
 * screens open it too, so it does not need a signed-in user.
 */
public class TermOfServiceActivity extends BaseZweetClassNotLoggedIn {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_term_of_service);

		// back button setup
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish returns to whichever screen opened this one, signed in or not.
				finish();
			}
		});
		// The page loads with default WebView settings, so JavaScript stays off in it.
		WebView webview = (WebView) findViewById(R.id.webview_term_of_service);
		// The URL holds a "%@" placeholder that Utils.returnLocalizedUrl fills in for the current
		// language.
		webview.loadUrl(Utils.returnLocalizedUrl(EndPointUrl.ZWEET_TOS_URL));
	}
}

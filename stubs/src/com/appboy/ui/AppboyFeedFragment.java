// Stand-in for the Appboy SDK's news feed, com.appboy.ui.AppboyFeedFragment: there is no feed
// server, so its view only says there is no news.
package com.appboy.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AppboyFeedFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(getActivity());
		view.setText("No news yet.");
		return view;
	}
}

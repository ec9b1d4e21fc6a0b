package com.bravolin.zweet.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The sign-up screen's container (laid out to fill the window, which the soft keyboard resizes).
 * It tells its listener when the keyboard opens or closes, seen from its own height shrinking or
 * growing back by more than a keyboard's smallest size.
 */
public class SignUpNavigationContainerView extends LinearLayout {

	public interface OnSoftKeyboardListener {
		void onShown();

		void onHidden();
	}

	private static final int KEYBOARD_MIN_HEIGHT_DP = 100;

	private OnSoftKeyboardListener listener;

	public SignUpNavigationContainerView(Context context) {
		super(context);
	}

	public SignUpNavigationContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 100 dp in pixels, for example 300 at density 3.
		int threshold = (int) (KEYBOARD_MIN_HEIGHT_DP * getResources().getDisplayMetrics().density);
		// The first layout (oldh is 0) and width changes such as rotation are not keyboard
		// changes.
		if (listener == null || oldh == 0 || w != oldw) {
			return;
		}
		// Height changes smaller than the threshold call neither method.
		if (oldh - h > threshold) {
			listener.onShown();
		} else if (h - oldh > threshold) {
			listener.onHidden();
		}
	}
}

package com.bravolin.zweet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravolin.zweet.controller.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): the app as its host starts it — MainActivity under Robolectric
 * against the replacement server — then the screen the splash routes to, and its texts.
 */
public class AppHost extends ZweetTest {

	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.setupActivity(MainActivity.class);
		// The splash routes only after its own work, so this waits for its intent before reading
		// it.
		await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent intent = shadowOf(splash).getNextStartedActivity();
		// The class is resolved from the intent, so whichever screen the splash chose is built
		// with it.
		Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden view is skipped together with its children, so only visible text is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

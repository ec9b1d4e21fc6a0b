package com.bravolin.zweet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import apiserver.ApiServer;

import com.bravolin.zweet.db.FakeDB;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test runs the app, its session empty, against a fresh replacement server (stubs/) on this
 * machine. The servers stay up until the tests' JVM ends: a screen left from an earlier test may
 * still send a request, and one to a closed port would hold a thread of the app's HTTP client in
 * its retries while later tests wait for one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ZweetTest {
	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start(0, "stubs/data.json");
		System.setProperty("zweet.api", server.url());
		FakeDB.restoreDatabaseState("{}");
	}

	/** Runs the main looper until the condition holds; false after 15 s. */
	public static boolean await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 750; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** The text of the screen's TextView with that id. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Waits for the screen that the given one starts, then builds and shows it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}

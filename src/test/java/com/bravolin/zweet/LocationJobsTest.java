/*
 * Exercises the two location screens and the chosen-location screen that registers the user. On
 * the first screen the location button uses a network fix when there is one, shows a toast and
 * moves to manual entry when there is none, and shows a settings dialog when the network provider
 * is off. The second screen turns a country and postal code into a region. The chosen-location
 * screen's continue sends the registration; server errors come back in a dialog whose positive
 * button leads to the sign-in choice screen. A User is placed in FakeDB before any screen that
 * reads the current user is set up.
 */
package com.bravolin.zweet;

import static com.bravolin.zweet.SignInJobsTest.dialog;
import static com.bravolin.zweet.SignInJobsTest.message;
import static com.bravolin.zweet.SignInJobsTest.started;
import static com.bravolin.zweet.SignInJobsTest.type;
import static com.bravolin.zweet.SignUpJobsTest.form;
import static com.bravolin.zweet.SignUpJobsTest.networkFix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravolin.zweet.controller.ChooseFacebookOrEmailSignInActivity;
import com.bravolin.zweet.controller.ChoosenLocationActivity;
import com.bravolin.zweet.controller.HowToUseOneActivity;
import com.bravolin.zweet.controller.SetLocationOneActivity;
import com.bravolin.zweet.controller.SetLocationTwoActivity;
import com.bravolin.zweet.controller.SignUpActivity;
import com.bravolin.zweet.db.FakeDB;
import com.bravolin.zweet.model.User;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Location setup: network location, the manual country and postal code, and the chosen location's registration. */
public class LocationJobsTest extends ZweetTest {

	@Test
	public void locationServicesOffOrNoFix() throws Exception {
		// With no fix available, pressing the button ends in the could-not-be-determined toast and
		// the manual location screen.
		networkFix(null, null);
		// A blank User is enough for the first screen, which writes the location onto the current
		// user.
		FakeDB.getInstance().setCurrentUser(new User());
		Activity one = Robolectric.setupActivity(SetLocationOneActivity.class);
		one.findViewById(R.id.btn_set_your_location).performClick();
		assertEquals(one.getString(R.string.sorry__your_location_could_not_be_determined__nplease_set_your_location_manually_),
				ShadowToast.getTextOfLatestToast());
		assertEquals(SetLocationTwoActivity.class.getName(), started(one));

		// With the network provider turned off on the shadow LocationManager, freshly set-up
		// screens show the enable-location dialog instead of trying a fix.
		shadowOf((LocationManager) one.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Activity settings = Robolectric.setupActivity(SetLocationOneActivity.class);
		settings.findViewById(R.id.btn_set_your_location).performClick();
		AlertDialog box = dialog();
		assertEquals(settings.getString(R.string.enable_location_title), String.valueOf(shadowOf(box).getTitle()));
		box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The settings screen is started from the dialog callback, so the test waits for it before
		// reading the intent's action.
		await(() -> shadowOf(settings).peekNextStartedActivity() != null);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());

		Activity manual = Robolectric.setupActivity(SetLocationOneActivity.class);
		manual.findViewById(R.id.btn_set_your_location).performClick();
		// The negative button of the same dialog falls back to manual entry.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(SetLocationTwoActivity.class.getName(), started(manual));
	}

	@Test
	public void postalCodeSetsTheRegion() throws Exception {
		// The countries reach FakeDB only after the how-to screen is set up, so the test waits for
		// both before the second location screen builds its spinner.
		Robolectric.setupActivity(HowToUseOneActivity.class);
		assertTrue(await(() -> FakeDB.getInstance().getCountries().size() == 2));
		FakeDB.getInstance().setCurrentUser(new User());
		Activity two = Robolectric.setupActivity(SetLocationTwoActivity.class);
		Spinner countries = (Spinner) two.findViewById(R.id.choose_country_spinner);
		assertEquals(2, countries.getCount());
		assertEquals("Canada", ((TextView) countries.getSelectedView()).getText().toString());
		// Position 1 is the second country, whose id 2 is what becomes the current country after a
		// successful lookup.
		countries.setSelection(1);

		// 10001 in that country resolves to New York; next takes the single started screen, and
		// the peek afterwards proves nothing else was started.
		type(two.getWindow().getDecorView(), R.id.postal_code, "10001");
		two.findViewById(R.id.btn_set_this_location).performClick();
		ChoosenLocationActivity chosen = next(two, ChoosenLocationActivity.class);
		assertNull(shadowOf(two).peekNextStartedActivity()); // started once
		assertEquals("New York", ((TextView) chosen.findViewById(R.id.tv_choosen_location)).getText().toString());
		assertEquals("2", FakeDB.getInstance().getCurrentCountry());
	}

	@Test
	public void unknownPostalCode() throws Exception {
		FakeDB.getInstance().setCurrentUser(new User());
		Activity two = Robolectric.setupActivity(SetLocationTwoActivity.class);
		// A code that matches nothing shows a dialog, starts no screen and leaves the user's
		// region null.
		type(two.getWindow().getDecorView(), R.id.postal_code, "Z9Z");
		two.findViewById(R.id.btn_set_this_location).performClick();
		assertTrue(dialog().isShowing());
		assertNull(shadowOf(two).peekNextStartedActivity());
		assertNull(FakeDB.getInstance().getCurrentUser().getRegion());
	}

	@Test
	public void emailAlreadyTaken() throws Exception {
		SignUpActivity signUp = Robolectric.setupActivity(SignUpActivity.class);
		// The form uses an email the server already has; the fix of 43.7, -79.4 is set before the
		// location button is pressed and resolves to Ontario.
		form(signUp.getWindow().getDecorView(), "marie@example.com", "Marie", "B", "secret123", "secret123");
		signUp.findViewById(R.id.btn_cash_continue).performClick();
		networkFix(43.7, -79.4);
		SetLocationOneActivity one = next(signUp, SetLocationOneActivity.class);
		one.findViewById(R.id.btn_set_your_location).performClick();
		ChoosenLocationActivity chosen = next(one, ChoosenLocationActivity.class);
		assertEquals("Ontario", ((TextView) chosen.findViewById(R.id.tv_choosen_location)).getText().toString());

		chosen.findViewById(R.id.btn_continue).performClick();
		AlertDialog box = dialog();
		// The server's email error text is shown as is, and the existing account keeps its first
		// name, so nothing was overwritten.
		assertEquals("This email has already been taken", message(box));
		assertEquals("Marie", server.account("marie@example.com").get("first_name").getAsString());
		box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(ChooseFacebookOrEmailSignInActivity.class.getName(), started(chosen));
	}

	@Test
	public void registrationErrorWithoutEmailMessages() throws Exception {
		// The current user is built from JSON with only an email and a region, enough for the
		// chosen screen to be shown and submitted directly.
		FakeDB.getInstance().setCurrentUser(new Gson().fromJson("{\"email\": \"anne@example.com\", \"region\": {\"id\": 1, \"name\": \"Quebec\"}}", User.class));
		ChoosenLocationActivity chosen = Robolectric.setupActivity(ChoosenLocationActivity.class);
		System.setProperty("zweet.api", server.url().replace("/v5", "/v4")); // the server answers 404 to all
		chosen.findViewById(R.id.btn_continue).performClick();
		// dialog() is polled because the latest dialog changes once the request ends; with no
		// email messages in the error, the dialog shows the status text Not found.
		assertTrue(await(() -> message(dialog()).equals("Not found"))); // after the progress box
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(ChooseFacebookOrEmailSignInActivity.class.getName(), started(chosen));
		// After the error the continue button is enabled again.
		assertTrue(chosen.findViewById(R.id.btn_continue).isEnabled());
	}
}

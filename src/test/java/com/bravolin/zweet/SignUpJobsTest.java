package com.bravolin.zweet;

import static com.bravolin.zweet.SignInJobsTest.started;
import static com.bravolin.zweet.SignInJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravolin.zweet.controller.AgeGroupActivity;
import com.bravolin.zweet.controller.ChooseFacebookOrEmailSignInActivity;
import com.bravolin.zweet.controller.ChoosenLocationActivity;
import com.bravolin.zweet.controller.HowToUseOneActivity;
import com.bravolin.zweet.controller.MainActivity;
import com.bravolin.zweet.controller.OfferScreenActivity;
import com.bravolin.zweet.controller.SetLocationOneActivity;
import com.bravolin.zweet.controller.SignUpActivity;
import com.bravolin.zweet.db.FakeDB;
import com.bravolin.zweet.model.User;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Account creation: the chooser's sign-up page, SignUpActivity, the age groups, then registration. */
public class SignUpJobsTest extends ZweetTest {

	/** Fills a sign-up form (the chooser's page or SignUpActivity's screen). */
	static void form(View root, String email, String first, String last, String password, String confirm) {
		// The ids match on the chooser's sign-up page and on SignUpActivity, so one filler serves
		// both. On the chooser, the root must be the page itself, since the sign-in page shares
		// edittext_email and edittext_password.
		type(root, R.id.edittext_email, email);
		type(root, R.id.edittext_firstname, first);
		type(root, R.id.edittext_lastname, last);
		type(root, R.id.edittext_password, password);
		type(root, R.id.edittext_confirmpassword, confirm);
	}

	static CharSequence error(View root, int id) {
		return ((EditText) root.findViewById(id)).getError();
	}

	/** Taps the view showing that text. */
	static void tap(Activity screen, String text) {
		// The first view matching the text is tapped. When none shows it, get(0) throws
		// IndexOutOfBoundsException.
		ArrayList<View> found = new ArrayList<>();
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** Network location on, with the given last fix. */
	static void networkFix(Double lat, Double lng) {
		// Granted on the application, so the app's location reads are not refused.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// A null latitude leaves no last fix while the provider stays on. The longitude is read
		// only when a latitude is given.
		Location fix = null;
		if (lat != null) {
			fix = new Location(LocationManager.NETWORK_PROVIDER);
			fix.setLatitude(lat);
			fix.setLongitude(lng);
		}
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	@Test
	public void chooserSignUpFlagsEveryBadField() throws Exception {
		Activity chooser = Robolectric.setupActivity(ChooseFacebookOrEmailSignInActivity.class);
		View button = chooser.findViewById(R.id.btn_sign_up_page);
		View page = (View) button.getParent();
		// Every field is wrong at once: "anne@" has no domain, both names are empty, "abc12" is 5
		// characters (under 6), and the confirmation differs. All five errors show together.
		form(page, "anne@", "", "", "abc12", "abc123");
		button.performClick();
		assertEquals(chooser.getString(R.string.email_is_invalid), error(page, R.id.edittext_email));
		assertEquals(chooser.getString(R.string.first_name_is_empty), error(page, R.id.edittext_firstname));
		assertEquals(chooser.getString(R.string.last_name_is_empty), error(page, R.id.edittext_lastname));
		assertEquals(chooser.getString(R.string.must_be_at_least_6_characters), error(page, R.id.edittext_password));
		assertEquals(chooser.getString(R.string.passwords_are_not_the_same), error(page, R.id.edittext_confirmpassword));
		assertNull(shadowOf(chooser).peekNextStartedActivity());
		// Nothing is stored while the form is invalid.
		assertNull(FakeDB.getInstance().getCurrentUser());
	}

	@Test
	public void accountCreationFromTheChooser() throws Exception {
		// A visitor's start: the splash opens the onboarding.
		next(Robolectric.setupActivity(MainActivity.class), HowToUseOneActivity.class);
		Activity chooser = Robolectric.setupActivity(ChooseFacebookOrEmailSignInActivity.class);
		View button = chooser.findViewById(R.id.btn_sign_up_page);
		View page = (View) button.getParent();
		form(page, "anne@example.com", "Anne", "Roy", "secret123", "secret123");
		((Spinner) page.findViewById(R.id.genderspinner)).setSelection(1);
		button.performClick();

		AgeGroupActivity ages = next(chooser, AgeGroupActivity.class);
		assertEquals("Anne", FakeDB.getInstance().getCurrentUser().getFirst_name());
		ListView list = (ListView) ages.findViewById(R.id.ageGroupList);
		// The four age groups arrive asynchronously. populateItems then builds the rows so
		// getChildAt can reach them.
		assertTrue(await(() -> list.getAdapter().getCount() == 4));
		shadowOf(list).populateItems();
		// Row 1 shows "25-34" and is saved as age_group 2.
		View row = list.getChildAt(1);
		assertEquals("25-34", ((TextView) row.findViewById(R.id.age_name)).getText().toString());
		row.performClick();
		tap(ages, ages.getString(R.string.continue_label));

		// A fix at 45.51, -73.55 is shown as "Quebec" and saved as region_id 1.
		networkFix(45.51, -73.55);
		SetLocationOneActivity one = next(ages, SetLocationOneActivity.class);
		one.findViewById(R.id.btn_set_your_location).performClick();
		ChoosenLocationActivity chosen = next(one, ChoosenLocationActivity.class);
		assertEquals("Quebec", ((TextView) chosen.findViewById(R.id.tv_choosen_location)).getText().toString());

		chosen.findViewById(R.id.btn_continue).performClick();
		next(chosen, OfferScreenActivity.class);
		assertEquals("anne@example.com", FakeDB.getInstance().getCurrentUser().getEmail());
		assertTrue(FakeDB.getInstance().getLogged());
		JsonObject account = server.account("anne@example.com");
		assertEquals("Roy", account.get("last_name").getAsString());
		assertEquals("female", account.get("gender").getAsString());
		assertEquals(2, account.get("age_group").getAsInt());
		assertEquals(1, account.get("region_id").getAsInt());
		assertEquals("secret123", account.get("password").getAsString());
	}

	@Test
	public void signUpActivity() throws Exception {
		SignUpActivity screen = Robolectric.setupActivity(SignUpActivity.class);
		View root = screen.getWindow().getDecorView();
		// All passwords are empty on this pass. The length error shows, but the two equal empties
		// raise no mismatch.
		form(root, "anne.example.com", "", "", "", "");
		screen.findViewById(R.id.btn_cash_continue).performClick();
		assertEquals(screen.getString(R.string.email_is_invalid), error(root, R.id.edittext_email));
		assertEquals(screen.getString(R.string.first_name_is_empty), error(root, R.id.edittext_firstname));
		assertEquals(screen.getString(R.string.last_name_is_empty), error(root, R.id.edittext_lastname));
		assertEquals(screen.getString(R.string.must_be_at_least_6_characters), error(root, R.id.edittext_password));
		// "Secret1" and "secret1" differ only in case, so the mismatch shows the comparison is
		// case-sensitive.
		form(root, "anne@example.com", "Anne", "Roy", "Secret1", "secret1");
		screen.findViewById(R.id.btn_cash_continue).performClick();
		assertEquals(screen.getString(R.string.passwords_are_not_the_same), error(root, R.id.edittext_confirmpassword));
		assertNull(shadowOf(screen).peekNextStartedActivity());

		type(root, R.id.edittext_confirmpassword, "Secret1");
		// Here the gender comes from the button and is saved as "female".
		screen.findViewById(R.id.btnFemale).performClick();
		screen.findViewById(R.id.btn_cash_continue).performClick();
		// This screen goes straight to the location step, skipping the age groups.
		assertEquals(SetLocationOneActivity.class.getName(), started(screen));
		User user = FakeDB.getInstance().getCurrentUser();
		assertEquals("female", user.getGender());
		assertEquals("anne@example.com", user.getEmail());
	}

	@Test
	public void backKeyOnTheAgeGroupsLeadsBackToTheChooser() throws Exception {
		// The screen opens with a current user in place, as after a sign-up form.
		FakeDB.getInstance().setCurrentUser(new User());
		AgeGroupActivity ages = Robolectric.setupActivity(AgeGroupActivity.class);
		ages.onBackPressed();
		assertEquals(ChooseFacebookOrEmailSignInActivity.class.getName(), started(ages));
	}
}

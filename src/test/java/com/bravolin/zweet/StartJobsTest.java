package com.bravolin.zweet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import apiserver.ApiServer;

import com.bravolin.zweet.controller.AccountActivity;
import com.bravolin.zweet.controller.ChooseFacebookOrEmailSignInActivity;
import com.bravolin.zweet.controller.HowToUseOneActivity;
import com.bravolin.zweet.controller.HowToUseOneActivity_backup;
import com.bravolin.zweet.controller.MainActivity;
import com.bravolin.zweet.controller.NoConnectionActivity;
import com.bravolin.zweet.controller.OfferScreenActivity;
import com.bravolin.zweet.controller.OfferScreenNotLoggedActivity;
import com.bravolin.zweet.controller.SignInActivity;
import com.bravolin.zweet.controller.UpdateLanguageActivity;
import com.bravolin.zweet.controller.helper.Utils;
import com.bravolin.zweet.db.FakeDB;
import com.bravolin.zweet.model.Offer;
import com.bravolin.zweet.model.User;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start (splash), no-connection, onboarding and visitors' offers screens. */
public class StartJobsTest extends ZweetTest {
	private static final String MARIE = "marie@example.com";

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void firstRunLoadsListsThenOpensOnboarding() throws Exception {
		HowToUseOneActivity onboarding = next(Robolectric.setupActivity(MainActivity.class), HowToUseOneActivity.class);

		// The splash loads the age groups and the countries before the onboarding opens: 4 and 2
		// in the stub data.
		assertEquals(4, FakeDB.getInstance().getAgeGroups().size());
		assertEquals(2, FakeDB.getInstance().getCountries().size());
		assertEquals("Save on your favorite brands\nwithout the hassle of coupons", text(onboarding, R.id.onboard_text));
	}

	@Test
	public void storedSessionLoadsAccountAppliesLanguageThenOpensOffers() throws Exception {
		signIn();
		// The user makes French the account's language, then the app is started afresh.
		UpdateLanguageActivity language = Robolectric.setupActivity(UpdateLanguageActivity.class);
		((Spinner) language.findViewById(R.id.spinnerUpdateLanguage)).setSelection(1);
		assertEquals(AccountActivity.class, startFrom(language, R.id.tv_save_language));
		assertEquals("fr", server.account(MARIE).get("language").getAsString());
		// English is set again locally and the in-memory state cleared, so the French checked
		// below can come only from the server account.
		Utils.updateLanguage(app, "en");
		FakeDB.restoreDatabaseState("{}");

		// The offers screen restores the session that the splash saved.
		next(Robolectric.setupActivity(MainActivity.class), OfferScreenActivity.class);
		assertEquals(2, FakeDB.getInstance().getCountries().size());
		assertEquals(MARIE, FakeDB.getInstance().getCurrentUser().getEmail());
		assertEquals("fr", FakeDB.getInstance().getCurrentUser().getLanguage());
		assertEquals("fr", FakeDB.getInstance().getCurrentLocale());
		// The account's language reaches the app's configuration, not just the stored user.
		assertEquals("fr", app.getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void storedSessionThatServerRefusesFallsBackToFirstRun() throws Exception {
		// A saved session whose token the server refuses. Clearing memory after saving makes the
		// splash read it back from storage.
		FakeDB.getInstance().setCurrentUser(new Gson().fromJson("{\"email\": \"marie@example.com\", \"token\": \"stale\"}", User.class));
		FakeDB.saveSerialDatabase(app);
		FakeDB.restoreDatabaseState("{}");

		next(Robolectric.setupActivity(MainActivity.class), HowToUseOneActivity.class);
		assertFalse(FakeDB.getInstance().getLogged());
		// The lists still load on this fallback path.
		assertEquals(4, FakeDB.getInstance().getAgeGroups().size());
	}

	@Test
	public void offlineStartShowsNoConnectionAndTryAgainRestartsSplash() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be put back before tapping try again.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity splash = Robolectric.setupActivity(MainActivity.class);
		NoConnectionActivity offline = next(splash, NoConnectionActivity.class);
		assertEquals(app.getString(R.string.no_connection), text(offline, R.id.textViewNoConnection));
		Thread.sleep(3500); // past the splash's wait: no second no-connection screen
		// Runs the main-thread work queued during the wait.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash).peekNextStartedActivity());

		shadowOf(cm).setActiveNetworkInfo(network);
		offline.findViewById(R.id.btn_try_again).performClick();
		// Try again closes the offline screen and starts the splash anew, which now goes on to the
		// onboarding.
		assertTrue(offline.isFinishing());
		next(next(offline, MainActivity.class), HowToUseOneActivity.class);
	}

	@Test
	public void failingServerGivesTheNoConnectionScreen() throws Exception {
		System.setProperty("zweet.api", server.url().replace("/v5", "/v4")); // the server answers 404 to all
		next(Robolectric.setupActivity(MainActivity.class), NoConnectionActivity.class);
	}

	@Test
	public void onboardingPagesFollowThePageAndStartLeadsBySession() throws Exception {
		HowToUseOneActivity onboarding = Robolectric.setupActivity(HowToUseOneActivity.class);
		ViewPager pager = (ViewPager) onboarding.findViewById(R.id.view_pager);
		// Indexed by page; page 0 has no title, so its title view is hidden. The loop ends on page
		// 0 to show the views follow a change back, not just their first state.
		String[] titles = { null, "Explore", "Capture", "Get paid" };
		String[] starts = { "Save on", "Browse your", "Use Zweet", "Get cash" };
		int[] icons = { R.drawable.zweet_logo_onboarding, R.drawable.explore_icon, R.drawable.capture_icon, R.drawable.money_icon };
		for (int page : new int[] { 1, 2, 3, 0 }) {
			pager.setCurrentItem(page);
			// Runs queued main-thread work so the page change shows before the views are read.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(text(onboarding, R.id.onboard_text).startsWith(starts[page]));
			TextView title = (TextView) onboarding.findViewById(R.id.title_onboard_text);
			assertEquals(titles[page] == null ? View.GONE : View.VISIBLE, title.getVisibility());
			if (titles[page] != null) {
				assertEquals(titles[page], title.getText().toString());
			}
			ImageView icon = (ImageView) onboarding.findViewById(R.id.onboard_image);
			assertEquals(icons[page], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}

		// Without a session, both onboarding variants lead to the visitors' offers. After signIn()
		// the same buttons lead to the member offers.
		assertEquals(OfferScreenNotLoggedActivity.class, startFrom(onboarding, R.id.got_it_button));
		HowToUseOneActivity_backup backup = Robolectric.setupActivity(HowToUseOneActivity_backup.class);
		assertTrue(backup.findViewById(R.id.view_pager) instanceof ViewPager);
		assertEquals(OfferScreenNotLoggedActivity.class, startFrom(backup, R.id.btn_back_profile));
		signIn();
		assertEquals(OfferScreenActivity.class, startFrom(Robolectric.setupActivity(HowToUseOneActivity.class), R.id.got_it_button));
		assertEquals(OfferScreenActivity.class,
				startFrom(Robolectric.setupActivity(HowToUseOneActivity_backup.class), R.id.btn_back_profile));
	}

	@Test
	public void previewListsCountryOffersAndEveryControlLeadsToSignIn() throws Exception {
		OfferScreenNotLoggedActivity preview = preview("ca");
		ListView list = (ListView) preview.findViewById(R.id.offerList);
		// The adapter is set only once the offers arrive.
		assertTrue(await(() -> list.getAdapter() != null));
		// 5 offers for Canada, the first being "Maple Crunch Granola".
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Maple Crunch Granola", ((Offer) list.getAdapter().getItem(0)).getName());
		assertEquals(View.GONE, preview.findViewById(R.id.textViewEmptyListNotLogged).getVisibility());

		// Back asks before exiting: the negative button keeps the screen, the positive one
		// finishes it.
		preview.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit Application?", shadowOf(exit).getMessage().toString());
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(preview.isFinishing());
		preview.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(preview.isFinishing());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(ChooseFacebookOrEmailSignInActivity.class, started(preview));
		for (int control : new int[] { R.id.btn_sign_in_offer, R.id.btn_profile, R.id.rl_profile }) {
			assertEquals(ChooseFacebookOrEmailSignInActivity.class, startFrom(preview, control));
		}
	}

	@Test
	public void previewKeepsOffersAvailableNowAndTellsWhenNone() throws Exception {
		// Offers 2, 4, 6 and 7 start in 2099: Canada keeps 1, 3 and 5, the United States none.
		Path data = Files.createTempFile("start", ".json");
		data.toFile().deleteOnExit();
		String text = new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8);
		// Moves 2025 dates in months 01, 03, 05 and 06 to 2099, so "2025-03-01T" becomes
		// "2099-03-01T". Other months are left as they are.
		Files.write(data, text.replaceAll("2025-0([1356])-01T", "2099-0$1-01T").getBytes(StandardCharsets.UTF_8));
		// A new server on any free port serves the rewritten copy, and the app is pointed at it.
		server.stop();
		server = ApiServer.start(0, data.toString());
		System.setProperty("zweet.api", server.url());

		ListView list = (ListView) preview("ca").findViewById(R.id.offerList);
		assertTrue(await(() -> list.getAdapter() != null));
		assertEquals(3, list.getAdapter().getCount());

		OfferScreenNotLoggedActivity none = preview("us");
		// With no offers the row count cannot be awaited, so the wait is on the offers being
		// stored instead.
		assertTrue(await(() -> FakeDB.getInstance().getOffers() != null));
		assertEquals(0, ((ListView) none.findViewById(R.id.offerList)).getAdapter().getCount());
		assertEquals(View.VISIBLE, none.findViewById(R.id.textViewEmptyListNotLogged).getVisibility());
	}

	/** The visitor's way in: the splash with that SIM country, the onboarding, its start button. */
	private OfferScreenNotLoggedActivity preview(String sim) throws Exception {
		// Cleared so the splash treats the start as a visitor's; the SIM country picks which
		// country's offers load.
		FakeDB.restoreDatabaseState("{}");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(sim);
		HowToUseOneActivity onboarding = next(Robolectric.setupActivity(MainActivity.class), HowToUseOneActivity.class);
		onboarding.findViewById(R.id.got_it_button).performClick();
		return next(onboarding, OfferScreenNotLoggedActivity.class);
	}

	/** Marie signs in on the app's sign-in screen, which stores the session. */
	private void signIn() throws Exception {
		SignInActivity signIn = Robolectric.setupActivity(SignInActivity.class);
		((EditText) signIn.findViewById(R.id.edittext_login)).setText(MARIE);
		((EditText) signIn.findViewById(R.id.edittext_pwd)).setText("secret123");
		assertEquals(OfferScreenActivity.class, startFrom(signIn, R.id.btn_sign_in));
	}

	private static Class<?> startFrom(Activity screen, int control) throws Exception {
		screen.findViewById(control).performClick();
		return started(screen);
	}

	/**
	 * Returns the class rather than its name, so checks compare classes. Consuming the start keeps
	 * successive calls in order.
	 */
	private static Class<?> started(Activity screen) throws Exception {
		assertTrue(await(() -> shadowOf(screen).peekNextStartedActivity() != null));
		return Class.forName(shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}

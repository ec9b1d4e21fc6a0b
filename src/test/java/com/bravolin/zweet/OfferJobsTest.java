/*
 * Signs in through the sign-in screen against the replacement server, then checks the offers list,
 * the offer details, the opt-in screen and how an in-app promotion id reaches the server. signIn,
 * loaded, prefs and settle are static and package-visible. loaded waits until the list adapter
 * holds more than one row, since row 0 is a placeholder header. An in-app promotion id arriving
 * before sign-in is kept in the app's shared preferences until the offers screen sends it, and the
 * key is then removed; once signed in it goes out at once. Toasts, dialogs and started screens are
 * read from Robolectric shadows, and the messaging user from the Appboy instance.
 */
package com.bravolin.zweet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.appboy.Appboy;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.bravolin.zweet.controller.AccountActivity;
import com.bravolin.zweet.controller.HowToUseOneActivity;
import com.bravolin.zweet.controller.MainActivity;
import com.bravolin.zweet.controller.NewsFeedsActivity;
import com.bravolin.zweet.controller.OfferDetailsActivity;
import com.bravolin.zweet.controller.OfferScreenActivity;
import com.bravolin.zweet.controller.OptInActivity;
import com.bravolin.zweet.controller.SignInActivity;
import com.bravolin.zweet.controller.TipsForCapturingActivity;
import com.bravolin.zweet.db.FakeDB;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The offers screen, the offer details, the opt-in screen and in-app promotions. */
public class OfferJobsTest extends ZweetTest {

	/** Signs in through the sign-in screen; returns the offers screen it opens, its offers loaded. */
	static OfferScreenActivity signIn(String email) throws Exception {
		// Every stub account signs in with the same password, secret123.
		SignInActivity signIn = Robolectric.setupActivity(SignInActivity.class);
		((TextView) signIn.findViewById(R.id.edittext_login)).setText(email);
		((TextView) signIn.findViewById(R.id.edittext_pwd)).setText("secret123");
		signIn.findViewById(R.id.btn_sign_in).performClick();
		return loaded(next(signIn, OfferScreenActivity.class));
	}

	static OfferScreenActivity loaded(OfferScreenActivity offers) throws Exception {
		ListView list = offers.findViewById(R.id.offerList);
		// More than one row is required because the header row is there before any offer arrives.
		assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
		return offers;
	}

	static SharedPreferences prefs() {
		// The preference file name has to match the one the app writes, so the promotion tests can
		// see whether promotion_id is stored.
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.zweet.application", Context.MODE_PRIVATE);
	}

	/** Lets answers still on their way arrive. */
	static void settle() throws Exception {
		// Ten rounds of idling the main looper with 20 ms sleeps, about 200 ms in all, give
		// answers from background work time to post and be run.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static void opens(Activity from, Class<?> type) {
		// getNextStartedActivity consumes the intent, so each check sees only the start that
		// followed the previous check.
		assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	private static OfferDetailsActivity tap(OfferScreenActivity offers, int position) throws Exception {
		((ListView) offers.findViewById(R.id.offerList)).performItemClick(null, position, 0);
		return next(offers, OfferDetailsActivity.class);
	}

	@Test
	public void offersOfTheRegionWithBannerDatesAndCheckIn() throws Exception {
		// Row 4 of the list is the invite row, so the five rows hold three offers between it and
		// the header.
		OfferScreenActivity offers = signIn("marie@example.com");
		// The placeholder header, then Quebec's offers and Canada's.
		assertEquals(5, ((ListView) offers.findViewById(R.id.offerList)).getCount());
		assertEquals("Redeem these offers from January 1 to December 31", text(offers, R.id.tv_messageOffer));
		// The offers run until noon of their last day, on the 24-hour clock.
		assertEquals("12:00", new SimpleDateFormat("HH:mm").format(FakeDB.getInstance().getOffers().getOffers().get(0).getAvailableUntil()));
		assertEquals("Hi Marie, your balance", text(offers, R.id.cash_out_banner_name));
		// The banner shows the balance with one decimal, 25.0, and the points as a bare number.
		assertEquals("$25.0", text(offers, R.id.cash_out_banner_cash));
		assertEquals("800", text(offers, R.id.cash_out_banner_points));
		// The device is registered in the background, so the test waits for the devices array; its
		// country field holds the country's name.
		assertTrue(await(() -> server.account("marie@example.com").has("devices")));
		JsonObject device = server.account("marie@example.com").getAsJsonArray("devices").get(0).getAsJsonObject();
		assertEquals("Canada", device.get("country").getAsString());
		// The region attribute of the Appboy user is set only after the sign-in, so it is awaited
		// while the first name is checked directly.
		assertTrue(await(() -> "Quebec".equals(Appboy.getInstance(null).getCurrentUser().getCustomAttributes().get("Region"))));
		assertEquals("Marie", Appboy.getInstance(null).getCurrentUser().getFirstName());
		// Marie answered the email question: no opt-in screen.
		assertNull(shadowOf(offers).getNextStartedActivity());

		OfferDetailsActivity details = tap(offers, 1);
		assertEquals("Maple Crunch Granola", text(details, R.id.txtTitleDetail));
		// The price is shown with a space after the dollar sign and two decimals.
		assertEquals("$ 1.50", text(details, R.id.txtPriceDetail));
		assertEquals("Get $1.50 back on Maple Crunch Granola", text(details, R.id.txtMainDetail));
		assertEquals("Limit of 2 per receipt", text(details, R.id.txtRequirement));
	}

	@Test
	public void offerDetailsTabsAndCapture() throws Exception {
		OfferDetailsActivity details = tap(signIn("marie@example.com"), 1);
		// The product tab replaces the main text and hides the requirement line; the offer tab
		// puts both back.
		details.findViewById(R.id.btnProductDetail).performClick();
		assertEquals("Any 350 g bag of Maple Crunch Granola", text(details, R.id.txtMainDetail));
		assertEquals(View.GONE, details.findViewById(R.id.txtRequirement).getVisibility());
		details.findViewById(R.id.btnOfferDetail).performClick();
		assertEquals("Get $1.50 back on Maple Crunch Granola", text(details, R.id.txtMainDetail));
		assertEquals(View.VISIBLE, details.findViewById(R.id.txtRequirement).getVisibility());
		// A confirmed user goes on to the capture tips.
		details.findViewById(R.id.btnCamDetail).performClick();
		next(details, TipsForCapturingActivity.class);
	}

	@Test
	public void offerScreenControlsAndBack() throws Exception {
		OfferScreenActivity offers = signIn("marie@example.com");
		ListView list = offers.findViewById(R.id.offerList);
		list.performItemClick(null, 4, 0); // the invite row opens no details
		assertNull(shadowOf(offers).getNextStartedActivity());
		list.performItemClick(null, 0, 0); // the list header
		// next is used where the screen starts after a click; opens reads the started intent
		// directly, for clicks on the toolbar areas.
		next(offers, AccountActivity.class);
		offers.findViewById(R.id.rl_setting_offer).performClick();
		opens(offers, AccountActivity.class);
		offers.findViewById(R.id.btn_news_and_alert).performClick();
		next(offers, NewsFeedsActivity.class);
		offers.findViewById(R.id.rl_news_and_alert).performClick();
		opens(offers, NewsFeedsActivity.class);

		// Back asks before leaving: the negative button keeps the screen open, while the profile
		// button afterwards opens the account screen and finishes the offers screen.
		offers.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit Application?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(offers.isFinishing());
		offers.findViewById(R.id.btn_profile).performClick();
		opens(offers, AccountActivity.class);
		assertTrue(offers.isFinishing());
	}

	@Test
	public void deepLinkOpensTheOffersDetails() throws Exception {
		signIn("marie@example.com");
		// A view intent carrying id 2 opens that offer's details once the offers have loaded.
		OfferScreenActivity offers = loaded(Robolectric.buildActivity(OfferScreenActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("zweet://offer?id=2"))).setup().get());
		OfferDetailsActivity details = next(offers, OfferDetailsActivity.class);
		assertEquals("Fizz Sparkling Water", text(details, R.id.txtTitleDetail));
		assertEquals("$ 2.00", text(details, R.id.txtPriceDetail));
		// A link without an id, or a view intent without a link, just shows the offers.
		for (Intent view : new Intent[] { new Intent(Intent.ACTION_VIEW, Uri.parse("zweet://offer")), new Intent(Intent.ACTION_VIEW) }) {
			// Each of these two intents leaves the offers list as the only screen.
			offers = loaded(Robolectric.buildActivity(OfferScreenActivity.class, view).setup().get());
			assertNull(shadowOf(offers).getNextStartedActivity());
		}
	}

	@Test
	public void offersScreenWithoutSessionGoesToTheSplash() throws Exception {
		OfferScreenActivity offers = Robolectric.setupActivity(OfferScreenActivity.class);
		// Without a session the offers screen sends the user to the splash, finishes, and starts
		// nothing else.
		opens(offers, MainActivity.class);
		assertTrue(offers.isFinishing());
		assertNull(shadowOf(offers).getNextStartedActivity());
	}

	@Test
	public void unansweredEmailQuestionOpensOptIn() throws Exception {
		// This account has not answered the email question, so the offers screen opens the opt-in
		// screen first.
		OfferScreenActivity offers = signIn("paul@example.com");
		OptInActivity optIn = next(offers, OptInActivity.class);
		optIn.findViewById(R.id.btn_opt_out).performClick();
		// The opt-in screen finishes only after the answer arrives, so finishing is awaited; the
		// server account and the local user then both hold emailable false.
		assertTrue(await(optIn::isFinishing));
		assertFalse(server.account("paul@example.com").get("emailable").getAsBoolean());
		assertFalse(FakeDB.getInstance().getCurrentUser().getEmailable());

		OptInActivity again = Robolectric.setupActivity(OptInActivity.class);
		// Opting in from a new opt-in screen sets both values back to true.
		again.findViewById(R.id.btn_opt_in).performClick();
		assertTrue(await(again::isFinishing));
		assertTrue(server.account("paul@example.com").get("emailable").getAsBoolean());
		assertTrue(FakeDB.getInstance().getCurrentUser().getEmailable());
	}

	@Test
	public void unconfirmedUserGetsTheConfirmationBoxOnCapture() throws Exception {
		OfferScreenActivity offers = signIn("paul@example.com");
		// The opt-in start is consumed here so later checks see only what the capture button
		// starts.
		shadowOf(offers).getNextStartedActivity(); // the opt-in screen
		offers.findViewById(R.id.imageViewCaptureYourReceipt).performClick();
		// An unconfirmed user gets a dialog naming their email instead of the capture screen;
		// confirming sends the email and the server records confirmation_sent_at.
		resendConfirmation();
		assertNull(shadowOf(offers).getNextStartedActivity());
		assertTrue(server.account("paul@example.com").has("confirmation_sent_at"));

		OfferDetailsActivity details = tap(offers, 1);
		details.findViewById(R.id.btnCamDetail).performClick();
		resendConfirmation();
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	private static void resendConfirmation() throws Exception {
		// The toast history is reset first, so the awaited toast can only come from this resend.
		ShadowToast.reset();
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(box).getMessage().toString().contains("paul@example.com"));
		box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(await(() -> "The confirmation email has been sent successfully".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void inAppPromotionIsKeptUntilTheOffersScreenSendsIt() throws Exception {
		Activity splash = Robolectric.setupActivity(MainActivity.class);
		next(splash, HowToUseOneActivity.class);
		// The in-app message is given as a lambda returning its extras, a map whose promotion_id
		// is 1; with no session yet, the id is only stored in the preferences.
		AppboyInAppMessageManager.getInstance().addInAppMessage(() -> Collections.singletonMap("promotion_id", "1"));
		assertEquals("1", prefs().getString("promotion_id", null));

		signIn("marie@example.com");
		// Signing in opens the offers screen, which sends the stored id to the server and then
		// removes the key.
		assertTrue(await(() -> server.account("marie@example.com").has("promotion_id")));
		assertFalse(prefs().contains("promotion_id"));
	}

	@Test
	public void inAppPromotionIsSentAtOnceWhenSignedIn() throws Exception {
		OfferScreenActivity offers = signIn("marie@example.com");
		AppboyInAppMessageManager.getInstance().addInAppMessage(() -> Collections.singletonMap("promotion_id", "1"));
		// With a session already open, the id goes straight to the server and is not left in the
		// preferences.
		assertTrue(await(() -> server.account("marie@example.com").has("promotion_id")));
		assertFalse(prefs().contains("promotion_id"));
		// settle runs the looper for a while, so a late answer to the promotion call has been
		// handled before the checks below.
		settle();
		// The answer leaves the session and the screen as they were.
		assertTrue(FakeDB.getInstance().getLogged());
		assertNull(shadowOf(offers).getNextStartedActivity());
	}
}

/*
 * Robolectric tests of the About screen and the remaining smaller flows: the screen's links,
 * feedback mail, rating, sign-out, news, localized legal pages and the install referrer. Most
 * tests first sign in through AccountJobsTest.signIn so that a session exists. Screens are reached
 * by clicking buttons and then taken up with next. Asynchronous results are polled with await, and
 * the fake server is read through server.account. Dialog answers go through
 * AccountJobsTest.answer, which idles the main looper afterwards.
 */
package com.bravolin.zweet;

import static com.bravolin.zweet.AccountJobsTest.answer;
import static com.bravolin.zweet.AccountJobsTest.signIn;
import static com.bravolin.zweet.AccountJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.appboy.ui.AppboyFeedFragment;
import com.bravolin.zweet.controller.AboutActivity;
import com.bravolin.zweet.controller.AccountActivity;
import com.bravolin.zweet.controller.ChooseFacebookOrEmailSignInActivity;
import com.bravolin.zweet.controller.HowToUseOneActivity;
import com.bravolin.zweet.controller.HowWorksZweet;
import com.bravolin.zweet.controller.MainActivity;
import com.bravolin.zweet.controller.NewsFeedsActivity;
import com.bravolin.zweet.controller.OfferScreenActivity;
import com.bravolin.zweet.controller.PrivacyPolicyActivity;
import com.bravolin.zweet.controller.TermOfServiceActivity;
import com.bravolin.zweet.controller.helper.Utils;
import com.bravolin.zweet.db.FakeDB;
import com.sromku.simple.fb.SimpleFacebook;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings (About) screen, sign-out, and the remaining small parts. */
public class AboutJobsTest extends ZweetTest {

	/**
	 * Reaches About through the account screen's settings button, as a user would, instead of
	 * starting it directly.
	 */
	private static AboutActivity about() throws Exception {
		AccountActivity account = Robolectric.setupActivity(AccountActivity.class);
		account.findViewById(R.id.btn_setting).performClick();
		return next(account, AboutActivity.class);
	}

	/**
	 * Reads the URL that the shadowed WebView was last told to load; nothing is actually fetched.
	 */
	private static String page(Activity screen, int webView) {
		return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
	}

	@Test
	public void aboutShowsTheVersionAndOpensItsPages() throws Exception {
		// Signs in first, since About is reached through the account screen.
		signIn("marie@example.com");
		AboutActivity about = about();
		assertEquals("version 1.0(1)", text(about, R.id.versionName));

		about.findViewById(R.id.btnHowZweet).performClick();
		HowWorksZweet how = next(about, HowWorksZweet.class);
		how.findViewById(R.id.btn_back_profile).performClick();
		next(how, AboutActivity.class);

		about.findViewById(R.id.btnToService).performClick();
		assertEquals("http://www.shop-rewards.example/tos-mobile.html",
				page(next(about, TermOfServiceActivity.class), R.id.webview_term_of_service));
		about.findViewById(R.id.btnPrivacyP).performClick();
		assertEquals("http://www.shop-rewards.example/privacy-mobile.html",
				page(next(about, PrivacyPolicyActivity.class), R.id.webview_privacy_policy));

		// Feedback goes through a chooser; the chooser's wrapped EXTRA_INTENT is the mailto SENDTO
		// intent that carries the address and the subject.
		about.findViewById(R.id.btnSendFeed).performClick();
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send feedback", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("support@shop-rewards.example", mail.getData().getSchemeSpecificPart());
		assertEquals("Zweet feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		about.findViewById(R.id.btnRateApp).performClick();
		Intent store = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.bravolin.zweet.app", store.getDataString());

		// The back button leads to the account screen rather than only finishing.
		about.findViewById(R.id.btn_back).performClick();
		next(about, AccountActivity.class);
	}

	@Test
	public void feedbackWithoutAMailAppSaysSo() throws Exception {
		signIn("marie@example.com");
		AboutActivity about = about();
		// With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
		// resolves an intent, so the feedback click takes the path that shows the toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		about.findViewById(R.id.btnSendFeed).performClick();
		assertEquals("No email app is installed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signOutAsksThenEndsTheSessionEverywhere() throws Exception {
		// The property is set only around the Facebook sign-in and is cleared in finally, so it
		// cannot carry over into other tests.
		System.setProperty("facebook.token", "fb-token-lea");
		try {
			ChooseFacebookOrEmailSignInActivity chooser = Robolectric.setupActivity(ChooseFacebookOrEmailSignInActivity.class);
			chooser.findViewById(R.id.btn_facebook).performClick();
			// The Facebook sign-in finishes asynchronously, so the test waits until FakeDB reports
			// the user as logged in.
			assertTrue(await(() -> FakeDB.getInstance().getLogged()));
			shadowOf(chooser).getNextStartedActivity(); // the offers, not used here
		} finally {
			System.clearProperty("facebook.token");
		}
		AboutActivity about = about();
		assertTrue(SimpleFacebook.getInstance(about).isLogin());
		SharedPreferences stored = about.getSharedPreferences("com.zweet.application", Context.MODE_PRIVATE);

		about.findViewById(R.id.tv_signout).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sign out", shadowOf(ask).getTitle().toString());
		assertEquals("Are you sure you want to sign out?", shadowOf(ask).getMessage().toString());
		// Declining must leave everything as it was: no screen is started and the stored session
		// data is still present.
		answer(ask, DialogInterface.BUTTON_NEGATIVE);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(about).getNextStartedActivity());
		assertTrue(stored.contains("fakedb_data"));

		about.findViewById(R.id.tv_signout).performClick();
		answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Confirming clears the app's shared preferences, logs out of Facebook and restarts at the
		// splash screen.
		assertTrue(stored.getAll().isEmpty());
		assertFalse(SimpleFacebook.getInstance(about).isLogin());
		Activity splash = next(about, MainActivity.class);
		// The server side of sign-out is asynchronous, so the test waits for the account's token
		// to disappear.
		assertTrue(await(() -> !server.account("lea@example.com").has("token")));
		// The splash only moves on after some delay or work, so the test waits for it to start its
		// next screen, which must be the how-to screen.
		assertTrue(await(() -> shadowOf(splash).peekNextStartedActivity() != null));
		next(splash, HowToUseOneActivity.class);
	}

	@Test
	public void newsTermsAndPrivacyShowTheirFeedOrLocalizedPage() throws Exception {
		signIn("marie@example.com");
		OfferScreenActivity offers = Robolectric.setupActivity(OfferScreenActivity.class);
		offers.findViewById(R.id.btn_news_and_alert).performClick();
		NewsFeedsActivity news = next(offers, NewsFeedsActivity.class);
		Fragment feed = news.getSupportFragmentManager().findFragmentById(R.id.news_feed_container);
		assertTrue(feed instanceof AppboyFeedFragment);
		// With no cards, the feed fragment's first child shows the empty-feed text.
		assertEquals("No news yet.", ((TextView) ((ViewGroup) feed.getView()).getChildAt(0)).getText().toString());
		news.findViewById(R.id.btn_back).performClick();
		assertTrue(news.isFinishing());

		// After switching to French, freshly started legal screens load the -fr- variants of their
		// pages.
		Utils.updateLanguage(RuntimeEnvironment.getApplication(), "fr");
		assertEquals("http://www.shop-rewards.example/tos-fr-mobile.html",
				page(Robolectric.setupActivity(TermOfServiceActivity.class), R.id.webview_term_of_service));
		assertEquals("http://www.shop-rewards.example/privacy-fr-mobile.html",
				page(Robolectric.setupActivity(PrivacyPolicyActivity.class), R.id.webview_privacy_policy));
	}

	@Test
	public void installReferrerReachesAdjust() throws Exception {
		// Sends the Play Store install-referrer broadcast; idling the main looper lets the
		// receiver run before the referrer is read back.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=wt12"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("utm_source=wt12", AdjustReferrerReceiver.getReferrer());
	}

	/** Starts the offers screen, which asks for a rating when allowed; the asking dialog or null. */
	private static AlertDialog rater() throws Exception {
		// The previous latest dialog is kept so that a stale dialog from earlier in the test is
		// not taken for a new rating request; the check is by identity and then by title.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		Robolectric.setupActivity(OfferScreenActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != before && "Rate Zweet".equals(shadowOf(dialog).getTitle().toString()) ? dialog : null;
	}

	@Test
	public void appRaterAsksOnceAllowedUntilRatedOrDeclined() throws Exception {
		signIn("marie@example.com");
		// Until ShowRate is set in the "apprater" preferences, opening the offers shows no rating
		// dialog.
		assertNull(rater());
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
		// commit writes synchronously, so the next rater() call already sees the flag.
		prefs.edit().putBoolean("ShowRate", true).commit();

		// "Later" leaves the rater asking on the next start, while "No thanks" stops it asking, as
		// the following null shows.
		answer(rater(), DialogInterface.BUTTON_NEUTRAL); // Later
		answer(rater(), DialogInterface.BUTTON_NEGATIVE); // No thanks
		assertNull(rater());

		// Removing the "dontshowagain" key is enough to make the rater ask again.
		prefs.edit().remove("dontshowagain").commit();
		AlertDialog dialog = rater();
		answer(dialog, DialogInterface.BUTTON_POSITIVE); // Rate
		// The store intent is read from the application's shadow, since the dialog starts it from
		// the application context.
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=com.bravolin.zweet.app", store.getDataString());
		// After rating, the rater does not ask again.
		assertNull(rater());
	}
}

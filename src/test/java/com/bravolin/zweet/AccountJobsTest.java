/*
 * Robolectric tests of the account area: its tabs, the balance and cash-out rule, rewards and
 * their redemption, and the profile with its edit screens. Every test signs in through signIn,
 * which loads the countries, fills in the sign-in screen and waits until FakeDB is logged in. Some
 * tests change the fake server behind the app's back through call, with pay or requestReward for
 * example, so that the stored session and the server disagree. They then check which of the two
 * the screens show. The static helpers call, signIn, tab and answer are also used by
 * AboutJobsTest.
 */
package com.bravolin.zweet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravolin.zweet.api.APICaller;
import com.bravolin.zweet.api.ApiWrapper;
import com.bravolin.zweet.controller.AboutActivity;
import com.bravolin.zweet.controller.AccountActivity;
import com.bravolin.zweet.controller.BalanceInfosActivity;
import com.bravolin.zweet.controller.HowDoesCashOutWorkActivity;
import com.bravolin.zweet.controller.OfferScreenActivity;
import com.bravolin.zweet.controller.PaymentsHistoryActivity;
import com.bravolin.zweet.controller.ProfileInfosActivity;
import com.bravolin.zweet.controller.ReceiptsHistoryActivity;
import com.bravolin.zweet.controller.RewardDetailsActivity;
import com.bravolin.zweet.controller.RewardsActivity;
import com.bravolin.zweet.controller.SignInActivity;
import com.bravolin.zweet.controller.UpdateFirstNameActivity;
import com.bravolin.zweet.controller.UpdateGenderActivity;
import com.bravolin.zweet.controller.UpdateLanguageActivity;
import com.bravolin.zweet.controller.UpdateLastNameActivity;
import com.bravolin.zweet.db.FakeDB;

import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** The account tabs, the balance, the rewards and the profile with its edit screens. */
public class AccountJobsTest extends ZweetTest {

	/** A call of the app's ApiWrapper, answered to a caller of the test. */
	interface Call {
		/**
		 * Receives a wrapper whose callbacks are bound to the test, so a lambda can pick which API
		 * request to send.
		 */
		void run(ApiWrapper wrapper) throws Exception;
	}

	/** Runs the call and waits for its answer (null for a failure or an answer without body). */
	static JSONObject call(Call call) throws Exception {
		// One-element arrays, because the anonymous APICaller can only capture effectively final
		// locals but still has to hand values back.
		final JSONObject[] answer = new JSONObject[1];
		final boolean[] done = new boolean[1];
		call.run(new ApiWrapper(new APICaller() {
			public void onSuccess(JSONObject obj, String event) {
				// Only a success stores a body; a failure just marks the call as done, which is
				// why call returns null then.
				answer[0] = obj;
				done[0] = true;
			}

			public void onFailure(JSONObject errorResponse) {
				done[0] = true;
			}
		}));
		// Fails the test if the wrapper never calls back within await's limit.
		assertTrue(await(() -> done[0]));
		return answer[0];
	}

	/** The session as the app makes it: the splash loads the countries, then the sign-in screen. */
	static void signIn(String email) throws Exception {
		// Loads the countries first, as the splash does, before the sign-in screen is used.
		call(w -> w.countries());
		SignInActivity screen = Robolectric.setupActivity(SignInActivity.class);
		((EditText) screen.findViewById(R.id.edittext_login)).setText(email);
		((EditText) screen.findViewById(R.id.edittext_pwd)).setText("secret123");
		screen.findViewById(R.id.btn_sign_in).performClick();
		assertTrue(await(() -> FakeDB.getInstance().getLogged()));
		// Takes the offers screen's start off the queue so that it is not mistaken for a screen
		// started later.
		shadowOf(screen).getNextStartedActivity(); // the offers, not used here
	}

	static void pay(double amount) throws Exception {
		// The amount is concatenated into the JSON as Java prints it: pay(5.0) sends "5.0" and
		// pay(5.01) sends "5.01".
		call(w -> w.payment("{\"payment\": {\"amount\": " + amount + ", \"payment_type\": \"online\"}}"));
	}

	/** The screen of a tab of the account, started from that tab's intent. */
	static <T extends Activity> T tab(AccountActivity account, String tag, Class<T> type) {
		// Reads the tab's content intent through the TabHost shadow and checks that it targets the
		// expected class. It then builds the screen from that same intent, so any extras the
		// account puts on it reach the screen.
		Intent intent = shadowOf(shadowOf(account.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps the dialog's button; its answer runs on the main looper. */
	static void answer(AlertDialog dialog, int button) {
		// Dialog click handlers run their work posted to the main looper, so the looper is idled
		// before the caller checks the outcome.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void accountTabsOpenOnTheRememberedTabAndLeadToOffersAndAbout() throws Exception {
		signIn("marie@example.com");
		AccountActivity account = Robolectric.setupActivity(AccountActivity.class);
		// A new session opens on the balance tab.
		assertEquals(AccountActivity.BALANCE_TAB, account.getTabHost().getCurrentTab());
		tab(account, "Balance", BalanceInfosActivity.class);
		tab(account, "Profile", ProfileInfosActivity.class);
		tab(account, "Receipts", ReceiptsHistoryActivity.class);
		tab(account, "Payments", PaymentsHistoryActivity.class);

		// Both the back button and the system back key return to the offers screen.
		account.findViewById(R.id.btn_back).performClick();
		next(account, OfferScreenActivity.class);
		assertTrue(account.isFinishing());

		account = Robolectric.setupActivity(AccountActivity.class);
		account.onBackPressed();
		next(account, OfferScreenActivity.class);

		// The tab remembered in FakeDB decides which tab a new account screen opens on.
		FakeDB.getInstance().setCurrentAccountTab(AccountActivity.PAYMENTS_TAB);
		account = Robolectric.setupActivity(AccountActivity.class);
		assertEquals(AccountActivity.PAYMENTS_TAB, account.getTabHost().getCurrentTab());
		account.findViewById(R.id.btn_setting).performClick();
		next(account, AboutActivity.class);
	}

	@Test
	public void balanceShowsTheReloadedAccountAndOpensCashOutHelpAndRewards() throws Exception {
		signIn("marie@example.com");
		pay(5.0); // the server's balance is now 20, the stored session still says 25
		BalanceInfosActivity balance = tab(Robolectric.setupActivity(AccountActivity.class), "Balance",
				BalanceInfosActivity.class);
		// The balance screen reloads the account from the server, so the value changes from the
		// stored 25 to the server's 20; await polls until the reload lands.
		assertTrue(await(() -> text(balance, R.id.textViewAvailableBalanceValue).equals("$ 20.00 CAD")));
		assertEquals("$ 0.00 CAD", text(balance, R.id.textViewPendingBalanceValue));
		assertEquals("$ 40.00 CAD", text(balance, R.id.textViewTotalEarnedValue));
		assertEquals("800", text(balance, R.id.textViewPointZweetDisponibleValue));
		assertEquals("0", text(balance, R.id.textViewPointsZweetPendingValue));
		// Cash-out is enabled at exactly $20.00.
		assertTrue(balance.findViewById(R.id.btn_cash_out).isEnabled());

		balance.findViewById(R.id.textViewAvailableBalance).performClick();
		HowDoesCashOutWorkActivity help = next(balance, HowDoesCashOutWorkActivity.class);
		assertEquals("http://www.cashback-app.example/cashout-mobile.html",
				shadowOf((WebView) help.findViewById(R.id.webview_how_does_cash_outwork)).getLastLoadedUrl());
		help.findViewById(R.id.btn_back).performClick();
		assertTrue(help.isFinishing());

		balance.findViewById(R.id.btn_redeem_reward_btn).performClick();
		next(balance, RewardsActivity.class);
	}

	@Test
	public void cashOutStaysOffBelowTwenty() throws Exception {
		signIn("marie@example.com");
		// 25 − 5.01 leaves 19.99, one cent under the $20 threshold, so cash-out stays disabled.
		pay(5.01);
		BalanceInfosActivity balance = Robolectric.setupActivity(BalanceInfosActivity.class);
		assertTrue(await(() -> text(balance, R.id.textViewAvailableBalanceValue).equals("$ 19.99 CAD")));
		assertFalse(balance.findViewById(R.id.btn_cash_out).isEnabled());
	}

	private static RewardDetailsActivity details(RewardsActivity rewards, int position) throws Exception {
		ListView list = (ListView) rewards.findViewById(R.id.offerList);
		// The list gets its adapter only once the rewards have loaded, so the test waits for it.
		// Position 0 is the header, so the first reward is at 1.
		assertTrue(await(() -> list.getAdapter() != null));
		list.performItemClick(null, position, 0);
		return next(rewards, RewardDetailsActivity.class);
	}

	@Test
	public void rewardCoveredByThePointsIsRedeemed() throws Exception {
		signIn("marie@example.com");
		BalanceInfosActivity balance = Robolectric.setupActivity(BalanceInfosActivity.class);
		balance.findViewById(R.id.btn_redeem_reward_btn).performClick();
		RewardsActivity rewards = next(balance, RewardsActivity.class);
		assertEquals("800", text(rewards, R.id.user_points));
		ListView list = (ListView) rewards.findViewById(R.id.offerList);
		assertTrue(await(() -> list.getAdapter() != null));
		// One header row plus three rewards.
		assertEquals(1 + 3, list.getAdapter().getCount()); // the header, then the rewards

		RewardDetailsActivity details = details(rewards, 1);
		assertEquals("Movie ticket", text(details, R.id.txtTitleDetail));
		// 800 points cover the first reward fully, so progress is shown as 100 % and the redeem
		// button is visible.
		assertEquals("100 %", text(details, R.id.percentProgress));
		assertEquals(View.VISIBLE, details.findViewById(R.id.btnRedeemReward).getVisibility());
		details.findViewById(R.id.btnRedeemReward).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Redeem this reward? It will be sent to marie@example.com.",
				shadowOf(confirm).getMessage().toString());
		answer(confirm, DialogInterface.BUTTON_POSITIVE);
		// The success dialog arrives after the server answers, so the test waits for a dialog
		// other than the confirmation.
		assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm));
		assertEquals("Reward requested", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The server and the session both drop from 800 to 300, so this reward costs 500 points.
		assertEquals(300, server.account("marie@example.com").get("available_points").getAsInt());
		assertEquals(300, (int) FakeDB.getInstance().getCurrentUser().getAvailable_points());
	}

	@Test
	public void rewardNotCoveredHasNoRedeemAndARefusedRequestLeadsBackToTheList() throws Exception {
		signIn("marie@example.com");
		RewardsActivity rewards = Robolectric.setupActivity(RewardsActivity.class);
		RewardDetailsActivity details = details(rewards, 2); // 1000 points
		// 800 of the 1000 points needed gives 80 %, and the redeem button is hidden.
		assertEquals("80 %", text(details, R.id.percentProgress));
		assertEquals(View.INVISIBLE, details.findViewById(R.id.btnRedeemReward).getVisibility());
		assertEquals("Not enough points yet", text(details, R.id.txtCapture));

		// Redeeming behind the app's back leaves the server at 300 points while the session still
		// says 800.
		call(w -> w.requestReward("1")); // the server now holds 300 points, the session 800
		details = details(Robolectric.setupActivity(RewardsActivity.class), 1);
		// The session's 800 points still show the redeem button, but the server refuses the
		// request and the app returns to the rewards list. The server stays at 300, so nothing is
		// taken twice.
		details.findViewById(R.id.btnRedeemReward).performClick();
		answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		next(details, RewardsActivity.class);
		assertEquals(300, server.account("marie@example.com").get("available_points").getAsInt());
	}

	@Test
	public void accountReloadWithoutARequestShowsNoSuccessBox() throws Exception {
		signIn("paul@example.com");
		// Opening the confirmation link on the fake server confirms the account there while the
		// session still holds it as unconfirmed.
		new URL(server.url() + "/confirm?email=paul@example.com").openStream().close(); // the mail's link
		RewardsActivity rewards = Robolectric.setupActivity(RewardsActivity.class);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		details(rewards, 1); // the unconfirmed session's account is reloaded there
		assertTrue(await(() -> FakeDB.getInstance().getCurrentUser().getConfirmed()));
		// Reloading the account after the link is opened shows no success box, because no reward
		// was requested.
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Opens the profile tab, taps the field, and returns the edit screen it opens. */
	private static <T extends Activity> T edit(int field, Class<T> type) throws Exception {
		// Each call builds a fresh account screen and takes its profile tab, so every edit starts
		// from the profile as the user would reach it.
		ProfileInfosActivity profile = tab(Robolectric.setupActivity(AccountActivity.class), "Profile",
				ProfileInfosActivity.class);
		profile.findViewById(field).performClick();
		return next(profile, type);
	}

	/** Waits for the screen that the given one opens; the given one is paused first, as Android does. */
	private static <T extends Activity> T leave(Activity from, Class<T> type) throws Exception {
		// Waits for the edit screen to start its successor, then pauses it as Android would before
		// that screen is taken up.
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(from);
		return next(from, type);
	}

	/** Saves and waits for the account, which must open on the profile tab. */
	private static void save(Activity edit, int button) throws Exception {
		edit.findViewById(button).performClick();
		AccountActivity account = leave(edit, AccountActivity.class);
		// After a save, the account screen must come back on the profile tab.
		assertEquals(AccountActivity.PROFILE_TAB, account.getTabHost().getCurrentTab());
	}

	@Test
	public void profileShowsTheUserAndEachEditIsSaved() throws Exception {
		signIn("marie@example.com");
		ProfileInfosActivity profile = tab(Robolectric.setupActivity(AccountActivity.class), "Profile",
				ProfileInfosActivity.class);
		// The profile shows the signed-in user's fields as the fake server holds them.
		assertEquals("1", text(profile, R.id.textViewZweetUserIDValue));
		assertEquals("marie@example.com", text(profile, R.id.textViewEmailValue));
		assertEquals("Marie", text(profile, R.id.textViewFirstNameValue));
		assertEquals("Tremblay", text(profile, R.id.textViewLastNameValue));
		assertEquals("Female", text(profile, R.id.textViewGenderValue));
		assertEquals("English", text(profile, R.id.textViewLanguageValue));
		assertEquals("Quebec, QC", text(profile, R.id.textViewRegionValue));
		assertEquals("Canada", text(profile, R.id.textViewCountryValue));
		assertEquals("yes", text(profile, R.id.textViewConfirmedAccountValue));

		UpdateFirstNameActivity first = edit(R.id.textViewFirstNameValue, UpdateFirstNameActivity.class);
		assertEquals("Marie", text(first, R.id.editTextFirstNameModify));
		((EditText) first.findViewById(R.id.editTextFirstNameModify)).setText("Mariette");
		save(first, R.id.tv_save_first_name);

		// The arrow next to the last name opens the same editor as the value itself.
		UpdateLastNameActivity last = edit(R.id.imageView_Arrow_LastNameValue, UpdateLastNameActivity.class);
		((EditText) last.findViewById(R.id.editTextLastNameModify)).setText("Lavoie");
		save(last, R.id.tv_save_last_name);

		UpdateGenderActivity gender = edit(R.id.textViewGenderValue, UpdateGenderActivity.class);
		((Spinner) gender.findViewById(R.id.spinnerUpdateGender)).setSelection(0);
		save(gender, R.id.tv_save_gender);

		assertEquals("Mariette", server.account("marie@example.com").get("first_name").getAsString());
		assertEquals("Lavoie", server.account("marie@example.com").get("last_name").getAsString());
		assertEquals("male", server.account("marie@example.com").get("gender").getAsString());
		// A freshly built profile shows the saved values, so the session was updated as well as
		// the server.
		profile = tab(Robolectric.setupActivity(AccountActivity.class), "Profile", ProfileInfosActivity.class);
		assertEquals("Mariette", text(profile, R.id.textViewFirstNameValue));
		assertEquals("Male", text(profile, R.id.textViewGenderValue));
	}

	@Test
	public void emptyNamesAreRefused() throws Exception {
		signIn("marie@example.com");
		UpdateFirstNameActivity first = Robolectric.setupActivity(UpdateFirstNameActivity.class);
		EditText firstName = (EditText) first.findViewById(R.id.editTextFirstNameModify);
		firstName.setText("");
		first.findViewById(R.id.tv_save_first_name).performClick();
		// An empty name is refused in the field itself, with an error on the EditText.
		assertEquals("First name is empty", firstName.getError().toString());

		UpdateLastNameActivity last = Robolectric.setupActivity(UpdateLastNameActivity.class);
		EditText lastName = (EditText) last.findViewById(R.id.editTextLastNameModify);
		lastName.setText("");
		last.findViewById(R.id.tv_save_last_name).performClick();
		assertEquals("Last name is empty", lastName.getError().toString());

		// After idling there is still no started screen and the server keeps the old names, so
		// nothing was sent.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(last).getNextStartedActivity());
		assertEquals("Marie", server.account("marie@example.com").get("first_name").getAsString());
		assertEquals("Tremblay", server.account("marie@example.com").get("last_name").getAsString());
	}

	@Test
	public void newLanguageIsSavedAndApplied() throws Exception {
		signIn("marie@example.com");
		UpdateLanguageActivity language = edit(R.id.textViewLanguageValue, UpdateLanguageActivity.class);
		((Spinner) language.findViewById(R.id.spinnerUpdateLanguage)).setSelection(1);
		save(language, R.id.tv_save_language);
		assertEquals("fr", server.account("marie@example.com").get("language").getAsString());
		assertEquals("fr", FakeDB.getInstance().getCurrentLocale());
		// The new language is also applied to the app's configuration.
		assertEquals("fr", language.getResources().getConfiguration().locale.getLanguage());
		ProfileInfosActivity profile = tab(Robolectric.setupActivity(AccountActivity.class), "Profile",
				ProfileInfosActivity.class);
		// The profile then shows its values and labels in French, including the row label taken
		// from the language row's first child.
		assertEquals("Français", text(profile, R.id.textViewLanguageValue));
		assertEquals("oui", text(profile, R.id.textViewConfirmedAccountValue));
		assertEquals("Langue", ((TextView) ((ViewGroup) profile.findViewById(R.id.textViewLanguageValue).getParent()).getChildAt(0)).getText().toString());
	}

	@Test
	public void refusedGenderOrLanguageIsToldAndUndone() throws Exception {
		signIn("marie@example.com");
		// Signing out on the server makes the next update fail while the app still thinks it is
		// signed in.
		call(w -> w.signOut()); // the server ends the session, the app still holds it
		// Resetting the dialogs lets await below see only the dialog that this failure shows.
		ShadowAlertDialog.reset();
		UpdateGenderActivity gender = Robolectric.setupActivity(UpdateGenderActivity.class);
		((Spinner) gender.findViewById(R.id.spinnerUpdateGender)).setSelection(0);
		gender.findViewById(R.id.tv_save_gender).performClick();
		assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals("You need to sign in or sign up before continuing.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The refused gender change is undone in the session, which still says female.
		assertEquals("female", FakeDB.getInstance().getCurrentUser().getGender());

		ShadowAlertDialog.reset();
		UpdateLanguageActivity language = Robolectric.setupActivity(UpdateLanguageActivity.class);
		((Spinner) language.findViewById(R.id.spinnerUpdateLanguage)).setSelection(1);
		language.findViewById(R.id.tv_save_language).performClick();
		assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		// Likewise, the refused language change leaves the session's language as "en".
		assertEquals("en", FakeDB.getInstance().getCurrentUser().getLanguage());
	}
}

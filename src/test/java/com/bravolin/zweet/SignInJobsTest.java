/*
 * Drives the sign-in screens through Robolectric against the shared test server and checks which
 * screen each starts, what FakeDB holds afterwards, and what the server's accounts record. Email
 * sign-in, Facebook sign-in and the two email forms, password reset and confirmation resend, are
 * covered, with their error paths. The static helpers type, started, dialog and message fill
 * fields, take the next started screen, and read the latest alert; send wraps them for the two
 * email forms. The facebook.token property picks the Facebook account the sign-in sees, and
 * zweet.api can point the app at another server. noFacebook clears the token after every test.
 */
package com.bravolin.zweet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bravolin.zweet.controller.ChooseFacebookOrEmailSignInActivity;
import com.bravolin.zweet.controller.ChooseFacebookOrEmailSignInActivityBackUp;
import com.bravolin.zweet.controller.ChoosenLocationActivity;
import com.bravolin.zweet.controller.ForgotPasswordActivity;
import com.bravolin.zweet.controller.InstructionConfirmationActivity;
import com.bravolin.zweet.controller.OfferScreenActivity;
import com.bravolin.zweet.controller.OfferScreenNotLoggedActivity;
import com.bravolin.zweet.controller.PrivacyPolicyActivity;
import com.bravolin.zweet.controller.SetLocationOneActivity;
import com.bravolin.zweet.controller.SignInActivity;
import com.bravolin.zweet.controller.SignUpActivity;
import com.bravolin.zweet.controller.TermOfServiceActivity;
import com.bravolin.zweet.db.FakeDB;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign-in: the chooser's sign-in page and Facebook button, the back-up chooser, SignInActivity, password and confirmation. */
public class SignInJobsTest extends ZweetTest {

	@After
	public void noFacebook() {
		// Clears the token after every test, so a later test starts with no Facebook account
		// unless it sets one.
		System.clearProperty("facebook.token");
	}

	/** The class of the screen the given one starts next (waits for it). */
	static String started(Activity from) throws Exception {
		// getNextStartedActivity takes the screen off the queue, so calling this after each tap
		// returns each screen in the order they were started.
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** The latest box other than a progress box (waits for one). */
	static AlertDialog dialog() throws Exception {
		// A ProgressDialog is itself an AlertDialog, so it is passed over. Otherwise a sign-in's
		// progress box, shown before the answer arrives, would be returned in place of the
		// answer's box.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog d) {
		// String.valueOf turns a box without a message into the text "null", not into a
		// NullPointerException.
		return String.valueOf(shadowOf(d).getMessage());
	}

	/**
	 * Returns the view it was given, so one root can be reused for the next field.
	 */
	static View type(View page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
		return page;
	}

	/** Fills the chooser's sign-in page and taps its button. */
	private static View signInPage(Activity chooser, String email, String password) {
		View button = chooser.findViewById(R.id.btn_sign_in_page);
		// Fields are looked up under the button's parent, so they come from the same page as the
		// button that is tapped.
		View page = (View) button.getParent();
		type(page, R.id.edittext_email, email);
		type(page, R.id.edittext_password, password);
		button.performClick();
		return page;
	}

	@Test
	public void chooserSignsInWithEmail() throws Exception {
		Activity chooser = Robolectric.setupActivity(ChooseFacebookOrEmailSignInActivity.class);
		// The leading space and the capital letters are given on purpose. The saved account below
		// holds the address trimmed and in lower case.
		signInPage(chooser, " Marie@Example.com", "secret123");
		assertEquals(OfferScreenActivity.class.getName(), started(chooser));
		assertEquals("Marie", FakeDB.getInstance().getCurrentUser().getFirst_name());
		assertTrue(FakeDB.getInstance().getLogged());
		// The signed-in state is stored as JSON in preferences, and FakeDB.create reads it back to
		// check what a restart would restore.
		String saved = chooser.getSharedPreferences("com.zweet.application", 0).getString("fakedb_data", "");
		assertEquals("marie@example.com", FakeDB.create(saved).getCurrentUser().getEmail());
	}

	@Test
	public void chooserSignInErrors() throws Exception {
		Activity chooser = Robolectric.setupActivity(ChooseFacebookOrEmailSignInActivity.class);
		// An address without a top-level domain and an empty password are both refused on the
		// form.
		View page = signInPage(chooser, "marie@example", "");
		assertEquals(chooser.getString(R.string.email_is_invalid), ((EditText) page.findViewById(R.id.edittext_email)).getError());
		assertEquals(chooser.getString(R.string.password_is_empty), ((EditText) page.findViewById(R.id.edittext_password)).getError());
		// No box at all means the invalid form raised no alert; the errors stay on the fields.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		signInPage(chooser, "marie@example.com", "wrong-one");
		// A wrong password reaches the server, whose message is shown as is, and the user stays
		// signed out.
		assertEquals("Invalid email or password.", message(dialog()));
		assertFalse(FakeDB.getInstance().getLogged());
		assertNull(shadowOf(chooser).peekNextStartedActivity());
	}

	@Test
	public void chooserFacebookLogin() throws Exception {
		// A token the server already links to an account signs straight in.
		System.setProperty("facebook.token", "fb-token-lea");
		Activity chooser = Robolectric.setupActivity(ChooseFacebookOrEmailSignInActivity.class);
		chooser.findViewById(R.id.btn_facebook).performClick();
		assertEquals(OfferScreenActivity.class.getName(), started(chooser));
		assertEquals("lea@example.com", FakeDB.getInstance().getCurrentUser().getEmail());
		assertTrue(FakeDB.getInstance().getLogged());

		System.setProperty("facebook.token", "fb-token-new");
		Activity again = Robolectric.setupActivity(ChooseFacebookOrEmailSignInActivity.class);
		again.findViewById(R.id.btn_facebook).performClick();
		// An unknown token leads to setting a location first, and no user id exists yet.
		SetLocationOneActivity one = next(again, SetLocationOneActivity.class);
		assertNull(FakeDB.getInstance().getCurrentUser().getId());
		// Facebook's profile of the token, the location, then the registration links the token.
		SignUpJobsTest.networkFix(45.51, -73.55);
		one.findViewById(R.id.btn_set_your_location).performClick();
		ChoosenLocationActivity chosen = next(one, ChoosenLocationActivity.class);
		chosen.findViewById(R.id.btn_continue).performClick();
		assertEquals(OfferScreenActivity.class.getName(), started(chosen));
		// The new account is registered under the address from Facebook's profile for this token,
		// with its gender and the token itself.
		assertEquals("fb-token-new", server.account("julie@example.com").get("facebook_access_token").getAsString());
		assertEquals("female", server.account("julie@example.com").get("gender").getAsString());

		// Empties the local database, so the next login must find the account through the token
		// alone.
		FakeDB.restoreDatabaseState("{}");
		Activity back = Robolectric.setupActivity(ChooseFacebookOrEmailSignInActivity.class);
		back.findViewById(R.id.btn_facebook).performClick();
		assertEquals(OfferScreenActivity.class.getName(), started(back));
		assertEquals("julie@example.com", FakeDB.getInstance().getCurrentUser().getEmail());
	}

	@Test
	public void chooserFacebookLoginAnsweredWithAnErrorPage() throws Exception {
		// A local server on a free port answers every path with 502 and an HTML page instead of
		// JSON.
		HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/", ex -> {
			byte[] page = "<html>Bad Gateway</html>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(502, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		gateway.start();
		System.setProperty("zweet.api", "http://127.0.0.1:" + gateway.getAddress().getPort() + "/v5");
		System.setProperty("facebook.token", "fb-token-lea");
		Activity chooser = Robolectric.setupActivity(ChooseFacebookOrEmailSignInActivity.class);
		chooser.findViewById(R.id.btn_facebook).performClick();
		// The HTML answer must end in an error box, not a crash, and leave the user signed out.
		assertEquals(chooser.getString(R.string.error), shadowOf(dialog()).getTitle().toString());
		assertFalse(FakeDB.getInstance().getLogged());
	}

	@Test
	public void chooserTabsAndLinks() throws Exception {
		Activity chooser = Robolectric.setupActivity(ChooseFacebookOrEmailSignInActivity.class);
		ViewPager pager = (ViewPager) chooser.findViewById(R.id.view_pager_signup);
		ViewGroup tabs = (ViewGroup) chooser.findViewById(R.id.tab_view);
		// Tab 0 is sign-up and tab 1 sign-in, and each tap moves the pager to the matching page.
		assertEquals("Sign up", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("Sign in", ((TextView) tabs.getChildAt(1)).getText().toString());
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		tabs.getChildAt(0).performClick();
		assertEquals(0, pager.getCurrentItem());

		// Each link starts its screen, and started takes it off the queue before the next link is
		// tapped.
		chooser.findViewById(R.id.tv_tos).performClick();
		assertEquals(TermOfServiceActivity.class.getName(), started(chooser));
		chooser.findViewById(R.id.tv_privacy_policy).performClick();
		assertEquals(PrivacyPolicyActivity.class.getName(), started(chooser));
		chooser.findViewById(R.id.tv_forgot_password_page).performClick();
		assertEquals(ForgotPasswordActivity.class.getName(), started(chooser));
	}

	@Test
	public void backUpChooserButtons() throws Exception {
		Activity chooser = Robolectric.setupActivity(ChooseFacebookOrEmailSignInActivityBackUp.class);
		// No token is set yet, so this login fails, and afterwards the button is still enabled for
		// another try.
		chooser.findViewById(R.id.btn_facebook).performClick(); // no Facebook account: the login fails
		assertTrue(chooser.findViewById(R.id.btn_facebook).isEnabled());
		// Setting the token now makes the later tap on the same chooser sign in.
		System.setProperty("facebook.token", "fb-token-lea");
		assertTrue(chooser.findViewById(R.id.view_pager_signup) != null);
		chooser.findViewById(R.id.tv_tos).performClick();
		assertEquals(TermOfServiceActivity.class.getName(), started(chooser));
		chooser.findViewById(R.id.tv_privacy_policy).performClick();
		assertEquals(PrivacyPolicyActivity.class.getName(), started(chooser));
		chooser.findViewById(R.id.btn_back).performClick();
		assertEquals(OfferScreenNotLoggedActivity.class.getName(), started(chooser));
		chooser.findViewById(R.id.btn_facebook).performClick();
		assertEquals(OfferScreenActivity.class.getName(), started(chooser));
		assertEquals("lea@example.com", FakeDB.getInstance().getCurrentUser().getEmail());

		// A new chooser is built for the email path, because the first one has already started
		// screens.
		Activity other = Robolectric.setupActivity(ChooseFacebookOrEmailSignInActivityBackUp.class);
		other.findViewById(R.id.btn_sign_in_login).performClick();
		assertEquals(SignInActivity.class.getName(), started(other));
	}

	@Test
	public void signInActivitySignsIn() throws Exception {
		Activity screen = Robolectric.setupActivity(SignInActivity.class);
		// The decor view serves as the root, so the fields are found anywhere in the screen.
		type(screen.getWindow().getDecorView(), R.id.edittext_login, "marie@example.com");
		type(screen.getWindow().getDecorView(), R.id.edittext_pwd, "secret123");
		screen.findViewById(R.id.btn_sign_in).performClick();
		assertEquals(OfferScreenActivity.class.getName(), started(screen));
		assertEquals("Tremblay", FakeDB.getInstance().getCurrentUser().getLast_name());
		assertTrue(FakeDB.getInstance().getLogged());
	}

	@Test
	public void signInActivityErrorsAndLinks() throws Exception {
		Activity screen = Robolectric.setupActivity(SignInActivity.class);
		View root = screen.getWindow().getDecorView();
		// An address with no at sign and no password give both field errors at once.
		type(root, R.id.edittext_login, "marie.example.com");
		screen.findViewById(R.id.btn_sign_in).performClick();
		assertEquals(screen.getString(R.string.email_is_invalid), ((EditText) root.findViewById(R.id.edittext_login)).getError());
		assertEquals(screen.getString(R.string.password_is_empty), ((EditText) root.findViewById(R.id.edittext_pwd)).getError());

		type(root, R.id.edittext_login, "marie@example.com");
		type(root, R.id.edittext_pwd, "nope-nope");
		screen.findViewById(R.id.btn_sign_in).performClick();
		AlertDialog d = dialog();
		assertEquals("Invalid email or password.", message(d));
		// A failed sign-in shows the server's message under the sign-in-failed title and enables
		// the button again for another try.
		assertEquals(screen.getString(R.string.sign_in_failed), String.valueOf(shadowOf(d).getTitle()));
		assertTrue(screen.findViewById(R.id.btn_sign_in).isEnabled());

		screen.findViewById(R.id.tv_forgot_your_password).performClick();
		assertEquals(ForgotPasswordActivity.class.getName(), started(screen));
		screen.findViewById(R.id.tv_need_to_confirm_your_account).performClick();
		assertEquals(InstructionConfirmationActivity.class.getName(), started(screen));
		// The sign-up row is a layout, not a button, and tapping it opens sign-up.
		screen.findViewById(R.id.signuplayout).performClick();
		assertEquals(SignUpActivity.class.getName(), started(screen));
	}

	/** Types the email, taps send, waits for the box. */
	private static AlertDialog send(Activity screen, int field, int button, String email) throws Exception {
		// Clears earlier boxes, so dialog cannot return one left by an earlier send on the same
		// screen.
		ShadowAlertDialog.reset();
		type(screen.getWindow().getDecorView(), field, email);
		screen.findViewById(button).performClick();
		return dialog();
	}

	@Test
	public void forgotPassword() throws Exception {
		Activity screen = Robolectric.setupActivity(ForgotPasswordActivity.class);
		AlertDialog d = send(screen, R.id.et_email, R.id.btn_forgot_password, "marie@example.com");
		assertEquals(screen.getString(R.string.check_your_email_inbox_for_an_email_from_zweet_entitled__reset_password_instructions_), message(d));
		// The server records the reset request on the account.
		assertTrue(server.account("marie@example.com").has("reset_password_sent_at"));
		// Confirming the box leads to the signed-out offers screen.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(OfferScreenNotLoggedActivity.class.getName(), started(screen));
	}

	@Test
	public void forgotPasswordErrors() throws Exception {
		Activity screen = Robolectric.setupActivity(ForgotPasswordActivity.class);
		AlertDialog d = send(screen, R.id.et_email, R.id.btn_forgot_password, "nobody@example.com");
		// The server's message for an unknown address is shown as is, and confirming that box
		// starts nothing.
		assertEquals("not found", message(d));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNull(shadowOf(screen).peekNextStartedActivity());

		// Resetting first makes the null check below prove that the invalid address raised no box.
		ShadowAlertDialog.reset();
		type(screen.getWindow().getDecorView(), R.id.et_email, "nobody@");
		screen.findViewById(R.id.btn_forgot_password).performClick();
		assertEquals(screen.getString(R.string.email_is_invalid), ((EditText) screen.findViewById(R.id.et_email)).getError());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void confirmationInstructions() throws Exception {
		Activity screen = Robolectric.setupActivity(InstructionConfirmationActivity.class);
		int field = R.id.et_email_resend_instruction, button = R.id.btn_resend_instruction;
		AlertDialog d = send(screen, field, button, "paul@example.com");
		assertEquals(screen.getString(R.string.email_sent_successfully), String.valueOf(shadowOf(d).getTitle()));
		// paul's account receives a new confirmation mail, recorded on the server, while marie's
		// is already confirmed and refused below.
		assertTrue(server.account("paul@example.com").has("confirmation_sent_at"));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(OfferScreenNotLoggedActivity.class.getName(), started(screen));
	}

	@Test
	public void confirmationErrors() throws Exception {
		Activity screen = Robolectric.setupActivity(InstructionConfirmationActivity.class);
		int field = R.id.et_email_resend_instruction, button = R.id.btn_resend_instruction;
		assertEquals("Your email not found", message(send(screen, field, button, "nobody@example.com")));
		// Each send resets the boxes, so each message is read from its own answer.
		assertEquals("Your email was already confirmed, please try signing in",
				message(send(screen, field, button, "marie@example.com")));
		// Confirming an error box leaves the screen where it is.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNull(shadowOf(screen).peekNextStartedActivity());

		ShadowAlertDialog.reset();
		// An address cut off after the at sign is refused on the field before any request, so no
		// box appears.
		type(screen.getWindow().getDecorView(), field, "paul@");
		screen.findViewById(button).performClick();
		assertEquals(screen.getString(R.string.email_is_invalid), ((EditText) screen.findViewById(field)).getError());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}

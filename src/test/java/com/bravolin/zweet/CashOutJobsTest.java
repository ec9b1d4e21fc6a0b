/*
 * Drives the cash-out screen under Robolectric for a signed-in account, checking which form each
 * payment-method choice shows and what payment the replacement server records. cashOut signs in,
 * waits for the balance tab's cash-out button, opens the cash-out screen and picks a spinner
 * position. The tests then fill fields, press continue and read the recorded payment back through
 * payment(). The spinner positions used are 0 (no form), 1 (online form) and 2 (cheque form). Each
 * successful test expects the payment to take the whole 25.0 balance and leave 0.0 available.
 */
package com.bravolin.zweet;

import static com.bravolin.zweet.AccountJobsTest.signIn;
import static com.bravolin.zweet.AccountJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.bravolin.zweet.controller.AccountActivity;
import com.bravolin.zweet.controller.BalanceInfosActivity;
import com.bravolin.zweet.controller.CashOutInformationsActivity;
import com.bravolin.zweet.controller.CashOutPaypalSendInfo;
import com.bravolin.zweet.controller.CashOutSendInfo;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Cashing out the balance online or by cheque. */
public class CashOutJobsTest extends ZweetTest {

	/** Signs marie in and opens the cash-out screen from the balance tab, choosing the method. */
	private static CashOutInformationsActivity cashOut(int method) throws Exception {
		signIn("marie@example.com");
		BalanceInfosActivity balance = Robolectric.setupActivity(BalanceInfosActivity.class);
		// The enabled state is awaited before the click, so the button is pressed only once the
		// balance screen has enabled it.
		assertTrue(await(() -> balance.findViewById(R.id.btn_cash_out).isEnabled()));
		balance.findViewById(R.id.btn_cash_out).performClick();
		CashOutInformationsActivity screen = next(balance, CashOutInformationsActivity.class);
		((Spinner) screen.findViewById(R.id.spinnerPaymentMethod)).setSelection(method);
		// The spinner reports a new selection through the main looper rather than inside
		// setSelection, so the looper is idled here to switch the form layouts before the screen
		// is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/**
	 * Reads entry 0 of the account's payments array on the server; with no payments array yet,
	 * getAsJsonArray yields null and this call throws.
	 */
	private JsonObject payment() {
		return server.account("marie@example.com").getAsJsonArray("payments").get(0).getAsJsonObject();
	}

	/**
	 * Sets only the three required address fields and leaves the second address line and the
	 * region as they are, so refused can call it repeatedly.
	 */
	private static void fill(CashOutInformationsActivity screen, String street, String city, String postalCode) {
		((EditText) screen.findViewById(R.id.edittext_address1)).setText(street);
		((EditText) screen.findViewById(R.id.edittext_city)).setText(city);
		((EditText) screen.findViewById(R.id.edittext_postal_code)).setText(postalCode);
	}

	@Test
	public void onlineCashOutPaysTheWholeBalance() throws Exception {
		CashOutInformationsActivity screen = cashOut(0);
		// Position 0 shows only the empty layout and keeps continue disabled until a method is
		// picked.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.main_form_layout_none).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.main_form_layout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.main_form_layout_paypal).getVisibility());
		assertFalse(screen.findViewById(R.id.btn_cash_continue).isEnabled());

		((Spinner) screen.findViewById(R.id.spinnerPaymentMethod)).setSelection(1);
		// Idled again so the new selection has applied before the visibility checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.main_form_layout_paypal).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.main_form_layout).getVisibility());
		// The online form is filled from the signed-in account, with no fields to type, so
		// continue can be pressed straight away.
		assertEquals("marie@example.com", text(screen, R.id.text_email));
		assertEquals("Hi Marie", text(screen, R.id.text_name_paypal));
		screen.findViewById(R.id.btn_cash_continue).performClick();

		CashOutPaypalSendInfo done = next(screen, CashOutPaypalSendInfo.class);
		// The online payment carries the whole balance: 25.0 paid, 0.0 left available, and the
		// pending count rises to 1.
		assertEquals("online", payment().get("payment_type").getAsString());
		assertEquals(25.0, payment().get("amount").getAsDouble(), 0);
		assertEquals(0.0, server.account("marie@example.com").get("available_balance").getAsDouble(), 0);
		assertEquals(1, server.account("marie@example.com").get("pending_payment_count").getAsInt());
		done.findViewById(R.id.btn_back_profile).performClick();
		next(done, AccountActivity.class);
	}

	@Test
	public void chequeCashOutSendsTheAddressAndRegion() throws Exception {
		CashOutInformationsActivity screen = cashOut(2);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.main_form_layout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.main_form_layout_paypal).getVisibility());
		// The cheque form arrives with the account's first and last names already filled in.
		assertEquals("Marie", text(screen, R.id.text_firstname_CO));
		assertEquals("Tremblay", text(screen, R.id.text_lastName_CO));
		fill(screen, "12 rue Principale", "Montreal", "h2x1y4");
		((EditText) screen.findViewById(R.id.edittext_address2)).setText("App. 3");
		((Spinner) screen.findViewById(R.id.spinnerRegion)).setSelection(1); // Ontario
		screen.findViewById(R.id.btn_cash_continue).performClick();
		// Validation rewrites the typed postal code in place: h2x1y4 is upper-cased and split
		// after three characters into H2X 1Y4, the same value the server receives.
		assertEquals("H2X 1Y4", text(screen, R.id.edittext_postal_code));

		CashOutSendInfo done = next(screen, CashOutSendInfo.class);
		JsonObject payment = payment();
		assertEquals("cheque", payment.get("payment_type").getAsString());
		assertEquals(25.0, payment.get("amount").getAsDouble(), 0);
		assertEquals("12 rue Principale", payment.get("street1").getAsString());
		assertEquals("App. 3", payment.get("street2").getAsString());
		assertEquals("Montreal", payment.get("city").getAsString());
		assertEquals("H2X 1Y4", payment.get("postal_code").getAsString());
		// Region spinner position 1 goes out as region_id 2, so position and id differ by one in
		// this case.
		assertEquals(2, payment.get("region_id").getAsInt());
		assertEquals(0.0, server.account("marie@example.com").get("available_balance").getAsDouble(), 0);
		done.findViewById(R.id.btn_back_profile).performClick();
		next(done, AccountActivity.class);
	}

	private static void refused(CashOutInformationsActivity screen, String street, String city, String postalCode,
			int field, String error) {
		// Each call overwrites all three fields, so the empty field from an earlier case does not
		// carry over to the next.
		fill(screen, street, city, postalCode);
		screen.findViewById(R.id.btn_cash_continue).performClick();
		assertEquals(error, ((EditText) screen.findViewById(field)).getError().toString());
	}

	@Test
	public void chequeNeedsTheAddressAndAUsOrCanadianPostalCode() throws Exception {
		CashOutInformationsActivity screen = cashOut(2);
		refused(screen, "", "Montreal", "H2X 1Y4", R.id.edittext_address1, "Address is empty");
		refused(screen, "12 rue Principale", "", "H2X 1Y4", R.id.edittext_city, "City is empty");
		refused(screen, "12 rue Principale", "Montreal", "", R.id.edittext_postal_code, "Postal code is empty");
		// Five characters pass the empty check but fail the postal code format, so this error
		// differs from the empty one.
		refused(screen, "12 rue Principale", "Montreal", "h2x1y", R.id.edittext_postal_code, "Invalid postal code");
		// After all four refusals the looper is idled so any pending start would show up; none
		// does, and the account never gets a payments array.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(server.account("marie@example.com").has("payments"));

		// A five-digit US code passes validation and is sent unchanged, where the Canadian code
		// above was reformatted.
		fill(screen, "1 Main Street", "Buffalo", "14201");
		screen.findViewById(R.id.btn_cash_continue).performClick();
		next(screen, CashOutSendInfo.class);
		assertEquals("14201", payment().get("postal_code").getAsString());
	}
}

/*
 * Checks the receipts and payments history tabs of the account screen against the replacement
 * server, and the picture viewer a receipt opens. Receipts are created through the app's own
 * ApiWrapper calls with generated PNG files whose widths tell the pictures apart; payments come
 * from the shared pay helper. Each test opens a tab, waits for the expandable list's adapter and
 * reads the child rows the adapter builds, expecting one group per day whose label ends in its row
 * count. The last two tests change the data: one signs in again after restoring an empty saved
 * state, the other starts a second server on a copy of the stub data file with a payment added.
 */
package com.bravolin.zweet;

import static com.bravolin.zweet.AccountJobsTest.call;
import static com.bravolin.zweet.AccountJobsTest.pay;
import static com.bravolin.zweet.AccountJobsTest.signIn;
import static com.bravolin.zweet.AccountJobsTest.tab;
import static com.bravolin.zweet.AccountJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.bravolin.zweet.api.ApiWrapper;
import com.bravolin.zweet.controller.AccountActivity;
import com.bravolin.zweet.controller.PaymentsHistoryActivity;
import com.bravolin.zweet.controller.ReceiptViewerGalery;
import com.bravolin.zweet.controller.ReceiptsHistoryActivity;
import com.bravolin.zweet.db.FakeDB;
import com.bravolin.zweet.model.Payment;
import com.bravolin.zweet.model.Picture;
import com.bravolin.zweet.model.Receipt;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The receipts and payments histories of the account, and the receipt's picture viewer. */
public class HistoryJobsTest extends ZweetTest {

	/** A receipt made through the app's own calls, with these pictures uploaded as the capture screen does. */
	private void receipt(int pictures) throws Exception {
		// call creates a receipt on the server; its JSON is turned into the app's Receipt model so
		// pictures can be attached and sent through the same upload method the app uses.
		Receipt receipt = new Gson().fromJson(call(w -> w.receipt()).toString(), Receipt.class);
		for (int i = 0; i < pictures; i++) {
			File file = File.createTempFile("receipt", ".png");
			file.deleteOnExit();
			// Picture i is 40 + i pixels wide, so a receipt with two pictures holds one 40 and one
			// 41 wide; shows later tells them apart by this width alone.
			ImageIO.write(new BufferedImage(40 + i, 30, BufferedImage.TYPE_INT_RGB), "png", file);
			Picture picture = new Picture();
			// The picture url is set to the local file path of the generated image.
			picture.setUrl(file.getPath());
			receipt.getPictures().add(picture);
		}
		new ApiWrapper(null).uploadReceipt(receipt, RuntimeEnvironment.getApplication());
		// The upload ends after uploadReceipt returns, so the test waits until the newest server
		// receipt carries as many pictures as were attached; with zero pictures this holds as soon
		// as that receipt exists.
		assertTrue(await(() -> {
			JsonArray receipts = server.account("marie@example.com").getAsJsonArray("receipts");
			return receipts.get(receipts.size() - 1).getAsJsonObject().getAsJsonArray("pictures").size() == pictures;
		}));
	}

	private static ExpandableListView list(View screen, int id) throws Exception {
		ExpandableListView list = (ExpandableListView) screen.findViewById(id);
		// The adapter appears only after the history has loaded, so callers wait for it; an empty
		// history never gets one, which emptyHistoriesSaySo asserts.
		assertTrue(await(() -> list.getExpandableListAdapter() != null));
		return list;
	}

	private static String child(ExpandableListView list, int position, int text) {
		// Builds a child row of group 0 straight from the adapter with no convertView, so rows can
		// be read whether or not the group is expanded.
		View row = list.getExpandableListAdapter().getChildView(0, position, false, null, list);
		return ((TextView) row.findViewById(text)).getText().toString();
	}

	/** Whether the view comes to show the picture of that width; Picasso's batching waits on the clock. */
	private static boolean shows(ImageView view, int width) throws Exception {
		return await(() -> {
			// Each poll advances the main looper's clock by 250 ms before checking, so delayed
			// Picasso work gets to run; the intrinsic width shows which picture is displayed.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return view.getDrawable() != null && view.getDrawable().getIntrinsicWidth() == width;
		});
	}

	@Test
	public void receiptsOfEveryPageAreGroupedByDayAndTheirPicturesShown() throws Exception {
		signIn("marie@example.com");
		// Made first so it is the oldest of the four receipts and the last row of the group.
		receipt(2); // the oldest, so on the second page
		for (int i = 0; i < 3; i++) {
			receipt(0);
		}
		ReceiptsHistoryActivity history = tab(Robolectric.setupActivity(AccountActivity.class), "Receipts",
				ReceiptsHistoryActivity.class);
		ExpandableListView list = list(history.getWindow().getDecorView(), R.id.lvReceipts);
		ExpandableListAdapter days = list.getExpandableListAdapter();
		assertEquals(1, days.getGroupCount());
		// All four receipts fall on one day, so there is one group and its label ends in the
		// count, (4).
		assertTrue(days.getGroup(0).toString().endsWith(" (4)"));
		assertEquals(4, days.getChildrenCount(0));
		assertEquals("pending", child(list, 0, R.id.history_status));
		// A pending receipt shows its amount with one decimal, $0.0, while the payments tab shows
		// two.
		assertEquals("$0.0", child(list, 0, R.id.history_amount));
		assertEquals(View.GONE, history.findViewById(R.id.textViewEmptyListReceipt).getVisibility());

		list.expandGroup(0);
		// Once the group is expanded, flat positions count its header: 0 is the day, 1 the newest
		// receipt, 4 the oldest, the one with two pictures.
		list.performItemClick(null, 1, 0); // the newest receipt has no picture
		assertNull(shadowOf(history).getNextStartedActivity());
		list.performItemClick(null, 4, 0);
		ReceiptViewerGalery viewer = next(history, ReceiptViewerGalery.class);
		// The counters read current picture and total; arrow_right moves to picture 2, a second
		// press stays on 2, and arrow_left returns to 1.
		assertEquals("1", text(viewer, R.id.value_left_image));
		assertEquals("2", text(viewer, R.id.value_right_image));
		ImageView picture = (ImageView) viewer.findViewById(R.id.img_receipt_show);
		assertTrue(shows(picture, 40));
		viewer.findViewById(R.id.arrow_right).performClick();
		assertEquals("2", text(viewer, R.id.value_left_image));
		assertTrue(shows(picture, 41));
		viewer.findViewById(R.id.arrow_right).performClick();
		assertEquals("2", text(viewer, R.id.value_left_image));
		viewer.findViewById(R.id.arrow_left).performClick();
		assertEquals("1", text(viewer, R.id.value_left_image));

		// Lea's receipt in the data file was made at 12:40.
		FakeDB.restoreDatabaseState("{}");
		// Restoring an empty saved state clears the current session before signing in as the other
		// stub account, whose stored receipt must show 12:40 in its first column.
		signIn("lea@example.com");
		list = list(tab(Robolectric.setupActivity(AccountActivity.class), "Receipts", ReceiptsHistoryActivity.class).getWindow().getDecorView(), R.id.lvReceipts);
		assertEquals("12:40", child(list, 0, R.id.history_first));
	}

	@Test
	public void paymentsOfEveryPageAreGrouped() throws Exception {
		signIn("marie@example.com");
		for (int i = 0; i < 4; i++) {
			// Four payments of 5.0 each, all pending, so the tab holds one day with four rows.
			pay(5.0);
		}
		PaymentsHistoryActivity history = tab(Robolectric.setupActivity(AccountActivity.class), "Payments",
				PaymentsHistoryActivity.class);
		ExpandableListView list = list(history.getWindow().getDecorView(), R.id.lvPayments);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertTrue(list.getExpandableListAdapter().getGroup(0).toString().endsWith(" (4)"));
		assertEquals(4, list.getExpandableListAdapter().getChildrenCount(0));
		// Child 3 is the last of the four rows; a payment row shows its type first, then its
		// status and a two-decimal amount.
		assertEquals("online", child(list, 3, R.id.history_first));
		assertEquals("pending", child(list, 3, R.id.history_status));
		assertEquals("$5.00", child(list, 3, R.id.history_amount));
		assertEquals(View.GONE, history.findViewById(R.id.textViewEmptyListPayment).getVisibility());
	}

	@Test
	public void emptyHistoriesSaySo() throws Exception {
		signIn("marie@example.com");
		AccountActivity account = Robolectric.setupActivity(AccountActivity.class);
		ReceiptsHistoryActivity receipts = tab(account, "Receipts", ReceiptsHistoryActivity.class);
		PaymentsHistoryActivity payments = tab(account, "Payments", PaymentsHistoryActivity.class);
		// Both tabs load on their own, so the test waits until both empty-list texts are visible
		// together.
		assertTrue(await(() -> receipts.findViewById(R.id.textViewEmptyListReceipt).getVisibility() == View.VISIBLE
				&& payments.findViewById(R.id.textViewEmptyListPayment).getVisibility() == View.VISIBLE));
		assertEquals("You have not submitted any receipts yet.", text(receipts, R.id.textViewEmptyListReceipt));
		assertEquals("You have no payments yet.", text(payments, R.id.textViewEmptyListPayment));
		// With no receipts the list is never given an adapter.
		assertNull(((ExpandableListView) receipts.findViewById(R.id.lvReceipts)).getExpandableListAdapter());
	}

	@Test
	public void paymentOfTheNoonHourKeepsItsHour() throws Exception {
		Path data = Files.createTempFile("history", ".json");
		data.toFile().deleteOnExit();
		String text = new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8);
		// The stub data is copied to a temporary file with one paid online payment spliced in by a
		// plain text replace, which only matches if the data file contains that exact closing
		// text.
		Files.write(data, text.replace("\"matches\": []}]}", "\"matches\": []}], \"payments\": [{\"id\": 1, \"amount\": 3.5,"
				+ " \"payment_type\": \"online\", \"status\": \"paid\", \"created_at\": \"2026-12-01T12:40:00Z\"}]}").getBytes(StandardCharsets.UTF_8));
		// A second server serves the copy, and the zweet.api property is pointed at its url before
		// signing in, so the app's calls reach it.
		server = ApiServer.start(0, data.toString());
		System.setProperty("zweet.api", server.url());
		signIn("lea@example.com"); // Lea's payment was made at 12:40
		ExpandableListView list = list(tab(Robolectric.setupActivity(AccountActivity.class), "Payments",
				PaymentsHistoryActivity.class).getWindow().getDecorView(), R.id.lvPayments);
		// The adapter's child is the Payment model itself; its created_at, formatted as HH:mm in
		// the default time zone, must read the 12:40 the spliced entry carries.
		Payment payment = (Payment) list.getExpandableListAdapter().getChild(0, 0);
		assertEquals("12:40", new SimpleDateFormat("HH:mm", Locale.US).format(payment.getCreated_at()));
	}
}

/*
 * Drives the receipt flow through Robolectric screens against the shared test server: sign in,
 * open the camera through the tips screen, take pictures, pick offers on a checklist, answer or
 * skip the survey, and read the points screen. The helper go carries each screen into the next one
 * and takes the leaving screen through pause, stop and, when finishing, destroy. names and check
 * read and tap the checklist rows, and receipt and answers read what the server stored. Some tests
 * call the upload API directly, or seed server state over raw HTTP through redeem and post.
 */
package com.bravolin.zweet;

import static com.bravolin.zweet.OfferJobsTest.signIn;
import static com.bravolin.zweet.OfferJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.appboy.Appboy;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.bravolin.zweet.api.APICaller;
import com.bravolin.zweet.api.ApiWrapper;
import com.bravolin.zweet.controller.BaseZweetListClass;
import com.bravolin.zweet.controller.CaptureReceiptActivity;
import com.bravolin.zweet.controller.EarnedZweetPoints;
import com.bravolin.zweet.controller.EarnedZweetPointsPromotion;
import com.bravolin.zweet.controller.OfferCheckList;
import com.bravolin.zweet.controller.OfferCheckListNew;
import com.bravolin.zweet.controller.OfferScreenActivity;
import com.bravolin.zweet.controller.SurveyActivity;
import com.bravolin.zweet.controller.TipsForCapturingActivity;
import com.bravolin.zweet.db.FakeDB;
import com.bravolin.zweet.model.Receipt;
import com.bravolin.zweet.model.Region;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Receipt capture, the offer checklists, the survey and the points earned. */
public class ReceiptJobsTest extends ZweetTest {

	@Before
	public void invalidImagesDecode() {
		// Lets the shadow bitmap factory accept the camera's picture bytes, so decoding a captured
		// picture does not fail in the tests below.
		ShadowBitmapFactory.setAllowInvalidImageData(true);
	}

	/**
	 * As the system does: the screen that starts another is paused first (and saves the session),
	 * then stopped, and destroyed when it finished (a survey left alive would still get the uploads'
	 * broadcasts of later tests).
	 */
	private static <T extends Activity> T go(Activity from, Class<T> type) throws Exception {
		// Waits until the leaving screen has asked for a new screen, so callers can tap a control
		// that starts one asynchronously and then call go at once.
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		Instrumentation system = new Instrumentation();
		// Pausing before the next screen is created keeps the system's order, so whatever the
		// leaving screen saves on pause is there when the new one reads it.
		system.callActivityOnPause(from);
		T to = next(from, type);
		system.callActivityOnStop(from);
		if (from.isFinishing())
			system.callActivityOnDestroy(from);
		return to;
	}

	/** From the offers screen's capture control to the camera screen, its camera started. */
	private static CaptureReceiptActivity camera(OfferScreenActivity offers) throws Exception {
		// The capture control leads to the tips screen first, and only its Got-it button leads on
		// to the camera.
		offers.findViewById(R.id.imageViewCaptureYourReceipt).performClick();
		TipsForCapturingActivity tips = go(offers, TipsForCapturingActivity.class);
		tips.findViewById(R.id.buttonGotIt).performClick();
		CaptureReceiptActivity camera = go(tips, CaptureReceiptActivity.class);
		// Runs the main looper's tasks due in the next 300 ms, so delayed work posted by the
		// camera screen's start has run before the caller taps anything.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return camera;
	}

	/** The names the list shows, in order. */
	private static List<String> names(Activity screen) throws Exception {
		ListView list = screen.findViewById(android.R.id.list);
		// The list fills from a server answer, so this waits for at least one row. If none comes,
		// the assertion fails rather than returning an empty list.
		assertTrue(await(() -> list.getCount() > 0));
		// Lays the adapter's rows out as child views. Without this getChildCount is zero and no
		// name is read, so only the rows laid out here are returned.
		shadowOf(list).populateItems();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.check_name)).getText().toString());
		return names;
	}

	/**
	 * Taps the check control inside the given row. The row index counts laid-out children, so
	 * names must have run on the screen first or getChildAt returns null.
	 */
	private static void check(Activity screen, int row) {
		ListView list = screen.findViewById(android.R.id.list);
		list.getChildAt(row).findViewById(R.id.checkListItem).performClick();
	}

	/**
	 * The account's last receipt is the one the test just submitted. With no receipts, get(-1)
	 * throws.
	 */
	private JsonObject receipt(String email) {
		JsonArray receipts = server.account(email).getAsJsonArray("receipts");
		return receipts.get(receipts.size() - 1).getAsJsonObject();
	}

	/** The answers of the receipt's matches, in the order of their offers' ids. */
	private static List<String> answers(JsonObject receipt) {
		// Slots 0 to 7 sort the matches by offer id without a comparator. For example, matches for
		// offers 3 and 1 fill slots 1 and 3, and once the empty slots go the list holds offer 1's
		// answer, then offer 3's. An offer id of 8 or more throws IndexOutOfBoundsException.
		List<String> answers = new ArrayList<>(Collections.nCopies(8, (String) null));
		for (JsonElement m : receipt.getAsJsonArray("matches"))
			answers.set(m.getAsJsonObject().get("offer_id").getAsInt(), m.getAsJsonObject().get("answers").toString());
		// Drops the slots that no match filled, so the list's size equals the number of matches.
		answers.removeIf(a -> a == null);
		return answers;
	}

	@Test
	public void captureChecklistSurveyAndPointsEarned() throws Exception {
		// The camera opens straight from the signed-in offers screen that signIn returns.
		CaptureReceiptActivity camera = camera(signIn("marie@example.com"));
		SharedPreferences prefs = camera.getSharedPreferences("com.zweet.application", 0);
		prefs.edit().putBoolean("matchDone", true).commit(); // as the previous receipt left it
		camera.findViewById(R.id.takecamerapicture).performClick();
		// A taken picture swaps the camera bar for the add-section bar.
		assertEquals(View.VISIBLE, camera.findViewById(R.id.relativeLayoutAddSectionBottomBar).getVisibility());
		assertEquals("Can you read the text? if not, tap 'Retake'", text(camera, R.id.infoStore));
		camera.findViewById(R.id.retakeLayout).performClick();
		// Retake brings the camera bar back, so the next shot replaces the first picture rather
		// than adding to it.
		assertEquals(View.VISIBLE, camera.findViewById(R.id.relativeLayoutCameraBottomBar).getVisibility());
		camera.findViewById(R.id.takecamerapicture).performClick();
		camera.findViewById(R.id.imageViewAddSection).performClick();
		// After one retaken picture and one added section the counter reads 2, which matches the
		// two pictures the server holds at the end.
		assertEquals("2", text(camera, R.id.countText));
		camera.findViewById(R.id.takecamerapicture).performClick();
		camera.findViewById(R.id.finishLayout).performClick();

		OfferCheckList checklist = go(camera, OfferCheckList.class);
		// The picture count travels to the checklist as a string extra, not an int.
		assertEquals("2", checklist.getIntent().getStringExtra("numPhoto"));
		// Quebec's and Canada's offers, less the sold-out one.
		assertEquals(List.of("Maple Crunch Granola", "Fizz Sparkling Water", "Invite a friend"), names(checklist));
		// Checks the first two rows, the two products. The invite in row 2 stays unchecked.
		check(checklist, 0);
		check(checklist, 1);
		checklist.findViewById(R.id.submitTxtButton).performClick();

		SurveyActivity survey = go(checklist, SurveyActivity.class);
		// The upload ends while the survey is still open: that alone completes nothing.
		assertTrue(await(() -> prefs.getBoolean("uploadDone", false)));
		// Sends the upload's broadcast by hand while the survey is the screen in front, so the
		// test sees how the survey reacts to it.
		LocalBroadcastManager.getInstance(survey).sendBroadcast(new Intent("pictureUpload"));
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500); // time enough for the server's answer
		shadowOf(Looper.getMainLooper()).idle();
		// No screen has started, so the upload's end by itself did not move the survey on to the
		// points screen.
		assertNull(shadowOf(survey).peekNextStartedActivity());
		ListView questions = survey.findViewById(R.id.surveyListYesNoCheck);
		shadowOf(questions).populateItems();
		// Of the two checked offers only one brings a question, so the survey lists a single row.
		assertEquals(1, questions.getChildCount());
		assertEquals("How often do you buy granola?", text(survey, R.id.survey_question));
		RadioGroup options = survey.findViewById(R.id.survey_options);
		((RadioButton) options.getChildAt(0)).performClick(); // Every week
		survey.findViewById(R.id.btnSurvey).performClick();
		assertFalse(survey.findViewById(R.id.btnSkip).isEnabled()); // no second set of matches

		EarnedZweetPoints earned = go(survey, EarnedZweetPoints.class);
		// The points screen shows the receipt's amount with two decimals and its points as a whole
		// number.
		assertEquals("3.50", text(earned, R.id.spare_of));
		assertEquals("35", text(earned, R.id.points_earned));
		JsonObject receipt = receipt("marie@example.com");
		assertEquals(2, receipt.getAsJsonArray("pictures").size());
		assertEquals(2, receipt.getAsJsonArray("matches").size());
		assertEquals("[[1], []]", answers(receipt).toString()); // offer 1's answer: every week
		JsonObject marie = server.account("marie@example.com");
		// Read back from the server account, so these check what was credited and not only what
		// the screen shows.
		assertEquals(28.5, marie.get("available_balance").getAsDouble(), 0.001);
		assertEquals(835, marie.get("available_points").getAsInt());
	}

	@Test
	public void heldPromotionGivesThePromotionScreen() throws Exception {
		OfferScreenActivity offers = signIn("marie@example.com");
		// Hands the in-app message manager a message whose extras hold promotion id 1, and the
		// wait below shows that this reaches the server's account.
		AppboyInAppMessageManager.getInstance().addInAppMessage(() -> Collections.singletonMap("promotion_id", "1"));
		assertTrue(await(() -> server.account("marie@example.com").has("promotion_id")));
		CaptureReceiptActivity camera = camera(offers);
		camera.findViewById(R.id.takecamerapicture).performClick();
		camera.findViewById(R.id.finishLayout).performClick();
		OfferCheckList checklist = go(camera, OfferCheckList.class);
		names(checklist);
		check(checklist, 0);
		checklist.findViewById(R.id.submitTxtButton).performClick();
		SurveyActivity survey = go(checklist, SurveyActivity.class);
		// Skipping leaves the survey button off, and the points screen follows without any answer.
		survey.findViewById(R.id.btnSkip).performClick();
		assertFalse(survey.findViewById(R.id.btnSurvey).isEnabled());

		EarnedZweetPointsPromotion earned = go(survey, EarnedZweetPointsPromotion.class);
		// With the promotion held, the promotion variant of the points screen shows the amount
		// with the bonus line of $5.00.
		assertEquals("6.50", text(earned, R.id.spare_of));
		assertEquals("15", text(earned, R.id.points_earned));
		assertEquals("Including a $5.00 promotion bonus!", text(earned, R.id.textView));
		// A single match whose answers are an empty array, because the survey was skipped.
		assertEquals("[[]]", answers(receipt("marie@example.com")).toString());
	}

	/** A picture upload that the server refuses, and a match post that no server answers, reach the caller as failures. */
	@Test
	public void failedUploadAndMatchPostReachTheCaller() throws Exception {
		OfferScreenActivity offers = signIn("marie@example.com");
		List<JSONObject> failures = new ArrayList<>();
		// Collects each failure the wrapper reports. Successes are ignored, so the counts below
		// count failures only.
		ApiWrapper wrapper = new ApiWrapper(new APICaller() {
			public void onSuccess(JSONObject response, String event) {}
			public void onFailure(JSONObject obj) { failures.add(obj); }
		});
		// A real file is needed because the upload reads the picture from the path in the
		// receipt's url.
		File picture = File.createTempFile("receipt", ".jpg");
		Receipt unknown = new Gson().fromJson("{\"id\": 999, \"pictures\": [{\"url\": \"" + picture
				+ "\"}], \"matches\": [{\"offer\": {\"id\": 1}, \"surveyAnswers\": \"[]\"}]}", Receipt.class);
		wrapper.uploadReceipt(unknown, offers); // the server holds no such receipt: 404
		assertTrue(await(() -> failures.size() == 1));
		// The default of true makes this pass only if the failed upload stored uploadDone as
		// false. A missing key would read as true.
		assertFalse(offers.getSharedPreferences("com.zweet.application", 0).getBoolean("uploadDone", true));

		// Binds a free loopback port and then closes it, so the API address below points at a port
		// with nothing listening, and the match post fails to connect instead of getting an HTTP
		// answer.
		ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		closed.close();
		System.setProperty("zweet.api", "http://127.0.0.1:" + closed.getLocalPort() + "/v5");
		wrapper.updateReceiptMatchData(unknown, offers);
		assertTrue(await(() -> failures.size() == 2));
	}

	/** A receipt with that offer, completed on the server (as an earlier submission would have). */
	private void redeem(int offer) throws Exception {
		// Calls the server directly with the signed-in user's token as a query parameter, without
		// going through the app.
		String receipts = server.url() + "/receipts", token = "?token=" + FakeDB.getInstance().getCurrentUser().getToken();
		// Creating a receipt answers with its JSON, and its id is used in the two paths that
		// follow.
		String id = JsonParser.parseString(post(receipts + token, "")).getAsJsonObject().get("id").getAsString();
		post(receipts + "/" + id + "/matches" + token, "{\"match\": {\"offer_id\": " + offer + "}}");
		// Completing the receipt comes after adding the match, so the server counts that offer as
		// redeemed.
		post(receipts + "/" + id + "/complete" + token, "");
	}

	private static String post(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Enabling output turns the request into a POST, even with an empty body.
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		// Reads the whole answer as UTF-8. For an error status getInputStream throws an
		// IOException, so a refused seeding call fails the test.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void checklistsListOpenUnredeemedOffersAndNeedOneChecked() throws Exception {
		OfferScreenActivity offers = signIn("marie@example.com");
		// Offer 2 is the water, the entry that the checklist below no longer lists.
		redeem(2);
		CaptureReceiptActivity camera = camera(offers);
		camera.findViewById(R.id.takecamerapicture).performClick();
		camera.findViewById(R.id.finishLayout).performClick();
		OfferCheckList checklist = go(camera, OfferCheckList.class);
		// Not the sold-out coffee, nor the water Marie already redeemed.
		assertEquals(List.of("Maple Crunch Granola", "Invite a friend"), names(checklist));
		checklist.findViewById(R.id.submitTxtButton).performClick();
		assertEquals("Please select at least one offer from the list.", ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity also takes the entry off the queue. Null here means the empty
		// submit started nothing.
		assertNull(shadowOf(checklist).getNextStartedActivity());

		// Clears the last toast, so the toast check below comes from the second checklist and not
		// from the first.
		ShadowToast.reset();
		// Built from the first checklist's intent, so both screens list offers for the same
		// picture data.
		OfferCheckListNew other = Robolectric.buildActivity(OfferCheckListNew.class, checklist.getIntent()).setup().get();
		assertEquals(List.of("Maple Crunch Granola", "Invite a friend"), names(other));
		other.findViewById(R.id.submitTxtButton).performClick();
		assertEquals("Please select at least one offer from the list.", ShadowToast.getTextOfLatestToast());
		ListView list = other.getListView();
		// Picks row 1, the invite, through an item click, the second checklist's own way of
		// selecting an offer.
		list.performItemClick(list.getChildAt(1), 1, 1);
		other.findViewById(R.id.submitTxtButton).performClick();
		// The invite has no survey question: the survey screen goes straight on, its buttons off.
		SurveyActivity survey = go(other, SurveyActivity.class);
		assertFalse(survey.findViewById(R.id.btnSurvey).isEnabled());
		assertFalse(survey.findViewById(R.id.btnSkip).isEnabled());
		EarnedZweetPoints earned = go(survey, EarnedZweetPoints.class);
		// Only the invite was picked, and the points screen shows its 5.00.
		assertEquals("5.00", text(earned, R.id.spare_of));
		assertEquals("[[]]", answers(receipt("marie@example.com")).toString());
	}

	@Test
	public void checklistsWithoutTheirOffers() throws Exception {
		CaptureReceiptActivity camera = camera(signIn("marie@example.com"));
		camera.findViewById(R.id.takecamerapicture).performClick();
		camera.findViewById(R.id.finishLayout).performClick();
		// Only the intent is kept, so both checklist classes can be rebuilt below with the same
		// extras.
		Intent intent = go(camera, OfferCheckList.class).getIntent();
		// The offers request fails (a region the server does not know): the wait ends all the same.
		FakeDB.getInstance().getCurrentUser().setRegion(new Gson().fromJson("{\"id\": 99}", Region.class));
		for (Class<? extends Activity> type : List.of(OfferCheckList.class, OfferCheckListNew.class)) {
			Robolectric.buildActivity(type, intent).setup();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Each checklist's progress dialog must close even though its offers request failed,
			// or the screen would keep waiting.
			assertTrue(await(() -> !dialog.isShowing()));
		}
		// Offline, no offer is listed: submit asks for one.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes the checklist treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		OfferCheckList offline = Robolectric.buildActivity(OfferCheckList.class, intent).setup().get();
		offline.findViewById(R.id.submitTxtButton).performClick();
		assertEquals("Please select at least one offer from the list.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void captureTipsAndCancel() throws Exception {
		CaptureReceiptActivity camera = camera(signIn("marie@example.com"));
		View tips = camera.findViewById(R.id.tipsForCapturingLayout);
		camera.findViewById(R.id.tipsLayout).performClick();
		assertEquals(View.VISIBLE, tips.getVisibility());
		// A tap on the shutter while the tips cover the preview takes no picture, so the
		// add-section bar stays hidden.
		camera.findViewById(R.id.takecamerapicture).performClick(); // no picture under the tips
		assertEquals(View.GONE, camera.findViewById(R.id.relativeLayoutAddSectionBottomBar).getVisibility());
		camera.findViewById(R.id.buttonGotItCaptureReceipt).performClick();
		assertEquals(View.GONE, tips.getVisibility());
		// To the background and back: the surface goes and comes again, and so does the camera.
		SurfaceHolder surface = ((SurfaceView) camera.findViewById(R.id.cameraSurfaceLayout)).getHolder();
		// Calls the surface callbacks directly, in the order of a trip to the background and back.
		camera.surfaceDestroyed(surface);
		camera.surfaceCreated(surface);
		// Reads the camera field by reflection, to check that the camera open after surfaceCreated
		// is live and previewing.
		Camera device = ReflectionHelpers.getField(camera, "mCamera");
		assertFalse(shadowOf(device).isReleased());
		assertTrue(shadowOf(device).isPreviewing());
		camera.findViewById(R.id.cancelLayout).performClick();
		// Cancel leads back to the offers screen and finishes the camera screen.
		go(camera, OfferScreenActivity.class);
		assertTrue(camera.isFinishing());
		// A surface loss on a screen that has already finished must not throw.
		camera.surfaceDestroyed(surface); // as the finished screen's surface goes
	}

	@Test
	public void listScreenThatOpensTheMessagingSessionRefreshesInAppMessages() throws Exception {
		// Closes any open messaging session first, so that starting the list screen below is what
		// opens one.
		Appboy.getInstance(null).closeSession(null);
		BaseZweetListClass list = Robolectric.buildActivity(BaseZweetListClass.class).create().start().get();
		// The refresh flag is private, so reflection reads it. True means the screen that opened
		// the session asked for the in-app messages to be refreshed.
		Field refresh = BaseZweetListClass.class.getDeclaredField("mRefreshData");
		refresh.setAccessible(true);
		assertTrue((Boolean) refresh.get(list));
	}
}

/*
 * Shows the signed-in user's offers and sends taps on them to the offer details, account, news and
 * receipt-capture screens. onCreate checks the login state, starts a background upload of the
 * user's profile to Appboy, requests offers through the wrapper, and wires up the list and button
 * listeners. The wrapper answers through onSuccess, whose "offer" event runs fillList to rebuild
 * availableOffer, the date-range message and the list adapter. A deep-link id read in onCreate is
 * kept in productToLoadId, so fillList can open that offer once offers arrive. A scroll listener
 * slides the header with the list, and onResume rechecks connectivity and confirmation each time
 * the screen returns.
 */
package com.bravolin.zweet.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appboy.Appboy;
import com.appboy.enums.Gender;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.bravolin.zweet.R;
import com.bravolin.zweet.api.APICaller;
import com.bravolin.zweet.controller.helper.AppStatus;
import com.bravolin.zweet.controller.helper.CustomBox;
import com.bravolin.zweet.controller.helper.Utils;
import com.bravolin.zweet.db.FakeDB;
import com.bravolin.zweet.model.Offer;
import com.bravolin.zweet.model.Offers;
import com.bravolin.zweet.model.User;
import com.bravolin.zweet.tools.AppRater;
import com.bravolin.zweet.ui.LazyAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferScreenActivity extends BaseZweetClass implements APICaller {

	/**
	 * Backed by availableOffer; fillList attaches it to the list after refilling that list.
	 */
	LazyAdapter adapter;
	/**
	 * Offers in display order, shared with the adapter; list row n maps to index n - 1 because row
	 * 0 is the placeholder header.
	 */
	final List<Offer> availableOffer = new ArrayList<Offer>();
	/**
	 * Reused by every fillList call, which empties both buffers before writing the formatted range
	 * bounds.
	 */
	private final StringBuffer availableDateFrom = new StringBuffer();
	private final StringBuffer availableDateTo = new StringBuffer();
    private TextView emptyListMessage;
ListView list;
	private RelativeLayout progressBarLayout;
	private View mPlaceHolderView;

	private View mHeader;
	private int mHeaderHeight;
	/**
	 * Most negative header offset, so the header can slide up until only a strip of
	 * header_offer_date_range height stays visible.
	 */
	private int mMinHeaderTranslation;


    /**
     * Offer id to open directly once offers load; -1 means no deep link was given.
     */
    private int productToLoadId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offer_screen);


        emptyListMessage = (TextView) findViewById(R.id.textViewEmptyList);
		progressBarLayout = (RelativeLayout) findViewById(R.id.loadingPanelOfferScreen);

		mHeader = findViewById(R.id.header);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
		// For example, a 300 px header with an 80 px date strip gives -220, so at most 220 px of
		// the header can scroll away.
		mMinHeaderTranslation = -mHeaderHeight + getResources().getDimensionPixelSize(R.dimen.header_offer_date_range);


        //Handle Deep linking
        final Intent intent = getIntent();
        final String action = intent.getAction();
        final Uri data = intent.getData();

        // A VIEW intent is a deep link carrying the offer id in its "id" query parameter.
        // Otherwise, or without an id, -1 marks that no offer should be opened.
        if (action != null && action.equalsIgnoreCase(Intent.ACTION_VIEW)) {
            String productID = data == null ? null : data.getQueryParameter("id");
            productToLoadId = productID == null ? -1 : Integer.parseInt(productID);
        } else {
            productToLoadId = -1;
        }


try {
        // Looks up the class by name at runtime, so when it is absent the exception is printed and
        // the screen still loads.
        Class c = Class.forName("com.medio.client.android.eventsdk.invite.Resources");
  Constructor cons= c.getConstructor(Context.class);
        cons.newInstance(this);



    // Both fields are fetched as declared fields and made accessible, so they can be written even
    // when not public.
    Field  accepted_invites_field=c.getDeclaredField("ACCEPTED_INVITES");
        Field  new_invite_field=c.getDeclaredField("NEW_INVITE");


        accepted_invites_field.setAccessible(true);
        new_invite_field.setAccessible(true);

        // Only for the "fr" locale stored in FakeDB are the two labels replaced with French text;
        // other locales keep their values.
        if (FakeDB.getInstance().getCurrentLocale().equalsIgnoreCase("fr")){
        accepted_invites_field.set(new_invite_field,  "Invitations acceptées");
        new_invite_field.set(new_invite_field,  "Nouvelle invitation");
        }

    } catch (IllegalAccessException e) {
        e.printStackTrace();
    } catch (NoSuchFieldException e){
        e.printStackTrace();
    } catch (ClassNotFoundException e) {
        e.printStackTrace();
    } catch (Exception e)
    {
        e.printStackTrace();

    }

        try {
			// A user who is not logged in is sent to MainActivity, and the return stops the rest
			// of onCreate from building this screen.
			if (!fakedb.getLogged()) {
				Intent offerIntent = new Intent(this, MainActivity.class);
				offerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(offerIntent);
                finish();
                return;
			}

			// A null emailable value means the opt-in choice was never made, so OptInActivity
			// opens on top without finishing this screen.
			if (fakedb.getCurrentUser().getEmailable() == null) {
				Intent optInIntent = new Intent(this, OptInActivity.class);
				optInIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(optInIntent);
			}

			AppRater.app_launched(this);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in the checks above, including a missing current user, falls back to
			// MainActivity.
			goToScreen(MainActivity.class);
            finish();
		}

		/**
		 * Appboy Custom Attributes Tracking
		 */
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					wrapper.deviceCheckins(_context);
					User u = fakedb.getCurrentUser();
					// The Zweet user id, turned into a string, becomes the Appboy user id, so
					// later attributes attach to that user.
					Appboy.getInstance(_context).changeUser(u.getId() + "");
					Appboy.getInstance(_context).getCurrentUser().setFirstName(u.getFirst_name());
					Appboy.getInstance(_context).getCurrentUser().setLastName(u.getLast_name());
					Appboy.getInstance(_context).getCurrentUser().setEmail(u.getEmail());
					Appboy.getInstance(_context).getCurrentUser().setCountry(u.getCountry().getName());
					// The match ignores case, so "Male" or "MALE" maps to MALE; any other value,
					// including an empty one, maps to FEMALE.
					if (u.getGender().equalsIgnoreCase("male")) {
						Appboy.getInstance(_context).getCurrentUser().setGender(Gender.MALE);
					} else {
						Appboy.getInstance(_context).getCurrentUser()
								.setGender(Gender.FEMALE);
					}

					// The custom attributes are set one by one, so an exception partway through,
					// such as a null country or region, skips all the rest.
					Appboy.getInstance(_context).getCurrentUser()
							.setCustomUserAttribute("Zweet User ID", u.getId().toString());
					Appboy.getInstance(_context).getCurrentUser()
							.setCustomUserAttribute("First Name", u.getFirst_name());
					Appboy.getInstance(_context).getCurrentUser()
							.setCustomUserAttribute("Last Name", u.getLast_name());
					Appboy.getInstance(_context).getCurrentUser()
							.setCustomUserAttribute("Email", u.getEmail());
					Appboy.getInstance(_context).getCurrentUser()
							.setCustomUserAttribute("Confirmed", u.getConfirmed());
					Appboy.getInstance(_context).getCurrentUser()
							.setCustomUserAttribute("Language", u.getLanguage());
					Appboy.getInstance(_context).getCurrentUser()
							.setCustomUserAttribute("Currency", u.getCurrency());
					Appboy.getInstance(_context).getCurrentUser()
							.setCustomUserAttribute("Region", u.getRegion().getName());
					Appboy.getInstance(_context).getCurrentUser()
							.setCustomUserAttribute("Available Balance",
									u.getAvailable_balance().floatValue());
					Appboy.getInstance(_context).getCurrentUser()
							.setCustomUserAttribute("Pending Balance", u.getBalance());
					Appboy.getInstance(_context).getCurrentUser()
							.setCustomUserAttribute("Total Earned", u.getEarned());
					Appboy.getInstance(_context).getCurrentUser()
							.setCustomUserAttribute("Pending Payments",
									u.getPending_payment_count().intValue());
					Appboy.getInstance(_context).getCurrentUser()
							.setCustomUserAttribute("Available Zweet Points",
									u.getAvailable_points().intValue());
					Appboy.getInstance(_context).getCurrentUser()
							.setCustomUserAttribute("Pending Zweet Points",
									u.getPoints().intValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

		TextView tvHereAPreview = (TextView) findViewById(R.id.tv_messageOffer);
		tvHereAPreview.setTypeface(tf);
		// The progress panel stays visible until onSuccess or onFailure hides it; without a
		// connection only the no-internet box is shown.
		if (cd.isConnectingToInternet()) {
			try {
				progressBarLayout.setVisibility(View.VISIBLE);
				wrapper.offers();
			} catch (JSONException e) {
				e.printStackTrace();
				goToScreen(MainActivity.class);
                finish();
			}

		} else
			CustomBox.NoInternetAlertBox(_context);

		SharedPreferences sp = getSharedPreferences("com.zweet.application", Context.MODE_PRIVATE);
		// A stored promotion id is sent once and then removed, so it is not sent again on the next
		// launch.
		if (sp.contains("promotion_id")) {
			wrapper.Promotions(sp.getString("promotion_id", ""));
			sp.edit().remove("promotion_id").commit();
		}

		list = (ListView) findViewById(R.id.offerList);

		mPlaceHolderView = getLayoutInflater().inflate(R.layout.view_header_placeholder,
				list, false);

		// The placeholder takes row 0 and reserves space under the floating header, which is why
		// item clicks and getScrollY allow for it.
		list.addHeaderView(mPlaceHolderView);

		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				int scrollY = getScrollY();
				// The header moves up one pixel per pixel scrolled, clamped at
				// mMinHeaderTranslation; with a -220 limit, a scroll of 100 gives -100 and a
				// scroll of 500 gives -220.
				mHeader.setTranslationY(Math.max(-scrollY, mMinHeaderTranslation));

			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the placeholder header and opens the account screen; offer rows use
				// position - 1.
				if (position == 0) {

					Intent intent = new Intent(_context, AccountActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}else if (!availableOffer.get(position - 1).getInvite()) {

					Intent intent = new Intent(OfferScreenActivity.this, OfferDetailsActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle extras = new Bundle();
					// When the detailed image is "/missing.png", the medium-size image URL is
					// passed instead.
					if (availableOffer.get(position - 1).getDetailedImageUrl()
							.equalsIgnoreCase("/missing.png")) {
						extras.putString("imgDetail", availableOffer.get(position - 1)
								.getUrlFormated("medium"));
					} else
						extras.putString("imgDetail", availableOffer.get(position - 1)
								.getDetailedImageUrl());

					extras.putString("txtDetail", availableOffer.get(position - 1).getName());

					extras.putString("txtAmount",
							Utils.formatAmount(availableOffer.get(position - 1).getAmount()));
					extras.putString("txtProduct", availableOffer.get(position - 1).getSummary());
					extras.putString("txtExtra", availableOffer.get(position - 1).getDetails());
					extras.putString("txtRequirement", availableOffer.get(position - 1)
							.getRequirements());

					intent.putExtras(extras);
					startActivity(intent);
				}
				}
		});

		ImageView btnProfile = (ImageView) findViewById(R.id.btn_profile);
		btnProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_context, AccountActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
                finish();
            }
		});

		ImageView btnNewsAndAlert = (ImageView) findViewById(R.id.btn_news_and_alert);
		btnNewsAndAlert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToScreen(NewsFeedsActivity.class);
			}
		});

		RelativeLayout rlNewsAndAlert = (RelativeLayout) findViewById(R.id.rl_news_and_alert);
		rlNewsAndAlert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToScreen(NewsFeedsActivity.class);
			}
		});

		RelativeLayout rlSetting = (RelativeLayout) findViewById(R.id.rl_setting_offer);
		rlSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToScreen(AccountActivity.class);
			}
		});

		ImageView imageCapture = (ImageView) findViewById(R.id.imageViewCaptureYourReceipt);
		imageCapture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirmed users go on to the capture tips; unconfirmed users trigger an account
				// refresh and then get the confirmation box.
				if (fakedb.getCurrentUser().getConfirmed())
					goToScreen(TipsForCapturingActivity.class);
				else {

					try {
						wrapper.account();
					} catch (Exception e) {
						e.printStackTrace();
					}
					CustomBox.confirmation(_context, fakedb, wrapper);
				}
			}
		});
		final String bannerUserNameString =
				getString(R.string.cash_out_banner_user_name,
						fakedb.getCurrentUser().getFirst_name());
		((TextView) findViewById(R.id.cash_out_banner_name)).setText(bannerUserNameString);

		TextView bannerMoney =(TextView) findViewById(R.id.cash_out_banner_cash);
		// The balance is shown as "$" followed by its plain string form, with no formatting
		// applied.
		bannerMoney.setText("$"+fakedb.getCurrentUser().getAvailable_balance());

		TextView bannerPoints =(TextView) findViewById(R.id.cash_out_banner_points);
		bannerPoints.setText(""+fakedb.getCurrentUser().getAvailable_points());


		adapter = new LazyAdapter(this, R.layout.list_row, availableOffer);
	}

	/**
	 * Estimates how far the list has scrolled from the top of its first visible child, assuming
	 * every row has that child's height.
	 */
	public int getScrollY() {
		View c = list.getChildAt(0);
		if (c == null) {
			return 0;
		}

		int firstVisiblePosition = list.getFirstVisiblePosition();
		int top = c.getTop();

		int headerHeight = 0;
		// Once the first visible row is past row 0, the placeholder has scrolled away, so its full
		// height is added.
		if (firstVisiblePosition >= 1) {
			headerHeight = mPlaceHolderView.getHeight();
		}

		// For example, a first child with top -30 and height 100 at position 2, plus a 200 px
		// placeholder, gives 30 + 200 + 200 = 430.
		return -top + c.getHeight() * firstVisiblePosition + headerHeight;
	}

	@Override
	public void onSuccess(JSONObject obj, String event) {

		// The reply is routed by the event name the wrapper passes; events other than these two
		// are ignored.
		if (event == "confirmation_resend") {
			Toast.makeText(getApplicationContext(), "The confirmation email has been sent successfully",
					Toast.LENGTH_LONG).show();
		} else if (event == "offer") {
			fillList();
			progressBarLayout.setVisibility(View.INVISIBLE);
            emptyListMessage.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onFailure(JSONObject errorResponse) {
		// Hides the loading panel on any failure, leaving the list and empty message as they were.
		progressBarLayout.setVisibility(View.GONE);

	}

	/**
	 * Rebuilds the list from the offers stored in FakeDB and writes the redeem-offer date range
	 * into the header message.
	 */
	private void fillList() {
		final Offers offersObj = fakedb.getOffers();
		final List<Offer> offers = offersObj.getOffers();

		// Cleared first, so each call replaces the offers instead of adding to them.
		availableOffer.clear();
		if (offers.size() > 0) {

			List<Date> from = new ArrayList<Date>();
			List<Date> to = new ArrayList<Date>();
			for (Offer offer : offers) {
				from.add(offer.getAvailableFrom());
				to.add(offer.getAvailableUntil());
                    // When this offer matches the deep-link id, its details screen opens with the
                    // same extras a list tap would send.
                    if (offer.getId() == productToLoadId) {

                        Intent intentDeepLink = new Intent(OfferScreenActivity.this, OfferDetailsActivity.class);
                        intentDeepLink.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle extras = new Bundle();
                        if (offer

                                .getDetailedImageUrl()

                                .equalsIgnoreCase("/missing.png")) {

                            extras.putString("imgDetail", offer

                                    .getUrlFormated("medium"));

                        } else

                            extras.putString("imgDetail", offer

                                    .getDetailedImageUrl());

                        extras.putString("txtDetail", offer.getName());

                        extras.putString("txtAmount", Utils

                                .formatAmount(offer.getAmount()));

                        extras.putString("txtProduct", offer.getSummary());

                        extras.putString("txtExtra", offer.getDetails());

                        extras.putString("txtRequirement", offer

                                .getRequirements());

                        intentDeepLink.putExtras(extras);

                        startActivity(intentDeepLink);


                    }

                    availableOffer.add(offer);

			}
			Collections.sort(from, new Comparator<Date>() {

				@Override
				public int compare(Date o1, Date o2) {

					return o1.compareTo(o2);
				}
			});
			Collections.sort(to, new Comparator<Date>() {

				@Override
				public int compare(Date o1, Date o2) {

					return o1.compareTo(o2);
				}
			});
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
			availableDateFrom.setLength(0);
			availableDateTo.setLength(0);
			Date dateFrom;
			Date dateTo;
			try {
				// Both bounds are parsed before anything is appended, so a parse failure leaves
				// both buffers empty and the message gets blank dates.
				dateFrom = format.parse(offersObj.getAvailable().getFrom());
				dateTo = format.parse(offersObj.getAvailable().getTo());
				cal.setTime(dateFrom);
				// French locales get day then Canadian French month name, for example "7 mars";
				// other locales get month then day in the default locale, for example "March 7".
				if (Locale.getDefault().toString().toLowerCase().contains("fr")) {
					availableDateFrom.append(cal.get(Calendar.DAY_OF_MONTH));
					availableDateFrom.append(" ");
					availableDateFrom.append(new DateFormatSymbols(Locale.CANADA_FRENCH).getMonths()[cal
							.get(Calendar.MONTH)]);
					cal.setTime(dateTo);
					availableDateTo.append(cal.get(Calendar.DAY_OF_MONTH));
					availableDateTo.append(" ");
					availableDateTo.append(new DateFormatSymbols(Locale.CANADA_FRENCH).getMonths()[cal
							.get(Calendar.MONTH)]);
				} else {
					availableDateFrom.append(new DateFormatSymbols().getMonths()[cal
							.get(Calendar.MONTH)]);
					availableDateFrom.append(" ");
					availableDateFrom.append(cal.get(Calendar.DAY_OF_MONTH));
					cal.setTime(dateTo);
					availableDateTo.append(new DateFormatSymbols().getMonths()[cal
							.get(Calendar.MONTH)]);
					availableDateTo.append(" ");
					availableDateTo.append(cal.get(Calendar.DAY_OF_MONTH));
				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}

			final String redeemOfferText = getString(R.string.redeem_offer,
					availableDateFrom.toString(), availableDateTo.toString());
			TextView tvMessageOffer = (TextView) findViewById(R.id.tv_messageOffer);
			tvMessageOffer.setText(redeemOfferText);

			list = (ListView) findViewById(R.id.offerList);

			// Attaching the adapter here shows the refilled availableOffer list.
			list.setAdapter(adapter);
            emptyListMessage.setVisibility(View.INVISIBLE);
		} else {

            progressBarLayout.setVisibility(View.INVISIBLE);
            // With no offers, the empty-list message replaces the spinner, and the previous date
            // message and adapter stay as they were.
            emptyListMessage.setVisibility(View.VISIBLE);
        }

	}
   @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Exit Application?");
        // Not cancelable, so only the two buttons close the dialog; "Yes" finishes this activity.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show alert

        alertDialog.show();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs first, so a push-notification open is logged before the rest of the resume checks.
        processIntent();
        // In-app messages (their promotion id) are answered through this screen, not a closed one.
        AppboyInAppMessageManager.getInstance().setCustomInAppMessageManagerListener(new CustomSlideupManagerListener(this, wrapper));
        // Offline, or without a FakeDB instance, the user is sent back to MainActivity and this
        // screen closes.
        if (AppStatus.getInstance(this).isOnline(this)) {
            if (fakedb != null) {
                if (fakedb.getCurrentUser() != null) {
                    // Unconfirmed users get a fresh account fetch on every resume, so a
                    // confirmation made elsewhere is picked up.
                    if(!fakedb.getCurrentUser().getConfirmed()){

                        try {
                            wrapper.account();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }}
                }}else
            {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
            } else
        {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }


        }

    private void processIntent() {
        //Log opens of Appboy push notifications, then clear the intent so they are logged once
        Bundle extras = getIntent().getExtras();
        // Only extras whose source is "Appboy" and that carry a campaign id are logged as
        // notification opens.
        if (extras != null && "Appboy".equals(extras.getString("source"))) {
            String campaignId = extras.getString("cid");
            if (campaignId != null) {
                Appboy.getInstance(this).logPushNotificationOpened(campaignId);
            }
        }
        // Swapping in an empty intent means a later onResume finds no extras and logs nothing
        // again.
        setIntent(new Intent());


    }
}

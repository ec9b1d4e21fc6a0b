/*
 * Collects cash-out details and sends a payment request for the current user's whole available
 * balance. The payment spinner switches between a blank prompt, a panel showing the user's email
 * and first name, and an address form. The continue button sends position 1 straight to
 * paypalPayment. It sends position 2 through postal-code cleanup and Saripaar validation, and
 * success there checks the code against US and Canadian patterns before the cheque request is
 * built. Both requests go through the ApiWrapper, and the paypalPayment flag set just before each
 * call tells onSuccess which confirmation screen to open.
 */
package com.bravolin.zweet.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bravolin.zweet.R;
import com.bravolin.zweet.ZweetApplication;
import com.bravolin.zweet.api.APICaller;
import com.bravolin.zweet.api.ApiWrapper;
import com.bravolin.zweet.model.Region;
import com.bravolin.zweet.model.User;
import com.bravolin.zweet.ui.SpinCountryAdapadter;
import com.bravolin.zweet.ui.SpinPaymentMethodAdapadter;
import com.bravolin.zweet.ui.SpinRegionAdapadter;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CashOutInformationsActivity extends BaseZweetClass implements Validator.ValidationListener, APICaller {

	private ImageView btnBack;
	private Button cashBtnOut;
	private SpinPaymentMethodAdapadter _adapterPayment;
	private SpinCountryAdapadter _adapterCountries;
	private SpinRegionAdapadter _adapterRegions;
	private Spinner paymentSpinner;
	@Required(order = 6)
	private Spinner regionSpinner;
	@Required(order = 1, messageResId = R.string.address_is_empty)
	private EditText addressOneText;
	private EditText addressTwoText;
	@Required(order = 3, messageResId = R.string.city_is_empty)
	private EditText cityText;
	@Required(order = 4, messageResId = R.string.postal_code_is_empty)
	private EditText postCodeText;
	private TextView firstNameText;
	private TextView lastNameText;
	private Validator mAddEditValidator;
	private TextView notSelectedTextView;
	private LinearLayout chequeContrainer;
	private LinearLayout paypalContainer;
	private TextView emailTextView;
	private TextView paypalNameTextView;


	/**
	 * The on-screen back arrow only finishes this screen, while the hardware back key in
	 * onBackPressed reopens AccountActivity instead.
	 */
	final View.OnClickListener onClickBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	final View.OnClickListener onClickContinue = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Position 2 is the address form and position 1 is the email panel; position 0 cannot
			// reach here because onItemSelected disables the button for it.
			if (paymentSpinner.getSelectedItemPosition() == 2) {
				// Format a six-character postal code as "XXX XXX" before validating
				if (postCodeText.getText().toString().length() == 6) {
					// Splits exactly six characters into "XXX XXX", for example "k1a0b1" becomes
					// "K1A 0B1"; text of any other length is not split.
					String postalCodeFormatted = postCodeText.getText().toString().substring(0, 3) + " "
							+ postCodeText.getText().toString()
									.substring(3, postCodeText.getText().toString().length());
					postCodeText.setText(postalCodeFormatted.toUpperCase());
				}
				// Upper-cases input of every length, because the Canadian pattern in
				// onValidationSucceeded accepts only capital letters.
				postCodeText.setText(postCodeText.getText().toString().toUpperCase());
				
				// Results come back through onValidationSucceeded or onValidationFailed, which
				// works only because the listener is registered at the end of onCreate.
				mAddEditValidator.validate();
			} else if (paymentSpinner.getSelectedItemPosition() == 1) {

				paypalPayment();
			}
		}
	};
	private List<Region> regions;

	/**
	 * Index order matters: entry 0 is the blank prompt, and entries 1 and 2 match the position
	 * checks in onItemSelected and onClickContinue.
	 */
	ArrayList<String> payment = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_out_informations);

		((ZweetApplication) getApplication())
				.getTracker(ZweetApplication.TrackerName.APP_TRACKER);

		payment.add("");
		payment.add(getResources().getString(R.string.interact));
		payment.add(getResources().getString(R.string.cheq));

		User u = fakedb.getCurrentUser();
		// This activity implements APICaller, and onSuccess below is what moves on after a payment
		// call.
		wrapper = new ApiWrapper(this);

		btnBack = (ImageView) findViewById(R.id.btn_back);
		cashBtnOut = (Button) findViewById(R.id.btn_cash_continue);
		paymentSpinner = (Spinner) findViewById(R.id.spinnerPaymentMethod);

		regionSpinner = (Spinner) findViewById(R.id.spinnerRegion);
		postCodeText = (EditText) findViewById(R.id.edittext_postal_code);
		// Applies the same formatting as the continue button when the field loses focus, so the
		// user sees the normalised code before submitting.
		postCodeText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					if (postCodeText.getText().toString().length() == 6) {
					String postalCodeFormatted = postCodeText.getText().toString().substring(0, 3) + " "
							+ postCodeText.getText().toString()
									.substring(3, postCodeText.getText().toString().length());
					postCodeText.setText(postalCodeFormatted.toUpperCase());
				}
					postCodeText.setText(postCodeText.getText().toString().toUpperCase());
				}
			}
			
		});
		cityText = (EditText) findViewById(R.id.edittext_city);
		addressOneText = (EditText) findViewById(R.id.edittext_address1);
		addressTwoText = (EditText) findViewById(R.id.edittext_address2);
		firstNameText = (TextView) findViewById(R.id.text_firstname_CO);
		lastNameText = (TextView) findViewById(R.id.text_lastName_CO);
		notSelectedTextView = (TextView) findViewById(R.id.main_form_layout_none);
		chequeContrainer = (LinearLayout) findViewById(R.id.main_form_layout);
		paypalContainer = (LinearLayout) findViewById(R.id.main_form_layout_paypal);
		emailTextView = (TextView) findViewById(R.id.text_email);
		paypalNameTextView = (TextView) findViewById(R.id.text_name_paypal);

		paymentSpinner.setPrompt("Choose payment method");
		regionSpinner.setPrompt("Choose State/Province");
		
		btnBack.setOnClickListener(onClickBack);
		cashBtnOut.setOnClickListener(onClickContinue);

		paymentSpinner.setClickable(true);
		// Each real selection shows exactly one of the three panels; the blank entry also disables
		// the continue button and greys it to 20% opacity.
		paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					notSelectedTextView.setVisibility(View.VISIBLE);
					chequeContrainer.setVisibility(View.GONE);
					paypalContainer.setVisibility(View.GONE);
					cashBtnOut.setEnabled(false);
					cashBtnOut.setAlpha(0.2f);
				} else if (position == 2) {
					notSelectedTextView.setVisibility(View.GONE);
					chequeContrainer.setVisibility(View.VISIBLE);
					paypalContainer.setVisibility(View.GONE);
					cashBtnOut.setEnabled(true);
					cashBtnOut.setAlpha(1f);
				} else if (position == 1) {
					notSelectedTextView.setVisibility(View.GONE);
					chequeContrainer.setVisibility(View.GONE);
					paypalContainer.setVisibility(View.VISIBLE);
					// Email and greeting are read from the current user on every selection, not
					// cached.
					emailTextView.setText(fakedb.getCurrentUser().getEmail());
					paypalNameTextView.setText(_context.getString(R.string.hi)
							 + " " + fakedb.getCurrentUser().getFirst_name());
					cashBtnOut.setEnabled(true);
					cashBtnOut.setAlpha(1f);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// On an empty selection the address inputs themselves are hidden rather than the
				// panels being switched.
				addressOneText.setVisibility(View.INVISIBLE);
				addressTwoText.setVisibility(View.INVISIBLE);
				cityText.setVisibility(View.INVISIBLE);
				postCodeText.setVisibility(View.INVISIBLE);
				regionSpinner.setVisibility(View.INVISIBLE);

			}
		});

		_adapterPayment = new SpinPaymentMethodAdapadter(_context, R.layout.list_item_payment_spinner, payment);

		paymentSpinner.setAdapter(_adapterPayment);
		regions = null;

		// Use the regions of the current user's country
		for (int i = 0; i < fakedb.getCountries().size(); i++) {
			String code = fakedb.getCountries().get(i).getCode();
			if (code.equalsIgnoreCase(u.getCountry().getCode())) {
				regions = fakedb.getCountries().get(i).getRegions();
			}
		}
		lastNameText.setText(u.getLast_name());
		firstNameText.setText(u.getFirst_name());
		// The spinner is backed by the same list that onValidationSucceeded indexes by selected
		// position, so region_id matches the row shown.
		_adapterRegions = new SpinRegionAdapadter(_context, R.layout.list_item_country_spinner, regions);
		regionSpinner.setAdapter(_adapterRegions);
		
		mAddEditValidator = new Validator(this); 
		mAddEditValidator.setValidationListener(this);
	}

	/**
	 * Written just before each wrapper.payment call and read in onSuccess to pick the confirmation
	 * screen.
	 */
	private boolean paypalPayment = false;

	@Override
	public void onSuccess(JSONObject obj, String event) {
		if (paypalPayment) {
			Intent intent = new Intent(this, CashOutPaypalSendInfo.class);
			// CLEAR_TOP together with finish keeps this form off the back stack once a request has
			// succeeded.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, CashOutSendInfo.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}

	}

	@Override
	public void onFailure(JSONObject errorResponse) {
	}

	/**
	 * Builds {"payment":{"amount":<balance>,"payment_type":"online"}}. A JSON or encoding
	 * exception is only printed, so no request is sent and the screen stays as it was.
	 */
	public void paypalPayment() {
		JSONObject obj = new JSONObject();
		JSONObject u = new JSONObject();
		try {
			u.put("amount", fakedb.getCurrentUser().getAvailable_balance().toString());
			u.put("payment_type", "online");
			obj.put("payment", u);
			paypalPayment = true;
			wrapper.payment(obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onValidationSucceeded() {
		Boolean isPostalCodeUS = false;
		Boolean isPostalCodeCANADA = false;
		String postalCode = postCodeText.getText().toString();
		// US accepts "12345" or "12345-6789"; Canadian accepts "K1A 0B1" or "K1A0B1" built from a
		// restricted set of capital letters.
		Pattern pUS = Pattern.compile("^(([0-9]{5})|([0-9]{5})-([0-9]{4}))$"); 
		Pattern pCANADA = Pattern.compile("^[ABCEGHJ-NPRSTVXY][0-9][ABCEGHJ-NPRSTV-Z][ ]?[0-9][ABCEGHJ-NPRSTV-Z][0-9]$");
		Matcher mUS = pUS.matcher(postalCode);
		Matcher mCANADA = pCANADA.matcher(postalCode);
		// Both patterns are anchored at start and end, so each loop sets its flag only when the
		// whole text matches.
		while (mUS.find())
		  isPostalCodeUS = true;
		while (mCANADA.find())
		  isPostalCodeCANADA = true;
		
		// If neither country format matches, the error is shown on the postal field, which takes
		// focus, and no request is sent.
		if(!isPostalCodeCANADA && !isPostalCodeUS){
			String postCodeInvalid = getString(R.string.cash_out_error_invalid_postal_code);
			postCodeText.setError(postCodeInvalid);
			postCodeText.setFocusableInTouchMode(true);
			postCodeText.requestFocus();
		} else {
			JSONObject obj = new JSONObject();
			JSONObject u = new JSONObject();
			try {
				u.put("amount", fakedb.getCurrentUser().getAvailable_balance().toString());
				u.put("city", cityText.getText().toString());
				u.put("payment_type", "cheque");
				u.put("postal_code", postCodeText.getText().toString());
				// The region is taken from the regions list at the spinner's selected position,
				// which assumes the list and the spinner rows stay aligned.
				u.put("region_id", regions.get(regionSpinner.getSelectedItemPosition()).getId());
				u.put("street1", addressOneText.getText().toString());
				u.put("street2", addressTwoText.getText().toString());
				obj.put("payment", u);
				paypalPayment = false;
				wrapper.payment(obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		
	}

	@Override
	public void onValidationFailed(View view, Rule<?> rule) {

	    // An EditText gets an inline error and focus; other views such as the region Spinner have
	    // no setError, so the message goes to a Toast.
	    String message = rule.getFailureMessage();

	    if (view instanceof EditText) {
	        view.requestFocus();
	        ((EditText) view).setError(message);
	    } else {
	        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	    }

	}
	
	@Override
    public void onBackPressed() {
        // The back key opens AccountActivity, clearing any activities above an existing instance,
        // then finishes this form.
        Intent intent = new Intent(this, AccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}

/*
 * Loads the user's whole payment history page by page and shows it in an expandable list. When
 * online, onCreate asks for page 1. Each onSuccess parses the page with Gson, appends its payments
 * to _paymentDataList, and asks for the next page until the current page reaches the total. Only
 * after the last page does it group the payments into headers and children with Payments.format
 * and set the adapter. A failure at any page shows the empty message instead.
 */
package com.bravolin.zweet.controller;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bravolin.zweet.R;
import com.bravolin.zweet.controller.helper.AppStatus;
import com.bravolin.zweet.model.Payment;
import com.bravolin.zweet.model.Payments;
import com.bravolin.zweet.ui.ExpandableListPaymentAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsHistoryActivity extends BaseZweetClass {
	public static final String NB_PAYMENT = "nb_payment";
	private ExpandableListView expListView;
    private TextView emptyListMessagePayment;
    private HashMap<String, List<Payment>> listDataChild;
    private List<String> listDataHeader;
    private ExpandableListPaymentAdapter listAdapter;
    
	/**
	 * Both values are taken from each response's pages block, and the first response overwrites
	 * the initial 1s.
	 */
	private int currentPage = 1;
	private int totalPages = 1;
	/**
	 * Format must match the server dates, which are on the 24-hour clock (HH).
	 */
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm").create();
	/**
	 * Grows across pages and is never cleared, so it holds every payment fetched during this
	 * activity's life.
	 */
	private List<Payment> _paymentDataList = new ArrayList<Payment>();
	
	ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payments_tab);

		progressDialog = new ProgressDialog(this);
		
		this.emptyListMessagePayment = (TextView)findViewById(R.id.textViewEmptyListPayment);

		if(AppStatus.getInstance(this).isOnline(this)){
			emptyListMessagePayment.setVisibility(View.GONE);
			try {
				wrapper.payments("1");
				// The dialog is shown after the request call and is dismissed by the first
				// onSuccess or onFailure.
				progressDialog.show();
				progressDialog.setMessage(getString(R.string.loading_payments)); 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			emptyListMessagePayment.setVisibility(View.VISIBLE);
		}

		expListView = (ExpandableListView)findViewById(R.id.lvPayments);
		expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
			}
		});
		expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
			}
		});
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Returning false leaves the child click unhandled.
				return false;
			}
		});	
	}

	@Override
	public void onSuccess(JSONObject obj, String event) {
		if(progressDialog.isShowing())
			progressDialog.dismiss();

		String raw = obj.toString();
		// Each page carries its payments plus pages.current and pages.total, and is read into
		// Payments using the date format set on gson.
		Payments payments = gson.fromJson(raw, Payments.class);

		currentPage = payments.getPages().getCurrent();
		totalPages = payments.getPages().getTotal();

		Log.i("PaymentsHistoryActivity", "Loaded Payments Page: " + payments.getPages().getCurrent() + "/" + payments.getPages().getTotal());
		_paymentDataList.addAll(payments.getPayments());

		// Keep requesting until every page has been loaded
		if(currentPage < totalPages){
			// Example: with a total of 3, page 1 requests page 2 and page 2 requests page 3; page
			// 3 falls through to building the list.
			currentPage++;
			try {
				wrapper.payments(String.valueOf(currentPage));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			if(_paymentDataList.size() == 0){
				this.emptyListMessagePayment.setVisibility(View.VISIBLE);
				Log.i("PaymentsHistoryActivity", "You don't have any submitted payments.");
			}else{
				this.emptyListMessagePayment.setVisibility(View.GONE);
				listDataHeader = new ArrayList<String>();
				listDataChild = new HashMap<String, List<Payment>>();
				// Fills the new header list and child map in place, and the adapter then reads
				// both.
				Payments.format(_paymentDataList, listDataHeader, listDataChild);
				listAdapter = new ExpandableListPaymentAdapter(_context, listDataHeader, listDataChild);
				expListView.setAdapter(listAdapter);
				if(progressDialog.isShowing())
					progressDialog.dismiss();
			}
		}
	}

	@Override
	public void onFailure(JSONObject errorResponse) {
		if(progressDialog.isShowing())
			progressDialog.dismiss();
		this.emptyListMessagePayment.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Back is passed to the parent activity that hosts this one.
		getParent().onBackPressed();
	}
}

/*
 * Loads the user's receipt history page by page and shows it grouped in an expandable list. When
 * online, onCreate asks the ApiWrapper for page 1 and shows a progress dialog. Each reply reaches
 * onSuccess, which adds that page's receipts to _receiptDataList and asks for the next page until
 * the reported current page reaches the total. After the last page, Receipts.formatReceipts splits
 * the collected receipts into group headers and a map of receipts per key; these back the adapter
 * and the child-click lookup. Starting offline or a failed call shows the empty-list message
 * instead.
 */
package com.bravolin.zweet.controller;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.appboy.Appboy;
import com.bravolin.zweet.R;
import com.bravolin.zweet.ZweetApplication;
import com.bravolin.zweet.api.APICaller;
import com.bravolin.zweet.api.ApiWrapper;
import com.bravolin.zweet.controller.helper.AppStatus;
import com.bravolin.zweet.db.FakeDB;
import com.bravolin.zweet.model.Receipt;
import com.bravolin.zweet.model.Receipts;
import com.bravolin.zweet.ui.ExpandableListAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptsHistoryActivity extends BaseZweetClass implements APICaller{

    public TextView tvMonthTitle;
    public TextView tvDayOfWeek;
    public TextView tvItemCount;
    public TextView tvStatusReceipt;

    private ExpandableListAdapter listAdapter;
    private ExpandableListView expListView;
    private List<String> listDataHeader;
    private HashMap<String, List<Receipt>> listDataChild;

    final FakeDB fakedb = FakeDB.getInstance();

    public final static String RECEIPTS = "receipts_list";
    public static final String NB_RECEIPT = "nb_receipt";
    public static final String R_CURRENCY = "r_currency";
    public static final String R_TOTAL_RECEIPT = "r_total_receipt";
    public static final String R_DAY_NUMBER = "r_day_number";
    public static final String R_DAY = "r_day";
    public static final String R_HOUR = "r_hour";
    public static final String KEY_MONTH_TITLE = "key_month_title";
    public static final String R_HOUR_AM_PM = "r_day_hour_am_pm";
    public static final String R_STATUS = "r_status";
    ProgressDialog progressDialog;
    ApiWrapper wrapper;
    /**
     * Page counters: currentPage is the page last asked for, and both values are overwritten from
     * the pages block of each reply.
     */
    private int currentPage = 1;
    private int totalPages = 1;

    /**
     * HH is the 24-hour field, as in the viewer serializer below.
     */
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm").create();
    /**
     * Collects receipts across every page reply, and the list is built from it only once the last
     * page has arrived.
     */
    private List<Receipt> _receiptDataList = new ArrayList<Receipt>();

    private TextView emptyListMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_receipts_tab);

        //AppBoy Report
        Appboy.getInstance(_context).logCustomEvent("Receipt Status Screen viewed");

        // OBTAIN A TRACKER
        ((ZweetApplication) getApplication()).getTracker(ZweetApplication.TrackerName.APP_TRACKER);
        progressDialog = new ProgressDialog(this);

        emptyListMessage = (TextView) findViewById(R.id.textViewEmptyListReceipt);

        _context = this;

        if(AppStatus.getInstance(this).isOnline(this)){

            emptyListMessage.setVisibility(View.GONE);

            try {
                wrapper = new ApiWrapper(this);
                wrapper.receipts(String.valueOf(currentPage));

                // The dialog is dismissed by the first onSuccess or by onFailure, so it covers
                // only the first page's load, not the follow-up page requests.
                progressDialog.show();
                progressDialog.setMessage(getString(R.string.loading_receipt));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else{
            emptyListMessage.setVisibility(View.VISIBLE);
        }


        // get the listview
        expListView = (ExpandableListView) findViewById(R.id.lvReceipts);

        // Listview Group click listener
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        // Listview Group collasped listener
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        // Listview on child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {


                // The group key is the header text up to its first space, and it must match a key
                // that formatReceipts put into listDataChild; otherwise the map lookup below
                // returns null.
                String day = listDataHeader.get(groupPosition).split(" ")[0];
                Intent intent = new Intent(ReceiptsHistoryActivity.this, ReceiptViewerGalery.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // childPosition indexes into the receipt list that was handed to the adapter for
                // that group.
                Receipt receipt = listDataChild.get(day).get(childPosition);

                //only open the viewer for receipts that contain pictures
                if(receipt.getPictures().size() != 0) {
                    // Uses 24-hour HH, like the class-level parser; the viewer receives this
                    // JSON form.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm").create();
                    intent.putExtra("receipt", gson.toJson(receipt, Receipt.class));
                    startActivity(intent);
                }

                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });
    }

    @Override
    public void onSuccess(JSONObject obj, String event) {
        if(progressDialog.isShowing()){progressDialog.dismiss();}

        String raw = obj.toString();

        // The whole reply is parsed into Receipts, whose pages block holds the current and total
        // page numbers used for paging.
        Receipts r = gson.fromJson(raw, Receipts.class);

        currentPage = r.getPages().getCurrent();
        totalPages = r.getPages().getTotal();
        Log.i("ReceiptsHistoryActivity","Loaded Receipts Page: " + r.getPages().getCurrent() + "/" + r.getPages().getTotal());

        _receiptDataList.addAll(r.getReceipts());

        // With a total of 3, page 1's reply asks for page 2, page 2's reply asks for page 3, and
        // page 3's reply fails this test and builds the list. With a total of 1, the list is built
        // straight after the first reply.
        if (currentPage < totalPages) {
            currentPage++;
            try {
                wrapper.receipts(String.valueOf(currentPage));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if(_receiptDataList.size() == 0) {
                emptyListMessage.setVisibility(View.VISIBLE);
                Log.i("ReceiptsHistoryActivity", "You don't have any submitted receipts.");
            } else {
                emptyListMessage.setVisibility(View.GONE);
                // Fresh collections are made for each build, and formatReceipts fills them in
                // place.
                listDataHeader = new ArrayList<String>();
                listDataChild = new HashMap<String, List<Receipt>>();
                Receipts.formatReceipts(_receiptDataList, listDataHeader, listDataChild);
                listAdapter = new ExpandableListAdapter(_context, listDataHeader, listDataChild);

                expListView.setAdapter(listAdapter);
            }
        }
    }

    @Override
    public void onFailure(JSONObject errorResponse) {

        if(progressDialog.isShowing()){progressDialog.dismiss();}
        // A failure on any page stops the paging, since no further request is made, and it shows
        // the empty message even if earlier pages were received.
        emptyListMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed(){

        // Back is handed to the activity that embeds this one, as returned by getParent().
        getParent().onBackPressed();
    }
}

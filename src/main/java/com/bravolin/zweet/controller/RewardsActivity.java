/*
 * Lists the available rewards and opens a detail screen for the one tapped. onCreate asks the
 * inherited ApiWrapper for the rewards and shows the user's points. onSuccess then reads the
 * rewards from FakeDB, adds a header view and sets the adapter. The activity finishes itself on
 * pause, so each visit builds it afresh and reloads the rewards.
 */
package com.bravolin.zweet.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravolin.zweet.R;
import com.bravolin.zweet.model.Reward;
import com.bravolin.zweet.ui.LazyAdapterRewards;

import java.util.List;

import org.json.JSONObject;

public class RewardsActivity extends BaseZweetClass {

    ListView list;
    LazyAdapterRewards adapter;
    List<Reward> availableRewards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards);
        try {
            wrapper.rewards();
        } catch (Exception e) {
            e.printStackTrace();
        }

        list = (ListView) findViewById(R.id.offerList);
        final ImageView backBtn = (ImageView) findViewById(R.id.btnBack);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView points = (TextView) this.findViewById(R.id.user_points);
        // The points are read once, at creation, and the rewards reply does not refresh them.
        points.setText("" + fakedb.getCurrentUser().getAvailable_points());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the header view, so rewards are indexed at position - 1.
                if (position > 0) {
                    Intent intent = new Intent(RewardsActivity.this, RewardDetailsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle extras = new Bundle();
                    // These extras keys must match the ones RewardDetailsActivity reads; that
                    // screen parses the cost string as an integer and reads the id with getInt.
                    extras.putInt("id", availableRewards.get(position - 1).getId());
                    extras.putString("txtTitle", availableRewards.get(position - 1).getTitle());
                    extras.putString("txtCost", availableRewards.get(position - 1).getCost());
                    extras.putString("longDescription", availableRewards.get(position - 1).getLongDescription());
                    extras.putString("shortDescription", availableRewards.get(position - 1).getShortDescription());
                    extras.putString("imgDetail", availableRewards.get(position - 1).getImage().getLarge());
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onSuccess(JSONObject obj, String event) {
        // Rewards come from FakeDB, which the rewards call is expected to have filled before this
        // callback.
        availableRewards = fakedb.getRewards();
        adapter = new LazyAdapterRewards(this, R.layout.list_rewards ,availableRewards);

        View mPlaceHolderView = getLayoutInflater().inflate(R.layout.view_header_rewards, list, false);

        // The header is added before setAdapter, which older Android versions require, and it
        // takes position 0 of the list.
        list.addHeaderView(mPlaceHolderView);
        list.setAdapter(adapter);

    }

    @Override
    public void onFailure(JSONObject errorResponse) {

    }

    @Override
    public void onBackPressed() {
        finish();

    }

    @Override
    public void onPause(){
        super.onPause();
        // Finishing on pause means that opening the detail screen removes this one from the back
        // stack, which is why the detail screen starts it again on the way back.
        finish();
    }
}

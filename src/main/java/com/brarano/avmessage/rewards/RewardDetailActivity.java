/*
 * Shows the rewards of a UserProfile, passed in the "REWARD_LIST" parcelable extra, as a vertical
 * list under a header titled "Redeem". If the extra is missing, the adapter gets the empty list
 * that the field starts with. The back handler closes the screen with a slide-down exit animation.
 */
package com.brarano.avmessage.rewards;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brarano.avmessage.Adapter.RewardAdapter;
import com.brarano.avmessage.Model.Reward;
import com.brarano.avmessage.Model.UserProfile;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Utility.ApplicationUtilities;

import java.util.ArrayList;

public class RewardDetailActivity extends AppCompatActivity {

    /**
     * RecyclerView for reward list
     */
    RecyclerView rewardRecyclerView;

    //reward list
    ArrayList<Reward> rewardArrayList = new ArrayList<>();
    /**
     * Null when the intent carries no "REWARD_LIST" extra.
     */
    UserProfile userProfile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_detail);

        Intent intent = getIntent();
        if(intent.getParcelableExtra("REWARD_LIST") != null)
        {
            userProfile = intent.getParcelableExtra("REWARD_LIST");
        }

        if(userProfile != null) {
            // Replaces the initial empty list with the profile's own reward list.
            rewardArrayList = userProfile.getRewards();
        }
        ApplicationUtilities.setUpHeaderLayout(this, "Redeem", 0, true, false);

        rewardRecyclerView = (RecyclerView)findViewById(R.id.rewardDetailRecyclerView);
        RewardAdapter adapter = new RewardAdapter("reward",
                this, rewardArrayList);
        rewardRecyclerView.setAdapter(adapter);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);

        rewardRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter got its list at construction; this call asks it to redraw every row from
        // that list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Handler of header back click
     */
    public void onHeaderBackClick(View view) {
        finish();
        // Called after finish so that this screen leaves with slide_down while the screen below
        // uses the stay animation.
        overridePendingTransition(R.anim.stay,R.anim.slide_down);
    }

}

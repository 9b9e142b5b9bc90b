/*
 * Lists Reward entries as either tappable detail rows or plain point rows, depending on the mode
 * string passed in. In the "reward" mode each row uses the details layout, and a tap opens
 * RedeemActivity with the row's campaign id and name. Any other mode uses the points layout with
 * no click handling. Both layouts are bound through the same holder, which fills a count and a
 * title.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.Model.Reward;
import com.brarano.avmessage.R;
import com.brarano.avmessage.rewards.RedeemActivity;

import java.util.ArrayList;

public class RewardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<Reward> rewardArrayList = new ArrayList<Reward>();
    private final Context context;
    String callingActivity;

    /**
     * Keeps the caller's list itself, so later changes to it show after a notify call. The list
     * and callingActivity must not be null, since size() and equals are called on them.
     */
    public RewardAdapter(String callingActivity, Context context, ArrayList<Reward> rewardArrayList) {
        this.context = context;
        this.rewardArrayList = rewardArrayList;
        Log.d("USER ","RewardAdapter "+rewardArrayList.size());
        this.callingActivity = callingActivity;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view;
        // Both layouts feed RewardPointsHolder, so each must contain txtAttributeCount and
        // txtAtributeTittle.
        if (callingActivity.equals("reward")){
            view = layoutInflater.inflate(R.layout.item_reward_details, parent, false);
            return new RewardPointsHolder(view);

        }
        else{
            view = layoutInflater.inflate(R.layout.item_reward_points, parent, false);
            return new RewardPointsHolder(view);

        }


    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates RewardPointsHolder.
        RewardPointsHolder rDetailsHolder = (RewardPointsHolder) holder;
        Reward rItem = rewardArrayList.get(position);
        rDetailsHolder.attributeTxtCount.setText(rItem.getPoints());
        rDetailsHolder.attributeTxtTittle.setText(rItem.getCampaignName());
    }

    @Override
    public int getItemCount() {
        return rewardArrayList.size();
    }
    private class RewardPointsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AvatarTextView attributeTxtCount;
        AvatarTextView attributeTxtTittle;
        public RewardPointsHolder(View itemView) {
            super(itemView);
            attributeTxtCount = itemView.findViewById(R.id.txtAttributeCount);
            attributeTxtTittle = itemView.findViewById(R.id.txtAtributeTittle);
            // Only the "reward" mode makes rows clickable; points rows ignore taps.
            if (callingActivity.equals("reward")){
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A row being removed or not yet laid out has no adapter position; returning here
            // avoids reading the list at that invalid index.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The campaign id and name travel to RedeemActivity as extras under these keys.
            Intent redeem=new Intent(context, RedeemActivity.class);
            redeem.putExtra("campaign_id",rewardArrayList.get(position).getCampaignId());
            redeem.putExtra("campaign_name",rewardArrayList.get(position).getCampaignName());
            context.startActivity(redeem);
        }
    }
}

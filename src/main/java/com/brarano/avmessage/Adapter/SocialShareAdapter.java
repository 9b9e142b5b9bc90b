/*
 * Lists social apps a video can be shared to, each row showing the app's name and icon, and passes
 * the tapped app's name to a VideoShareListener. The list handed in is kept by reference and read
 * at both bind time and click time, so its contents must match what the RecyclerView was last
 * told. A tap goes through a network check first. With no connection a short toast appears and the
 * listener isn't called.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.Model.SocialMedia;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.callback.VideoShareListener;

import java.util.ArrayList;

public class SocialShareAdapter extends RecyclerView.Adapter<SocialShareAdapter.SocialShareViewHolder> {

    Context mContext;
    ArrayList<SocialMedia> socialMediaArrayList ;
    private LayoutInflater inflater;
    VideoShareListener videoShareListener;

    /**
     * The inflater is built once here from the given context and reused for every row.
     */
    public SocialShareAdapter( Context context , ArrayList<SocialMedia> socialMedia , VideoShareListener shareListener) {
       mContext = context;
        inflater = LayoutInflater.from(mContext);
        socialMediaArrayList = socialMedia;
        videoShareListener = shareListener;
    }

    @Override
    public SocialShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_layout_social_app, parent, false);
        return new SocialShareViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SocialShareViewHolder holder, int position) {

        SocialMedia current = socialMediaArrayList.get(position);
        holder.shareAppTxt.setText(current.getAppName());
        holder.shareAppimgView.setImageResource(current.getAppImageViewId());
    }

    @Override
    public int getItemCount() {
        return socialMediaArrayList.size();
    }


    /**
     * Registers itself as the click listener of the whole row, so a tap anywhere on the item
     * reaches onClick.
     */
    class SocialShareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView shareAppimgView;
        AvatarTextView shareAppTxt;

        public SocialShareViewHolder(View itemView) {
            super(itemView);
            shareAppimgView = (ImageView) itemView.findViewById(R.id.imgSocialApp);
            shareAppTxt = (AvatarTextView) itemView.findViewById(R.id.txtSocialApp);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.layoutShareApp){
                boolean isNetOn = ApplicationUtilities.isNetworkAvailable(mContext);
                if (isNetOn) {
                    int adapterPosition = getAdapterPosition();
                    // The holder can be unbound or waiting to be removed; returning here avoids
                    // reading index -1 from the list.
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    SocialMedia socialMedia = socialMediaArrayList.get(adapterPosition);
                    videoShareListener.onShareAppSelected(socialMedia.getAppName());
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.alert_no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}

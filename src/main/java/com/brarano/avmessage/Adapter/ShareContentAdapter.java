/*
 * Shows a row of share targets, each as its icon image, from a list of ShareApplication entries
 * given at construction. The adapter keeps the caller's list itself and binds only the icon; it
 * sets no click handling.
 */
package com.brarano.avmessage.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brarano.avmessage.Model.ShareApplication;
import com.brarano.avmessage.R;

import java.util.Collections;
import java.util.List;

public class ShareContentAdapter extends RecyclerView.Adapter<ShareContentAdapter.ShareViewHolder> {
    /**
     * Starts as an immutable empty list that the constructor replaces. The constructor's argument
     * must not be null, since getItemCount calls size on it.
     */
    List<ShareApplication> shareApplicationList = Collections.emptyList();
    private Activity activity;
    LayoutInflater inflater;


    public ShareContentAdapter(Activity activity, List<ShareApplication> shareApplicationList) {
        this.activity = activity;
        // The inflater is built once from the activity and reused for each row.
        this.inflater = LayoutInflater.from(activity);
        this.shareApplicationList = shareApplicationList;
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = inflater.inflate(R.layout.item_share_view, parent, false);
        return new ShareViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShareViewHolder holder, int position) {
        ShareApplication application = shareApplicationList.get(position);
        // iconId is used as a drawable resource id and set directly on the image view.
        holder.shImageView.setImageResource(application.iconId);
    }

    @Override
    public int getItemCount() {

        return shareApplicationList.size();
    }



    public class ShareViewHolder extends RecyclerView.ViewHolder {

        ImageView shImageView;

        public ShareViewHolder(View itemView) {
            super(itemView);
            shImageView = itemView.findViewById(R.id.imgViewShareApplication);

        }

    }
}

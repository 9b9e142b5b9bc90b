/*
 * Shows a multi-select list of share targets from two parallel lists, names and image resource
 * ids, matched by index. Selected positions are kept in a set, and each row's itemView tag mirrors
 * that state as "selected" or "unselected". Binding rebuilds the tag and the thumbnail background
 * from the set, so selection survives view recycling. Each tap toggles its row and then reports
 * the position to the hosting context through onRecyclerAdapterClicked.
 */
package com.brarano.avmessage.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarano.avmessage.R;
import com.brarano.avmessage.callback.RecyclerViewClickListener;

import java.util.ArrayList;
import java.util.HashSet;

public class SocialShareListAdapter extends RecyclerView.Adapter<SocialShareListAdapter.ViewHolder> {

    /**
     * Passes row taps to whichever ItemClickListener the adapter set in the latest bind, with the
     * adapter position at tap time and isLongClick false.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        private ItemClickListener clickListener;
        public TextView tvSpecies;
        public ImageView imgThumbnail;

        public ViewHolder(View itemView) {
            super(itemView);
            imgThumbnail = (ImageView) itemView.findViewById(R.id.socialImage);
            tvSpecies = (TextView) itemView.findViewById(R.id.socialText);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            clickListener.onClick(view, getAdapterPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning false reports the long press as not handled.
            return false;
        }
    }

    Context context;
    ArrayList<String> alName;
    ArrayList<Integer> alImage;
    RecyclerViewClickListener recyclerViewClickListener;
    /**
     * Holds the selection state; without it, tags on recycled views would carry one row's state
     * onto another row.
     */
    private final HashSet<Integer> selectedPositions = new HashSet<>();
    /**
     * The context is cast to RecyclerViewClickListener here and to Activity when rows are created,
     * so it must be an Activity that implements that interface, or a ClassCastException is thrown.
     * alName and alImage must be the same length, since the count comes from alName alone.
     */
    public SocialShareListAdapter(Context context, ArrayList<String> alName, ArrayList<Integer> alImage) {
        this.context = context;
        this.recyclerViewClickListener = (RecyclerViewClickListener)context;
        this.alName = alName;
        this.alImage = alImage;
    }

    @Override
    public SocialShareListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.social_share_list_item, parent, false);
        // Return a new holder instance
        SocialShareListAdapter.ViewHolder viewHolder = new SocialShareListAdapter.ViewHolder(contactView);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final SocialShareListAdapter.ViewHolder viewHolder, final int position) {
        TextView textView = viewHolder.tvSpecies;
        textView.setText(alName.get(position));

        viewHolder.imgThumbnail.setImageResource(alImage.get(position));
        // The image resource id goes on the thumbnail's tag, separate from the selection tag on
        // itemView.
        viewHolder.imgThumbnail.setTag(alImage.get(position));
        boolean selected = selectedPositions.contains(position);
        viewHolder.itemView.setTag(selected ? "selected" : "unselected");
        // A selected row gets the highlight drawable as its background; an unselected row uses its
        // own image resource as the background.
        viewHolder.imgThumbnail.setBackgroundResource(selected ? R.drawable.social_share_selected : alImage.get(position));
        // A new listener is set on every bind so it acts on this bind's holder views; its position
        // argument is the adapter position at tap time, which shadows the bound position.
        viewHolder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                // Toggle the selection state stored in the clicked view's tag
                if (view.getTag() != null && !view.getTag().equals("unselected")) {
                    // On the first tap the tag is "unselected", so the else branch marks the row
                    // "selected". The second tap lands here and restores the item's own image as
                    // background.
                    view.setTag("unselected");
                    selectedPositions.remove(position);
                    viewHolder.imgThumbnail.setBackgroundResource(alImage.get(position));
                } else {
                    view.setTag("selected");
                    selectedPositions.add(position);
                    viewHolder.imgThumbnail.setBackgroundResource(R.drawable.social_share_selected);

                }
                recyclerViewClickListener.onRecyclerAdapterClicked(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return alName.size();
    }


    public interface ItemClickListener {
        void onClick(View view, int position, boolean isLongClick);
    }
}

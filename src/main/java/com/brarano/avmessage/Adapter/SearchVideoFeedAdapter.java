/*
 * Lists hashtags as tappable rows and reports the tapped tag text to a SearchVideoFeedListener.
 * The isMultiColorNeeded flag, fixed at construction, picks between two modes. Colored chips get a
 * random opaque background and show only the tag. Plain rows also show the tag's post count.
 * Incoming tags are copied into the adapter's own list, so callers' lists are not kept.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.Model.VideoPostHashTag;
import com.brarano.avmessage.R;
import com.brarano.avmessage.callback.SearchVideoFeedListener;

import java.util.ArrayList;
import java.util.Random;

public class SearchVideoFeedAdapter extends RecyclerView.Adapter<SearchVideoFeedAdapter.SearchViewHolder> {

    private ArrayList<VideoPostHashTag> hashTagArrayList = new ArrayList<>();
    SearchVideoFeedListener searchVideoFeedListener;
    /**
     * Unboxed in several places, so it must not be null.
     */
    private Boolean isMultiColorNeeded;


    public SearchVideoFeedAdapter(Context context, SearchVideoFeedListener searchVideoFeedListener,Boolean isMultiColorNeeded) {
        this.searchVideoFeedListener = searchVideoFeedListener;
        this.isMultiColorNeeded=isMultiColorNeeded;


    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (isMultiColorNeeded){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_text_view, parent, false);
            // Each new view gets this background drawable so it can be recolored below.
            view.setBackgroundResource(R.drawable.circular_border_6dpradius);

            // The color is picked once per created holder, not per bind, so a recycled chip keeps
            // its color when it shows another tag.
            Random rnd = new Random();
            rnd.nextInt(256);
            rnd.nextInt(256);
            int red = rnd.nextInt(256);
            rnd.nextInt(256);
            int green = rnd.nextInt(256);
            rnd.nextInt(256);
            int blue = rnd.nextInt(256);


            // Alpha 255 makes the chip fully opaque. Each channel lies in 0..255, so red 200,
            // green 30 and blue 90 give a solid opaque color.
            int color = Color.argb(255, red, green, blue);

            // Set the color to the GradientDrawable; mutate so other items keep their own color
            GradientDrawable gradientDrawable = (GradientDrawable)view.getBackground().mutate();
            gradientDrawable.setColor(color);

        }else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_text_view_plain, parent, false);

        }

        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchViewHolder searchViewHolder, int i) {
        VideoPostHashTag hashtag = hashTagArrayList.get(i);
        // The # prefix is for display only; the listener receives the tag without it.
        searchViewHolder.tagTxt.setText("#" + hashtag.getTag());

        if(!isMultiColorNeeded){
            // postCountTxt exists only in plain mode, so it is set only then; a used count of 12
            // shows as "12 post".
            searchViewHolder.postCountTxt.setText(hashtag.getUsedCount() + " post");
        }


    }

    @Override
    public int getItemCount() {
        return hashTagArrayList.size();
    }

    public void setHashTagList(ArrayList<VideoPostHashTag> dataList) {
        // Clears and refills the adapter's own list, copying items from dataList rather than
        // keeping it.
        this.hashTagArrayList.clear();
        notifyDataSetChanged();
        this.hashTagArrayList.addAll(dataList);
        notifyDataSetChanged();

    }

    public void resetList() {
        this.hashTagArrayList.clear();
        notifyDataSetChanged();

    }

    class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AvatarTextView tagTxt ,   postCountTxt;

        public SearchViewHolder(View itemView) {
            super(itemView);
            tagTxt = itemView.findViewById(R.id.txtTittle);
            // Only the plain layout has a postCount view, so the lookup is skipped for chips.
            if (!isMultiColorNeeded){
                postCountTxt = itemView.findViewById(R.id.postCount);
            }
            // Both the row container and the tag text react to taps, so each layout must have a
            // home_layout view.
            itemView.findViewById(R.id.home_layout).setOnClickListener(this);
            tagTxt.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            VideoPostHashTag hashtag = hashTagArrayList.get(position);
            searchVideoFeedListener.onSearchTagClicked(hashtag.getTag());

        }
    }
}

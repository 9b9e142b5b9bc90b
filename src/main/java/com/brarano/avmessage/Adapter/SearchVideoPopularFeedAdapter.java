/*
 * Shows popular hashtags as tiles, each with a Glide-loaded thumbnail and the tag text, and
 * reports a tapped thumbnail's tag to the hosting screen. The listener is taken from the
 * constructor's context, so that context must implement SearchVideoFeedListener. Incoming lists
 * are copied into the adapter's own list, replacing the old contents.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.Model.SearchPopularVideo;
import com.brarano.avmessage.R;
import com.brarano.avmessage.callback.SearchVideoFeedListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class SearchVideoPopularFeedAdapter extends RecyclerView.Adapter<SearchVideoPopularFeedAdapter.SearchViewHolder> {

    private ArrayList<SearchPopularVideo> searchVideoArrayList = new ArrayList<>();
    SearchVideoFeedListener searchVideoFeedListener;
    private Context context;

    public SearchVideoPopularFeedAdapter(Context context) {
        this.context = context;
        // The cast throws ClassCastException if the context does not implement
        // SearchVideoFeedListener.
        searchVideoFeedListener=(SearchVideoFeedListener)context;

    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_video_hastag, parent, false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchViewHolder searchViewHolder, int i) {
        SearchPopularVideo searchVideo = searchVideoArrayList.get(i);
        // The # is for display only; the listener gets the bare tag.
        searchViewHolder.hashTagText.setText("#" + searchVideo.getTag());

        // asBitmap decodes a still image, so an animated thumbnail is not played; the placeholder
        // shows while it loads.
        Glide.with(context).load(searchVideo.getThumb_url())
                .asBitmap()
                .placeholder(R.drawable.img_place_holder)
                .into(searchViewHolder.imgViewPost);



    }

    @Override
    public int getItemCount() {
        return searchVideoArrayList.size();
    }

    public void setPopularDataList(ArrayList<SearchPopularVideo> dataList) {
        // Clears and refills from dataList, so the caller's list is copied rather than kept.
        this.searchVideoArrayList.clear();
        notifyDataSetChanged();
        this.searchVideoArrayList.addAll(dataList);
        notifyDataSetChanged();
    }

    public void resetList() {
        this.searchVideoArrayList.clear();
        notifyDataSetChanged();
    }

    class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
               ImageView imgViewPost;
               AvatarTextView hashTagText;
        public SearchViewHolder(View itemView) {
            super(itemView);
            imgViewPost=itemView.findViewById(R.id.imgViewPost);
            hashTagText=itemView.findViewById(R.id.hastTagName);
            // Only the thumbnail is clickable; the tag text is not.
            imgViewPost.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            SearchPopularVideo searchVideo = searchVideoArrayList.get(position);
            // The switch handles only imgViewPost, the one view given this listener.
            switch (view.getId()){
                case R.id.imgViewPost:
                    searchVideoFeedListener.onSearchTagClicked(searchVideo.getTag());
                    break;
            }

        }
    }
}

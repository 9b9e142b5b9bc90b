/*
 * Fills a RecyclerView with video feed items and keeps a second copy of the full list, so filtered
 * results can be shown and later undone. setVideosList fills both lists, addSearchList replaces
 * only the shown list, and resetData copies the full list back. Each bind reads the auto-play
 * preference and passes it, the item and the adapter to the holder. The last created holder is
 * kept for getSelectedIndex and getMirrorView.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarano.avmessage.Model.VideoFeedObject;
import com.brarano.avmessage.R;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.callback.VideoFeedListener;

import java.util.ArrayList;

public class VideoFeedPreviewAdapter extends RecyclerView.Adapter<VideoFeedPreviewHolder> {
    private ArrayList<VideoFeedObject> videoFeedList = new ArrayList<VideoFeedObject>();
    /**
     * Most recently created holder; getSelectedIndex and getMirrorView read it, so at least one
     * holder must exist before they are called.
     */
    VideoFeedPreviewHolder viewHolder = null;
    private VideoFeedListener videoFeedListener;
    static int INITIAL_VIEW = 1;
    /**
     * Full list kept apart from the shown list and restored by resetData.
     */
    ArrayList<VideoFeedObject> persisitentVideoObjectList = new ArrayList<VideoFeedObject>();

    public VideoFeedPreviewAdapter(VideoFeedListener listener) {
        this.setHasStableIds(true);
        videoFeedListener = listener;
    }


    /**
     * Returns null when the list is empty; otherwise an out-of-range position throws.
     */
    public Object getItem(int position)
    {
        VideoFeedObject videoFeedObject = null;
        if (!videoFeedList.isEmpty()) {
            videoFeedObject = videoFeedList.get(position);
        }
        return videoFeedObject;
    }

    /**
     * Removes the item from both lists, so it does not come back on resetData.
     */
    public void removeItem(int position)
    {
        notifyItemRemoved(position);
        VideoFeedObject removedItem = videoFeedList.remove(position);
        persisitentVideoObjectList.remove(removedItem);
        notifyDataSetChanged();
    }


    @Override
    public VideoFeedPreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_videofeed_view, parent, false);
        // Each holder receives the shown list itself, so it sees later changes made to it.
        viewHolder = new VideoFeedPreviewHolder(itemView,videoFeedListener,videoFeedList);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(VideoFeedPreviewHolder holder, int position)
    {
        // Reads the auto-play setting on every bind, so a changed setting applies to rows as they
        // are next bound.
        PreferenceStore preferenceStore = new PreferenceStore(holder.itemView.getContext());
        boolean vidAutoPlayStatus = preferenceStore.getVideoAutoPlayStatus();
        holder.bind(this,videoFeedList.get(position),vidAutoPlayStatus);
    }

    @Override
    public int getItemCount() {
        return videoFeedList.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Every position is its own view type, so a holder is never reused for a different
        // position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public int getSelectedIndex() {
        return viewHolder.getSelectedIndex();
    }
    /**
     * Copies the given items into both lists rather than keeping the caller's list.
     */
    public void setVideosList(ArrayList<VideoFeedObject> videoFeedList,Context context) {
        this.videoFeedList.clear();
        this.videoFeedList.addAll(videoFeedList);
        this.persisitentVideoObjectList.clear();
        this.persisitentVideoObjectList.addAll(this.videoFeedList);
        Log.d("VIDEO_FEED",this.videoFeedList.size()+" size");
        notifyDataSetChanged();
    }

    /**
     * Replaces only the shown list and leaves the full list for resetData.
     */
    public void addSearchList(ArrayList<VideoFeedObject> searchvidFeedList)
    {
        videoFeedList.clear();
        videoFeedList.size();
        videoFeedList.addAll(searchvidFeedList);
        notifyDataSetChanged();
    }

    /**
     * Announces removal of the old range and insertion of the full list, then requests a full
     * refresh.
     */
    public void resetData(){
        int size = this.videoFeedList.size();
        this.videoFeedList.clear();
        notifyItemRangeRemoved(0, size);
        this.videoFeedList.addAll(persisitentVideoObjectList);
        notifyItemRangeInserted(0, persisitentVideoObjectList.size());

        notifyDataSetChanged();

    }
    public View getMirrorView() {
        View mirrorView = viewHolder.rebound_video;
        return mirrorView;
    }
}

/*
 * Shows a horizontal strip of video post thumbnails, loaded through Volley's ImageLoader. It
 * passes the tapped VideoFeedObject to PostThumbImageClickListener. setImagesList swaps in the
 * list and redraws. onBindViewHolder hands each thumbnail URL to loadImage, which cancels the
 * holder's previous request before starting a new one so that a reused row can't receive an older
 * image. When built, the adapter registers itself with the application's feed item observer. It
 * also implements DeleteItemListener; both of those callbacks have empty bodies here.
 */
package com.brarano.avmessage.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.brarano.avmessage.Model.VideoFeedObject;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.brarano.avmessage.callback.DeleteItemListener;
import com.brarano.avmessage.callback.PostThumbImageClickListener;
import com.brarano.avmessage.network.VolleySingleton;

import java.util.ArrayList;
import java.util.Observable;

public class HorizontalFeedAdapter extends RecyclerView.Adapter<HorizontalFeedAdapter.ViewHolder> implements DeleteItemListener {


    /**
     * Together with videoURL and videoFeedObject, this holds values from whichever row was bound
     * last, not from any particular row.
     */
    private String videoId;
    private String videoURL;
    private ArrayList<VideoFeedObject> imageArrayList = new ArrayList<>();
    private Activity activity;
    private VolleySingleton volleySingleton;
    private ImageLoader imageLoader;
    private BraranoAvatar braranoAvatar;
    private VideoFeedObject videoFeedObject;

    private PostThumbImageClickListener thumbImageViewClickListener;

    public HorizontalFeedAdapter(Activity activity, PostThumbImageClickListener thumbImageViewClickListener) {
        this.activity = activity;
        volleySingleton = VolleySingleton.getsInstance();
        // Taken once, at construction; every row's thumbnail loads through this one ImageLoader.
        imageLoader = volleySingleton.getmImageLoader();
        // The Activity's Application must be BraranoAvatar, or this cast throws ClassCastException.
        // The null check only covers a null application.
        braranoAvatar = (BraranoAvatar) activity.getApplication();
        if (braranoAvatar != null) {
            braranoAvatar.getFeedItemObserver().addObserver(this);
        }
        this.thumbImageViewClickListener = thumbImageViewClickListener;
    }

    @Override
    public HorizontalFeedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = activity.getLayoutInflater().inflate(R.layout.item_horizontal_feed_single_view, parent, false);
        HorizontalFeedAdapter.ViewHolder vh = new HorizontalFeedAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(HorizontalFeedAdapter.ViewHolder holder, int position) {

        VideoFeedObject imageObject = imageArrayList.get(position);
        videoFeedObject = imageObject;

        videoId = videoFeedObject.getPostId();
        videoURL = videoFeedObject.getVideoPath();
        loadImage(imageObject.getThumbImage(), holder);

    }


    private void loadImage(String imageUrl, final HorizontalFeedAdapter.ViewHolder viewHolder) {
        // Cancels this holder's earlier request so a slow response for the row's previous item
        // can't land on the new one.
        if (viewHolder.imageContainer != null) {
            viewHolder.imageContainer.cancelRequest();
            viewHolder.imageContainer = null;
        }
        // "NA" marks a post with no thumbnail: the image is cleared and the spinner hidden. Any
        // other value is requested, and imageUrl must not be null.
        if (!imageUrl.equals("NA")) {
            viewHolder.imageContainer = imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                    // Volley can call this at once, with a cached bitmap or a null one, and again
                    // when the download finishes; the spinner goes as soon as a bitmap exists.
                    if (response.getBitmap() != null) viewHolder.progressBar.setVisibility(View.GONE);
                    // A null bitmap here blanks the view while loading, so the previous item's
                    // picture doesn't stay up.
                    viewHolder.thumbImageView.setImageBitmap(response.getBitmap());
                    // Also hides the spinner on any later, non-immediate response, and on an
                    // immediate one once the view is attached.
                    if (viewHolder.thumbImageView.isAttachedToWindow() || !isImmediate) {
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // INVISIBLE keeps the spinner's layout space, unlike the GONE used in the
                    // other branches.
                    viewHolder.progressBar.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            viewHolder.thumbImageView.setImageBitmap(null);
            viewHolder.progressBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void update(Observable o, Object filePath) {

    }

    @Override
    public int getItemCount() {
        return imageArrayList.size();
    }


    public void setImagesList(ArrayList<VideoFeedObject> imageArrayList) {
        // Keeps the caller's list by reference, so changes the caller makes later show only after
        // another notify.
        this.imageArrayList = imageArrayList;
        notifyDataSetChanged();
    }

    @Override
    public void deletedItem() {

    }

    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView thumbImageView;
        private ProgressBar progressBar;
        private ImageLoader.ImageContainer imageContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbImageView = (ImageView) itemView.findViewById(R.id.horizontal_feed_imageview);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            thumbImageView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.horizontal_feed_imageview) {
                int position = getAdapterPosition();
                // NO_POSITION means the holder has no current item, for example while it is being
                // removed, so the tap is dropped.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                VideoFeedObject obj = imageArrayList.get(position);

                ApplicationUtilities.monitor("HORIZONTALFEED " + obj.getPostId() + "postids" + obj.getVideoPath());
                // This adapter always passes 0 as the second argument.
                thumbImageViewClickListener.onThumbImageSelected(obj, 0);

            }


        }
    }
}

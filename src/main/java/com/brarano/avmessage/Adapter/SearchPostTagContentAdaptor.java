/*
 * Shows video posts found by a tag search as rows with a title, like and comment counts and a 120
 * by 120 thumbnail. A tapped thumbnail is passed back through PostThumbImageClickListener. The
 * adaptor keeps the on-screen userPostList apart from a saved copy, persisitentFeedObjectList.
 * setPostList sets both and add appends to both, while addSearchList and clearData change only the
 * visible list. resetData then replaces whatever is shown with the saved copy.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.Model.VideoFeedObject;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.callback.PostThumbImageClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

public class SearchPostTagContentAdaptor extends RecyclerView.Adapter<SearchPostTagContentAdaptor.UserFeedContentHolder> {

    private static final String TAG = "USER_FEED_ADAPTER";
    ArrayList<VideoFeedObject> userPostList = new ArrayList<>();
    ArrayList<VideoFeedObject> persisitentFeedObjectList = new ArrayList<VideoFeedObject>();
    Context context;
    PostThumbImageClickListener thumbImageViewClickListener;
    LayoutInflater inflater;
    String currentUserId;

    public SearchPostTagContentAdaptor(Context context, PostThumbImageClickListener thumbImageViewClickListener
                ,String currentUserId) {
        this.context = context;
        this.thumbImageViewClickListener = thumbImageViewClickListener;
        this.inflater = LayoutInflater.from(context);
        this.currentUserId = currentUserId;
    }


    @Override
    public UserFeedContentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = inflater.inflate(R.layout.item_user_feed_content, parent, false);
        return new UserFeedContentHolder(view);
    }

    @Override
    public void onBindViewHolder(UserFeedContentHolder holder, int position) {
        VideoFeedObject currentItem = userPostList.get(position);
        // Counts arrive as strings and are shown as they are, with no formatting.
        holder.postTitleTxt.setText(currentItem.getPostTittle());

        String likeCount=currentItem.getLikesCount();
        holder.postLikesCount.setText(likeCount);

        String commentCount=currentItem.getCommentsCount();
        holder.postCommentsCount.setText(commentCount);

        String thumbImageUrl=currentItem.getThumbImage();
        // Both callbacks return false, so Glide still handles the result itself and sets the image
        // on success.
        RequestListener<String, GlideDrawable> requestListener = new RequestListener<String, GlideDrawable>() {

            @Override
            public boolean onException(Exception exception, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        };
        // override sizes the decoded image to 120 by 120 pixels rather than to the view's size.
        Glide.with(context).load(thumbImageUrl).override(120,120) .listener(requestListener) .into(holder.postThumbImage);
    }

    @Override
    public int getItemCount() {
        return userPostList.size();
    }

    public void setPostList(ArrayList<VideoFeedObject> userPostList) {
        this.userPostList = userPostList;
        // separate copy, so later adds and resets don't change it through the shared list
        persisitentFeedObjectList = userPostList == null ? null : new ArrayList<>(userPostList);
        notifyDataSetChanged();
    }
    public void add(ArrayList<VideoFeedObject> userPostList) {
        // Appends at the end and reports just that range: 8 rows plus 4 new posts inserts
        // positions 8 to 11. The saved copy grows too, so it must be non-null, as left by a
        // non-null setPostList.
        int startSize = this.userPostList.size();
        this.userPostList.addAll(userPostList);
        persisitentFeedObjectList.addAll(userPostList);
        ApplicationUtilities.monitor("USER_FEED_ADAPTERSIZE : " + this.userPostList.size());
        notifyItemRangeInserted(startSize, userPostList.size());
    }
    public void addSearchList(ArrayList<VideoFeedObject> userPostList) {
        // Appends search results to whatever is visible without clearing it first; clearData
        // empties the visible list when only the new results should show. The saved copy is not
        // touched.
        int begingSize = this.userPostList.size();
        this.userPostList.addAll(userPostList);
        notifyDataSetChanged();
    }
    public void clearData() {
        // Empties only the visible list; the saved copy stays for resetData.
        this.userPostList.clear();
        notifyDataSetChanged();
    }

    public void resetData() {
        // Reads the size before clearing so the removal notice covers every old row. It then
        // refills from the saved copy and refreshes all rows.
        int beginSize = this.userPostList.size();
        this.userPostList.clear();
        notifyItemRangeRemoved(0, beginSize);
        this.userPostList.addAll(persisitentFeedObjectList);
        notifyDataSetChanged();
    }
    public void removeItem(int position)
    {
        // position must be a valid index in the visible list; the saved copy keeps the post.
        notifyItemRemoved(position);
        userPostList.remove(position);
        notifyDataSetChanged();

    }

    public class UserFeedContentHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        ImageView postThumbImage,moreOptions;
        AvatarTextView postTitleTxt,postLikesCount,postCommentsCount;

        public UserFeedContentHolder(View itemView) {
            super(itemView);
            postThumbImage = itemView.findViewById(R.id.imgViewPost);
            postTitleTxt = itemView.findViewById(R.id.txtUserName);
            postLikesCount = itemView.findViewById(R.id.txtLikesCount);
            postCommentsCount = itemView.findViewById(R.id.txtCommentsCount);
            moreOptions=itemView.findViewById(R.id.imgViewMoreOtions);
            // The more-options icon in this layout is always hidden here and gets no click
            // handler.
            moreOptions.setVisibility(View.GONE);
            // Only the thumbnail reacts to taps; the title and counts do not.
            postThumbImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            VideoFeedObject feedObject = userPostList.get(position);
            // The listener gets the post and its current adapter position.
            thumbImageViewClickListener.onThumbImageSelected(feedObject, position);
        }
    }

}

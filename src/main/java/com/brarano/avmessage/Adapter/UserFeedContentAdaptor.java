/*
 * Shows a feed of video posts, each with a thumbnail, a title and like, comment and rebound
 * counts, and lets the list be narrowed by title. Two lists are kept: userPostList is what the
 * RecyclerView shows, and persisitentFeedObjectList is the full set that filtering and resetData
 * draw from. setPostList and add update both lists, while filtering, addSearchList, removeItem and
 * updatePost change only the shown list. Taps on a thumbnail or on the more-options icon go to the
 * constructor's two listeners along with the post and its position.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.Model.VideoFeedObject;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.callback.PostThumbImageClickListener;
import com.brarano.avmessage.callback.VideoMoreOptionListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

public class UserFeedContentAdaptor extends RecyclerView.Adapter<UserFeedContentAdaptor.UserFeedContentHolder> implements Filterable {
    private static final String TAG = "USER_FEED_ADAPTER" ;
    /**
     * This is the shown list. After setPostList it is the caller's own list object, so add and
     * addSearchList also change that list.
     */
    ArrayList<VideoFeedObject> userPostList = new ArrayList<>();
    /**
     * This is the full list, kept as a separate copy so that filtering the shown list never drops
     * posts for good.
     */
    ArrayList<VideoFeedObject> persisitentFeedObjectList = new ArrayList<>();
    Context context;
    VideoMoreOptionListener userProfileMoreOptionListener;
    PostThumbImageClickListener thumbImageViewClickListener;
    LayoutInflater inflater;
    CustomFeedFilter mFilter;
    String currentUserId;

    public UserFeedContentAdaptor(Context context , VideoMoreOptionListener moreOptionListener , PostThumbImageClickListener imageViewClickListener, String currentUserId) {
        this.context = context;
        this.userProfileMoreOptionListener =  moreOptionListener;
        this.thumbImageViewClickListener = imageViewClickListener;
        inflater = LayoutInflater.from(context);
        mFilter = new CustomFeedFilter(this);
        // Compared with each post's user id in onBindViewHolder, so it must not be null.
        this.currentUserId = currentUserId;
    }

    @Override
    public UserFeedContentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view  = inflater.inflate(R.layout.item_user_feed_content , parent , false);
        UserFeedContentHolder viewHolder = new UserFeedContentHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final UserFeedContentHolder userFeedContentHolder, int i) {

      VideoFeedObject eachSong = userPostList.get(i);


        String postTittle = eachSong.getPostTittle();
        userFeedContentHolder.postTitleTxt.setText(postTittle);

        String likesCount = eachSong.getLikesCount();
        userFeedContentHolder.postLikesCount.setText(likesCount);

        String commentCounts = eachSong.getCommentsCount();
        userFeedContentHolder.postCommentsCount.setText(commentCounts);

        String reboundsCount = eachSong.getReboundCount();
        userFeedContentHolder.postReboundCount.setText(reboundsCount);

        String thumpImageView = eachSong.getThumbImage();
        // The spinner shows while Glide loads and is hidden only in onResourceReady, so a failed
        // load leaves it visible.
        userFeedContentHolder.progressBar.setVisibility(View.VISIBLE);
        Glide.with(context).load(thumpImageView)
                        .override(120, 120)

                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                // Both callbacks return false, so Glide still handles the result
                                // itself, including putting the loaded image into postThumbImage.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                userFeedContentHolder.progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(userFeedContentHolder.postThumbImage);

        String userId = eachSong.getUserId();
        // Only the viewer's own posts show the options icon; INVISIBLE keeps the icon's space in
        // the layout for other posts.
        if(currentUserId.equals(userId)){
            userFeedContentHolder.moreOptions.setVisibility(View.VISIBLE);
        }else{
            userFeedContentHolder.moreOptions.setVisibility(View.INVISIBLE);
        }


    }

    @Override
    public int getItemCount() {
        return userPostList.size();
    }



    public void setPostList(ArrayList<VideoFeedObject> songList) {
        this.userPostList = songList;
        // A null argument leaves the full list null as well, so a later add, resetData or filter
        // would throw NullPointerException.
        persisitentFeedObjectList = songList == null ? null : new ArrayList<>(songList);//for persisitent list
        notifyDataSetChanged();
    }

    public void add(ArrayList<VideoFeedObject> newSongList){
        // Appends to both lists and reports only the new range. For example, 10 shown posts plus 5
        // new ones reports insertion at positions 10 to 14. While a filter is active, the new
        // posts are added unfiltered after the filtered ones.
        int start = userPostList.size();
        userPostList.addAll(newSongList);
        ArrayList<VideoFeedObject> grownList = new ArrayList<>(persisitentFeedObjectList);
        grownList.addAll(newSongList);
        persisitentFeedObjectList = grownList;

        ApplicationUtilities.monitor(TAG + "SIZE : " + userPostList.size());
        notifyItemRangeInserted(start, newSongList.size());
    }

    /**
     * Replaces the shown posts with the given ones and leaves the full list alone; resetData
     * brings the full list back.
     */
    public void addSearchList(ArrayList<VideoFeedObject> newSongList){
        userPostList.clear();
        int start = userPostList.size();
        userPostList.addAll(newSongList);
        notifyDataSetChanged();
    }

    public void resetData(){
        // Reports the change in two steps: first removal of the old size from position 0, then
        // insertion of the full list's size from position 0.
        int size = userPostList.size();
        userPostList.clear();
        notifyItemRangeRemoved(0, size);
        userPostList.addAll(persisitentFeedObjectList);
        notifyItemRangeInserted(0, persisitentFeedObjectList.size());

    }

    /**
     * Removes the post only from the shown list; it stays in the full list and comes back after
     * resetData or a new filter.
     */
    public void removeItem(int postion){
        notifyItemRemoved(postion);
        userPostList.remove(postion);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }


    /**
     * <p/>
     * This filters the feed posts by their title
     */
    private class CustomFeedFilter extends Filter {
        private UserFeedContentAdaptor mAdapter;

        private CustomFeedFilter(UserFeedContentAdaptor mAdapter) {
            this.mAdapter = mAdapter;

        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();


            List<VideoFeedObject> sourceFeedObjectList = persisitentFeedObjectList;
            final List<VideoFeedObject> list = sourceFeedObjectList;

            int count = list.size();
            final ArrayList<VideoFeedObject> nlist = new ArrayList<VideoFeedObject>(count);
            String filterableString ;

            ApplicationUtilities.monitor(TAG + "FILTER list constraint:" + constraint);

            // An empty constraint returns a copy of every post.
            if(constraint.length() == 0){
                nlist.addAll(persisitentFeedObjectList);
            }else{
                // Matching is a case-insensitive substring test of the title against the trimmed
                // constraint. For example, " Cat " becomes "cat", which matches the title "My CAT
                // clip" but not "Dog".
                String filterPattern = constraint.toString().toLowerCase().trim();
                ApplicationUtilities.monitor(TAG + "FILTER Pattern" + list.size());
                for (VideoFeedObject feedObject : list) {
                    filterableString = feedObject.getPostTittle();
                    if (filterableString.toLowerCase().contains(filterPattern)) {
                        nlist.add(feedObject);
                    }
                }
            }


            ApplicationUtilities.monitor(TAG + "FILTER Pattern" + list.size());


            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ApplicationUtilities.monitor(TAG + "FILTER values" + ((ArrayList<VideoFeedObject>) results.values).size());
            userPostList = (ArrayList<VideoFeedObject>) results.values;
            if(userPostList.size() == 0){
                Toast.makeText(context, "No results found.", Toast.LENGTH_SHORT).show();
            }
            notifyDataSetChanged();
            mAdapter.notifyDataSetChanged();
        }

    }

    public void updatePost(VideoFeedObject updatePost , int position){
        // Replaces the post only in the shown list. If updatePost is a new object, the full list
        // keeps the old one, and a filter or resetData shows the old version again.
        userPostList.set(position, updatePost);
        notifyItemChanged(position);
    }

    /////****viewHoldercalss
    public class UserFeedContentHolder extends RecyclerView.ViewHolder  implements View.OnClickListener{

        ImageView postThumbImage;
        AvatarTextView postTitleTxt;
        AvatarTextView postLikesCount;
        AvatarTextView postCommentsCount;
        AvatarTextView postReboundCount;
        ProgressBar progressBar;
        ImageView moreOptions;
        View parent;


        public UserFeedContentHolder(View itemView) {
            super(itemView);

            postThumbImage = (ImageView) itemView.findViewById(R.id.imgViewPost);
            postTitleTxt = (AvatarTextView) itemView.findViewById(R.id.txtUserName);
            postLikesCount = (AvatarTextView) itemView.findViewById(R.id.txtLikesCount);
            postCommentsCount = (AvatarTextView) itemView.findViewById(R.id.txtCommentsCount);
            postReboundCount = (AvatarTextView) itemView.findViewById(R.id.txtReboundsCount);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);

            moreOptions = (ImageView) itemView.findViewById(R.id.imgViewMoreOtions);
            // Only the thumbnail and the more-options icon take clicks; the rest of the row
            // doesn't respond to taps.
            postThumbImage.setOnClickListener(this);
            moreOptions.setOnClickListener(this);

            parent = itemView.findViewById(R.id.layoutFeedUserPost);

        }

        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            // Skips taps on a holder that is unbound or being removed, which would otherwise index
            // -1.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            VideoFeedObject eachSong = userPostList.get(adapterPosition);

            // Dispatches by the tapped view's id. The thumbnail sends the post to the image
            // listener and the icon sends it to the options-menu listener, each with the adapter
            // position.
            int id = v.getId();
            if(id == R.id.imgViewPost){
                thumbImageViewClickListener.onThumbImageSelected(eachSong, adapterPosition);
            }else if(id == R.id.imgViewMoreOtions){
                userProfileMoreOptionListener.showMoreOptionMenu(eachSong,getAdapterPosition());
            }

        }



    }
}

/*
 * Shows people matches for a tag search, each row with a user name and a Glide-loaded profile
 * picture, and opens that user's profile when the row, name or picture is tapped. It keeps two
 * lists: userPostList is what is on screen, and persisitentFeedObjectList is a saved copy of the
 * full results. setPostList sets both, and add appends to both. addSearchList swaps the visible
 * list for search results, and resetData puts the saved copy back on screen.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.Model.ChatInviteUser;
import com.brarano.avmessage.R;
import com.brarano.avmessage.UserProfile.UserProfileActivity;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.callback.PostThumbImageClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class SearchPeopleTagContentAdaptor extends RecyclerView.Adapter<SearchPeopleTagContentAdaptor.UserFeedContentHolder> {

    private static final String TAG = "USER_FEED_ADAPTER";
    ArrayList<ChatInviteUser> userPostList = new ArrayList<>();
    ArrayList<ChatInviteUser> persisitentFeedObjectList = new ArrayList<>();
    Context context;
    PostThumbImageClickListener thumbImageViewClickListener;
    LayoutInflater inflater;
    String currentUserId;

    public SearchPeopleTagContentAdaptor(Context context, PostThumbImageClickListener thumbImageViewClickListener
            , String currentUserId) {
        this.context = context;
        this.thumbImageViewClickListener = thumbImageViewClickListener;
        // The inflater is made once from the constructor's context and reused for every row.
        this.inflater = LayoutInflater.from(context);
        this.currentUserId = currentUserId;
    }

    @Override
    public UserFeedContentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = inflater.inflate(R.layout.tag_people_content, parent, false);
        return new UserFeedContentHolder(view);
    }

    @Override
    public void onBindViewHolder(UserFeedContentHolder holder, int position) {
        ChatInviteUser currentItem = userPostList.get(position);
        holder.userName.setText(currentItem.getUserName());
        // DiskCacheStrategy.ALL keeps both the source and the resized image on disk. dontAnimate
        // shows the picture without Glide's fade-in, and the placeholder shows while it loads.
        Glide.with(context).load(currentItem.getProfilePicture())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .placeholder(R.drawable.feed_profile_ph)
                .into(holder.postThumbImage);

    }

    @Override
    public int getItemCount() {
        return userPostList.size();
    }

    public void setPostList(ArrayList<ChatInviteUser> userPostList) {
        this.userPostList = userPostList;
        // separate copy, so later adds, searches and resets don't change it through the shared list
        persisitentFeedObjectList = userPostList == null ? null : new ArrayList<>(userPostList);
        notifyDataSetChanged();
    }

    public void add(ArrayList<ChatInviteUser> userPostList) {
        // The old size marks the first new position: with 10 rows and 5 new users, positions 10 to
        // 14 are inserted. The saved copy grows too, so resetData also restores the appended
        // users. This needs a non-null list set by setPostList first.
        int startSize = this.userPostList.size();
        this.userPostList.addAll(userPostList);
        persisitentFeedObjectList.addAll(userPostList);
        ApplicationUtilities.monitor("USER_FEED_ADAPTERSIZE : " + this.userPostList.size());
        notifyItemRangeInserted(startSize, userPostList.size());
    }

    public void addSearchList(ArrayList<ChatInviteUser> userPostList) {
        // Clears the visible list in place before filling it with the search results. The saved
        // copy is left as it was, so resetData can bring back the full results.
        this.userPostList.clear();
        int begingSize = this.userPostList.size();
        this.userPostList.addAll(userPostList);
        notifyDataSetChanged();
    }

    public void resetData() {
        // The size is read before clearing so the removal notice covers every old row. The saved
        // copy is then copied back in, and the final full refresh rebinds all rows.
        int beginSize = this.userPostList.size();
        this.userPostList.clear();
        notifyItemRangeRemoved(0, beginSize);
        this.userPostList.addAll(persisitentFeedObjectList);
        notifyDataSetChanged();
    }

    /**
     * position must be a valid index in the visible list. The saved copy keeps the item, so
     * resetData brings it back.
     */
    public void removeItem(int position) {
        notifyItemRemoved(position);
        userPostList.remove(position);
        notifyDataSetChanged();

    }

    public class UserFeedContentHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener
            {
        ImageView postThumbImage;
        AvatarTextView userName;
        RelativeLayout layoutUserPeopleContent;

        public UserFeedContentHolder(View itemView) {
            super(itemView);
            postThumbImage = itemView.findViewById(R.id.imgViewProfilePicture);
            userName = itemView.findViewById(R.id.txtUserName);
            layoutUserPeopleContent=itemView.findViewById(R.id.layoutUserPeopleContent);
            postThumbImage.setOnClickListener(this);
            userName.setOnClickListener(this);
            layoutUserPeopleContent.setOnClickListener(this);
                }

                @Override
                public void onClick(View view) {
                    // Ignores taps on a row that has no adapter position, such as one in the
                    // middle of removal.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ChatInviteUser feedObject =  userPostList.get(getAdapterPosition());
                    // Opens the profile screen with the user's picture URL, id and name as extras.
                    Intent intent=new Intent(context, UserProfileActivity.class);
                    intent.putExtra("profile_pic_url",feedObject.getProfilePicture());
                    intent.putExtra("user_id",feedObject.getUserId());
                    intent.putExtra("user_name",feedObject.getUserName());
                    context.startActivity(intent);
                }
            }
}

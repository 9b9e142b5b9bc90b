/*
 * Lists friends with a checkbox each for picking group members. Every check and uncheck is
 * reported by user_id to OnFriendsSelctedListener, and a running total is written into the
 * TextView passed in. The total lives in the adapter, not in each user, and moves by one on each
 * checkbox change. Holders are marked non-recyclable, so a bound row keeps its own views and
 * checkbox state rather than being reused for another user. add appends users and inserts only the
 * new rows.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.brarano.avmessage.CustomUserInterface.CircularNetworkImageView;
import com.brarano.avmessage.CustomUserInterface.CustomVolleyRequest;
import com.brarano.avmessage.Model.ChatUser;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Utility.TextviewTypefaceUtils;

import java.util.List;

public class GroupFriendsListAdapter_bck
        extends RecyclerView.Adapter< GroupFriendsListAdapter_bck.InviteUsersViewHolder> {
    private static final String TAG = GroupFriendsListAdapter_bck.class.getSimpleName();


    private Context mContext;
    private TextView txtNoOfFriends;
    private List<ChatUser> mUserList;
    private ImageLoader imageLoader;
    /**
     * Checks minus unchecks since the adapter was created. It is not rebuilt from mUserList, so it
     * always starts at 0.
     */
    private int count =0;

    @NonNull
    private GroupFriendsListAdapter_bck.OnFriendsSelctedListener onFriendsSelectItemListener;

    public GroupFriendsListAdapter_bck(Context context, List<ChatUser> list, TextView txtNoOfFriends,
                                       @NonNull GroupFriendsListAdapter_bck.OnFriendsSelctedListener onFriendsSelectItemListener) {
        mContext = context;
        mUserList = list;
        this.txtNoOfFriends = txtNoOfFriends;
        this.onFriendsSelectItemListener = onFriendsSelectItemListener;
    }

    @Override
    public GroupFriendsListAdapter_bck.InviteUsersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_group_friends_row, parent, false);
        return new GroupFriendsListAdapter_bck.InviteUsersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GroupFriendsListAdapter_bck.InviteUsersViewHolder holder, int position) {
        final ChatUser userListItem = mUserList.get(position);
        String imageUrl = userListItem.profile_picture;
        String userName = userListItem.user_name;
        // A null or empty URL leaves the image view as it was.
        if (imageUrl != null && !imageUrl.equals("")) {
            // The ImageLoader is fetched from CustomVolleyRequest on each bind that has a URL.
            // app_icon shows while the image loads and if the load fails.
            imageLoader = CustomVolleyRequest.getInstance(mContext).getImageLoader();
            holder.chatIcon.setDefaultImageResId(R.drawable.app_icon);
            holder.chatIcon.setErrorImageResId(R.drawable.app_icon);
            holder.chatIcon.setImageUrl(imageUrl, imageLoader);
        }
        holder.txtUserName.setText(userName);

        // A new listener replaces the old one on each bind, so a holder reports only for the user
        // bound to it most recently.
        holder.chkboxFriend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // count goes up on each check and down on each uncheck. The label is written on
                // every change, including when count returns to 0.
                if (isChecked) {
                    onFriendsSelectItemListener.onItemCheck(userListItem.user_id);
                    count++;
                } else {
                    onFriendsSelectItemListener.onItemUncheck(userListItem.user_id);
                    count--;
                }
                // Example: at 0, an uncheck makes count -1, the label isn't written and keeps
                // showing 0.
                if(count >=0) {
                    txtNoOfFriends.setText(String.valueOf(count));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mUserList.size();
    }

    public void add(List<ChatUser> list) {
        // Example: with 5 users and 3 new ones, start is 5 and rows 5 to 7 are announced as
        // inserted.
        int start = mUserList.size();
        mUserList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }


    public class InviteUsersViewHolder extends RecyclerView.ViewHolder {
        public CircularNetworkImageView chatIcon;
        public TextView txtUserName;
        public CheckBox chkboxFriend;

        public InviteUsersViewHolder(View itemView) {
            super(itemView);
            chatIcon = (CircularNetworkImageView) itemView.findViewById(R.id.imageviewFriendsIcon);
            txtUserName = (TextView) itemView.findViewById(R.id.txtUserName);
            chkboxFriend = (CheckBox) itemView.findViewById(R.id.checkboxGpFriends);
            new TextviewTypefaceUtils(mContext).setExoRegularFont(txtUserName);
            setIsRecyclable(false);
        }
    }

    /**
     * Each call carries the user_id of the row whose checkbox changed.
     */
    public interface OnFriendsSelctedListener{

        void onItemCheck(String userId);

        void onItemUncheck(String userId);

    }
}

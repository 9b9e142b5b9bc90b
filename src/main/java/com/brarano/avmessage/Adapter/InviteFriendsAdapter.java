/*
 * Shows users who can be invited as friends, one row each with a name, an avatar and a status
 * button. Rows are held in two lists. The displayed list can be replaced by search results, while
 * the persistent list collects every page passed to add, so resetData can bring the full list back
 * after a search. Tapping the button on a row with status "1" reports the user id and position to
 * the listener given at construction. Tapping the avatar stores the position in a shared static
 * field and opens the profile screen. Callers change a row's status with removeList or drop a row
 * with removeUser.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.CustomUserInterface.CircleImageView;
import com.brarano.avmessage.Model.ChatInviteUser;
import com.brarano.avmessage.R;
import com.brarano.avmessage.UserProfile.UserProfileActivity;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.network.VolleySingleton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class InviteFriendsAdapter extends RecyclerView.Adapter<InviteFriendsAdapter.InviteFreindsHolder> {
    /**
     * Rows currently shown. addSearchList replaces them, and resetData restores them from
     * persistentChatUserList.
     */
    private ArrayList<ChatInviteUser> chatUserArrayList = new ArrayList<>();
    /**
     * Filled only by add and never by search results, so it holds every page loaded so far and is
     * what resetData copies back.
     */
    private ArrayList<ChatInviteUser> persistentChatUserList = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;
    AddFriendClickListener addFriendClickListener;
    ImageLoader imageLoader;
    private Bitmap workingBitmap;

    private static final String TAG = "FR_REQ";


    public InviteFriendsAdapter(Context context, AddFriendClickListener addFriendClickListener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.imageLoader = VolleySingleton.getsInstance().getmImageLoader();
        this.addFriendClickListener = addFriendClickListener;
        // Decoded once and reused on every bind as the base image for the initials placeholder.
        workingBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.chat_placeholder);
    }

    @Override
    public InviteFreindsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_invite_friends_row, parent, false);
        InviteFreindsHolder holder = new InviteFreindsHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(InviteFreindsHolder holder, final int position) {
        ChatInviteUser chatUser = chatUserArrayList.get(position);
        holder.userNameTxt.setText(chatUser.getUserName());
        // 1 = add friend, 2 = following, anything else = request sent
        if(chatUser.getUserStatus().equals("1")){
            holder.addFreindTxtBtn.setText(context.getResources().getString(R.string.txtAddFriend));
        } else if(chatUser.getUserStatus().equals("2")){
            holder.addFreindTxtBtn.setText(context.getResources().getString(R.string.txtFollowing));
            Log.d(TAG, "UA " + chatUser.getUserName()+" F");
        } else {
            holder.addFreindTxtBtn.setText(context.getResources().getString(R.string.txtReqSent));
            Log.d(TAG, "UA " + chatUser.getUserName()+" RS");
        }
        String profilePictureUrl = chatUser.getProfilePicture();

        ApplicationUtilities.monitor("PIC_URL " + position + " " + profilePictureUrl);
        // Cancels any Glide load still pending on this recycled view, so an earlier row's picture
        // cannot land here after the placeholder is set.
        Glide.clear(holder.profilePicImageView);
        // Each bind first shows a placeholder built from the user name, so a row with no URL, or
        // one whose download fails, still shows an image.
        holder.profilePicImageView.setImageBitmap(ApplicationUtilities.getChatInitialPlaceHolder(workingBitmap, chatUser.getUserName()));
        // A null URL passes this check, because "".equals(null) is false, but setUserProfilePic
        // then skips it through its own null test.
        if (!"".equals(profilePictureUrl)){
            setUserProfilePic(chatUser.getProfilePicture(), holder, position);
        }
    }

    private void setUserProfilePic(String profilePictureUrl, InviteFriendsAdapter.InviteFreindsHolder holder, int position) {
        if(!"".equals(profilePictureUrl)&&profilePictureUrl!=null) {
            ApplicationUtilities.monitor("PIC_URL " + position + " " + profilePictureUrl);
            // DiskCacheStrategy.ALL caches both the source and the resized image. The drawable
            // placeholder replaces the initials image while the load is in progress.
            Glide.with(context).load(profilePictureUrl).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().
                    placeholder(R.drawable.chat_profile_).into(holder.profilePicImageView);
        }
    }

    /**
     * The holder is the click listener for both the button and the avatar, and onClick tells them
     * apart by view id.
     */
    public class InviteFreindsHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        AvatarTextView userNameTxt;
        TextView addFreindTxtBtn;
        CircleImageView profilePicImageView;

        public InviteFreindsHolder(View itemView) {
            super(itemView);
            userNameTxt = (AvatarTextView)itemView.findViewById(R.id.txtUserName);
            addFreindTxtBtn = (TextView)itemView.findViewById(R.id.txtBtnAddFriend);
            addFreindTxtBtn.setOnClickListener(this);
            profilePicImageView = (CircleImageView)itemView.findViewById(R.id.imageviewChatIcon);
            profilePicImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "clicked " + getAdapterPosition() +  " UN " + userNameTxt.getText().toString());
            // -1 is RecyclerView.NO_POSITION, which is returned while the row is being laid out or
            // removed. Such clicks are ignored.
            int position = -1;
            try {
                position = getAdapterPosition();
            }catch (Exception e){
                e.printStackTrace();
            }
            if (position == -1) {
                return;
            }
            ChatInviteUser user = null;
            try {
                // An index that no longer fits the list is caught here and the click is dropped.
                user = chatUserArrayList.get(position);
            }catch (Exception e){
                e.printStackTrace();
                return;
            }
            if(v.getId() == R.id.txtBtnAddFriend){
                // Only status "1" sends a request. Rows already marked as following or request
                // sent ignore the tap.
                if(!user.getUserStatus().equals("1"))
                    return;
                Log.d(TAG, "add clicked");
                addFriendClickListener.onAddFreindClicked(chatUserArrayList.get(position).getUserId(), getAdapterPosition());
            } else if(v.getId() == R.id.imageviewChatIcon){
                // Static, so code outside this adapter can tell which row opened the profile
                // screen.
                ApplicationUtilities.FRIEND_SELECTED_POSITION = position;
                Intent intent = new Intent(context,UserProfileActivity.class);
                intent.putExtra("user_name", user.getUserName());
                intent.putExtra("profile_pic_url", user.getProfilePicture());
                intent.putExtra("user_id",user.getUserId());
                intent.putExtra("source", "invite");
                context.startActivity(intent);
            }
        }
    }

    /**
     * Appends a page to both lists. For example, with 20 rows shown and a page of 10, it reports
     * positions 20 to 29 as inserted.
     */
    public void add(ArrayList<ChatInviteUser> chatList) {
        int previousDataSize = chatUserArrayList.size();
        chatUserArrayList.addAll(chatList);
        persistentChatUserList.addAll(chatList);
        ApplicationUtilities.monitor("FR_REQSIZE : " + (chatUserArrayList.size()));
        notifyItemRangeInserted(previousDataSize, chatList.size());
    }

    /**
     * A page of 1 or less replaces the shown rows, and later pages append. persistentChatUserList
     * is left untouched, so resetData can undo the search.
     */
    public void addSearchList(ArrayList<ChatInviteUser> chatList, int page) {
        if(page<=1) {
            chatUserArrayList.clear();
        }
        chatUserArrayList.addAll(chatList);
        notifyDataSetChanged();
    }

    public interface AddFriendClickListener{
        public void onAddFreindClicked(String userId, int position);
    }

    @Override
    public int getItemCount() {
        int itemCount = 0;
                if(chatUserArrayList.size()!=0){
                    itemCount = chatUserArrayList.size();
                }
        return itemCount;
    }

    /**
     * Removes every shown row, then reinserts all persistent rows. The final notifyDataSetChanged
     * makes the view rebind everything anyway.
     */
    public void resetData() {
        int oldlistsize = chatUserArrayList.size();
        chatUserArrayList.clear();
        notifyItemRangeRemoved(0, oldlistsize);
        chatUserArrayList.addAll(persistentChatUserList);
        notifyItemRangeInserted(0, persistentChatUserList.size());
        notifyDataSetChanged();
    }

    /**
     * Removes the row from the displayed list only. The persistent list keeps the user, so a later
     * resetData shows it again.
     */
    public void removeUser(int position){
        notifyItemRemoved(position);
        chatUserArrayList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * "Request Sent" sets status "0", which onBindViewHolder shows as request sent. Any other text
     * sets "2", shown as following. Only that row is rebound.
     */
    public void removeList(String sentOrFollow, int position) {
        if(sentOrFollow.equals("Request Sent")){
            chatUserArrayList.get(position).setUserStatus("0");
        } else {
            chatUserArrayList.get(position).setUserStatus("2");
        }
        notifyItemChanged(position);
    }
}

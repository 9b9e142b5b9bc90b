/*
 * Shows the users who liked a video as RecyclerView rows, each with the user's name and a profile
 * picture loaded through Glide. The adapter keeps two lists. The displayed list drives binding,
 * counts and clicks. A second list gathers every batch passed to add. addSearchList swaps in a
 * filtered set, and resetData restores the full set from the second list. A row tap is resolved
 * against the displayed list at the current adapter position and passed to ProfileClickListener.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.CustomUserInterface.CircleImageView;
import com.brarano.avmessage.Model.VideoLikedUser;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class VideoLikedUsersAdapter extends RecyclerView.Adapter<VideoLikedUsersAdapter.UserPeopleContentViewHolder> {
    private LayoutInflater inflater;
    /**
     * Rows currently shown; after addSearchList this holds only the search results.
     */
    private ArrayList<VideoLikedUser> likedUsersList = new ArrayList<>();
    /**
     * Every batch passed to add is appended here and nothing in this class clears it, so resetData
     * can bring back the full list after a search.
     */
    private ArrayList<VideoLikedUser> persisitentLikedtList = new ArrayList<>();
    private  Context context;
    private ProfileClickListener profileClickListener;
    /**
     * Receives the user id, name and profile picture URL of the tapped row.
     */
    public interface ProfileClickListener{
        public void onUserProfileClicked(String userId, String userName,String userProfile);
    }
    public VideoLikedUsersAdapter(Context context, ProfileClickListener profileClickListener) {
        this.context=context;
        this.profileClickListener=profileClickListener;
        inflater= LayoutInflater.from(context);
    }

    @Override
    public UserPeopleContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view=inflater.inflate(R.layout.item_user_people_content,parent,false);
        UserPeopleContentViewHolder viewHolder=new UserPeopleContentViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(UserPeopleContentViewHolder holder, final int position) {
        // Binding indexes the displayed list, so after a search, position 0 is the first search
        // result.
        VideoLikedUser likedUser = likedUsersList.get(position);
            holder.userNameTxt.setText(likedUser.getUserName());
            Glide.with(context).load(likedUser.getProfilePicture()).into(holder.userProfileImageView);
    }

    @Override
    public int getItemCount() {
        return likedUsersList.size();
    }
    public void add(ArrayList<VideoLikedUser> likedUsers){
        // The old size is the index of the first new row. For example, 10 rows plus a batch of 5
        // notifies an insertion of 5 rows starting at position 10.
        int startingPosition=likedUsersList.size();
        likedUsersList.addAll(likedUsers);
        persisitentLikedtList.addAll(likedUsers);
        ApplicationUtilities.monitor("VIDEO_LIKEDSIZE "+likedUsersList.size());
        notifyItemRangeInserted(startingPosition, likedUsers.size());
    }
    /**
     * Replaces only the displayed rows; the persistent list is untouched, so search results never
     * become part of what resetData restores.
     */
    public void addSearchList( ArrayList<VideoLikedUser> list){
       likedUsersList.clear();
       likedUsersList.addAll( list);
       notifyDataSetChanged();
   }
   /**
    * Rebuilds the displayed list from the persistent copy. For example, if a search showed 2 of 30
    * users, the 2 rows are cleared and all 30 are added back.
    */
   public void resetData(){
       ApplicationUtilities.monitor("VIDEO_LIKED RESETSIZE "+likedUsersList.size()+" "+persisitentLikedtList.size());
       int selectedDataSet = likedUsersList.size();
       likedUsersList.clear();

       notifyDataSetChanged();
       notifyItemRangeRemoved(0,selectedDataSet);
       likedUsersList.addAll(persisitentLikedtList);
       notifyItemRangeInserted(0, persisitentLikedtList.size());

       notifyDataSetChanged();

   }
    public  class  UserPeopleContentViewHolder  extends RecyclerView.ViewHolder implements View.OnClickListener{
        CircleImageView userProfileImageView;
        AvatarTextView userNameTxt,unFreindTxt;
        LinearLayout layoutUserAction;
        public UserPeopleContentViewHolder(View itemView) {
            super(itemView);
            userProfileImageView=(CircleImageView)itemView.findViewById(R.id.imgViewProfilePicture);
            userNameTxt=(AvatarTextView)itemView.findViewById(R.id.txtUserName);
            unFreindTxt=(AvatarTextView)itemView.findViewById(R.id.userActionTxt);
            layoutUserAction=(LinearLayout)itemView.findViewById(R.id.layoutUserAction);
            // The action area is hidden because rows in this list only open the user's profile.
            layoutUserAction.setVisibility(View.GONE);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
          // The position can be NO_POSITION while the row is being removed or a layout is pending,
          // so the click is ignored.
          int position=  getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Reads the row's user from the displayed list at click time, so a click after a
            // search reports the filtered entry.
            String userId=likedUsersList.get(position).getUserId();
            String userName=likedUsersList.get(position).getUserName();
            String userProfileURL=likedUsersList.get(position).getProfilePicture();
            profileClickListener.onUserProfileClicked(userId,userName,userProfileURL);
        }
    }

}

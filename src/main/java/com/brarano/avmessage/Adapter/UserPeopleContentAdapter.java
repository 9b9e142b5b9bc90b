/*
 * Shows people in a RecyclerView, each row with a name, a picture loaded through Glide over an
 * initials placeholder, and an optional action button. Whether the button shows, and its label,
 * depend on peopleType, on the row's name and on whether an other-user id was given; binding also
 * writes a blocked status into each shown object. Like the group adapter, it keeps an append-only
 * master list and a displayed list that search, reset, filtering and removeUser replace or shrink.
 * Taps on the action area report "UnFriend" and taps on the row report "UserProfile" to the
 * listener, with the displayed position and object.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.CustomUserInterface.CircleImageView;
import com.brarano.avmessage.Model.FollowObject;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Utility.AppConstant;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.callback.ProfilePeopleActionListener;
import com.brarano.avmessage.network.VolleySingleton;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class UserPeopleContentAdapter extends RecyclerView.Adapter<UserPeopleContentAdapter.UserPeopleContentViewHolder> implements Filterable {
    private static final String TAG = "PEOPLE_FILTER";
    ImageLoader imageLoader;

    private LayoutInflater inflater;
    private Context context;
    /**
     * Displayed list used by binding, counting, clicks and removeUser.
     */
    ArrayList<FollowObject> followObjectList = new ArrayList<FollowObject>();
    /**
     * Master list of every person passed to add; the filter and resetData read from it, and add
     * and the filter's copy lock on this list object.
     */
    ArrayList<FollowObject> persisitentFollowObjectList = new ArrayList<FollowObject>();
    private CustomPeopleFilter mFilter;
    private ProfilePeopleActionListener profilePeopleActionListener;
    /**
     * In the "Friends" case the action button shows only when otherUserId is null.
     */
    private String peopleType,otherUserId=null;

    public UserPeopleContentAdapter(final Context context, String peopleType,String mOtherUserId, ProfilePeopleActionListener profilePeopleActionListener) {
        this.context = context;
        this.otherUserId = mOtherUserId;
        inflater = LayoutInflater.from(context);
        imageLoader = VolleySingleton.getsInstance().getmImageLoader();
        this.peopleType = peopleType;
        this.profilePeopleActionListener = profilePeopleActionListener;
        mFilter = new CustomPeopleFilter(UserPeopleContentAdapter.this);
    }

    @Override
    public UserPeopleContentViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = inflater.inflate(R.layout.item_user_people_content, parent, false);
        UserPeopleContentViewHolder holder = new UserPeopleContentViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final UserPeopleContentViewHolder holder, final int position) {
        final FollowObject fObj = followObjectList.get(position);
        holder.userNameTxt.setText(fObj.getUserName());
        // Both action views are hidden first so a recycled holder never keeps the previous row's
        // button; only the branches below make them visible again.
        holder.unFreindTxt.setVisibility(View.INVISIBLE);
        holder.layoutUserAction.setVisibility(View.INVISIBLE);
        // Rows whose trimmed name equals TADA_BOT_NAME never get an action button or a status
        // change.
        if(!fObj.getUserName().trim().equals(AppConstant.TADA_BOT_NAME)){
            // For "Blocked User" the button reads "UnBlock" and the object's blocked status is set
            // to "Block" during binding.
            if (peopleType.equals("Blocked User")) {
                holder.unFreindTxt.setText("UnBlock");
                fObj.setUserBlockedStatus("Block");
                holder.unFreindTxt.setVisibility(View.VISIBLE);
                holder.layoutUserAction.setVisibility(View.VISIBLE);
            } else if (peopleType.equals("Friends")) {
                // For "Friends" the status is set to "UnBlock"; any other peopleType leaves both
                // action views hidden.
                fObj.setUserBlockedStatus("UnBlock");
                if(otherUserId==null){
                    holder.unFreindTxt.setVisibility(View.VISIBLE);
                    holder.layoutUserAction.setVisibility(View.VISIBLE);
                    if(!fObj.getUserName().trim().equals(AppConstant.TADA_BOT_NAME))
                        holder.unFreindTxt.setText("UnFriend");
                }
            }
        }

        // The initials placeholder bitmap is decoded on every bind and given to Glide to show
        // while the picture loads.
        Bitmap bigOne = BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_placeholder);
        BitmapDrawable drawableplace = new BitmapDrawable(context.getResources(),ApplicationUtilities.getChatInitialPlaceHolder(bigOne, fObj.getUserName()));
        // Load user profile picture
        Glide.with(context)
                .load(fObj.getUserProfilePicture())
                .asBitmap()
                .placeholder(drawableplace)

                .into(holder.userProfileImageView);


    }

    // Set user profile picture
    private void setUserProfilePicture(String url, final UserPeopleContentViewHolder holder, final String userName) {
        // Draws the initials placeholder, then, unless the url is "NA" or empty, loads the image
        // through Volley and falls back to the placeholder on error.
        Bitmap bigOne = BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_placeholder);
        holder.userProfileImageView.setImageBitmap(ApplicationUtilities.getChatInitialPlaceHolder(bigOne, userName));
        if (!url.equals("NA") && !TextUtils.isEmpty(url)) {
            imageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer image, boolean isImmediate) {
                    Bitmap icon = image.getBitmap();
                    holder.userProfileImageView.setImageBitmap(icon);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    Bitmap bigOne = BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_placeholder);
                    holder.userProfileImageView.setImageBitmap(ApplicationUtilities.getChatInitialPlaceHolder(bigOne, userName));
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The count is the size of the displayed list, which may be filtered or have rows removed.
        if (followObjectList.size() != 0) {
            return followObjectList.size();
        } else {
            return 0;
        }
    }

    public void add(final ArrayList<FollowObject> mArrayList) {
        // The old displayed size is kept so that only the new range is notified; e.g. 4 shown plus
        // 2 added notifies insertion of 2 rows from position 4.
        int size = followObjectList.size();
        // Locked because performFiltering copies the master on a worker thread.
        synchronized (persisitentFollowObjectList) {
            this.persisitentFollowObjectList.addAll(mArrayList);
        }
        this.followObjectList.addAll(mArrayList);



        ApplicationUtilities.monitor(TAG+" SIZE : "+followObjectList.size());
        notifyItemRangeInserted(size, mArrayList.size());
    }

    /**
     * Replaces only the displayed list; the master keeps every person for resetData and the
     * filter.
     */
    public void addSearchList(final ArrayList<FollowObject> mArrayList) {
        this.followObjectList.clear();
        this.followObjectList.addAll(mArrayList);
        notifyDataSetChanged();
    }

    /**
     * Restores the master to the screen by notifying removal of the old rows, then insertion of
     * the master's rows from 0.
     */
    public void resetData(){
        int size = followObjectList.size();
        this.followObjectList.clear();
        notifyItemRangeRemoved(0, size);
        this.followObjectList.addAll(persisitentFollowObjectList);
        notifyItemRangeInserted(0, persisitentFollowObjectList.size());
    }

    public void removeUser(int position) {
        // Positions at or past the end are ignored; the person leaves only the displayed list, so
        // a reset or filter shows them again.
        if(position < followObjectList.size()) {
            followObjectList.remove(position);
            notifyDataSetChanged();
        }
    }

    public class UserPeopleContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CircleImageView userProfileImageView;
        AvatarTextView userNameTxt;
        LinearLayout layoutUserAction;
        AvatarTextView unFreindTxt;
        public UserPeopleContentViewHolder(final View itemView) {
            super(itemView);

            userProfileImageView = (CircleImageView) itemView.findViewById(R.id.imgViewProfilePicture);
            userNameTxt = (AvatarTextView) itemView.findViewById(R.id.txtUserName);
            unFreindTxt = (AvatarTextView) itemView.findViewById(R.id.userActionTxt);
            layoutUserAction = (LinearLayout)itemView.findViewById(R.id.layoutUserAction);
            // The action area and the whole row share this listener, and onClick tells them apart
            // by view id.
            layoutUserAction.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // A row not bound to adapter data reports NO_POSITION, so the click is dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            FollowObject fobj = followObjectList.get(position);
            // The action area always reports "UnFriend", even when its label reads "UnBlock"; a
            // click from a view with any other id reports nothing.
            if(view.getId() == R.id.layoutUserAction){
                profilePeopleActionListener.userChoosen(peopleType, "UnFriend", position, fobj);
            }else if(view.getId() == R.id.user_people_content_view){
                profilePeopleActionListener.userChoosen(peopleType, "UserProfile", position, fobj);
            }

        }
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Filter that matches user names against a snapshot of the master list and then swaps the
     * result in as the displayed list.
     */
    private class CustomPeopleFilter extends Filter {
        private UserPeopleContentAdapter mAdapter;

        private CustomPeopleFilter(UserPeopleContentAdapter mAdapter) {
            this.mAdapter = mAdapter;
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            // We implement here the filter logic
            List<FollowObject> originalFollowObjectList;
            // The copy is taken under the same lock as add so the loop walks a fixed snapshot.
            synchronized (persisitentFollowObjectList) {
                originalFollowObjectList = new ArrayList<FollowObject>(persisitentFollowObjectList);
            }
            final List<FollowObject> nlist = new ArrayList<FollowObject>(originalFollowObjectList.size());
            ApplicationUtilities.monitor(TAG+"FILTER list constraint:"+constraint);

            // An empty constraint returns every person in the snapshot.
            if (constraint.length() == 0) {
                nlist.addAll(originalFollowObjectList);

            } else {
                // We perform filtering operation
                String filterPattern = constraint.toString().toLowerCase().trim();
                ApplicationUtilities.monitor(TAG+"FILTER Pattern"+originalFollowObjectList.size());

                for(FollowObject fObj: originalFollowObjectList){

                    if(fObj.getUserName().toLowerCase().contains(filterPattern)){
                        nlist.add(fObj);
                    }
                }

            }
            ApplicationUtilities.monitor(TAG+"FILTER Pattern"+originalFollowObjectList.size());
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ApplicationUtilities.monitor(TAG+"FILTER values"+((ArrayList<FollowObject>)results.values).size());
            // The displayed list becomes the result list, while the master is unchanged; a toast
            // follows when nothing matched.
            followObjectList = (ArrayList<FollowObject>) results.values;
            if(followObjectList.size() ==0){
                Toast.makeText(context, "No results found.", Toast.LENGTH_SHORT).show();
            }
            // Let the adapter know about the updated list
            notifyDataSetChanged();
            mAdapter.notifyDataSetChanged();


        }

    }


}

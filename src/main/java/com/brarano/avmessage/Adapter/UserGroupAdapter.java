/*
 * Shows the groups in a RecyclerView, one row per group with its name, its picture loaded through
 * Glide, and an admin marker on rows whose group user id equals the stored user id. Two lists are
 * kept: a master list that addUserGroupList only appends to, and a displayed list that binding,
 * counting and clicks index into. The filter, addGroupSearchList and resetGroupData each replace
 * the displayed list and leave the master as it is. Filtering copies the master under a lock on a
 * worker thread, matches group names by lowercase substring, and then swaps the result in as the
 * displayed list.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.CustomUserInterface.CircleImageView;
import com.brarano.avmessage.Model.Group;
import com.brarano.avmessage.R;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.callback.UserGroupActionListener;
import com.brarano.avmessage.network.VolleySingleton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class UserGroupAdapter extends RecyclerView.Adapter<UserGroupAdapter.UserGroupViewHolder> implements Filterable {
    private static final String TAG = "PEOPLE_FILTER";
    /**
     * Volley image loader from the shared singleton, used only by setUserProfilePicture.
     */
    ImageLoader imageLoader;

    private LayoutInflater inflater;
    private Context context;
    /**
     * Displayed list; positions from binding, getItemCount and onClick all refer to this list, so
     * it may hold a filtered subset of the master.
     */
    ArrayList<Group> userGroupArrayList = new ArrayList<Group>();
    /**
     * Master list of every group passed to addUserGroupList; filtering and reset read from it, and
     * both writes and the filter's copy lock on this list object.
     */
    ArrayList<Group> persiGroupArrayList = new ArrayList<Group>();
    private CustomGroupFilter mFilter;
    private UserGroupActionListener userGroupActionListener;
    String peopleType;
    PreferenceStore mPreference;

    public UserGroupAdapter(final Context context, String peopleType, UserGroupActionListener userGroupActionListener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = VolleySingleton.getsInstance().getmImageLoader();
        this.peopleType = peopleType;
        this.userGroupActionListener = userGroupActionListener;
        mPreference = new PreferenceStore(context);
        // The filter is built once here so that getFilter hands back the same instance on every
        // call.
        mFilter = new CustomGroupFilter(UserGroupAdapter.this);
    }

    @Override
    public UserGroupViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = inflater.inflate(R.layout.item_user_group_content, parent, false);
        UserGroupViewHolder holder = new UserGroupViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final UserGroupViewHolder holder, final int position) {
        final Group fObj = userGroupArrayList.get(position);
        holder.userNameTxt.setText(fObj.getGroupName());
        // The marker is shown only when the group's user id equals the stored user id; otherwise
        // it is set to GONE so a recycled holder drops the marker from a row bound earlier.
        if(fObj.getUserId().equals(mPreference.getUserID())){
            holder.imgGroupAdminIndicator.setVisibility(View.VISIBLE);
        }else{
            holder.imgGroupAdminIndicator.setVisibility(View.GONE);
        }
        // Load group picture
        Glide.with(context)
                .load(fObj.getThumbImage())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .placeholder(R.drawable.chat_profile_)
                .into(holder.userProfileImageView);
    }

    // Set user profile picture
    private void setUserProfilePicture(String url, final UserGroupViewHolder holder, final String userName) {
        // The initials placeholder is drawn first so the view shows something while the request
        // runs; no request is made when the url is "NA" or empty.
        Bitmap bigOne = BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_placeholder);
        holder.userProfileImageView.setImageBitmap(ApplicationUtilities.getChatInitialPlaceHolder(bigOne, userName));
        if (!url.equals("NA") && !TextUtils.isEmpty(url)) {
            imageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer image, boolean isImmediate) {
                    Bitmap icon = image.getBitmap();
                    // Replaces the placeholder with the bitmap that the Volley loader returned.
                    holder.userProfileImageView.setImageBitmap(icon);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a failed load the initials placeholder is drawn again from the same
                    // drawable and name.
                    Bitmap bigOne = BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_placeholder);
                    holder.userProfileImageView.setImageBitmap(ApplicationUtilities.getChatInitialPlaceHolder(bigOne, userName));
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The count is the size of the displayed list, so a filtered list shows fewer rows; an
        // empty list gives 0.
        if (userGroupArrayList.size() != 0) {
            return userGroupArrayList.size();
        } else {
            return 0;
        }
    }


    /**
     * Puts the full master list back on screen; e.g. with 3 filtered rows and 10 groups in total
     * it notifies removal of rows 0 to 2, then insertion of 10 rows from 0.
     */
    public void resetGroupData(){
        int size = userGroupArrayList.size();
        this.userGroupArrayList.clear();
        notifyItemRangeRemoved(0, size);
        this.userGroupArrayList.addAll(persiGroupArrayList);
        notifyItemRangeInserted(0, persiGroupArrayList.size());
    }

    /**
     * Replaces only the displayed list with the given search results; the master is untouched, so
     * resetGroupData or an empty filter brings back every group.
     */
    public void addGroupSearchList(final ArrayList<Group> mArrayList) {
        this.userGroupArrayList.clear();
        this.userGroupArrayList.addAll(mArrayList);
        notifyDataSetChanged();
    }

    public void addUserGroupList(final ArrayList<Group> mArrayList) {
        // The master is appended under its own lock because performFiltering copies it on a worker
        // thread while this runs on the caller's thread.
        synchronized (persiGroupArrayList) {
            this.persiGroupArrayList.addAll(mArrayList);
        }
        this.userGroupArrayList.addAll(mArrayList);
        ApplicationUtilities.monitor(TAG+" SIZE : "+userGroupArrayList.size());
        notifyDataSetChanged();
    }


    /**
     * Holds the row views found by id; the whole row is the click target.
     */
    public class UserGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CircleImageView userProfileImageView;
        AvatarTextView userNameTxt;
        ImageView imgGroupAdminIndicator;
        public UserGroupViewHolder(final View itemView) {
            super(itemView);

            userProfileImageView = (CircleImageView) itemView.findViewById(R.id.imgViewProfilePicture);
            userNameTxt = (AvatarTextView) itemView.findViewById(R.id.txtUserName);
            imgGroupAdminIndicator = (ImageView)itemView.findViewById(R.id.imgGroupAdminIndicator);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // getAdapterPosition gives NO_POSITION while the row is no longer bound to adapter
            // data, so the click is dropped before it can index the list.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The group comes from the displayed list, so the position and object match the
            // filtered row the user tapped.
            Group fobj = userGroupArrayList.get(position);
            userGroupActionListener.groupChosen(position, fobj);
        }
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Filter whose worker-thread step reads only a snapshot of the master and whose UI step swaps
     * in the displayed list.
     */
    private class CustomGroupFilter extends Filter {
        private UserGroupAdapter mAdapter;

        private CustomGroupFilter(UserGroupAdapter mAdapter) {
            this.mAdapter = mAdapter;
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            // We implement here the filter logic
            List<Group> originalFollowObjectList;
            // Copying under the same lock as addUserGroupList gives the loop a fixed snapshot even
            // if groups are appended meanwhile.
            synchronized (persiGroupArrayList) {
                originalFollowObjectList = new ArrayList<Group>(persiGroupArrayList);
            }
            final List<Group> nlist = new ArrayList<Group>(originalFollowObjectList.size());
            ApplicationUtilities.monitor(TAG+"FILTER list constraint:"+constraint);

            // An empty constraint matches every group in the snapshot.
            if (constraint.length() == 0) {
                nlist.addAll(originalFollowObjectList);

            } else {
                // We perform filtering operation
                String filterPattern = constraint.toString().toLowerCase().trim();
                ApplicationUtilities.monitor(TAG+"FILTER Pattern"+originalFollowObjectList.size());

                for(Group fObj: originalFollowObjectList){

                    if(fObj.getGroupName().toLowerCase().contains(filterPattern)){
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
            ApplicationUtilities.monitor(TAG+"FILTER values"+((ArrayList<Group>)results.values).size());
            // The displayed list becomes the new result list object; the master list is not
            // changed.
            userGroupArrayList = (ArrayList<Group>) results.values;
            // A short toast tells the user that nothing matched when the result is empty.
            if(userGroupArrayList.size() ==0){
                Toast.makeText(context, "No results found.", Toast.LENGTH_SHORT).show();
            }
            // Let the adapter know about the updated list
            notifyDataSetChanged();
            mAdapter.notifyDataSetChanged();


        }

    }

}

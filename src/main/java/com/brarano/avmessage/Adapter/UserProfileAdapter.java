/*
 * Shows a list of profile attributes in a RecyclerView. The item at index 4 is drawn as an
 * expandable reward section, and every other index is drawn as a plain attribute row. The owner
 * passes the attribute list, a user type string and a relationship callback to the constructor,
 * then later calls setAttributeCountValues with a JSON response. That call stores the parsed
 * object and the profile and refreshes every row, so counts appear only after it. Binding a plain
 * row reads counts from the shared JSON object and, for users other than "Existing_user", reports
 * block and friend flags through the callback. Tapping the reward row flips a shared expanded
 * flag, rotates the header arrow and scales the nested reward list.
 */
package com.brarano.avmessage.Adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.CustomUserInterface.CircleImageView;
import com.brarano.avmessage.Model.UserProfile;
import com.brarano.avmessage.Model.UserProfileAttribute;
import com.brarano.avmessage.Model.Utils;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Utility.AppConstant;
import com.brarano.avmessage.callback.UserProfileRelationshipStatus;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<UserProfileAttribute> userProfileAttributes = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Parsed by the last successful setAttributeCountValues call and null until then. While it is
     * null, plain rows get only their icon and title, and their progress bar stays visible.
     */
    private JSONObject attributesJsonObject;
    private AttributeClickListener attributeClickListener;
    /**
     * Compared against "Existing_user" throughout to decide click forwarding, arrow visibility,
     * and whether the profile and reward flag are stored.
     */
    private String userType;
    private UserProfileRelationshipStatus userProfileRelationshipStatus;
    /**
     * Set only when userType is "Existing_user"; the reward row's bind does nothing while it is
     * null.
     */
    private UserProfile userProfile;
    /**
     * True when the profile's reward flag is the string "1".
     */
    boolean rewards;
    TextView txtPODCopy;
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; any other value would leave the created holder null.
     */
    private final int REWARD_VIEW = 4;
    private final int OTHER_VIEW = 0;

    /**Define the listener interface**/
    public interface AttributeClickListener
    {
        void attributeClicked(View view, int position);
    }

    /**Define the method that allows the parent activity or fragment to define the listener**/
    public void setAttributeClickListener(AttributeClickListener clickListener)
    {
        attributeClickListener = clickListener;
    }

    /**
     * Keeps the given list reference itself, so the row count follows that list's size.
     */
    public UserProfileAdapter(Context context, List<UserProfileAttribute> data, String userType, UserProfileRelationshipStatus userProfileRelationshipStatus)
    {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.userProfileAttributes = data;
        this.userType = userType;
        this.userProfileRelationshipStatus = userProfileRelationshipStatus;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case OTHER_VIEW:
                View normalView = inflater.inflate(R.layout.item_user_profile_attribute, parent, false);
                holder = new UserProfileAttributeHolder(normalView, userType);
                break;
            case REWARD_VIEW:
                View warningView = inflater.inflate(R.layout.item_user_profile_reward_attribute, parent, false);
                holder = new UserRewardHolder(warningView, userType);
                break;
        }
        return holder;

    }
    @Override
    public int getItemViewType(int position) {
        Log.d("USER ", "RE "+position);
        // Only the fifth item (index 4) uses the reward layout; every other index, including any
        // past 4, uses the plain layout.
        if (position ==4)
            return REWARD_VIEW;
        else
            return OTHER_VIEW;

    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,  int position)
    {
        // The holder's own view type picks the branch, so each cast below matches the holder class
        // built for that type in onCreateViewHolder.
        int viewType = holder.getItemViewType();

            switch (viewType) {
                case OTHER_VIEW:
                    final UserProfileAttribute currAttribute = userProfileAttributes.get(position);
                    final UserProfileAttributeHolder userProfileAttributeHolder = (UserProfileAttributeHolder) holder;
                    // Each count stays null when its key is missing from the JSON object, and
                    // setText then receives null.
                    String post = null, favorites = null, followers = null, following = null, groups = null, friends = null;
                    userProfileAttributeHolder.attributeImgIcon.setImageResource(currAttribute.iconId);
                    userProfileAttributeHolder.attributeTxtTittle.setText(currAttribute.attributeTittle);

                    if (attributesJsonObject != null) {
                        try {
                            userProfileAttributeHolder.progressBar.setVisibility(View.INVISIBLE);
                            if (Utils.contains(attributesJsonObject, "post")) {
                                post = attributesJsonObject.getString("post");
                            }
                            if (Utils.contains(attributesJsonObject, "followers")) {
                                followers = attributesJsonObject.getString("followers");
                            }
                            if (Utils.contains(attributesJsonObject, "following")) {
                                following = attributesJsonObject.getString("following");
                            }
                            if (Utils.contains(attributesJsonObject, "fav")) {
                                favorites = attributesJsonObject.getString("fav");
                            }
                            if (Utils.contains(attributesJsonObject, "groups")) {
                                groups = attributesJsonObject.getString("groups");
                            }
                            if (Utils.contains(attributesJsonObject, "friends")) {
                                friends = attributesJsonObject.getString("friends");
                            }
                            // For users other than "Existing_user", the Post and Friends rows
                            // reveal their arrow, and block and friend default to "0" when absent.
                            // The callback fires on every bind of a plain row, so it can receive
                            // the same values several times.
                            if (!userType.equals("Existing_user")) {
                                if (currAttribute.attributeTittle.equals("Post") || currAttribute.attributeTittle.equals("Friends")) {
                                    userProfileAttributeHolder.arrowLayout.setVisibility(View.VISIBLE);
                                }

                                String block = "0", friend = "0";
                                if (Utils.contains(attributesJsonObject, "block")) {
                                    block = attributesJsonObject.getString("block");
                                }
                                if (Utils.contains(attributesJsonObject, "friend")) {
                                    friend = attributesJsonObject.getString("friend");
                                }
                                userProfileRelationshipStatus.userStatus(block, friend);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Positions map to counts: 0 is post, 1 is favourites, 2 is groups and 3
                        // is friends. Position 3 shows "T" instead when userType equals the bot
                        // name constant.
                        switch (position) {
                            case 0:
                                userProfileAttributeHolder.attributeTxtCount.setText(post);
                                break;
                            case 1:
                                userProfileAttributeHolder.attributeTxtCount.setText(favorites);
                                break;
                            case 2:
                                userProfileAttributeHolder.attributeTxtCount.setText(groups);
                                break;
                            case 3:
                                if (userType.equals(AppConstant.TADA_BOT_NAME)) {
                                    userProfileAttributeHolder.attributeTxtCount.setText("T");
                                } else {
                                    userProfileAttributeHolder.attributeTxtCount.setText(friends);
                                }
                                break;
                        }

                    }
                    break;
                case REWARD_VIEW:
                    final UserRewardHolder userRewardHolder = (UserRewardHolder) holder;
                     // userProfile is non-null only after setAttributeCountValues ran for an
                     // "Existing_user". The count is the size of the rewards list, so three
                     // rewards show "3".
                     if (userProfile!= null ) {
                    try {

                            userRewardHolder.attributeTxtCount.setText("" + userProfile.getRewards().size());

                            // A new nested adapter and vertical layout manager are built on every
                            // bind. initialiseView then snaps the arrow to the current expanded
                            // state.
                            RewardAdapter rewardAdapter = new RewardAdapter("user_profile", context, userProfile.getRewards());
                            userRewardHolder.rewardRecyclerView.setAdapter(rewardAdapter);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                            userRewardHolder.rewardRecyclerView.setLayoutManager(linearLayoutManager);
                            initialiseView(isExpanded);
                            rewardAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                     }
                    break;
            }

    }

    @Override
    public int getItemCount()
    {
        return userProfileAttributes.size();
    }

    /**
     * Plain attribute row. The click listener is attached in every case, and onClick decides
     * whether a tap is forwarded.
     */
    private class UserProfileAttributeHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        AvatarTextView attributeTxtCount, attributeTxtTittle;
        ImageView attributeImgIcon;
        RelativeLayout arrowLayout;
         ProgressBar progressBar;

        public UserProfileAttributeHolder(View itemView, String userType)
        {
            super(itemView);
            arrowLayout = (RelativeLayout) itemView.findViewById(R.id.arrowLayout);
            attributeImgIcon = (ImageView) itemView.findViewById(R.id.imgViewAttributeIcon);
            attributeTxtCount = (AvatarTextView) itemView.findViewById(R.id.txtAttributeCount);
            attributeTxtTittle = (AvatarTextView) itemView.findViewById(R.id.txtAtributeTittle);
            itemView.setOnClickListener(this);
            progressBar =  (ProgressBar) itemView.findViewById(R.id.progress);
            // Stays visible until a bind with JSON data hides it.
            progressBar.setVisibility(View.VISIBLE);
            if (userType.equals("Existing_user"))
            {
                itemView.setOnClickListener(this);
            }
            else
            {
                // Bind has not set the title yet, so this check runs against the text the inflated
                // layout already holds.
                Log.d("USER_PROFILE attrname ", attributeTxtTittle.getText().toString());
                if (!attributeTxtTittle.getText().toString().equals("Post") && !attributeTxtTittle.getText().toString().equals("Friends"))
                {
                    arrowLayout.setVisibility(View.INVISIBLE);
                }
                else
                {
                    itemView.setOnClickListener(this);
                }
            }
            // Hides the arrow on every row for users other than "Existing_user". onBindViewHolder
            // shows it again for Post and Friends once JSON data is present.
            if (!(userType.equals("Existing_user")))
            {
                arrowLayout.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v)
        {
            // Forwards the tap with the current adapter position when the user is "Existing_user"
            // or the title is Post or Friends. setAttributeClickListener must have been called
            // before such a tap.
            int position = getAdapterPosition();
            Log.d("USER_PROFILE attrname ", attributeTxtTittle.getText().toString());
            if (userType.equals("Existing_user") || attributeTxtTittle.getText().toString().equals("Post") || attributeTxtTittle.getText().toString().equals("Friends"))
            {
                attributeClickListener.attributeClicked(v, position);
            }
        }
    }


    /**
     * Parsing replaces the stored JSON object and then redraws every row. For "Existing_user" the
     * profile and its reward flag are stored, so userProfile must be non-null in that case. The
     * online indicator is hidden only when "isonline" is present and equals "0"; a missing key
     * shows it. A malformed response is caught and printed, keeping the previous object and
     * skipping the refresh.
     */
    public void setAttributeCountValues(String jsonResponse, CircleImageView circleImageView, UserProfile userProfile)
    {
        try
        {
            attributesJsonObject = new JSONObject(jsonResponse);
            if (userType.equals("Existing_user"))
            {
                this.userProfile =  userProfile;
                rewards = this.userProfile.getIsrewards().equals("1");
            }
            if (attributesJsonObject.has("isonline") && attributesJsonObject.getString("isonline").equals("0")) {
                circleImageView.setVisibility(View.GONE);
            }
            else {
                circleImageView.setVisibility(View.VISIBLE);
            }
            this.notifyDataSetChanged();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    private ImageView headerIndicator;
    /**
     * Arrow angles in degrees: 270 while expanded and 0 while collapsed.
     */
    private int headerRotationExpanded = 270;
    private int headerRotationCollapsed = 0;
    Animator indicatorAnimator;
    /**
     * Sets the arrow angle at once, without animation. It does nothing until a reward holder has
     * looked up the arrow view.
     */
    protected void initialiseView(boolean expanded) {

        if (headerIndicator != null) {
            headerIndicator.setRotation(expanded ? headerRotationExpanded : headerRotationCollapsed);
        }
    }

    /**
     * Animates toward the opposite of the passed state: true (currently expanded) rotates to 0,
     * and false rotates to 270. Any stored running animation is cancelled first, so a new rotation
     * replaces it, and the end listener clears the field.
     */
    protected void onExpansionModifyView(boolean expanded) {
        if (headerIndicator != null) {
            if (indicatorAnimator != null) {
                indicatorAnimator.cancel();
            }
            if (!expanded) {
                indicatorAnimator = ObjectAnimator.ofFloat(headerIndicator, View.ROTATION,headerRotationExpanded);
            } else {
                indicatorAnimator = ObjectAnimator.ofFloat(headerIndicator, View.ROTATION,headerRotationCollapsed);
            }
            indicatorAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    indicatorAnimator = null;
                }
            });

            if (indicatorAnimator != null) {
                indicatorAnimator.start();
            }
        }
    }
    /**
     * Shared by every reward holder and starts expanded; onClick reads it before flipping it.
     */
    private boolean isExpanded = true;
    /**
     * Scales only the height over 500 ms, pivoting at the top edge. Fill-after keeps the final
     * scale, so a view scaled to 0 stays visually collapsed while still taking its layout space.
     */
    public void scaleView(View v, float startY, float endY) {
        Animation anim = new ScaleAnimation(
                1f, 1f, // Start and end values for the X axis scaling
                startY, endY, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0f); // Pivot point of Y scaling
        anim.setFillAfter(true); // Needed to keep the result of the animation
        anim.setDuration(500);
        v.startAnimation(anim);
    }

    private class UserRewardHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        AvatarTextView attributeTxtCount,attributeTxtTittle;
        ImageView attributeImgIcon;
        RecyclerView rewardRecyclerView;
        RelativeLayout arrowLayout;

        public UserRewardHolder(View itemView, String userType)
        {
            super(itemView);
            arrowLayout = (RelativeLayout) itemView.findViewById(R.id.arrowLayout);
            attributeImgIcon = (ImageView) itemView.findViewById(R.id.imgViewAttributeIcon);
            attributeTxtCount = (AvatarTextView) itemView.findViewById(R.id.txtAttributeCount);
            attributeTxtTittle = (AvatarTextView) itemView.findViewById(R.id.txtAtributeTittle);
            rewardRecyclerView = (RecyclerView) itemView.findViewById(R.id.rewardRecyclerView);
            itemView.setOnClickListener(this);
            // Stores this holder's arrow in the adapter-wide field, so the most recently created
            // reward holder owns the arrow that the animation methods rotate.
            headerIndicator = (ImageView) itemView.findViewById(R.id.imgViewActionArrow);

        }

        @Override
        public void onClick(View v)
        {
            getAdapterPosition();
            Log.d("USER_PROFILE attrname ", attributeTxtTittle.getText().toString());
            // Receives the state before the flip, so the arrow turns to match the new state.
            // Collapsing scales the list from 1 to 0, and expanding makes it visible and scales it
            // from 0 to 1.
            onExpansionModifyView(isExpanded);
            if (isExpanded) {
                scaleView(rewardRecyclerView,1.0f,0.0f);
                isExpanded = !isExpanded;


            } else {
                rewardRecyclerView.setVisibility(View.VISIBLE);
                scaleView(rewardRecyclerView,0.0f,1.0f);
                isExpanded = !isExpanded;

            }


        }
    }

}

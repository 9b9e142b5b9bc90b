/*
 * Shows a profile screen for either the signed-in user or another user. Which one depends on
 * whether the intent's user_id equals the id stored in PreferenceStore. onCreate reads the intent
 * extras and picks userType ("Existing_user", "Other_user" or the bot name), then sets up the
 * header, the friend/block buttons and the four-row attribute list. onResume sends the
 * profile-count request. Every server call goes through requestWebservice with a numeric request
 * id, and onReceiveResult switches on that id to update isFreind, isBlocked and the button labels.
 * Those two flags, with the unfriend label's text, carry relationship state between clicks and
 * responses.
 */
package com.brarano.avmessage.UserProfile;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.brarano.avmessage.Adapter.UserProfileAdapter;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.CustomUserInterface.CircleImageView;
import com.brarano.avmessage.Home.BaseAvatarActivity;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.Model.UserProfile;
import com.brarano.avmessage.Model.UserProfileAttribute;
import com.brarano.avmessage.Notification.NotificationCountReceiver;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.SpikaChat.ChatActivity;
import com.brarano.avmessage.SpikaChat.dialogs.NotifyDialog;
import com.brarano.avmessage.SpikaChat.models.Config;
import com.brarano.avmessage.SpikaChat.models.User;
import com.brarano.avmessage.SpikaChat.utils.Const;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.AppConstant;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAppSee;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.brarano.avmessage.VideoFeed.AvatarVideoFeedActivity;
import com.brarano.avmessage.callback.UserProfileRelationshipStatus;
import com.brarano.avmessage.network.ApiRequest;
import com.brarano.avmessage.network.VolleySingleton;
import com.brarano.avmessage.rewards.RewardDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class which shows the user profile including the friendship status of the selected user and
 * the (blocked status) Block or Unblock
 */

public class UserProfileActivity extends BaseAvatarActivity implements UserProfileAdapter.AttributeClickListener, ServiceResultReceiver.Receiver, UserProfileRelationshipStatus, ProfileEnlargeViewFragment.IProfileImageListener {

    /**
     * Log tag used by the chat-creation methods near the end of the class.
     */
    private static final String TAG = "UserProfile";
    /**
     * Sent as the "apikey" entry of every request body built in this class.
     */
    private static final String API_KEY = "YOUR_API_KEY";
    private UserProfileAdapter userProfileAdapter;
    CircleImageView profilePicture;
    PreferenceStore preferenceStore;
    ProgressBar progressBar;
    /**
     * Filled by getUserProfileAttributes during onCreate. attributeClicked indexes it with the
     * adapter position, so it must be loaded before any row can be clicked.
     */
    String[] titles;
    Bitmap bitmap;
    RelativeLayout userActionLayout;
    ImageButton headerActionButton, headerRewardButton;
    /**
     * userId is the signed-in user's id read in init; receivedUserId is the profile being shown,
     * taken from the intent. When the two are equal the screen treats itself as the user's own
     * profile. profilePictureUrl starts as an empty string, so picture loading is skipped unless a
     * URL arrives.
     */
    String userId, userType, userName, receivedUserId, profilePictureUrl = "";
    String userFreindshipStatus, userBlockedStatus;
    private ServiceResultReceiver mReceiver;
    private RecyclerView userProfileRecyclerView;
    AvatarTextView unFreindTxt, userBlockTxt, userNameTxt;
    /**
     * True for friends and also after this user sends a request (the 210 response sets it together
     * with the "Request sent" label). onUnFreindUserClick uses it to choose between the unfriend
     * path and the add/accept path.
     */
    boolean isFreind = false;
    private FrameLayout layoutProfileUnfriend, layoutProfileBlock;
    View parent;
    /**
     * Flipped by each successful block/unblock response and set by userStatus; while it is true,
     * onUnFreindUserClick ignores clicks.
     */
    boolean isBlocked;
    ProfileEnlargeViewFragment profileViewFragment;
    ImageLoader imageLoader;
    private CircleImageView onlineIndicator;
    TextView textLevel = null;
    /**
     * Raw map built from the profile response body. Only its "profile_picture_org" entry is read
     * here.
     */
    HashMap segmentMap = null;
    private UserProfile userProfile;
    private ImageView profile_chat = null;
    /**
     * Set only for other users, from the profile response. onUserProfileImageClicked prefers it
     * for the enlarged view.
     */
    private String original_pic_url = null;
    /**
     * Pairs with onPause so the receiver is registered at most once and only unregistered when
     * registered.
     */
    Boolean isMyNotificationReceiverRegistered = false;
    private NotificationCountReceiver notificationCountReceiver = null;

    private TextView notification_count;
    private BraraNoLoadingIndicatorView braraNoLoadingIndicatorView;
    /**
     * Value of the "source" extra. For the own profile, a non-null value selects the header
     * variant with a back button.
     */
    private String callingActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // init must run before anything below, because it assigns userId and every view field that
        // the branches read.
        init();
        Intent intent = getIntent();
        // bundle is null when the intent has no extras, but each read below is gated by hasExtra,
        // so it is only dereferenced when an extra exists.
        Bundle bundle = intent.getExtras();

        if (intent.hasExtra("user_id")) {
            receivedUserId = bundle.getString("user_id");
        }
        if (intent.hasExtra("profile_pic_url")) {
            profilePictureUrl = bundle.getString("profile_pic_url");
        }
        if (intent.hasExtra("user_name")) {
            userName = bundle.getString("user_name");
        }
        if (intent.hasExtra("blocked_status")) {
            userBlockedStatus = bundle.getString("blocked_status");
        }
        if (intent.hasExtra("freindship_status")) {
            userFreindshipStatus = bundle.getString("freindship_status");
        }
        if (intent.hasExtra("source")) {
            callingActivity = bundle.getString("source");
        }

        // profile of the logged in user
        if (userId.equals(receivedUserId)) {
            // For the own profile, the stored picture and name replace whatever the intent
            // carried.
            profilePictureUrl = preferenceStore.getProfilePicture();
            userName = preferenceStore.getName();

            setUserProfilePicture(profilePictureUrl, profilePicture);
            // Friend and block actions make no sense on one's own profile, so they are hidden and
            // the logout entry is shown instead.
            userActionLayout.setVisibility(View.GONE);
            findViewById(R.id.txtLogout).setVisibility(View.VISIBLE);
            userType = "Existing_user";
            BraranoAppSee.getInstance().startScreen(UserProfileActivity.this, getResources().getString(R.string.my_profile_));
            // The same settings icon is used in both header variants; only the presence of a back
            // button differs.
            if (callingActivity != null) {
                ApplicationUtilities.setUpHeaderLayout(UserProfileActivity.this, getString(R.string.profile), R.drawable.settings, true, true);

            } else
            ApplicationUtilities.setUpHeaderLayoutWithOutBackBtn(UserProfileActivity.this, getString(R.string.profile), R.drawable.settings, true, true);
        } else {
            // The header action button shows a chat icon for other users. It stays hidden until
            // friendship is known: below if isFreind is already true, otherwise from userStatus or
            // the accept response.
            userType = "Other_user";
            ApplicationUtilities.setUpHeaderLayout(UserProfileActivity.this, getString(R.string.profile), R.drawable.chat_footer, true, true);
            headerActionButton.setVisibility(View.INVISIBLE);
            setUserProfilePicture(profilePictureUrl, profilePicture);
            BraranoAppSee.getInstance().startScreen(UserProfileActivity.this, getResources().getString(R.string.user_profile));
            // The bot name is matched case-insensitively, both as written and with its spaces
            // removed. userType then becomes the bot name, which equals neither "Existing_user"
            // nor "Other_user", so later "Other_user" checks skip the header-button toggles for
            // it.
            if (userName != null && (userName.equalsIgnoreCase(AppConstant.TADA_BOT_NAME) || userName.equalsIgnoreCase(AppConstant.TADA_BOT_NAME.replace(" ", "")))) {
                userType = AppConstant.TADA_BOT_NAME;
                userActionLayout.setVisibility(View.GONE);
            }
            // Initial state taken from the extras, used only when both are present. blocked_status
            // "Block" means blocked, so the label offers "UnBlock". freindship_status "1" means
            // not a friend ("Add Friend"); any other value is treated as a friend ("UnFriend").
            // userStatus overwrites these values whenever it is called.
            if (userBlockedStatus != null && userFreindshipStatus != null) {
                if (userBlockedStatus.equals("Block")) {
                    isBlocked = true;
                    userBlockTxt.setText("UnBlock");
                } else {
                    isBlocked = false;
                    userBlockTxt.setText("Block");
                }

                if (userFreindshipStatus.equals("1")) {
                    isFreind = false;
                    unFreindTxt.setText("Add Friend");
                } else {
                    isFreind = true;
                    unFreindTxt.setText("UnFriend");
                }

            }
            if (isFreind)
                headerActionButton.setVisibility(View.VISIBLE);
        }

        // Applies to any non-own profile, the bot included. "chat" forces userType back to
        // "Other_user" and hides the chat button. "invite" hides both the block and the unfriend
        // controls.
        if (intent.hasExtra("source") && !userType.equals("Existing_user")) {
            String source = bundle.getString("source");
            if (source.equals("chat")) {
                userType = "Other_user";
                headerActionButton.setVisibility(View.INVISIBLE);
            } else if (source.equals("invite")) {

                layoutProfileBlock.setVisibility(View.INVISIBLE);
                layoutProfileUnfriend.setVisibility(View.INVISIBLE);

            }
        }


        notification_count = (TextView) findViewById(R.id.notificationCount);
        // The adapter receives the four attribute rows and the userType. The activity is passed as
        // the last constructor argument and is also registered as the attribute-click listener.
        userProfileAdapter = new UserProfileAdapter(UserProfileActivity.this, getUserProfileAttributes(), userType, UserProfileActivity.this);
        userProfileRecyclerView.setAdapter(userProfileAdapter);
        userProfileAdapter.setAttributeClickListener(UserProfileActivity.this);
        userProfileRecyclerView.setLayoutManager(new LinearLayoutManager(UserProfileActivity.this));
        userNameTxt.setText(userName);
        // The loading indicator, hidden in init, is shown here. It is hidden again when the
        // profile response (request 601) or an error result arrives.
        braraNoLoadingIndicatorView.smoothToShow();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // UserSettings Updated are Handling in here;
        if (userType.equals("Existing_user")) {
            if (preferenceStore != null){
                userName = preferenceStore.getName();
                userNameTxt.setText(userName);
            }
            getMyProfileData();
        } else {
            getUserProfileData();
        }

        // isProfilePicUpdated is a static flag. Clearing it after the refresh makes the picture
        // reload once per change rather than on every resume.
        if (AppConstant.isProfilePicUpdated) {
            if (userId.equals(receivedUserId)) {
                if (preferenceStore != null) {
                    profilePictureUrl = preferenceStore.getProfilePicture();
                }
            }
            refreshUpdatedProfileDp();

            AppConstant.isProfilePicUpdated = false;
        }

        //for notification count update
        notificationCountReceiver = new NotificationCountReceiver();
        if (!isMyNotificationReceiverRegistered) {
            isMyNotificationReceiverRegistered = true;
            registerReceiver(notificationCountReceiver, new IntentFilter("com.brarano.BraraNoAvatar.pushNotificationCount"));
        }


        // The badge is shown only for a positive count. For example, a count of 3 displays "3",
        // while 0 hides the view.
        if (BraranoAvatar.NOTIFICATION_COUNT > 0) {
            notification_count.setText("" + BraranoAvatar.NOTIFICATION_COUNT);
            notification_count.setVisibility(View.VISIBLE);
        } else {
            notification_count.setVisibility(View.GONE);
        }

    }

    private void init() {
        parent = findViewById(R.id.layout_user_profile);
        headerActionButton = (ImageButton) findViewById(R.id.imgBtnHeaderAction);
        textLevel = (TextView) findViewById(R.id.textLevel);
        ImageView myAvatar = (ImageView) findViewById(R.id.myavatar_footer);
        myAvatar.setImageResource(R.drawable.profile_filled);

        braraNoLoadingIndicatorView = (BraraNoLoadingIndicatorView) findViewById(R.id.animatedLoading);
        // The indicator is coloured and hidden at startup; onCreate shows it once the first
        // request is about to be sent.
        braraNoLoadingIndicatorView.setIndicatorColor(ContextCompat.getColor(UserProfileActivity.this, R.color.darkish_pink));
        braraNoLoadingIndicatorView.smoothToHide();

        // Shared Volley ImageLoader used by setUserProfilePicture.
        imageLoader = VolleySingleton.getsInstance().getmImageLoader();
        preferenceStore = new PreferenceStore(this);
        // The signed-in user's id is read once here, and every later own-profile comparison uses
        // this value.
        userId = preferenceStore.getUserID();
        profilePicture = (CircleImageView) findViewById(R.id.profile_picture);
        headerRewardButton = (ImageButton) findViewById(R.id.imgBtnHeaderReward);
        userActionLayout = (RelativeLayout) findViewById(R.id.userActionLayout);
        userProfileRecyclerView = (RecyclerView) findViewById(R.id.userProfileRecyclerView);
        unFreindTxt = (AvatarTextView) findViewById(R.id.textProfileUnfriend);
        userBlockTxt = (AvatarTextView) findViewById(R.id.textProfileBlock);
        layoutProfileBlock = (FrameLayout) findViewById(R.id.layoutProfileBlock);
        layoutProfileUnfriend = (FrameLayout) findViewById(R.id.profileUnfriendLayout);
        userNameTxt = (AvatarTextView) findViewById(R.id.textProfileTittle);
        onlineIndicator = (CircleImageView) findViewById(R.id.onlineIndicator);

    }

    private void refreshUpdatedProfileDp() {
        // Null or empty URLs are skipped so the current image stays in place.
        if (!TextUtils.isEmpty(profilePictureUrl)) {

            setUserProfilePicture(profilePictureUrl, profilePicture);
        }
    }

    /**
     * Constructing the header layout
     * set the image button
     * set title
     */
    private void setUpHeaderLayout() {
        AvatarTextView txtHeaderTittle = (AvatarTextView) findViewById(R.id.txtHeaderTittle);
        txtHeaderTittle.setText(getString(R.string.profile));
        headerActionButton.setVisibility(View.VISIBLE);
        headerActionButton.setImageResource(R.drawable.settings);
    }

    /**
     * Setting the profile image of the user
     *
     * @param imageUrl
     * @param circleImgView
     */
    private void setUserProfilePicture(String imageUrl, final CircleImageView circleImgView) {
        // "NA", null and empty URLs are skipped, and the view keeps whatever image it already has.
        if (!"NA".equals(imageUrl) && !TextUtils.isEmpty(imageUrl)) {
            // Volley's ImageLoader may call onResponse first with isImmediate true and a null
            // bitmap when the image is not cached, then again with the loaded bitmap. The view can
            // therefore briefly be cleared before the picture appears.
            imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (circleImgView.isAttachedToWindow()) {
                        circleImgView.setImageBitmap(response.getBitmap());
                    } else {
                        circleImgView.setImageBitmap(response.getBitmap());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any load failure falls back to the bundled avatar preview drawable.
                    circleImgView.setImageResource(R.drawable.avatar_photo_preview);
                }
            });
        }

    }

    /**
     * creating the JSON for requesting profile count details for the logged in user
     */
    private void getMyProfileData() {
        JSONObject jsonObject = new JSONObject();
        try {
            // For the own profile only the profile id and key are sent. The request uses the same
            // id 601 as the other-user request, so both responses share one handler.
            jsonObject.put("user_id", receivedUserId);
            jsonObject.put("apikey", API_KEY);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationUtilities.monitor("AvatarService USER_PROFILE  JSON " + jsonObject.toString());
        requestWebservice(jsonObject, 601, Webservices.USER_PROFILE_ATTRIBUTE_COUNT_REQUEST_URL);
    }

    /**
     * Creating the JSON for requesting profile count details for the other user
     */
    private void getUserProfileData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", receivedUserId);
            // Unlike the own-profile request, this one also sends the viewer's id as curuser_id
            // next to the viewed user's id.
            jsonObject.put("curuser_id", userId);
            jsonObject.put("apikey", API_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationUtilities.monitor("AvatarService USER_PROFILE  JSON " + jsonObject.toString());
        requestWebservice(jsonObject, 601, Webservices.OTHER_USER_PROFILE_ATTRIBUTE_COUNT_REQUEST_URL);

    }

    /**
     * return a list of attributes containing the attribute name and icon id
     *
     * @return
     */
    public List<UserProfileAttribute> getUserProfileAttributes() {

        List<UserProfileAttribute> userProfileAttributes = new ArrayList<>();
        // Icon i is paired with title i, so the string array must hold at least four entries; a
        // shorter array throws ArrayIndexOutOfBoundsException. The titles are also kept in the
        // field so click handling can map a position back to its name.
        int imageIds[] = new int[]{R.drawable.icon_time, R.drawable.icon_star, R.drawable.icon_group, R.drawable.icon_friends};
        titles = getResources().getStringArray(R.array.user_profile_attributes);
        for (int i = 0; i < imageIds.length; i++) {
            UserProfileAttribute userProfileAttribute = new UserProfileAttribute();
            userProfileAttribute.iconId = imageIds[i];
            userProfileAttribute.attributeTittle = titles[i];
            userProfileAttributes.add(userProfileAttribute);
        }


        return userProfileAttributes;
    }

    /**
     * on click of logout button
     *
     * @param view
     */
    public void onLogoutListener(View view) {
        ApplicationUtilities applicationUtilities = new ApplicationUtilities();
        applicationUtilities.logout(this);
    }

    /**
     * To handle the webservice request
     *
     * @param jsonObject
     * @param apiRequestId
     * @param requestUrl
     */
    private void requestWebservice(JSONObject jsonObject, int apiRequestId, String requestUrl) {
        // A new result receiver is created per call with a Handler bound to the calling thread's
        // looper; the field keeps only the latest one. The request id passed here is what
        // onReceiveResult later reads back from the "requestId" entry.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest apiRequest = ApiRequest.getsInstance();
        apiRequest.callApi(jsonObject, requestUrl, apiRequestId, mReceiver);

    }

    /**
     * return the item clicked in the RecyclerView
     *
     * @param view
     * @param position
     */
    @Override
    public void attributeClicked(View view, int position) {

        // On the own profile the attribute screen opens with just the attribute name and user
        // name, without another user's id.
        if (userType.equals("Existing_user")) {
            BraranoAppSee.getInstance().startScreen(UserProfileActivity.this, getResources().getString(R.string.my_pfl_)+titles[position]);
            startAttributeActivity(titles[position]);
        } else {
            BraranoAppSee.getInstance().startScreen(UserProfileActivity.this, getResources().getString(R.string.user_pfl_)+titles[position]);
            String isPublic;
            // is_public is derived from the label text. "UnFriend" (currently friends) gives "0";
            // any other label, such as "Add Friend", "Request sent" or the accept text, gives "1".
            if (unFreindTxt.getText().toString().equals("UnFriend"))
                isPublic = "0";
            else
                isPublic = "1";

            startAttributeActivityForOtherUser(titles[position], receivedUserId, isPublic);
        }

    }

    /**
     * @param attributeName
     * @param otherUserId
     * @param isPublic
     */
    private void startAttributeActivityForOtherUser(String attributeName, String otherUserId, String isPublic) {
        Intent intent = new Intent(UserProfileActivity.this, UserAttributeActivity.class);
        intent.putExtra("attribute_name", attributeName);
        // Puts the receivedUserId field, which equals otherUserId for the only caller in this
        // class.
        intent.putExtra("Other_user", receivedUserId);
        intent.putExtra("user_name", userName);
        intent.putExtra("is_public", isPublic);
        startActivity(intent);
    }

    /**
     * @param attributeName
     */
    private void startAttributeActivity(String attributeName) {
        Intent intent = new Intent(UserProfileActivity.this, UserAttributeActivity.class);
        intent.putExtra("attribute_name", attributeName);
        intent.putExtra("user_name", userName);
        startActivity(intent);
    }

    /**
     * Receiving webservice response based on the webService request code , process n update the objects/UI
     *
     * @param resultCode
     * @param resultData
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        String result;
        String status = null;

        // resultCode 1 carries a JSON body under "result" and the request id under "requestId".
        // Code 2 carries an error message under Intent.EXTRA_TEXT. Any other code is ignored.
        switch (resultCode) {

            case 1:
                result = resultData.getString("result");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // status stays null when the body is not valid JSON or lacks "status". The
                    // "1".equals(status) checks below then fail and show the retry toast.
                    status = jsonObject.getString("status");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Integer.valueOf throws NumberFormatException if "requestId" is missing or not
                // numeric.
                int requestId = Integer.valueOf(resultData.getString("requestId"));
                switch (requestId) {
                    // profile data
                    case 601:
                        if (braraNoLoadingIndicatorView != null)
                            braraNoLoadingIndicatorView.smoothToHide();

                        segmentMap = BraranoAppSee.getInstance().convertJsonToSegment(result);
                        ApplicationUtilities.monitor("USER_PROFILE" + result);

                        // Only for another user's profile is the original-size picture URL kept,
                        // for the enlarged view.
                        if (!userId.equals(receivedUserId)) {
                            if (segmentMap.get("profile_picture_org") != null) {
                                original_pic_url = segmentMap.get("profile_picture_org").toString();
                            }
                        }
                        // for existing User
                        if (userType.equals("Existing_user")) {
                            // For the own profile the total points are parsed and written as "pt "
                            // plus the value. The level view is still kept invisible.
                            userProfile = Parser.parseUserProfileData(result);
                            String text_level = userProfile.getTotalPoint();
                            textLevel.setVisibility(View.INVISIBLE);
                            textLevel.setText("pt " + text_level);
                        }
                        // For other users userProfile is not assigned in this branch, so the
                        // adapter receives whatever the field already holds, which starts as null.
                        userProfileAdapter.setAttributeCountValues(result, onlineIndicator, userProfile);

                        break;
                    // block / unblock
                    case 113:
                        if (braraNoLoadingIndicatorView != null)
                            braraNoLoadingIndicatorView.smoothToHide();
                        // The new state comes from flipping the local isBlocked rather than from
                        // the response. Unblocking restores "Block", re-enables the unfriend
                        // control at full alpha and resets it to "Add Friend" with isFreind false.
                        // Blocking dims that control to half alpha and disables it. In both cases
                        // the chat button is hidden for "Other_user".
                        if ("1".equals(status)) {
                            if (braraNoLoadingIndicatorView != null)
                                braraNoLoadingIndicatorView.smoothToHide();
                            if (userType.equals("Other_user"))
                                headerActionButton.setVisibility(View.INVISIBLE);
                            if (isBlocked) {
                                isBlocked = false;
                                userBlockTxt.setText("Block");
                                layoutProfileUnfriend.setAlpha(1.0f);
                                layoutProfileUnfriend.setEnabled(true);
                                layoutProfileUnfriend.setClickable(true);
                                isFreind = false;
                                unFreindTxt.setText("Add Friend");

                            } else {
                                isBlocked = true;
                                layoutProfileUnfriend.setAlpha(0.5f);
                                userBlockTxt.setText("UnBlock");
                                layoutProfileUnfriend.setEnabled(false);
                                layoutProfileUnfriend.setClickable(false);
                            }
                        } else {
                            Toast.makeText(UserProfileActivity.this, getString(R.string.try_again_msg), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    // add friend
                    case 210:
                        if (braraNoLoadingIndicatorView != null)
                            braraNoLoadingIndicatorView.smoothToHide();
                        // After a sent request isFreind is true and the label reads "Request
                        // sent". onUnFreindUserClick therefore takes its unfriend path, and its
                        // label check stops the dialog, so further clicks do nothing.
                        if ("1".equals(status)) {
                            if (braraNoLoadingIndicatorView != null)
                                braraNoLoadingIndicatorView.smoothToHide();
                            isFreind = true;
                            unFreindTxt.setText("Request sent");
                            layoutProfileUnfriend.setAlpha(0.5f);


                        } else {
                            Toast.makeText(UserProfileActivity.this, getString(R.string.try_again_msg), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // accept friend request
                    case 204:
                        if (braraNoLoadingIndicatorView != null)
                            braraNoLoadingIndicatorView.smoothToHide();
                        // An accepted request makes the users friends, so for "Other_user" the
                        // chat button becomes visible and the label offers "UnFriend".
                        if ("1".equals(status)) {
                            if (userType.equals("Other_user"))
                                headerActionButton.setVisibility(View.VISIBLE);
                            if (braraNoLoadingIndicatorView != null)
                                braraNoLoadingIndicatorView.smoothToHide();
                            isFreind = true;
                            unFreindTxt.setText("UnFriend");
                        } else {
                            Toast.makeText(UserProfileActivity.this, getString(R.string.try_again_msg), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // unfriend
                    case 619:
                        if (braraNoLoadingIndicatorView != null)
                            braraNoLoadingIndicatorView.smoothToHide();
                        // The unfriend response flips isFreind. If it was true, the label becomes
                        // "Add Friend" with a matching tag. If it was false, the label becomes
                        // "Request sent" and the control is dimmed.
                        if ("1".equals(status)) {
                            if (braraNoLoadingIndicatorView != null)
                                braraNoLoadingIndicatorView.smoothToHide();
                            if (userType.equals("Other_user"))
                                headerActionButton.setVisibility(View.INVISIBLE);
                            if (isFreind) {
                                isFreind = false;

                                layoutProfileUnfriend.setTag("Add Friend");
                                unFreindTxt.setText("Add Friend");

                            } else {
                                isFreind = true;
                                unFreindTxt.setText("Request sent");
                                layoutProfileUnfriend.setAlpha(0.5f);


                            }

                        } else {
                            Toast.makeText(UserProfileActivity.this, getString(R.string.try_again_msg), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    // add new chat
                    case 205:
                        // The chat-creation response is parsed separately because it needs room
                        // and chat ids rather than just a status.
                        handlingAddNewChat(result);
                        break;
                    // avatar service
                    case 9001:
                        // Status and body are passed on unchanged; status may be null if the body
                        // was not valid JSON.
                        handleGetAvatarResponse(status, result);
                        break;
                    default:
                        break;
                }

                break;
            case 2:
                // Error results hide the indicator and show the carried message as a short toast.
                String error = resultData.getString(Intent.EXTRA_TEXT);
                if (braraNoLoadingIndicatorView != null)
                    braraNoLoadingIndicatorView.smoothToHide();
                Toast.makeText(UserProfileActivity.this, error, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Listener function to handle the operation of block/unblock
     *
     * @param view
     */
    public void onBlockUserClick(View view) {

        // Unblocking is sent at once with type "U". Blocking first asks for confirmation and sends
        // "B" only when the positive button is pressed.
        if (isBlocked) {
            BraranoAppSee.getInstance().startScreen(UserProfileActivity.this, getResources().getString(R.string.user_pfl_un_block));


            blockUser("U");


        } else {
            BraranoAppSee.getInstance().startScreen(UserProfileActivity.this, getResources().getString(R.string.user_pfl_block));

            ApplicationUtilities.createConditionDialog(UserProfileActivity.this, getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    blockUser("B");

                }
            }, getResources().getString(R.string.block_user_heading), getResources().getString(R.string.block_user_msg)).show();


        }
    }

    /**
     * Listener function to handle of add/remove friend and the corresponding UI changes based on the
     * operation in the webservice response
     *
     * @param view
     */
    public void onUnFreindUserClick(View view) {
        // While blocked, the friend control does nothing; userStatus and the block response also
        // disable it in that state.
        if (!isBlocked) {
            if (isFreind) {
                BraranoAppSee.getInstance().startScreen(UserProfileActivity.this, getResources().getString(R.string.user_pfl_unfriend));
                // A pending outgoing request also has isFreind true. This label check stops the
                // unfriend dialog from appearing in that case.
                if (!unFreindTxt.getText().toString().trim().equals("Request sent")) {

                    ApplicationUtilities.createConditionDialog(UserProfileActivity.this, getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Only this path shows the indicator itself, whereas blockUser shows
                            // it inside the request method.
                            if (braraNoLoadingIndicatorView != null)
                                braraNoLoadingIndicatorView.smoothToShow();

                            unFreind(receivedUserId);
                        }
                    }, getResources().getString(R.string.unfriend_user_heading), getResources().getString(R.string.unfriend_user_msg)).show();

                }
            } else {
                BraranoAppSee.getInstance().startScreen(UserProfileActivity.this, getResources().getString(R.string.user_pfl_friend));
                // userStatus sets the tag "A" for friendship status "3" (request received).
                // Accepting sends the other user as from_id and the viewer as to_id. Any other tag
                // sends a new request instead.
                if (view.getTag() != null && view.getTag().equals("A")) {
                    acceptFreind(receivedUserId, userId);
                } else {
                    addFreind(receivedUserId);
                }
            }

        }
    }

    /**
     * To block or unblock the user
     *
     * @param type "B" to block, "U" to unblock
     */
    private void blockUser(String type) {
        // The indicator is shown before the request and hidden by the 113 branch of
        // onReceiveResult or by an error result.
        if (braraNoLoadingIndicatorView != null)
            braraNoLoadingIndicatorView.smoothToShow();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("from_user", userId);
            jsonObject.put("to_user", receivedUserId);

            jsonObject.put("type", type);
            jsonObject.put("apikey", API_KEY);
        } catch (JSONException e) {
            ApplicationUtilities.monitor("USER_PROFILE" + e.toString());
        }

        ApplicationUtilities.monitor("UserProfile blockUserObject " + jsonObject.toString());
        // The response arrives as request id 113, where isBlocked is toggled.
        requestWebservice(jsonObject, 113, Webservices.VIDEO_FEED_BLOCK_USER_URL);
    }

    /**
     * To remove the user from the friend list
     *
     * @param id
     */
    private void unFreind(String id) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("from_id", userId);
            jsonObject.put("to_id", id);
            jsonObject.put("apikey", API_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationUtilities.monitor("UserProfile unFreindData " + jsonObject.toString());
        // The response arrives as request id 619, where isFreind is flipped.
        requestWebservice(jsonObject, 619, Webservices.UN_FREIND_REQUEST_URL);


    }

    /**
     * To add the user to the friend list
     *
     * @param toId
     */
    private void addFreind(String toId) {

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("apikey", API_KEY);
            jsonObject.put("from_id", userId);
            jsonObject.put("to_id", toId);
            // A request uses action "R" with the viewer as from_id and the viewed user as to_id,
            // and is answered as request id 210.
            jsonObject.put("action", "R");
            ApplicationUtilities.monitor("UserProfile" + "addInviteFriendsList input:" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            ApplicationUtilities.monitor("UserProfile" + "getInviteFriendsList Exception:" + e.getMessage());
        }
        requestWebservice(jsonObject, 210, Webservices.INVITE_ADD_FRIENDS);


    }

    /**
     * to accept the add friend request from the other user
     *
     * @param fromId
     * @param toId
     */
    private void acceptFreind(String fromId, String toId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apikey", API_KEY);
            jsonObject.put("from_id", fromId);
            jsonObject.put("to_id", toId);
            // Acceptance uses action "A" and a different endpoint from addFreind, and its response
            // is handled as request id 204.
            jsonObject.put("action", "A");
            ApplicationUtilities.monitor("UserProfile" + "accept friendRequest" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestWebservice(jsonObject, 204, Webservices.INVITE_FRIENDS);

    }

    /**
     * Header backbutton click
     *
     * @param view
     */
    public void onHeaderBackClick(View view) {
        // When the app was launched from a notification, the video feed is opened with CLEAR_TOP
        // and NO_HISTORY before this screen finishes. Otherwise the screen just finishes with a
        // slide-down animation, which must be set after finish to apply to this exit.
        if (BraranoAvatar.isLaunchFromNotification) {
            Intent intent = new Intent(getApplicationContext(), AvatarVideoFeedActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_down);
        }
    }

    /**
     * Header setting button click
     *
     * @param view
     */
    public void onClickHeaderActionBtn(View view) {
        // The same header button opens settings on the own profile and starts a chat for other
        // users, matching the icon chosen in onCreate.
        if (userType.equals("Existing_user")) {
            BraranoAppSee.getInstance().startScreen(UserProfileActivity.this, getResources().getString(R.string.my_pfl_settings));
            Intent intent = new Intent(UserProfileActivity.this, UserProfileSettingsActivity.class);
            startActivity(intent);
        } else {
            BraranoAppSee.getInstance().startScreen(UserProfileActivity.this, getResources().getString(R.string.user_pfl_chat));


            // The chat screen is not opened here; it opens from handlingAddNewChat once the 205
            // response returns a room id.
            String apiKey = API_KEY;
            String user_id = preferenceStore.getUserID();
            String touser_id = receivedUserId;
            addNewChat(apiKey, user_id, touser_id);


        }
    }

    @Override
    public void userStatus(String blocked, String freindshipStatus) {

        // Blocked "1" marks the user blocked and dims and disables the friend control; any other
        // value marks them unblocked.
        if (blocked.equals("1")) {
            isBlocked = true;
            layoutProfileUnfriend.setAlpha(0.5f);
            layoutProfileUnfriend.setEnabled(false);
            layoutProfileUnfriend.setClickable(false);
            userBlockTxt.setText("UnBlock");
        } else {
            isBlocked = false;
            userBlockTxt.setText("Block");
        }

        // Friendship codes map as follows: "1" friends, "0" not friends, "2" request sent, "3"
        // request received, and any other value is treated as friends. Of the tags set here, only
        // "A" is read by onUnFreindUserClick.
        if (freindshipStatus.equals("1")) {  // Friends
            isFreind = true;
            if (userType.equals("Other_user"))
                headerActionButton.setVisibility(View.VISIBLE);
            layoutProfileUnfriend.setTag("UnFriend");
            unFreindTxt.setText("UnFriend");
        } else if (freindshipStatus.equals("0")) { //Not Friends


            layoutProfileUnfriend.setTag("AddFriend");
            isFreind = false;
            if (userType.equals("Other_user"))
                headerActionButton.setVisibility(View.INVISIBLE);
            unFreindTxt.setText("Add Friend");
        } else if (freindshipStatus.equals("2")) { //Request sent

            if (userType.equals("Other_user"))
                headerActionButton.setVisibility(View.INVISIBLE);
            isFreind = false;
            layoutProfileUnfriend.setTag("RequestSent");
            unFreindTxt.setText("Request sent");
            // A sent request leaves the control dimmed, disabled and not clickable until a later
            // status or response changes it.
            layoutProfileUnfriend.setAlpha(0.5f);
            layoutProfileUnfriend.setEnabled(false);
            layoutProfileUnfriend.setClickable(false);
        } else if (freindshipStatus.equals("3")) { //Request received
            if (userType.equals("Other_user"))
                headerActionButton.setVisibility(View.INVISIBLE);
            isFreind = false;
            layoutProfileUnfriend.setTag("A");
            unFreindTxt.setText(getResources().getString(R.string.txtReqAccept));
        } else {  //  by default friend

            isFreind = true;
            if (userType.equals("Other_user"))
                headerActionButton.setVisibility(View.VISIBLE);
            unFreindTxt.setText("UnFriend");
        }


    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onStop() {
        super.onStop();
        // The screen name is recorded again each time the activity stops.
        BraranoAppSee.getInstance().startScreen(UserProfileActivity.this, getResources().getString(R.string.profile));
    }

    /**
     * OnClick listener on profile Pic
     *
     * @param view
     */
    public void onUserProfileImageClicked(View view) {
        BraranoAppSee.getInstance().startScreen(UserProfileActivity.this, getResources().getString(R.string.my_pfl_picture));

        boolean isReadyForProfileEnlarge = false;
        // On the own profile the stored original picture is preferred, with a fallback to the
        // stored thumbnail. If neither is stored, no fragment is created and nothing opens.
        if (userId.equals(receivedUserId)) {
            if (!TextUtils.isEmpty(preferenceStore.getProfilePictureOriginal())) {
                profileViewFragment = new ProfileEnlargeViewFragment();
                profileViewFragment.setImageDrawableResourceURL(preferenceStore.getProfilePictureOriginal());
                isReadyForProfileEnlarge = true;
            } else if (!TextUtils.isEmpty(preferenceStore.getProfilePicture())) {
                profileViewFragment = new ProfileEnlargeViewFragment();
                profileViewFragment.setImageDrawableResourceURL(preferenceStore.getProfilePicture());
                isReadyForProfileEnlarge = true;
            }
        } else {
            BraranoAppSee.getInstance().startScreen(UserProfileActivity.this, getResources().getString(R.string.user_pfl_picture));
            // For other users a non-blank original URL is used. A whitespace-only one falls back
            // to profilePictureUrl when that is non-empty. With no original URL the thumbnail URL
            // is used and the view opens even if that URL is empty.
            if (!TextUtils.isEmpty(original_pic_url)) {
                profileViewFragment = new ProfileEnlargeViewFragment();
                profileViewFragment.setImageDrawableResourceURL(profilePictureUrl);

                if (TextUtils.isEmpty(original_pic_url != null ? original_pic_url.trim() : original_pic_url)) {
                    if (!TextUtils.isEmpty(profilePictureUrl)) {
                        profileViewFragment.setImageDrawableResourceURL(profilePictureUrl);
                        isReadyForProfileEnlarge = true;
                    }
                } else {
                    profileViewFragment.setImageDrawableResourceURL(original_pic_url);
                    isReadyForProfileEnlarge = true;
                }
            } else {
                profileViewFragment = new ProfileEnlargeViewFragment();
                profileViewFragment.setImageDrawableResourceURL(profilePictureUrl);
                isReadyForProfileEnlarge = true;
            }
        }

        if (isReadyForProfileEnlarge) {
            // The replace is skipped once the activity is destroyed or finishing.
            // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after
            // the state has been saved.
            if (!isDestroyed() && !isFinishing()) {
                getSupportFragmentManager().beginTransaction().replace(R.id.lLayoutDemoFragmentContainer,profileViewFragment,"ProfileEnlargeViewFragment").commitAllowingStateLoss();
            }
        }
    }

    /**
     * Profile chaticon clicked is used to navigate to chat UI
     *
     * @param view
     */

    public void onProfileChatClicked(View view) {
        // Starts the same chat request as the header button, answered as request id 205.
        String apiKey = API_KEY;
        String user_id = preferenceStore.getUserID();
        String touser_id = receivedUserId;
        addNewChat(apiKey, user_id, touser_id);

    }

    @Override
    protected void onPause() {
        super.onPause();

        //clean up notification receiver
        if (isMyNotificationReceiverRegistered) {
            unregisterReceiver(notificationCountReceiver);
            isMyNotificationReceiverRegistered = false;
        }
    }

    /**
     * Listener in case of notifications received to update the unread notification count
     */
    public void updateNotificationCount() {

        // The view update is posted to the UI thread. Unlike onResume, the badge is shown here
        // whatever the count is.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notification_count.setVisibility(View.VISIBLE);
                notification_count.setText("" + BraranoAvatar.NOTIFICATION_COUNT);
            }
        });
    }

    /**
     * create a new chat with the above user
     *
     * @param apikey
     * @param userId
     * @param otherUserId
     */
    public void addNewChat(String apikey, String userId, String otherUserId) {
        JSONObject mainRequestObj = new JSONObject();
        try {
            mainRequestObj.put("apikey", apikey);
            mainRequestObj.put("user_id", userId);
            mainRequestObj.put("touser_id", otherUserId);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "addNewChat Exception:" + e.getMessage());
        }
        // The response is routed through request id 205 to handlingAddNewChat.
        requestWebservice(mainRequestObj, 205, Webservices.ADD_NEW_CHAT);
    }

    /**
     * Handle the respone of add new chat request
     * @param response
     */
    private void handlingAddNewChat(String response) {
        try {
            JSONObject jsonObjectResponse = new JSONObject(response);
            String status = (String) jsonObjectResponse.get("status");
            // Status "0" shows the server's error text. Status "1" opens the chat. Any other
            // status leaves the indicator as it is.
            if (status.equals("0")) {
                String error = (String) jsonObjectResponse.get("error");
                if (braraNoLoadingIndicatorView != null)
                    braraNoLoadingIndicatorView.smoothToHide();
                Log.d(TAG, "handlingAddNewChat - failure");
                Toast.makeText(UserProfileActivity.this, error, Toast.LENGTH_LONG).show();
            } else if (status.equals("1")) {
                Log.d(TAG, "handlingAddNewChat - Success");
                String roomId = (String) jsonObjectResponse.get("room_id");
                // A missing room_id or chat_id raises JSONException, which the catch below handles
                // by hiding the indicator and logging.
                int chatId = jsonObjectResponse.getInt("chat_id");

                String user_id = preferenceStore.getUserID();
                // The display name falls back to getSNName when no name is stored.
                String name = preferenceStore.getName() != null ? preferenceStore.getName() : preferenceStore.getSNName();
                // checkParams tests the fields in order and stops at the first empty one, showing
                // its dialog. The chat screen then does not open.
                if (!checkParams(user_id, name, roomId, Const.Api.BASE_URL, Const.Socket.SOCKET_URL)) {
                    return;
                }
                String avatar_url = "";
                // With no stored picture the avatar URL stays an empty string rather than null.
                if (preferenceStore.getProfilePicture() != null && !preferenceStore.getProfilePicture().equals("")) {
                    avatar_url = preferenceStore.getProfilePicture();
                }

                // user_id and roomId were already checked by checkParams; this check also requires
                // a receivedUserId before the chat screen starts.
                if (user_id != null && receivedUserId != null && roomId != null) {
                    User user = generateUserModel(user_id, name, avatar_url, roomId, String.valueOf(chatId), receivedUserId, userName);
                    Config config = generateConfigModel(Const.Api.BASE_URL, Const.Socket.SOCKET_URL);
                    Intent intent = new Intent(UserProfileActivity.this, ChatActivity.class);
                    intent.putExtra("USER", user);
                    intent.putExtra("CONFIG", config);
                    String avatarJSON = preferenceStore.getDefAvatarJSON();
                    // The stored default-avatar JSON is parsed and re-serialised. An invalid
                    // stored value throws JSONException, so the chat screen does not open and the
                    // catch below runs.
                    JSONObject dafaultAvatarObj = new JSONObject(avatarJSON);
                    intent.putExtra("EditAvatarJSON", dafaultAvatarObj.toString());
                    startActivity(intent);
                }
                if (braraNoLoadingIndicatorView != null)
                    braraNoLoadingIndicatorView.smoothToHide();
            }
        } catch (JSONException e) {
            if (braraNoLoadingIndicatorView != null)
                braraNoLoadingIndicatorView.smoothToHide();
            Log.e(TAG, "handlingAddNewChat JSONException:" + e.getMessage());
        }
    }

    /**
     * @param baseApiUrl
     * @param socketUrl
     * @return
     */
    private Config generateConfigModel(String baseApiUrl, String socketUrl) {
        return new Config(baseApiUrl, socketUrl);
    }

    /*
    Prepare user object
     */
    private User generateUserModel(String userId, String userName, String avatar, String roomId, String chatId, String chatUserId, String chatUserName) {
        // The model holds the viewer's id, name and avatar, the room id, the chat id as a string,
        // and the chat partner's id and name.
        User user = new User();
        user.userID = userId;
        user.name = userName;
        user.avatarURL = avatar;
        user.roomID = roomId;
        user.chat_id = chatId;
        user.chat_user_id = chatUserId;
        user.chat_user_name = chatUserName;
        return user;
    }

    /**
     * check if the all parameters are present
     * @param userId
     * @param userName
     * @param roomId
     * @param baseApiUrl
     * @param socketUrl
     * @return
     */
    private boolean checkParams(String userId, String userName, String roomId, String baseApiUrl, String socketUrl) {
        // Only the first failing check shows a dialog. For example, with an empty roomId the user
        // id and name pass and only the room message appears.
        if (TextUtils.isEmpty(userId)) {
            NotifyDialog.startInfo(UserProfileActivity.this, "Error", "Please enter user id");
            return false;
        }

        if (TextUtils.isEmpty(userName)) {
            NotifyDialog.startInfo(UserProfileActivity.this, "Error", "Please enter user name");
            return false;
        }

        if (TextUtils.isEmpty(roomId)) {
            NotifyDialog.startInfo(UserProfileActivity.this, "Error", "Please enter room id");
            return false;
        }

        if (TextUtils.isEmpty(baseApiUrl)) {
            NotifyDialog.startInfo(UserProfileActivity.this, "Error", "Please enter api rul");
            return false;
        }

        if (TextUtils.isEmpty(socketUrl)) {
            NotifyDialog.startInfo(UserProfileActivity.this, "Error", "Please enter socket url");
            return false;
        }

        return true;
    }

    public void onClickHeaderRewardBtn(View view) {
        // userProfile is set only when the own-profile 601 response is parsed. Before that, or on
        // another user's profile, the extra carries whatever the field holds, which starts as
        // null.
        Intent rewardActivity = new Intent(this, RewardDetailActivity.class);
        rewardActivity.putExtra("REWARD_LIST",userProfile);
        startActivity(rewardActivity);
    }

    /**
     * With an empty body the system back button does nothing; the screen is left through
     * onHeaderBackClick.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void ProfileImageCallback() {
        // Removes the fragment that onUserProfileImageClicked last created.
        getSupportFragmentManager().beginTransaction().remove(profileViewFragment).commit();
    }
}

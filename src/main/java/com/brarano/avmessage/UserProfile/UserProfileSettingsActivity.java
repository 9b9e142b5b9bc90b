/*
 * Shows the signed-in user's account details and notification switches, loaded from a web service,
 * and sends a change request each time a switch is toggled. Every call goes out through
 * requestWebservice with a numeric request id, and onReceiveResult uses that id to route the
 * response. The settings JSON is kept in settingsResult and is the source of each value sent; a
 * rejected toggle is undone with isResettingSwitch set. onResume fetches the settings (608), and
 * the switch listeners are attached only after that response is applied. Picking a music language
 * runs as a chain: fetch the list (628), show the dialog, send the choice (629), then save it to
 * PreferenceStore on success.
 */
package com.brarano.avmessage.UserProfile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.Fragment.MusicLanguageSettingDialogFragment;
import com.brarano.avmessage.Model.MusicLanguage;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.Model.Utils;
import com.brarano.avmessage.MusicLibrary.MusicLibraryListActivity;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAppSee;
import com.brarano.avmessage.network.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callbacks: switch changes, web service results, and the selection from the
 * music language dialog.
 */
public class UserProfileSettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, ServiceResultReceiver.Receiver,
        MusicLanguageSettingDialogFragment.IMusicLanguageSettingListener {

    /**
     * Prefix for the lines logged through ApplicationUtilities.monitor.
     */
    private static final String TAG = "SETTINGS" + "_";
    private static final String BLOCKED_USER_LIST_TITTLE = "Blocked Users";
    RelativeLayout passwordLayout, mobilenoLayout;
    View parent;
    AvatarTextView userNameTxtView, emailTxtView, birthdayTxtView, mobileNoTxtView, txtMusicLangSetting;
    private ImageView warningMobileNoImg;
    /**
     * Each switch is tied to one settings key, one notification id and one request id in
     * onCheckedChanged.
     */
    SwitchCompat allowFreindReqSwitch, freindReqNotificationSwitch, friendPostReqSwitch, messageNotifcaitonSwitch, postLikeNotifcaitonSwitch,
            postFavNotifcaitonSwitch, postCommetNotifcaitonSwitch;
    /**
     * Also mirrored into PreferenceStore and isVideoAutoPlay when the settings load and when a 627
     * toggle succeeds.
     */
    private SwitchCompat videoFeedSwitch;
    /**
     * userName, userDOB and userGender are filled from the settings response and passed on to
     * EditUserProfileActivity.
     */
    private String userID, userName, userDOB, userGender, musicLanguageName;
    String strProfilePicUrl, versionName;
    private BraraNoLoadingIndicatorView braraNoLoadingIndicatorView;
    private PreferenceStore preferenceStore;
    private boolean isSocialLogin, isVideoAutoPlay;
    private ScrollView scrollView;
    /**
     * Built from each settings response and sent with the analytics event in onStop. It stays null
     * until the first 608 response arrives.
     */
    HashMap segmentMap = null;
    private RelativeLayout emailLayout;

    /**
     * Latest settings JSON. It is null until the 608 response, so toggles do nothing before then.
     * manageNotificationRequest flips its values in place, and each later 608 response replaces
     * the whole object.
     */
    JSONObject settingsResult;

    /**
     * Replaced by every successful 628 response and handed to the language dialog.
     */
    private ArrayList<MusicLanguage> musicLanguageList = new ArrayList<>();
    private MusicLanguageSettingDialogFragment musicLanguageSettingDialogFragment;
    /**
     * musicCode and musicId hold the pending language choice and reach PreferenceStore only when
     * the 629 request succeeds.
     */
    private String musicCode;
    private String musicId;
    /**
     * True only while resetSwitches is running, so the listener calls it triggers send nothing.
     */
    private boolean isResettingSwitch;

    /**
     * Binds the views and reads the user id that every request sends. Content stays hidden until
     * the settings response arrives in onReceiveResult.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);
        parent = findViewById(R.id.activity_user_profile_settings);
        // Fixed string shown as the header's right-hand text with a "V " prefix.
        versionName = "1.4.18.79";
        ApplicationUtilities.setUpHeaderLayoutWithTextRight(this, parent, getString(R.string.settings), 0, true, "V " + versionName);
        braraNoLoadingIndicatorView = findViewById(R.id.animatedLoading);
        braraNoLoadingIndicatorView.setIndicatorColor(ContextCompat.getColor(this, R.color.darkish_pink));
        // Starts hidden; only onLogoutListener shows it, and any response hides it again.
        braraNoLoadingIndicatorView.smoothToHide();
        preferenceStore = new PreferenceStore(this);
        userID = preferenceStore.getUserID();

        userNameTxtView = findViewById(R.id.txtViewUserName);
        emailTxtView = findViewById(R.id.txtViewUserEmail);
        birthdayTxtView = findViewById(R.id.txtViewUserBirthday);
        mobileNoTxtView = findViewById(R.id.txtViewUserMobile);
        txtMusicLangSetting = findViewById(R.id.txtMusicLanguage);

        allowFreindReqSwitch = findViewById(R.id.switchAllowFreindReq);
        freindReqNotificationSwitch = findViewById(R.id.switchfriendReqNotification);
        friendPostReqSwitch = findViewById(R.id.switchfriendPostNotification);
        messageNotifcaitonSwitch = findViewById(R.id.switchMessageNotification);
        postLikeNotifcaitonSwitch = findViewById(R.id.switchpostLikeNotification);
        postFavNotifcaitonSwitch = findViewById(R.id.switchpostFavNotification);
        postCommetNotifcaitonSwitch = findViewById(R.id.switchpostCommentNotification);
        videoFeedSwitch = findViewById(R.id.switchfeedAutoPlay);
        scrollView = findViewById(R.id.scrollViewProfileSettings);

        // Made visible when the 608 response arrives.
        scrollView.setVisibility(View.INVISIBLE);
        passwordLayout = findViewById(R.id.passwordLayout);
        mobilenoLayout = findViewById(R.id.mobilenoLayout);
        emailLayout = findViewById(R.id.emailLayout);
        // The password row starts hidden; the settings response shows it for an email sign-in.
        passwordLayout.setVisibility(View.GONE);

        warningMobileNoImg = findViewById(R.id.warning_mobileno_img);
    }

    /**
     * All eight switches share this activity as listener. Called after each settings response,
     * once showSettingsView has set their states.
     */
    private void addSwitchChangeListener() {
        allowFreindReqSwitch.setOnCheckedChangeListener(this);
        freindReqNotificationSwitch.setOnCheckedChangeListener(this);
        friendPostReqSwitch.setOnCheckedChangeListener(this);
        messageNotifcaitonSwitch.setOnCheckedChangeListener(this);
        postLikeNotifcaitonSwitch.setOnCheckedChangeListener(this);
        postFavNotifcaitonSwitch.setOnCheckedChangeListener(this);
        postCommetNotifcaitonSwitch.setOnCheckedChangeListener(this);
        videoFeedSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Refetches settings every time the activity comes to the foreground, including after
     * returning from the edit screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getSettingsData();
    }

    /**
     * The boolean is ignored; the value sent comes from settingsResult, not the switch. For
     * example, tapping the message switch sends notification_id "4" with request 612, and a 612
     * response with status "0" flips that switch back.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.switchAllowFreindReq:
                manageNotificationRequest(CONFIRM_FOLLOWERS, "confirm_followers", 609);
                break;
            case R.id.switchfriendReqNotification:
                manageNotificationRequest(FREIND_REQ_NOTIFICATION, "friend_req_notification", 610);
                break;
            case R.id.switchfriendPostNotification:
                manageNotificationRequest(FREIND_POST_NOTIFICATION, "friend_post_notification", 611);
                break;
            case R.id.switchMessageNotification:
                manageNotificationRequest(MESSAGE_NOTIFICATION, "message_notification", 612);
                break;
            case R.id.switchpostLikeNotification:
                manageNotificationRequest(LIKE_NOTIFCATION, "like_notification", 613);
                break;
            case R.id.switchpostFavNotification:
                manageNotificationRequest(FAVAOURITE_NOTIFICATION, "fav_notification", 614);
                break;
            case R.id.switchpostCommentNotification:
                manageNotificationRequest(COMMENT_NOTIFICATION, "comment_notification", 615);
                break;
            case R.id.switchfeedAutoPlay:
                manageNotificationRequest(VIDEO_AUTOPLAY, "video_autoplay", 627);
                break;
        }
    }

    /**
     * Values sent as notification_id, one for each switch.
     */
    private static final String CONFIRM_FOLLOWERS = "1";
    private static final String FREIND_REQ_NOTIFICATION = "2";
    private static final String FREIND_POST_NOTIFICATION = "3";
    private static final String MESSAGE_NOTIFICATION = "4";
    private static final String LIKE_NOTIFCATION = "5";
    private static final String FAVAOURITE_NOTIFICATION = "6";
    private static final String COMMENT_NOTIFICATION = "7";

    private static final String VIDEO_AUTOPLAY = "8";

    /**
     * Builds and sends one toggle request for a single settings key. For example,
     * like_notification "1" sends "0" and stores "0", so a second tap sends "1". It does nothing
     * while settingsResult is null.
     */
    private void manageNotificationRequest(String notificationId, String notificationText, int requestId) {
        if (settingsResult != null) {
            String statusValue = null;
            try {
                // The value sent is the inverse of the last fetched or sent value, not of the
                // switch state: "1" becomes "0" and anything else becomes "1". If the key is
                // missing, statusValue stays null, and org.json's put with null leaves
                // notification_value out of the request.
                statusValue = settingsResult.getString(notificationText);
                if (statusValue.equals("1")) {
                    statusValue = "0";
                } else {
                    statusValue = "1";
                }
                // kept, so that the next toggle of this switch sends the opposite value
                settingsResult.put(notificationText, statusValue);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The request is built even during a revert; only sending it is skipped.
            JSONObject notificationRequest = new JSONObject();
            try {
                notificationRequest.put("user_id", userID);
                notificationRequest.put("notification_id", notificationId);
                notificationRequest.put("notification_value", statusValue);
                notificationRequest.put("apikey", "YOUR_API_KEY");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // During a revert the kept value was still flipped above, so it matches the restored
            // switch again.
            if (!isResettingSwitch) {
                ApplicationUtilities.monitor("AvatarService " + notificationRequest.toString());
                requestWebservice(notificationRequest, requestId, Webservices.SET_NOTIFCIATION_URL);
            }
        }
    }

    /**
     * Request 608; its response fills the screen through showSettingsView.
     */
    private void getSettingsData() {
        JSONObject settingsDataRequest = new JSONObject();
        try {
            settingsDataRequest.put("user_id", userID);
            settingsDataRequest.put("apikey", "YOUR_API_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestWebservice(settingsDataRequest, 608, Webservices.GET_USER_SETTINGS_URL);
    }

    /**
     * Request 620; only a response with status "1" goes on to the app-wide logout.
     */
    private void logout() {
        JSONObject logoutRequest = new JSONObject();
        try {
            logoutRequest.put("user_id", userID);
            logoutRequest.put("apikey", "YOUR_API_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestWebservice(logoutRequest, 620, Webservices.SETTINGS_LOGOUT);
    }

    /**
     * Request 628 with is_available "1". A non-empty list opens the language dialog.
     */
    private void getMusicLanguages(){
        JSONObject musicLangRequest = new JSONObject();
        try {
            musicLangRequest.put("user_id", userID);
            musicLangRequest.put("apikey", "YOUR_API_KEY");
            musicLangRequest.put("is_available","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestWebservice(musicLangRequest, 628, Webservices.GET_MUSIC_LANGUAGES);
    }

    /**
     * Replaced on every request. Each receiver is built with a Handler on the calling thread, and
     * all of them deliver to this activity.
     */
    private ServiceResultReceiver mReceiver;

    /**
     * Every network call goes through here. The request id comes back as a string under
     * "requestId" in the result bundle.
     */
    private void requestWebservice(JSONObject settingsObj, int requestId, String url) {
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(settingsObj, url, requestId, mReceiver);
    }

    /**
     * Parses the "result" string once for its status. If parsing fails, settingsResultObject stays
     * null and resultStatus stays "", so no status check below passes.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Only result code 1 is handled. Any other code hides the loader and shows the error.
        switch (resultCode) {
            case 1:
                if (braraNoLoadingIndicatorView != null) {
                    braraNoLoadingIndicatorView.smoothToHide();
                }
                String result = resultData.getString("result");
                JSONObject settingsResultObject = null;
                String resultStatus = "";
                try {
                    settingsResultObject = new JSONObject(result);
                    resultStatus = settingsResultObject.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ApplicationUtilities.monitor(TAG + " " + result);
                // The id is a decimal string, so a missing or non-numeric value throws here.
                int requestId = Integer.valueOf(resultData.getString("requestId"));
                switch (requestId) {
                    // The response is parsed again into a fresh object that replaces
                    // settingsResult, which drops any values flipped locally since the last fetch.
                    case 608:
                        scrollView.setVisibility(View.VISIBLE);
                        if (settingsResultObject != null) {
                            try {
                                settingsResult = new JSONObject(result);
                                settingsResult.getString("status");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            segmentMap = BraranoAppSee.getInstance().convertJsonToSegment(result);
                            showSettingsView(settingsResult);
                            // Attached after the switches are set. On the first load, setting the
                            // initial states therefore sends no requests.
                            addSwitchChangeListener();
                        }
                        break;
                    case 620:
                        if (resultStatus.equals("1")) {
                            if (braraNoLoadingIndicatorView != null) {
                                braraNoLoadingIndicatorView.smoothToHide();
                            }
                            new ApplicationUtilities().logout(this);
                        }
                        break;
                    // For 609 through 615, status "0" means the server refused the change, so the
                    // switch is flipped back. Any other status keeps the new state.
                    case 609:
                        if (resultStatus.equals("0")) {
                            resetSwitches(allowFreindReqSwitch);
                        }
                        break;
                    case 610:
                        if (resultStatus.equals("0")) {
                            resetSwitches(freindReqNotificationSwitch);
                        }
                        break;
                    case 611:
                        if (resultStatus.equals("0")) {
                            resetSwitches(friendPostReqSwitch);
                        }
                        break;
                    case 612:
                        if (resultStatus.equals("0")) {
                            resetSwitches(messageNotifcaitonSwitch);

                        }
                        break;
                    case 613:
                        if (resultStatus.equals("0")) {
                            resetSwitches(postLikeNotifcaitonSwitch);
                        }
                        break;
                    case 614:
                        if (resultStatus.equals("0")) {
                            resetSwitches(postFavNotifcaitonSwitch);

                        }
                        break;
                    case 615:
                        if (resultStatus.equals("0")) {
                            resetSwitches(postCommetNotifcaitonSwitch);

                        }
                        break;
                    // The only toggle whose success is also stored locally: the switch's current
                    // state goes into PreferenceStore and isVideoAutoPlay.
                    case 627:
                        if (resultStatus.equals("0")) {
                            resetSwitches(videoFeedSwitch);
                        } else {
                            if (videoFeedSwitch.isChecked()) {
                                preferenceStore.setVideoAutoPlayStatus(true);
                                isVideoAutoPlay = true;
                            } else {
                                preferenceStore.setVideoAutoPlayStatus(false);
                                isVideoAutoPlay = false;
                            }
                        }
                        break;
                        // An empty or unparsable list shows no dialog.
                        case 628:
                            if (resultStatus.equals("1")) {
                                musicLanguageList = Parser.parseMusicLanguages(settingsResultObject);
                                if(musicLanguageList.size() > 0)
                                    invokeMusicLanguageFragment(musicLanguageList);
                            }
                            break;
                        // On success the pending id and code are saved and the chosen name is
                        // shown. On failure musicLanguageName is reset from the label, so the next
                        // dialog opens on the language still in effect.
                        case 629:
                            if(resultStatus.equals("1")){
                                preferenceStore.setMusicLangId(musicId);
                                preferenceStore.setMusicLangugeCode(musicCode);
                                txtMusicLangSetting.setText(musicLanguageName);
                            } else {
                                musicLanguageName = txtMusicLangSetting.getText().toString();
                            }
                            break;

                }
                break;
            // Shows the failure text that came in the bundle under Intent.EXTRA_TEXT.
            default:
                if (braraNoLoadingIndicatorView != null) {
                    braraNoLoadingIndicatorView.smoothToHide();
                }
                Toast.makeText(this, resultData.getString(Intent.EXTRA_TEXT), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Inverts the switch rather than setting a known state, undoing the single toggle the server
     * refused. setChecked calls onCheckedChanged straight away, while the flag is still set.
     */
    private void resetSwitches(SwitchCompat switchCompat) {
        // The listener still flips the kept value back, but sends no new toggle request for it.
        isResettingSwitch = true;
        if (switchCompat.isChecked()) {
            switchCompat.setChecked(false);
        } else {
            switchCompat.setChecked(true);
        }
        isResettingSwitch = false;
    }

    /**
     * Applies each key only when it is present, so missing keys leave the views as they were.
     * Notification switches are on only for "1", while video_autoplay is off only for "0". For
     * example, "2" turns a notification switch off but autoplay on.
     */
    private void showSettingsView(JSONObject settingsResult) {
        scrollView.setVisibility(View.VISIBLE);
        try {
            ApplicationUtilities.monitor(TAG + " GET_USER_SETTINGS" + settingsResult.toString());

            // "0" marks an email sign-in and shows the password row; any other value hides it.
            if (Utils.contains(settingsResult, "issocial_login")) {
                if ("0".equals(settingsResult.getString("issocial_login"))) {
                    isSocialLogin = false;
                    passwordLayout.setVisibility(View.VISIBLE);
                } else {
                    passwordLayout.setVisibility(View.GONE);
                    isSocialLogin = true;
                }
            }

            if (Utils.contains(settingsResult, "user_name")) {
                userName = settingsResult.getString("user_name");
                userNameTxtView.setText(userName);
                ApplicationUtilities.monitor(TAG + " GET_USER_SETTINGS" + settingsResult.getString("user_name"));

            }

            if (Utils.contains(settingsResult, "user_email")) {
                emailTxtView.setText(settingsResult.getString("user_email"));
                ApplicationUtilities.monitor(TAG + " GET_USER_SETTINGS" + settingsResult.getString("user_email"));
            }

            if (Utils.contains(settingsResult, "user_dob")) {
                userDOB = settingsResult.getString("user_dob");
                birthdayTxtView.setText(userDOB);
                ApplicationUtilities.monitor(TAG + " GET_USER_SETTINGS" + settingsResult.getString("user_dob"));
            }

            // The phone code is joined with no separator: "+1" and "5550100" show as "+15550100".
            // An empty number hides the text and shows the warning icon instead.
            if (Utils.contains(settingsResult, "user_phone")) {
                if (Utils.contains(settingsResult, "phone_code"))
                    mobileNoTxtView.setText(settingsResult.getString("phone_code") + settingsResult.getString("user_phone"));
                else
                    mobileNoTxtView.setText(settingsResult.getString("user_phone"));

                if (settingsResult.getString("user_phone").equals("")) {
                    mobileNoTxtView.setVisibility(View.INVISIBLE);
                    findViewById(R.id.warning_mobileno_img).setVisibility(View.VISIBLE);
                } else {
                    mobileNoTxtView.setVisibility(View.VISIBLE);
                    findViewById(R.id.warning_mobileno_img).setVisibility(View.GONE);
                }
                Log.d(TAG, " GET_USER_SETTINGS" + settingsResult.getString("user_phone"));

            }

            if (Utils.contains(settingsResult, "confirm_followers")) {
                if (settingsResult.getString("confirm_followers").equals("1")) {
                    allowFreindReqSwitch.setChecked(true);
                } else {
                    allowFreindReqSwitch.setChecked(false);
                }

            }

            if (Utils.contains(settingsResult, "friend_req_notification")) {
                if (settingsResult.getString("friend_req_notification").equals("1")) {
                    freindReqNotificationSwitch.setChecked(true);
                } else {
                    freindReqNotificationSwitch.setChecked(false);
                }
            }
            if (Utils.contains(settingsResult, "friend_post_notification")) {
                if (settingsResult.getString("friend_post_notification").equals("1")) {
                    friendPostReqSwitch.setChecked(true);
                } else {
                    friendPostReqSwitch.setChecked(false);
                }
            }

            if (Utils.contains(settingsResult, "message_notification")) {
                if (settingsResult.getString("message_notification").equals("1")) {
                    messageNotifcaitonSwitch.setChecked(true);
                } else {
                    messageNotifcaitonSwitch.setChecked(false);
                }

            }

            if (Utils.contains(settingsResult, "like_notification")) {
                if (settingsResult.getString("like_notification").equals("1")) {
                    postLikeNotifcaitonSwitch.setChecked(true);
                } else {
                    postLikeNotifcaitonSwitch.setChecked(false);
                }
            }

            if (Utils.contains(settingsResult, "fav_notification")) {
                if (settingsResult.getString("fav_notification").equals("1")) {
                    postFavNotifcaitonSwitch.setChecked(true);
                } else {
                    postFavNotifcaitonSwitch.setChecked(false);
                }
            }

            if (Utils.contains(settingsResult, "comment_notification")) {
                if (settingsResult.getString("comment_notification").equals("1")) {
                    postCommetNotifcaitonSwitch.setChecked(true);
                } else {
                    postCommetNotifcaitonSwitch.setChecked(false);
                }
            }

            // Autoplay is written to PreferenceStore on every load, not only when it changes.
            if (Utils.contains(settingsResult, "video_autoplay")) {
                ApplicationUtilities.monitor(TAG + " GET_USER_SETTINGS " + settingsResult);
                if ("0".equals(settingsResult.getString("video_autoplay"))) {
                    isVideoAutoPlay = false;
                    videoFeedSwitch.setChecked(false);
                } else {
                    isVideoAutoPlay = true;
                    videoFeedSwitch.setChecked(true);
                }
                preferenceStore.setVideoAutoPlayStatus(isVideoAutoPlay);
            }

            if (Utils.contains(settingsResult, "user_gender"))
                userGender = settingsResult.getString("user_gender");

            if (Utils.contains(settingsResult, "profile_picture"))
                strProfilePicUrl = settingsResult.getString("profile_picture");

            // Language code and id go straight to preferences. Only language_name reaches the
            // screen and the dialog.
            if(Utils.contains(settingsResult,"language_code")) {
                preferenceStore.setMusicLangugeCode(settingsResult.getString("language_code"));
            }

            if(Utils.contains(settingsResult,"language_id")){
                preferenceStore.setMusicLangId(settingsResult.getString("language_id"));
            }

            if(Utils.contains(settingsResult,"language_name")) {
                musicLanguageName = settingsResult.getString("language_name");
                txtMusicLangSetting.setText(settingsResult.getString("language_name"));
            }

            // Runs last so that, with no stored SN email, it hides the email and password rows
            // even when issocial_login showed the password row.
            if (TextUtils.isEmpty(preferenceStore.getSNEmail())) {
                emailLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            ApplicationUtilities.monitor(TAG + " GET_USER_SETTINGS " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Closes the screen with a slide-down exit animation.
     */
    public void onHeaderBackClick(View view) {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);

    }

    public void onActionBarRightTextClicked(View view) {
    }

    /**
     * Request code 1002; the new number comes back in onActivityResult.
     */
    public void onMobileNoUpdate(View view) {
        BraranoAppSee.getInstance().startScreen(UserProfileSettingsActivity.this, getResources().getString(R.string.edit_phone));
        ApplicationUtilities.monitor(TAG + " onMobileNoUpdate");
        Intent intent = new Intent(UserProfileSettingsActivity.this, UpdateMobileNumberActivity.class);
        intent.putExtra("user_id", userID);
        intent.putExtra("source", "Settings");
        startActivityForResult(intent, 1002);
    }

    /**
     * Started without a result; nothing on this screen changes after a password update.
     */
    public void onUpdatePasswordClick(View view) {
        ApplicationUtilities.monitor(TAG + " onUpdatePasswordClick");
        Intent intent = new Intent(UserProfileSettingsActivity.this, ChangePasswordActivity.class);
        intent.putExtra("user_id", userID);
        startActivity(intent);
    }

    /**
     * Hands the current profile fields to the editor under request code 1003, whose result updates
     * the name and birthday.
     */
    public void updateProfile(View view) {
        BraranoAppSee.getInstance().startScreen(UserProfileSettingsActivity.this, getResources().getString(R.string.edit_profile));
        Intent intent = new Intent(UserProfileSettingsActivity.this, EditUserProfileActivity.class);
        intent.putExtra("user_id", userID);
        intent.putExtra("user_name", userName);
        intent.putExtra("user_dob", userDOB);
        intent.putExtra("gender", userGender);
        intent.putExtra("profile_picture", strProfilePicUrl);

        startActivityForResult(intent, 1003);
    }

    /**
     * Opens UserAttributeActivity with attribute_name "Blocked User".
     */
    public void displayBlockedUserList(View view) {
        BraranoAppSee.getInstance().startScreen(UserProfileSettingsActivity.this, getResources().getString(R.string.settings_blocked));
        Intent intent = new Intent(UserProfileSettingsActivity.this, UserAttributeActivity.class);
        intent.putExtra("attribute_name", "Blocked User");
        startActivity(intent);
    }

    /**
     * Opens the music library with is_mymusic set to true.
     */
    public void goToMusicLibrary(View view) {
        BraranoAppSee.getInstance().startScreen(UserProfileSettingsActivity.this, getResources().getString(R.string.settings_mymusic));
        Intent intent = new Intent(UserProfileSettingsActivity.this, MusicLibraryListActivity.class);
        intent.putExtra("is_mymusic",true);
        startActivity(intent);
    }

    /**
     * Runs before onResume, so the settings fetch that follows then refreshes these views from the
     * server again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The number is replaced only when non-empty, but the warning icon is hidden either way.
        if (requestCode == 1002 && data != null) {
            String strUserMobNo = data.getStringExtra("user_phone");
            if (!TextUtils.isEmpty(strUserMobNo))
                mobileNoTxtView.setText(strUserMobNo);
            if (warningMobileNoImg.getVisibility() == View.VISIBLE) {
                warningMobileNoImg.setVisibility(View.GONE);
            }
        }

        // Name and birthday are set even when the extras are absent, which leaves them null until
        // the next fetch.
        if (requestCode == 1003 && data != null) {
            userName = data.getStringExtra("user_name");
            userNameTxtView.setText(userName);
            userDOB = data.getStringExtra("user_dob");
            birthdayTxtView.setText(userDOB);
        }
    }

    /**
     * Shows the loader, then starts the 620 request. The loader is hidden on any response.
     */
    public void onLogoutListener(View view) {
        BraranoAppSee.getInstance().startScreen(UserProfileSettingsActivity.this, getResources().getString(R.string.settings_logout));
        if (braraNoLoadingIndicatorView != null) {
            braraNoLoadingIndicatorView.smoothToShow();
        }
        logout();
    }

    public void onRateUsListener(View view) {
        //rate the app.
        BraranoAppSee.getInstance().startScreen(UserProfileSettingsActivity.this, getResources().getString(R.string.settings_rateus));
        // This opens the store page for this package. With no app able to handle the market
        // scheme, the tap does nothing.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the settings screen view with the analytics helper each time the activity starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        BraranoAppSee.getInstance().startScreen(this, getResources().getString(R.string.settings_view));
    }

    /**
     * Sends the settings event with segmentMap, which is still null if no settings response has
     * arrived.
     */
    @Override
    public void onStop() {
        super.onStop();
        BraranoAppSee.getInstance().addEvent(getResources().getString(R.string.settings), segmentMap);
    }

    /**
     * The dialog opens only after the 628 response returns a non-empty list.
     */
    public void onMusicLanguageClicked(View view) {
        BraranoAppSee.getInstance().startScreen(UserProfileSettingsActivity.this, getResources().getString(R.string.settings_language));
        getMusicLanguages();
    }

    /**
     * Passes the list and the current language name to the dialog. The reference is kept so
     * onMusicLanguageSelected can dismiss it.
     */
    private void invokeMusicLanguageFragment(ArrayList<MusicLanguage> musicLanguageList) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        musicLanguageSettingDialogFragment = new MusicLanguageSettingDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("music_language_list", musicLanguageList);
        bundle.putString("language_name",musicLanguageName);
        musicLanguageSettingDialogFragment.setArguments(bundle);
        musicLanguageSettingDialogFragment.show(fragmentManager, "Music Language Fragment");
    }

    /**
     * Holds the choice as pending and dismisses the dialog, then sends request 629.
     * musicLanguageName changes now and is restored from the label if the server refuses.
     */
    @Override
    public void onMusicLanguageSelected(String musicLangId, String musicLanguageCode, String musicLanguageName) {
        this.musicId = musicLangId;
        this.musicCode = musicLanguageCode;
        this.musicLanguageName = musicLanguageName;

        if (musicLanguageSettingDialogFragment != null) {
            musicLanguageSettingDialogFragment.dismiss();
        }

        JSONObject musicLangRequest = new JSONObject();
        try {
            musicLangRequest.put("user_id", userID);
            musicLangRequest.put("language_id", musicLangId);
            musicLangRequest.put("apikey", "YOUR_API_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestWebservice(musicLangRequest, 629, Webservices.SET_MUSIC_LANGUAGE);
    }

    /**
     * Opens AboutUsActivity and records the screen first.
     */
    public void onAboutUsClicked(View view) {
        BraranoAppSee.getInstance().startScreen(UserProfileSettingsActivity.this, getResources().getString(R.string.settings_aboutus));
        startActivity(new Intent(this, AboutUsActivity.class));
    }
}

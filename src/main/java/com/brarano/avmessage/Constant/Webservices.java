/*
 * Holds every backend endpoint URL in static fields filled by the no-argument constructor, and
 * runs the email and social sign-in and sign-up exchanges for an activity. The URL fields stay
 * null until a Webservices is built with no arguments, and each such build recomputes them from
 * BuildConstant's current hosts, after applying any server override. For sign-in, a public entry
 * method stores the caller's inputs in instance fields and sends a request. onReceiveResult then
 * routes each reply by request code, possibly sending a follow-up (check, then register or log
 * in), until signIn stores the user and opens the avatar screen. Each new exchange overwrites the
 * fields of the previous one.
 */
package com.brarano.avmessage.Constant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brarano.avmessage.BuildConstant;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.Model.Constants;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.OneSignalJson;
import com.brarano.avmessage.Utility.UnityLoaderActivity;
import com.brarano.avmessage.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;

/**
 * The full URL of every backend endpoint, and the sign-in calls.
 * <p>
 * The URLs are built by the no-argument constructor from the hosts in BuildConstant: the API on
 * baseURL plus API port, face and voice processing on the host of SERVER_INFO_URL, points and
 * rewards on BI_API_HOST. When the system property "brarano.server" holds a URL such as
 * "http://127.0.0.1:8765", every host is first replaced by that server, keeping its paths.
 */
public class Webservices implements ServiceResultReceiver.Receiver {

    /**
     * Read with System.getProperty; when it is absent or empty, the hosts in BuildConstant are
     * left as they are.
     */
    private static final String SERVER_PROPERTY = "brarano.server";
    /**
     * Mutable: useServerSetting replaces it, and apiHost appends it to baseURL.
     */
    private static String apiPort = "5000";

    /**
     * Null until the no-argument constructor runs, so code that reads these fields earlier gets
     * null.
     */
    public static String APP_LOGO_URL;

    // Sign-in and account
    public static String USER_LOGIN;
    public static String CHECK_USER;
    public static String USER_SIGNUP;
    public static String FORGOT_PASSWORD;
    public static String CHANGE_PASSWORD;
    public static String CHECK_PHONE;
    public static String SEND_OTP;
    public static String COUNTRY_CODE_EXTRACTION;
    public static String UPDATE_MOBILE_NO_URL;
    public static String UPDATE_USER_PROFILE;
    public static String IS_USER_ONLINE;
    public static String GET_USER_SETTINGS_URL;
    public static String SET_NOTIFCIATION_URL;
    public static String SET_MUSIC_LANGUAGE;
    public static String SETTINGS_LOGOUT;
    public static String GET_NOTIFICATION_LIST;
    public static String GET_SHARE_TEXT_URL;
    public static String CONTACT_SYNC;
    public static String GET_ONBOARDING_ANIMATIONS;

    // Avatar
    public static String GET_DEFALUT_AVATAR;
    public static String SET_DEFAULT_AVATAR;
    public static String DELETE_AVATAR;
    public static String SAVE_AVATAR;
    public static String UPDATE_AVATAR;
    public static String GET_CHAR_TYPE;
    public static String GET_ASSET_CATEGORY;
    public static String GET_ASSET_BY_CHAR;
    public static String REDEEM_ASSET_URL;
    public static String GET_THEME_ANIM_CATEGORY;
    public static String GET_THEME_ANIM_LIST;
    public static String GET_REBOUND_AVATAR;
    public static String GET_AVATAR_FACE;
    public static String GET_AVATAR_FACE_OLD;
    public static String DELETE_AVATAR_FACE_TEX;
    public static String AVATAR_GET_VOCAL_BASE64;

    // Music
    public static String ADD_MUSIC_URL;
    public static String FETCH_MUSIC_REQUEST_URL;
    public static String UPDATE_MUSIC_REQUEST_URL;
    public static String REMOVE_MUSIC_REQUEST_URL;
    public static String REPORT_ABUSE_MUSIC_REQUEST_URL;
    public static String GET_MUSIC_LANGUAGES;

    // Video feed
    public static String VIDEO_FEED_POST_REQUEST_URL;
    public static String VIDEO_FEED_HASH_TAG_REQUEST_URL;
    public static String VIDEO_FEED_POPULAR_HASHTAG_VIDEO_REQUEST_URL;
    public static String GET_HASHTAG_VIDEOS;
    public static String VIDEO_FEED_POST_LIKE_URL;
    public static String VIDEO_FEED_POST_LIKED_USERS_URL;
    public static String VIDEO_FEED_POST_FAVOURITE_URL;
    public static String VIDEO_FEED_DELETE_POST_URL;
    public static String VIDEO_FEED_BLOCK_USER_URL;
    public static String VIDEO_FEED_REPORT_ABUSE_REQUEST_URL;
    public static String POST_GET_REBOUND;
    public static String COMMENTS_REQUEST_URL;
    public static String COMMENTS_PROCESS_REQUEST_URL;

    // Profile and people
    public static String USER_PROFILE_ATTRIBUTE_COUNT_REQUEST_URL;
    public static String OTHER_USER_PROFILE_ATTRIBUTE_COUNT_REQUEST_URL;
    public static String USER_POST_CONTENT_REQUEST_URL;
    public static String OTHER_USER_POST_CONTENT_REQUEST_URL;
    public static String USER_FAVORITES_CONTENT_REQUEST_URL;
    public static String USER_FOLLOWERS_CONTENT_REQUEST_URL;
    public static String USER_FRIENDS_CONTENT_REQUEST_URL;
    public static String USER_GROUP_CONTENT_REQUEST_URL;
    public static String UN_FREIND_REQUEST_URL;
    public static String BLOCKED_USER_REQUEST_URL;
    public static String INVITE_FRIENDS;
    public static String INVITE_GET_FRIENDS;
    public static String INVITE_ADD_FRIENDS;
    public static String BATCH_INVITE_ADD_FRIENDS;

    // Chat and groups
    public static String GET_CHAT_LIST;
    public static String MOST_RECENT_CHAT;
    public static String ADD_NEW_CHAT;
    public static String NEW_CHAT_GET_FRIENDS;
    public static String REMOVE_USER_FROM_CHAT;
    public static String CHAT_SESSION_STATUS;
    public static String GET_CHAT_MESSAGE;
    public static String CHAT_MESSAGE_LIST;
    public static String SEND_CHAT_MESSAGE;
    public static String GET_CHAT_ANIMATION_CATEGORY;
    public static String GET_CHAT_ANIMATION_LIST;
    public static String GET_CHAT_MOOD_CATEGORY;
    public static String GET_GROUP_LIST;
    public static String GET_GROUP_MEMBERS;
    public static String GET_GROUP_FRIENDS;
    public static String LEAVE_GROUP;
    public static String CREATE_GROUP;
    public static String UPDATE_GROUP;

    // Points, campaigns and rewards
    public static String AVATAR_LEVELS_DATA_URL;
    public static String GET_LEADER_BOARD_DETAIL_URL;
    public static String GET_CAMPAIGN_DETAIL_URL;
    public static String GET_REWARD_REDEEM_DETAIL_URL;

    /**
     * Each code picks the onReceiveResult branch that handles the reply. Callers pass 102
     * (Facebook) or 103 (Google) to checkSocialUser, and the rest are set inside this class.
     */
    private static final int REQUEST_LOGIN = 101;
    private static final int REQUEST_SIGNUP_CHECK = 104;
    private static final int REQUEST_SIGNUP = 105;
    private static final int REQUEST_SOCIAL_LOGIN = 106;
    private static final int REQUEST_SOCIAL_SIGNUP = 107;
    private static final int REQUEST_SOCIAL_FACEBOOK = 102;
    private static final int REQUEST_SOCIAL_GOOGLE = 103;

    /**
     * These fields carry one exchange's state across its asynchronous replies: the entry methods
     * set them, and register, socialLogin and signIn read them. Only the two-argument constructor
     * sets mActivity, which the device id, the alerts and the next screen all need.
     */
    private Context mContext;
    private Activity mActivity;
    private BraraNoLoadingIndicatorView mLoadingIndicator;
    private ServiceResultReceiver mReceiver;
    private String mApiKey;
    private String mEmail;
    private String mPassword;
    private String mUserName;

    public Webservices() {
        useServerSetting();
        String api = apiHost() + "/api/";
        String avatar = origin(BuildConstant.SERVER_INFO_URL) + "/avatar/";
        // One trailing slash is trimmed so that appending "/bi/" never produces "//".
        String bi = trimSlash(BuildConstant.BI_API_HOST) + "/bi/";

        APP_LOGO_URL = apiHost() + "/static/app_logo.png";

        USER_LOGIN = api + "user_login";
        CHECK_USER = api + "check_user";
        USER_SIGNUP = api + "user_signup";
        FORGOT_PASSWORD = api + "forgot_password";
        CHANGE_PASSWORD = api + "change_password";
        CHECK_PHONE = api + "check_phone";
        SEND_OTP = api + "send_otp";
        COUNTRY_CODE_EXTRACTION = api + "country_code_extraction";
        UPDATE_MOBILE_NO_URL = api + "update_mobile_no";
        UPDATE_USER_PROFILE = api + "update_user_profile";
        IS_USER_ONLINE = api + "user_online";
        GET_USER_SETTINGS_URL = api + "user_settings";
        SET_NOTIFCIATION_URL = api + "set_notification";
        SET_MUSIC_LANGUAGE = api + "set_music_language";
        SETTINGS_LOGOUT = api + "logout";
        GET_NOTIFICATION_LIST = api + "notification_list";
        GET_SHARE_TEXT_URL = api + "share_text";
        CONTACT_SYNC = api + "contact_sync";
        GET_ONBOARDING_ANIMATIONS = api + "onboarding_animations";

        GET_DEFALUT_AVATAR = api + "default_avatar";
        SET_DEFAULT_AVATAR = api + "set_default_avatar";
        DELETE_AVATAR = api + "delete_avatar";
        SAVE_AVATAR = api + "save_avatar";
        UPDATE_AVATAR = api + "update_avatar";
        GET_CHAR_TYPE = api + "character_types";
        GET_ASSET_CATEGORY = api + "asset_category";
        GET_ASSET_BY_CHAR = api + "assets_by_character";
        REDEEM_ASSET_URL = api + "redeem_asset";
        GET_THEME_ANIM_CATEGORY = api + "theme_animation_category";
        GET_THEME_ANIM_LIST = api + "theme_animation_list";
        GET_REBOUND_AVATAR = api + "rebound_avatar";
        GET_AVATAR_FACE = avatar + "face";
        GET_AVATAR_FACE_OLD = avatar + "face_upload";
        DELETE_AVATAR_FACE_TEX = avatar + "delete_face_texture";
        AVATAR_GET_VOCAL_BASE64 = avatar + "vocal";

        ADD_MUSIC_URL = api + "add_music";
        FETCH_MUSIC_REQUEST_URL = api + "music_list";
        UPDATE_MUSIC_REQUEST_URL = api + "update_music";
        REMOVE_MUSIC_REQUEST_URL = api + "remove_music";
        REPORT_ABUSE_MUSIC_REQUEST_URL = api + "report_abuse_music";
        GET_MUSIC_LANGUAGES = api + "music_languages";

        VIDEO_FEED_POST_REQUEST_URL = api + "video_feed";
        VIDEO_FEED_HASH_TAG_REQUEST_URL = api + "hashtag_search";
        VIDEO_FEED_POPULAR_HASHTAG_VIDEO_REQUEST_URL = api + "popular_hashtag_videos";
        GET_HASHTAG_VIDEOS = api + "hashtag_videos";
        VIDEO_FEED_POST_LIKE_URL = api + "post_like";
        VIDEO_FEED_POST_LIKED_USERS_URL = api + "post_liked_users";
        VIDEO_FEED_POST_FAVOURITE_URL = api + "post_favourite";
        VIDEO_FEED_DELETE_POST_URL = api + "delete_post";
        VIDEO_FEED_BLOCK_USER_URL = api + "block_user";
        VIDEO_FEED_REPORT_ABUSE_REQUEST_URL = api + "report_abuse_post";
        POST_GET_REBOUND = api + "rebound_posts";
        COMMENTS_REQUEST_URL = api + "comments";
        COMMENTS_PROCESS_REQUEST_URL = api + "comment_process";

        USER_PROFILE_ATTRIBUTE_COUNT_REQUEST_URL = api + "profile_counts";
        OTHER_USER_PROFILE_ATTRIBUTE_COUNT_REQUEST_URL = api + "other_profile_counts";
        USER_POST_CONTENT_REQUEST_URL = api + "user_posts";
        OTHER_USER_POST_CONTENT_REQUEST_URL = api + "other_user_posts";
        USER_FAVORITES_CONTENT_REQUEST_URL = api + "user_favorites";
        USER_FOLLOWERS_CONTENT_REQUEST_URL = api + "user_followers";
        USER_FRIENDS_CONTENT_REQUEST_URL = api + "user_friends";
        USER_GROUP_CONTENT_REQUEST_URL = api + "user_groups";
        UN_FREIND_REQUEST_URL = api + "unfriend";
        BLOCKED_USER_REQUEST_URL = api + "blocked_users";
        INVITE_FRIENDS = api + "invite_friends";
        INVITE_GET_FRIENDS = api + "invite_get_friends";
        INVITE_ADD_FRIENDS = api + "invite_add_friends";
        BATCH_INVITE_ADD_FRIENDS = api + "batch_invite_add_friends";

        GET_CHAT_LIST = api + "chat_list";
        MOST_RECENT_CHAT = api + "most_recent_chat";
        ADD_NEW_CHAT = api + "add_new_chat";
        NEW_CHAT_GET_FRIENDS = api + "new_chat_friends";
        REMOVE_USER_FROM_CHAT = api + "remove_user_from_chat";
        CHAT_SESSION_STATUS = api + "chat_session_status";
        GET_CHAT_MESSAGE = api + "chat_message";
        CHAT_MESSAGE_LIST = api + "chat_message_list";
        SEND_CHAT_MESSAGE = api + "send_chat_message";
        GET_CHAT_ANIMATION_CATEGORY = api + "chat_animation_category";
        GET_CHAT_ANIMATION_LIST = api + "chat_animation_list";
        GET_CHAT_MOOD_CATEGORY = api + "chat_mood_category";
        GET_GROUP_LIST = api + "group_list";
        GET_GROUP_MEMBERS = api + "group_members";
        GET_GROUP_FRIENDS = api + "group_friends";
        LEAVE_GROUP = api + "leave_group";
        CREATE_GROUP = api + "create_group";
        UPDATE_GROUP = api + "update_group";

        AVATAR_LEVELS_DATA_URL = bi + "avatar_levels";
        GET_LEADER_BOARD_DETAIL_URL = bi + "leader_board";
        GET_CAMPAIGN_DETAIL_URL = bi + "campaign_detail";
        GET_REWARD_REDEEM_DETAIL_URL = bi + "reward_redeem_detail";
    }

    /**
     * Builds no URLs; the sign-in methods rely on the static fields being filled by an earlier
     * no-argument construction.
     */
    public Webservices(Context context, Activity activity) {
        this.mContext = context;
        this.mActivity = activity;
    }

    /**
     * Points BuildConstant's hosts at the server named by the "brarano.server" property, if set.
     * baseURL keeps its "scheme://host:" form; the port becomes the API port.
     */
    public static void useServerSetting() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return;
        }
        // Trimmed so that the paths appended below start with exactly one slash.
        server = trimSlash(server);
        // URI.create throws IllegalArgumentException on a malformed value, and that exception
        // propagates out of the constructor.
        URI uri = URI.create(server);
        // baseURL keeps the trailing colon because apiHost appends the port; any path in the
        // server value is dropped here.
        BuildConstant.baseURL = uri.getScheme() + "://" + uri.getHost() + ":";
        if (uri.getPort() != -1) {
            apiPort = String.valueOf(uri.getPort());
        } else {
            apiPort = "https".equals(uri.getScheme()) ? "443" : "80";
        }
        BuildConstant.BI_API_HOST = server;
        BuildConstant.SERVER_INFO_URL = server + URI.create(BuildConstant.SERVER_INFO_URL).getRawPath();
        BuildConstant.CHAT_BOT_URL = server + URI.create(BuildConstant.CHAT_BOT_URL).getRawPath();
    }

    /**
     * The API server: BuildConstant.baseURL followed by the API port, without a trailing slash.
     */
    public static String apiHost() {
        return BuildConstant.baseURL + apiPort;
    }

    private static String origin(String url) {
        URI uri = URI.create(url);
        return uri.getScheme() + "://" + uri.getRawAuthority();
    }

    /**
     * Removes a single trailing slash only; "x//" becomes "x/".
     */
    private static String trimSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Email sign-in. A known user is stored and taken to the avatar; a wrong email or password
     * shows the server's message.
     */
    public void userLogin(Context context, BraraNoLoadingIndicatorView loadingIndicator, String apiKey,
                          String email, String password, String deviceId) {
        // The inputs are kept for socialLogin and register. Unlike checkSocialUser, this method
        // does not show the indicator, but the reply handling still hides it.
        mContext = context;
        mLoadingIndicator = loadingIndicator;
        mApiKey = apiKey;
        mEmail = email;
        mPassword = password;
        JSONObject request = new JSONObject();
        try {
            request.put("apikey", apiKey);
            request.put("user_email", email);
            request.put("password", password);
            request.put("device_id", deviceId);
            // "0" marks a password login; socialLogin sends "1" to the same endpoint.
            request.put("issocial_login", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(request, USER_LOGIN, REQUEST_LOGIN);
    }

    /**
     * Email sign-up: checks that the email is free, then registers the user, who goes on to the
     * tutorial. An email already registered shows an alert.
     */
    public void checkUser(Context context, BraraNoLoadingIndicatorView loadingIndicator, String apiKey,
                          String userName, String email, String password) {
        // userName is kept because register(false) uses it after the check reply arrives.
        mContext = context;
        mUserName = userName;
        mLoadingIndicator = loadingIndicator;
        mApiKey = apiKey;
        mEmail = email;
        mPassword = password;
        JSONObject request = new JSONObject();
        try {
            request.put("apikey", apiKey);
            request.put("user_name", userName);
            request.put("user_email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is handled under REQUEST_SIGNUP_CHECK, which registers the user only when the
        // status is USER_NOT_FOUND.
        send(request, CHECK_USER, REQUEST_SIGNUP_CHECK);
    }

    /**
     * Google (103) or Facebook (102) sign-in with the email the provider returned: a known email
     * signs in, an unknown one is registered as a social user with the provider's name.
     */
    public void checkSocialUser(Context context, BraraNoLoadingIndicatorView loadingIndicator, String apiKey,
                                String password, String email, int requestId) {
        mContext = context;
        mLoadingIndicator = loadingIndicator;
        mApiKey = apiKey;
        mEmail = email;
        mPassword = password;
        if (mLoadingIndicator != null) {
            mLoadingIndicator.smoothToShow();
        }
        JSONObject request = new JSONObject();
        try {
            request.put("apikey", apiKey);
            request.put("user_email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This uses the same endpoint as checkUser, but the caller's code routes the reply to the
        // social branch. Codes other than 102 or 103 land in another case or in none.
        send(request, CHECK_USER, requestId);
    }

    private void send(JSONObject request, String url, int requestId) {
        // The handler is bound to the main looper, so replies reach onReceiveResult on the UI
        // thread whichever thread made the call. Each request gets a fresh receiver.
        mReceiver = new ServiceResultReceiver(new Handler(Looper.getMainLooper()));
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(request, url, requestId, mReceiver);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Status codes other than finished or error, such as progress updates, are ignored and
        // leave the indicator as it is.
        if (resultCode != ApiRequest.STATUS_FINISHED) {
            if (resultCode == ApiRequest.STATUS_ERROR) {
                stopLoading();
                showAlert(resultData.getString(Intent.EXTRA_TEXT));
            }
            return;
        }
        JSONObject reply;
        String status;
        try {
            reply = new JSONObject(resultData.getString("result"));
            // optString returns "" when "status" is missing, so the equals calls below work, and
            // such a reply falls into each branch's failure path.
            status = reply.optString("status");
        } catch (JSONException e) {
            stopLoading();
            showAlert("Unable to perform this action. Please try after sometime.");
            return;
        }
        int requestId = Integer.parseInt(resultData.getString("requestId"));
        switch (requestId) {
            case REQUEST_LOGIN:
            case REQUEST_SOCIAL_LOGIN:
                if (status.equals("1")) {
                    signIn(reply, false);
                } else {
                    stopLoading();
                    showAlert(errorText(reply, "Invalid email or password."));
                }
                break;
            case REQUEST_SIGNUP_CHECK:
                // Only USER_NOT_FOUND leads to registration; any other status, errors included, is
                // reported as an email already in use.
                if (status.equals(Constants.USER_NOT_FOUND)) {
                    register(false);
                } else {
                    stopLoading();
                    showAlert(errorText(reply, "This email is already registered. Please sign in."));
                }
                break;
            case REQUEST_SOCIAL_FACEBOOK:
            case REQUEST_SOCIAL_GOOGLE:
                // Any status other than USER_NAME_EXISTS, error statuses included, leads to
                // registering a new social user.
                if (status.equals(Constants.USER_NAME_EXISTS)) {
                    socialLogin();
                } else {
                    register(true);
                }
                break;
            case REQUEST_SIGNUP:
            case REQUEST_SOCIAL_SIGNUP:
                if (status.equals("1")) {
                    signIn(reply, true);
                } else {
                    stopLoading();
                    showAlert(errorText(reply, "Sign up failed. Please try again."));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Logs in with the stored email and password and issocial_login "1"; the reply is handled
     * under REQUEST_SOCIAL_LOGIN exactly like an email login.
     */
    private void socialLogin() {
        JSONObject request = new JSONObject();
        try {
            request.put("apikey", mApiKey);
            request.put("user_email", mEmail);
            request.put("password", mPassword);
            request.put("device_id", new ApplicationUtilities().getDeviceID(mActivity));
            request.put("issocial_login", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(request, USER_LOGIN, REQUEST_SOCIAL_LOGIN);
    }

    private void register(boolean isSocial) {
        PreferenceStore preferenceStore = new PreferenceStore(mContext);
        String name = isSocial ? preferenceStore.getSNName() : mUserName;
        if (TextUtils.isEmpty(name)) {
            name = mEmail.substring(0, Math.max(mEmail.indexOf('@'), 0));
        }
        JSONObject request = new JSONObject();
        try {
            request.put("apikey", mApiKey);
            request.put("user_name", name);
            request.put("full_name", name);
            request.put("user_email", mEmail);
            request.put("password", mPassword);
            request.put("device_id", new ApplicationUtilities().getDeviceID(mActivity));
            request.put("issocial_login", isSocial ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(request, USER_SIGNUP, isSocial ? REQUEST_SOCIAL_SIGNUP : REQUEST_SIGNUP);
    }

    /**
     * Stores the user (found under "response" or at the top level of the reply), registers the
     * login with OneSignal and opens the avatar; a new user, or one who has not seen the tutorial
     * on this device, gets the tutorial first.
     */
    private void signIn(JSONObject reply, boolean isNewUser) {
        // The user fields are read from "response" when the reply has that object, and from the
        // reply itself otherwise.
        JSONObject user = reply.optJSONObject("response");
        if (user == null) {
            user = reply;
        }
        PreferenceStore preferenceStore = new PreferenceStore(mContext);
        preferenceStore.setUserID(user.optString("user_id"));
        // The optString defaults apply only when a key is absent: the name falls back to the
        // stored social name, and the email to the one entered.
        preferenceStore.setName(user.optString("user_name", preferenceStore.getSNName()));
        preferenceStore.setSNEmail(user.optString("user_email", mEmail));
        preferenceStore.setPhone(user.optString("user_phone"));
        preferenceStore.setCountryCode(user.optString("phone_code"));
        preferenceStore.setGender(user.optString("user_gender"));
        preferenceStore.setDOB(user.optString("user_dob"));
        preferenceStore.setProfilePicture(user.optString("profile_picture"));
        preferenceStore.setProfilePictureOriginal(user.optString("profile_picture_org"));
        // These three preferences change only when the reply carries their keys, so earlier values
        // survive otherwise.
        if (user.has("video_autoplay")) {
            preferenceStore.setVideoAutoPlayStatus("1".equals(user.optString("video_autoplay")));
        }
        if (user.has("language_id")) {
            preferenceStore.setMusicLangId(user.optString("language_id"));
        }
        if (user.has("language_code")) {
            preferenceStore.setMusicLangugeCode(user.optString("language_code"));
        }
        ApplicationUtilities.IS_SOCIAL_USER = "1".equals(user.optString("issocial_login"));
        ApplicationUtilities.isApplicationAliveAfterSignOut = false;
        preferenceStore.setSignInFlag(true);
        OneSignalJson.getInstance().signalDuringLogin(mContext);

        stopLoading();
        Intent intent = new Intent(mActivity, UnityLoaderActivity.class);
        // A new user always gets the tutorial, and so does an existing user whose tutorial flag is
        // false on this device.
        if (isNewUser || !preferenceStore.getVideoTutorialFlag()) {
            intent.putExtra("UNITY_INIT", "FIRST");
        }
        // NEW_TASK with CLEAR_TASK removes the sign-in screens from the task, so Back does not
        // return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    /**
     * Uses "error" first, then "message", then the fallback, and skips empty values at each step.
     */
    private static String errorText(JSONObject reply, String fallback) {
        String text = reply.optString("error");
        if (TextUtils.isEmpty(text)) {
            text = reply.optString("message");
        }
        return TextUtils.isEmpty(text) ? fallback : text;
    }

    private void stopLoading() {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.smoothToHide();
        }
    }

    private void showAlert(String message) {
        // The alert needs the activity from the two-argument constructor; without it, or while the
        // activity is finishing, the message is not shown.
        if (mActivity != null && !mActivity.isFinishing()) {
            ApplicationUtilities.createAlertDialog(mActivity, "Ok", "ALERT", message).show();
        }
    }
}

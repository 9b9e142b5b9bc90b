/*
 * Wraps the app's default SharedPreferences in typed getters and setters for sign-in state,
 * profile and avatar fields, location, tutorial and showcase flags, and JSON-encoded animation
 * lists. Setters write through the cached settings field, while getters fetch the default
 * preferences from the stored context on every call; both reach the same app-wide store, so
 * several instances see the same values. Most setters commit synchronously, and a few use apply,
 * which updates memory at once and writes to disk later. addSharedPreferencesListener builds a
 * sign-out chain in which each change notification writes the next key, until the last step clears
 * the store and opens the splash screen. Unset values read back as false, 0, an empty string, or
 * null for the animation lists.
 */
package com.brarano.avmessage.UserSettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brarano.avmessage.Model.ChatAnimation;
import com.brarano.avmessage.Model.UserLocation;
import com.brarano.avmessage.Signup.SplashActivity;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Holds no cached values of its own, only the store handle and the context, so instances are cheap
 * and any number of them agree on what is stored.
 */
public class PreferenceStore {

    //region DECLARATIONS
    SharedPreferences settings;
    /**
     * These strings are the names the values are saved under on disk, so changing one leaves data
     * already saved under the old name unreachable by its getter.
     */
    private final String PREF_SIGN_IN = "sign_pref";
    private final String PREF_FIRST_AVATAR = "first_avatar_pref";
    private final String PREF_AVATAR_LOADED = "avatar_loaded_pref";
    private final String PREF_VIDEO = "video_pref";

    private final String PREF_USER_ID = "user_id_pref";
    private final String PREF_FULL_NAME = "name_pref";
    private final String PREF_NAME = "name_pref";
    private final String PREF_PROFILE_PICTURE = "picture_pref";
    private final String PREF_PROFILE_PICTURE_ORIGINAL = "picture_pref_original";

    private final String PREF_GENDER = "gender_pref";
    private final String PREF_DOB = "dob_pref";
    private final String PREF_PHONE = "_phoneef";
    private final String PREF_COUNTY_CODE = "_country_code";

    private final String PREF_SN_NAME = "sn_name_pref";
    private final String PREF_SN_EMAIL = "sn_email_pref";

    private final String PREF_AVATAR_CHAR_ID = "char_id";
    private final String PREF_CHAR_TYPE_ID = "char_type_id";
    private final String PREF_AVATAR_SKIN_COLOR = "skin_color";
    private final String PREF_AVATAR_FACE_SHAPE = "face_shape";

    private final String PREF_DEF_AVATAR_JSON = "def_avatar_json_pref";
    private final String PREF_DEVICE_ID = "device_id_pref";

    private final String PREF_LOCATION_LATITUDE_ID = "location_lat_id_pref";
    private final String PREF_LOCATION_LONGITUDE_ID = "location_long_id_pref";
    private final String PREF_LOCATION_COUNTRY_ID = "location_country_id_pref";
    private final String PREF_LOCATION_CITY_ID = "location_city_id_pref";
    private final String PREF_LOCATION_COUNTRY_CODE_ID = "location_country_code_id_pref";
    private final String PREF_SPLASH_VIDEO_ID = "splash_video_id";
    private final String PREF_TAKEAPIC_VIDEO_ID = "take_a_pick_video_id";
    private final String PREF_HOME_SCREEN_SHOW_CASE = "pref_home_screen_show_case";
    private final String PREF_EDIT_SCREEN_SHOW_CASE = "pref_edit_screen_show_case";
    private final String PREF_CHAT_SCREEN_SHOW_CASE = "pref_chat_screen_show_case";
    private final String PREF_THEME_SCREEN_SHOW_CASE = "pref_theme_screen_show_case";
    private final String PREF_FEED_SCREEN_SHOW_CASE = "pref_feed_screen_show_case";
    private final String PREF_NEW_CHAT_SCREEN_SHOW_CASE = "pref_NEW_CHAT_screen_show_case";
    private final String PREF_FEED_AUTO_PLAY = "pref_feed_autoplay";
    private final String PREF_STAGING_OR_PRODUCTION = "PREF_STAGING_OR_PRODUCTION";

    private String PREF_RECORD_HEADPHONE_SCREEN_SHOW_CASE = "PREF_RECORD_HEADPHONE_SCREEN_SHOW_CASE";
    private String PREF_FEED_SCREEN_SHOW_CASE_COMPLETED = "PREF_FEED_SCREEN_SHOW_CASE_COMPLETED";
    private String PREF_UNITY_SCREEN_SHOW_CASE = "PREF_UNITY_SCREEN_SHOW_CASE";
    private String PREF_UNITY_SCREEN_BEFORE_ACTIVATION_SHOW_CASE = "PREF_UNITY_SCREEN_BEFORE_ACTIVATION_SHOW_CASE";
    private String PREF_RECORD_HEADPHONE_FIRST_FLOW_SCREEN_SHOW_CASE = "PREF_RECORD_HEADPHONE_FIRST_FLOW_SCREEN_SHOW_CASE";
    private final String PREF_SHOW_CAMPAIGN_VIEW = "PREF_SHOW_CAMPAIGN_VIEW";
    private final String PREF_SHOW_CHAT_TUTORIAL_VIEW = "PREF_SHOW_CHAT_TUTORIAL_VIEW";
    private final String PREF_KEYBOARD_HEIGHT = "PREF_KEYBOARD_HEIGHT";
    private String PREF_MEMORY_ALERT_DISPLAY = "PREF_MEMORY_ALERT_DISPLAY";
    private final String KEY_ARCORE_DNT_SHOW_PREF = "KEY_ARCORE_DNT_SHOW_PREF";
    /**
     * Every getter resolves the default store from this context instead of using settings.
     */
    Context context;
    // Kept here because SharedPreferences holds its change listeners only weakly
    private static SharedPreferences.OnSharedPreferenceChangeListener signOutListener;
    //endregion

    public PreferenceStore(Context context) {
        this.context = context;
        // The default store is one file per app, so this is the same store that logout and every
        // getter use.
        settings = PreferenceManager.getDefaultSharedPreferences(context);
    }

    //region  SHARED PREFERENCES
    public void clearAllPreferences() {
        // Uses apply: the in-memory store is emptied before this returns, and the disk write
        // follows asynchronously. It is also the final step of the sign-out chain.
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.apply();
    }

    public void setPREF_STAGING_OR_PRODUCTION(int flag) {
        SharedPreferences.Editor editor = settings.edit();
        // Reads fall back to 0 when this was never written or after a clear.
        editor.putInt(PREF_STAGING_OR_PRODUCTION, flag);
        // commit blocks until the write reaches disk, unlike the apply used by a few setters
        // further down.
        editor.commit();
    }

    public int getPREF_STAGING_OR_PRODUCTION() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getInt(PREF_STAGING_OR_PRODUCTION, 0);
    }

    /**
     * Like the other showcase flags, this reads false until it is set, and false again after any
     * clear of the store.
     */
    public void setPREF_NEW_CHAT_SCREEN_SHOW_CASE(boolean flag) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_NEW_CHAT_SCREEN_SHOW_CASE, flag);
        editor.commit();
    }

    public Boolean getPREF_NEW_CHAT_SCREEN_SHOW_CASE() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_NEW_CHAT_SCREEN_SHOW_CASE, false);
    }

    public void setPREF_FEED_SCREEN_SHOW_CASE(boolean flag) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_FEED_SCREEN_SHOW_CASE, flag);
        editor.commit();
    }

    public Boolean getPREF_FEED_SCREEN_SHOW_CASE() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_FEED_SCREEN_SHOW_CASE, false);
    }

    public void setPREF_HOME_SCREEN_SHOW_CASE(boolean flag) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_HOME_SCREEN_SHOW_CASE, flag);
        editor.commit();
    }

    public Boolean getPREF_HOME_SCREEN_SHOW_CASE() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_HOME_SCREEN_SHOW_CASE, false);
    }

    public void setPREF_EDIT_SCREEN_SHOW_CASE(boolean flag) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_EDIT_SCREEN_SHOW_CASE, flag);
        editor.commit();
    }
    //endregion

    //region  SHARED PREFERENCES CHANGE LISTENER
    public void addSharedPreferencesListener(Activity activity) {
        // The false value is written before the listener exists, so this write never triggers it.
        // A later setSignInFlag(true) is then a real change and starts the chain, while writing
        // false again would notify nobody.
        setSignInFlag(false);
        // Each changed key resets the next one in turn; the last step clears everything and restarts at the splash screen
        settings.registerOnSharedPreferenceChangeListener(signOutListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                // Every notification is logged, including the removals that the next check drops.
                Log.d("PREF ", key);
                // Removals made at the start of the chain are skipped; only the writes move it on
                if (!key.equalsIgnoreCase(PREF_SIGN_IN) && !preferences.contains(key)) return;
                // The seven keys removed here are exactly the seven keys the later branches write,
                // in the same order. A new step needs its key added to this removal, or its write
                // may not count as a change.
                if (key.equalsIgnoreCase(PREF_SIGN_IN)) {

                    // Each step moves on only if its write changes the stored value, since
                    // SharedPreferences notifies only for keys whose value actually changed; the
                    // chain keys are removed first so that every write below changes its key
                    settings.edit().remove(PREF_AVATAR_LOADED).remove(PREF_USER_ID)
                            .remove(PREF_TAKEAPIC_VIDEO_ID).remove("normal_animation").remove(PREF_PHONE)
                            .remove(PREF_COUNTY_CODE).remove("mood_animation").commit();
                    // Since the key was just removed, writing false changes it from absent to
                    // false. The resulting notification for this key runs the next branch, and so
                    // on down the chain.
                    setAvatarLoadedOnChatBot(false);
                } else if (key.equalsIgnoreCase(PREF_AVATAR_LOADED)) {
                    // An empty string still differs from the absent key, so this write also
                    // notifies and moves the chain on.
                    setUserID("");
                } else if (key.equalsIgnoreCase(PREF_USER_ID)) {
                    // Moves the chain to the camera-guide video key, which the next branch
                    // handles.
                    setCameraGuideVideoShown(false);
                } else if (key.equalsIgnoreCase(PREF_TAKEAPIC_VIDEO_ID)) {
                    // Gson turns a null list into the text "null", so the key goes from absent to
                    // "null" and notifies. The apply inside setChatAnimationList still delivers
                    // listener callbacks.
                    setChatAnimationList(null);
                } else if (key.equalsIgnoreCase("normal_animation")) {
                    // Writing "" to the phone key hands the chain to the country-code branch.
                    setPhone("");
                } else if (key.equalsIgnoreCase(PREF_PHONE)) {
                    // The country-code branch then stores a null mood list, which produces the
                    // final notification.
                    setCountryCode("");
                } else if (key.equalsIgnoreCase(PREF_COUNTY_CODE)) {
                    // Stores the text "null" under mood_animation, and that notification reaches
                    // the final branch.
                    setChatMoodAnimationList(null);
                } else if (key.equalsIgnoreCase("mood_animation")) {
                    // The final step resets the two page-loaded flags on the BraranoAvatar
                    // instance and marks ApplicationUtilities as alive after sign-out, before the
                    // store is wiped.
                    BraranoAvatar.getInstance().isHomePageLoaded = false;
                    BraranoAvatar.getInstance().isTaDaChatBotPageLoaded = false;
                    ApplicationUtilities.isApplicationAliveAfterSignOut = true;
                    // Removes every key, including the sign-in key, so getSignInFlag reads false
                    // afterwards. The listener itself stays registered with the store.
                    clearAllPreferences();
                    // The intent is built from the application context but started from the
                    // captured activity.
                    Intent homeIntent = new Intent(activity.getApplicationContext(),
                            SplashActivity.class);
                    activity.startActivity(homeIntent);
                }
            }
        });

    }


    /**
     * Returns false until setPREF_EDIT_SCREEN_SHOW_CASE stores true.
     */
    public Boolean getPREF_EDIT_SCREEN_SHOW_CASE() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_EDIT_SCREEN_SHOW_CASE, false);
    }

    public void setPREF_CHAT_SCREEN_SHOW_CASE(boolean flag) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_CHAT_SCREEN_SHOW_CASE, flag);
        editor.commit();
    }

    public Boolean getPREF_CHAT_SCREEN_SHOW_CASE() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_CHAT_SCREEN_SHOW_CASE, false);
    }

    public void setPREF_THEME_SCREEN_SHOW_CASE(boolean flag) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_THEME_SCREEN_SHOW_CASE, flag);
        editor.commit();
    }

    public Boolean getPREF_THEME_SCREEN_SHOW_CASE() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_THEME_SCREEN_SHOW_CASE, false);
    }

    /**
     * Reads back false when unset, so the flag starts cleared on a fresh or cleared store.
     */
    public void setVideoTutorialFlag(boolean flag) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_VIDEO, flag);
        editor.commit();
    }

    public boolean getVideoTutorialFlag() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_VIDEO, false);
    }

    public void setSignInFlag(boolean flag) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_SIGN_IN, flag);
        // commit reports whether the disk write succeeded. The result is only logged; callers get
        // no failure signal.
        boolean response = editor.commit();
        Log.d("AVATPREF ", "sign_pref " + response);
    }

    /**
     * Defaults to false, which is also what the sign-out chain leaves after its final clear.
     */
    public boolean getSignInFlag() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_SIGN_IN, false);
    }

    public void setFirstAvatar(boolean flag) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_FIRST_AVATAR, flag);
        editor.commit();
    }

    public boolean getFirstAvatar() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_FIRST_AVATAR, false);
    }

    /**
     * This key is the first one written by the sign-out chain, so a caller writing it while the
     * listener is registered starts the next chain step, but only when the value actually changes.
     */
    public void setAvatarLoadedOnChatBot(boolean flag) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_AVATAR_LOADED, flag);
        editor.commit();
    }

    public boolean getAvatarLoadedOnChatBot() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_AVATAR_LOADED, false);
    }

    /**
     * The user ID is also written by the chain. While the listener is registered, a change here
     * triggers the camera-guide step.
     */
    public void setUserID(String uid) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_USER_ID, uid);
        editor.commit();
    }

    /**
     * Returns "" both when the key was never set and after the sign-out chain has written "" or
     * cleared it.
     */
    public String getUserID() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(PREF_USER_ID, "");
    }


    /**
     * The JSON is stored as an opaque string and is not parsed or checked here.
     */
    public void setDefAvatarJSON(String json) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_DEF_AVATAR_JSON, json);
        editor.commit();
    }

    public String getDefAvatarJSON() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(PREF_DEF_AVATAR_JSON, "");
    }

    // Name and full name share the same key
    public void setName(String name) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_NAME, name);
        editor.commit();
    }

    public String getName() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(PREF_NAME, "");
    }

    /**
     * Because the key is shared, a setName call made after this overwrites the full name, and the
     * reverse holds too.
     */
    public void setFullName(String name) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_FULL_NAME, name);
        editor.commit();
    }

    public String getStringFullName() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(PREF_FULL_NAME, "");
    }

    /**
     * The profile picture and its original are kept under separate keys, so updating one leaves
     * the other unchanged.
     */
    public void setProfilePicture(String url) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_PROFILE_PICTURE, url);
        editor.commit();
    }

    public String getProfilePicture() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(PREF_PROFILE_PICTURE, "");
    }
    /**
     * Returns "" from getProfilePictureOriginal until this is called.
     */
    public void setProfilePictureOriginal(String url) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_PROFILE_PICTURE_ORIGINAL, url);
        editor.commit();
    }

    public String getProfilePictureOriginal() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(PREF_PROFILE_PICTURE_ORIGINAL, "");
    }

    public void setGender(String gender) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_GENDER, gender);
        editor.commit();
    }

    public String getGender() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(PREF_GENDER, "");
    }

    /**
     * Stored as given, with no format check, and returned as "" when unset.
     */
    public void setDOB(String dob) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_DOB, dob);
        editor.commit();
    }

    public String getDOB() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(PREF_DOB, "");
    }

    /**
     * The chain writes "" here, and while the listener is registered a change to this key triggers
     * setCountryCode("").
     */
    public void setPhone(String phone) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_PHONE, phone);
        editor.commit();
    }

    public String getPhone() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(PREF_PHONE, "");
    }

    /**
     * A change here while the listener is registered triggers the mood-list write that ends the
     * chain.
     */
    public void setCountryCode(String countryCode) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_COUNTY_CODE, countryCode);
        editor.commit();
    }

    public String getCountryCode() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(PREF_COUNTY_CODE, "");
    }

    // SOCIAL NETWORKING
    public void setSNName(String name) {
        // Social-network name and email are stored apart from the profile name under their own
        // keys.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_SN_NAME, name);
        editor.commit();
    }

    public String getSNName() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(PREF_SN_NAME, "");
    }

    public void setSNEmail(String email) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_SN_EMAIL, email);
        editor.commit();
    }

    public String getSNEmail() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(PREF_SN_EMAIL, "");
    }

    // AVATAR SETTINGS
    public void setAvatarCharTypeID(String charTypeID) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_CHAR_TYPE_ID, charTypeID);
        // With apply, the value is visible to getAvatarCharTypeID at once, even though the disk
        // write finishes later.
        editor.apply();
    }

    public String getAvatarCharTypeID() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(PREF_CHAR_TYPE_ID, "");
    }

    /**
     * The character ID is committed, while its companion type ID is applied.
     */
    public void setAvatarCharID(String charID) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_AVATAR_CHAR_ID, charID);
        editor.commit();
    }

    public String getAvatarCharID() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(PREF_AVATAR_CHAR_ID, "");
    }

    public void setSkinColor(String skinColor) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_AVATAR_SKIN_COLOR, skinColor);
        editor.commit();
    }

    public String getSkinColor() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(PREF_AVATAR_SKIN_COLOR, "");
    }

    public void setFaceShape(String faceShape) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_AVATAR_FACE_SHAPE, faceShape);
        editor.commit();
    }

    public String getFaceShape() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(PREF_AVATAR_FACE_SHAPE, "");
    }

    //FEED SETTINGS
    public void setVideoAutoPlayStatus(boolean autoPlayStatus) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_FEED_AUTO_PLAY, autoPlayStatus);
        editor.apply();
        editor.commit();
    }

    /**
     * Reads false when unset, so autoplay stays off until a value is stored.
     */
    public boolean getVideoAutoPlayStatus() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_FEED_AUTO_PLAY, false);
    }

    // LOCATION TRACKER
    public void setUserLocation(String lat, String lon, String country, String city, String countryCode) {
        // All five fields go into one editor and one commit, so they are stored together rather
        // than one by one.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_LOCATION_LATITUDE_ID, lat);
        editor.putString(PREF_LOCATION_LONGITUDE_ID, lon);
        editor.putString(PREF_LOCATION_COUNTRY_ID, country);
        editor.putString(PREF_LOCATION_CITY_ID, city);
        editor.putString(PREF_LOCATION_COUNTRY_CODE_ID, countryCode);
        editor.commit();
    }

    /**
     * Each missing field becomes "". For example, on a store where setUserLocation was never
     * called, the result holds five empty strings, not null.
     */
    public UserLocation getUserLocation() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String latitude = sharedPref.getString(PREF_LOCATION_LATITUDE_ID, "");
        String longitude = sharedPref.getString(PREF_LOCATION_LONGITUDE_ID, "");
        String country = sharedPref.getString(PREF_LOCATION_COUNTRY_ID, "");
        String city = sharedPref.getString(PREF_LOCATION_CITY_ID, "");
        String cc = sharedPref.getString(PREF_LOCATION_COUNTRY_CODE_ID, "");
        UserLocation userLocation = new UserLocation(latitude, longitude, country, city, cc);
        return userLocation;
    }

    public void logout(Activity activity) {
        // Rebinds the cached handle to the activity's default store, which is the same app-wide
        // file, so later setters on this instance use the new handle.
        settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        // Unlike clearAllPreferences, the clear is committed synchronously, so it is on disk
        // before logout returns.
        editor.commit();
    }

    public void setSplashVideoShown(boolean flag) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_SPLASH_VIDEO_ID, flag);
        editor.commit();
    }

    /**
     * The camera-guide key is one of the keys the sign-out chain removes and rewrites.
     */
    public void setCameraGuideVideoShown(boolean flag) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_TAKEAPIC_VIDEO_ID, flag);
        editor.commit();
    }

    /**
     * Both video flags read false until set, so the splash and camera-guide videos count as not
     * yet shown on a fresh store.
     */
    public Boolean getSplashVideoShown() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_SPLASH_VIDEO_ID, false);
    }

    public Boolean getCameraGuideVideoShown() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_TAKEAPIC_VIDEO_ID, false);
    }

    /**
     * Same result as clearAllPreferences, but committed synchronously instead of applied.
     */
    public void clearPreferenceStore() {
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * A separate key from PREF_FEED_SCREEN_SHOW_CASE, so the two feed flags are set and read
     * independently.
     */
    public void setPREF_FEED_SCREEN_SHOW_CASE_COMPLETED(boolean flag) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_FEED_SCREEN_SHOW_CASE_COMPLETED, flag);
        editor.commit();
    }

    public boolean getPREF_FEED_SCREEN_SHOW_CASE_COMPLETED() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_FEED_SCREEN_SHOW_CASE_COMPLETED, false);
    }

    public boolean getPREF_RECORD_HEADPHONE_SCREEN_SHOW_CASE() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_RECORD_HEADPHONE_SCREEN_SHOW_CASE, false);
    }

    public void setPREF_RECORD_HEADPHONE_SCREEN_SHOW_CASE(boolean flag) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_RECORD_HEADPHONE_SCREEN_SHOW_CASE, flag);
        editor.commit();
    }

    /**
     * Defaults to false, independent of the plain headphone showcase flag.
     */
    public boolean getPREF_RECORD_HEADPHONE_FIRST_FLOW_SCREEN_SHOW_CASE() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_RECORD_HEADPHONE_FIRST_FLOW_SCREEN_SHOW_CASE, false);
    }

    public void setPREF_RECORD_HEADPHONE_FIRST_FLOW_SCREEN_SHOW_CASE(boolean flag) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_RECORD_HEADPHONE_FIRST_FLOW_SCREEN_SHOW_CASE, flag);
        editor.commit();
    }

    public void setPREF_UNITY_SCREEN_SHOW_CASE(boolean flag) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_UNITY_SCREEN_SHOW_CASE, flag);
        editor.commit();
    }
    public boolean getPREF_UNITY_SCREEN_SHOW_CASE() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_UNITY_SCREEN_SHOW_CASE, false);
    }

    /**
     * Stored under its own key, so it does not change PREF_UNITY_SCREEN_SHOW_CASE.
     */
    public void setPREF_UNITY_SCREEN_BEFORE_ACTIVATION_SHOW_CASE(boolean flag) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_UNITY_SCREEN_BEFORE_ACTIVATION_SHOW_CASE, flag);
        editor.commit();
    }

    public boolean getPREF_UNITY_SCREEN_BEFORE_ACTIVATION_SHOW_CASE() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_UNITY_SCREEN_BEFORE_ACTIVATION_SHOW_CASE, false);
    }

    /**
     * Reads false until setPREF_MEMORY_ALERT_DISPLAY stores a value.
     */
    public boolean getPREF_MEMORY_ALERT_DISPLAY(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_MEMORY_ALERT_DISPLAY, false);
    }
    public void setPREF_MEMORY_ALERT_DISPLAY(boolean val){
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_MEMORY_ALERT_DISPLAY, val);
        editor.commit();
        PREF_MEMORY_ALERT_DISPLAY = PREF_MEMORY_ALERT_DISPLAY;
    }

    public void setCampaignDontShow(boolean value){
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_SHOW_CAMPAIGN_VIEW, value);
        editor.commit();
    }
    /**
     * Returns false when nothing was stored for the campaign key.
     */
    public boolean getCampaignDontShow(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_SHOW_CAMPAIGN_VIEW, false);
    }
    public void setChatTutorialDontShow(boolean value){
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_SHOW_CHAT_TUTORIAL_VIEW, value);
        editor.commit();
    }
    public boolean getChatTutorialDontShow(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_SHOW_CHAT_TUTORIAL_VIEW, false);
    }
    /**
     * Uses a literal key and apply, so the new ID is readable at once through getMusicLanguageId.
     */
    public void setMusicLangId(String langId) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("language_id", langId);
        editor.apply();
    }

    public String getMusicLanguageId() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString("language_id", "");
    }

    /**
     * Reads the literal language_code key that setMusicLangugeCode writes, or "" when unset.
     */
    public String getMusicLanguageCode() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString("language_code", "");
    }

    public void setMusicLangugeCode(String langCode) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("language_code", langCode);
        editor.apply();
    }

    /**
     * Applied asynchronously, and it reads false until stored.
     */
    public void setArCoreDntshowPref(boolean status){
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_ARCORE_DNT_SHOW_PREF,status);
        editor.apply();
    }

    public boolean getArCoreDntshowPref(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(KEY_ARCORE_DNT_SHOW_PREF,false);
    }

    /**
     * Returns 0 when no height was ever saved, so callers cannot tell an unset height from a
     * stored 0.
     */
    public int getPREF_KEYBOARD_HEIGHT(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getInt(PREF_KEYBOARD_HEIGHT,0);
    }

    public void setPREF_KEYBOARD_HEIGHT(int height){
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREF_KEYBOARD_HEIGHT,height);
        editor.apply();
    }

    public void setChatAnimationList(ArrayList<ChatAnimation> list) {
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        // Gson writes the list as a JSON array; a null list becomes the text "null", which the
        // sign-out chain relies on.
        String response = gson.toJson(list);
        editor.putString("normal_animation", response);
        editor.apply();
    }
    public ArrayList<ChatAnimation> getChatAnimationList(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        // A null default means a never-stored list yields null JSON, and Gson then returns null
        // instead of throwing.
        String json = sharedPref.getString("normal_animation", null);
        // The TypeToken carries the generic element type past erasure, so Gson builds
        // ChatAnimation objects instead of generic maps.
        Type type = new TypeToken<ArrayList<ChatAnimation>>() {}.getType();
        // Returns null both when nothing was stored and when the stored text is "null", so callers
        // must check for null before using the list.
        ArrayList<ChatAnimation> animationList = gson.fromJson(json, type);
        return animationList;
    }
    public void setChatMoodAnimationList(ArrayList<ChatAnimation> list) {
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        // Serialized the same way as the normal list, under the separate mood_animation key.
        String response = gson.toJson(list);
        editor.putString("mood_animation", response);
        editor.apply();
    }
    public ArrayList<ChatAnimation> getChatMoodAnimationList(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = sharedPref.getString("mood_animation", null);
        Type type = new TypeToken<ArrayList<ChatAnimation>>() {}.getType();
        // Like getChatAnimationList, this yields null after the sign-out chain or when the list
        // was never saved.
        ArrayList<ChatAnimation> animationList = gson.fromJson(json, type);
        return animationList;
    }
}

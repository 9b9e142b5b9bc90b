package com.brarano.avmessage.Home;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.brarano.avmessage.UserSettings.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the screens that show the user's avatar (feed, profile, chat list, invite and bot
 * screens). It handles the default-avatar reply (request 9001 of AvatarRequest.getDefaultAvatarHome)
 * that these screens forward from their own onReceiveResult.
 */
public class BaseAvatarActivity extends AppCompatActivity {

    private static final String TAG = "BaseAvatarActivity";

    /**
     * Stores the avatar marked is_default "1" (or the first one when none is marked) as the
     * default avatar JSON, with its character type. Any status other than "1" keeps what is
     * stored.
     */
    public void handleGetAvatarResponse(String status, String result) {
        if (!"1".equals(status) || result == null) {
            Log.d(TAG, "No default avatar in the reply");
            return;
        }
        try {
            JSONObject response = new JSONObject(result).getJSONObject("response");
            JSONArray avatarList = response.getJSONArray("avatarlist");
            JSONObject defaultAvatar = null;
            for (int i = 0; i < avatarList.length(); i++) {
                JSONObject avatar = avatarList.getJSONObject(i);
                if ("1".equals(avatar.optString("is_default"))) {
                    defaultAvatar = avatar;
                }
            }
            if (defaultAvatar == null && avatarList.length() > 0) {
                defaultAvatar = avatarList.getJSONObject(0);
            }
            if (defaultAvatar != null) {
                PreferenceStore preferenceStore = new PreferenceStore(this);
                preferenceStore.setDefAvatarJSON(defaultAvatar.toString());
                if (defaultAvatar.has("char_type_id")) {
                    preferenceStore.setAvatarCharTypeID(defaultAvatar.getString("char_type_id"));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "handleGetAvatarResponse: " + e.getMessage());
        }
    }
}

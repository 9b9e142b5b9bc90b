package com.brarano.avmessage.Home;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.brarano.avmessage.Chat.ChatHomeActivity;
import com.brarano.avmessage.Chat.TaDaChatBotActivity;
import com.brarano.avmessage.Notification.NotificationList.NotificationListActivity;
import com.brarano.avmessage.R;
import com.brarano.avmessage.UserProfile.UserProfileActivity;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.VideoFeed.AvatarVideoFeedActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the screens that show the user's avatar (feed, profile, chat list, invite and bot
 * screens). It handles the default-avatar reply (request 9001 of AvatarRequest.getDefaultAvatarHome)
 * that these screens forward from their own onReceiveResult, and the footer that the feed, chat
 * list, bot and profile screens share: home, chat, bot, my avatar and the notification badge.
 */
public class BaseAvatarActivity extends AppCompatActivity {

    private static final String TAG = "BaseAvatarActivity";
    private static final int[] FOOTER_IDS = {R.id.home_footer, R.id.chat_footer, R.id.chat_bot_footer, R.id.myavatar_footer, R.id.notificationCount};

    /** Binds the footer buttons that the layout holds to onFooterClicked. */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        for (int id : FOOTER_IDS) {
            View button = findViewById(id);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onFooterClicked(view);
                    }
                });
            }
        }
    }

    /** Opens the footer's screen, unless it is the screen already shown. */
    public void onFooterClicked(View view) {
        Class<?> target;
        if (view.getId() == R.id.home_footer) {
            target = AvatarVideoFeedActivity.class;
        } else if (view.getId() == R.id.chat_footer) {
            target = ChatHomeActivity.class;
        } else if (view.getId() == R.id.chat_bot_footer) {
            target = TaDaChatBotActivity.class;
        } else if (view.getId() == R.id.myavatar_footer) {
            target = UserProfileActivity.class;
        } else {
            target = NotificationListActivity.class;
        }
        Intent intent = new Intent(this, target);
        if (target == UserProfileActivity.class) {
            String userId = new PreferenceStore(this).getUserID();
            if (userId.equals(getIntent().getStringExtra("user_id"))) {
                return;
            }
            intent.putExtra("user_id", userId);
        } else if (target == getClass()) {
            return;
        }
        if (target != NotificationListActivity.class) {
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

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

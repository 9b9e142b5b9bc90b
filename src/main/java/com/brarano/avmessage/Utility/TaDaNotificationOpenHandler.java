/*
 * Handles a tap on a OneSignal notification by starting a screen chosen from the payload's
 * additional data. For a signed-in user, type "video" opens ARVideoViewActivity for the given
 * post_id or the video feed when there is none, and "profile" opens the stored user's own profile.
 * With no data, no type, or no signed-in user, SplashActivity opens instead. Every start goes
 * through the application context.
 */
package com.brarano.avmessage.Utility;

import android.content.Intent;
import android.util.Log;

import com.brarano.avmessage.Signup.SplashActivity;
import com.brarano.avmessage.UserProfile.UserProfileActivity;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.VideoFeed.ARVideoViewActivity;
import com.brarano.avmessage.VideoFeed.AvatarVideoFeedActivity;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class TaDaNotificationOpenHandler implements OneSignal.NotificationOpenedHandler {

    // This fires when a notification is opened.
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;
        PreferenceStore preference = new PreferenceStore(BraranoAvatar.getAppContext());


        Log.d("OneSignalExample", "notificationOpened ");

        if(data!=null) {
            // With null as the fallback, a missing key yields null, and that null drives the
            // fallbacks below.
            String customKey = data.optString("type", null);
            String post_id = data.optString("post_id", null);

            // A signed-in user with a type other than video or profile starts no screen; the type
            // is only logged.
            if (customKey != null && preference.getSignInFlag()) {
                if (customKey.equalsIgnoreCase("video")) {
                    if(post_id!=null) {
                        Intent intent = new Intent(BraranoAvatar.getAppContext(), ARVideoViewActivity.class);
                        intent.putExtra("post_id",post_id);
                        intent.putExtra("source","notification");
                        // NEW_TASK is required because the start uses the application context
                        // rather than an activity; REORDER_TO_FRONT brings an existing instance
                        // forward instead of stacking another.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        BraranoAvatar.getAppContext().startActivity(intent);
                    }else {
                        Intent intent = new Intent(BraranoAvatar.getAppContext(), AvatarVideoFeedActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        BraranoAvatar.getAppContext().startActivity(intent);
                    }
                } else if (customKey.equalsIgnoreCase("profile")) {
                    Intent intent = new Intent(BraranoAvatar.getAppContext(), UserProfileActivity.class);
                    // The profile opened belongs to the stored user id, not to anyone named in the
                    // payload.
                    intent.putExtra("user_id",preference.getUserID());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    BraranoAvatar.getAppContext().startActivity(intent);
                }
                Log.d("OneSignalExample", "customkey set with value: " + customKey);
            } else {
                Intent intent = new Intent(BraranoAvatar.getAppContext(), SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                BraranoAvatar.getAppContext().startActivity(intent);
            }
        }else{
            Intent intent = new Intent(BraranoAvatar.getAppContext(), SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            BraranoAvatar.getAppContext().startActivity(intent);
        }

        // Logged only when an action button was pressed; the screen chosen above does not depend
        // on the button.
        if (actionType == OSNotificationAction.ActionType.ActionTaken) {
            Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);
        }
    }


  }

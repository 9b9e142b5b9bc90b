/*
 * Turns Firebase data messages into local notifications. onMessageReceived (from the data map) and
 * handleIntent (from intent extras) read the same three fields: the JSON payload under "extra",
 * the body and the image URL. Both drop messages whose type_id is "8". When the user is signed in,
 * they increment the shared BraranoAvatar.NOTIFICATION_COUNT, broadcast the new count with the raw
 * payload, and pass on to handleDataMessage. That method shows a notification only while the app
 * is in the background, and tapping it opens SplashActivity with the payload.
 */
package com.brarano.avmessage.Service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.brarano.avmessage.Chat.CreateNewChatActivity;
import com.brarano.avmessage.Chat.ChatHomeActivity;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Signup.SplashActivity;
import com.brarano.avmessage.SpikaChat.ChatActivity;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.brarano.avmessage.Utility.NotificationUtils;
import com.brarano.avmessage.VideoFeed.ARVideoViewActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class AvatarFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = AvatarFirebaseMessagingService.class.getSimpleName();

    private NotificationUtils notificationUtils;
    private PreferenceStore mPreference;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Log.d(TAG, "From: " + from);
        Map<String, String> jsonData = remoteMessage.getData();
        mPreference = new PreferenceStore(this);

        if (remoteMessage == null)
            return;
        mPreference = new PreferenceStore(this);
        // Check if message contains a data payload.
        if (jsonData != null && jsonData.size() > 0) {
            // Fields are taken by key, the same keys that handleIntent reads.
            String imageUrl = jsonData.get("gcm.notification.image_url");
            // The payload must be a JSON object string. If it is missing or malformed, building
            // the JSONObject throws, the catch below logs it, and nothing is counted or shown.
            String payload = jsonData.get("extra");
            String title = jsonData.get("gcm.notification.body");
            try {
                boolean isUserSignIn = mPreference.getSignInFlag();

                JSONObject data = new JSONObject(payload);
                    // getString throws when type_id is absent, so such payloads also end in the
                    // catch.
                    if (data.getString("type_id") != null&&data.getString("type_id").equals("8")){
                        return;
                    }
                if (isUserSignIn) {
                    // The count is a static field shared across the app and is never reset here.
                    // E.g. three signed-in messages move it from 0 to 3, and each broadcast
                    // carries the value after its increment.
                    BraranoAvatar.NOTIFICATION_COUNT = BraranoAvatar.NOTIFICATION_COUNT + 1;
                    broadcastPushNotificationCount(BraranoAvatar.NOTIFICATION_COUNT, payload);
                    handleDataMessage(data, title, imageUrl, payload);
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
            Log.e(TAG, "Exception: " + "Hello");
        }
    }

    /**
     * The intent must carry extras, because the Bundle is read before the try block. Apart from
     * that, the flow matches onMessageReceived.
     */
    public void handleIntent(Intent intent) {
        mPreference = new PreferenceStore(this);
        Bundle data = intent.getExtras();

        String payload = data.getString("extra");
        String imageUrl = data.getString("gcm.notification.image_url");
        String title = data.getString("gcm.notification.body");
        Log.d(TAG, "Data Payload: " + payload);

        boolean isUserSignIn = mPreference.getSignInFlag();
        try {
            JSONObject jsonObject = new JSONObject(payload);
            if (jsonObject.getString("type_id") != null&&jsonObject.getString("type_id").equals("8")){
                return;
            }
            if (isUserSignIn) {
                BraranoAvatar.NOTIFICATION_COUNT = BraranoAvatar.NOTIFICATION_COUNT + 1;
                broadcastPushNotificationCount(BraranoAvatar.NOTIFICATION_COUNT, payload);
                handleDataMessage(jsonObject, title, imageUrl, data.getString("extra"));
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
        Log.e(TAG, "Exception: " + "Hello");
    }

    /**
     * The count goes under NOTIFICATION_COUNT and the raw payload under NOTIFICATION_DATA. The
     * status parameter is the count itself, not a state code.
     */
    private void broadcastPushNotificationCount(int status, String message) {
        try {
            Intent notifyIntent = new Intent("com.brarano.BraraNoAvatar.pushNotificationCount");
            notifyIntent.putExtra("NOTIFICATION_COUNT", status);
            notifyIntent.putExtra("NOTIFICATION_DATA", message);
            sendBroadcast(notifyIntent);
        } catch (Exception ex) {
            Log.e(TAG, "Pushnotify Exception:" + ex.getLocalizedMessage());
        }
    }


    /**
     * Broadcasts the title as "message" and the payload as "extra" on the pushNotification action.
     */
    private void broadcastPushNotification(String title, String data){
        try {
            Intent registrationComplete = new Intent();
            registrationComplete.putExtra("message", title);
            registrationComplete.putExtra("extra", data);
            registrationComplete.setAction("com.brarano.BraraNoAvatar.pushNotification");
            sendBroadcast(registrationComplete);
        } catch (Exception ex) {
            Log.e(TAG, "Pushnotify Exception:" + ex.getLocalizedMessage());
        }
    }

    /**
     * In the foreground the count broadcast is the only signal. Only in the background is a
     * notification built. Any JSON or notification error is logged and swallowed.
     */
    private void handleDataMessage(JSONObject data, String title, String imageUrl, String extra) {
        Log.e(TAG, "push json: " + data.toString());
        try {
            if (NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                // The current time in milliseconds, narrowed to int, is the PendingIntent request
                // code. Each notification therefore gets its own PendingIntent, and
                // FLAG_UPDATE_CURRENT does not overwrite the extras of earlier ones.
                int m = (int) (System.currentTimeMillis());
                Intent resultIntent = new Intent(getApplicationContext(), SplashActivity.class);
                resultIntent.putExtra("extra", extra);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pIntent = PendingIntent.getActivity(BraranoAvatar.getAppContext(), m, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // The fixed text is passed as the message argument and the body field as the
                // title. type_id then picks the picture flag.
                sendNotification(getApplicationContext(), "TaDa Time", title, pIntent, imageUrl, data.getString("type_id"));
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

    }

    /**
     * Maps typeId to the screen to open. "chat" opens ChatHomeActivity and "newchat" opens
     * CreateNewChatActivity. "singlefeed" opens ARVideoViewActivity with post_id, and "chatthread"
     * opens ChatActivity with room_id and message_id. The message is added in each of these cases,
     * and typeId must be non-null.
     */
    private Intent getResultPendingIntent(String typeId, String message, String room_id, String message_id, String post_id) {
        Intent resultIntent = null;
        if (typeId.equals("chat")) {
            resultIntent = new Intent(getApplicationContext(), ChatHomeActivity.class);
        } else if (typeId.equals("newchat")) {
            resultIntent = new Intent(getApplicationContext(), CreateNewChatActivity.class);
        } else if (typeId.equals("singlefeed")) {
            resultIntent = new Intent(this, ARVideoViewActivity.class);
            resultIntent.putExtra("post_id", post_id);
        } else if (typeId.equals("chatthread")) {
            resultIntent = new Intent(this, ChatActivity.class);
            resultIntent.putExtra("room_id", room_id);
            resultIntent.putExtra("message_id", message_id);
        }
        resultIntent.putExtra("message", message);
        return resultIntent;
    }

    /**
     * The two branches differ only in the last constructor flag. It is true when typeId is "4" and
     * false otherwise, including null. Each branch then calls execute() on the builder.
     */
    private void sendNotification(Context con, String message,String title, PendingIntent resultIntent, String imageUrl, String typeId) {
        if (typeId != null&& typeId.equals("4")) {
            GeneratePictureStyleNotification mNoti = new GeneratePictureStyleNotification(con, message,title, resultIntent, imageUrl, true);
            mNoti.execute();
        } else {
            GeneratePictureStyleNotification mNoti = new GeneratePictureStyleNotification(con, message,title, resultIntent, imageUrl, false);
            mNoti.execute();
        }
    }

    /**
     * Picks the silhouette drawable on Lollipop (API 21) and later, and the full app icon before
     * that.
     */
    private int getNotificationIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.app_icon_silhoutte;
        } else {
            return R.drawable.app_icon;
        }
    }
}

/*
 * Handles two app broadcasts tied to Firebase Cloud Messaging. A registration-complete action
 * subscribes the device to the "global" topic. A push-notification action shows its message and
 * extra data in NotificationAlertDialogActivity, unless the chat socket is open, in which case it
 * is only logged.
 */
package com.brarano.avmessage.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brarano.avmessage.CustomUserInterface.NotificationAlertDialogActivity;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.google.firebase.messaging.FirebaseMessaging;

public class FCMAvatarReceiver extends BroadcastReceiver {
    private static final String TAG = "FCMAvatarReceiver";
    private Context mContext;
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "FCMAvatarReceiver onReceive");
        this.mContext = context;
        if (intent.getAction().equals("com.brarano.BraraNoAvatar.FCMregistrationComplete")) {
            FirebaseMessaging.getInstance().subscribeToTopic("global");
            Log.d(TAG, "FCMAvatarReceiver : FCM is registered.");
        } else if (intent.getAction().equals("com.brarano.BraraNoAvatar.pushNotification")) {
            String message = intent.getStringExtra("message");
            String deepLinkData = intent.getStringExtra("extra");
            Log.d(TAG, "FCMAvatarReceiver message :" + message);
            // While the chat socket is open, the pop-up is suppressed.
            if(!BraranoAvatar.isChatSocketOpen()) {
                Intent intent1 = new Intent(mContext, NotificationAlertDialogActivity.class);
                // Needed because a receiver's context is not an Activity, and starting an activity
                // from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra("message", message);
                intent1.putExtra("extra", deepLinkData);
                mContext.startActivity(intent1);
            }else{
                Log.d(TAG, "FCMAvatarReceiver : User in Chat");
            }
        }
    }
}

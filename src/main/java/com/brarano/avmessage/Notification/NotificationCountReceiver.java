/*
 * Receives a notification broadcast and passes it to the context it is delivered with, if that
 * context is one of five screens. Feed, chat home and profile only refresh their count. The
 * notification list and chatbot screens get the NOTIFICATION_DATA string. Any other context is
 * ignored.
 */
package com.brarano.avmessage.Notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brarano.avmessage.Chat.ChatHomeActivity;
import com.brarano.avmessage.Chat.TaDaChatBotActivity;
import com.brarano.avmessage.Notification.NotificationList.NotificationListActivity;
import com.brarano.avmessage.UserProfile.UserProfileActivity;
import com.brarano.avmessage.VideoFeed.AvatarVideoFeedActivity;

public class NotificationCountReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getExtras().getInt("NOTIFICATION_COUNT");
        String notificationData = intent.getExtras().getString("NOTIFICATION_DATA");

        // Only the first matching instanceof branch runs. If the context is none of these activity
        // types, the broadcast has no effect.
        if(context instanceof AvatarVideoFeedActivity)
        {
            ((AvatarVideoFeedActivity)context).updateNotificationCount();
        }
        else if(context instanceof ChatHomeActivity)
        {
            ((ChatHomeActivity)context).updateNotificationCount();
        }
        else if(context instanceof NotificationListActivity)
        {
            ((NotificationListActivity)context).updateNotification(notificationData);
        }
        else if(context instanceof TaDaChatBotActivity)
        {
            ((TaDaChatBotActivity)context).updateNotification(notificationData);
        }
        else if(context instanceof UserProfileActivity)
        {
            ((UserProfileActivity)context).updateNotificationCount();
        }
    }
}

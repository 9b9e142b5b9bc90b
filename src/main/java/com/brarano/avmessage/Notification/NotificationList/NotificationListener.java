/*
 * Callbacks for taps on notification rows; NotificationAdapter passes 0 for add, 1 for say-hi and
 * 2 for deny to onElementClickNotification.
 */
package com.brarano.avmessage.Notification.NotificationList;

import com.brarano.avmessage.Notification.Notification;

public interface NotificationListener {
    public void deleteNotification(Notification notification);

    public void onListClickNotification(Notification notification);
    public void onProfileClickNotification(Notification notification);

    public void onElementClickNotification(Notification notification, int b);
}

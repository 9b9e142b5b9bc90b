// Stand-in for OneSignal 3's OSNotificationOpenResult: the notification that was opened and the
// action taken.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}

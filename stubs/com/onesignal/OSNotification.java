// Stand-in for OneSignal 3's OSNotification: a notification with its payload.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}

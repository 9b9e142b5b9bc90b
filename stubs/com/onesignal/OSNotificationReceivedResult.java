// Stand-in for OneSignal 3's OSNotificationReceivedResult: a notification handed to a
// NotificationExtenderService.
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
    public boolean isAppInFocus;
}

// Stand-in for OneSignal 3's OSNotificationPayload: the fields of a received notification.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String title;
    public String body;
    public JSONObject additionalData;
}

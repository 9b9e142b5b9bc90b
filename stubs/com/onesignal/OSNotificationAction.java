// Stand-in for OneSignal 3's OSNotificationAction: how a notification was opened.
package com.onesignal;

public class OSNotificationAction {
    public enum ActionType {
        ActionTaken
    }

    public ActionType type;
    public String actionID;
}

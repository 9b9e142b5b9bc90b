// Stand-in for OneSignal 3 (com.onesignal.OneSignal): there is no push service here. Init keeps the
// settings it is given, tags and email are only logged, and no ids ever become available.
package com.onesignal;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class OneSignal {
    private static final String TAG = "OneSignal";

    public enum OSInFocusDisplayOption {
        InAppAlert, Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static class Builder {
        private final Context context;
        private OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        private NotificationOpenedHandler openedHandler;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.openedHandler = handler;
            return this;
        }

        public void init() {
            inFocusDisplayOption = displayOption;
            notificationOpenedHandler = openedHandler;
            Log.d(TAG, "init: no push service here");
        }
    }

    static OSInFocusDisplayOption inFocusDisplayOption = OSInFocusDisplayOption.InAppAlert;
    static NotificationOpenedHandler notificationOpenedHandler;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static void setInFocusDisplaying(OSInFocusDisplayOption displayOption) {
        inFocusDisplayOption = displayOption;
    }

    public static void sendTags(JSONObject keyValues) {
        Log.d(TAG, "sendTags " + keyValues);
    }

    public static void setEmail(String email) {
        Log.d(TAG, "setEmail " + email);
    }

    /** The handler is never called: without the service no user id is ever registered. */
    public static void idsAvailable(IdsAvailableHandler handler) {
    }
}

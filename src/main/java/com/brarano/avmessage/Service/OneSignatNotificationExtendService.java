/*
 * Decides how incoming OneSignal push notifications are displayed. Returning true suppresses
 * OneSignal's own display, and returning false lets it show. When the app is not in focus, every
 * notification is shown. When the app is in focus, one with both title and body is shown as an
 * in-app alert, and one missing either is suppressed.
 */
package com.brarano.avmessage.Service;

import android.text.TextUtils;
import android.util.Log;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;
import com.onesignal.OneSignal;

public class OneSignatNotificationExtendService extends NotificationExtenderService {

    //notification in foreground
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {

        Log.d("ONES ", String.valueOf(receivedResult.payload.body));

        if (receivedResult.isAppInFocus) {
            // Sets the in-focus display mode before returning false, so OneSignal shows this
            // notification as an alert while the app is open.
            if (!TextUtils.isEmpty(receivedResult.payload.title) && !TextUtils.isEmpty(receivedResult.payload.body)) {
                Log.d("ONES ", receivedResult.payload.body.toString());
                Log.d("ONES ", String.valueOf(receivedResult.payload.additionalData));
                //show foreground notification
                OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.InAppAlert);
                return false;
            }
            //cancel display if condition is not satisfied
            return true;
        }
        // App not in focus: OneSignal shows its normal notification.
        return false;
    }
}

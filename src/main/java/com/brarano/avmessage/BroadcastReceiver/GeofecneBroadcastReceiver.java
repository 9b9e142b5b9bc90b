package com.brarano.avmessage.BroadcastReceiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.brarano.avmessage.R;
import com.brarano.avmessage.UserProfile.UserProfileActivity;
import com.brarano.avmessage.Utility.GeofenceErrorMessages;
import com.brarano.avmessage.Utility.NotificationUtils;
import com.facebook.FacebookSdk;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

/*
 *  When the system broadcasts an Intent indicating a geofence transition,
 *  this receiver receives the Intent, extracts the transition type and
 *  broadcasts it locally.
 */
public class GeofecneBroadcastReceiver extends BroadcastReceiver{

    // This is debug flag for logs
    private static final boolean DEBUG = true;
    // Intent action for Geofence
    public static final String GEOFENCE_ACTION = "com.wisdom.BraraNo.geofence.ACTION_RECEIVE_GEOFENCE";
    // Tag for the Receiver
    public static final String TAG = "GeofecneReceiver";
    // Context and Intent for broadcasting Geofence events.
    Context context;
    /**
     * Shared by every broadcast this instance sends. putExtra overwrites matching keys, but extras
     * set earlier under other keys remain on later broadcasts.
     */
    Intent broadcastIntent = new Intent();
    String payload_data = null;
    private NotificationUtils notificationUtils;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if(DEBUG)
            Log.d(TAG, "onReceive");

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // Errors are broadcast with a GEOFENCE_STATUS extra in place of the id and transition
        // extras.
        if(geofencingEvent.hasError()){
            handleError(intent);
        }
        else
            handleEnterExit(geofencingEvent);

    }
    /**
     * Parses the event again from the raw intent to read its error code.
     */
    private void handleError(Intent intent){
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        String errorMessage = GeofenceErrorMessages.getErrorString(context, geofencingEvent.getErrorCode());

        Log.e(TAG, "Geofence handleError:"+errorMessage);
        broadcastIntent.setAction(GEOFENCE_ACTION)
                .putExtra("GEOFENCE_STATUS", errorMessage);
        // The local broadcast reaches only receivers registered in this app process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    /*
    *   When Geofence is entered or exited it triggers
    *   It checks the status of the geofence with following steps:
    *      1. Check whether Entry or Exit event is triggered
    *      2. For each triggering geofence, send a push notification message and
    *         broadcast the geofence id and transition type locally
    * */
    private void handleEnterExit(GeofencingEvent geofencingEvent){
        Log.d(TAG, "handleEnterExit");

        // Get the type of transition (entry or exit)
        int transitionType = geofencingEvent.getGeofenceTransition();

        // Test that a valid transition occurred.
        if ((transitionType == Geofence.GEOFENCE_TRANSITION_ENTER)
                ||
                (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT)) {
            // One local broadcast is sent per triggering geofence, each carrying its request id
            // and the transition text.
            for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
                String transitionString = getTransitionString(transitionType);
                String geofenceTransitionDetails = transitionString + " : " + geofence.getRequestId();
                // The notification step runs only while DEBUG is true. DEBUG is a constant true,
                // so it runs for every triggering geofence.
                if (DEBUG) {
                    Log.i(TAG, "Geofence Transition:" + geofenceTransitionDetails);
                    String msg = "View your avatar in real world";
                    sendSignUpNotification(msg);
                }
                broadcastIntent.setAction(GEOFENCE_ACTION)
                        .putExtra("EXTRA_GEOFENCE_ID", geofence.getRequestId())
                        .putExtra("EXTRA_GEOFENCE_TRANSITION_TYPE", transitionString);
                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
            }
        }else {
            // Log the error.
            Log.e(TAG, context.getString(R.string.geofence_transition_invalid_type,
                    transitionType));
        }
    }

    private void sendSignUpNotification(String message) {
        // In the foreground the message is rebroadcast using the action string that
        // FCMAvatarReceiver checks for.
        if (!NotificationUtils.isAppIsInBackground(FacebookSdk.getApplicationContext())) {
            //Local Broadcast
            broadcastPushNotification(message);

        } else {

            // Notification intent
            Intent intent = new Intent(FacebookSdk.getApplicationContext(), UserProfileActivity.class);
            intent.putExtra("message", message);

        }
    }

    private void showNotificationMessage(Context context, String title, String message, String summary, PendingIntent pendingIntent) {
        notificationUtils = new NotificationUtils(context);
        notificationUtils.showNotificationMessage(title, message, summary, pendingIntent);
    }

    private void showNotificationMessageWithBigImage(Context context, String title, String message, String summary, PendingIntent pendingIntent, String imageUrl) {
        notificationUtils = new NotificationUtils(context);
        notificationUtils.showNotificationMessage(title, message, summary, pendingIntent, imageUrl);
    }

    /**
     * broadcasting incoming push notification
     */
    private void broadcastPushNotification(String message) {
        // Send failures are logged and not rethrown, so the geofence broadcast after this still
        // runs.
        try{
            Intent pushintent = new Intent();
            pushintent.putExtra("message", message);
            pushintent.setAction("com.brarano.BraraNoAvatar.pushNotification");
            // Sent as a global broadcast, unlike the geofence events, which use
            // LocalBroadcastManager.
            context.sendBroadcast(pushintent);
        }catch (Exception e){
            Log.e(TAG, "Pushnotify Exception:"+e.getLocalizedMessage());
        }
    }

    /**
     * Creates a transition string, to be used by handleEnterExit.
     */
    private String getTransitionString(int transitionType){
        // The default branch covers any other code. handleEnterExit only passes ENTER or EXIT.
        switch(transitionType) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                return context.getString(R.string.geofence_transition_entered);
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                return context.getString(R.string.geofence_transition_exited);
            default:
                return context.getString(R.string.unknown_geofence_transition);
        }
    }
}

/*
 * When Firebase issues a new instance token, the token is saved under "FCMRegToken" in the private
 * "ah_firebase" preferences. It is then broadcast as the "token" extra on the
 * FCMregistrationComplete action. sendRegistrationToServer only writes a log line, so the
 * preferences and the broadcast are the only places the token goes.
 */
package com.brarano.avmessage.Service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class AvatarFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = AvatarFirebaseInstanceIDService.class.getSimpleName();
    PreferenceStore preferenceStore;
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String currentToken = FirebaseInstanceId.getInstance().getToken();
        preferenceStore = new PreferenceStore(getApplicationContext());
        // The token is stored before the broadcast, so a receiver reacting to it can already read
        // the new value from the preferences.
        storeRegIdInPref(currentToken);
        sendRegistrationToServer(currentToken);
        try {
            Intent registrationComplete = new Intent();
            registrationComplete.putExtra("token", currentToken);
            // Receivers must register for this exact action string to get the token.
            registrationComplete.setAction("com.brarano.BraraNoAvatar.FCMregistrationComplete");
            sendBroadcast(registrationComplete);
        }
        catch (Exception ex){
            Log.e(TAG, "FCM Exception:" + ex.getLocalizedMessage());
        }

    }
    private void sendRegistrationToServer(String token) {
        Log.d(TAG, "sendRegistrationToServer: ");
    }

    private void storeRegIdInPref(String token) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("FCMRegToken", token);
        // commit() writes synchronously, so the value is on disk when this returns.
        editor.commit();
    }
}

/*
 * Forwards a SAVE_AVATAR broadcast to the Unity scene by invoking ut_save_avatar on the
 * ScreenManager game object with an empty message; any other KEY_BROADCAST value is only logged.
 */
package com.brarano.avmessage.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class SaveAvatarReceiver extends BroadcastReceiver {
    private static final String TAG = "SaveAvatarReceiver";
    private static final String SAVE_AVATAR = "SAVE_AVATAR";
    private static final String HOME_AVATAR = "HOME_AVATAR";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "nt_save_avatar onReceive");
        String key = intent.getStringExtra("KEY_BROADCAST");
        if(key.equals(SAVE_AVATAR)){
            // Arguments are game object, method name and message string, the order
            // UnitySendMessage expects.
            UnityPlayer.UnitySendMessage(
                    "ScreenManager",
                    "ut_save_avatar",
                    "");
            Log.d(TAG, "nt_save_avatar SAVE_AVATAR_METHOD");
        }
    }
}

/*
 * Relays a chat AR post broadcast to one registered listener: when KEY_BROADCAST is
 * "CHAT_AR_POST", the CHAT_AR_POST string is handed on unparsed. A listener is attached by passing
 * a Context that implements OnARPostSendSuccessListener; until then, matching broadcasts are only
 * logged.
 */
package com.brarano.avmessage.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ChatARPostReceiver extends BroadcastReceiver {
    private static final String TAG = "ChatARPostReceiver";
    /**
     * The broadcast of a clip recorded for a chat: KEY_BROADCAST "CHAT_AR_POST" and CHAT_AR_POST,
     * a JSON with its video_path.
     */
    public static final String ACTION = "com.brarano.avmessage.BroadcastReceiver.ChatARPost";
    private OnARPostSendSuccessListener listener = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "nt_save_avatar onReceive");

        String key = intent.getStringExtra("KEY_BROADCAST");
        String jsonPones = intent.getStringExtra("CHAT_AR_POST");

        // Every sender must set KEY_BROADCAST, since equals is called on it directly.
        if(key.equals("CHAT_AR_POST")){
            Log.d(TAG, "nt_save_avatar");
            Log.d(TAG, "nt_save_avatar json:"+jsonPones);
            if(listener != null){
                listener.onAvatarARPostSentReceived(jsonPones);
            }
        }
    }

    public interface OnARPostSendSuccessListener{
        void onAvatarARPostSentReceived(String data);
    }

    public void onAvatarARPostSentReceived(Context activity){
        // Casts the context, so it must implement the listener interface; a later call replaces
        // the earlier listener.
        listener = (OnARPostSendSuccessListener) activity;
    }
}

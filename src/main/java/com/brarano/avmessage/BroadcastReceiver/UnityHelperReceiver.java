/*
 * Dispatches Unity-side broadcasts to the activity that registered for them, choosing by the
 * KEY_BROADCAST extra. There are five listener slots, each filled by its own registration method
 * that casts the given Context, and an empty slot means that event is dropped. SAVE_AVATAR,
 * UPDATE_AVATAR and AR_POST all go to the JSON listener with AVATAR_JSON. The AR keys carry their
 * values in their own extras as raw strings, and unknown keys are ignored.
 */
package com.brarano.avmessage.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UnityHelperReceiver extends BroadcastReceiver {
    private static final String TAG = "UnityHelperReceiver";
    private OnUnityCallReceivedListener listener = null;
    private AvatarLoadingEndInterface mAvatarLoadInterface = null;
    private AvatarChatAnimationEndInterface mAvatarChatAnimationEndInterface = null;
    private OnARVideoRecordComplete onARVideoRecordComplete = null;
    private ARViewListener onARViewListener = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "nt_save_avatar onReceive");

        String key = intent.getStringExtra("KEY_BROADCAST");
        // Read for every key but passed on only in the first branch.
        String json = intent.getStringExtra("AVATAR_JSON");

        // KEY_BROADCAST must be present, since equals is called on it directly.
        if (key.equals("SAVE_AVATAR") || key.equals("UPDATE_AVATAR") || key.equals("AR_POST")) {
            Log.d(TAG, "nt_save_avatar");
            Log.d(TAG, "nt_save_avatar json:" + json);
            if (listener != null) {
                listener.onAvatarJSONReceived(json);
            }
        } else if (key.equals("AVATAR_LOADED")) {
            if (mAvatarLoadInterface != null) {
                mAvatarLoadInterface.onAvatarLoad();
            }
        } else if (key.equals("AVATAR_ANIMATION_ENDS")) {
            if (mAvatarChatAnimationEndInterface != null) {
                mAvatarChatAnimationEndInterface.onAvatarAnimationEnd();
            }
        } else if (key.equals("AR_VIDEO_PATH")) {
            // The path comes from the separate VIDEO_PATH extra, not AVATAR_JSON.
            String arVideoPath = intent.getStringExtra("VIDEO_PATH");
            if (onARVideoRecordComplete != null) {
                onARVideoRecordComplete.onVideoRecordComplete(arVideoPath);
            }
        } else if (key.equals("AR_MARKER_ENABLED")) {
            // The extra name matches the key, and the string is forwarded without parsing.
            String isEnabled = intent.getStringExtra("AR_MARKER_ENABLED");
            if (onARViewListener != null) {
                onARViewListener.onARMarkerEnabled(isEnabled);
            }
        } else if (key.equals("AR_CORE_SUPPORTED")) {
            String isSupported = intent.getStringExtra("AR_CORE_SUPPORTED");
            if (onARViewListener != null) {
                onARViewListener.isARCoreSupported(isSupported);
            }
        }
    }

    public interface OnUnityCallReceivedListener {
        void onAvatarJSONReceived(String data);
    }

    public void onAvatarJSONReceived(Context activity) {
        // Each registration casts its Context, so that Context must implement the matching
        // interface. One activity can implement several interfaces and register for each, and
        // calling again replaces the previous listener.
        listener = (OnUnityCallReceivedListener) activity;
    }

    public interface AvatarLoadingEndInterface {
        void onAvatarLoad();
    }

    public void onAvatarLoad(Context context) {
        mAvatarLoadInterface = (AvatarLoadingEndInterface) context;
    }

    public interface AvatarChatAnimationEndInterface {
        void onAvatarAnimationEnd();
    }

    public void onChatAvatarAnimationLoad(Context context) {
        mAvatarChatAnimationEndInterface = (AvatarChatAnimationEndInterface) context;
    }

    public interface OnARVideoRecordComplete {
        void onVideoRecordComplete(String videoPath);
    }

    public void onVideoRecordComplete(Context context) {
        onARVideoRecordComplete = (OnARVideoRecordComplete) context;
    }

    public interface ARViewListener {
        void isARCoreSupported(String checkResult);

        void onARMarkerEnabled(String isMarketEnabled);
    }

    public void onARViewListener(Context context) {
        onARViewListener = (ARViewListener) context;
    }
}

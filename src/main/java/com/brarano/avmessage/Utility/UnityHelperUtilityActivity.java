/*
 * Receives calls from the Unity side by static method name and turns them into Android broadcasts
 * for app screens. Most handlers post to the given activity's UI thread and send an intent whose
 * KEY_BROADCAST extra names the event, while the action string picks the group of listeners.
 * nt_save_avatar chooses save, update or AR post from ApplicationUtilities.UNITY_AVATAR_OPERATION.
 * av_load_end and ca_load_end set ApplicationUtilities.isUnityLoaded and broadcast directly on the
 * calling thread.
 */
package com.brarano.avmessage.Utility;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Handles the calls from unity and responds back to the caller through broadcasts
 */


public class UnityHelperUtilityActivity {
    /**
     * Every constructor call overwrites this, so it holds the most recently created object,
     * including the ones nt_save_avatar creates.
     */
    private static UnityHelperUtilityActivity instance;
    private static final String TAG = "UnityHelper";

    public UnityHelperUtilityActivity() {
        UnityHelperUtilityActivity.instance = this;
    }

    public static UnityHelperUtilityActivity instance() {
        // Logged on every call, whether or not an instance already exists.
        ApplicationUtilities.monitor("nt_save_avatar activity c called");
        if (instance == null) {
            instance = new UnityHelperUtilityActivity();
        }
        return instance;
    }

    /**
     * Method being called from unity
     *
     * @param saveAvatarInfo Avatar Request info
     * @param context        current Activity which needs to be respond back
     */

    public static void nt_save_avatar(final String saveAvatarInfo, final Activity context) {
        ApplicationUtilities.monitor("nt_save_avatar activity called");
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The operation code is read when the runnable runs on the UI thread, not when
                // Unity calls; 1 saves, 2 updates, 3 posts, and any other value sends nothing.
                if(ApplicationUtilities.UNITY_AVATAR_OPERATION==1) {
                    new UnityHelperUtilityActivity().callSaveAvatar(saveAvatarInfo, context);
                }else if(ApplicationUtilities.UNITY_AVATAR_OPERATION==2) {
                    new UnityHelperUtilityActivity().callUpdateAvatar(saveAvatarInfo, context);
                }else if(ApplicationUtilities.UNITY_AVATAR_OPERATION==3){
                    new UnityHelperUtilityActivity().callARPost(saveAvatarInfo, context);
                }
            }
        });
    }

    public static void on_video_record_complete(final String videoPath, final Activity context) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent broadcastIntent = new Intent();
                // Receivers tell events apart by KEY_BROADCAST; the recorded file's path travels
                // in VIDEO_PATH.
                broadcastIntent.putExtra("KEY_BROADCAST", "AR_VIDEO_PATH");
                broadcastIntent.putExtra("VIDEO_PATH", videoPath);
                broadcastIntent.setAction("com.brarano.BraraNoAvatar.Utility.ARvideoRecord");
                context.sendBroadcast(broadcastIntent);
            }
        });
    }

    public static void ar_mark_enable(final String enable, final Activity context) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent broadcastIntent = new Intent();
                broadcastIntent.putExtra("KEY_BROADCAST", "AR_MARKER_ENABLED");
                broadcastIntent.putExtra("AR_MARKER_ENABLED", enable);
                // The marker and ARCore support broadcasts share this action, so receivers must
                // read KEY_BROADCAST to tell them apart.
                broadcastIntent.setAction("com.brarano.BraraNoAvatar.Utility.UnityHelper.UNITY_AR_VIEW_LISTENER");
                context.sendBroadcast(broadcastIntent);
            }
        });

        // Runs on the calling thread, possibly before the posted broadcast goes out; any value
        // other than "1" is logged as disable, and a null value throws here.
        if (enable.equals("1")) {
            Log.d(TAG, "ar_mark_enable : AR Enable");
        } else {
            Log.d(TAG, "ar_mark_enable : AR Disable");
        }
    }

    public static void ar_core_support(final String value, final Activity context) {
        // The log text is the same whatever value is passed; the value itself only travels in the
        // broadcast.
        Log.d(TAG, "ar_core_support : AR Enable");
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent broadcastIntent = new Intent();
                broadcastIntent.putExtra("KEY_BROADCAST", "AR_CORE_SUPPORTED");
                broadcastIntent.putExtra("AR_CORE_SUPPORTED", value);
                broadcastIntent.setAction("com.brarano.BraraNoAvatar.Utility.UnityHelper.UNITY_AR_VIEW_LISTENER");
                context.sendBroadcast(broadcastIntent);
            }
        });
    }

    public static void av_page_start(String avatar_page) {
        Log.d(TAG, "av_page_start");
    }

    public static void av_load_start(String avatar_load, Activity context) {
        Log.d(TAG, "av_load_start");
    }

    public static void av_load_end(String name, Activity context) {
        Log.d(TAG, "av_load_end");
        // The flag is set before the broadcast so receivers already see it as true; unlike the
        // handlers above, this one sends on the calling thread.
        ApplicationUtilities.isUnityLoaded = true;
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("KEY_BROADCAST", "AVATAR_LOADED");
        broadcastIntent.setAction("com.brarano.BraraNoAvatar.Utility.UnityAvatarLoaded");
        context.sendBroadcast(broadcastIntent);
    }

    public static void ca_load_end(String state, Activity context) {
        Log.d(TAG, "ca_load_end");
        ApplicationUtilities.isUnityLoaded = true;
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("KEY_BROADCAST", "AVATAR_ANIMATION_ENDS");
        // This action differs from the other handlers', so only receivers registered for it get
        // AVATAR_ANIMATION_ENDS.
        broadcastIntent.setAction("com.brarano.avmessage.Chat.ChatActivity");
        context.sendBroadcast(broadcastIntent);
    }

    public static void onboard_ani_load_end(String s, Activity context) {
        Log.d(TAG, "onBoard_ani_load_end called");
    }

    /**
     * Send message to listener as per caller page
     *
     * @param jsonObject - Avatar object
     * @param context    - Current Activity
     */

    private void callSaveAvatar(String jsonObject, Activity context) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("KEY_BROADCAST", "SAVE_AVATAR");
        broadcastIntent.putExtra("AVATAR_JSON", jsonObject);
        // Save and update share this action and the AVATAR_JSON extra, so KEY_BROADCAST is the
        // only difference between them; AR post uses its own action.
        broadcastIntent.setAction("com.brarano.BraraNoAvatar.Utility.UnityHelper");
        context.sendBroadcast(broadcastIntent);
    }

    private void callUpdateAvatar(String jsonObject, Activity context) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("KEY_BROADCAST", "UPDATE_AVATAR");
        broadcastIntent.putExtra("AVATAR_JSON", jsonObject);
        broadcastIntent.setAction("com.brarano.BraraNoAvatar.Utility.UnityHelper");
        context.sendBroadcast(broadcastIntent);
    }

    private void callARPost(String jsonObject, Activity context) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("KEY_BROADCAST", "AR_POST");
        broadcastIntent.putExtra("AVATAR_JSON", jsonObject);
        broadcastIntent.setAction("com.brarano.BraraNoAvatar.Utility.UnityHelper.AR.POST");
        context.sendBroadcast(broadcastIntent);
    }
}

/*
 * Hosts a Unity player on screen to show an avatar either in the camera (AR) scene or in the home
 * scene, and passes recording between the record button and Unity. onCreate reads the extras and
 * fills in defaults. onResume attaches the player, registers the broadcast receiver through which
 * Unity reports loading, AR state and finished clips, and then sends Unity its setup messages;
 * onPause detaches the player again. Unity answers through the three listener callbacks, which
 * hide the loading screen, toggle the hint and handle the recorded file. isRecording is shared by
 * the record button, onPause and the completion callback.
 */
package com.brarano.avmessage.AvatarCreation;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brarano.avmessage.BroadcastReceiver.ChatARPostReceiver;
import com.brarano.avmessage.BroadcastReceiver.UnityHelperReceiver;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.R;
import com.brarano.avmessage.SocialManager.VideoShareActivity;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows an avatar in the camera view (AR). "AvatarJSON" is the avatar or the post to place;
 * ScreenMode "record" plays it with its audio and lets the clip be recorded, "home" only shows it
 * unless "enable_record" asks for recording. A recorded clip is added to the gallery and handed on
 * to the share screen; for an AR chat message it is returned to the caller as VIDEO_PATH.
 *
 * Extras: ScreenMode, ARView, AvatarJSON, IsArBackDialogNotNeeded, IsARChatMessage, enable_record.
 */
public class AvatarARViewActivity extends AppCompatActivity implements UnityHelperReceiver.ARViewListener,
        UnityHelperReceiver.OnARVideoRecordComplete, UnityHelperReceiver.AvatarLoadingEndInterface {

    private UnityPlayer mUnityPlayer;
    private UnityHelperReceiver unityHelperReceiver;
    private RelativeLayout unitySurface, unityLaunchScreen;
    private AvatarTextView txtArHint, txtArRecord;
    private BraraNoLoadingIndicatorView loadingIndicator;
    private PreferenceStore preferenceStore;

    private String screenMode;
    private boolean isARView;
    private String avatarJSON;
    private boolean isBackDialogNotNeeded;
    private boolean isARChatMessage;
    private boolean isRecordEnabled;
    /**
     * Set when start_ar_record is sent and cleared only in onVideoRecordComplete, so it stays true
     * while Unity is still finishing a stopped clip.
     */
    private boolean isRecording = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_ar_view);
        preferenceStore = new PreferenceStore(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            screenMode = extras.getString("ScreenMode");
            // ARView defaults to true only when extras exist; with no extras at all isARView keeps
            // its field default false and the home scene is loaded.
            isARView = extras.getBoolean("ARView", true);
            avatarJSON = extras.getString("AvatarJSON");
            isBackDialogNotNeeded = extras.getBoolean("IsArBackDialogNotNeeded", false);
            isARChatMessage = extras.getBoolean("IsARChatMessage", false);
            // Any string value, even an empty one, turns recording on; only a missing extra leaves
            // it off.
            isRecordEnabled = extras.getString("enable_record") != null;
        }
        if (TextUtils.isEmpty(screenMode)) {
            screenMode = "home";
        }
        if (TextUtils.isEmpty(avatarJSON)) {
            // Without an AvatarJSON extra the stored default avatar is shown.
            avatarJSON = preferenceStore.getDefAvatarJSON();
        }
        // Record mode always shows the record button, whatever enable_record holds.
        isRecordEnabled = isRecordEnabled || screenMode.equals("record");

        unitySurface = findViewById(R.id.unitySurface);
        unityLaunchScreen = findViewById(R.id.unityLaunchScreen);
        txtArHint = findViewById(R.id.txtArHint);
        txtArRecord = findViewById(R.id.txtArRecord);
        loadingIndicator = findViewById(R.id.animatedLoading);
        loadingIndicator.setIndicatorColor(ContextCompat.getColor(this, R.color.darkish_pink));
        // The loader stays until Unity reports the avatar loaded in onAvatarLoad.
        loadingIndicator.smoothToShow();
        txtArRecord.setVisibility(isRecordEnabled ? View.VISIBLE : View.GONE);
        txtArHint.setVisibility(isARView ? View.VISIBLE : View.GONE);

        // The player is fetched once here and attached to the surface only between onResume and
        // onPause.
        mUnityPlayer = ApplicationUtilities.getUnityPlayer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause removes the player from the surface, so each resume adds it back.
        unitySurface.addView(mUnityPlayer);
        new ApplicationUtilities().enableUnityZOverlay(mUnityPlayer);
        mUnityPlayer.resume();

        // A receiver kept by onPause during a recording is unregistered before a fresh one is
        // registered, so it is never registered twice.
        if (unityHelperReceiver != null) {
            unregisterReceiver(unityHelperReceiver);
        }
        unityHelperReceiver = new UnityHelperReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brarano.BraraNoAvatar.Utility.UnityAvatarLoaded");
        filter.addAction("com.brarano.BraraNoAvatar.Utility.UnityHelper.UNITY_AR_VIEW_LISTENER");
        filter.addAction("com.brarano.BraraNoAvatar.Utility.ARvideoRecord");
        // High priority lets this receiver get ordered broadcasts of these actions before
        // lower-priority receivers.
        filter.setPriority(999);
        registerReceiver(unityHelperReceiver, filter);
        // The listeners are set again each time because the receiver is recreated on every resume.
        unityHelperReceiver.onAvatarLoad(this);
        unityHelperReceiver.onARViewListener(this);
        unityHelperReceiver.onVideoRecordComplete(this);

        // Setup is sent after the receiver is registered, so Unity's replies to the load are
        // caught; the load call picks the AR or home scene and passes the avatar JSON.
        UnityPlayer.UnitySendMessage("sManager", "set_production_ws", ApplicationUtilities.BUILD_TYPE);
        UnityPlayer.UnitySendMessage("sManager", "set_user_id", preferenceStore.getUserID());
        UnityPlayer.UnitySendMessage("sManager", isARView ? "load_ar_view" : "load_home", avatarJSON);
        UnityPlayer.UnitySendMessage("ScreenManager", "set_ar_screen_mode", screenMode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving mid-clip asks Unity to stop; isRecording stays true until the file is reported.
        if (isRecording) {
            stopRecording();
        }
        // A clip being stopped keeps the receiver until onResume or onDestroy, so that its
        // completion is still handled.
        if (unityHelperReceiver != null && !isRecording) {
            unregisterReceiver(unityHelperReceiver);
            unityHelperReceiver = null;
        }
        mUnityPlayer.pause();
        unitySurface.removeView(mUnityPlayer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unityHelperReceiver != null) {
            // Covers a receiver still kept from a recording that was stopped in onPause.
            unregisterReceiver(unityHelperReceiver);
        }
    }

    //region Unity callbacks
    @Override
    public void onAvatarLoad() {
        // Removing the loader and the launch cover lets the Unity view show through.
        loadingIndicator.smoothToHide();
        unityLaunchScreen.setVisibility(View.GONE);
    }

    /**
     * "0": no ARCore on this device, so the avatar is placed on a printed marker instead. The
     * explanation can be turned off.
     */
    @Override
    public void isARCoreSupported(String checkResult) {
        // Any other result, a stored "don't show again" choice, or an activity already finishing
        // shows no dialog.
        if ("0".equals(checkResult) && !preferenceStore.getArCoreDntshowPref() && !isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.ar_view_title)
                    .setMessage(R.string.ar_core_not_supported)
                    .setPositiveButton("Ok", null)
                    .setNegativeButton(R.string.ar_dont_show_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            preferenceStore.setArCoreDntshowPref(true);
                        }
                    })
                    .show();
        }
    }

    /**
     * "1" once the avatar stands on a found surface or marker; until then the hint stays.
     */
    @Override
    public void onARMarkerEnabled(String isMarketEnabled) {
        txtArHint.setVisibility("1".equals(isMarketEnabled) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onVideoRecordComplete(String videoPath) {
        // Reset first so that a failed clip also returns the button to its record label.
        isRecording = false;
        txtArRecord.setText(R.string.ar_record);
        loadingIndicator.smoothToHide();
        // An empty path means Unity wrote no file.
        if (TextUtils.isEmpty(videoPath)) {
            ApplicationUtilities.showToast(this, getString(R.string.ar_record_failed), Toast.LENGTH_SHORT);
            return;
        }
        // Scanning the file adds the clip to the device gallery.
        ApplicationUtilities.notifyMediaScannerService(this, videoPath);
        if (isARChatMessage) {
            // For a chat message the path goes both to ChatARPostReceiver as JSON {"video_path":
            // path} and back to the caller as VIDEO_PATH, and then the screen closes.
            Intent chatPost = new Intent(ChatARPostReceiver.ACTION).putExtra("KEY_BROADCAST", "CHAT_AR_POST");
            try {
                sendBroadcast(chatPost.putExtra("CHAT_AR_POST", new JSONObject().put("video_path", videoPath).toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent result = new Intent();
            result.putExtra("VIDEO_PATH", videoPath);
            setResult(RESULT_OK, result);
            finish();
        } else {
            ApplicationUtilities.showToast(this, getString(R.string.ar_record_saved), Toast.LENGTH_SHORT);
            // Otherwise the AR screen stays open under the share screen.
            startActivity(new Intent(this, VideoShareActivity.class).putExtra("video_path", videoPath));
        }
    }
    //endregion

    public void onArRecordClick(View view) {
        // A second tap stops; the label only switches back when Unity reports completion.
        if (isRecording) {
            stopRecording();
        } else {
            isRecording = true;
            txtArRecord.setText(R.string.ar_stop);
            UnityPlayer.UnitySendMessage("ScreenManager", "start_ar_record", "");
        }
    }

    /**
     * Unity answers with on_video_record_complete once the file is written.
     */
    private void stopRecording() {
        UnityPlayer.UnitySendMessage("ScreenManager", "stop_ar_record", "");
        // The loader covers the wait for Unity to finish writing the file.
        loadingIndicator.smoothToShow();
    }

    public void onHeaderBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // With IsArBackDialogNotNeeded the screen closes without asking.
        if (isBackDialogNotNeeded) {
            closeArView();
            return;
        }
        ApplicationUtilities.createConditionDialog(this, getString(R.string.ar_leave), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                closeArView();
            }
        }, getString(R.string.ar_view_title), getString(R.string.ar_leave_message)).show();
    }

    private void closeArView() {
        // Unity is switched to its initial scene before the screen closes.
        UnityPlayer.UnitySendMessage("sManager", "load_initscreen", "");
        finish();
    }

    //region Unity forwarding
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level is passed on; lower trim levels are ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE key events go to Unity; the rest take the normal path, so the back
        // key still reaches onBackPressed.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch and generic motion events that no view consumed are given to the player.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }
    //endregion
}

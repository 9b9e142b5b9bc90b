/*
 * Hosts a Unity player as a full-screen avatar preview. onCreate obtains the player and the layout
 * views. onResume attaches the player to the surface, enables its z overlay and registers a
 * broadcast receiver for the avatar-loaded action. It then resumes Unity and, 500 ms later, sends
 * the stored default avatar JSON to the scene's load_preview handler. onAvatarLoad, the
 * AvatarLoadingEndInterface method handed to that receiver, hides the launch screen. onPause
 * unregisters the receiver, pauses the player and detaches it, and key, touch and generic motion
 * input is passed to Unity.
 */
package com.brarano.avmessage.chatbot;

import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.brarano.avmessage.BroadcastReceiver.UnityHelperReceiver;
import com.brarano.avmessage.Home.BaseAvatarActivity;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.KeyboardHeightProvider;
import com.unity3d.player.UnityPlayer;

public class ChatbotActivity extends BaseAvatarActivity implements ServiceResultReceiver.Receiver, UnityHelperReceiver.AvatarLoadingEndInterface {
    private KeyboardHeightProvider keyboardHeightProvider;
    private RelativeLayout layoutForSend;
    private UnityPlayer mUnityPlayerPreview;
    private PreferenceStore preferenceStore;
    private UnityHelperReceiver unityHelperReceiver;
    private RelativeLayout unityLaunchScreen;
    private RelativeLayout unitySurfacePreview;

    /**
     * Required by ServiceResultReceiver.Receiver; this screen ignores any result it receives.
     */
    public void onReceiveResult(int resultCode, Bundle resultData) {
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_bot);
        this.preferenceStore = new PreferenceStore(this);
        // The player is obtained from ApplicationUtilities, not constructed here, and it sits in
        // the layout only between onResume and onPause.
        this.mUnityPlayerPreview = ApplicationUtilities.getUnityPlayer(this);
        this.unitySurfacePreview = (RelativeLayout) findViewById(R.id.unitySurface);
        this.unityLaunchScreen = (RelativeLayout) findViewById(R.id.unityLaunchScreen);
    }

    protected void onResume() {
        super.onResume();
        // Adding the player here and removing it in onPause keeps it with a single parent, because
        // Android's addView throws if the view is still attached elsewhere.
        this.unitySurfacePreview.addView(this.mUnityPlayerPreview);
        new ApplicationUtilities().enableUnityZOverlay(this.mUnityPlayerPreview);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brarano.BraraNoAvatar.Utility.UnityAvatarLoaded");
        intentFilter.setPriority(999);
        this.unityHelperReceiver = new UnityHelperReceiver();
        registerReceiver(this.unityHelperReceiver, intentFilter);
        if (this.unityHelperReceiver != null) {
            // Hands this activity to the receiver as its AvatarLoadingEndInterface, the interface
            // whose onAvatarLoad hides the launch screen.
            this.unityHelperReceiver.onAvatarLoad(this);
        }
        this.mUnityPlayerPreview.resume();
        // Load the default avatar preview once the Unity player has resumed
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                // UnitySendMessage targets the sManager game object's load_preview method, passing
                // the avatar JSON kept in PreferenceStore.
                UnityPlayer.UnitySendMessage("sManager", "load_preview", ChatbotActivity.this.preferenceStore.getDefAvatarJSON());
            }
        }, 500L);
    }

    protected void onPause() {
        super.onPause();
        // Unregistering and then clearing the field pairs each registration in onResume with
        // exactly one unregister. Unregistering the same receiver a second time would throw.
        if (this.unityHelperReceiver != null) {
            unregisterReceiver(this.unityHelperReceiver);
            this.unityHelperReceiver = null;
        }
        this.mUnityPlayerPreview.pause();
        // Detaching the player here lets the next onResume add it again.
        this.unitySurfacePreview.removeView(this.mUnityPlayerPreview);
    }

    public void onAvatarLoad() {
        this.unityLaunchScreen.setVisibility(View.GONE);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.mUnityPlayerPreview != null) {
            this.mUnityPlayerPreview.configurationChanged(newConfig);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (this.mUnityPlayerPreview != null) {
            this.mUnityPlayerPreview.windowFocusChanged(hasFocus);
        }
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events are handed directly to Unity
        if (event.getAction() == 2) {
            return this.mUnityPlayerPreview.injectEvent(event);
        }
        // Other actions take the normal path, which reaches onKeyDown or onKeyUp below, so they
        // still end up in Unity.
        return super.dispatchKeyEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return this.mUnityPlayerPreview.injectEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return this.mUnityPlayerPreview.injectEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return this.mUnityPlayerPreview.injectEvent(event);
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return this.mUnityPlayerPreview.injectEvent(event);
    }
}

/*
 * Hosts a UnityPlayer in a plain Activity. It gets the player in onCreate, then resumes and pauses
 * it with the activity lifecycle. On every resume it sends the build type to Unity and then either
 * opens the tutorial or runs the launch signal and home screen calls.
 */
package com.brarano.avmessage.Utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brarano.avmessage.R;
import com.brarano.avmessage.Signup.TutorialActivity;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.unity3d.player.UnityPlayer;

public class UnityLoaderActivity extends Activity {

    private UnityPlayer unityPlayer = null;
    private PreferenceStore preferenceStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unity_loader);
        // The player comes from ApplicationUtilities. onResume and onPause call resume and pause
        // on it, and the lifecycle order guarantees it is set before the first resume.
        unityPlayer = ApplicationUtilities.getUnityPlayer(this);
        preferenceStore = new PreferenceStore(this);
    }

    @Override
    protected void onResume() {

        super.onResume();
        unityPlayer.resume();
        // UnitySendMessage targets the game object "sManager" and its method "set_production_ws",
        // passing the build type as the single string argument. It is sent before the branch below
        // on every resume.
        UnityPlayer.UnitySendMessage("sManager", "set_production_ws", ApplicationUtilities.BUILD_TYPE);

        // This runs on every resume. When UNITY_INIT is "FIRST", the tutorial opens once and the
        // marker is then removed from the launching intent.
        if (getIntent().getStringExtra("UNITY_INIT") != null
                && getIntent().getStringExtra("UNITY_INIT").equals("FIRST")) {
            startActivity(new Intent(getApplicationContext(), TutorialActivity.class));
            getIntent().removeExtra("UNITY_INIT");
        } else {
            OneSignalJson.getInstance().signalDuringLaunch(this);
            BraranoAvatar.getInstance().callHomeScreen(this);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        unityPlayer.pause();
    }
}

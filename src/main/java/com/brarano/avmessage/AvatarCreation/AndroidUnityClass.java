/*
 * Unity player activity with one method that only logs the string it receives.
 */
package com.brarano.avmessage.AvatarCreation;

import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class AndroidUnityClass extends UnityPlayerActivity {
    public void callTestMethod(String param) {
        Log.d("AndroidUnityClass", "callTestMethod:" + param);
    }
}

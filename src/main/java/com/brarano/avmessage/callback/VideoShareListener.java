/*
 * Callback that reports the name of the app chosen for sharing.
 */
package com.brarano.avmessage.callback;

public interface VideoShareListener {
    void onShareAppSelected(String appName);
}

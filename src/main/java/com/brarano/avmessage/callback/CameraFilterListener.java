package com.brarano.avmessage.callback;

/**
 * Receives the name of a chosen camera filter, and the done tap.
 */
public interface CameraFilterListener {
    void onCameraFilterClicked(String str);

    void onDoneCLicked();
}

package com.brarano.avmessage.callback;

/**
 * Receives the index of a chosen camera filter, and the done tap.
 */
public interface CameraFilterListener {
    void onCameraFilterClicked(String filterIndex);

    void onDoneCLicked();
}

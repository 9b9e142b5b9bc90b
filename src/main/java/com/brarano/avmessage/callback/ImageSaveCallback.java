/*
 * Single no-argument callback signalled while an image is being saved.
 */
package com.brarano.avmessage.callback;

public interface ImageSaveCallback {
    void onSavingImage();
}

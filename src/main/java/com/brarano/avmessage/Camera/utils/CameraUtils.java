package com.brarano.avmessage.Camera.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brarano.avmessage.Camera.CameraActivity;

public class CameraUtils {

    /**
     * Longest side, in pixels, of a bitmap after resize.
     */
    private static final int MAX_PHOTO_SIDE = 1024;

    public CameraUtils() {
    }

    /**
     * Intent for the app's photo screen (CameraActivity), to start for a result. It opens the
     * back camera when openBackCamera is set and the device has one, else the front camera, and
     * shows the switch button when allowSwitchCamera is set and the device has both.
     */
    public static Intent getDeviceBasedCameraSupport(Context context, boolean openBackCamera, boolean allowSwitchCamera) {
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra(CameraActivity.EXTRA_BACK_CAMERA, openBackCamera);
        intent.putExtra(CameraActivity.EXTRA_ALLOW_SWITCH, allowSwitchCamera);
        return intent;
    }

    /**
     * Scales the bitmap down, keeping its proportions, so its longer side is at most 1024 pixels.
     * A smaller bitmap is returned as it is.
     */
    public Bitmap resize(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longest = Math.max(width, height);
        if (longest <= MAX_PHOTO_SIDE) {
            return bitmap;
        }
        float scale = MAX_PHOTO_SIDE / (float) longest;
        return Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true);
    }
}

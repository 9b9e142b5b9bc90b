/*
 * Wraps FFmpeg's binary loading so that callers learn through an ILoadCallback whether FFmpeg can
 * be used. A static flag remembers a successful load for the life of the process, so later calls
 * report success at once without asking FFmpeg again. A failed or unsupported load leaves the flag
 * false, so the next call tries the load again.
 */
package com.brarano.avmessage.Utility;

import android.content.Context;

import com.brarano.avmessage.callback.ILoadCallback;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

/**
 * Readies the FFmpeg binary that audio and video conversion runs on.
 */
public class AudioMP3ConverterUtils {

    private static boolean loaded = false;

    /**
     * Loads FFmpeg once; the callback hears whether it can be used.
     */
    public static void load(Context context, final ILoadCallback callback) {
        // After a successful load, the callback fires synchronously on the calling thread, before
        // load returns.
        if (loaded) {
            callback.onSuccess();
            return;
        }
        try {
            FFmpeg.getInstance(context).loadBinary(new FFmpegLoadBinaryResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess() {
                    loaded = true;
                    callback.onSuccess();
                }

                @Override
                public void onFailure() {
                    loaded = false;
                    callback.onFailure(new Exception("Failed to load FFmpeg lib"));
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // Thrown when the device cannot run the binary; it is reported through the same
            // onFailure path as a failed load.
            loaded = false;
            callback.onFailure(e);
        }
    }
}

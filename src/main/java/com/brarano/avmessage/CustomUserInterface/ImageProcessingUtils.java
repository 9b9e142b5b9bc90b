/*
 * Reads the EXIF orientation tag of an image file and maps each of the seven non-normal values to
 * a rotate, mirror or combined matrix. It then redraws the bitmap through that matrix. An I/O
 * failure while reading the file is passed to the caller.
 */
package com.brarano.avmessage.CustomUserInterface;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class ImageProcessingUtils {

    /**
     * Turns the bitmap upright according to the EXIF orientation stored in the file at path.
     * Returns the same bitmap when the file carries no rotation or flip.
     */
    public static Bitmap modifyOrientation(Bitmap bitmap, String path) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        // A missing tag counts as normal, so the bitmap comes back unchanged.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // postScale applies after the rotation, so transpose is a 90 degree turn followed
                // by a horizontal mirror.
                matrix.postRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.postRotate(270);
                matrix.postScale(-1, 1);
                break;
            default:
                return bitmap;
        }
        // createBitmap sizes the output to the transformed bounds, so 90 and 270 degree cases swap
        // width and height; passing true filters pixels while they are resampled.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}

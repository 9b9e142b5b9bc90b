/*
 * Prepares a chosen photo for sending. onCreate checks that the intent's path names an existing
 * file, shows progress and starts PreparePhotoTask, which decodes, turns upright, resizes and
 * saves the photo on a background thread. The task hands the saved path and bitmap to
 * onPhotoPrepared, which either shows the preview and enables send or cancels when preparation
 * failed. preparedPhotoPath links the two steps, and a send is possible only after it is set.
 */
package com.brarano.avmessage.SpikaChat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.brarano.avmessage.Camera.utils.CameraUtils;
import com.brarano.avmessage.CustomUserInterface.ImageProcessingUtils;
import com.brarano.avmessage.R;
import com.brarano.avmessage.SpikaChat.base.BaseActivity;
import com.brarano.avmessage.Utility.ApplicationUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Shows a photo taken with the camera or picked from the gallery (extra "PhotoPath") before it is
 * sent to a chat. The photo is turned upright and scaled down first. Send returns RESULT_OK with
 * "PhotoPath" set to the prepared JPEG; cancel returns RESULT_CANCELED.
 */
public class CameraPhotoPreviewActivity extends BaseActivity {

    /**
     * The same key names the source path on the way in and the prepared JPEG on the way out.
     */
    public static final String EXTRA_PHOTO_PATH = "PhotoPath";
    private static final int DECODE_MAX_SIDE = 2048;

    private ImageView photoPreviewImg;
    private View sendBtn;
    private String preparedPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_photo_preview);
        photoPreviewImg = (ImageView) findViewById(R.id.imgChatPhotoPreview);
        sendBtn = findViewById(R.id.txtSendChatPhoto);
        // Disabled until onPhotoPrepared has a prepared file.
        sendBtn.setEnabled(false);

        String photoPath = getIntent().getStringExtra(EXTRA_PHOTO_PATH);
        if (photoPath == null || !new File(photoPath).exists()) {
            Toast.makeText(this, getString(R.string.chat_photo_not_found), Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        handleProgress(true, getString(R.string.chat_photo_preparing));
        new PreparePhotoTask(this).execute(photoPath);
    }

    private void onPhotoPrepared(String path, Bitmap bitmap) {
        handleProgress(false, null);
        // A null path means the task produced no bitmap, because the file could not be decoded or
        // written.
        if (path == null) {
            Toast.makeText(this, getString(R.string.chat_photo_not_found), Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        preparedPhotoPath = path;
        photoPreviewImg.setImageBitmap(bitmap);
        sendBtn.setEnabled(true);
    }

    public void onSendPhotoClicked(View view) {
        if (preparedPhotoPath == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_PHOTO_PATH, preparedPhotoPath);
        setResult(RESULT_OK, data);
        finish();
    }

    public void onCancelPhotoClicked(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        onCancelPhotoClicked(null);
    }

    /**
     * Decodes, rotates and scales the photo off the main thread and writes it as a JPEG into the
     * cache directory.
     */
    private static class PreparePhotoTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Held weakly so a running task does not keep a closed activity in memory.
         */
        private final WeakReference<CameraPhotoPreviewActivity> activityRef;
        private final File cacheDir;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
         * the main thread.
         */
        private String preparedPath;

        PreparePhotoTask(CameraPhotoPreviewActivity activity) {
            activityRef = new WeakReference<>(activity);
            // Read here on the main thread so the background work needs no activity.
            cacheDir = activity.getCacheDir();
        }

        @Override
        protected Bitmap doInBackground(String... paths) {
            String sourcePath = paths[0];
            try {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                // Only the size is read here. If the file cannot be decoded, the bounds come back
                // as -1, the loop below does not run, and the full decode returns null.
                BitmapFactory.decodeFile(sourcePath, bounds);
                int sampleSize = 1;
                // Doubles the sample size while one more halving still leaves the longest side at
                // DECODE_MAX_SIDE or more. For example, 4096 px gives 2 (decoded 2048), 8000 gives
                // 2 (decoded 4000), and 4000 stays at 1.
                while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= DECODE_MAX_SIDE) {
                    sampleSize *= 2;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, options);
                if (bitmap == null) {
                    return null;
                }
                bitmap = new CameraUtils().resize(ImageProcessingUtils.modifyOrientation(bitmap, sourcePath));
                // A time-stamped name in the cache directory gives each prepared photo its own
                // file.
                File photoFile = new File(cacheDir, "chat_photo_" + System.currentTimeMillis() + ".jpg");
                FileOutputStream outputStream = new FileOutputStream(photoFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
                outputStream.close();
                preparedPath = photoFile.getAbsolutePath();
                return bitmap;
            } catch (IOException e) {
                ApplicationUtilities.monitor("CameraPhotoPreview " + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            CameraPhotoPreviewActivity activity = activityRef.get();
            // If the activity is gone or finishing, the result is dropped, while the JPEG already
            // written stays in the cache directory.
            if (activity != null && !activity.isFinishing()) {
                // preparedPath is passed on only together with a bitmap, so a failure reaches
                // onPhotoPrepared as a null path.
                activity.onPhotoPrepared(bitmap == null ? null : preparedPath, bitmap);
            }
        }
    }
}

/*
 * Prepares a watermarked copy of a post's video, then shares it to the app named by the
 * package_name extra, saves it to the gallery, or opens the app under MUSICALY_PACKAGE_NAME.
 * onCreate reads the extras and looks for TaDaTime_<post id>.mp4 in Movies/TaDaTime. If that file
 * exists it is used directly. If not, the raw video is downloaded into Avatar/videos on a worker
 * thread, media-scanned and passed to WaterMarkVideoTask. With a video_feed_object extra, a
 * DownloadManager queue kept in AppPreferenceStore and watched by downloadReceiver also feeds
 * WaterMarkVideoTask. The task's results reach asyncHandler, which dispatches on packageName and
 * finishes the activity.
 */
package com.brarano.avmessage.Utility;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.brarano.avmessage.AsyncTasks.WaterMarkVideoTask;
import com.brarano.avmessage.Model.VideoFeedObject;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.DownloadVideoManager;
import com.brarano.avmessage.callback.DownloadFileListener;
import com.facebook.FacebookSdk;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;

import java.io.File;
import java.util.HashMap;

public class VideoUploadActivity extends AppCompatActivity {

    private static final String TAG = "WATERMARK";

    /**
     * The post id names both files here, <id>.mp4 and TaDaTime_<id>.mp4, and is the key for the
     * queue id and stored path in AppPreferenceStore. Without a post_id extra it stays null, and
     * the file names then contain the text "null".
     */
    String videoPostIdStr;
    String videoPathStr;
    /**
     * Content Uri sent as EXTRA_STREAM or to Messenger. It is set either by scanning an existing
     * watermarked file or from msg.obj of a success message.
     */
    Uri videoUri;
    String videoTittle;
    String userName;
    VideoFeedObject videoFeedObject;

    /**
     * Either a real app package or one of the markers SAVE_TO_GALLERY_PACAKAGE_NAME and
     * MORE_SOCIAL. equals is called on it in several places, so callers are expected to pass the
     * package_name extra.
     */
    String packageName;

    private final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    private final String WHATSAPP_PACKAGE_NAME = "com.whatsapp";
    private final String GMAIL_PACKAGE_NAME = "com.google.android.gm";
    private final String MUSICALY_PACKAGE_NAME = "com.zhiliaoapp.musically";
    private final String SAVE_TO_GALLERY_PACAKAGE_NAME = "save_to_gallery";
    private String MORE_SOCIAL = "more";
    private String gmailSubject = null;
    private final String FB_MESSENGER_PACKAGE_NAME = "com.facebook.orca";
    private int REQUEST_CODE_SHARE_TO_MESSENGER = 1;


    ProgressDialog progressDialog;

    AppPreferenceStore appPreferenceStore;
    private String descStr;
    /**
     * Records the last watermark outcome seen by asyncHandler: true after message 1, false after
     * message 2.
     */
    boolean isWaterMarkAdded = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        appPreferenceStore = new AppPreferenceStore(VideoUploadActivity.this);
        Intent endIntent = getIntent();
        // Each extra is copied only when present, so an absent one leaves its field null.
        if (endIntent.getStringExtra("post_id") != null) {
            videoPostIdStr = endIntent.getStringExtra("post_id");
        }
        if (endIntent.getStringExtra("video_path") != null) {
            videoPathStr = endIntent.getStringExtra("video_path");
        }
        if (endIntent.getStringExtra("post_title") != null) {
            videoTittle = endIntent.getStringExtra("post_title");
        }
        if (endIntent.getStringExtra("user_name") != null) {
            userName = endIntent.getStringExtra("user_name");
        }
        if (endIntent.getStringExtra("description") != null) {
            descStr = endIntent.getStringExtra("description");
        }
        if (endIntent.getStringExtra("package_name") != null) {
            packageName = endIntent.getStringExtra("package_name");
        }
        if (endIntent.getStringExtra("subject") != null) {
            gmailSubject = endIntent.getStringExtra("subject");
        }
        // With this extra, the DownloadManager route in saveVideoToGallery starts, and the file
        // checks below still run afterwards, because nothing returns here.
        if (endIntent.getParcelableExtra("video_feed_object") != null) {
            videoFeedObject = endIntent.getParcelableExtra("video_feed_object");
            saveVideoToGallery();
        }
        String sdPath = Environment.getExternalStorageDirectory().toString();
        // mkdir creates only this last folder level. If the folder still does not exist
        // afterwards, the rest of onCreate is skipped.
        File direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "TaDaTime");
        if (!direct.exists())
            direct.mkdir();
        if (direct.exists()) {
            String filePatDownloaded = direct.getAbsolutePath() + File.separator;
            // Example: post id 42 gives Movies/TaDaTime/TaDaTime_42.mp4 as the finished file and
            // <external storage>/Avatar/videos/42.mp4 as the raw download target.
            File finalWaterMarkedFile = new File(filePatDownloaded + "TaDaTime_" + videoPostIdStr + ".mp4");
            File file = new File(sdPath + "/" + "Avatar" + File.separator + "videos" + File.separator + videoPostIdStr + ".mp4");
            // Only a missing finished file starts a download and watermark pass; an existing one
            // is reused for every target.
            if (!finalWaterMarkedFile.exists()) {
                // The raw folder must exist before downloadFile writes into it; mkdirs also
                // creates any missing parent folders.
                File folder = new File(sdPath + "/" + "Avatar" + File.separator + "videos");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                Log.d(TAG, "File not found " + finalWaterMarkedFile.toString());
                saveAndWaterMarkVideo(file);
            } else {
                Log.d(TAG, "File  found");
                // The MUSICALY_PACKAGE_NAME and gallery targets need no share Uri, so they are
                // handled without a media scan.
                if (packageName.equals(MUSICALY_PACKAGE_NAME)) {
                    launchMusicallyApp();
                } else if (packageName.equals(SAVE_TO_GALLERY_PACAKAGE_NAME)) {
                    Toast.makeText(VideoUploadActivity.this, "Video already saved", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // The scan supplies a content Uri for the file. uploadVideo needs videoUri for
                    // EXTRA_STREAM, so it is called only from the scan callback, which comes on the
                    // scanner's thread; uploadVideo is posted to the main thread.
                    MediaScannerConnection.scanFile(VideoUploadActivity.this, new String[]{finalWaterMarkedFile.toString()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String s, Uri uri) {
                                    videoUri = uri;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            uploadVideo();
                                        }
                                    });
                                }
                            });
                }
            }
        }
    }

    /**
     * Shows the toast, tries to open that app's launch activity and then finishes. Any exception
     * while resolving or starting the app is caught, so finish runs in every case.
     */
    private void launchMusicallyApp() {
        Toast.makeText(VideoUploadActivity.this, "Video saved in gallery, please upload it from your album inside Musical.ly", Toast.LENGTH_SHORT).show();
        Intent intent = getPackageManager().getLaunchIntentForPackage(MUSICALY_PACKAGE_NAME);
        try {
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * A raw file left by an earlier attempt is removed first. It downloads the file on a worker
     * thread, scans it, then watermarks it, and the result comes back through asyncHandler.
     */
    private void saveAndWaterMarkVideo(File videoFile) {

        // The download starts only when no raw file exists or the old one was deleted. If delete
        // returns false, the method returns without downloading.
        if (!videoFile.exists() || videoFile.delete()) {
            // downloadFile runs on this new thread. Each callback's UI work (dialog, toast, scan,
            // finish) is posted to the main thread with runOnUiThread.
            Thread downloadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ApplicationUtilities.downloadFile(videoPathStr, videoFile, new DownloadFileListener() {
                            @Override
                            public void startDownload() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A dialog shown on a finishing or destroyed activity
                                        // would fail, so that case is skipped. The dialog is
                                        // created once and then reused.
                                        if (!isDestroyed() && !isFinishing()) {
                                            if (progressDialog == null) {
                                                progressDialog = ApplicationUtilities.createProgressDialog(VideoUploadActivity.this);
                                                progressDialog.show();
                                            } else
                                                progressDialog.show();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onDownloadcompleted() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The raw file is registered with the media store before
                                        // watermarking. The callback's path, not its Uri, is what
                                        // WaterMarkVideoTask gets, along with the current
                                        // progressDialog.
                                        MediaScannerConnection.scanFile(VideoUploadActivity.this, new String[]{videoFile.getAbsolutePath()}, null,
                                                new MediaScannerConnection.OnScanCompletedListener() {
                                                    @Override
                                                    public void onScanCompleted(String path, Uri uri) {
                                                        // The task reports back through asyncHandler, and
                                                        // the user name is its execute argument.
                                                        new WaterMarkVideoTask(VideoUploadActivity.this, path, progressDialog, asyncHandler).execute(userName);
                                                    }
                                                });
                                    }
                                });
                            }

                            @Override
                            public void onDownloadProgress(final int progress) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }

                            @Override
                            public void errorOnDownload() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(VideoUploadActivity.this, "Download failed, Please check your internet connection.",
                                                Toast.LENGTH_SHORT).show();
                                        // startDownload shows no dialog once the activity is finishing or destroyed.
                                        if (progressDialog != null)
                                            progressDialog.dismiss();
                                        finish();
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        // Exceptions thrown by downloadFile itself are only printed, and no
                        // message then reaches asyncHandler.
                        e.printStackTrace();
                    }
                }
            });
            downloadThread.start();
        }
    }

    /**
     * Route used with a video_feed_object extra. A path already stored for the post is watermarked
     * at once, with no dialog. Otherwise a progress dialog is shown and getVideoUrl checks for or
     * starts the queued download.
     */
    private void saveVideoToGallery() {
        String videoPath = appPreferenceStore.getVideoPathToVideoId(videoPostIdStr);
        // isEmpty is called on the stored path, so AppPreferenceStore must return a non-null
        // string here.
        if (!videoPath.isEmpty()) {
            new WaterMarkVideoTask(VideoUploadActivity.this, videoPath, asyncHandler).execute(userName);
        } else {
            if (progressDialog == null) {
                progressDialog = ApplicationUtilities.createProgressDialog(VideoUploadActivity.this);
                progressDialog.show();
            } else
                progressDialog.show();
            getVideoUrl(videoPostIdStr);
        }
    }

    /**
     * A stored queue id of 0 means no download is recorded, so a new DownloadManager download is
     * started. Otherwise the status is queried, and only "successfull" returns the stored path.
     * Every other case returns the string "null", and completion is then handled by
     * downloadReceiver.
     */
    private String getVideoUrl(String videoId) {
        String videoUrl = "null";
        long queueId = appPreferenceStore.getQueueId(videoId);
        if (queueId != 0) {
            String downloadStatus = DownloadVideoManager.getDownloadVideoInstance().getDownloadStatus(VideoUploadActivity.this, queueId);
            // These status strings, including the spelling "successfull", must match what
            // DownloadVideoManager.getDownloadStatus returns.
            if (downloadStatus.equals("successfull")) {
                videoUrl = appPreferenceStore.getVideoPathToVideoId(videoPostIdStr);
            } else if (downloadStatus.equals("running")) {
            }
        } else {
            DownloadVideoManager.getDownloadVideoInstance().downloadVideo(VideoUploadActivity.this, videoPathStr, videoId);
        }
        return videoUrl;
    }

    /**
     * Created as a field initializer, this no-argument Handler is bound to the main thread's
     * looper, so results are handled on the main thread. Message 1 carries the watermarked file's
     * Uri in obj, and message 2 signals failure.
     */
    Handler asyncHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Example: with packageName "save_to_gallery", success shows the centered
                    // saved toast. With a share package it calls uploadVideo, which starts the
                    // send intent.
                    isWaterMarkAdded = true;
                    videoUri = (Uri) msg.obj;
                    if (packageName.equals(MUSICALY_PACKAGE_NAME)) {
                        launchMusicallyApp();
                    } else if (packageName.equals(SAVE_TO_GALLERY_PACAKAGE_NAME)) {
                        Toast toast = Toast.makeText(VideoUploadActivity.this, getString(R.string.video_saved_successfully_alert), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        uploadVideo();
                    }
                    // Runs after every target, so the activity closes once the result has been
                    // handled.
                    finish();
                    break;
                case 2:
                    isWaterMarkAdded = false;
                    Toast.makeText(VideoUploadActivity.this, "Failed to share video.Please try again.", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {

        super.onResume();
        // The receiver is registered only while the activity is resumed, so completions broadcast
        // while it is paused are not seen here. The register and unregister calls must stay
        // paired, because unregistering a receiver that is not registered throws.
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, intentFilter);
    }

    @Override
    protected void onPause() {

        super.onPause();
        unregisterReceiver(downloadReceiver);
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // This receives every DownloadManager completion, not only downloads started here, and
            // failed ones too; only this post's own download is handled. The id is -1 when the
            // extra is missing.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId != appPreferenceStore.getQueueId(videoPostIdStr)) {
                return;
            }
            // The status and progress are read while DownloadVideoManager still knows the id, and
            // removeDownloadQueueId is called only after both queries. The status is saved under
            // the id converted to a string.
            appPreferenceStore.setQueueStatus(String.valueOf(downloadId), DownloadVideoManager.getDownloadVideoInstance().getDownloadStatus(VideoUploadActivity.this, downloadId));
            DownloadVideoManager.getDownloadVideoInstance().getDownloadProgress(VideoUploadActivity.this, downloadId);
            DownloadVideoManager.getDownloadVideoInstance().removeDownloadQueueId(downloadId);
            Log.d(TAG, " QID COMPLETED DOWNLOAD " + downloadId);
            // Watermarking runs only once the download is done. A failed one ends the activity as a
            // failure and is forgotten, so the next attempt downloads it again.
            String videoPath = appPreferenceStore.getVideoPathToVideoId(videoPostIdStr);
            if (!videoPath.isEmpty()) {
                // progressDialog here is the one saveVideoToGallery showed before the download
                // started.
                new WaterMarkVideoTask(VideoUploadActivity.this, videoPath, progressDialog, asyncHandler).execute(userName);
            } else {
                appPreferenceStore.clearQueueReference(String.valueOf(downloadId));
                asyncHandler.sendEmptyMessage(2);
            }

        }
    };

    private void uploadVideo() {

        if (!TextUtils.isEmpty(videoTittle)) {
            ApplicationUtilities.monitor(TAG + " " + videoUri);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            if (!packageName.equals(MORE_SOCIAL)) {
                intent.setPackage(packageName);
            }
            // The TWITTER and WHATSAPP targets get the description as body text, and
            // GMAIL_PACKAGE_NAME with a subject extra gets both subject and body. Every other
            // target gets the description as the subject. Example: GMAIL_PACKAGE_NAME with subject
            // "Hi" and description "D" gives EXTRA_SUBJECT "Hi" and EXTRA_TEXT "D".
            if (packageName.equals(TWITTER_PACKAGE_NAME) || packageName.equals(WHATSAPP_PACKAGE_NAME)) {
                intent.putExtra(Intent.EXTRA_TEXT, descStr);
            } else {
                if (gmailSubject != null && packageName.equals(GMAIL_PACKAGE_NAME)) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, gmailSubject);
                    intent.putExtra(Intent.EXTRA_TEXT, descStr);
                } else {
                    intent.putExtra(Intent.EXTRA_SUBJECT, descStr);
                }
            }
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("post_title", videoTittle);
            intent.putExtra(Intent.EXTRA_TITLE, videoTittle);
            intent.putExtra(Intent.EXTRA_STREAM, videoUri);
            startActivity(intent);
            finish();
        } else if (packageName.equals(FB_MESSENGER_PACKAGE_NAME) && videoUri != null) {
            FacebookSdk.sdkInitialize(BraranoAvatar.getAppContext());
            ShareToMessengerParams shareToMessengerParams =
                    ShareToMessengerParams.newBuilder(videoUri, "video/mp4").build();
            MessengerUtils.shareToMessenger(
                    this,
                    REQUEST_CODE_SHARE_TO_MESSENGER,
                    shareToMessengerParams);
            finish();
        } else {
            Toast.makeText(VideoUploadActivity.this, "Please enter title", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onStart() {

        super.onStart();
        // Reports this screen to BraranoAppSee as "youtube-upload" each time the activity starts.
        BraranoAppSee.getInstance().startScreen(this, "youtube-upload");
    }

    @Override
    public void onStop() {

        super.onStop();
    }
}

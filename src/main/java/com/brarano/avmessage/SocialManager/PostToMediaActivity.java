/*
 * Prepares a posted video for sharing to Facebook or Twitter and sends the share, keeping the post
 * button disabled until a share is possible. Intent extras supply the video source, thumbnail,
 * network name, title, post id, link and user name. checkVideoExists looks for a watermarked copy;
 * when it is absent, saveAndWaterMarkVideo downloads the raw file, media-scans it and runs
 * WaterMarkVideoTask, whose messages reach asyncHandler. Authentication callbacks rerun
 * checkVideoExists, and the size of the scanned content Uri picks postType, link or video.
 * onPostClick hands the link, video or tweet text to FacebookManger or TwitterManager and then
 * finishes the activity.
 */
package com.brarano.avmessage.SocialManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.avmessage.AsyncTasks.WaterMarkVideoTask;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.CustomUserInterface.AvatarEditTextView;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.callback.DownloadFileListener;
import com.brarano.avmessage.callback.SocialLinkGeneratorListener;
import com.brarano.avmessage.callback.SocialMediaShareListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.CallbackManager;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * This activity posts a video to facebook or twitter based on the parameter passed
 */

public class PostToMediaActivity extends AppCompatActivity implements SocialLinkGeneratorListener, SocialMediaShareListener {
    private static final String TAG = "MEDIA_POST";
    /**
     * LINK and VIDEO are the two values postType takes; onPostClick posts the link for LINK or an
     * unset postType, and the video only for VIDEO.
     */
    private static final String LINK = "link";
    private static final String VIDEO = "video";
    AvatarEditTextView postEditText;
    AvatarTextView postBtnTxt;
    String shareAppName;
    /**
     * Only one manager is created, chosen by shareAppName in onCreate; the other stays null.
     */
    private FacebookManger facebookManger;
    private TwitterManager twitterManager;
    String thumbImgPath;
    private String videoTittle;
    String localimagePath;
    String videoPostIdStr;
    String videoPath ;
    /**
     * Taken from facebookManger in the Facebook path only; onActivityResult forwards every
     * non-Twitter result to it.
     */
    private CallbackManager callbackManager;
    /**
     * Set true by handler message 1 and false by message 2.
     */
    private boolean isWaterMarkAdded;
    /**
     * Stays null until a size check runs after a scan or a watermark message.
     */
    String postType;
    private TextView progressPercentage = null;
    ProgressDialog progressDialog;
    private String videoUserName;
    /**
     * Content Uri from a media scan or from watermark message 1; getFileSize queries it and the
     * Facebook video post uploads it.
     */
    private Uri videoUri;
    /**
     * Comes from the extras or from onLinkGenerated; it is appended to the tweet and posted as the
     * Facebook link.
     */
    private String branchUrl;

    private BraraNoLoadingIndicatorView loadingIndicator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_media);

        // Each extra is copied only when non-null, so a missing key leaves its field null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("video_path") != null) {
                videoPath = extras.getString("video_path");
            }

            if (extras.getString("thumb_image") != null) {
                thumbImgPath = extras.getString("thumb_image");
            }
            if (extras.getString("social_media") != null) {
                shareAppName = extras.getString("social_media");
            }

            if (extras.getString("post_title") != null) {
                videoTittle = extras.getString("post_title");
            }
            if (extras.getString("post_id") != null) {
                videoPostIdStr = extras.getString("post_id");
            }
            if (extras.getString("branchUrl") != null) {
                branchUrl = extras.getString("branchUrl");
                Log.d(TAG, branchUrl);
            }
            if (extras.getString("post_username") != null) {
                videoUserName = extras.getString("post_username");
            }

        }
        postBtnTxt = (AvatarTextView) findViewById(R.id.txtBtnpost);
        // Stays disabled until a scan, watermark message or authentication/link callback enables
        // it.
        postBtnTxt.setEnabled(false);

        postEditText = (AvatarEditTextView) findViewById(R.id.postEditTxt);
        progressPercentage = (TextView) findViewById(R.id.progressPercentage);
        progressPercentage.setVisibility(View.INVISIBLE);
        // The hint quotes videoTittle because that title becomes the Facebook video description
        // when the box is left empty.
        postEditText.setHint("Leaving this message blank will send the message \"" + videoTittle + "\"");
        loadingIndicator = (BraraNoLoadingIndicatorView) findViewById(R.id.animatedLoading);

        loadingIndicator.setIndicatorColor(ContextCompat.getColor(this, R.color.darkish_pink));
        ApplicationUtilities.setUpHeaderLayout(this, "Post to " + shareAppName, 0, true, false);

        // The name is compared exactly, so a value other than "Facebook" or "Twitter" sets up
        // neither manager.
        if (shareAppName.equals("Facebook")) {
            initializeFacebook();
        } else if (shareAppName.equals("Twitter")) {
            initializeTwitter();
        }
        ImageView postImg = (ImageView) findViewById(R.id.postImg);

        // The thumbnail is loaded only for a non-empty path, and Glide caches it on disk.
        if (thumbImgPath != null && !"".equals(thumbImgPath)) {
            Glide.with(this)
                    .load(thumbImgPath)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(postImg);
        }

    }


    private void initializeTwitter() {
        // The TwitterManager constructor authenticates at once. With an existing session it calls
        // onSocialMediaAuthenticated before this method returns. No local image is given, so the
        // tweet goes without one.
        twitterManager = new TwitterManager(this, localimagePath != null ? Uri.fromFile(new File(localimagePath)) : null, this);
        postBtnTxt.setText("Post to twitter");

    }

    /**
     * Facebook checks for the video at once, while the Twitter path waits for the authentication
     * callback or activity result before checking.
     */
    private void initializeFacebook() {
        facebookManger = new FacebookManger(this);
        callbackManager = facebookManger.callbackManager;
        postBtnTxt.setText("Post to facebook");
        checkVideoExists();
    }

    /**
     * A fresh TwitterAuthClient is used to match the request code; any other code goes to
     * Facebook's callbackManager, and both branches rerun checkVideoExists so video preparation
     * continues after login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, " onActivityResult  ");
        super.onActivityResult(requestCode, resultCode, data);
        TwitterAuthClient mTwitterAuthClient = new TwitterAuthClient();
        if (mTwitterAuthClient.getRequestCode() == requestCode) {
            Log.d(TAG, " twitter  " + requestCode + " " + resultCode + " ");
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
            checkVideoExists();
        } else {
            Log.d(TAG, " FB " + requestCode + " " + resultCode + " ");
            callbackManager.onActivityResult(requestCode, resultCode, data);
            checkVideoExists();
        }
    }



    /**
     * Uses two files per post id: the watermarked copy Movies/TaDaTime/TaDaTime_<id>.mp4 and the
     * raw download <external storage>/Avatar/videos/<id>.mp4; for id 42 these are TaDaTime_42.mp4
     * and videos/42.mp4.
     */
    private void checkVideoExists() {
        String root = Environment.getExternalStorageDirectory().toString();
        File avatarMessageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + File.separator + "TaDaTime");
        // mkdir creates only the last level; the second exists check means that if it fails
        // nothing further happens and the button stays disabled.
        if (!avatarMessageDir.exists()) {
            avatarMessageDir.mkdir();
        }
        if (avatarMessageDir.exists()) {
            String path = avatarMessageDir.getAbsolutePath() + File.separator;
            final File waterMarkVideoDestiantionPath = new File(path + "TaDaTime_" + videoPostIdStr + ".mp4");
            final File audioDestinationPath = new File(root + "/Avatar" + File.separator + "videos" + File.separator + videoPostIdStr + ".mp4");

            // With no watermarked copy, the raw file is downloaded or reused and then watermarked.
            if (!waterMarkVideoDestiantionPath.exists()) {

                File videoFolder = new File(root + "/Avatar" + File.separator + "videos");

                // mkdirs creates every missing parent so the download can write its file.
                if (!videoFolder.exists())
                    videoFolder.mkdirs();

                Log.d(TAG, "File not found " + waterMarkVideoDestiantionPath.toString());
                saveAndWaterMarkVideo(audioDestinationPath);
            } else {
                Log.d(TAG, "File  found");
                // The button is enabled at once, before the scan has supplied a Uri or postType.
                postBtnTxt.setEnabled(true);
                postBtnTxt.setClickable(true);
                postBtnTxt.setFocusable(true);
                progressPercentage.setVisibility(View.INVISIBLE);
                // Scanning registers the file with the media store and returns the content Uri
                // that getFileSize needs.
                MediaScannerConnection.scanFile(this, new String[]{waterMarkVideoDestiantionPath.toString()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {

                                videoUri = uri;
                                Log.d(TAG, "VIDEO SIZE " + String.valueOf(getFileSize()));
                                // Whole megabytes with >= here: 2,500,000 bytes gives 2 and so
                                // LINK, 1,900,000 gives 1 and so VIDEO.
                                if (getFileSize() >= 2) {
                                    postType = LINK;
                                } else {
                                    postType = VIDEO;
                                }
                                // The button changes are handed to the UI thread, since views must
                                // be touched there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        postBtnTxt.setEnabled(true);
                                        postBtnTxt.setClickable(true);
                                        postBtnTxt.setFocusable(true);
                                    }
                                });


                            }
                        });
            }
        }
    }


    /**
     * Reads the SIZE column of videoUri and divides by 1,048,576 with long division, truncating to
     * whole megabytes: 3,500,000 bytes gives 3.0. A null cursor or any exception returns 0, which
     * callers treat as VIDEO.
     */
    private Float getFileSize() {
        float fileSize = 0;
        try {
            String[] columns = {MediaStore.Video.VideoColumns.SIZE};
            Cursor cursor = getContentResolver().query(videoUri, columns, null, null, null);
            if (cursor != null) {
                try {
                    // Only the first row is read.
                    cursor.moveToFirst();
                    fileSize = cursor.getLong(cursor.getColumnIndex(columns[0])) / (1024 * 1024);
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.getMessage());
        }
        return fileSize;
    }


    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity. It is
     * passed to WaterMarkVideoTask; message 1 carries the watermarked Uri in obj, message 2 ends
     * processing without enabling the button.
     */
    Handler asyncHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    isWaterMarkAdded = true;
                    videoUri = (Uri) msg.obj;
                    Log.d(TAG + " handler", String.valueOf(getFileSize()) + " ");
                    // Strictly greater than 2 here, so exactly 2 MB gives VIDEO in this path.
                    if (getFileSize() > 2)
                        postType = LINK;
                    else

                        postType = VIDEO;
                    postBtnTxt.setEnabled(true);
                    postBtnTxt.setClickable(true);
                    postBtnTxt.setFocusable(true);
                    progressDialog.dismiss();
                    progressPercentage.setVisibility(View.INVISIBLE);
                    progressDialog.dismiss();

                    break;
                case 2:
                    // Case 2 leaves the button disabled and postType unchanged.
                    progressPercentage.setVisibility(View.INVISIBLE);
                    isWaterMarkAdded = false;
                    progressDialog.dismiss();
                    break;

            }
        }
    };


    /**
     * Shows one reused ProgressDialog for the whole preparation. A missing raw file is downloaded
     * on a new thread, scanned and watermarked; an existing one is only scanned, videoUri points
     * at that raw file, and the button is enabled without the watermark task or setting postType.
     */
    private void saveAndWaterMarkVideo(final File audioDestinationPath) {
        if (progressDialog == null) {
            progressDialog = ApplicationUtilities.createProgressDialog(PostToMediaActivity.this);
            progressDialog.show();
        } else {
            progressDialog.show();
        }

        // The download blocks, so it runs off the UI thread.
        if (!audioDestinationPath.exists()) {
            progressPercentage = (TextView) findViewById(R.id.progressPercentage);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Each listener callback wraps its view changes in runOnUiThread because
                        // it may be called on the download thread.
                        ApplicationUtilities.downloadFile(videoPath, audioDestinationPath, new DownloadFileListener() {
                            @Override
                            public void startDownload() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressPercentage.setVisibility(View.VISIBLE);
                                        progressPercentage.setText("Loading... 0%");
                                    }
                                });


                            }

                            @Override
                            public void onDownloadcompleted() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressPercentage.setText("Processing video...");
                                        MediaScannerConnection.scanFile(
                                                PostToMediaActivity.this,
                                                new String[]{audioDestinationPath.getAbsolutePath()}, null,
                                                new MediaScannerConnection.OnScanCompletedListener() {
                                                    public void onScanCompleted(String path, Uri uri) {
                                                        // The task gets the scanned path, the progress
                                                        // dialog and asyncHandler; the user name is its
                                                        // execute argument.
                                                        WaterMarkVideoTask waterMarkVideoTask = new WaterMarkVideoTask(PostToMediaActivity.this, path, progressDialog, asyncHandler);
                                                        waterMarkVideoTask.execute(videoUserName);
                                                    }
                                                });

                                    }
                                });
                            }

                            @Override
                            public void errorOnDownload() {
                                // On a failed download the dialog closes but the button stays
                                // disabled.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PostToMediaActivity.this, "Download failed, Please check your internet connection.", Toast.LENGTH_SHORT).show();
                                        progressDialog.dismiss();


                                    }
                                });

                            }

                            @Override
                            public void onDownloadProgress(final int percentage) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressPercentage.setText("Loading... " + percentage + "%");
                                    }
                                });

                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception thrown by downloadFile gets the same message as
                        // errorOnDownload.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PostToMediaActivity.this, "Download failed, Please check your internet connection.", Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        });
                    }
                }
            }).start();


        } else {
            //VIDEO path and scan
            MediaScannerConnection.scanFile(PostToMediaActivity.this, new String[]{audioDestinationPath.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        // Reused raw file path: once scanned, its Uri becomes videoUri and the
                        // dialog is closed.
                        public void onScanCompleted(String path, Uri uri) {
                            videoUri = uri;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    postBtnTxt.setEnabled(true);
                                    postBtnTxt.setClickable(true);
                                    postBtnTxt.setFocusable(true);
                                    progressDialog.dismiss();
                                }
                            });

                        }
                    });
        }


    }

    /**
     * Stores the link, then on the main looper hides the loading indicator and enables the button;
     * postType is not changed.
     */
    @Override
    public void onLinkGenerated(String branchUrl) {
        Log.d(TAG, " FB  onLinkGenerated ");
        this.branchUrl = branchUrl;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "I am the UI thread");

                if (loadingIndicator != null) {
                    loadingIndicator.smoothToHide();
                    Log.d(TAG, " FB  smoothToHide ");
                }

                postBtnTxt.setEnabled(true);

            }
        });

    }

    /**
     * Reads the DATA column of the first row; getColumnIndexOrThrow throws when that column is
     * missing, and the finally block closes the cursor on every path.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Called by TwitterManager when a session already exists, possibly from its constructor before
     * twitterManager is assigned. The view changes are posted to the main looper, while
     * checkVideoExists runs on the calling thread.
     */
    @Override
    public void onSocialMediaAuthenticated() {
        Log.d(TAG, "onSocialMediaAuthenticated");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "I am the UI thread");
                if (loadingIndicator != null) {
                    loadingIndicator.smoothToShow();
                    Log.d(TAG, " FB  smoothToShow ");
                }
                postBtnTxt.setEnabled(true);

            }
        });
        checkVideoExists();
    }

    public void onHeaderBackClick(View view) {
        this.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * Dismisses the dialog only if shown; a running download thread is not stopped here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressPercentage.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the loading indicator, dispatches the share and finishes at once without waiting for
     * the share result.
     */
    public void onPostClick(View view) {
        Log.d(TAG, " FB  branchUrl " + branchUrl);

        //Loading progressBar off
        loadingIndicator.smoothToHide();

        switch (shareAppName) {
            case "Facebook":
                //Without a post type, or for a link post type, the link is posted; otherwise the video is posted
                //If its video and text is empty then we post with video tittle as description of the video
                if (!TextUtils.isEmpty(postType)) {
                    if (postType.equals(VIDEO)) {
                        String videoMessageTxt = postEditText.getText().toString().trim();
                        if (TextUtils.isEmpty(videoMessageTxt)) {
                            facebookManger.postVideo(videoUri, videoTittle);
                        } else {
                            facebookManger.postVideo(videoUri, videoMessageTxt);
                        }
                    } else {
                        Log.d(TAG, " FB  link post " + branchUrl);
                        facebookManger.post(branchUrl);

                    }
                } else {
                    Log.d(TAG, " FB  link post " + branchUrl);
                    facebookManger.post(branchUrl);

                }
                break;
            case "Twitter":
                // Tweet text is the trimmed message, a space, then branchUrl: "Hi" becomes "Hi
                // <link>", and an empty box gives " <link>".
                String postMsg = postEditText.getText().toString().trim() + " " + branchUrl;
                twitterManager.post(postMsg);
                break;
        }
        finish();
    }


    /**
     * Reads the whole file into memory in 1024-byte chunks; the finally block closes the stream
     * even when a read throws.
     */
    public byte[] readBytes(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            int s;
            byte[] buffer = new byte[1024];
            while ((s = in.read(buffer)) != -1) {
                stream.write(buffer, 0, s);
            }
            return stream.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Completion needs no action because onPostClick has already finished the activity.
     */
    @Override
    public void onSocialMediaShareCompleted() {
    }
}

/*
 * Hosts a VideoSearchResultFragment for the title passed in the intent and handles the actions
 * that fragment reports back through VideoFeedListener: the more-options sheet, likes, favourites,
 * sharing, abuse reports and saving a video to the gallery. The post picked in the sheet is kept
 * in static fields, so later button clicks, permission results and the download receiver all act
 * on that same post. Network calls go out with a ServiceResultReceiver, and their replies come
 * back to onReceiveResult, which switches on the request id. Saving downloads the video on a
 * worker thread, scans it with the media scanner and then runs WaterMarkVideoTask. The task's
 * outcome returns through asyncHandler, which either shares the result or confirms the save.
 */
package com.brarano.avmessage.VideoFeed;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.avmessage.Adapter.VideoFeedPreviewHolder;
import com.brarano.avmessage.AsyncTasks.WaterMarkVideoTask;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.Fragment.VideoSearchResultFragment;
import com.brarano.avmessage.Model.Utils;
import com.brarano.avmessage.Model.VideoFeedJsonRequest;
import com.brarano.avmessage.Model.VideoFeedObject;
import com.brarano.avmessage.Permissions.PermissionGrantedListener;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.DownloadVideoManager;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.SocialManager.SocialShareFragment;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.AppPreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.brarano.avmessage.Utility.SocialShareManager;
import com.brarano.avmessage.callback.DownloadFileListener;
import com.brarano.avmessage.callback.VideoFeedListener;
import com.brarano.avmessage.network.ApiRequest;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the fragment's feed listener, the click listener for the sheet buttons, the receiver for
 * service results, the permission callback and the completion listener of the abuse dialog.
 */
public class VideoSearchResultActivity extends AppCompatActivity implements VideoFeedListener, View.OnClickListener, ServiceResultReceiver.Receiver, PermissionGrantedListener, Report_abuse_dialog_fragment.OnAbuseSelectionCompleted {
    private static final String TAG = "VIDEO_FEED";
    private static final int LOAD_LIMIT = 50;
    private static final String SEARCH = "search";
    private BraranoAvatar braranoAvatar;
    private AppPreferenceStore appPreferenceStore;
    private BraraNoLoadingIndicatorView braraNoLoadingIndicatorView;
    PreferenceStore preferenceStore;
    private ArrayList<VideoFeedObject> videoFeedObjectArrayList = new ArrayList<>();
    private ServiceResultReceiver mReceiver;
    /**
     * These are static, so every instance of this activity shares them and they survive
     * recreate(). showMoreOptionMenu fills them, and the sheet actions, permission results and
     * downloadReceiver read them.
     */
    private static int arrayListIndex;
    private static String postId, toUser, strVideoPath;
    private String userId;
    private VideoFeedObject videoFeedObject = null;
    private int page = 0;
    private static String postTittle;
    /**
     * True while a share is pending, so asyncHandler shares the watermark result instead of
     * reporting a save. The share paths set it, and saveVideoToGallery and asyncHandler clear it.
     */
    private static boolean isShareRequested = false;
    private static String thumbImageUrl;
    private BottomSheetDialog bottomSheetDialog;
    private LinearLayout reportAbuseButton, saveToGalleryButton;
    private TextView cancelButton;
    private ProgressDialog progressDialog;
    /**
     * Set from the watermark outcome in asyncHandler: true on message 1 and false on message 2.
     */
    boolean isWaterMarkAdded = false;
    Uri videoUri;
    VideoSearchResultFragment searchVideoFragment;
    String activityTittle;
    private int itemsToAddPagination = 0;
    private TextView progressPercentage = null;
    /**
     * True when the title begins with '#'. It is passed to the fragment along with the title.
     */
    private boolean isSearchUsedByTag = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_search_result);
        Intent intent = getIntent();
        if (intent.getStringExtra("post_title") != null) {
            activityTittle = intent.getStringExtra("post_title");
        }

        intent.getBooleanExtra("hashtag_clicked", false);
        // A leading '#' marks a tag search: "#dance" sets the flag, while "dance" leaves it false.
        if (activityTittle.startsWith("#")) {
            isSearchUsedByTag = true;
        }
        ApplicationUtilities.setUpHeaderLayout(VideoSearchResultActivity.this, activityTittle, 0, true, false);
        appPreferenceStore = new AppPreferenceStore(VideoSearchResultActivity.this);
        preferenceStore = new PreferenceStore(VideoSearchResultActivity.this);
        braraNoLoadingIndicatorView = (BraraNoLoadingIndicatorView) findViewById(R.id.animatedLoading);
        braraNoLoadingIndicatorView.setIndicatorColor(ContextCompat.getColor(this, R.color.darkish_pink));
        braraNoLoadingIndicatorView.smoothToHide();
        // The current user's id; showMoreOptionMenu compares it with a post's owner, and every
        // like, favourite, delete and abuse request sends it.
        userId = preferenceStore.getUserID();

        // One bottom sheet is built here and reused by every showMoreOptionMenu call. All three of
        // its buttons route to onClick on this activity.
        bottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.bottomsheet_more_options, null);
        bottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        bottomSheetDialog.setContentView(sheetView);
        reportAbuseButton = (LinearLayout) sheetView.findViewById(R.id.report_abuse);
        reportAbuseButton.setOnClickListener(this);
        saveToGalleryButton = (LinearLayout) sheetView.findViewById(R.id.save_to_gallery);
        cancelButton = (TextView) sheetView.findViewById(R.id.cancel_more_options);

        saveToGalleryButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        braranoAvatar = ((BraranoAvatar) getApplication());
        // The Handler is created on the main thread, so it is bound to the main looper. Replies to
        // like and favourite calls arrive through this receiver.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        initVideoFragment();
    }


    /**
     * Replaces whatever is in R.id.fragmentVideoFeed with a new fragment built from the title and
     * the tag flag. commitAllowingStateLoss lets the commit go ahead even after state has been
     * saved. Any exception is only printed, and the container is then left as it was.
     */
    private void initVideoFragment() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            searchVideoFragment = VideoSearchResultFragment.newInstance(activityTittle, isSearchUsedByTag);
            fragmentTransaction.replace(R.id.fragmentVideoFeed, searchVideoFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onHeaderBackClick(View v) {
        // Calling overridePendingTransition right after finish sets the animation used for this
        // exit.
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    @Override
    protected void onDestroy() {
        // Clearing the reference makes onActivityResult skip forwarding once the activity is being
        // torn down.
        searchVideoFragment = null;
        super.onDestroy();
    }

    @Override
    public void showMoreOptionMenu(VideoFeedObject videoFeedObject, int arrayListIndex) {
        // Records the chosen post in the static fields before any sheet button can be pressed. It
        // also tags the report button with the whole object, so onClick can hand it to the abuse
        // dialog. The report option is hidden when the post's owner id equals the current user's
        // id.
        bottomSheetDialog.show();
        this.postId = videoFeedObject.getPostId();
        this.toUser = videoFeedObject.getUserId();
        this.strVideoPath = videoFeedObject.getVideoPath();
        this.arrayListIndex = arrayListIndex;
        reportAbuseButton.setTag(videoFeedObject);
        if (userId.equals(toUser)) {
            reportAbuseButton.setVisibility(View.GONE);
        } else {
            reportAbuseButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void updateVideoFeedLike(String id, String status) {
        // Passes the current user, the post id and the new status straight to the request helper.
        // The reply comes back through mReceiver to onReceiveResult.
        VideoFeedJsonRequest.getVideoJsonRequestInstance().updateVideoLike(this, mReceiver, userId, id, status);
    }

    @Override
    public void updateVideoFeedFavourite(String id, String status) {
        // Follows the same path as likes, but for the favourite flag.
        VideoFeedJsonRequest.getVideoJsonRequestInstance().updateVideoFavourite(this, mReceiver, userId, id, status);
    }

    @Override
    public void showShareDialog(VideoFeedObject videoFeedObject) {
        // Kept in a field so onPermissionResult can open the share sheet for this object once
        // request 6002 is granted. Below API 23 storage needs no runtime grant, so the share sheet
        // opens at once and the share flag is set here.
        this.videoFeedObject = videoFeedObject;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String TAG = "VIDEO_FEED";
            Log.d(TAG, "SDK >= 23");
            // 6002: share permission request
            ApplicationUtilities.getPermissionFetcher().checkPermissionsStatus(this, ApplicationUtilities.storagePermissionArray, 6002);
        } else {
            isShareRequested = true;
            Uri videoPath = Uri.parse(videoFeedObject.getVideoPath());
            SocialShareFragment shareFragment = SocialShareFragment.newInstance(videoFeedObject.getVideoPath(), videoFeedObject.getThumbImage(), videoFeedObject.getPostTittle(), videoFeedObject.getPostId(), videoFeedObject.getUserName());
            shareFragment.show(getSupportFragmentManager(), "Share Fragment");
        }
    }

    /**
     * Builds the abuse report body from the post, the current user and the chosen abuse id, then
     * sends it as request 9011. A JSONException is only printed, so the request still goes out
     * with whatever keys were added before the failure.
     */
    private void reportVideoAbuse(VideoFeedObject videoFeedObject, String abuseId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("apikey", "YOUR_API_KEY");
            jsonObject.put("user_name", preferenceStore.getName());
            jsonObject.put("post_id", videoFeedObject.getPostId());
            jsonObject.put("post_title", videoFeedObject.getPostTittle());
            jsonObject.put("post_userid", videoFeedObject.getUserId());
            jsonObject.put("post_username", videoFeedObject.getUserName());
            jsonObject.put("thumb_image", videoFeedObject.getThumbImage());
            jsonObject.put("video_path", videoFeedObject.getVideoPath());
            jsonObject.put("abuse_type_id ", abuseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationUtilities.monitor("USER_PROFILE JSON " + jsonObject.toString());
        // 9011: report abuse request
        requestWebservice(jsonObject, 9011, Webservices.VIDEO_FEED_REPORT_ABUSE_REQUEST_URL);
    }


    /**
     * Replaces mReceiver with a fresh receiver bound to this activity before each call, so later
     * like, favourite and delete calls also use the new one.
     */
    private void requestWebservice(JSONObject jsonObject, int requestId, String requestUrl) {
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(VideoSearchResultActivity.this);
        ApiRequest.getsInstance().callApi(jsonObject, requestUrl, requestId, mReceiver);
    }

    @Override
    public void onClick(View v) {
        if (progressDialog == null) {
            progressDialog = ApplicationUtilities.createProgressDialog(this);
            progressDialog.show();
        } else {
            progressDialog.show();
        }

        if (v.getId() == R.id.report_abuse) {
            bottomSheetDialog.dismiss();
            // The object comes from the tag set in showMoreOptionMenu, not from the static fields.
            VideoFeedObject videoFeedObject = (VideoFeedObject) v.getTag();
            FragmentManager fragmentManager = getSupportFragmentManager();
            Report_abuse_dialog_fragment abuseFragment = new Report_abuse_dialog_fragment();
            abuseFragment.setAbuseObject(videoFeedObject);
            // Not cancelable, so a back press or a touch outside does not close the abuse dialog.
            abuseFragment.setCancelable(false);
            abuseFragment.show(fragmentManager, "");
        } else if (v.getId() == R.id.delete_post) {
            bottomSheetDialog.dismiss();
            ApplicationUtilities.createConditionDialog(VideoSearchResultActivity.this, getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Runs only when the user confirms. It deletes the postId stored by
                    // showMoreOptionMenu, and the reply is handled in onReceiveResult.
                    VideoFeedJsonRequest.getVideoJsonRequestInstance().deletePost(VideoSearchResultActivity.this, mReceiver, userId, postId);
                }
            }, getResources().getString(R.string.delete_my_feed_heading), getResources().getString(R.string.delete_my_feed)).show();
        } else if (v.getId() == R.id.save_to_gallery) {
            bottomSheetDialog.dismiss();
            // On API 23 and above, saving first goes through a runtime storage check and continues
            // in onPermissionResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final String TAG = "VIDEO_FEED";
                Log.d(TAG, "SDK >= 23");
                // 6001: save to gallery permission request
                ApplicationUtilities.getPermissionFetcher().checkPermissionsStatus(VideoSearchResultActivity.this, ApplicationUtilities.storagePermissionArray, 6001);
            } else {
                saveVideoToGallery(postId, strVideoPath);
            }
        } else if (v.getId() == R.id.cancel_more_options) {
            bottomSheetDialog.dismiss();
            // Cancel only closes the sheet and the progress dialog that this method has just
            // shown.
            progressDialog.dismiss();
        }
    }


    /**
     * Looks in the TaDaTime directory under the public Movies folder for TaDaTime_<postId>.mp4;
     * for postId 42 that is .../Movies/TaDaTime/TaDaTime_42.mp4. If the file exists, nothing is
     * downloaded and the user is told it is already saved. Otherwise the video is fetched into the
     * app's external files directory as 42.mp4 and then watermarked.
     */
    private void saveVideoToGallery(String postId, String strVideoPath) {
        // Clearing the flag makes asyncHandler report a save rather than start a share when the
        // watermark finishes.
        isShareRequested = false;
        File saveFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "TaDaTime");
        if (!saveFolder.exists()) {
            saveFolder.mkdir();
        }
        String savePath = saveFolder.getAbsolutePath() + File.separator;
        File waterMarkedFile = new File(savePath + "TaDaTime_" + postId + ".mp4");
        if (waterMarkedFile.exists()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            });
            Toast.makeText(VideoSearchResultActivity.this, "Video already saved", Toast.LENGTH_SHORT).show();
        } else { //Download Video

            final File videoFile = new File(VideoSearchResultActivity.this.getExternalFilesDir(null) + File.separator + postId + ".mp4");
            // Looked up in the activity layout, not in the bottom sheet; the download callbacks
            // below update it.
            progressPercentage = (TextView) findViewById(R.id.progressPercentage);
            // downloadFile runs on this worker thread, so every callback posts its view and dialog
            // changes through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ApplicationUtilities.downloadFile(strVideoPath, videoFile, new DownloadFileListener() {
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
                                        // The status text is set and the view hidden in the same
                                        // step, so the label disappears once the download ends.
                                        progressPercentage.setText("Processing video...");
                                        progressPercentage.setVisibility(View.INVISIBLE);
                                        // The downloaded file is scanned first. The watermark task
                                        // starts from the scan callback with the path the scanner
                                        // reports, and the task's result reaches asyncHandler.
                                        MediaScannerConnection.scanFile(VideoSearchResultActivity.this,
                                                new String[]{videoFile.getAbsolutePath()}, null,
                                                new MediaScannerConnection.OnScanCompletedListener() {
                                                    @Override
                                                    public void onScanCompleted(String path, Uri uri) {
                                                        new WaterMarkVideoTask(VideoSearchResultActivity.this, path, progressDialog, asyncHandler).execute();
                                                    }
                                                });
                                    }
                                });
                            }

                            @Override
                            public void errorOnDownload() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(VideoSearchResultActivity.this, "Download failed, Please check your internet connection.", Toast.LENGTH_SHORT).show();
                                        progressDialog.dismiss();
                                    }
                                });

                            }

                            @Override
                            public void onDownloadProgress(final int progress) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Progress arrives as a whole percent, so a value of 37
                                        // shows "Loading... 37%".
                                        progressPercentage.setText("Loading... " + progress + "%");
                                    }
                                });
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }


    /**
     * Handles a finished DownloadManager download: the id, or -1 if it is absent, is stored with
     * the status "successfull", its progress is read and the id is removed from the download
     * queue. If a file path is recorded for the current static postId, that file is scanned and
     * then watermarked, just as in the save path.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            appPreferenceStore.setQueueStatus("" + downloadId, "successfull");
            DownloadVideoManager.getDownloadVideoInstance().getDownloadProgress(VideoSearchResultActivity.this, downloadId);
            DownloadVideoManager.getDownloadVideoInstance().removeDownloadQueueId(downloadId);
            ApplicationUtilities.monitor("SHARING  COMPLETED DOWNLOAD " + downloadId);
            String filePath = appPreferenceStore.getVideoPathToVideoId(postId);
            if (!filePath.isEmpty()) {
                ApplicationUtilities.monitor("SHARING  COMPLETED DOWNLOAD SHARING VIDEO");
                MediaScannerConnection.scanFile(VideoSearchResultActivity.this, new String[]{filePath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                new WaterMarkVideoTask(VideoSearchResultActivity.this, path, progressDialog, asyncHandler).execute();
                            }
                        });
            }
        }

    };
    /**
     * Receives WaterMarkVideoTask results on the main thread, because this field is initialised
     * while the activity is being constructed there.
     */
    Handler asyncHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // Message 1 carries the output Uri in obj. If a share is pending, the video is
                // shared once and the flag is cleared; otherwise the saved alert is shown.
                case 1:
                    isWaterMarkAdded = true;
                    videoUri = (Uri) message.obj;
                    if (isShareRequested) {
                        isShareRequested = false;
                        SocialShareManager.getShInstance().shareARvideo(VideoSearchResultActivity.this, postTittle, "Check new Avatar ", videoUri, "video/*", strVideoPath, postId, progressDialog, thumbImageUrl);
                    } else {
                        if (!videoUri.equals("null")) {
                            ApplicationUtilities.createAlertDialog(VideoSearchResultActivity.this, "Ok", null, getString(R.string.video_saved_successfully_alert)).show();
                        }
                    }
                    break;
                // Message 2 only records that no watermark was added; the screen does not change.
                case 2: {
                    isWaterMarkAdded = false;
                    break;
                }
            }
        }
    };

    /**
     * Returns the string "null" unless a download for this post was queued (its stored queue id is
     * not 0) and that download's status is "successfull"; in that case it returns the stored local
     * path. A running download only shows the progress dialog. With no queue id, the dialog is
     * shown and a new download is started.
     */
    private String getVideoUrl(String postId, String videoPath) {
        String videoUrl = "null";
        long downloadQueueId = appPreferenceStore.getQueueId(postId);
        if (downloadQueueId != 0) {
            String downloadStatus = DownloadVideoManager.getDownloadVideoInstance().getDownloadStatus(VideoSearchResultActivity.this, downloadQueueId);
            if (downloadStatus.equals("successfull")) {
                videoUrl = appPreferenceStore.getVideoPathToVideoId(postId);
            } else if (downloadStatus.equals("running")) {
                if (progressDialog == null) {
                    progressDialog = ApplicationUtilities.createProgressDialog(VideoSearchResultActivity.this);
                    progressDialog.show();
                } else {
                    progressDialog.show();
                }
            }
        } else {
            if (progressDialog == null) {
                progressDialog = ApplicationUtilities.createProgressDialog(VideoSearchResultActivity.this);
                progressDialog.show();
            } else {
                progressDialog.show();
            }
            DownloadVideoManager.getDownloadVideoInstance().downloadVideo(VideoSearchResultActivity.this, videoPath, postId);
        }
        return videoUrl;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case 1: { // success
                String resultValue = resultData.getString("result");
                int requestId = Integer.valueOf(resultData.getString("requestId"));
                String status = "0";
                try {
                    JSONObject jsonObject = new JSONObject(resultValue);
                    status = jsonObject.getString("status");
                    if (Utils.contains(jsonObject, "error")) {
                        jsonObject.getString("error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                switch (requestId) {
                    case 9002: { // video feed
                        Log.d(TAG, "VIDEO_URL " + resultValue);
                        break;
                    }
                    case 9003: { // like
                        Log.d(TAG, resultValue);
                        break;
                    }
                    case 9004: { // favourite
                        Log.d(TAG, resultValue);
                        break;
                    }
                    case 9005: { // delete post
                        // A non-zero status counts as deleted, and recreate() rebuilds the screen:
                        // status "1" recreates it, while "0" leaves it as it is.
                        if (!status.equals("0")) {
                            recreate();
                        }
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        Log.d(TAG, resultValue);
                        break;
                    }
                    case 9006: { // count update
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        Log.d(TAG, resultValue);
                        break;
                    }
                    case 9011: { // report abuse
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Only a successful report shows a toast.
                        if (status.equalsIgnoreCase("0")) {
                            status = getResources().getString(R.string.service_failure);
                        } else {
                            status = getResources().getString(R.string.abuse_service_success);
                            Toast.makeText(this, status, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
                break;
            }
            // A service failure dismisses the dialog, shows the text from EXTRA_TEXT and then
            // closes the activity, whichever request failed.
            case 2: { // failure
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                String status = resultData.getString(Intent.EXTRA_TEXT);
                Log.d(TAG, "SERVICE RESPONSE ERROR " + status);
                Toast.makeText(VideoSearchResultActivity.this, status, Toast.LENGTH_SHORT).show();
                finish();
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty results array, as from an interrupted request, counts as not granted.
        if (grantResults != null) {
            // A single denied entry makes the whole result false: [GRANTED, DENIED] gives false
            // and [GRANTED, GRANTED] gives true.
            boolean isPermissionGranted = grantResults.length > 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isPermissionGranted = false;
                }
            }
            // Passes the combined result to onPermissionResult, which dispatches on the request
            // code.
            onPermissionResult(isPermissionGranted, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPermissionResult(boolean isAllPermissionsGranted, int requestCode, String[] permissionsGranted, int[] grantResults) {
        if (isAllPermissionsGranted) {
            if (requestCode == 6001) {
                saveVideoToGallery(postId, strVideoPath);
            } else if (requestCode == 6002) {
                if (videoFeedObject != null) {
                    // Marks the share as pending, so asyncHandler shares the next watermark result
                    // instead of reporting a save.
                    isShareRequested = true;
                    Uri videoPath = Uri.parse(videoFeedObject.getVideoPath());
                    SocialShareFragment shareFragment = SocialShareFragment.newInstance(videoFeedObject.getVideoPath(), videoFeedObject.getThumbImage(), videoFeedObject.getPostTittle(), videoFeedObject.getPostId(), videoFeedObject.getUserName());
                    shareFragment.show(getSupportFragmentManager(), "Share Fragment");
                }
            }
        } else {
            if (progressDialog != null)
                progressDialog.dismiss();
            ApplicationUtilities.createAlertDialog(this, "Cancel", "ALERT", "Please enable storage permission to use your local storage.").show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only comment results are forwarded, and only while the fragment reference is set.
            case VideoFeedPreviewHolder.COMMENT_REQUEST_CODE: {
                if (searchVideoFragment != null) {
                    searchVideoFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void OnAbuseSelectionComplete(String strAbuseId, VideoFeedObject videoFeedObject) {
        // A null id means no abuse type was chosen, so only the progress dialog from onClick is
        // closed. Otherwise the report is sent, and the 9011 reply closes the dialog.
        if (strAbuseId == null) {
            if (progressDialog != null)
                progressDialog.dismiss();
        } else {
            reportVideoAbuse(videoFeedObject, strAbuseId);
        }
    }
}

/*
 * Lets the user send one recorded video post to another app, copy a link to it, or save a
 * watermarked copy on the device. A grid of share targets is built from three parallel arrays and
 * shows only installed apps plus the last three entries. A tap comes back through
 * onShareAppSelected, which may first ask for storage permission. Most targets then get a share
 * link and per-app share text, after which a per-app handler stores the title, description and
 * target package in fields. Those fields drive checkVideoExists, which either reuses a watermarked
 * file or downloads and watermarks the video before uploadVideo sends it with an ACTION_SEND
 * intent, so shareAppName and currentPackageName must be set before those later steps run.
 */
package com.brarano.avmessage.SocialManager;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.avmessage.Adapter.SocialShareAdapter;
import com.brarano.avmessage.AsyncTasks.WaterMarkVideoTask;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.Fragment.ContestFragment;
import com.brarano.avmessage.Model.SocialMedia;
import com.brarano.avmessage.Permissions.PermissionGrantedListener;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAppSee;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.brarano.avmessage.Utility.SocialShareManager;
import com.brarano.avmessage.Utility.UnityLoaderActivity;
import com.brarano.avmessage.VideoFeed.AvatarVideoFeedActivity;
import com.brarano.avmessage.VideoFeed.VideoSearchResultActivity;
import com.brarano.avmessage.callback.DownloadFileListener;
import com.brarano.avmessage.callback.SocialLinkGeneratorListener;
import com.brarano.avmessage.callback.VideoShareListener;
import com.brarano.avmessage.network.ApiRequest;
import com.facebook.FacebookSdk;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each implemented interface is a callback entry point: VideoShareListener for grid taps,
 * SocialLinkGeneratorListener for the finished link, ServiceResultReceiver.Receiver for web
 * service replies, PermissionGrantedListener for permission results, and
 * ContestFragment.ContestFragmentListener for the contest dialog.
 */
public class VideoShareActivity extends AppCompatActivity implements VideoShareListener, SocialLinkGeneratorListener, ServiceResultReceiver.Receiver, PermissionGrantedListener, ContestFragment.ContestFragmentListener {

    RecyclerView socialShareRecyclerView;
    SocialShareAdapter socialShareAdapter;
    /**
     * These post fields are copied from the launching intent's extras in onCreate; each stays null
     * when its extra is absent.
     */
    String thumbImgPath;
    String videoPath;
    String videoPostTittle;
    String videoPostId;
    String userName;
    /**
     * Share title and body, set by the per-app handlers and read by uploadVideo; an empty title
     * sends uploadVideo to its Messenger branch or to the error toast.
     */
    String shareTittleTxt;
    String shareDescTxt;
    /**
     * Display name of the last tapped grid entry; it selects the branch in shareVideoRespectively
     * and shareLinkUsingApp and is read again after the permission result.
     */
    String shareAppName;
    PreferenceStore preferenceStore;
    FrameLayout actionHeaderLayout;
    ImageButton rewardButton;
    /**
     * One dialog is created lazily and reused by every step that shows progress; the same instance
     * is also passed to the watermarking task.
     */
    ProgressDialog progressDialog;
    private TextView progressPercentage;
    private ServiceResultReceiver mReceiver;
    /**
     * Last generated link, kept so the web service reply can resume shareLinkUsingApp with it.
     */
    private String branchUrl;
    private BraraNoLoadingIndicatorView loadingIndicator;
    private ContestFragment contestFragment;
    private static final String TAG = "VideoShareActivity";
    /* social media */

    private int REQUEST_CODE_SHARE_TO_MESSENGER = 1;
    private final String FB_PACKAGE_NAME = "com.facebook.katana";
    private final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
    private final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    private String FB_MESSENGER_PACKAGE_NAME = "com.facebook.orca";
    private final String LINKEDIN_PACKAGE_NAME = "com.linkedin.android";
    private final String YOUTUBE_PACKAGE_NAME = "com.google.android.youtube";
    private final String WHATSAPP_PACKAGE_NAME = "com.whatsapp";
    private final String COPY_LINK_PACKAGE_NAME = "";
    private final String MORE_PACKAGE_NAME = "";
    private final String GMAIL_PACKAGE_NAME = "com.google.android.gm";
    private final String MUSICALY_PACKAGE_NAME = "com.zhiliaoapp.musically"; // tiktok
    private final String NWK_MUSICALY = "TikTok";
    private final String COPY_LINK = "Copy link";
    final String MORE_SOCIAL = "More";
    final String SAVE_VIDEO = "Save to Local";
    /**
     * Not an installed package; it serves only as a marker in currentPackageName so the save path
     * can be told apart once the video is ready.
     */
    private static final String SAVE_VIDEO_PACKAGE_NAME = "SAVE_VIDEO_TO_GALLERY";

    /**
     * Target of the pending video share, set by each per-app handler before checkVideoExists;
     * asyncHandler and uploadVideo branch on it, so it must be set before either runs.
     */
    private String currentPackageName;
    /**
     * Content URI of the video to attach, filled either by a media scan or by the watermark task's
     * message.
     */
    Uri videoUri;

    /**
     * appDrawable, appName and packageName are parallel: index i of each describes the same grid
     * entry, so all three must keep the same length and order, and the three always-shown entries
     * must stay last.
     */
    int[] appDrawable = {
            R.drawable.whatsapp,
            R.drawable.twitter,
            R.drawable.instagram,
            R.drawable.musicaly,
            R.drawable.youtube,
            R.drawable.messenger,
            R.drawable.gmail,
            R.drawable.copylink,
            R.drawable.more_app_icon,
            R.drawable.download_icon_down
    };
    String[] appName = {"WhatsApp", "Twitter", "Instagram", NWK_MUSICALY, "Youtube", "Messenger", "Email", COPY_LINK, MORE_SOCIAL, SAVE_VIDEO};
    String[] packageName = {
            WHATSAPP_PACKAGE_NAME,
            TWITTER_PACKAGE_NAME,
            INSTAGRAM_PACKAGE_NAME,
            MUSICALY_PACKAGE_NAME,
            YOUTUBE_PACKAGE_NAME,
            FB_MESSENGER_PACKAGE_NAME,
            GMAIL_PACKAGE_NAME,
            COPY_LINK_PACKAGE_NAME,
            MORE_PACKAGE_NAME,
            SAVE_VIDEO_PACKAGE_NAME
    };

    /* Async */

    Handler asyncHandler = new Handler() {
        // Receives the watermark task's result; a message with what 1 carries the finished video's
        // Uri in obj. The handler is created while the activity is constructed, on the main
        // thread, so it may show toasts and start activities.
        @Override
        public void handleMessage(Message inputMessage) {
            super.handleMessage(inputMessage);

            switch (inputMessage.what) {
                // The watermarked video is ready
                case 1:

                    videoUri = (Uri) inputMessage.obj;

                    // currentPackageName still holds the target chosen before the download began,
                    // so the finished video goes to that target: the app is opened, a saved toast
                    // is shown, or the video is shared.
                    if (currentPackageName.equals(MUSICALY_PACKAGE_NAME)) {
                        launchMusicallyApp();
                    } else if (currentPackageName.equals(SAVE_VIDEO_PACKAGE_NAME)) {
                        Toast toast = Toast.makeText(VideoShareActivity.this, getString(R.string.video_saved_successfully_alert), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        uploadVideo();
                    }
                    break;

            }
        }
    };

    /**
     * Shows a toast, then opens the launcher activity of MUSICALY_PACKAGE_NAME without attaching
     * the video; the user picks the saved file inside that app. A failure to start is caught and
     * only printed.
     */
    private void launchMusicallyApp() {
        Toast.makeText(this, "Video saved in gallery, please upload it from your album inside Musical.ly", Toast.LENGTH_SHORT).show();

        Intent i;
        PackageManager manager = getPackageManager();
        i = manager.getLaunchIntentForPackage(MUSICALY_PACKAGE_NAME);
        try {
            if (i.resolveActivity(getPackageManager()) != null) {
                startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Besides the default back handling, opens the screen chosen by loadHomeActivity and closes
     * this one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        loadHomeActivity();
        finish();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_video_share_activity);
        actionHeaderLayout = (FrameLayout) findViewById(R.id.layoutAction);
        rewardButton = (ImageButton) findViewById(R.id.imgBtnHeaderAction);
        // Each extra is copied only when present, so a missing key leaves its field null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("video_path") != null) {
                videoPath = extras.getString("video_path");
            }
            if (extras.getString("thumb_image") != null) {
                thumbImgPath = extras.getString("thumb_image");
            }
            if (extras.getString("post_title") != null) {
                videoPostTittle = extras.getString("post_title");
            }

            if (extras.getString("post_id") != null) {
                videoPostId = extras.getString("post_id");
            }
        }
        socialShareRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewSocialShare);
        // The list is built once here with this activity as listener, so apps installed or removed
        // while the screen is open are not reflected until it is recreated.
        socialShareAdapter = new SocialShareAdapter(VideoShareActivity.this, getSocialMediaList(), VideoShareActivity.this);
        // Three columns; with all ten entries shown this gives four rows, the last holding one
        // item.
        GridLayoutManager layoutManager = new GridLayoutManager(VideoShareActivity.this, 3);
        socialShareRecyclerView.setLayoutManager(layoutManager);
        socialShareRecyclerView.setAdapter(socialShareAdapter);

        preferenceStore = new PreferenceStore(this);
        userName = preferenceStore.getName();

        // A non-null campaign category puts the reward icon in the header; otherwise 0 is passed
        // as the icon and the last flag is false.
        if (BraranoAvatar.getAppContext().getCampaignAnimationCategory() != null) {
            ApplicationUtilities.setUpHeaderLayoutWithOutBackBtn(this, getString(R.string.share_video_tittle), R.drawable.reward_icon_with_out_circle, true, true);
        } else {
            ApplicationUtilities.setUpHeaderLayoutWithOutBackBtn(this, getString(R.string.share_video_tittle), 0, true, false);
        }

        if (BraranoAvatar.getInstance().isHomePageLoaded) {
            preferenceStore.setPREF_FEED_SCREEN_SHOW_CASE_COMPLETED(true);
        }
    }


    /**
     * Walks the parallel arrays and keeps an entry only when its package is installed or it is one
     * of the last three. Example: with ten entries appName.length - 3 is 7, so indexes 7, 8 and 9
     * (copy link, more, save) always appear, while index 2 appears only if INSTAGRAM_PACKAGE_NAME
     * is installed.
     */
    private ArrayList<SocialMedia> getSocialMediaList() {
        ArrayList<SocialMedia> socialMediaList = new ArrayList<>();

        for (int position = 0; position < appDrawable.length; position++) {
            SocialMedia socialMedia = new SocialMedia();
            // the last three entries (copy link, more, save) are always shown
            if (isAppInstalled(packageName[position]) || position >= appName.length - 3) {
                Log.d(TAG, " isAppInstalled " + appName[position]);
                socialMedia.setAppName(appName[position]);
                socialMedia.setAppImageViewId(appDrawable[position]);
                socialMediaList.add(socialMedia);
            }
        }

        return socialMediaList;
    }


    /**
     * Takes a View, as a click handler does; it opens the home screen but, unlike onBackPressed,
     * does not finish this activity.
     */
    public void onShareDoneClick(View view) {
        loadHomeActivity();

    }

    /**
     * Chooses the next screen from the global isHomePageLoaded flag: the loader activity when home
     * has not loaded yet, otherwise the video feed with extras for a plain home load that is not
     * an avatar edit.
     */
    private void loadHomeActivity() {
        if (!BraranoAvatar.getInstance().isHomePageLoaded) {
            startActivity(new Intent(getApplicationContext(), UnityLoaderActivity.class));
        } else {
            BraranoAvatar.getInstance().isHomePageLoaded = true;
            Intent intent = new Intent(getApplicationContext(), AvatarVideoFeedActivity.class);
            intent.putExtra("isEditAvatar", false);
            intent.putExtra("avatar_load", "av_home");
            startActivity(intent);
        }
    }

    /**
     * Entry point for a grid tap. The name is stored first because on API 23 and above the share
     * resumes only later, from onPermissionResult, which reads it back; below API 23 storage
     * access is granted at install, so the share starts at once.
     */
    @Override
    public void onShareAppSelected(String appName) {
        shareAppName = appName;
        // ask permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "SDK >= 23");
            // Request code 6 is not checked in onRequestPermissionsResult, so any permission
            // result in this activity can resume the share.
            ApplicationUtilities.getPermissionFetcher().checkPermissionsStatus(this, ApplicationUtilities.storagePermissionArray, 6);
        } else {
            Log.d(TAG, " shareAppName " + shareAppName);
            shareVideoRespectively(shareAppName);
        }
    }

    /**
     * Dispatches by display name. Link-based targets call generateLink and continue in
     * onLinkGenerated; the Instagram and NWK_MUSICALY entries and save skip the link and go
     * straight to the video path. A target whose install check fails does nothing, apart from the
     * two cases that show an install toast.
     */
    private void shareVideoRespectively(String shareAppName) {

        BraranoAppSee.getInstance().startScreen(this, getResources().getString(R.string.sharepost_) + shareAppName);
        switch (shareAppName) {
            case "Facebook":
                if (isAppInstalled(FB_PACKAGE_NAME)) {
                    generateLink();
                } else
                    showToast(this, "Install Facebook and try Again!.");
                break;

            case "Instagram":
                if (isAppInstalled(INSTAGRAM_PACKAGE_NAME)) {
                    // Passes the post title as the share title and a fixed tag as the description,
                    // with no link.
                    onInstagramClicked(videoPostTittle, "TaDaTime");
                }
                break;
            case "Twitter":
                if (isAppInstalled(TWITTER_PACKAGE_NAME)) {
                    generateLink();
                }
                break;

            case "WhatsApp":
                if (isAppInstalled(WHATSAPP_PACKAGE_NAME)) {
                    generateLink();
                }
                break;

            case "Messenger":
                if (isAppInstalled(FB_MESSENGER_PACKAGE_NAME)) {
                    generateLink();
                }
                break;

            case NWK_MUSICALY:

                if (isAppInstalled(MUSICALY_PACKAGE_NAME)) {
                    onMusicallyClicked();
                } else
                    showToast(this, "Install Musical.ly and try Again!.");

                break;

            case "Youtube":
                if (isAppInstalled(YOUTUBE_PACKAGE_NAME)) {
                    generateLink();
                }
                break;

            case "Email":

                if (isAppInstalled(GMAIL_PACKAGE_NAME)) {
                    generateLink();
                }

                break;

            // More and copy link skip the install check because they need no specific app.
            case MORE_SOCIAL:
                generateLink();
                break;

            case COPY_LINK:
                generateLink();

                break;

            case SAVE_VIDEO:
                onSaveVideoClicked();
                break;

        }


    }

    /**
     * Marks the pending target as save-only; when the video is ready, asyncHandler and
     * checkVideoExists just show a toast instead of sharing.
     */
    private void onSaveVideoClicked() {

        currentPackageName = SAVE_VIDEO_PACKAGE_NAME;
        checkVideoExists();
    }

    /**
     * Puts the given text on the clipboard as plain text; shareLinkUsingApp passes the generated
     * link here. Any failure is printed and the toast is skipped.
     */
    private void onCopyLinkClicked(String videoPostTittle) {
        try {

            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Video Link", videoPostTittle);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "Link copied", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each handler below stores the share title and description, names the target package, then
     * calls checkVideoExists, which reads those fields once the video file is ready.
     */
    private void onYouTubeClicked(String channelTittle, String videoPostTittle) {
        shareTittleTxt = channelTittle;
        shareDescTxt = videoPostTittle;
        currentPackageName = YOUTUBE_PACKAGE_NAME;
        checkVideoExists();
    }

    private void onMusicallyClicked() {
        currentPackageName = MUSICALY_PACKAGE_NAME;
        checkVideoExists();
    }

    /**
     * Sets no title or description, so uploadVideo takes its Messenger branch only while
     * shareTittleTxt is still empty from earlier shares in this activity.
     */
    private void onMessengerClicked() {
        currentPackageName = FB_MESSENGER_PACKAGE_NAME;
        checkVideoExists();
    }


    /**
     * Sends text only, with no video, to WHATSAPP's package in a new task.
     */
    private void onWhatsAppClicked(String channelTittle) {
        Intent whatsappIntent = new Intent();
        whatsappIntent.setType("text/*");
        whatsappIntent.setAction(Intent.ACTION_SEND);
        whatsappIntent.setPackage("com.whatsapp");
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, channelTittle);
        whatsappIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(whatsappIntent);
    }


    private void onTwitterClicked(String channelTittle, String videoPostTittle) {
        shareTittleTxt = channelTittle;
        shareDescTxt = videoPostTittle;
        currentPackageName = TWITTER_PACKAGE_NAME;
        checkVideoExists();
    }

    private void onWhatsAppClicked(String channelTittle, String videoPostTittle) {
        shareTittleTxt = channelTittle;
        shareDescTxt = videoPostTittle;
        currentPackageName = WHATSAPP_PACKAGE_NAME;
        checkVideoExists();
    }

    private void onInstagramClicked(String channelTittle, String msg) {
        shareTittleTxt = channelTittle;
        shareDescTxt = msg;
        currentPackageName = INSTAGRAM_PACKAGE_NAME;
        checkVideoExists();
    }


    /**
     * The third argument is not read; shareDescTxt takes the second, which shareLinkUsingApp fills
     * with the description.
     */
    private void onGmailClicked(String channelTittle, String title, String msg) {
        shareTittleTxt = channelTittle;
        shareDescTxt = title;
        currentPackageName = GMAIL_PACKAGE_NAME;
        checkVideoExists();
    }

    /**
     * A non-null campaign category's share text replaces the given title before
     * PostToMediaActivity is opened.
     */
    private void onFacebookClicked(String mediaName, String videoPostTittle, String campaignTitle) {

        if (BraranoAvatar.getAppContext().getCampaignAnimationCategory() != null) {
            callPostToMediaActivity(mediaName, videoPostTittle, BraranoAvatar.getAppContext().getCampaignAnimationCategory().getCampaignShareText());
        } else {
            callPostToMediaActivity(mediaName, videoPostTittle, campaignTitle);
        }
    }


    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * yields false; an installed but disabled package also yields false through the enabled flag.
     */
    private boolean isAppInstalled(String packageName) {

        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        if (app_installed) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hands the post's paths and id to PostToMediaActivity; the second argument travels as the
     * branchUrl extra and the third as post_title.
     */
    private void callPostToMediaActivity(String mediaName, String videoFeedShareUrl, String postTittle) {
        Intent intent = new Intent(VideoShareActivity.this, PostToMediaActivity.class);
        intent.putExtra("social_media", mediaName);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("post_id", videoPostId);
        intent.putExtra("thumb_image", thumbImgPath);
        intent.putExtra("branchUrl", videoFeedShareUrl);
        intent.putExtra("post_title", postTittle);
        startActivity(intent);
    }

    @Override
    public void onLinkGenerated(String branchUrl) {
        Log.d(TAG, " FB  onLinkGenerated ");
        this.branchUrl = branchUrl;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "I am the UI thread");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    Log.d(TAG, " FB  smoothToHide ");
                }
                shareLinkUsingApp(VideoShareActivity.this.branchUrl);
            }
        });

    }

    /**
     * Requests the share texts for the user under service id 90013; the reply arrives in
     * onReceiveResult, which matches that id.
     */
    public void getInviteText(String userId) {
        if (loadingIndicator != null)
            loadingIndicator.smoothToShow();

        JSONObject obj = new JSONObject();
        try {
            obj.put("apikey", "YOUR_API_KEY");
            obj.put("user_id", userId);
            obj.put("share_type_name", "Post Share");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestWebservice(obj,
                90013,
                Webservices.GET_SHARE_TEXT_URL);

    }

    /**
     * A new receiver is made per call and bound to a Handler on the calling thread, so replies
     * reach onReceiveResult on that thread, the main one for the shown callers.
     */
    private void requestWebservice(JSONObject obj, int serviceId, String url) {

        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        Log.e(TAG, "nt_save_avatar " + serviceId);

        ApiRequest.getsInstance().callApi(obj, url, serviceId, mReceiver);
    }


    /**
     * Second stage of a link share. For every target but copy link it needs both a title and a
     * description template for the app; if either is empty it shows progress, fetches the texts
     * and returns, to be called again from onReceiveResult with the stored link. Otherwise both
     * templates are filled with the user's name and the link and passed to that target's handler.
     */
    private void shareLinkUsingApp(String text) {
        if (!shareAppName.equals(COPY_LINK)) {
            if (TextUtils.isEmpty(BraranoAvatar.getInstance().getShareText(shareAppName, "title"))
                    || TextUtils.isEmpty(BraranoAvatar.getInstance().getShareText(shareAppName, "description"))) {

                if (progressDialog == null) {
                    progressDialog = ApplicationUtilities.createProgressDialog(this);
                    progressDialog.show();
                } else {
                    progressDialog.show();
                }
                getInviteText(preferenceStore.getUserID());
                return;
            } else {
                // The same stored name serves as both the user and the sender in the templates.
                String userName = preferenceStore.getName();
                String senderName = preferenceStore.getName();
                String TITTLE = BraranoAvatar.getInstance().getReframedMessageForShare(BraranoAvatar.getInstance().getShareText(shareAppName, "title"), userName, text, senderName);
                String DESCRIPTION = BraranoAvatar.getInstance().getReframedMessageForShare(BraranoAvatar.getInstance().getShareText(shareAppName, "description"), userName, text, senderName);
                if (shareAppName.equals("WhatsApp")) {
                    onWhatsAppClicked(TITTLE, DESCRIPTION);
                } else if (shareAppName.equals("Youtube")) {
                    onYouTubeClicked(TITTLE, DESCRIPTION);
                } else if (shareAppName.equals("Messenger")) {
                    onMessengerClicked();
                } else if (shareAppName.equals("Instagram")) {
                    onInstagramClicked(TITTLE, DESCRIPTION);
                } else if (shareAppName.equals("Twitter")) {
                    onTwitterClicked(TITTLE, DESCRIPTION);
                } else if (shareAppName.equals("Email")) {
                    // The title is passed as both first and third argument; onGmailClicked stores
                    // the second, the description, as the body.
                    onGmailClicked(TITTLE, DESCRIPTION, TITTLE);
                } else if (shareAppName.equals("Facebook")) {
                    onFacebookClicked(shareAppName, text, DESCRIPTION);
                } else if (shareAppName.equals("More")) {
                    onMoreAppClicked(shareAppName, text);
                }
                return;
            }
        }
        // Reached only for copy link, since the other two branches return.
        onCopyLinkClicked(text);

    }

    /**
     * Sends just the link text through an implicit ACTION_SEND so the system offers any app that
     * accepts text/plain; resolveActivity guards the case where no such app exists.
     */
    private void onMoreAppClicked(String shareAppName, String text) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TITLE, shareAppName);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setType("text/plain");

        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(shareIntent);
        } else {
            Toast.makeText(this, "No APP to share", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Shows the shared progress dialog, then asks for a link built from the thumbnail and video
     * paths; the result comes back in onLinkGenerated, which closes the dialog.
     */
    public void generateLink() {
        Log.d(TAG, shareAppName + "  generateLink ");
        if (progressDialog == null) {
            progressDialog = ApplicationUtilities.createProgressDialog(this);
            progressDialog.show();
        } else {
            progressDialog.show();
        }
        SocialShareManager.getShInstance().generateBranchIOLink(this,
                thumbImgPath, videoPath);

    }


    /**
     * Only the SocialUtils auth request code is recognised, and it is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SocialUtils.LI_SDK_AUTH_REQUEST_CODE) {
            Log.d("LinkedIn", requestCode + " " + resultCode);
        }

    }

    private void showToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Looks for a finished watermarked copy under the public Movies directory before downloading
     * anything. Example: for videoPostId 42 it checks Movies/TaDaTime/TaDaTime_42.mp4, and if that
     * is absent it downloads into the external root's Avatar/videos/42.mp4 for watermarking. If
     * the Movies subfolder cannot be created, nothing happens.
     */
    private void checkVideoExists() {
        String sdCardRoot = Environment.getExternalStorageDirectory().toString();

        File outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "TaDaTime");

        if (!(outputDir.exists())) {
            // mkdir creates only the last level, so the public Movies directory itself must
            // already exist.
            outputDir.mkdir();
        }

        String myDataDir;

        if ((outputDir.exists())) {
            File file;
            myDataDir = outputDir.getAbsolutePath() + File.separator;
            File mp4File = new File(myDataDir + "TaDaTime_" + videoPostId + ".mp4");

            file = new File(sdCardRoot + "/Avatar" + File.separator + "videos" + File.separator + videoPostId + ".mp4");


            if (!mp4File.exists()) {

                File createFolder = new File(sdCardRoot + "/Avatar" + File.separator + "videos");
                if (!createFolder.exists()) {
                    createFolder.mkdirs();
                }

                Log.d(TAG, "File not found " + mp4File.toString());
                saveAndWaterMarkVideo(file);

            } else {
                Log.d(TAG, "File  found");

                // A found file goes straight to its target with the same three-way split as
                // asyncHandler, except that save only reports the video as already saved.
                if (currentPackageName.equals(MUSICALY_PACKAGE_NAME)) {
                    launchMusicallyApp();
                } else if (currentPackageName.equals(SAVE_VIDEO_PACKAGE_NAME)) {
                    Toast.makeText(VideoShareActivity.this, "Video already saved", Toast.LENGTH_SHORT).show();
                } else {
                    // The scan supplies a content URI for the file, which uploadVideo attaches as
                    // the stream.
                    MediaScannerConnection.scanFile(this, new String[]{mp4File.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            videoUri = uri;

                            uploadVideo();
                        }
                    });
                }
            }
        }
    }


    /**
     * A raw download left on disk by an earlier attempt is removed first, so the video is
     * downloaded again. The download runs on a worker thread. Every listener callback moves to the
     * UI thread before it touches dialogs or toasts.
     */
    private void saveAndWaterMarkVideo(final File path) {

        // If an old file exists and cannot be deleted, no download starts and no message is shown.
        if (!path.exists() || path.delete()) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        ApplicationUtilities.downloadFile(videoPath, path, new DownloadFileListener() {
                            @Override
                            public void startDownload() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The dialog is shown only while the activity is neither
                                        // destroyed nor finishing.
                                        if (!VideoShareActivity.this.isDestroyed() && !VideoShareActivity.this.isFinishing()) {
                                            if (progressDialog == null) {
                                                progressDialog = ApplicationUtilities.createProgressDialog(VideoShareActivity.this);
                                                progressDialog.show();
                                            } else {
                                                progressDialog.show();
                                            }
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onDownloadProgress(int complete) {

                            }

                            @Override
                            public void onDownloadcompleted() {


                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The downloaded file is scanned first, then the scanned
                                        // path goes to the watermarking task together with the
                                        // shared dialog and asyncHandler, with userName as the
                                        // task argument; asyncHandler expects the finished video
                                        // as message 1.
                                        MediaScannerConnection.scanFile(VideoShareActivity.this, new String[]{path.getAbsolutePath()}, null,
                                                new MediaScannerConnection.OnScanCompletedListener() {
                                                    public void onScanCompleted(String path, Uri uri) {
                                                        WaterMarkVideoTask task = new WaterMarkVideoTask(VideoShareActivity.this, path, progressDialog, asyncHandler);
                                                        task.execute(userName);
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
                                        Toast.makeText(VideoShareActivity.this, "Download failed, Please check your internet connection.", Toast.LENGTH_SHORT).show();
                                        progressDialog.dismiss();
                                    }
                                });

                            }

                        });

                    } catch (Exception e) {
                        // Errors thrown while starting the download are caught on the worker
                        // thread, so the toast and dialog close are posted to the UI thread.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(VideoShareActivity.this, getResources().getString(R.string.try_again_msg), Toast.LENGTH_SHORT).show();
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                            }
                        });
                    }

                }

            }).start();
        }

    }


    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case 1:
                String result = resultData.getString("result");
                String serviceId = resultData.getString("requestId");
                // The id is parsed back to an int to match the service ids passed to
                // requestWebservice, here only 90013.
                int service_Id = Integer.valueOf(serviceId);

                switch (service_Id) {
                    case 90013:

                        if (progressDialog != null)
                            progressDialog.dismiss();
                        try {
                            JSONObject response = new JSONObject(result);

                            // Status "1" means success; the parsed texts let the repeated
                            // shareLinkUsingApp call find both templates and go on to the target.
                            // Any other status or a parse failure only shows a retry toast.
                            if (response.getString("status").equals("1")) {
                                BraranoAvatar.getInstance().parseShareTextContent(response);
                                shareLinkUsingApp(branchUrl);
                            } else {
                                Toast.makeText(VideoShareActivity.this,
                                        getResources().getString(R.string.try_again_msg),
                                        Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(VideoShareActivity.this,
                                    getResources().getString(R.string.try_again_msg),
                                    Toast.LENGTH_LONG).show();
                        }
                        break;

                }
                break;
            case 2:
                if (loadingIndicator != null)
                    loadingIndicator.smoothToHide();
                if (progressDialog != null)
                    progressDialog.dismiss();

                String message = resultData.getString(Intent.EXTRA_TEXT);
                Toast.makeText(VideoShareActivity.this,
                        message,
                        Toast.LENGTH_LONG).show();

                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any single denial makes the whole result a denial. An empty grantResults array counts
        // as a denial.
        if (grantResults != null) {
            boolean permissionAllowed = grantResults.length > 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (!(grantResults[i] == PackageManager.PERMISSION_GRANTED)) {
                    permissionAllowed = false;
                }
            }
            onPermissionResult(permissionAllowed, requestCode, permissions, grantResults);

        }
    }

    /**
     * A denial does nothing; a grant resumes the share stored by onShareAppSelected, unless no
     * entry was tapped yet.
     */
    @Override
    public void onPermissionResult(boolean isAllowed, int requestCode, String[] permissions, int[] grantResults) {
        if (isAllowed) {
            if ((!TextUtils.isEmpty(shareAppName))) {
                shareVideoRespectively(shareAppName);
            }
        }
    }

    /**
     * Opens the contest dialog only during a campaign and keeps it in a field so
     * onContestFragmentClosed can dismiss it.
     */
    public void onClickHeaderActionBtn(View view) {
        if (BraranoAvatar.getAppContext().getCampaignAnimationCategory() != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            contestFragment = ContestFragment.newInstance(BraranoAvatar.getAppContext().getCampaignAnimationCategory());
            contestFragment.show(fragmentManager, "Contest Fragment");
        }
    }

    @Override
    public void onContestFragmentClosed() {
        if (contestFragment != null) {
            contestFragment.dismiss();
        }
    }

    @Override
    public void onParticipateNowClicked() {

    }

    /**
     * Opens a search for the tapped hashtag, passed under the post_title key.
     */
    @Override
    public void onHashTagClicked(String hashTag) {
        Intent searchHashTag = new Intent(this, VideoSearchResultActivity.class);
        searchHashTag.putExtra("post_title", hashTag);
        startActivity(searchHashTag);
    }


    private void uploadVideo() {
        Intent intent = null;
        if (!TextUtils.isEmpty(shareTittleTxt)) {

            ApplicationUtilities.monitor(TAG + " " + videoUri);
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");

            if (!currentPackageName.equals("More"))
                intent.setPackage(currentPackageName);

            if (!(currentPackageName.equals(TWITTER_PACKAGE_NAME) || currentPackageName.equals(WHATSAPP_PACKAGE_NAME))) {
                if ((shareTittleTxt != null) && (currentPackageName.equals(GMAIL_PACKAGE_NAME))) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, shareTittleTxt);
                    intent.putExtra(Intent.EXTRA_TEXT, shareDescTxt);
                } else {
                    intent.putExtra(Intent.EXTRA_SUBJECT, shareDescTxt);
                }
            } else {

                intent.putExtra(Intent.EXTRA_TEXT, shareDescTxt);
            }


            final HashMap topic = new HashMap();
            topic.put("post_title", shareTittleTxt);


            intent.putExtra(Intent.EXTRA_TITLE, shareTittleTxt);
            intent.putExtra(Intent.EXTRA_STREAM, videoUri);

            // If the package cannot handle the intent, nothing is started and no message is shown.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }

        } else if (currentPackageName.equals(FB_MESSENGER_PACKAGE_NAME) && videoUri != null) {

            // The SDK is initialised right before the Messenger share, and the video is sent as
            // video/mp4 under REQUEST_CODE_SHARE_TO_MESSENGER.
            FacebookSdk.sdkInitialize(BraranoAvatar.getAppContext());
            ShareToMessengerParams shareToMessengerParams =
                    ShareToMessengerParams.newBuilder(videoUri, "video/mp4").build();

            MessengerUtils.shareToMessenger(
                    VideoShareActivity.this,
                    REQUEST_CODE_SHARE_TO_MESSENGER,
                    shareToMessengerParams);
        } else {
            Toast.makeText(this, "Please enter title", Toast.LENGTH_SHORT).show();
        }
    }
}

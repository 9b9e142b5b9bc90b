/*
 * Shows a bottom sheet of share targets for one video post and carries out the chosen share.
 * onShareAppSelected sends each choice either straight to a video flow or first through
 * generateLink. The link comes back on onLinkGenerated, and shareLinkUsingApp turns it into a
 * title and description. The video flows set currentPackageName and call checkVideoExists, which
 * reuses a watermarked file already on external storage or downloads and watermarks it, handing
 * the resulting Uri back through asyncHandler. uploadVideo then sends the video with an
 * ACTION_SEND intent or through the Messenger SDK. The share texts, target package and Uri are
 * fields shared by these steps, so each step relies on what the earlier one set.
 */
package com.brarano.avmessage.SocialManager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.avmessage.Adapter.SocialShareAdapter;
import com.brarano.avmessage.AsyncTasks.WaterMarkVideoTask;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.Model.SocialMedia;
import com.brarano.avmessage.R;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.brarano.avmessage.Utility.SocialShareManager;
import com.brarano.avmessage.callback.DownloadFileListener;
import com.brarano.avmessage.callback.SocialLinkGeneratorListener;
import com.brarano.avmessage.callback.VideoShareListener;
import com.facebook.FacebookSdk;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts both as the adapter's VideoShareListener, which receives taps on entries, and as the
 * SocialLinkGeneratorListener, which receives the generated link.
 */
public class SocialShareFragment extends BottomSheetDialogFragment implements VideoShareListener, SocialLinkGeneratorListener {

    private static final String TAG = "SocialShareFragment";

    RecyclerView socialShareRecyclerView;
    SocialShareAdapter socialShareAdapter;
    /**
     * Label of the last tapped entry; shareLinkUsingApp reads it later to pick a route, so it must
     * be set before a link is requested.
     */
    String shareAppName;
    private BraraNoLoadingIndicatorView loadingIndicator;
    private TextView progressPercentage;
    private final String FB_PACKAGE_NAME = "com.facebook.katana";
    private final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
    private final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    private String FB_MESSENGER_PACKAGE_NAME = "com.facebook.orca";
    private final String LINKEDIN_PACKAGE_NAME = "com.linkedin.android";
    private final String YOUTUBE_PACKAGE_NAME = "com.google.android.youtube";
    private final String WHATSAPP_PACKAGE_NAME = "com.whatsapp";
    private final String GMAIL_PACKAGE_NAME = "com.google.android.gm";
    private final String MUSICALY_PACKAGE_NAME = "com.zhiliaoapp.musically";
    private final String NWK_MUSICALY = "TikTok";
    /**
     * Marker value rather than a real package; it makes the video flows stop after saving instead
     * of sharing.
     */
    private final String SAVE_TO_GALLERY = "com.saveToGallery";
    private final String COPY_LINK_PACKAGE_NAME = "";
    /**
     * Matches the label of the More entry; in uploadVideo this value also means no package is set
     * on the intent.
     */
    private final String MORE_SOCIAL = "More";
    private String videoUser;
    /**
     * Content Uri of the watermarked file, set either by a media scan in checkVideoExists or by
     * asyncHandler; uploadVideo attaches it as the stream.
     */
    private Uri videoUri;
    String thumbImgPath;
    /**
     * Chooses what happens once the video is ready: open the music app, only save, or share to
     * this package.
     */
    private String currentPackageName;
    String[] appName;
    String[] packageName;
    ArrayList<SocialMedia> socialMedias;
    String videoPath;


    /**
     * Created lazily and reused by generateLink and the download callbacks; onLinkGenerated and a
     * download error dismiss it.
     */
    ProgressDialog progressDialog;
    /**
     * Share title and description read by uploadVideo; an empty title switches uploadVideo to its
     * Messenger branch.
     */
    String shareTittleTxt;
    String shareDescTxt;
    String videoPostTittle;
    String videoPostId;
    PreferenceStore preferenceStore;
    final String SAVE_VIDEO = "Save to Local";
    /**
     * Request code handed to MessengerUtils.shareToMessenger.
     */
    private int REQUEST_CODE_SHARE_TO_MESSENGER = 1;

    /**
     * Icons in the same order as appName and packageName; getSocialMediaList walks all three
     * arrays with one index, so they must keep the same length and order.
     */
    int[] appDrawable = { R.drawable.facebook_icon, R.drawable.whatsapp, R.drawable.twitter, R.drawable.instagram, R.drawable.musicaly, R.drawable.youtube, R.drawable.messenger,  R.drawable.gmail, R.drawable.more_app_icon, R.drawable.download_icon_down};

    /**
     * Packs the post details into the arguments bundle; onCreateView reads them back under the
     * same keys, so the keys must match in both places.
     */
    public static SocialShareFragment newInstance(String videoPath, String thumbImgPath, String videoPostTittle, String videoPostId, String videoUser) {
        SocialShareFragment fragment = new SocialShareFragment();
        Bundle bundle = new Bundle();
        bundle.putString("videoPath",videoPath);
        bundle.putString("thumbImgPath",thumbImgPath);
        bundle.putString("videoPostTittle",videoPostTittle);
        bundle.putString("videoPostId",videoPostId);
        bundle.putString("videoUser",videoUser);
        fragment.setArguments(bundle);
        return fragment;
    }
    {
        appName = new String[]{"Facebook", "WhatsApp", "Twitter", "Instagram", "TikTok", "Youtube", "Messenger",  "Email", "More", "Save to Local"};
        // Reads FB_MESSENGER_PACKAGE_NAME, which already holds its value here because field
        // initializers and this block run in declaration order and that field is declared above.
        packageName = new String[]{"com.facebook.katana", "com.whatsapp", "com.twitter.android", "com.instagram.android", "com.zhiliaoapp.musically", "com.google.android.youtube", FB_MESSENGER_PACKAGE_NAME, "com.google.android.gm","More","com.saveToGallery"};
        socialMedias = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View contentView = View.inflate(getContext(), R.layout.bottomsheet_fragment_share, null);


        socialShareRecyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerViewSocialShare);
        // The list is built before the arguments are read; it depends only on which packages are
        // installed, not on the post.
        socialShareAdapter = new SocialShareAdapter(getContext(), getSocialMediaList(), this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        socialShareRecyclerView.setLayoutManager(linearLayoutManager);
        socialShareRecyclerView.setAdapter(socialShareAdapter);
        preferenceStore = new PreferenceStore(getContext());

        // Expects the bundle set by newInstance; a fragment created without arguments would fail
        // at this line.
        videoPath = getArguments().getString("videoPath");
        thumbImgPath = getArguments().getString("thumbImgPath");
        videoPostTittle = getArguments().getString("videoPostTittle");
        videoPostId = getArguments().getString("videoPostId");
        videoUser = getArguments().getString("videoUser");

        return contentView;
    }

    /**
     * Builds the visible targets: Facebook at index 0, More and the last entry (Save to Local) are
     * added regardless of installed apps, and every other entry only when its package is installed
     * and enabled. For example, with only WhatsApp installed the list is Facebook, WhatsApp, More,
     * Save to Local. Each entry takes the icon at the same index.
     */
    private ArrayList<SocialMedia> getSocialMediaList() {
        ArrayList<SocialMedia> sociAppList = new ArrayList<>();

        for (int pos = 0; pos < appDrawable.length; pos++) {
            SocialMedia socialMediaApp = new SocialMedia();

            if(appName[pos].equals(MORE_SOCIAL)){
                socialMediaApp.setAppName(appName[pos]);
                socialMediaApp.setAppImageViewId(appDrawable[pos]);
                sociAppList.add(socialMediaApp);
            }
            if(pos == 0){
                socialMediaApp.setAppName(appName[pos]);
                socialMediaApp.setAppImageViewId(appDrawable[pos]);
                sociAppList.add(socialMediaApp);
            }else if (isAppInstalled(packageName[pos])) {
                socialMediaApp.setAppName(appName[pos]);
                socialMediaApp.setAppImageViewId(appDrawable[pos]);
                sociAppList.add(socialMediaApp);
            }else if(pos == appDrawable.length - 1 ){
                socialMediaApp.setAppName(appName[pos]);
                socialMediaApp.setAppImageViewId(appDrawable[pos]);
                sociAppList.add(socialMediaApp);
            }
        }
        return sociAppList;
    }

    /**
     * Installs the sheet's content and hooks the callback so that dragging the sheet fully closed
     * dismisses the fragment. The inflated view's parent is the sheet container, whose
     * CoordinatorLayout params carry the behavior; the instanceof check skips the hook when some
     * other behavior is set.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.bottomsheet_fragment_share, null);
        dialog.setContentView(contentView);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent())
                .getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
    }

    private void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only STATE_HIDDEN is acted on; sliding is ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    /**
     * Dispatches on the tapped label. Instagram, Messenger, TikTok and Save to Local go straight
     * to the video flow; Facebook, Twitter, WhatsApp, Youtube, Email, copy link and More first
     * request a link and continue in onLinkGenerated. The app cases check the package again, so an
     * app removed after the list was built gets a toast instead.
     */
    @Override
    public void onShareAppSelected(String shareAppName) {


        this.shareAppName = shareAppName;
        Log.d(TAG, " shareAppName " + this.shareAppName);

        switch (shareAppName) {
            case "Facebook":
                if (isAppInstalled(FB_PACKAGE_NAME)) {
                    generateLink();
                } else
                    showToast(getActivity(), "Install Facebook and try Again!.");
                break;
            case "Instagram":
                if (isAppInstalled(INSTAGRAM_PACKAGE_NAME)) {
                    // Passes the post title as the share title and an empty description, so
                    // uploadVideo takes its intent path when that title is non-empty.
                    onInstagramClicked(videoPostTittle, "");
                }else
                    showToast(getActivity(), "Instagram not installed.");
                break;
            case "Twitter":
                if (isAppInstalled(TWITTER_PACKAGE_NAME)) {
                    generateLink();
                } else
                    showToast(getActivity(), "Twitter not installed.");
                break;
            case "WhatsApp":
                if (isAppInstalled(WHATSAPP_PACKAGE_NAME)) {
                    generateLink();
                } else
                    showToast(getActivity(), "Whatsapp not installed.");
                break;
            case "Messenger":
                if (isAppInstalled(FB_MESSENGER_PACKAGE_NAME)) {
                    // Empty title makes uploadVideo take its Messenger SDK branch instead of a
                    // plain intent.
                    onMessengerClicked("","");
                } else
                    showToast(getActivity(), "Messenger not installed.");
                break;
            case "TikTok":

                if (isAppInstalled(MUSICALY_PACKAGE_NAME)) {
                    onMusicallyClicked();
                } else
                    showToast(getActivity(), "Musically not installed.");
                break;
            case "Youtube":
                if (isAppInstalled(YOUTUBE_PACKAGE_NAME)) {
                    generateLink();
                } else
                    showToast(getActivity(), "Youtube not installed.");
                break;
            case "Email":
                if (isAppInstalled(GMAIL_PACKAGE_NAME)) {
                    generateLink();
                } else
                    showToast(getActivity(), "Gmail not installed.");
                break;
            case "copy link":
                generateLink();
                break;
            case "More":
                generateLink();
                break;
            case "Save to Local":
                onSaveVideoClicked();
                break;
        }
    }

    /**
     * Removes the fragment each time it pauses, so the sheet is gone when the user returns from
     * the target app.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Copies the link to the clipboard through the application context; any failure is only
     * logged.
     */
    private void onCopyLinkClicked(String videoLink) {
       try {
           ClipboardManager clipboard = (ClipboardManager) BraranoAvatar.getAppContext()
                   .getSystemService(Context.CLIPBOARD_SERVICE);
           ClipData clip = ClipData.newPlainText("Video Link", videoLink);
           clipboard.setPrimaryClip(clip);
           Toast.makeText(getActivity(),"Link copied",Toast.LENGTH_SHORT).show();
       }catch (Exception e){
           e.printStackTrace();
       }
    }

    private void onYouTubeClicked(String tittle, String desc) {
        shareTittleTxt = tittle;
        shareDescTxt = desc;
        currentPackageName = YOUTUBE_PACKAGE_NAME;
        checkVideoExists();
    }

    private void onSaveVideoClicked() {
        currentPackageName = SAVE_TO_GALLERY;
        checkVideoExists();
    }

    private void onMusicallyClicked() {
        currentPackageName = MUSICALY_PACKAGE_NAME;
        checkVideoExists();
    }

    private void onMessengerClicked(String tittle, String desc) {
        shareTittleTxt = tittle;
        shareDescTxt = desc;
        currentPackageName = FB_MESSENGER_PACKAGE_NAME;
        checkVideoExists();
    }

    /**
     * Sends the link as plain text to that one package; unlike the two-argument overload it
     * attaches no video.
     */
    private void onWhatsAppClicked(String deepLink) {
        Intent shareIntent = new Intent();
        shareIntent.setType("text/*");
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setPackage(WHATSAPP_PACKAGE_NAME);
        shareIntent.putExtra(Intent.EXTRA_TEXT, deepLink);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (getActivity() != null)
            startActivity(shareIntent);
    }

    private void onTwitterClicked(String tittle, String desc) {
        shareTittleTxt = tittle;
        shareDescTxt = desc;
        currentPackageName = TWITTER_PACKAGE_NAME;
        checkVideoExists();
    }

    /**
     * Stores the texts and then runs the video flow; uploadVideo puts the description in
     * EXTRA_TEXT for this package.
     */
    private void onWhatsAppClicked(String tittle, String desc) {
        shareTittleTxt = tittle;
        shareDescTxt = desc;
        currentPackageName = WHATSAPP_PACKAGE_NAME;
        checkVideoExists();
    }

    private void onInstagramClicked(String tittle,String desc) {
        shareTittleTxt = tittle;
        shareDescTxt = desc;
        currentPackageName = INSTAGRAM_PACKAGE_NAME;
        checkVideoExists();
    }

    /**
     * Stores subject and body for uploadVideo, which uses them as EXTRA_SUBJECT and EXTRA_TEXT for
     * this package.
     */
    private void onGmailClicked(String tittle, String desc,String title) {
        shareTittleTxt = tittle;
        shareDescTxt = desc;
        currentPackageName = GMAIL_PACKAGE_NAME;
        checkVideoExists();
    }


    /**
     * Facebook shares go through PostToMediaActivity rather than the video flow; shareLinkUsingApp
     * passes label, link and description, which become the social_media, branchUrl and post_title
     * extras.
     */
    private void onFacebookClicked(String title, String desc, String type_) {
        callPostToMediaActivity(title, desc, type_);
    }

    /**
     * Counts a package only if it exists and is enabled; a NameNotFoundException from either
     * lookup means not installed.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getContext().getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = getContext().getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        if (installed) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns early when detached, since the intent needs the activity as its context.
     */
    private void callPostToMediaActivity(String socialFBMedia, String deepLink, String title) {

        if(getActivity() == null){
            return;
        }
        Intent postToMedia = new Intent(getActivity(), PostToMediaActivity.class);
        postToMedia.putExtra("social_media", socialFBMedia);
        postToMedia.putExtra("video_path", videoPath);
        postToMedia.putExtra("post_id", videoPostId);
        postToMedia.putExtra("thumb_image", thumbImgPath);
        postToMedia.putExtra("branchUrl", deepLink);
        postToMedia.putExtra("post_title", title);
        postToMedia.putExtra("post_username", videoUser);
        if (getActivity() != null)
            startActivity(postToMedia);
    }

    /**
     * May be called off the main thread, so dismissing the dialog and starting the share are
     * posted to the main looper.
     */
    @Override
    public void onLinkGenerated(final String url) {


        Log.d(TAG, " FB  onLinkGenerated ");

        //Create a new Handler
        Handler mainHandler = new Handler(Looper.getMainLooper());

//Create the new Runnable
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                //This method runs in the same thread as the UI.
                Log.d(TAG, "I am the UI thread");
                if(progressDialog != null) {
                    progressDialog.dismiss();
                    Log.d(TAG, " FB  smoothToHide ");
                }

                    shareLinkUsingApp(url);

            }
        };

//Finally add new Runnable object as the call back.
        mainHandler.post(myRunnable);


    }

    /**
     * For every label except copy link and TikTok, builds title and description from the per-app
     * templates, filling in the user's stored name, the link and the video owner, then routes by
     * label. If either text comes out empty, including after an exception, nothing is shared; the
     * caller has already dismissed the progress dialog.
     */
    private void shareLinkUsingApp(String deepLinkUrl) {
        String tittle = "";
        String desc = "";


        if (!shareAppName.equals("copy link") && !shareAppName.equals("TikTok")) {
            try {

                Log.d("SHARE ", "tittle " + BraranoAvatar.getInstance().getShareText(shareAppName,"title"));
                Log.d("SHARE ", "desc " + BraranoAvatar.getInstance().getShareText(shareAppName,"description"));
                tittle = BraranoAvatar.getInstance().getReframedMessageForShare(BraranoAvatar.getInstance().getShareText(shareAppName,"title"), preferenceStore.getName(), deepLinkUrl, videoUser);
                Log.d("SHARE ", tittle);
                desc = BraranoAvatar.getInstance().getReframedMessageForShare(BraranoAvatar.getInstance().getShareText(shareAppName,"description"), preferenceStore.getName(), deepLinkUrl, videoUser);
                Log.d("SHARE ", desc);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
            if (TextUtils.isEmpty(tittle) || TextUtils.isEmpty(desc)) {
                return;
            }

            if (shareAppName.equals("WhatsApp")) {
                onWhatsAppClicked(tittle, desc);
            } else if (shareAppName.equals("Youtube")) {
                onYouTubeClicked(tittle, desc);
            }  else if (shareAppName.equals("Messenger")) {
                onMessengerClicked(tittle, desc);
            }  else if (shareAppName.equals("Instagram")) {
                onInstagramClicked(tittle, desc);
            }  else if (shareAppName.equals("Twitter")) {
                onTwitterClicked(tittle, desc);
            } else if (shareAppName.equals("Email")) {
                onGmailClicked(tittle, desc,tittle);
            }  else if (shareAppName.equals("Facebook")) {
                onFacebookClicked(shareAppName, deepLinkUrl, desc);
            }  else if (shareAppName.equals(MORE_SOCIAL)) {
                onMoreAppClicked(shareAppName, deepLinkUrl);
            }


        } else if (shareAppName.equals("copy link")) {
            onCopyLinkClicked(deepLinkUrl);
        }
        else if(shareAppName.equals("TikTok")){
            // onMusicallyClicked sets the same package again and runs the video flow; the link
            // text is not used on this path.
            currentPackageName = MUSICALY_PACKAGE_NAME;
            onMusicallyClicked();
        }

    }

    /**
     * Sends the link as plain text to whichever app the user picks; the resolveActivity check
     * avoids the ActivityNotFoundException that startActivity throws when no app handles the
     * intent.
     */
    private void onMoreAppClicked(String tittle, String deepLinkUrl) {
        if (getActivity() != null) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TITLE, tittle);
            share.putExtra(Intent.EXTRA_TEXT, deepLinkUrl);
            share.setType("text/plain");

            if (share.resolveActivity(getActivity().getPackageManager()) != null) {
                if (getActivity() != null)
                    startActivity(share);
            } else {
                Toast.makeText(getActivity(), "No APP to share", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the shared progress dialog, then asks SocialShareManager for a link for this thumbnail
     * and video; the answer returns through onLinkGenerated on this fragment.
     */
    public void generateLink() {

        Log.d(TAG, shareAppName + "  generateLink ");
        if (progressDialog == null) {
            progressDialog = ApplicationUtilities.createProgressDialog(getContext());
            progressDialog.show();
        }else{
            progressDialog.show();
        }

        SocialShareManager socialShareManager = SocialShareManager.getShInstance();
        socialShareManager.generateBranchIOLink(this, getContext(), thumbImgPath, videoPath);

    }

    /**
     * Only logs results carrying SocialUtils.LI_SDK_AUTH_REQUEST_CODE; other results just go to
     * the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SocialUtils.LI_SDK_AUTH_REQUEST_CODE) {
            Log.d("LinkedIn", requestCode + " " + resultCode);
        }
    }

    /**
     * Looks for the watermarked copy at Movies/TaDaTime/TaDaTime_<id>.mp4; the raw download goes
     * to <external storage>/Avatar/videos/<id>.mp4. For videoPostId 42 these are TaDaTime_42.mp4
     * and 42.mp4. A missing watermarked file starts the download and watermark; an existing one is
     * reused.
     */
    private void checkVideoExists() {
        String path_sdcard= Environment.getExternalStorageDirectory().toString();

        File sdDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                "TaDaTime");
        if (!sdDirectory.exists()) {
            sdDirectory.mkdir();
        }
        String path = "";
        // If the TaDaTime folder could not be created, the method ends without doing anything.
        if(sdDirectory.exists()) {
            path = sdDirectory.getAbsolutePath() + File.separator;
            File file = new File(path + "TaDaTime_" + videoPostId + ".mp4");
            File fileDownload = new File(path_sdcard+"/Avatar"+ File.separator + "videos"+ File.separator + videoPostId  + ".mp4");
            if (!file.exists()) {
                File mediaStorageDir= new File(path_sdcard+"/Avatar"+ File.separator + "videos");
                if(!mediaStorageDir.exists()){
                    mediaStorageDir.mkdirs();
                }
                Log.d(TAG, "File not found " + file.toString());
                saveAndWaterMarkVideo(fileDownload);
            } else {
                Log.d(TAG, "File  found");
                // The music app and Save to Local need no Uri, so they stop here without a media
                // scan.
                if (currentPackageName.equals(MUSICALY_PACKAGE_NAME)) {
                    launchMusicallyApp();
                    return;
                }else if(currentPackageName.equals(SAVE_TO_GALLERY)){
                    Toast.makeText(getContext(),"Video already saved", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The scan yields the content Uri that the share intent attaches; uploadVideo runs
                // from the scan callback.
                MediaScannerConnection.scanFile(getActivity(),
                        new String[] { file.toString() }, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                videoUri = uri;
                                uploadVideo();
                            }
                        });

            }
        }

    }

    /**
     * Downloads on a new thread, then on the UI thread scans the raw file and starts
     * WaterMarkVideoTask on it with the owner's name. Listener callbacks arrive on the download
     * thread, so each UI step goes through runOnUiThread and is skipped once the fragment is
     * detached. If an old file exists and cannot be deleted, nothing starts.
     */
    private void saveAndWaterMarkVideo(final File file) {

        // A leftover raw download from an earlier attempt is removed first, so the video is
        // downloaded again and then watermarked.
        if(!file.exists() || file.delete()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ApplicationUtilities.downloadFile(videoPath,file, new DownloadFileListener() {
                            @Override
                            public void onDownloadProgress(int progress) {

                            }

                            @Override
                            public void startDownload() {
                                if(getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Avoids showing a dialog over a finishing or
                                            // destroyed activity, whose window can no longer take
                                            // it.
                                            if(!getActivity().isDestroyed() && !getActivity().isFinishing()) {
                                                if (progressDialog == null) {
                                                    progressDialog = ApplicationUtilities.createProgressDialog(getActivity());
                                                    progressDialog.show();
                                                }else{
                                                    progressDialog.show();
                                                }
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onDownloadcompleted() {

                                if(getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MediaScannerConnection.scanFile(getActivity(),
                                                    new String[]{file.getAbsolutePath()}, null,
                                                    new MediaScannerConnection.OnScanCompletedListener() {
                                                        @Override
                                                        public void onScanCompleted(String path, Uri uri) {
                                                            // Passes the shared progress dialog and
                                                            // asyncHandler, which receives the watermarked Uri
                                                            // as a message with what == 1.
                                                            WaterMarkVideoTask waterMarkVideoTask = new WaterMarkVideoTask(getActivity(), path, progressDialog, asyncHandler);
                                                            waterMarkVideoTask.execute(videoUser);
                                                        }
                                                    });
                                        }
                                    });
                                }

                            }

                            @Override
                            public void errorOnDownload() {
                                if(getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(),"Download failed, Please check your internet connection.", Toast.LENGTH_SHORT).show();
                                            // Dismisses the dialog that startDownload showed and
                                            // leaves the video unshared.
                                            progressDialog.dismiss();
                                        }
                                    });
                                }
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Does not hand the video over directly: it tells the user to pick it from the gallery and
     * only opens the app's launcher activity; any failure to start it is logged.
     */
    private void launchMusicallyApp() {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "Video saved in gallery, please upload it " +
                    "from your album inside Musical.ly", Toast.LENGTH_SHORT).show();
            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(MUSICALY_PACKAGE_NAME);
            try {
                if (getActivity() != null && intent.resolveActivity(getActivity().getPackageManager()) != null)
                    startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // Receives the watermarked video's uri once WaterMarkVideoTask is done
    Handler asyncHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is handled; obj carries the Uri, and the same three-way choice
            // follows as in the found-file branch of checkVideoExists.
            if(msg.what == 1) {
                videoUri = (Uri) msg.obj;
                if (currentPackageName.equals(MUSICALY_PACKAGE_NAME)) {
                    launchMusicallyApp();
                }else if(currentPackageName.equals(SAVE_TO_GALLERY)){
                    if(getContext() != null)
                        Toast.makeText(getContext(),"Video Saved to gallery", Toast.LENGTH_SHORT).show();
                }else {
                    uploadVideo();
                }
            }
        }
    };

    /**
     * With a non-empty title, sends an ACTION_SEND video intent limited to currentPackageName.
     * Twitter and WhatsApp get the description as text, Gmail gets the title as subject and the
     * description as body, and any other package gets the description as subject; all get the
     * title as EXTRA_TITLE and the Uri as EXTRA_STREAM. With an empty title only Messenger with a
     * known Uri is handled.
     */
    private void uploadVideo() {
        if (!TextUtils.isEmpty(shareTittleTxt)) {
            ApplicationUtilities.monitor(TAG + " " + videoUri);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("video/*");
            if(!currentPackageName.equals(MORE_SOCIAL))
                share.setPackage(currentPackageName);
            if (currentPackageName.equals(TWITTER_PACKAGE_NAME) ||
                    currentPackageName.equals(WHATSAPP_PACKAGE_NAME)) {
                share.putExtra(Intent.EXTRA_TEXT, shareDescTxt);
            }else if(shareTittleTxt != null && currentPackageName.equals(GMAIL_PACKAGE_NAME)){
                share.putExtra(Intent.EXTRA_SUBJECT, shareTittleTxt);
                share.putExtra(Intent.EXTRA_TEXT, shareDescTxt);
            }else
                share.putExtra(Intent.EXTRA_SUBJECT, shareDescTxt);

            HashMap<String, String> properties = new HashMap<>();
            properties.put("post_title", shareTittleTxt);
            share.putExtra(Intent.EXTRA_TITLE, shareTittleTxt);


            share.putExtra(Intent.EXTRA_STREAM, videoUri);
            if (getActivity() != null)
                startActivity(share);
        } else {
            // Initializes the Facebook SDK with the application context first, then shares the Uri
            // as video/mp4 under REQUEST_CODE_SHARE_TO_MESSENGER.
            if(currentPackageName.equals(FB_MESSENGER_PACKAGE_NAME) && videoUri != null) {
                if (getActivity() != null) {
                    FacebookSdk.sdkInitialize(BraranoAvatar.getAppContext());
                    ShareToMessengerParams shareToMessengerParams =
                            ShareToMessengerParams.newBuilder(videoUri, "video/mp4").build();
                    MessengerUtils.shareToMessenger(getActivity(), REQUEST_CODE_SHARE_TO_MESSENGER, shareToMessengerParams);
                } else {
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "Please enter title", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }
}

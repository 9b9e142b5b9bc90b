/*
 * Runs the video feed home screen. Three VideoFeedFragment pages (Friends, Popular, Latest) sit in
 * a ViewPager with a tab strip. A bottom sheet offers per-post actions: report, save to gallery
 * and delete. Around them sit sharing, a campaign badge and a notification count badge. Requests
 * go out through requestWebservice or VideoFeedJsonRequest with a ServiceResultReceiver that
 * points back here, and onReceiveResult dispatches each reply on its echoed request id.
 * showMoreOptionMenu copies the chosen post into static fields that onClick and onPermissionResult
 * read later, so the sheet must be opened before its buttons act. Saving runs a worker-thread
 * download, then a media scan, then WaterMarkVideoTask, which reports back through asyncHandler.
 */
package com.brarano.avmessage.VideoFeed;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.brarano.avmessage.Adapter.VideoFeedPreviewAdapter;
import com.brarano.avmessage.Adapter.VideoFeedPreviewHolder;
import com.brarano.avmessage.AsyncTasks.WaterMarkVideoTask;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.CustomUserInterface.CircleImageView;
import com.brarano.avmessage.CustomUserInterface.CircleTransform;
import com.brarano.avmessage.Fragment.ContestFragment;
import com.brarano.avmessage.Fragment.VideoFeedFragment;
import com.brarano.avmessage.Home.AvatarThemeActivity;
import com.brarano.avmessage.Home.BaseAvatarActivity;
import com.brarano.avmessage.Home.DefaultAvatarActivity;
import com.brarano.avmessage.Model.AvatarRequest;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.Model.ThemeAnimationCategory;
import com.brarano.avmessage.Model.Utils;
import com.brarano.avmessage.Model.VideoFeedJsonRequest;
import com.brarano.avmessage.Model.VideoFeedObject;
import com.brarano.avmessage.Notification.NotificationCountReceiver;
import com.brarano.avmessage.Permissions.PermissionGrantedListener;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.DownloadVideoManager;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.SocialManager.SocialShareFragment;
import com.brarano.avmessage.SocialManager.SocialUtils;
import com.brarano.avmessage.UserProfile.UpdateMobileNumberActivity;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.AppPreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAppSee;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.brarano.avmessage.Utility.LowerEndDevicesAlertPage;
import com.brarano.avmessage.Utility.VideoUtils;
import com.brarano.avmessage.callback.DownloadFileListener;
import com.brarano.avmessage.callback.PostThumbImageClickListener;
import com.brarano.avmessage.callback.VideoAutoPlayListener;
import com.brarano.avmessage.callback.VideoFeedListener;
import com.brarano.avmessage.callback.VideoPauseListener;
import com.brarano.avmessage.network.ApiRequest;
import com.brarano.avmessage.network.VolleySingleton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.onesignal.OneSignal;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the callback target for the feed fragments, the share and contest dialogs, the abuse
 * dialog, the permission fetcher and the service receivers. Each interface method below is called
 * by one of those collaborators and not by this class itself.
 */
public class AvatarVideoFeedActivity extends BaseAvatarActivity implements ServiceResultReceiver.Receiver, ContestFragment.ContestFragmentListener, DownloadFileListener, VideoFeedListener, View.OnClickListener, PostThumbImageClickListener, PermissionGrantedListener, VideoAutoPlayListener, Report_abuse_dialog_fragment.OnAbuseSelectionCompleted {

    /**
     * Log tag used by every Log call in this activity.
     */
    private static final String TAG = "VIDEO_FEED";
    /**
     * Names the background HandlerThread built in onCreate.
     */
    private static final String VIDEO_TAG = "AvatarVideoFeedActivity";
    /**
     * The three page titles double as the keys passed to VideoFeedFragment.newInstance and as the
     * case labels in refreshFragment, so a renamed title must stay identical in both places.
     */
    private static final String FRIENDS = "Friends";
    private static final String POPULAR = "Popular";
    private static final String LATEST = "Latest";
    private static final String API_KEY = "YOUR_API_KEY";
    /**
     * Request id passed to ApiRequest and echoed back in the "requestId" extra; the
     * REQUEST_ID_CAMPAIGN case of onReceiveResult matches on it.
     */
    private static final int REQUEST_ID_CAMPAIGN = 704;
    private static final int REQUEST_ID_USER_PROFILE_DATA = 601;
    /**
     * Permission request codes passed to checkPermissionsStatus and received again in
     * onPermissionResult to pick between the save and share paths.
     */
    private static final int PERMISSION_SAVE_VIDEO = 6001;
    private static final int PERMISSION_SHARE_VIDEO = 6002;
    ImageView serachImg;
    Uri videoUri;
    /**
     * startDownload reads element 0 of this list, so it must hold at least one item whenever that
     * callback fires.
     */
    private ArrayList<VideoFeedObject> videoFeedObjectArrayList = new ArrayList<>();
    protected VideoFeedPreviewAdapter mVideoFeedAdapter;
    private BraranoAvatar braranoAvatar;
    private VideoFeedObject videoFeedObject = null;
    private static final int LOAD_LIMIT = 50;
    private int page = 0;
    /**
     * Set by asyncHandler: true after a watermark success message (what 1) and false after a
     * failure message (what 2).
     */
    boolean isWaterMarkAdded = false;

    /**
     * These statics are written by showMoreOptionMenu and read later by onClick and
     * onPermissionResult. Being static, they describe the last post whose menu was opened in any
     * instance of this activity, not only this one.
     */
    private static String strVideoPath;
    private static boolean isShareRequested;
    private int itemsToAddPagination = 0;
    /**
     * Read once in onCreate from PreferenceStore. The ownership test in showMoreOptionMenu calls
     * equals on it, so it must not be null.
     */
    private String userId;
    private static String postId, postUser, postTittle;
    private static String toUser;
    private static String thumbImageUrl;
    /**
     * Created lazily by the first bottom-sheet click and then reused. Report, save, delete and
     * cancel all show and dismiss this one instance.
     */
    private ProgressDialog progressDialog;
    private BottomSheetDialog bottomSheetDialog;
    private LinearLayout reportAbuseButton, saveToGalleryButton, deletePostButton;
    private TextView cancelButton;
    BottomSheetDialogFragment shareDialogFragment;
    private static int arrayListIndex;
    private AppPreferenceStore appPreferenceStore;
    private ImageView imgDontShow;
    private FrameLayout layoutChatTutorial;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The array index equals the ViewPager page position (0 Friends, 1 Popular, 2 Latest). The
     * delete response relies on this to turn the current page number back into a title.
     */
    private String[] feedTitle = { FRIENDS, POPULAR, LATEST };
    /**
     * Looked up only when a save starts. The download callbacks write progress text into it.
     */
    private TextView progressPercentage = null;
    private BraraNoLoadingIndicatorView braraNoLoadingIndicatorView;
    /**
     * Bound to a private HandlerThread. onPause clears its pending messages and onDestroy quits
     * its looper.
     */
    Handler callBackHandler;
    /**
     * Replaced by every requestWebservice call, set to null in onPause and rebuilt in onResume.
     * Calls that pass it directly, such as the like and favourite updates, hand over null between
     * onPause and onResume.
     */
    private ServiceResultReceiver mReceiver;
    VideoPauseListener videoFeedActivityPauseListener;
    VideoFeedFragment popularVideoFragment;
    VideoFeedFragment friendsVideoFragment;
    VideoFeedFragment latestVideoFragment;
    private CircleImageView profilePicView = null;
    private NotificationCountReceiver notificationCountReceiver = null;
    /**
     * Tracks whether notificationCountReceiver is registered, so onResume registers it and onPause
     * unregisters it at most once each.
     */
    Boolean isMyNotificationReceiverRegistered = false;
    private TextView notification_count = null;
    /**
     * Timestamp of the last accepted share grant, checked by validateDoubleClick to drop repeated
     * share taps.
     */
    private long mLastClickTime = 0;
    private ImageView campaignImg, campaignFabImg;
    private AvatarTextView participateNowTxt;
    private String campaignBgUrl;
    private String isParticipateEnabled = null, campaignTag = null;
    private AvatarTextView txtHashTag;
    private ContestFragment contestFragment;
    private RelativeLayout layoutCampaign;
    /**
     * Filled by a successful campaign response. While it is null, showCampaignInfo does nothing.
     */
    private ThemeAnimationCategory campaignCategory = null;
    PreferenceStore preferenceStore;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_feed_home);
        // Sets a process-wide flag on the application singleton marking that the home feed has
        // been shown.
        BraranoAvatar.getInstance().isHomePageLoaded = true;

        imgDontShow = (ImageView) findViewById(R.id.imgDontShow_icon);
        layoutChatTutorial = (FrameLayout) findViewById(R.id.layoutChatTutorial);
        campaignImg = (ImageView) findViewById(R.id.campaignImg);
        layoutCampaign = (RelativeLayout) findViewById(R.id.layoutCampaign);

        ImageView feedFooterSelected = (ImageView) findViewById(R.id.home_footer);
        feedFooterSelected.setImageResource(R.drawable.compose_footer_selected);

        braraNoLoadingIndicatorView = (BraraNoLoadingIndicatorView) findViewById(R.id.animatedLoading);
        braraNoLoadingIndicatorView.setIndicatorColor(ContextCompat.getColor(this,R.color.darkish_pink));
        // The loading indicator starts hidden; only its colour is set here.
        braraNoLoadingIndicatorView.smoothToHide();

        notification_count = (TextView) findViewById(R.id.notificationCount);
        notificationCountReceiver = new NotificationCountReceiver();

        /***
         *  All variable for Campaign
         ***/
        campaignFabImg = (ImageView) findViewById(R.id.fab_avatar_campaign);
        participateNowTxt = (AvatarTextView) findViewById(R.id.participateNowTxt);
        txtHashTag = (AvatarTextView) findViewById(R.id.txtHashTag);

        appPreferenceStore = new AppPreferenceStore(this);

        preferenceStore = new PreferenceStore(this);
        // Marks the user as signed in whenever this screen is created.
        preferenceStore.setSignInFlag(true);

        userId = preferenceStore.getUserID();

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // With three pages, a limit of 3 keeps every feed page loaded while the user swipes
        // between them.
        viewPager.setOffscreenPageLimit(3);
        for (int i = 0; i < feedTitle.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(feedTitle[i]));
        }
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.search_white));

        // The adapter must be attached before setCurrentItem; otherwise there is no page 1 to
        // select.
        setupViewPager(viewPager);

        // Opens on the Popular page, index 1 in feedTitle.
        viewPager.setCurrentItem(1);
        viewPager.clearOnPageChangeListeners();
        // These listeners link tab taps and page swipes in both directions.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setupWithViewPager(viewPager, true);

        /*
         *  Write Bottom Sheet Dialog
         */
        bottomSheetDialog = new BottomSheetDialog(this);
        // Inflated with no parent because the bottom sheet supplies the container in
        // setContentView.
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_more_options, null);
        bottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        bottomSheetDialog.setContentView(view);
        reportAbuseButton = (LinearLayout) view.findViewById(R.id.report_abuse);
        // All four sheet buttons route to this activity's onClick, which branches on the view id.
        reportAbuseButton.setOnClickListener(this);
        saveToGalleryButton = (LinearLayout) view.findViewById(R.id.save_to_gallery);
        cancelButton = (TextView) view.findViewById(R.id.cancel_more_options);
        saveToGalleryButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deletePostButton = (LinearLayout) view.findViewById(R.id.delete_post);
        deletePostButton.setOnClickListener(this);
        // The Application must be a BraranoAvatar, or this cast throws ClassCastException. It is
        // used later to reach the feed item observer for pausing videos.
        braranoAvatar = (BraranoAvatar) getApplication();

        // Start the background thread used for callbacks
        HandlerThread thread = new HandlerThread(VIDEO_TAG);
        // The thread must be started before getLooper returns a usable looper for the handler.
        thread.start();
        callBackHandler = new Handler(thread.getLooper());
        // Get a receiver object and point it to "this" instance of the activity
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Only reselection has behaviour: tapping the tab already shown reports the screen and
            // refreshes that page. Positions 0 to 2 follow the feedTitle order, and any other
            // position does nothing.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.d(TAG, tab.toString() + " " + tab.getPosition());
                if (tab.getPosition() == 0) {

                    BraranoAppSee.getInstance().startScreen(AvatarVideoFeedActivity.this, getResources().getString(R.string.feedpage_Friends));
                    if (friendsVideoFragment != null) {
                        friendsVideoFragment.refreshFragment();
                    }

                } else if (tab.getPosition() == 1) {
                    BraranoAppSee.getInstance().startScreen(AvatarVideoFeedActivity.this, getResources().getString(R.string.feedpage_Popular));
                    if (popularVideoFragment != null) {
                        popularVideoFragment.refreshFragment();
                    }

                } else if (tab.getPosition() == 2) {
                    BraranoAppSee.getInstance().startScreen(AvatarVideoFeedActivity.this, getResources().getString(R.string.feedpage_Latest));
                    if (latestVideoFragment != null) {
                        latestVideoFragment.refreshFragment();
                    }
                }

            }
        });

        // Fetch the default avatar when it isn't stored in the preferences yet.
        if (TextUtils.isEmpty(preferenceStore.getDefAvatarJSON())) {
            // A separate receiver serves this request, so the shared mReceiver field is not
            // replaced by it. Both point results to this activity.
            ServiceResultReceiver pRequestReceiver = new ServiceResultReceiver(new Handler());
            pRequestReceiver.setReceiver(this);
            AvatarRequest.getAvatarRequestInstance().getDefaultAvatarHome(this, pRequestReceiver, preferenceStore.getUserID(), true);
        }

        if (TextUtils.isEmpty(preferenceStore.getPhone()) || TextUtils.isEmpty(preferenceStore.getCountryCode())) {
            // The phone-number prompt appears at most once per process, gated by
            // isTaDaChatBotPageLoaded, and never when the app was opened from a notification.
            if (!BraranoAvatar.getInstance().isTaDaChatBotPageLoaded && !BraranoAvatar.isLaunchFromNotification) {
                BraranoAvatar.getInstance().isTaDaChatBotPageLoaded = true;
                showMobileNumberRequiredDialog();
            }
        }

        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                String message = "OneSignal UserID:\n" + userId + "\n\n";
                if (registrationId != null) {
                    message += "Google Registration Id:\n" + registrationId;
                } else {
                    message += "Google Registration Id:\nCould not subscribe for push";
                }

            }
        });
    }

    private void showMobileNumberRequiredDialog() {

        // The positive button opens UpdateMobileNumberActivity on top of this screen without
        // finishing it.
        ApplicationUtilities.createConditionDialog(this, getResources().getString(R.string.update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent updateMobileNumber = new Intent(AvatarVideoFeedActivity.this, UpdateMobileNumberActivity.class);
                startActivity(updateMobileNumber);
            }
        }, "Update Mobile Number", "Please update your phone number to authenticate all your existing information and stay tuned of " +
                "TaDa updates. Your identity will be retained securely as per our privacy policy.").show();
    }

    /**
     * The addFragment order fixes the page positions 0, 1 and 2, which must match feedTitle and
     * the reselect positions. The three fields keep references so refreshFragment can reach each
     * page directly.
     */
    private void setupViewPager(ViewPager viewPager) {

        friendsVideoFragment = VideoFeedFragment.newInstance(FRIENDS);
        popularVideoFragment = VideoFeedFragment.newInstance(POPULAR);
        latestVideoFragment = VideoFeedFragment.newInstance(LATEST);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(friendsVideoFragment, FRIENDS);
        adapter.addFragment(popularVideoFragment, POPULAR);
        adapter.addFragment(latestVideoFragment, LATEST);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void refreshFragment( String sourcePage) {
        switch (sourcePage) {
            case FRIENDS:
                if(popularVideoFragment != null)
                popularVideoFragment.refreshFragment();
                if(latestVideoFragment != null)
                latestVideoFragment.refreshFragment();
                break;

            case LATEST:
                if(popularVideoFragment != null)
                popularVideoFragment.refreshFragment();
                if(friendsVideoFragment != null)
                friendsVideoFragment.refreshFragment();
                break;

            case POPULAR:
                if(latestVideoFragment != null)
                latestVideoFragment.refreshFragment();
                if(friendsVideoFragment != null)
                friendsVideoFragment.refreshFragment();
                break;


        }

    }

    /**
     * Serves a fixed set of prebuilt fragments from two parallel lists, where index i in both
     * lists describes the same page.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {

            // Each call reports a screen name of the form feedpage string, underscore, page title.
            // This fires whenever the pager or getFragment asks for a page, not only when the user
            // opens one.
            BraranoAppSee.getInstance().startScreen(AvatarVideoFeedActivity.this, getResources().getString(R.string.feedpage) + "_" + mFragmentTitleList.get(position));
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * Goes through getItem, so it also reports a screen name, and it returns the held
         * instance. The cast throws if a page other than a VideoFeedFragment is ever added.
         */
        public VideoFeedFragment getFragment(int position) {
            return (VideoFeedFragment) this.getItem(position);

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d(TAG, " destroyItem  ");
            // The state adapter saves the fragment's state and removes it here; the subclass only
            // adds a log line.
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public void OnAbuseSelectionComplete(String abuseType, VideoFeedObject object) {
        if (abuseType == null) {
            if (progressDialog!=null) progressDialog.dismiss();
        } else {
            reportVideoAbuse(object,abuseType);
        }
    }


    public void onAvatarComposeClicked(View view) {
        BraranoAppSee.getInstance().startScreen(this, getResources().getString(R.string.feedpage_compose));
        // Opens the theme screen in feed-recording mode with the stored default avatar JSON.
        // getDefAvatarJSON must return non-null here because toString is called on it.
        Intent avatarHomeActivityIntent = new Intent(this, AvatarThemeActivity.class);
        avatarHomeActivityIntent.putExtra("IsARChatMessage", false);
        avatarHomeActivityIntent.putExtra("EditAvatarJSON", preferenceStore.getDefAvatarJSON().toString());
        avatarHomeActivityIntent.putExtra("enable_record", "create_avatar_feed");
        startActivity(avatarHomeActivityIntent);
        // Zero animation ids switch off the transition animation for this launch.
        overridePendingTransition(0, 0);
    }

    public void checkCampaignAvailability() {

        // Called on every onResume; the reply is handled in the REQUEST_ID_CAMPAIGN case of
        // onReceiveResult.
        JSONObject campaignJsonRequest = new JSONObject();
        try {
            campaignJsonRequest.put("apikey", API_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestWebservice(campaignJsonRequest, REQUEST_ID_CAMPAIGN, Webservices.GET_CAMPAIGN_DETAIL_URL);

    }

    public void onCloseCampaign(View view) {
        layoutCampaign.setVisibility(View.GONE);
    }

    /**
     * Works like onAvatarComposeClicked but also hides the campaign layout first and adds the
     * ISPARTICIPATING flag.
     */
    public void OnParticipateCLicked(View view) {
        BraranoAppSee.getInstance().startScreen(this, getResources().getString(R.string.feedpage_participate));
        layoutCampaign.setVisibility(View.GONE);
        Intent avatarHomeActivityIntent = new Intent(this, AvatarThemeActivity.class);
        avatarHomeActivityIntent.putExtra("IsARChatMessage", false);
        avatarHomeActivityIntent.putExtra("EditAvatarJSON", preferenceStore.getDefAvatarJSON().toString());
        avatarHomeActivityIntent.putExtra("ISPARTICIPATING", true);
        avatarHomeActivityIntent.putExtra("enable_record", "create_avatar_feed");

        startActivity(avatarHomeActivityIntent);
        overridePendingTransition(0, 0);
    }

    public void showCampaignInfo(View view) {

        BraranoAppSee.getInstance().startScreen(this, getResources().getString(R.string.feedpage_campaign));
        Log.d(TAG, "Chat Intro");
        // Before a campaign response has filled campaignCategory, a tap here does nothing. The
        // fragment is kept in contestFragment so onContestFragmentClosed can dismiss it.
        if (campaignCategory != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            contestFragment = ContestFragment.newInstance(campaignCategory);
            contestFragment.show(fragmentManager, "Contest Fragment");
        }
    }

    public void onHashTagClicked(View view) {
        Intent resultIntent = new Intent(this, VideoSearchResultActivity.class);
        // campaignTag stays null until a campaign response with a non-empty campaign id has been
        // parsed.
        resultIntent.putExtra("post_title", campaignTag);
        startActivity(resultIntent);
    }

    @Override
    public void onContestFragmentClosed() {
        if (contestFragment != null) {
            contestFragment.dismiss();
        }
    }

    @Override
    public void onHashTagClicked(String hashTag) {
        Intent intent = new Intent(this, VideoSearchResultActivity.class);
        intent.putExtra("post_title", hashTag);
        startActivity(intent);
    }

    @Override
    public void onParticipateNowClicked() {
        BraranoAppSee.getInstance().startScreen(this, getResources().getString(R.string.feedpage_participate));
        Intent avatarHomeActivityIntent = new Intent(this, AvatarThemeActivity.class);
        avatarHomeActivityIntent.putExtra("IsARChatMessage", false);
        avatarHomeActivityIntent.putExtra("EditAvatarJSON", preferenceStore.getDefAvatarJSON().toString());
        avatarHomeActivityIntent.putExtra("ISPARTICIPATING", true);
        avatarHomeActivityIntent.putExtra("enable_record", "create_avatar_feed");

        startActivity(avatarHomeActivityIntent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestId, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request counts as granted only when every entry is PERMISSION_GRANTED. An empty
        // array, which Android sends when the request is interrupted, counts as not granted.
        if (grantResults != null) {
            boolean permissionGranted = grantResults.length > 0;
            // Example: {PERMISSION_GRANTED, PERMISSION_DENIED} starts as true because the length
            // is 2, and the second entry turns it false.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                }
            }
            onPermissionResult(permissionGranted, requestId, permissions, grantResults);
        }
    }

    @Override
    public void onPermissionResult(boolean granted, int requestId, String[] permissions, int[] grantResults) {
        if (granted) {
            switch (requestId) {
                case PERMISSION_SAVE_VIDEO:
                    saveVideoToGallery(postId, strVideoPath);
                    break;
                case PERMISSION_SHARE_VIDEO:
                    // A repeat grant that validateDoubleClick judges too close to mLastClickTime
                    // returns before anything is shown.
                    if (ApplicationUtilities.validateDoubleClick(mLastClickTime)) return;
                    mLastClickTime = SystemClock.elapsedRealtime();

                    if (videoFeedObject != null) {
                        isShareRequested = true;
                        Uri strVideoPath = Uri.parse(videoFeedObject.getVideoPath());
                        shareDialogFragment = SocialShareFragment.newInstance(videoFeedObject.getVideoPath(), videoFeedObject.getThumbImage(), videoFeedObject.getPostTittle(), videoFeedObject.getPostId(), videoFeedObject.getUserName());
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(shareDialogFragment, "Share Fragment");
                        // A permission result can arrive after the activity state has been saved.
                        // A plain commit would throw IllegalStateException then, while this
                        // variant goes ahead and accepts the loss.
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                    break;
            }
        } else {
            // On denial, the progress dialog that a save click opened is closed before the alert
            // appears.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ApplicationUtilities.createAlertDialog(this, "Cancel", "ALERT", "Please enable storage permission to use your local storage.").show();
        }
    }

    public void getInviteText(String userId) {

        // Sends the user id with the key and tags the reply with REQUEST_ID_SHARE_TEXT.
        JSONObject changeMobileNumberRequest = new JSONObject();
        try {
            changeMobileNumberRequest.put("apikey", API_KEY);
            changeMobileNumberRequest.put("user_id", userId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestWebservice(changeMobileNumberRequest, REQUEST_ID_SHARE_TEXT, Webservices.GET_SHARE_TEXT_URL);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "AvatarFeedsActivity onResume");
        // onPause sets mReceiver to null, so it is rebuilt here before any request that passes the
        // field directly.
        if (mReceiver == null) {
            mReceiver = new ServiceResultReceiver(new Handler());
            mReceiver.setReceiver(this);
        }

        // The campaign check repeats on each resume, so the badge follows the server state
        // whenever the screen returns.
        checkCampaignAvailability();
        IntentFilter uploadIntentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registration is paired with the unregister in onPause through the
        // isMyNotificationReceiverRegistered flag.
        if (!isMyNotificationReceiverRegistered) {
            isMyNotificationReceiverRegistered = true;
            registerReceiver(notificationCountReceiver, new IntentFilter("com.brarano.BraraNoAvatar.pushNotificationCount"));
        }
        // The badge shows the static count when it is above zero and is hidden otherwise.
        if (BraranoAvatar.NOTIFICATION_COUNT > 0) {
            notification_count.setText("" + BraranoAvatar.NOTIFICATION_COUNT);
            notification_count.setVisibility(View.VISIBLE);
        } else {
            notification_count.setVisibility(View.GONE);
        }
        // Clearing this flag lets a later onCreate show the phone-number prompt, which that flag
        // suppresses.
        BraranoAvatar.isLaunchFromNotification = false;

        // The low-memory page shows at most once per install, because the preference is set before
        // launching it. It appears only when the network is up and getMemoryInformation reports
        // below 2500.
        if (ApplicationUtilities.isNetworkAvailable(this) && ApplicationUtilities.getMemoryInformation(this) < 2500 && ! preferenceStore.getPREF_MEMORY_ALERT_DISPLAY()) {
            preferenceStore.setPREF_MEMORY_ALERT_DISPLAY(true);
            startActivity(new Intent(this, LowerEndDevicesAlertPage.class));
        }

        /* Hide soft keyboard */
        Handler handler = new Handler();
        // getCurrentFocus can return null, and the NullPointerException that follows is caught and
        // logged. The 300 ms delay runs the hide after resume has settled.
        Runnable r = new Runnable() {
            public void run() {
                try {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        handler.postDelayed(r, 300);

    }

    @Override
    public void onBackPressed() {
        try {
            // Back sends the user to the launcher home screen instead of finishing, so this
            // activity stays in its task.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses feed playback before the screen leaves the foreground.
        braranoAvatar.getFeedItemObserver().setVideoPause();
        // Drops any callbacks still queued on the background thread.
        callBackHandler.removeCallbacksAndMessages(null);
        // Only the field is cleared; receivers already passed to pending requests still point to
        // this activity.
        mReceiver = null;
        if (isMyNotificationReceiverRegistered) {
            unregisterReceiver(notificationCountReceiver);
            isMyNotificationReceiverRegistered = false;
        }
    }

    public void updateNotificationCount() {
        // May be called from a non-UI thread, so the view update is posted to the UI thread.
        // Unlike onResume, it shows the badge even when the count is zero.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notification_count.setVisibility(View.VISIBLE);
                notification_count.setText("" + BraranoAvatar.NOTIFICATION_COUNT);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the feed screen each time the activity becomes visible.
        BraranoAppSee.getInstance().startScreen(this, getResources().getString(R.string.feedpage));
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            // Pauses playback again and clears the video cache folder; an IOException from the
            // cleanup is only logged.
            braranoAvatar.getFeedItemObserver().setVideoPause();
            VideoUtils.cleanVideoCacheDir(this);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "AvatarFeedsActivity onDestroy");
        // Quitting the looper ends the background thread, and any messages still queued on it are
        // dropped.
        callBackHandler.getLooper().quit();
        super.onDestroy();
    }

    public void onVideoFeedSearchClick(View view) {
        BraranoAppSee.getInstance().startScreen(this, getResources().getString(R.string.feedpage_search));
        Intent videoFeedSearchIntent = new Intent(this, SearchVideoFeedActivity.class);
        // The search screen receives the signed-in user's id as "user_id".
        videoFeedSearchIntent.putExtra("user_id", userId);
        startActivity(videoFeedSearchIntent);
    }

    /**
     * Runs on the main thread, because every receiver here is built with a Handler created on the
     * main thread. Only result code 2 reaches the lines after the switch, which dismiss the
     * progress dialog and log the error text. Any other code returns before that. The "requestId"
     * extra must be a decimal string, or Integer.valueOf throws. If the JSON cannot be parsed,
     * status stays "0" and the request is treated as failed.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case 1: {
                String responseJSON = resultData.getString("result");
                String requestIdStr = resultData.getString("requestId");
                int requestId = Integer.valueOf(requestIdStr);
                JSONObject responseJSONObject = null;
                // Stays "0" when the body is not valid JSON or has no "status" field, and each
                // case treats "0" as failure.
                String status = "0";
                try {
                    responseJSONObject = new JSONObject(responseJSON);
                    status = responseJSONObject.getString("status");

                    if (com.brarano.avmessage.Model.Utils.contains(responseJSONObject, "error")) {
                        String error = responseJSONObject.getString("error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Request ids below match the ids passed to requestWebservice or used by the
                // request helpers. An id with no case here is ignored.
                switch (requestId) {

                    case 9001:
                        handleGetAvatarResponse(status, responseJSON);
                        break;

                    case REQUEST_ID_GET_VIDEO_FEED:
                        Log.d(TAG, "VIDEO_URL " + responseJSON);
                        break;

                    case 9003:
                        Log.d(TAG, responseJSON);
                        break;

                    case 9004:
                        Log.d(TAG, responseJSON);
                        break;

                    case 9005:
                        // Any status other than "0" recreates the whole activity, which rebuilds
                        // all three pages.
                        if (!status.equals("0")) {
                            recreate();
                        }
                        if (progressDialog != null) progressDialog.dismiss();
                        Log.d(TAG, responseJSON);
                        break;

                    case REQUEST_ID_REPORT_ABUSE:
                        if (progressDialog!=null) progressDialog.dismiss();
                        // The toast reports failure for status "0" and success for any other
                        // status, after the dialog is closed in both cases.
                        if (status.equals("0")) {
                            Toast.makeText(this, this.getResources().getString(R.string.service_failure), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        Toast.makeText(this, this.getResources().getString(R.string.abuse_service_success), Toast.LENGTH_SHORT).show();
                        break;

                    // The deleted post leaves every feed page: the shown one and the two others.
                    case REQUEST_ID_DELETE_POST:
                        if (progressDialog != null) progressDialog.dismiss();
                        if (status.equals("1")) {
                            // Example: on page 1, the Popular fragment refreshes here, then
                            // refreshFragment("Popular") refreshes Latest and Friends. getFragment
                            // also reports a screen name as a side effect.
                            VideoFeedFragment shownPage = ((ViewPagerAdapter) viewPager.getAdapter()).getFragment(viewPager.getCurrentItem());
                            shownPage.refreshFragment();
                            refreshFragment(feedTitle[viewPager.getCurrentItem()]);
                        }
                        Log.d(TAG, responseJSON);
                        break;

                    case REQUEST_ID_CAMPAIGN:
                        if (com.brarano.avmessage.Model.Utils.contains(responseJSONObject, "status")) {
                            try {
                                status = responseJSONObject.getString("status");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Status "1" with a non-empty campaign id shows the badge with a 60 by
                            // 60 circular thumbnail. Any other status hides it. Status "1" with a
                            // missing or empty id leaves the badge as it was.
                            if (status != null) {
                                if (status.equals("1")) {
                                    campaignCategory = Parser.parseThemeCategoryCampaign(responseJSONObject);
                                    if (campaignCategory != null && !TextUtils.isEmpty(campaignCategory.getCampaignId())) {
                                        campaignBgUrl = campaignCategory.getThumpImageUrl();
                                        campaignTag = campaignCategory.getCampaignTag();
                                        // Also stored statically in ApplicationUtilities, where
                                        // other classes can read the same campaign.
                                        ApplicationUtilities.campaignCategory = campaignCategory;
                                        campaignFabImg.setVisibility(View.VISIBLE);

                                        Glide.with(this).load(campaignBgUrl)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .override(60, 60)
                                                .transform(new CircleTransform(this))
                                                .into(campaignFabImg);

                                    }
                                } else {
                                    campaignFabImg.setVisibility(View.GONE);
                                }
                            }
                        }
                        break;

                }
            }
        return;

            case 2:
                break;

            default:
                return;
        }
        if (progressDialog!=null) progressDialog.dismiss();
        Log.d(TAG, "SERVICE RESPONSE ERROR " + resultData.getString(Intent.EXTRA_TEXT));

    }

    /**
     * Request ids echoed back by the service; each must stay distinct from every other id in the
     * onReceiveResult switch.
     */
    private static final int REQUEST_ID_REPORT_ABUSE = 9011;
    private static final int REQUEST_ID_SHARE_TEXT = 90013;
    private static final int REQUEST_ID_DELETE_POST = 9006;

    private void reportVideoAbuse(VideoFeedObject videoFeedObject, String video_abuse_type_id) {
        // Builds the report from the signed-in user and the selected post. Any JSONException is
        // logged, and the request still goes out with the fields added so far.
        JSONObject abuseReportRequest = new JSONObject();
        try {
            abuseReportRequest.put("user_id", userId);
            abuseReportRequest.put("apikey", API_KEY);
            abuseReportRequest.put("user_name", preferenceStore.getName());
            abuseReportRequest.put("post_id", videoFeedObject.getPostId());
            abuseReportRequest.put("post_title", videoFeedObject.getPostTittle());
            abuseReportRequest.put("post_userid", videoFeedObject.getUserId());
            abuseReportRequest.put("post_username", videoFeedObject.getUserName());
            abuseReportRequest.put("thumb_image", videoFeedObject.getThumbImage());
            abuseReportRequest.put("video_path", videoFeedObject.getVideoPath());
            abuseReportRequest.put("abuse_type_id ", video_abuse_type_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Passes the request JSON to ApplicationUtilities.monitor before sending.
        ApplicationUtilities.monitor("USER_PROFILE JSON " + abuseReportRequest.toString());
        requestWebservice(abuseReportRequest, REQUEST_ID_REPORT_ABUSE, Webservices.VIDEO_FEED_REPORT_ABUSE_REQUEST_URL);
    }

    private void requestWebservice(JSONObject userProfileRequest, int requestId, String url) {
        // Each request gets a fresh receiver that also becomes mReceiver. Earlier receivers still
        // deliver to this activity because each one is set to this.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(userProfileRequest, url, requestId, mReceiver);
    }

    /**
     * Replies with this id are only logged in onReceiveResult.
     */
    private static final int REQUEST_ID_GET_VIDEO_FEED = 9002;

    /**
     * OnclickListener for the home button. Pauses the feed videos, brings up the avatar home and
     * closes this page with a slide right animation.
     */
    public void onHomeButtonClicked(View view) {
        braranoAvatar.getFeedItemObserver().setVideoPause();
        // CLEAR_TOP with SINGLE_TOP reuses an existing DefaultAvatarActivity in the task, clearing
        // the activities above it, instead of stacking a new copy.
        startActivity(new Intent(this, DefaultAvatarActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        AvatarVideoFeedActivity.this.finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_right_out);
    }


    @Override
    public void startDownload() {
        // Uses the first list element, so an empty list throws IndexOutOfBoundsException.
        VideoFeedObject videoFeedObject = videoFeedObjectArrayList.get(0);
        DownloadVideoManager.getDownloadVideoInstance().downloadVideo(this, videoFeedObject.getVideoPath(), videoFeedObject.getPostId());
    }


    @Override
    public void updateVideoFeedLike(String postId, String value) {
        // Passes the current mReceiver, which is null between onPause and onResume, together with
        // the signed-in user's id.
        VideoFeedJsonRequest.getVideoJsonRequestInstance().updateVideoLike(this, mReceiver, userId, postId, value);
    }


    @Override
    public void updateVideoFeedFavourite(String postId, String value) {
        VideoFeedJsonRequest.getVideoJsonRequestInstance().updateVideoFavourite(this, mReceiver, userId, postId, value);
    }


    @Override
    public void showMoreOptionMenu(VideoFeedObject videoFeedObject, int index) {
        BraranoAppSee.getInstance().startScreen(this, getResources().getString(R.string.feedpage_more_option));

        // The sheet is shown before the fields below are written; its buttons read them only after
        // a tap.
        bottomSheetDialog.show();

        // These static fields are what the delete, save and permission paths act on later.
        postId = videoFeedObject.getPostId();
        postUser = videoFeedObject.getUserName();
        toUser = videoFeedObject.getUserId();
        strVideoPath = videoFeedObject.getVideoPath();
        arrayListIndex = index;
        // The report button's tag carries the whole post, which onClick reads back to seed the
        // abuse dialog.
        saveToGalleryButton.setTag(postUser);
        reportAbuseButton.setTag(videoFeedObject);

        // Users cannot report their own posts, and delete only their own. userId must be non-null here.
        if (userId.equals(toUser)) {
            reportAbuseButton.setVisibility(View.GONE);
            deletePostButton.setVisibility(View.VISIBLE);
        } else {
            reportAbuseButton.setVisibility(View.VISIBLE);
            deletePostButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void showShareDialog(VideoFeedObject videoFeedObject) {
        // Stored so that onPermissionResult can build the share dialog after the storage grant.
        this.videoFeedObject = videoFeedObject;
        // On API 23 and above, sharing waits for the storage permission, and onPermissionResult
        // opens the dialog. Older versions show it at once.
        if (Build.VERSION.SDK_INT >= 23) {
            Log.d(TAG, "SDK >= 23");
            ApplicationUtilities.getPermissionFetcher().checkPermissionsStatus(this, ApplicationUtilities.storagePermissionArray, PERMISSION_SHARE_VIDEO);
        } else {
            isShareRequested = true;
            Uri strVideoPath = Uri.parse(videoFeedObject.getVideoPath());
            shareDialogFragment = SocialShareFragment.newInstance(videoFeedObject.getVideoPath(), videoFeedObject.getThumbImage(), videoFeedObject.getPostTittle(), videoFeedObject.getPostId(), videoFeedObject.getUserName());
            shareDialogFragment.show(getSupportFragmentManager(),"Share Fragment");
        }
    }


    @Override
    public void onClick(View view) {

        // The progress dialog is shown before the branch for every click, so each branch must end
        // in a dismiss. Cancel dismisses it at once. Report abuse dismisses it through
        // OnAbuseSelectionComplete or the report response. Save dismisses it on download error or
        // when the file already exists, and otherwise hands it to WaterMarkVideoTask. Delete
        // hides it while confirming, shows it again on yes and dismisses it in the delete response.
        if (progressDialog == null) {
            progressDialog = ApplicationUtilities.createProgressDialog(this);
            progressDialog.show();
        } else {
            progressDialog.show();
        }


        if (view.getId() == R.id.report_abuse) {
            BraranoAppSee.getInstance().startScreen(this, getResources().getString(R.string.feedpage_report_abuse));

            bottomSheetDialog.dismiss();

            // The tag was set by showMoreOptionMenu, so the sheet must have been opened through
            // that method.
            VideoFeedObject tag = (VideoFeedObject) view.getTag();
            FragmentManager fragmentManager = getSupportFragmentManager();
            Report_abuse_dialog_fragment dialogFragment = new Report_abuse_dialog_fragment();
            dialogFragment.setAbuseObject(tag);
            // Not cancelable, so back presses and outside taps cannot close it. It closes through
            // its own choice, which reaches OnAbuseSelectionComplete.
            dialogFragment.setCancelable(false);
            dialogFragment.show(fragmentManager, "");

        } else if (view.getId() == R.id.delete_post) {
            bottomSheetDialog.dismiss();
            progressDialog.dismiss();
            // On yes, deletePost sends the static postId with mReceiver. The
            // REQUEST_ID_DELETE_POST case then dismisses the dialog and refreshes every page.
            ApplicationUtilities.createConditionDialog(this, getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progressDialog.show();
                    VideoFeedJsonRequest.getVideoJsonRequestInstance().deletePost(AvatarVideoFeedActivity.this, mReceiver, userId, postId);
                }
            }, getResources().getString(R.string.delete_my_feed_heading), getResources().getString(R.string.delete_my_feed)).show();

        } else if (view.getId() == R.id.save_to_gallery) {
            bottomSheetDialog.dismiss();
            BraranoAppSee.getInstance().startScreen(this, getResources().getString(R.string.feedpage_save_video));

            // API 23 and above needs the storage grant first; saveVideoToGallery then runs from
            // onPermissionResult.
            if (Build.VERSION.SDK_INT >= 23) {
                ApplicationUtilities.getPermissionFetcher().checkPermissionsStatus(this, ApplicationUtilities.storagePermissionArray, PERMISSION_SAVE_VIDEO);
            } else {
                saveVideoToGallery(postId, strVideoPath);
            }

        } else if (view.getId() == R.id.cancel_more_options) {
            BraranoAppSee.getInstance().startScreen(this, getResources().getString(R.string.feedpage_more_cancel));

            bottomSheetDialog.dismiss();
            progressDialog.dismiss();
        }
    }

    /**
     * Built with no looper argument while the activity is constructed on the main thread, so
     * handleMessage runs there. WaterMarkVideoTask reports through it, with what 1 carrying a Uri
     * for success and what 2 for failure.
     */
    Handler asyncHandler = new Handler()

    {

        @Override
        public void handleMessage (Message msg){
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // The success message carries the saved video's Uri in msg.obj.
                    isWaterMarkAdded = true;
                    videoUri = (Uri) msg.obj;
                    Log.d("ARVideoViewActivity ", "video saved");
                    if (!videoUri.equals("null")) {
                        ApplicationUtilities.createAlertDialog(AvatarVideoFeedActivity.this, "Ok", null, AvatarVideoFeedActivity.this.getString(R.string.video_saved_successfully_alert)).show();
                    }
                    break;

                case 2:
                    isWaterMarkAdded = false;
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * The target is a file in a subfolder of the public Movies folder, named from a fixed prefix
     * plus the post id and ".mp4"; for post id "42" the name ends "_42.mp4". If that file exists,
     * the progress dialog closes and a toast says so. Otherwise the download, media scan and
     * watermark pipeline runs.
     */
    private void saveVideoToGallery (String postId, String strVideoPath){
        // Create the new Directory for saving video
        File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        File dir = new File(sdCard, "TaDaTime");
        if (!dir.exists()) {
            // mkdir creates only the last folder; the Movies folder above it must already exist.
            dir.mkdir();
        }

        String destination = dir.getAbsolutePath() + File.separator;
        File f = new File(destination + "TaDaTime_" + postId + ".mp4");
        if (!f.exists()) {

            // The raw download goes to the app's own external files folder as <postId>.mp4 before
            // watermarking.
            final File videoFile = new File(getExternalFilesDir(null) + File.separator + postId + ".mp4");
            progressPercentage = (TextView) findViewById(R.id.progressPercentage);

            // The download runs on a new thread, keeping the network transfer off the UI thread.
            // Every callback posts its view changes back through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // To Download the video file to local Storage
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
                                        // The text is set and then hidden at once, so the label
                                        // disappears when the download ends.
                                        progressPercentage.setText("Processing video...");
                                        progressPercentage.setVisibility(View.INVISIBLE);
                                        MediaScannerConnection.scanFile(AvatarVideoFeedActivity.this, new String[]{videoFile.getAbsolutePath()},
                                                null,
                                                new MediaScannerConnection.OnScanCompletedListener() {
                                                    public void onScanCompleted(String path, Uri uri) {
                                                        // The scanned path, the shared progress dialog and
                                                        // asyncHandler go to WaterMarkVideoTask, whose
                                                        // outcome comes back to asyncHandler as message 1 or
                                                        // 2.
                                                        new WaterMarkVideoTask(AvatarVideoFeedActivity.this, path,progressDialog,asyncHandler).execute();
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
                                        Toast.makeText(AvatarVideoFeedActivity.this, "Download failed, Please check your internet connection.", Toast.LENGTH_SHORT).show();
                                        // A failed download closes the progress dialog that the
                                        // save click opened.
                                        progressDialog.dismiss();
                                    }
                                });
                            }

                            @Override
                            public void onDownloadProgress(final int completedPercentage) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // completedPercentage is shown as given, e.g. 37 becomes
                                        // "Loading... 37%".
                                        progressPercentage.setText("Loading... " + completedPercentage + "%");
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) progressDialog.dismiss();
                }
            });
            // The toast runs on the calling thread, which must be the UI thread; both callers are
            // on it.
            Toast.makeText(this, "Video already saved", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The activity's own download listener methods have empty bodies. Gallery-save progress goes
     * through the anonymous listener in saveVideoToGallery.
     */
    @Override
    public void onDownloadProgress(int downloadProgress) {

    }

    @Override
    public void onDownloadcompleted() {

    }

    @Override
    public void errorOnDownload() {

    }


    @Override
    public void onThumbImageSelected(VideoFeedObject videoFeedObject, int index) {
        Intent arVideoViewActivityIntent = new Intent(this, ARVideoViewActivity.class);
        // The post goes as an intent extra, so VideoFeedObject must be Serializable or Parcelable
        // for this putExtra call.
        arVideoViewActivityIntent.putExtra("video_feed_object", videoFeedObject);
        startActivity(arVideoViewActivityIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Comment-screen results are handed to the fragment on the current page, which must be the
        // one that started the request.
        if (requestCode == VideoFeedPreviewHolder.COMMENT_REQUEST_CODE) {
            int currentItem = viewPager.getCurrentItem();
            AvatarVideoFeedActivity.ViewPagerAdapter adapter = (AvatarVideoFeedActivity.ViewPagerAdapter) viewPager.getAdapter();
            VideoFeedFragment videoFeedFragment = adapter.getFragment(currentItem);
            videoFeedFragment.onActivityResult(requestCode, resultCode, data);
        }else if (requestCode == SocialUtils.LI_SDK_AUTH_REQUEST_CODE && shareDialogFragment != null) {
            shareDialogFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * This method is used to set profile picture.
     */
    private void setUserProfilePicture(String profileImg, final CircleImageView profilePicView) {
        // Skips the value "NA" and empty strings. profileImg must not be null because equals is
        // called on it first.
        if (!profileImg.equals("NA") && !TextUtils.isEmpty(profileImg)) {
            VolleySingleton.getsInstance().getmImageLoader().get(profileImg, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader may call onResponse immediately with a null bitmap when
                    // the image is not cached, then again once it loads. An error shows the
                    // default profile drawable.
                    Bitmap bitmap = response.getBitmap();
                    profilePicView.setImageBitmap(bitmap);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    profilePicView.setImageResource(R.drawable.profile);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

    }

    private void getUserProfileData(){

        JSONObject userProfileJsonRequest = new JSONObject();
        try {
            // The same id fills both "user_id" and "curuser_id", so the profile asked for is the
            // signed-in user's own.
            userProfileJsonRequest.put("user_id", userId);
            userProfileJsonRequest.put("curuser_id", userId);
            userProfileJsonRequest.put("apikey", API_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationUtilities.monitor("USER_PROFILE JSON " + userProfileJsonRequest.toString());
        requestWebservice(userProfileJsonRequest, REQUEST_ID_USER_PROFILE_DATA, Webservices.USER_PROFILE_ATTRIBUTE_COUNT_REQUEST_URL);
    }
}

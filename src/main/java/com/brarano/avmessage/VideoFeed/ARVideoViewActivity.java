/*
 * Shows one video post full screen with ExoPlayer and lets the viewer like, favourite, comment on,
 * share, save, report or delete it. The post comes either as a parcelled VideoFeedObject in the
 * launch intent or, for a notification launch, is fetched by post id and set up once request 9021
 * answers in onReceiveResult. setUpVideoView then runs initVideoView, initializePlayer and
 * initializeUIComponents in that order, because the player needs the bandwidth meter and data
 * source factory made first and the views read the same feed object. Server answers return through
 * onReceiveResult keyed by request id, and storage-gated actions resume in onPermissionResult
 * keyed by request code. The player is released in onStop and rebuilt in onRestart.
 */
package com.brarano.avmessage.VideoFeed;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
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
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.avmessage.AsyncTasks.WaterMarkVideoTask;
import com.brarano.avmessage.AvatarCreation.AvatarARViewActivity;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.CustomUserInterface.CircleTransform;
import com.brarano.avmessage.ExoVideoPlayer.CustomExoPlayerViewHelper;
import com.brarano.avmessage.ExoVideoPlayer.CustomExoVideoView;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.Model.VideoFeedJsonRequest;
import com.brarano.avmessage.Model.VideoFeedObject;
import com.brarano.avmessage.Permissions.PermissionGrantedListener;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.DownloadVideoManager;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.SocialManager.SocialShareFragment;
import com.brarano.avmessage.UserProfile.UserProfileActivity;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.AppPreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAppSee;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.brarano.avmessage.callback.DownloadFileListener;
import com.brarano.avmessage.network.ApiRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.varunest.sparkbutton.SparkButton;
import com.varunest.sparkbutton.SparkEventListener;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, service-result, permission, player-event and abuse-dialog listener, so
 * every callback lands on this one instance and shares its fields, above all videoFeedObject,
 * which the like and favourite handlers change in place so the model matches what the screen
 * shows.
 */
public class ARVideoViewActivity extends AppCompatActivity implements View.OnClickListener,
ServiceResultReceiver.Receiver, PermissionGrantedListener,
        Player.EventListener, Report_abuse_dialog_fragment.OnAbuseSelectionCompleted {


    private static final String TAG = "ARVideoViewActivity";

    /**
     * Read once from PreferenceStore in onCreate; when false the play button overlay is used and a
     * tap starts playback, when true the video starts on its own and the overlay is left alone.
     */
    private boolean             isVideAutoPlay;
    private AppPreferenceStore        appPreferenceStore;
    private CustomExoVideoView videoView;
    private BraraNoLoadingIndicatorView      braraNoLoadingIndicatorView;
    /**
     * Set to true when asyncHandler receives a success message from the watermark task and back to
     * false on its failure message.
     */
    boolean                     isWaterMarkAdded = false;
    private ImageView           favouriteImage;
    private SparkButton        likeImage;
    private AvatarTextView likesCountTxt;
    private String              userId;
    private ServiceResultReceiver mReceiver;
    private static String       strVideoPath;
    private ProgressDialog      progressDialog;
    private LinearLayout        reportAbuseButton;
    private TextView            progressPercentage              = null;
    /**
     * Static, so shared by every instance of this activity; set by showShareDialog and cleared by
     * the next watermark success message, which then skips the saved alert, and forced to false by
     * saveVideoToGallery so a save does show that alert.
     */
    private static boolean      isShareRequested;
    /**
     * Static and set when the more-options sheet opens; the delete branch and the pre-API-23 save
     * branch of onClick read postId and toUser from here rather than from videoFeedObject.
     */
    private static String       postTittle, postId, toUser;
    private AvatarTextView            commentCountTxt                 = null;
    /**
     * The post on screen; every UI handler dereferences it, so it must be set before
     * setUpVideoView runs, either from the intent in onCreate or from the 9021 response.
     */
    private VideoFeedObject     videoFeedObject;
    /**
     * Launch source from the "source" extra: "notification" makes onCreate fetch the post by id,
     * and "Profile" makes onHeaderBackClick hand the edited post back as the activity result.
     */
    private String              sourceFrom;
    /**
     * Index of the post in the caller's list, echoed back unchanged with the result in
     * onHeaderBackClick so the caller can tell which item the returned post belongs to.
     */
    private int                 videoPositon;
    /**
     * Built anew in every setUpVideoView call around the inflated more-options layout, whose
     * report, save, cancel and delete rows are wired to onClick in initializeUIComponents.
     */
    private BottomSheetDialog   bottomSheetDialog;
    View                        moreOptionsView;
    Uri videoUri;
    private PreferenceStore preferenceStore                     = null;
    private String              videoPath;
    private String              postIdFromNotification;
    private String              videoId;
    private DataSource.Factory  mediaDataSourceFactory;
    private BandwidthMeter bandwidthMeter;
    Uri                         mediaUri;
    /**
     * Null before setUpVideoView runs and after releasePlayer; play, pause and isPlaying all check
     * for that before touching it.
     */
    private SimpleExoPlayer player;

    private DefaultTrackSelector trackSelector;
    /**
     * Passed to setPlayWhenReady whenever a player is built; initVideoView seeds it from the
     * auto-play setting and releasePlayer overwrites it with the player's last play-when-ready
     * value, so a player rebuilt in onRestart resumes in the playing or paused state it was left
     * in.
     */
    private boolean shouldAutoPlay;

    private Timeline.Window window;

    ImageView reboundView, playImg;

    CustomExoPlayerViewHelper helper;

    /**
     * Loads preferences and the user id, prepares the loader and gradient background, then picks
     * the launch path: a notification launch defers all setup until the post is fetched, while any
     * other launch reads the parcelled post and optional position and sets up at once.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ar_video_view);

        appPreferenceStore = new AppPreferenceStore(this);
        preferenceStore = new PreferenceStore(this);
        userId = preferenceStore.getUserID();

        isVideAutoPlay = preferenceStore.getVideoAutoPlayStatus();
        videoView = (CustomExoVideoView) findViewById(R.id.video);
        videoView.setUseController(false);
        // The shutter covers the video until STATE_READY hides it, which happens once the
        // player is set to play.
        videoView.shutterView.setVisibility(View.VISIBLE);
        playImg = (ImageView) findViewById(R.id.imgPlay);

        braraNoLoadingIndicatorView = (BraraNoLoadingIndicatorView) findViewById(R.id.animatedLoading);
        braraNoLoadingIndicatorView.setIndicatorColor(ContextCompat.getColor(this, R.color.darkish_pink));

        // An OutOfMemoryError while building the gradient is caught, and the screen then goes on
        // with the shutter's existing background.
        try {
            int[] colorss = {ContextCompat.getColor(this, R.color.feed_bg_top), ContextCompat.getColor(this, R.color.feed_bg_bottom)};
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorss);
            gd.setCornerRadius(0f);
            videoView.exoShutterView.setBackground(gd);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
            System.gc();
        }

        // The receiver gets a Handler bound to the main thread's looper, since onCreate runs
        // there, and this activity as its target for onReceiveResult.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        if (braraNoLoadingIndicatorView != null) {
            braraNoLoadingIndicatorView.smoothToShow();
        }
        Intent intent = getIntent();
        sourceFrom = intent.getStringExtra("source");
        // A notification launch needs a non-empty post_id; an empty one closes the screen at once,
        // as there is nothing to fetch.
        if (sourceFrom != null && sourceFrom.equals("notification")) {
            if (intent.hasExtra("post_id")) {
                postIdFromNotification = intent.getStringExtra("post_id");
                if (!TextUtils.isEmpty(postIdFromNotification)) {
                    getVideoFeedObject(postIdFromNotification);
                } else {
                    finish();
                }

            }
        } else {
            // Any other launch relies on the parcelled post, because setUpVideoView dereferences
            // videoFeedObject straight away.
            if (intent.getParcelableExtra("video_feed_object") != null) {
                videoFeedObject = intent.getParcelableExtra("video_feed_object");
            }
            if (intent.hasExtra("position"))
                videoPositon = intent.getIntExtra("position", 0);
            setUpVideoView();
        }
    }

    /**
     * Asks the server for a single post; the answer arrives in onReceiveResult under request id
     * 9021, which takes the first parsed post and calls setUpVideoView, or finishes the activity
     * on failure or an empty list.
     */
    private void getVideoFeedObject(String postId) {
        if (braraNoLoadingIndicatorView != null) {
            braraNoLoadingIndicatorView.smoothToShow();
        }
        JSONObject jsonObject = new JSONObject();
        // A JSONException from put is only printed, and the request is still sent with whatever
        // keys were added before it.
        try {
            jsonObject.put("apikey", "YOUR_API_KEY");
            jsonObject.put("user_id", preferenceStore.getUserID());
            jsonObject.put("post_id", postId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestWebservice(jsonObject, 9021, Webservices.VIDEO_FEED_POST_REQUEST_URL);
    }


    /**
     * Order matters here: initVideoView creates the bandwidth meter and data source factory that
     * initializePlayer consumes, and initializeUIComponents binds the views to videoFeedObject;
     * videoId and videoPath are stored first because onRestart rebuilds the player from videoPath.
     */
    private void setUpVideoView() {
        videoId = videoFeedObject.getPostId();
        videoPath = videoFeedObject.getVideoPath();
        bottomSheetDialog = new BottomSheetDialog(this);
        moreOptionsView = getLayoutInflater().inflate(R.layout.bottomsheet_more_options, null);
        bottomSheetDialog.setContentView(moreOptionsView);

        // This local shadows the static postTittle field, which this method leaves unchanged.
        String postTittle = videoFeedObject.getPostTittle();

        // With a title the header is set up through ApplicationUtilities; without one only a toast
        // appears and setup continues.
        if (postTittle != null) {
            ApplicationUtilities.setUpHeaderLayout(ARVideoViewActivity.this, postTittle, 0, true, false);
        } else {
            ApplicationUtilities.showToast(this, getResources().getString(R.string.alert_post_title), 0);
        }
        ApplicationUtilities.monitor(TAG + " VIDEOFEED" + videoId + videoPath);
        initVideoView();
        initializePlayer(videoPath);
        initializeUIComponents();

    }

    /**
     * With auto-play off, the play button gets its click listener and the player will be built
     * paused; with it on, the player starts as soon as it is ready.
     */
    private void initVideoView() {

        if (!isVideAutoPlay) {
            playImg.setOnClickListener(this);
            shouldAutoPlay = false;

        } else {
            shouldAutoPlay = true;
        }
        // The one DefaultBandwidthMeter is both the transfer listener of the data source factory
        // here and the bandwidth source of the adaptive track selection in initializePlayer, so
        // both work from the same measurements.
        bandwidthMeter = new DefaultBandwidthMeter();
        mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "TaDaTime"), (TransferListener) bandwidthMeter);
        window = new Timeline.Window();
    }

    /**
     * Binds the post's user name, title, date, like and comment counts to the views, wires every
     * clickable view and bottom-sheet row to onClick, and sets the favourite image and like button
     * from the "0"/"1" flags in videoFeedObject.
     */
    private void initializeUIComponents() {
        favouriteImage = (ImageView) findViewById(R.id.favaourite_image);
        final ImageView profilePic = (ImageView) findViewById(R.id.profile_picture);
        profilePic.setOnClickListener(this);
        likesCountTxt = (AvatarTextView) findViewById(R.id.video_like_count_text);
        commentCountTxt = (AvatarTextView) findViewById(R.id.video_comment_count_text);
        final AvatarTextView videoTitle = (AvatarTextView) findViewById(R.id.video_tittle);
        final AvatarTextView videoDescTxt = (AvatarTextView) findViewById(R.id.video_desc);
        final AvatarTextView postDateTxt = (AvatarTextView) findViewById(R.id.txtViewPostDate);
        videoTitle.setText(videoFeedObject.getUserName());
        videoDescTxt.setText(videoFeedObject.getPostTittle());
        postDateTxt.setText(videoFeedObject.getPostDate());

        reboundView = (ImageView) findViewById(R.id.rebound_video);
        reboundView.setOnClickListener(this);


        likeImage = (SparkButton) findViewById(R.id.like_video);
        final ImageView shareView = (ImageView) findViewById(R.id.share_video);
        final ImageView moreOptionsImage = (ImageView) findViewById(R.id.more_video_options_imageview);
        final ImageView commentView = (ImageView) findViewById(R.id.img_comment_video);
        favouriteImage.setOnClickListener(this);
        moreOptionsImage.setOnClickListener(this);
        shareView.setOnClickListener(this);
        commentView.setOnClickListener(this);
        likesCountTxt.setText(videoFeedObject.getLikesCount());
        likesCountTxt.setOnClickListener(this);
        commentCountTxt.setText(videoFeedObject.getCommentsCount());
        reportAbuseButton = (LinearLayout) moreOptionsView.findViewById(R.id.report_abuse);
        reportAbuseButton.setOnClickListener(this);
        LinearLayout saveVideo = (LinearLayout) moreOptionsView.findViewById(R.id.save_to_gallery);
        TextView cancelMoreOptions = (TextView) moreOptionsView.findViewById(R.id.cancel_more_options);
        saveVideo.setOnClickListener(this);
        cancelMoreOptions.setOnClickListener(this);
        moreOptionsView.findViewById(R.id.delete_post).setOnClickListener(this);

        // Any value other than "0" counts as favourited, so "1" shows the filled icon;
        // getMyFavourite and getMyLike must not return null here.
        if (videoFeedObject.getMyFavourite().equals("0")) {
            favouriteImage.setImageResource(R.drawable.favourite_unfill);

        } else {
            favouriteImage.setImageResource(R.drawable.favourite_fill);

        }
        if (videoFeedObject.getMyLike().equals("0")) {
            likeImage.setChecked(false);

        } else {
            likeImage.setChecked(true);

        }
        // A null or empty picture URL falls back to the bundled placeholder, which is loaded
        // without the circle transform.
        if (videoFeedObject.getProfilePictureUrl() != null && !"".equals(videoFeedObject.getProfilePictureUrl())) {
            Glide.with(this).load(videoFeedObject.getProfilePictureUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new CircleTransform(this)).into(profilePic);
        } else {

            Glide.with(this).load(R.drawable.feed_profile_ph).diskCacheStrategy(DiskCacheStrategy.ALL).into(profilePic);
        }

        // Toggles the like optimistically: count and flag change locally before the server
        // answers, and the request carries "A" to add or "R" to remove, chosen from the flag
        // before the toggle. For example, a count of "12" with flag "0" sends "A", shows 13 and
        // sets the flag to "1"; a second tap sends "R" and shows 12 again. The count string must
        // parse as an integer.
        likeImage.setEventListener(new SparkEventListener() {
                                       @Override
                                       public void onEvent(ImageView button, boolean buttonState) {
                                           int currentLikeCount = Integer.parseInt(videoFeedObject.getLikesCount());
                                           if (videoFeedObject.getMyLike().equals("0")) {
                                               VideoFeedJsonRequest.getVideoJsonRequestInstance().updateVideoLike(ARVideoViewActivity.this, mReceiver, userId, videoFeedObject.getPostId(), "A");
                                               likeImage.setActiveImage(R.drawable.like_fill);
                                               ++currentLikeCount;
                                               videoFeedObject.setMyLike("1");
                                           } else {
                                               VideoFeedJsonRequest.getVideoJsonRequestInstance().updateVideoLike(ARVideoViewActivity.this, mReceiver, userId, videoFeedObject.getPostId(), "R");
                                               likeImage.setInactiveImage(R.drawable.like_unfill);
                                               --currentLikeCount;
                                               videoFeedObject.setMyLike("0");
                                           }
                                           likesCountTxt.setText(String.valueOf(currentLikeCount));
                                           videoFeedObject.setLikesCount(String.valueOf(currentLikeCount));
                                       }

                                       @Override
                                       public void onEventAnimationEnd(ImageView button, boolean buttonState) {

                                       }

                                       @Override
                                       public void onEventAnimationStart(ImageView button, boolean buttonState) {

                                       }
                                   }
        );
        mediaUri = Uri.parse(videoFeedObject.getVideoPath());

    }

    /**
     * Builds a fresh SimpleExoPlayer with adaptive track selection, attaches it to the view,
     * registers this activity for player events and prepares a progressive media source for the
     * given path; it needs initVideoView to have run first, and onRestart calls it again after
     * releasePlayer has dropped the previous player.
     */
    private void initializePlayer(String path) {

        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        videoView.setPlayer(player);
        // REPEAT_MODE_ONE makes the player loop the single video.
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        player.setPlayWhenReady(shouldAutoPlay);
        player.addListener(this);

        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // The two nulls leave the source without an event handler or listener of its own, and
        // DefaultExtractorsFactory picks the container format from the stream.
        MediaSource mediaSource = new ExtractorMediaSource(Uri.parse(path),
                mediaDataSourceFactory, extractorsFactory, null, null);
        player.prepare(mediaSource);
        // Tapping the video toggles between play and pause
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // ACTION_DOWN is consumed so that Android keeps delivering the rest of the
                    // gesture, including ACTION_UP; without it the later events of the tap would
                    // not arrive here.
                    case MotionEvent.ACTION_DOWN:
                        return true;

                    // On release the tap toggles by play-when-ready: a video set to play is
                    // paused, shows the play button when auto-play is off and hides the loader; a
                    // paused one hides the button and plays.
                    case MotionEvent.ACTION_UP:
                        if (isPlaying()) {
                            pause();
                            if (!isVideAutoPlay) {
                                playImg.setVisibility(View.VISIBLE);
                            }
                            if (braraNoLoadingIndicatorView != null) {
                                braraNoLoadingIndicatorView.smoothToHide();
                            }

                        } else {
                            if (!isVideAutoPlay) {
                                playImg.setVisibility(View.INVISIBLE);
                            }
                            play();
                        }
                        break;
                }
                // ACTION_UP and every other action end here unconsumed.
                return false;
            }
        });

    }

    /**
     * releasePlayer checks for null, so it does nothing here when onStop has already released the
     * player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    /**
     * Records the play-when-ready state in shouldAutoPlay before releasing, so initializePlayer
     * can restore it, then nulls player and trackSelector so later play, pause and isPlaying calls
     * do nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            shouldAutoPlay = player.getPlayWhenReady();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    /**
     * Pauses only a video that is set to play, restoring the play button when auto-play is off and
     * hiding the loader, so playback stops while the activity is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (null != videoView && isPlaying()) {
            pause();
            if (!isVideAutoPlay) {
                playImg.setVisibility(View.VISIBLE);
            }
            if (braraNoLoadingIndicatorView != null) {
                braraNoLoadingIndicatorView.smoothToHide();
            }
        }
    }

    private String getVideoUrl() {
        String url = "null";
        long downloadReference_ID = appPreferenceStore.getQueueId(videoId);
        if (downloadReference_ID != 0) {
            String downloadStatus = DownloadVideoManager.getDownloadVideoInstance().getDownloadStatus(this, downloadReference_ID);
            if (downloadStatus.equals("successfull")) {
                url = appPreferenceStore.getVideoPathToVideoId(videoId);
            } else {
                if (downloadStatus.equals("running")) {
                }
            }

        } else {
            DownloadVideoManager.getDownloadVideoInstance().downloadVideo(this, videoPath, videoId);
            url = videoPath;
        }
        return url;
    }


    /**
     * If BraranoAvatar.isLaunchFromNotification is set, the feed activity is started with
     * CLEAR_TOP and NO_HISTORY before finishing, so the user lands on the feed; otherwise a launch
     * from "Profile" returns RESULT_OK with the possibly edited post and its position, and the
     * screen finishes with a slide-down animation.
     */
    public void onHeaderBackClick(View view) {
        if (BraranoAvatar.isLaunchFromNotification) {
            Intent intent = new Intent(getApplicationContext(), AvatarVideoFeedActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            if (sourceFrom != null && sourceFrom.equals("Profile")) {
                Intent intent = new Intent();
                intent.putExtra("video_feed_object", videoFeedObject);
                intent.putExtra("position", videoPositon);
                setResult(RESULT_OK, intent);
            }
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_down);
        }
    }

    /**
     * Recreates the receiver if it is missing, asks VideoFeedJsonRequest for the "Feed Share"
     * invite text, reapplies the gradient behind the video, and then hides the play button or
     * starts playback by the auto-play setting. play checks for a null player, so on a
     * notification launch, where the player exists only after the 9021 response, it does nothing.
     */
    @Override
    protected void onResume() {

        super.onResume();
        if (mReceiver == null) {
            mReceiver = new ServiceResultReceiver(new Handler());
            mReceiver.setReceiver(this);
        }
        VideoFeedJsonRequest.getVideoJsonRequestInstance().getInviteText(this, mReceiver, userId, "Feed Share");
        int[] colors = {ContextCompat.getColor(this, R.color.feed_bg_top), ContextCompat.getColor(this, R.color.feed_bg_bottom)};
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gd.setCornerRadius(0f);
        videoView.exoShutterView.setBackground(gd);

        if (!isVideAutoPlay) {
            if (playImg != null)
                playImg.setVisibility(View.INVISIBLE);

        } else {
            play();
        }
        // This response arrives under request id 90013 and feeds the share text to BraranoAvatar.
        getInviteText(new PreferenceStore(this).getUserID());


    }

    /**
     * Dispatches on the view id through two chains, the first for favourite, more options, share
     * and rebound and the second for the sheet rows, play button, comments, like count and profile
     * picture; since the ids differ, at most one branch runs per click.
     */
    @Override
    public void onClick(View v) {

        // Same optimistic toggle as the like button: the favourite count and flag change locally
        // and the server gets "A" or "R" from the flag before the change, so a count of "4" with
        // flag "0" becomes "5" and "1". Only the image and the model change here, no count text.
        if (v.getId() == R.id.favaourite_image) {
            int currentCount = Integer.parseInt(videoFeedObject.getFavouriteCount());
            if (videoFeedObject.getMyFavourite().equals("0")) {
                VideoFeedJsonRequest.getVideoJsonRequestInstance().updateVideoFavourite(ARVideoViewActivity.this, mReceiver, userId, videoFeedObject.getPostId(), "A");
                favouriteImage.setImageResource(R.drawable.favourite_fill);
                ++currentCount;
                videoFeedObject.setMyFavourite("1");
            } else {
                VideoFeedJsonRequest.getVideoJsonRequestInstance().updateVideoFavourite(ARVideoViewActivity.this, mReceiver, userId, videoFeedObject.getPostId(), "R");
                favouriteImage.setImageResource(R.drawable.favourite_unfill);
                --currentCount;
                videoFeedObject.setMyFavourite("0");
            }
            videoFeedObject.setFavouriteCount(String.valueOf(currentCount));
        } else if (v.getId() == R.id.more_video_options_imageview) {
            bottomSheetDialog.show();

            // toUser and postId are kept in the static fields because the delete and save rows,
            // clicked later in the same sheet, read them from there.
            toUser = videoFeedObject.getUserId();
            postId = videoFeedObject.getPostId();
            // The report button is hidden for the user's own posts, and delete shown only there.
            moreOptionsView.findViewById(R.id.delete_post).setVisibility(userId.equals(toUser) ? View.VISIBLE : View.GONE);
            if (userId.equals(toUser)) {
                reportAbuseButton.setVisibility(View.GONE);

            } else {
                reportAbuseButton.setVisibility(View.VISIBLE);
                // The post rides on the report row as its tag, and the report branch below reads
                // it back through v.getTag().
                reportAbuseButton.setTag(videoFeedObject);
            }
        } else if (v.getId() == R.id.share_video) {
            // From API 23 the storage permission is checked first and the share sheet opens from
            // onPermissionResult under code 6002; earlier versions grant permissions at install,
            // so sharing starts at once.
            if (Build.VERSION.SDK_INT >= 23) {
                Log.d("ARVideoViewActivity", "SDK >= 23");
                ApplicationUtilities.getPermissionFetcher().checkPermissionsStatus(ARVideoViewActivity.this, ApplicationUtilities.storagePermissionArray, 6002);
            } else {
                showShareDialog();
            }

        } else if (v.getId() == R.id.rebound_video) {
            // Passes the post's animation id and owner id to ReboundActivity.
            Intent reboundIntent = new Intent(ARVideoViewActivity.this, ReboundActivity.class);
            reboundIntent.putExtra("AnimationID", videoFeedObject.getAnimationId());
            reboundIntent.putExtra("UserID", videoFeedObject.getUserId());
            startActivity(reboundIntent);
        }

        // Closes the sheet and opens a non-cancelable report dialog for the tagged post; the
        // chosen reason comes back through OnAbuseSelectionComplete.
        if (v.getId() == R.id.report_abuse) {
            bottomSheetDialog.dismiss();

            VideoFeedObject videoFeedObject = (VideoFeedObject) v.getTag();
            FragmentManager fm = getSupportFragmentManager();
            Report_abuse_dialog_fragment report_abuse_dialog_fragment = new Report_abuse_dialog_fragment();
            report_abuse_dialog_fragment.setAbuseObject(videoFeedObject);
            report_abuse_dialog_fragment.setCancelable(false);
            report_abuse_dialog_fragment.show(fm, "");
        } else if (v.getId() == R.id.delete_post) {

            bottomSheetDialog.dismiss();
            // Ownership is checked again before the delete request goes out, using the toUser
            // stored when the sheet was opened.
            if (userId.equals(toUser)) {
                VideoFeedJsonRequest.getVideoJsonRequestInstance().deletePost(this, mReceiver, userId, postId);
            }

        } else if (v.getId() == R.id.save_to_gallery) {

            bottomSheetDialog.dismiss();
            // Same permission gate as sharing, under code 6001; below API 23 the save starts
            // directly with the static postId.
            if (Build.VERSION.SDK_INT >= 23) {
                ApplicationUtilities.getPermissionFetcher().checkPermissionsStatus(ARVideoViewActivity.this, ApplicationUtilities.storagePermissionArray, 6001);
            } else {
                saveVideoToGallery(postId, videoFeedObject.getVideoPath());
            }
        } else if (v.getId() == R.id.cancel_more_options) {

            bottomSheetDialog.dismiss();
        } else if (v.getId() == R.id.imgPlay) {
            //show loader on play event
            if (braraNoLoadingIndicatorView != null) {
                braraNoLoadingIndicatorView.smoothToShow();
            }
            playImg.setVisibility(View.INVISIBLE);
            play();
        }
        else if (v.getId() == R.id.img_comment_video) {

            // Started for a result with request code 8 so that onActivityResult can pick up the
            // new comment count.
            Intent intent = new Intent(this, CommentsActivity.class);
            intent.putExtra("video_posted_by_user_id", videoFeedObject.getUserId());
            intent.putExtra("post_id", videoFeedObject.getPostId());
            intent.putExtra("user_name", videoFeedObject.getUserName());
            intent.putExtra("profile_pic_url", videoFeedObject.getProfilePictureUrl());
            startActivityForResult(intent, 8);
        } else if (v.getId() == R.id.video_like_count_text) {
            // A count of zero or less opens nothing; "0" returns here, while "3" opens the list of
            // users who liked the post.
            int likeCount = Integer.parseInt(videoFeedObject.getLikesCount());
            if (likeCount <= 0) return;
            Intent intent = new Intent(this, VideoLikedUsersActivity.class);
            intent.putExtra("like_count", videoFeedObject.getLikesCount());
            intent.putExtra("post_id", videoFeedObject.getPostId());
            startActivity(intent);
        } else if (v.getId() == R.id.profile_picture) {
            Intent intent = new Intent(ARVideoViewActivity.this, UserProfileActivity.class);
            intent.putExtra("user_name", videoFeedObject.getUserName());
            intent.putExtra("profile_pic_url", videoFeedObject.getProfilePictureUrl());
            intent.putExtra("user_id", videoFeedObject.getUserId());
            startActivity(intent);
        }

    }

    /**
     * A null reason means the dialog closed without a choice, so only an open progress dialog is
     * dismissed; any other reason sends the report.
     */
    @Override
    public void OnAbuseSelectionComplete(String reason, VideoFeedObject videoFeedObject) {
        if (reason == null) {
            if (progressDialog != null)
                progressDialog.dismiss();
        } else {
            reportVideoAbuse(videoFeedObject, reason);
        }
    }

    /**
     * Sends an abuse report with the reporter, the post, its owner, thumbnail and video path and
     * the chosen reason id under request id 9011, whose response dismisses any progress dialog and
     * shows a success or failure toast.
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
        // Keep the api key out of the log
        Object apiKey = jsonObject.remove("apikey");
        ApplicationUtilities.monitor("USER_PROFILE JSON " + jsonObject.toString());
        try {
            jsonObject.put("apikey", apiKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestWebservice(jsonObject, 9011, Webservices.VIDEO_FEED_REPORT_ABUSE_REQUEST_URL);
    }

    /**
     * Only request code 8 with RESULT_OK is handled; the comments screen must then return an int
     * "comment_count" extra, which replaces both the shown count and the model's string count.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 8) {
                int count = data.getExtras().getInt("comment_count");
                commentCountTxt.setText(count + "");
                videoFeedObject.setCommentsCount(count + "");
            }
        }
    }

    /**
     * Only toasts when TaDaTime_<id>.mp4 already exists in the public Movies/TaDaTime folder.
     * Otherwise it downloads the video on a new thread into the app's external files folder as
     * <id>.mp4, posts each listener callback to the UI thread to update the progress text, and
     * after the download asks the media scanner to index the file; scan completion starts
     * WaterMarkVideoTask with the scanned path and asyncHandler, whose message ends the flow.
     */
    private void saveVideoToGallery(String videoId, final String videoPath) {
        // Cleared so that the next watermark success message shows the saved alert rather than
        // being treated as part of a share.
        isShareRequested = false;
        File externalStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        final File destinationFolder = new File(externalStorage, "TaDaTime");
        // The TaDaTime folder under Movies is created on the first save.
        if (!destinationFolder.exists()) {
            destinationFolder.mkdir();
        }

        File file = new File(destinationFolder.getAbsolutePath() + File.separator + "TaDaTime" + "_" + videoId + ".mp4");
        if (!file.exists()) {
            final File videoFile = new File(getExternalFilesDir(null) + File.separator + videoId + ".mp4");
            progressPercentage = (TextView) findViewById(R.id.progressPercentage);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Exceptions thrown out of downloadFile on the worker thread are caught
                        // and printed below, so they never reach the UI thread.
                        ApplicationUtilities.downloadFile(videoPath, videoFile, new DownloadFileListener() {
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
                                        progressPercentage.setVisibility(View.INVISIBLE);
                                        // The scan callback supplies the indexed path that the
                                        // watermark task then works on.
                                        MediaScannerConnection.scanFile(
                                                ARVideoViewActivity.this,
                                                new String[]{videoFile.getAbsolutePath()}, //String[] paths The name of the file to scan.
                                                null, //String[] mimeTypes The MIME type to check the file for .
                                                new MediaScannerConnection.OnScanCompletedListener() {
                                                    @Override
                                                    public void onScanCompleted(String path, Uri uri) {
                                                        WaterMarkVideoTask waterMarkVideoTask = new WaterMarkVideoTask(ARVideoViewActivity.this, path, progressDialog, asyncHandler);
                                                        waterMarkVideoTask.execute();
                                                    }
                                                }
                                        );
                                    }
                                });

                            }

                            @Override
                            public void errorOnDownload() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ARVideoViewActivity.this, "Download failed, Please check your internet connection.", Toast.LENGTH_SHORT).show();
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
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
                    }
                }
            }).start();

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
            Toast.makeText(this, "Video already saved", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created as a field during construction, so it is bound to the main thread's looper. Message
     * 1 marks success and carries the output Uri in obj; message 2 marks failure. On success
     * during a share the flag is only cleared; otherwise a non-null Uri leads to the saved alert.
     */
    Handler asyncHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    isWaterMarkAdded = true;
                    videoUri = (Uri) msg.obj;
                    if (isShareRequested) {
                        isShareRequested = false;
                    } else {
                        if (videoUri == null)
                            return;
                        if (!videoUri.equals("null")) {
                            ApplicationUtilities.createAlertDialog(ARVideoViewActivity.this, "Ok", null, getString(R.string.video_saved_successfully_alert)).show();
                        }
                    }
                    break;
                case 2:
                    isWaterMarkAdded = false;
                    break;
            }
        }
    };

    /**
     * Marks the share so the next watermark success skips the saved alert, then builds the share
     * sheet from the post's video path, thumbnail, title, id and owner name; it is shown only
     * while the activity is neither finishing nor destroyed.
     */
    public void showShareDialog() {
        isShareRequested = true;
        Uri.parse(videoFeedObject.getVideoPath());
        BottomSheetDialogFragment bottomSheetDialogFragment = SocialShareFragment.newInstance(videoFeedObject.getVideoPath(), videoFeedObject.getThumbImage(),
                videoFeedObject.getPostTittle(), videoFeedObject.getPostId(), videoFeedObject.getUserName());
        if (!isFinishing() && !isDestroyed()) {
            bottomSheetDialogFragment.show(getSupportFragmentManager(), "Share Fragment");
        }
    }

    private String getVideoUrl(String videoIdLocal, String videoPathLocal) {
        String url = "null";
        long downloadReference_ID = appPreferenceStore.getQueueId(videoIdLocal);
        if (downloadReference_ID != 0) {
            String downloadStatus = DownloadVideoManager.getDownloadVideoInstance().getDownloadStatus(this, downloadReference_ID);
            if (downloadStatus.equals("successfull")) {
                url = appPreferenceStore.getVideoPathToVideoId(videoIdLocal);

            } else {
                if (downloadStatus.equals("running")) {
                    if (progressDialog == null) {
                        progressDialog = ApplicationUtilities.createProgressDialog(this);
                        progressDialog.show();
                    } else {
                        progressDialog.show();
                    }
                }
            }
        } else {
            if (progressDialog == null) {
                progressDialog = ApplicationUtilities.createProgressDialog(this);
                progressDialog.show();
            } else {
                progressDialog.show();
            }
            DownloadVideoManager.getDownloadVideoInstance().downloadVideo(this, videoPathLocal, videoIdLocal);
            url = "null";
        }
        return url;
    }

    //********************** Webservice Methods *************************//
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case 1:
                String result = resultData.getString("result");
                int requestId = Integer.valueOf(resultData.getString("requestId"));
                JSONObject jsonObject = null;
                String status;
                try {
                    jsonObject = new JSONObject(result);
                    status = jsonObject.getString("status");

                } catch (JSONException e) {
                    e.printStackTrace();
                    status = "0";
                }

                // Request ids 9003, 9004 and 9005 only log the response body.
                switch (requestId) {
                    case 9003:
                        ApplicationUtilities.monitor(TAG + " " + result);
                        break;
                    case 9004:
                        ApplicationUtilities.monitor(TAG + " " + result);
                        break;
                    case 9005:
                        ApplicationUtilities.monitor(TAG + " " + result);
                        break;
                    // A deleted post is no longer shown: the screen closes.
                    case 9006:
                        if (status.equals("1")) {
                            finish();
                        }
                        break;
                    case 9011:
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        if (status.equals("0")) {
                            Toast.makeText(ARVideoViewActivity.this, getResources().getString(R.string.service_failure), Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(ARVideoViewActivity.this, getResources().getString(R.string.abuse_service_success), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Answer to getVideoFeedObject: on status "1" the first parsed post replaces
                    // videoFeedObject, the loader is hidden and the whole screen is set up; any
                    // other status, an empty list or a null first entry closes the activity.
                    case 9021:
                        if (status.equals("1")) {
                            ArrayList<VideoFeedObject> videoFeedObject = new ArrayList<>();
                            videoFeedObject = Parser.parseVideoFeedJson(result);
                            if (!videoFeedObject.isEmpty() && videoFeedObject.get(0) != null) {
                                this.videoFeedObject = videoFeedObject.get(0);
                                if (braraNoLoadingIndicatorView != null) {
                                    braraNoLoadingIndicatorView.smoothToHide();
                                }
                                setUpVideoView();

                            } else {
                                finish();
                            }
                        }else{
                            finish();
                        }
                        break;
                    // Answer to getInviteText: the loader is hidden in every case, and on status
                    // "1" the parsed object goes to BraranoAvatar; any other status shows a
                    // try-again toast.
                    case 90013:
                        if (braraNoLoadingIndicatorView != null) {
                            braraNoLoadingIndicatorView.smoothToHide();
                        }
                        if (status.equals("1")) {
                            BraranoAvatar.getInstance().parseShareTextContent(jsonObject);
                        } else {
                            Toast.makeText(this,getResources().getString(R.string.try_again_msg),Toast.LENGTH_LONG).show();
                        }
                        break;
                }
                break;
            case 2:
                ApplicationUtilities.monitor(TAG + " SERVICE RESPONSE ERROR " + resultData.getString(Intent.EXTRA_TEXT));
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A request counts as granted only if every entry in grantResults is granted, and an
        // empty grantResults (an interrupted request) is not.
        if (grantResults != null) {
            boolean permissionResult = grantResults.length > 0;
            // For example, results {GRANTED, DENIED} end as false while {GRANTED} stays true; the
            // outcome goes to onPermissionResult with the original request code.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    permissionResult = false;
                }
            }
            onPermissionResult(permissionResult, requestCode, permissions, grantResults);
        }
    }

    /**
     * Resumes the action that asked for permission, by code: 2 opens the AR avatar view, 6001
     * saves to the gallery and 6002 shows the share sheet; a denial under any code shows a dialog
     * asking for all required permissions.
     */
    @Override
    public void onPermissionResult(boolean isGranted, int requestedCode, String[] permissions, int[] grantResults) {
        // The gyro check runs for request code 2, before the grant is looked at.
        if (requestedCode == 2 && !ApplicationUtilities.getGyroSupport(this)) {
            Toast.makeText(this, "Gyro sensor is required for this feature.", Toast.LENGTH_LONG).show();
        }
        if (isGranted) {
            if (requestedCode == 2) {

                try {
                    String screenType = "home";
                    // A non-empty audio path opens the AR view in "record" mode, an empty one in
                    // "home"; the post's toString is passed as the avatar JSON. Any exception,
                    // such as one from a null audio path, is caught and logged.
                    if (!videoFeedObject.getAudioPath().equals("") ) {
                        screenType = "record";
                    }

                    Intent intent = new Intent(this, AvatarARViewActivity.class);
                    intent.putExtra("ScreenMode", screenType);
                    intent.putExtra("ARView", true);
                    intent.putExtra("AvatarJSON", videoFeedObject.toString());
                    startActivity(intent);
                } catch (Exception error) {
                    ApplicationUtilities.monitor(TAG + " VIDEO_EXCEPTION" + error.toString());
                }

            } else if (requestedCode == 6001) {
                saveVideoToGallery(videoFeedObject.getPostId(), videoFeedObject.getVideoPath());
            } else if (requestedCode == 6002) {

                showShareDialog();
            }
        } else {
            ApplicationUtilities.createPermissionAlertDialog(this, "Cancel", "ALERT", "Please enable all the required permissions to avail all the features.",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Shows the loader and asks for the share text under request id 90013; the loader is hidden
     * when that response reaches onReceiveResult.
     */
    public void getInviteText(String userId) {
        if (braraNoLoadingIndicatorView != null) {
            braraNoLoadingIndicatorView.smoothToShow();
        }
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("apikey", "YOUR_API_KEY");
            jsonObject.put("user_id", userId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestWebservice(jsonObject, 90013, Webservices.GET_SHARE_TEXT_URL); // Invite Text API Request
    }

    /**
     * Each request replaces mReceiver with a new one bound to this activity, so later calls that
     * pass mReceiver, such as the like and favourite updates, use the receiver of the most recent
     * request.
     */
    private void requestWebservice(JSONObject json, int RequestID, String url) {
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(json, url, RequestID, mReceiver);
    }
    //********************** Webservice Methods *************************//

    @Override
    public void onStart() {
        super.onStart();
        BraranoAppSee.getInstance().startScreen(this, getResources().getString(R.string.feedsinglepage));
    }

    /**
     * Rebuilds the player released in onStop; videoPath is null until setUpVideoView has run, as
     * on a notification launch still waiting for its post, and then no player is built.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (videoPath != null) {
            initializePlayer(videoPath);
        }
    }

    /**
     * Releasing here frees the player's resources whenever the activity is no longer visible, and
     * onRestart builds a new one.
     */
    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * On STATE_READY the loader is hidden; when auto-play is off and the player is not set to
     * play, the play button appears and the shutter stays, otherwise the shutter is hidden to
     * reveal the video. STATE_ENDED calls play, and other states are ignored.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_READY:
                if (braraNoLoadingIndicatorView != null) {
                    braraNoLoadingIndicatorView.smoothToHide();
                }
                if (!isVideAutoPlay) {
                    if (!this.isPlaying()) {
                        playImg.setVisibility(View.VISIBLE);
                    } else {
                        videoView.shutterView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    videoView.shutterView.setVisibility(View.INVISIBLE);
                }
                break;
            case Player.STATE_ENDED:
                play();
                break;

        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    /**
     * play and pause only change play-when-ready, so the player starts or stops once its buffered
     * content allows, and both do nothing without a player.
     */
    public void play() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Reports the requested state rather than actual playback: true while the player is set to
     * play even if it is still buffering, and false when there is no player.
     */
    public boolean isPlaying() {
        return player != null && player.getPlayWhenReady();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    public void onFeedSearchClick(View view) {

    }

    // Back press is deliberately ignored
    @Override
    public void onBackPressed() {
    }

    /**
     * Opens the owner's profile with the same extras as the profile picture branch of onClick.
     */
    public void onProfileClicked(View view) {
        Intent intent = new Intent(ARVideoViewActivity.this, UserProfileActivity.class);
        intent.putExtra("user_name", videoFeedObject.getUserName());
        intent.putExtra("profile_pic_url", videoFeedObject.getProfilePictureUrl());
        intent.putExtra("user_id", videoFeedObject.getUserId());
        startActivity(intent);
    }
}

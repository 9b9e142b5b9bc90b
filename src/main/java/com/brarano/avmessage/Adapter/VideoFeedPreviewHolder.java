/*
 * A RecyclerView row holder for a video feed. bind() copies one feed item into the row's views,
 * builds a tappable caption and picks the media URI, and the Toro container then drives playback
 * through the ToroPlayer methods (initialize, wantsToPlay, play, pause, release). Playback goes
 * through a CustomExoPlayerViewHelper that initialize() creates from the URI chosen in bind(), so
 * bind must run first. The auto-play flag, read from preferences and then replaced on each bind,
 * decides whether the play icon and shutter gradient appear in the player callbacks. Like and
 * favourite taps change the item in place and report "A" or "R" to the feed listener; other taps
 * open related screens.
 */
package com.brarano.avmessage.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.CustomUserInterface.CircleTransform;
import com.brarano.avmessage.ExoVideoPlayer.CustomExoPlayerViewHelper;
import com.brarano.avmessage.ExoVideoPlayer.CustomExoVideoView;
import com.brarano.avmessage.Model.VideoFeedObject;
import com.brarano.avmessage.R;
import com.brarano.avmessage.UserProfile.UserProfileActivity;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAppSee;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.brarano.avmessage.VideoFeed.CommentsActivity;
import com.brarano.avmessage.VideoFeed.ReboundActivity;
import com.brarano.avmessage.VideoFeed.VideoLikedUsersActivity;
import com.brarano.avmessage.VideoFeed.VideoSearchResultActivity;
import com.brarano.avmessage.callback.VideoFeedListener;
import com.brarano.avmessage.callback.VideoPauseListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.varunest.sparkbutton.SparkButton;
import com.varunest.sparkbutton.SparkEventListener;

import im.ene.toro.ToroPlayer;
import im.ene.toro.ToroUtil;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

/**
 * Acts as the row's ViewHolder, its Toro player and its own player event listener, so the helper's
 * buffering and playing callbacks land back in this class.
 */
public class VideoFeedPreviewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CacheListener, VideoPauseListener, ToroPlayer, ToroPlayer.EventListener {

    /**
     * Request code used when the comments screen is started for a result from the comment tap.
     */
    public static final int COMMENT_REQUEST_CODE = 8;
    /**
     * Extra key that carries the row's adapter position to the comments screen.
     */
    public static final String KEY_POST_ITEM_POSITION = "KEY_POST_ITEM_POSITION";
    static int viewType;
    private ArrayList<VideoFeedObject> videoFeedObjectArrayList = new ArrayList<>();
    private Context context;
    private VideoFeedObject videoFeedObject;
    private LinearLayout descriptionLayout;
    private String rightArrowUnicodeStr;
    private ImageView favouriteImage;
    private ImageView profilePictureImgView;
    private AvatarTextView likesCount;
    private AvatarTextView commentCount;
    private ImageView moreOptionsButton;
    private String countStr;
    private AvatarTextView postDescTxt;
    private AvatarTextView postDate;
    private SparkButton likeImage;
    private ImageView shareImgButton;
    public ImageView rebound_video;
    private ImageView commentImageView;
    private AvatarTextView videoTittle;
    private Activity activity;
    private VideoFeedListener videoFeedListener;
    /**
     * Code point that getEmojiByUnicode turns into a string in the constructor.
     */
    int rightArrowunicode = 0x2911;
    private BraranoAvatar braranoAvatar;
    private String videoUrl;


    ProgressBar horizontalProgress;
    /**
     * Set when a single tap pauses a playing video; cleared on bind, on a resuming tap and on a
     * play-icon tap.
     */
    private boolean isPaused;
    ImageView playImg;
    /**
     * When false, the play icon stays visible and onPlaying pauses any playback the container
     * starts until the icon is tapped.
     */
    private boolean isVideAutoPlay;
    private int downloadedPer;
    private boolean pressed;
    CustomExoVideoView videoView;
    String is_HLS;
    Uri mediaUri;
    /**
     * Created in initialize() and set back to null in release(); the playback methods check it for
     * null, so calls before initialize or after release do nothing.
     */
    CustomExoPlayerViewHelper helper;
    private final GradientDrawable shutterBackground;

    /**
     * Looks up the child views once, wires the like button, reads the stored auto-play setting and
     * builds the shutter gradient. The view's context must be an AppCompatActivity, since it is
     * cast to one here, and its Application is cast to the app's Application subclass.
     */
    public VideoFeedPreviewHolder(final View view, VideoFeedListener videoFeedListener, ArrayList<VideoFeedObject> videoFeedObjectArrayList) {
        super(view);

        this.videoFeedObjectArrayList = videoFeedObjectArrayList;

        Log.d("VIDEO_FEED", videoFeedObjectArrayList.size()+" S ");

        this.context = view.getContext();

        videoView = (CustomExoVideoView) view.findViewById(R.id.video);
        // Zoom mode fills the whole frame while keeping the aspect ratio, cropping the edges that
        // overflow.
        videoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        activity = (AppCompatActivity) context;
        this.videoFeedListener = videoFeedListener;

        descriptionLayout = (LinearLayout) view.findViewById(R.id.descriptionLayout);

        favouriteImage = (ImageView) view.findViewById(R.id.favaourite_image);
        rightArrowUnicodeStr = getEmojiByUnicode(rightArrowunicode);
        profilePictureImgView = (ImageView) view.findViewById(R.id.profile_picture);

        likesCount = (AvatarTextView) view.findViewById(R.id.video_like_count_text);
        commentCount = (AvatarTextView) view.findViewById(R.id.video_comment_count_text);
        postDescTxt = (AvatarTextView) view.findViewById(R.id.video_desc);

        postDate = (AvatarTextView) view.findViewById(R.id.txtViewPostDate);

        horizontalProgress = (ProgressBar) view.findViewById(R.id.progressBarHorizontal);

        likeImage = (SparkButton) view.findViewById(R.id.like_video);
        // Taps on the like button reach onLikeButtonClicked through onEvent; the animation
        // callbacks do nothing.
        likeImage.setEventListener(new SparkEventListener() {
            @Override
            public void onEvent(ImageView button, boolean buttonState) {
                onLikeButtonClicked();
            }

            @Override
            public void onEventAnimationEnd(ImageView button, boolean buttonState) {

            }

            @Override
            public void onEventAnimationStart(ImageView button, boolean buttonState) {
            }
        });


        shareImgButton = (ImageView) view.findViewById(R.id.share_video);
        rebound_video = (ImageView) view.findViewById(R.id.rebound_video);
        commentImageView = (ImageView) view.findViewById(R.id.img_comment_video);
        moreOptionsButton = (ImageView) view.findViewById(R.id.more_video_options_imageview);
        playImg = (ImageView) view.findViewById(R.id.imgPlay);
        videoTittle = (AvatarTextView) view.findViewById(R.id.video_tittle);
        braranoAvatar = (BraranoAvatar) activity.getApplication();

        // Starting value only; each bind() replaces it with the flag the adapter passes.
        isVideAutoPlay = new PreferenceStore(activity).getVideoAutoPlayStatus();

        if(braranoAvatar != null){
            // Registers this holder with the feed item observer while its row is attached, so each
            // notification reaches update(), which pauses playback.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    braranoAvatar.getFeedItemObserver().addObserver(VideoFeedPreviewHolder.this);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    braranoAvatar.getFeedItemObserver().deleteObserver(VideoFeedPreviewHolder.this);
                }
            });
        }

        // Two colour resources give the top and bottom of the shutter gradient.
        int[] colorsArray = new int[2];
        colorsArray[0] = ContextCompat.getColor(context, R.color.feed_bg_top);
        colorsArray[1] = ContextCompat.getColor(context, R.color.feed_bg_bottom);

        // Gradient shown behind the video while it is not playing
        shutterBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorsArray);

        // Square corners, so the gradient fills the shutter edge to edge.
        shutterBackground.setCornerRadius(0f);


    }

    /**
     * Character.toChars gives one char for a code point in the Basic Multilingual Plane and a
     * surrogate pair above it, so the result has length one or two.
     */
    private String getEmojiByUnicode(int unicode) {
        return new String(Character.toChars(unicode));
    }

    /**
     * Toggles the like on the bound item: the stored like flag picks add ("A") or remove ("R"),
     * the listener is told, the button state changes, and the count moves by one and is written to
     * both the label and the item. For example a count of "12" with like flag "0" becomes "13"
     * with flag "1". bind() must have run first, and the count must parse as an integer or
     * parseInt throws NumberFormatException.
     */
    private void onLikeButtonClicked() {


        int likes = Integer.parseInt(videoFeedObject.getLikesCount());

        if (videoFeedObject.getMyLike().equals("0")) {
            videoFeedListener.updateVideoFeedLike(videoFeedObject.getPostId(), "A");
            likeImage.setActiveImage(R.drawable.like_fill);
            likeImage.setChecked(true);
            likeImage.playAnimation();


            likes = likes + 1;
            videoFeedObject.setMyLike("1");

        } else {
            videoFeedListener.updateVideoFeedLike(videoFeedObject.getPostId(), "R");
            likeImage.setInactiveImage(R.drawable.like_unfill);
            likeImage.setChecked(false);

            likes = likes - 1;
            videoFeedObject.setMyLike("0");

        }


        // Forces a redraw so the new image and checked state appear at once.
        likeImage.invalidate();

        countStr = getCountStr(String.valueOf(likes));

        likesCount.setText(countStr);
        videoFeedObject.setLikesCount(String.valueOf(likes));


    }

    /**
     * Wraps the number in the R.string.space resource on each side, for both the first display in
     * bind and the updated counts after a toggle.
     */
    private String getCountStr(String count) {
        return context.getString(R.string.space) + count + context.getString(R.string.space);
    }

    /**
     * Fills the row from one feed item and stores the auto-play flag. The cast throws
     * ClassCastException if obj is not a VideoFeedObject, and mediaUri, set at the end, is what
     * initialize() later builds the helper from.
     */
    public void bind(RecyclerView.Adapter adapter, Object obj, boolean isVideoplay) {
        videoFeedObject = (VideoFeedObject) obj;

        Log.d("VIDEO_FEED ", videoFeedObject.getPostId() +"");

        this.isVideAutoPlay = isVideoplay;

        String profileUrl = videoFeedObject.getProfilePictureUrl();
        // A null or empty URL falls back to the placeholder drawable; otherwise the picture loads
        // at 36 by 36 pixels through CircleTransform, with Glide caching to disk.
        if (profileUrl != null && !"".equals(profileUrl)) {
            Glide.with(context).load(videoFeedObject.getProfilePictureUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL).
                    override(36, 36)
                    .transform(new CircleTransform(context)).into(profilePictureImgView);
        } else {
            Glide.with(context).load(R.drawable.feed_profile_ph)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(profilePictureImgView);
        }

        countStr = getCountStr(String.valueOf(videoFeedObject.getLikesCount()));
        likesCount.setText(countStr);
        commentCount.setText(videoFeedObject.getCommentsCount());
        String postTittle = videoFeedObject.getPostTittle();

        // Splits the trimmed title on runs of whitespace, so "Nice  #beach day" gives three words.
        // An empty title gives one empty word and takes the one-word branch; a null title throws
        // here.
        String[] items = postTittle.trim().split("\\s+");

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(0xFF00FF00); // Changes this drawbale to use a single color instead of a gradient
        gd.setStroke(1, 0xFF000000);

        // Recycled rows still hold the caption view from their previous item, so it is removed
        // before the new one is added.
        descriptionLayout.removeAllViews();

        // The caption is rebuilt as a fresh TextView on each bind: white, 14sp, at most two lines,
        // ending in an ellipsis.
        TextView tv2 = new TextView(context);
        tv2.setTextColor(Color.WHITE);
        tv2.setTextSize(14);
        tv2.setEllipsize(TextUtils.TruncateAt.END);
        tv2.setMaxLines(2);
        tv2.setShadowLayer(0.01f, -2, 2, Color.GRAY);


        // Hashtag words are red and open a search when clicked
        if (items.length == 1) {
            SpannableString ss1 = new SpannableString(items[0]);

            if (items[0].startsWith("#")) {
                MyClickableSpan clickableSpan = new MyClickableSpan(items[0]);
                ss1.setSpan(clickableSpan, 0, items[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
                ss1.setSpan(foregroundColorSpan, 0, items[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.WHITE);
                ss1.setSpan(foregroundColorSpan, 0, items[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv2.append(ss1);
            tv2.append(" ");

        } else {
            // Each word becomes its own span string followed by a space. For "Nice #beach" the
            // text is "Nice #beach " with only "#beach" red and clickable; the one-word branch
            // above does the same for a single word.
            for (int i = 0; i < items.length; i++) {
                SpannableString ss1 = new SpannableString(items[i]);

                if (items[i].startsWith("#")) {
                    MyClickableSpan clickableSpan = new MyClickableSpan(items[i]);
                    ss1.setSpan(clickableSpan, 0, items[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
                    ss1.setSpan(foregroundColorSpan, 0, items[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.WHITE);
                    ss1.setSpan(foregroundColorSpan, 0, items[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tv2.append(ss1);
                tv2.append(" ");

            }
        }

        // LinkMovementMethod lets taps reach the ClickableSpans; without it the hashtags would not
        // respond.
        tv2.setMovementMethod(LinkMovementMethod.getInstance());

        descriptionLayout.addView(tv2);

        postDate.setText(videoFeedObject.getPostDate());


        // A recycled row still shows the previous item's state, so the like and favourite
        // indicators are reset from the item; any value other than "0" counts as set.
        if (videoFeedObject.getMyLike().equals("0")) {
            likeImage.setChecked(false);
        } else {
            likeImage.setChecked(true);

        }

        if (videoFeedObject.getMyFavourite().equals("0")) {
            favouriteImage.setImageResource(R.drawable.favourite_unfill);
        } else {
            favouriteImage.setImageResource(R.drawable.favourite_fill);

        }

        // Listeners are attached again on every bind; onClick reads whichever item is bound at tap
        // time. The options button also carries the item as its tag for the more-options call.
        likesCount.setOnClickListener(this);
        favouriteImage.setOnClickListener(this);
        moreOptionsButton.setOnClickListener(this);
        moreOptionsButton.setTag(videoFeedObject);
        shareImgButton.setOnClickListener(this);
        rebound_video.setOnClickListener(this);
        commentImageView.setOnClickListener(this);
        profilePictureImgView.setOnClickListener(this);

        // With auto-play off, the play icon is shown and clickable. Otherwise the icon is hidden
        // and the shutter gets the gradient.
        isPaused = false;
        if (!isVideoplay) {

            playImg.setVisibility(View.VISIBLE);
            playImg.setOnClickListener(this);


        } else {
            videoView.shutterView.setBackground(shutterBackground);

            playImg.setVisibility(View.GONE);
        }

        // Items flagged "1" play from the playlist URL built by getHlsUrl; any other value plays
        // the path as given. A null flag throws here.
        is_HLS = videoFeedObject.getIs_Hls();
        videoTittle.setText(videoFeedObject.getUserName());

        if (is_HLS.equals("1")) {
            mediaUri = Uri.parse(getHlsUrl(videoFeedObject.getVideoPath()));
        } else {
            mediaUri = Uri.parse(videoFeedObject.getVideoPath());
        }


    }

    /**
     * Replaces everything from the last dot with ".m3u8", so "videos/clip.mp4" becomes
     * "videos/clip.m3u8". A path with no dot makes lastIndexOf return -1 and substring throw
     * StringIndexOutOfBoundsException.
     */
    private String getHlsUrl(String videoPath) {
        int indexOfDot = videoPath.lastIndexOf(".");
        videoPath = videoPath.substring(0, indexOfDot);
        videoPath += ".m3u8";
        return videoPath;
    }


    /**
     * Toro asks for the view to attach the player to; the built-in controller is switched off each
     * time so taps reach the gesture handling set up in initialize().
     */
    @Override public @NonNull View getPlayerView() {
        videoView.setUseController(false);

        return videoView;
    }

    /**
     * Before initialize, or after release, there is no helper, so a new default PlaybackInfo is
     * returned.
     */
    @Override public @NonNull PlaybackInfo getCurrentPlaybackInfo() {
        return helper != null ? helper.getLatestPlaybackInfo() : new PlaybackInfo();
    }

    /**
     * Called by the Toro container before playback. It builds the helper only when none exists,
     * using the mediaUri from the latest bind, then restores the given playback info and registers
     * this holder for player events. Click and touch handling on the video view are set here too.
     */
    @Override public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {

        if (helper == null) {
            helper = new CustomExoPlayerViewHelper(container, this, mediaUri);
        }

        helper.initialize(playbackInfo);
        helper.addPlayerEventListener(this);

        // These two click listeners only write a log line.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("VIDEO_FEED", "video onClick ");

            }
        });

        videoView.exoShutterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("VIDEO_FEED", "exo video onClick ");

            }
        });

        // Double tap likes the video, single tap toggles playback
        videoView.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // A double tap runs the same toggle as the like button, so it can also remove
                    // an existing like.
                    onLikeButtonClicked();
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {

                    // A confirmed single tap pauses a playing video and, with auto-play off, shows
                    // the play icon. On a stopped video it resumes only when auto-play is on;
                    // otherwise the play icon has to be tapped.
                    if (isPlaying()) {
                        isPaused = true;
                        pause();
                        if(!isVideAutoPlay)
                        playImg.setVisibility(View.VISIBLE);
                    } else {
                        isPaused = false;
                        if (isVideAutoPlay) {
                            play();
                        }
                    }

                    return false;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return e.getAction() == MotionEvent.ACTION_DOWN;
                }
            });


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event goes to the detector and is reported as consumed, so the view's own
                // touch handling does not run.
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });


    }

    @Override public void play() {
        if (helper != null) helper.play();
    }

    @Override public void pause() {
        if (helper != null) {
            helper.pause();
        }
    }

    /**
     * False while no helper exists.
     */
    @Override public boolean isPlaying() {
        return helper != null && helper.isPlaying();
    }

    /**
     * Called when the container stops this player. With auto-play off the shutter is shown again.
     * The helper is then released and cleared, so the next initialize() builds a new one. The log
     * line reads videoFeedObject, so bind must have run.
     */
    @Override public void release() {
        if(!isVideAutoPlay)
        videoView.shutterView.setVisibility(View.VISIBLE);

        if (helper != null) {
            helper.release();
            helper = null;
        }
        Log.d("VF ","release "+videoFeedObject.getPostId());
    }

    /**
     * Toro polls this to choose which rows may play. A row qualifies once at least 65% of it is
     * visible in its parent: a visible fraction of 0.7 returns true, and 0.5 returns false. With
     * auto-play off, the shutter gradient covers a row below that mark and is hidden above it;
     * with auto-play on, the play icon is hidden.
     */
    @Override public boolean wantsToPlay() {

        double visibleAreaPer = ToroUtil.visibleAreaOffset(this, itemView.getParent());

        boolean wantToPlay = false;

        if (visibleAreaPer >= 0.65) {
            wantToPlay = true;
        }
        Log.d("VF wantsToPlay",wantToPlay + " "+ videoFeedObject.getPostId());


        if (!isVideAutoPlay) {
            if (!wantToPlay) {
                videoView.shutterView.setVisibility(View.VISIBLE);
                videoView.shutterView.setBackground(shutterBackground);

            } else {
                videoView.shutterView.setVisibility(View.GONE);
            }
        } else {
            playImg.setVisibility(View.INVISIBLE);
        }

        return wantToPlay;
    }

    /**
     * Dragging hides the progress bar. With auto-play off, any scroll state change shows the play
     * icon again.
     */
    @Override
    public void onContainerScrollStateChange(@NonNull Container container, int newState) {
        if (newState == android.support.v7.widget.RecyclerView.SCROLL_STATE_DRAGGING) {
            horizontalProgress.setVisibility(View.INVISIBLE);

        }
        if (!isVideAutoPlay) {
            playImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With auto-play off and nothing playing, buffering shows the play icon and hides the progress
     * bar.
     */
    @Override
    public void onBuffering() {
        Log.d("VF ","onBuffering "+ videoFeedObject.getPostId());

        if(! isVideAutoPlay) {
            if(!isPlaying()) {
                playImg.setVisibility(View.VISIBLE);
                horizontalProgress.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Once playback runs, the progress bar and both shutters are cleared. With auto-play off,
     * playback is paused at once while the play icon is still visible; a tap on the icon hides it
     * before calling play, so that playback carries on.
     */
    @Override
    public void onPlaying() {
        Log.d("VF ","onPlaying");
        horizontalProgress.setVisibility(View.INVISIBLE);
      videoView.exoShutterView.setBackground(null);

        videoView.shutterView.setVisibility(View.INVISIBLE);

        if(!isVideAutoPlay) {
            if(playImg.getVisibility() == View.VISIBLE){
                pause();
                horizontalProgress.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Toro orders players by adapter position, which is RecyclerView.NO_POSITION (-1) while the
     * holder has no position.
     */
    @Override
    public int getPlayerOrder() {
        return getAdapterPosition();
    }

    @Override
    public void onCompleted(@NonNull Container container, @NonNull ToroPlayer video) {
        // Restarts the finished player, so each video loops.
        video.play();
    }

    /**
     * Routes taps by view id. Several branches first pass a screen-label string resource to the
     * shared instance's startScreen, and each branch reads the item bound at tap time.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.favaourite_image) {
            if (activity != null) {
                BraranoAppSee appSee = BraranoAppSee.getInstance();
                appSee.startScreen(activity, activity.getResources().getString(R.string.feedpage_favourite));
            }
            // Works like the like toggle: "0" means not yet a favourite, the listener gets "A" or
            // "R", and the count moves by one and is stored back on the item. The count must parse
            // as an integer.
            int favouritetCount = Integer.parseInt(videoFeedObject.getFavouriteCount());
            if (videoFeedObject.getMyFavourite().equals("0")) {
                videoFeedListener.updateVideoFeedFavourite(videoFeedObject.getPostId(), "A");
                favouriteImage.setImageResource(R.drawable.favourite_fill);
                videoFeedObject.setMyFavourite("1");
                favouritetCount = favouritetCount + 1;
            } else {
                videoFeedListener.updateVideoFeedFavourite(videoFeedObject.getPostId(), "R");
                favouriteImage.setImageResource(R.drawable.favourite_unfill);
                videoFeedObject.setMyFavourite("0");
                favouritetCount = favouritetCount - 1;
            }
            videoFeedObject.setFavouriteCount(String.valueOf(favouritetCount));
        } else if (v.getId() == R.id.like_video) {

            if (activity != null) {
                BraranoAppSee appSee = BraranoAppSee.getInstance();
                appSee.startScreen(activity, activity.getResources().getString(R.string.feedpage_like));
            }
            // Same add-or-remove choice as onLikeButtonClicked, updating the icon, the flag and
            // the label by one.
            int likes = Integer.parseInt(videoFeedObject.getLikesCount());

            if (videoFeedObject.getMyLike().equals("0")) {
                videoFeedListener.updateVideoFeedLike(videoFeedObject.getPostId(), "A");
                likeImage.setActiveImage(R.drawable.like_fill);


                likes = likes + 1;
                videoFeedObject.setMyLike("1");

            } else {
                videoFeedListener.updateVideoFeedLike(videoFeedObject.getPostId(), "R");
                likeImage.setInactiveImage(R.drawable.like_unfill);

                likes = likes - 1;
                videoFeedObject.setMyLike("0");

            }
            countStr = getCountStr(String.valueOf(likes));

            likesCount.setText(countStr);


        } else if (v.getId() == R.id.more_video_options_imageview) {
            // The tag set in bind supplies the item, sent with the current adapter position.
            VideoFeedObject obj = (VideoFeedObject) moreOptionsButton.getTag();
            int position = this.getAdapterPosition();
            videoFeedListener.showMoreOptionMenu(obj, position);

        } else if (v.getId() == R.id.share_video) {
            videoFeedListener.showShareDialog(videoFeedObject);

        } else if (v.getId() == R.id.rebound_video) {

            if (activity != null) {
                BraranoAppSee appSee = BraranoAppSee.getInstance();
                appSee.startScreen(activity, activity.getResources().getString(R.string.feedpage_rebound));
            }
            // Opens the rebound screen with the item's animation id and owner id.
            Intent intent = new Intent(context, ReboundActivity.class);
            intent.putExtra("AnimationID", videoFeedObject.getAnimationId());
            intent.putExtra("UserID", videoFeedObject.getUserId());
            context.startActivity(intent);

        } else if (v.getId() == R.id.img_comment_video) {

            if (activity != null) {
                BraranoAppSee appSee = BraranoAppSee.getInstance();
                appSee.startScreen(activity, activity.getResources().getString(R.string.feedpage_comment));
            }
            ApplicationUtilities.monitor("COMMENT" + videoFeedObject.getUserId());
            // Started for a result with COMMENT_REQUEST_CODE, and the row's position goes under
            // KEY_POST_ITEM_POSITION. The cast below needs the context to be an Activity, as the
            // constructor already requires.
            Intent comment_intent = new Intent(context, CommentsActivity.class);
            comment_intent.putExtra("video_posted_by_user_id", videoFeedObject.getUserId());
            comment_intent.putExtra("post_id", videoFeedObject.getPostId());
            comment_intent.putExtra(KEY_POST_ITEM_POSITION, getAdapterPosition());
            comment_intent.putExtra("user_name", videoFeedObject.getUserName());
            comment_intent.putExtra("profile_pic_url", videoFeedObject.getProfilePictureUrl());
            ((Activity) context).startActivityForResult(comment_intent, COMMENT_REQUEST_CODE);

        } else if (v.getId() == R.id.imgPlay) {
            ApplicationUtilities.monitor("ISIS " + videoUrl);
            // Hiding the icon before play stops onPlaying from pausing again. With no helper yet,
            // the tap only hides the icon.
            playImg.setVisibility(View.INVISIBLE);
            if(helper != null){
                helper.play();
            }

            if (isPaused) {
                isPaused = false;

            }


        } else if (v.getId() == R.id.profile_picture) {
            if (activity != null) {
                BraranoAppSee appSee = BraranoAppSee.getInstance();
                appSee.startScreen(activity, activity.getResources().getString(R.string.feedpage_profile));
            }
            // Opens the poster's profile with their name, picture URL and id.
            Intent profileIntent = new Intent(context, UserProfileActivity.class);
            profileIntent.putExtra("user_name", videoFeedObject.getUserName());
            profileIntent.putExtra("profile_pic_url", videoFeedObject.getProfilePictureUrl());
            profileIntent.putExtra("user_id", videoFeedObject.getUserId());
            context.startActivity(profileIntent);
        } else if (v.getId() == R.id.video_like_count_text) {
            if (activity != null) {
                BraranoAppSee appSee = BraranoAppSee.getInstance();
                appSee.startScreen(activity, activity.getResources().getString(R.string.feedpage_like_count));
            }
            // With zero likes the method returns before any screen opens, though the screen label
            // has already been reported.
            int likeCount = Integer.parseInt(videoFeedObject.getLikesCount());
            if (likeCount == 0) {
                return;
            }
            Intent likesCount_intent = new Intent(context, VideoLikedUsersActivity.class);
            likesCount_intent.putExtra("like_count", videoFeedObject.getLikesCount());
            likesCount_intent.putExtra("post_id", videoFeedObject.getPostId());
            context.startActivity(likesCount_intent);
        }
    }

    /**
     * Starts the search screen with the tapped word, "#" included, as the title query, plus a flag
     * marking a hashtag search.
     */
    private void callSearchResult(String clicked) {
        Intent intent = new Intent(context, VideoSearchResultActivity.class);
        intent.putExtra("post_title", clicked);
        intent.putExtra("hashtag_clicked", true);
        context.startActivity(intent);
    }

    /**
     * Keeps its word and sends taps to callSearchResult. updateDrawState does not call super, so
     * the default link colour and underline are not applied and the red ForegroundColorSpan set
     * with it shows.
     */
    class MyClickableSpan extends ClickableSpan {
        String clicked;

        public MyClickableSpan(String clicked) {
            super();
            this.clicked = clicked;
        }

        @Override
        public void onClick(View widget) {
            callSearchResult(clicked);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Registers this holder for cache progress on the URL and returns the address the proxy cache
     * server serves it from.
     */
    private String getProxyUrl(String url) {

        HttpProxyCacheServer proxy = BraranoAvatar.getProxy(context);
        proxy.registerCacheListener(this, url);
        String proxyUrl = proxy.getProxyUrl(url);
        return proxyUrl;

    }

    @Override
    public void onCacheAvailable(File file, String url, int percentsAvailable) {

    }

    @Override
    public void onPaused() {
    }

    @Override
    public void update(Observable o, Object arg) {

        // With auto-play off, the play icon comes back once isPlaying reports false after the
        // pause.
        if (videoView != null) {

                pause();
                if(!isVideAutoPlay) {
                    if(!isPlaying()) {
                        playImg.setVisibility(View.VISIBLE);
                    }
                }
        }
    }

    @Override
    public void pauseVideo() {

    }

    /**
     * Same value as getPlayerOrder: the current adapter position, or -1 when there is none.
     */
    public int getSelectedIndex(){
        return  getAdapterPosition();
    }
}

/*
 * Plays one chat video from a URL passed in the launching intent, looping it with ExoPlayer inside
 * a custom video view. onCreate styles the shutter, reads the URL and title, then builds the
 * bandwidth meter and data source factory before creating and preparing the player, which needs
 * those fields. Taps on the view toggle playback through play, pause and isPlaying, which all read
 * the single player field and do nothing once onDestroy has released and cleared it. Player state
 * callbacks hide the loading indicator and the shutter once playback is ready.
 */
package com.brarano.avmessage.SpikaChat;

import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.ExoVideoPlayer.CustomExoVideoView;
import com.brarano.avmessage.R;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAppSee;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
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

public class ChatMessageVideoPreviewActivity extends AppCompatActivity implements Player.EventListener {
    private DefaultTrackSelector trackSelector;
    private CustomExoVideoView videoView;
    private SimpleExoPlayer player;
    private DataSource.Factory mediaDataSourceFactory;
    private BandwidthMeter bandwidthMeter;
    /**
     * Set to true in initVideoView and passed as the player's first playWhenReady, so playback
     * starts as soon as enough media is buffered.
     */
    private boolean shouldAutoPlay;
    private Timeline.Window window;
    private String strChatMessageVideoURL = null;
    private String strMessageTitle = null;
    private boolean isVideAutoPlay;
    private BraraNoLoadingIndicatorView braraNoLoadingIndicatorView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_message_video_preview);
        videoView=(CustomExoVideoView)findViewById(R.id.exoVideoViewChatMessage);
        videoView.setControllerAutoShow(false);
        // The shutter covers the video surface until onPlayerStateChanged sees the ready state and
        // hides it.
        videoView.shutterView.setVisibility(View.VISIBLE);
        // If building the gradient runs out of memory, the error is caught here and the shutter
        // keeps its existing background while the activity carries on.
        try {

            int[] colors = {ContextCompat.getColor(this, R.color.feed_bg_top), ContextCompat.getColor(this,R.color.feed_bg_bottom)};
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,colors);
            gradientDrawable.setCornerRadius(0f);
            videoView.exoShutterView.setBackground(gradientDrawable);
        } catch (OutOfMemoryError e){
            e.printStackTrace();
            System.gc();
        }
        PreferenceStore preferenceStore=new PreferenceStore(this);
        isVideAutoPlay=preferenceStore.getVideoAutoPlayStatus();
        braraNoLoadingIndicatorView=(BraraNoLoadingIndicatorView)findViewById(R.id.animatedLoading);
        braraNoLoadingIndicatorView.setIndicatorColor(getResources().getColor(R.color.darkish_pink));
        // Without extras both strings stay null, and the header is set up only when a title was
        // passed.
        if (getIntent().getExtras()!=null) {
            strChatMessageVideoURL=getIntent().getStringExtra("MessageVideoURL");
            strMessageTitle=getIntent().getStringExtra("MessageTitle");
        }
        if(strMessageTitle!=null){
            ApplicationUtilities.setUpHeaderLayout(ChatMessageVideoPreviewActivity.this,strMessageTitle,0,true,false);
        }
        // Clicks are swallowed; playback is toggled by the touch listener
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Order matters: initializePlayer reads bandwidthMeter and mediaDataSourceFactory, which
        // only initVideoView assigns.
        initVideoView();
        initializePlayer(this.strChatMessageVideoURL);

    }

    private void initVideoView() {
        shouldAutoPlay = true;
        bandwidthMeter = new DefaultBandwidthMeter();
        // The same meter is passed as the transfer listener, so bytes loaded through this factory
        // feed the bandwidth estimate used by the adaptive track selection built in
        // initializePlayer.
        mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "TaDaTime"), (TransferListener<? super DataSource>) bandwidthMeter);
        window = new Timeline.Window();
    }

    private void initializePlayer(String strVideoURL) {
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        videoView.setPlayer(player);
        // Loops the single media item instead of stopping at its end.
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        player.setPlayWhenReady(shouldAutoPlay);
        player.addListener(this);
        DefaultExtractorsFactory extractorsFactory= new DefaultExtractorsFactory();
        // Null handler and listener mean no load events from this source are reported to the
        // activity.
        MediaSource mediaSource= new ExtractorMediaSource(Uri.parse(strVideoURL), mediaDataSourceFactory, extractorsFactory, null, null);
        player.prepare(mediaSource);
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Consuming the down event is what makes the view receive the matching up
                    // event; returning false here would end the gesture before the toggle runs.
                    case MotionEvent.ACTION_DOWN:

                        return true;
                    // Toggles on release: with playWhenReady true it pauses and hides the loading
                    // indicator, otherwise it resumes, then falls through to return false.
                    case MotionEvent.ACTION_UP:

                        if (isPlaying()) {
                            pause();
                            if(braraNoLoadingIndicatorView!=null){
                                braraNoLoadingIndicatorView.smoothToHide();
                            }
                        } else {
                            play();
                        }
                        break;
                    default:
                        break;
                }

                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before release so no more callbacks reach this finishing
        // activity, and clearing the field turns play and pause into no-ops.
        if (player != null) {
            player.removeListener(this);
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    public void onHeaderBackClick(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(braraNoLoadingIndicatorView!=null){
            braraNoLoadingIndicatorView.smoothToHide();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses; the player stays prepared, and onResume does not restart it, so the user
        // taps the view to continue.
        if(player!=null) {
            if (isPlaying()) {
                pause();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        BraranoAppSee.getInstance().startScreen(ChatMessageVideoPreviewActivity.this,getResources().getString(R.string.video_preview));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The cases compare against ExoPlayer's numeric playback states directly.
        switch (playbackState) {

            // State 3 is ExoPlayer's ready state: the player can render from its current position,
            // so the indicator is hidden and the shutter is made invisible to reveal the video.
            case 3:
                if(braraNoLoadingIndicatorView!=null){
                    braraNoLoadingIndicatorView.smoothToHide();
                }
                videoView.shutterView.setVisibility(View.INVISIBLE);
                break;
            // State 4 is ExoPlayer's ended state; play sets playWhenReady back to true.
            case 4:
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
     * Only requests playback; actual rendering waits until the player has buffered enough.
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
     * Reports the requested state rather than actual rendering, so it returns true while still
     * buffering after play, and false once the player is released.
     */
    public boolean isPlaying() {
        if (player != null) {
            return player.getPlayWhenReady();
        }
        return false;
    }


}

/*
 * Wraps one SimpleExoPlayer for a single media URI inside a Toro list item. initialize creates the
 * player only when none exists, attaches it to the item's CustomExoVideoView and prepares an
 * extractor source; with a player already present it only seeks. stateListener turns the player's
 * state changes into ToroPlayer callbacks for each added listener. release detaches and frees the
 * player and saves its position in playbackInfo, so the next initialize resumes there. It also
 * drops all listeners, so they must be added again after every release.
 */
package com.brarano.avmessage.ExoVideoPlayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Plays one media URI for a ToroPlayer whose player view is a CustomExoVideoView. initialize
 * builds and prepares a SimpleExoPlayer (paused, at the given resume position), play and pause
 * start and stop it, and release frees it while keeping the position for the next initialize.
 * Added event listeners hear buffering, playing, paused and completed.
 */
public class CustomExoPlayerViewHelper {

    private final Container container;
    private final ToroPlayer toroPlayer;
    private final Uri mediaUri;
    private final CustomExoVideoView playerView;
    /**
     * Copy-on-write, so listeners can be added or cleared while stateListener is iterating the
     * set. A listener added twice is held once.
     */
    private final CopyOnWriteArraySet<ToroPlayer.EventListener> eventListeners = new CopyOnWriteArraySet<>();
    /**
     * Resume point owned by this helper. It is filled from initialize's argument and by release,
     * and it is read whenever no player exists.
     */
    private final PlaybackInfo playbackInfo = new PlaybackInfo();
    /**
     * Null before initialize and after release; every playback method checks it first.
     */
    private SimpleExoPlayer player;

    private final Player.EventListener stateListener = new Player.EventListener() {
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
            // Every listener gets the same callback for a state. STATE_IDLE has no case, so
            // nothing is sent for it. For example, READY with playWhenReady false gives onPaused.
            for (ToroPlayer.EventListener listener : eventListeners) {
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        listener.onBuffering();
                        break;
                    case Player.STATE_READY:
                        if (playWhenReady) {
                            listener.onPlaying();
                        } else {
                            listener.onPaused();
                        }
                        break;
                    case Player.STATE_ENDED:
                        listener.onCompleted(container, toroPlayer);
                        break;
                }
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
    };

    public CustomExoPlayerViewHelper(Container container, ToroPlayer toroPlayer, Uri mediaUri) {
        this.container = container;
        this.toroPlayer = toroPlayer;
        this.mediaUri = mediaUri;
        // The player view must be a CustomExoVideoView; any other type fails this cast when the
        // helper is built.
        this.playerView = (CustomExoVideoView) toroPlayer.getPlayerView();
    }

    /**
     * Prepares the media, paused. A non-null playbackInfo with a known position sets where
     * playback starts.
     */
    public void initialize(PlaybackInfo playbackInfo) {
        // A null argument keeps the stored resume point, such as the one saved by an earlier
        // release.
        if (playbackInfo != null) {
            this.playbackInfo.setResumeWindow(playbackInfo.getResumeWindow());
            this.playbackInfo.setResumePosition(playbackInfo.getResumePosition());
        }
        // The player is built only once per lifetime; a second initialize before release just
        // seeks again.
        if (player == null) {
            Context context = container.getContext();
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            player = ExoPlayerFactory.newSimpleInstance(context,
                    new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter)));
            player.addListener(stateListener);
            // The view adds its own listeners to the player here, before prepare starts loading.
            playerView.setPlayer(player);
            // playWhenReady is never set here, so the player stays paused until play is called.
            player.prepare(new ExtractorMediaSource(mediaUri,
                    new DefaultDataSourceFactory(context, Util.getUserAgent(context, "TaDaTime"), bandwidthMeter),
                    new DefaultExtractorsFactory(), null, null));
        }
        // Seeks only when a position is known; TIME_UNSET leaves playback at the start.
        if (this.playbackInfo.getResumePosition() != PlaybackInfo.TIME_UNSET) {
            player.seekTo(this.playbackInfo.getResumePosition());
        }
    }

    public void addPlayerEventListener(ToroPlayer.EventListener listener) {
        eventListeners.add(listener);
    }

    /**
     * The current position while a player exists, otherwise the one kept at release.
     */
    public PlaybackInfo getLatestPlaybackInfo() {
        if (player != null) {
            // The window is always reported as 0, which matches the single-source setup.
            return new PlaybackInfo(0, player.getCurrentPosition());
        }
        return new PlaybackInfo(playbackInfo.getResumeWindow(), playbackInfo.getResumePosition());
    }

    /**
     * Starts playback, from the beginning again if the media had ended.
     */
    public void play() {
        // play, pause and isPlaying do nothing, or report false, before initialize and after
        // release.
        if (player != null) {
            // In the ENDED state, setting playWhenReady alone does not restart playback, so the
            // player is sent back to 0 first.
            if (player.getPlaybackState() == Player.STATE_ENDED) {
                player.seekTo(0);
            }
            player.setPlayWhenReady(true);
        }
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    public boolean isPlaying() {
        // Reports the wish to play, so it is also true while buffering or after the media has
        // ended.
        return player != null && player.getPlayWhenReady();
    }

    public void release() {
        if (player != null) {
            playbackInfo.setResumeWindow(0);
            // The position is read before release, because the player cannot be asked once it is
            // freed.
            playbackInfo.setResumePosition(player.getCurrentPosition());
            // Detaching the view first makes it drop its listeners and its surface from this
            // player.
            playerView.setPlayer(null);
            player.removeListener(stateListener);
            player.release();
            player = null;
        }
        // Runs even without a player, so listeners never outlive a release.
        eventListeners.clear();
    }
}

// Stand-in for ExoPlayer 2.5's Player: the player interface, its states, repeat modes and event
// listener.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int REPEAT_MODE_OFF = 0;
    /**
     * Only OFF and ONE are declared here; ExoPlayer's Player also has REPEAT_MODE_ALL.
     */
    int REPEAT_MODE_ONE = 1;

    interface EventListener {
        void onTimelineChanged(Timeline timeline, Object manifest);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onRepeatModeChanged(int repeatMode);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();

        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);
    }

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    int getPlaybackState();

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void setRepeatMode(int repeatMode);

    void seekTo(long positionMs);

    long getCurrentPosition();

    void release();
}

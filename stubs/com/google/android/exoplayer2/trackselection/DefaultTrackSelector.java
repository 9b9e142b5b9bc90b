// Stand-in for ExoPlayer 2's DefaultTrackSelector: the stand-in player leaves track choice to
// android.media.MediaPlayer.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}

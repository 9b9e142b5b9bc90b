// Stand-in for ExoPlayer 2's TrackSelection: a selected track; the stand-in player leaves track
// choice to android.media.MediaPlayer.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}

// Stand-in for ExoPlayer 2's AdaptiveTrackSelection: bandwidth-adaptive track choice, left to
// android.media.MediaPlayer by the stand-in player.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public abstract class AdaptiveTrackSelection implements TrackSelection {

    public static final class Factory implements TrackSelection.Factory {
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}

// Stand-in for ExoPlayer 2's Timeline: the structure of the media being played. The
// MediaPlayer-based stand-in player has no timeline; only Window objects are made.
package com.google.android.exoplayer2;

public abstract class Timeline {

    public static final class Window {
    }
}

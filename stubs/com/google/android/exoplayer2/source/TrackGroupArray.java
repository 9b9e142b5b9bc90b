// Stand-in for ExoPlayer 2's TrackGroupArray: the tracks of the media; the stand-in player reports
// none.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}

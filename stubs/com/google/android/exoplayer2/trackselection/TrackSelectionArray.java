// Stand-in for ExoPlayer 2's TrackSelectionArray: the selected tracks; the stand-in player reports
// none.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}

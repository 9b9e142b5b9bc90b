// Stand-in for ExoPlayer 2's PlaybackParameters: playback speed and pitch.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}

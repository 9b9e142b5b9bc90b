// Stand-in for ExoPlayer 2's ExtractorsFactory: the container formats a source can read; the
// stand-in player leaves this to android.media.MediaPlayer.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}

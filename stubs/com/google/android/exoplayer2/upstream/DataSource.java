// Stand-in for ExoPlayer 2's DataSource: where media bytes are read from; the stand-in player lets
// android.media.MediaPlayer read them.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}

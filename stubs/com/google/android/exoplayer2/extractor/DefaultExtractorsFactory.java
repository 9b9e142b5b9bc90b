// Stand-in for ExoPlayer 2's DefaultExtractorsFactory: all formats that android.media.MediaPlayer
// reads.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}

// Stand-in for ExoPlayer 2's TransferListener: observes data transfers of a source of type S.
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {
}

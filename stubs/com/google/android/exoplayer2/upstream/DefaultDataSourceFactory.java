// Stand-in for ExoPlayer 2's DefaultDataSourceFactory: local and network sources; the stand-in
// player lets android.media.MediaPlayer open them.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener<? super DataSource> listener) {
    }
}

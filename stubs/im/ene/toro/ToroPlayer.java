// Stand-in for toro 3's ToroPlayer: a view holder that a Container can play.
package im.ene.toro;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

public interface ToroPlayer {

    @NonNull View getPlayerView();

    @NonNull PlaybackInfo getCurrentPlaybackInfo();

    void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo);

    void play();

    void pause();

    boolean isPlaying();

    void release();

    boolean wantsToPlay();

    int getPlayerOrder();

    void onContainerScrollStateChange(@NonNull Container container, int newState);

    interface EventListener {
        void onBuffering();

        void onPlaying();

        void onPaused();

        void onCompleted(@NonNull Container container, @NonNull ToroPlayer player);
    }
}

// Stand-in for toro 3's Container (im.ene.toro.widget): a RecyclerView that initializes the
// ToroPlayer holders attached to it, and whenever scrolling stops (or its children or selector
// change) plays those its PlayerSelector picks among the ones that want to play, pausing the rest.
// Detached players are released, their PlaybackInfo kept for when they come back.
package im.ene.toro.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import im.ene.toro.PlayerSelector;
import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Container extends RecyclerView {
    private final List<ToroPlayer> players = new ArrayList<>();
    private final SparseArray<PlaybackInfo> playbackInfos = new SparseArray<>();
    private PlayerSelector playerSelector = PlayerSelector.DEFAULT;

    private final Runnable updatePlayback = new Runnable() {
        @Override
        public void run() {
            updatePlayback();
        }
    };

    /**
     * Only the constructor that layout inflation calls is given here; toro's Container also has
     * one that takes just a Context and one that adds a default style attribute.
     */
    public Container(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayerSelector(PlayerSelector playerSelector) {
        if (this.playerSelector == playerSelector) {
            return;
        }
        this.playerSelector = playerSelector;
        updatePlayback();
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder instanceof ToroPlayer) {
            attach((ToroPlayer) holder);
        }
    }

    @Override
    public void onChildDetachedFromWindow(View child) {
        super.onChildDetachedFromWindow(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder instanceof ToroPlayer) {
            detach((ToroPlayer) holder);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        for (ToroPlayer player : new ArrayList<>(players)) {
            player.onContainerScrollStateChange(this, state);
        }
        if (state == SCROLL_STATE_IDLE) {
            updatePlayback();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = getChildViewHolder(getChildAt(i));
            if (holder instanceof ToroPlayer) {
                attach((ToroPlayer) holder);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(updatePlayback);
        for (ToroPlayer player : new ArrayList<>(players)) {
            detach(player);
        }
        super.onDetachedFromWindow();
    }

    private void attach(ToroPlayer player) {
        if (players.contains(player)) {
            return;
        }
        players.add(player);
        PlaybackInfo info = playbackInfos.get(player.getPlayerOrder());
        player.initialize(this, info != null ? info : new PlaybackInfo());
        removeCallbacks(updatePlayback);
        post(updatePlayback);
    }

    private void detach(ToroPlayer player) {
        if (!players.remove(player)) {
            return;
        }
        playbackInfos.put(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
        if (player.isPlaying()) {
            player.pause();
        }
        player.release();
    }

    private void updatePlayback() {
        if (getScrollState() != SCROLL_STATE_IDLE) {
            return;
        }
        List<ToroPlayer> candidates = new ArrayList<>();
        for (ToroPlayer player : players) {
            if (player.wantsToPlay()) {
                candidates.add(player);
            }
        }
        Collections.sort(candidates, new Comparator<ToroPlayer>() {
            @Override
            public int compare(ToroPlayer a, ToroPlayer b) {
                return a.getPlayerOrder() - b.getPlayerOrder();
            }
        });
        Collection<ToroPlayer> toPlay = playerSelector.select(this, candidates);
        for (ToroPlayer player : players) {
            if (!toPlay.contains(player) && player.isPlaying()) {
                player.pause();
            }
        }
        for (ToroPlayer player : toPlay) {
            if (!player.isPlaying()) {
                player.play();
            }
        }
    }
}

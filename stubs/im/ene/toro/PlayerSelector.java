// Stand-in for toro 3's PlayerSelector: picks, from the players that want to play (in player
// order), those that a Container plays. DEFAULT picks the first, NONE none.
package im.ene.toro;

import android.support.annotation.NonNull;

import im.ene.toro.widget.Container;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public interface PlayerSelector {

    @NonNull Collection<ToroPlayer> select(@NonNull Container container, @NonNull List<ToroPlayer> items);

    PlayerSelector DEFAULT = new PlayerSelector() {
        @NonNull
        @Override
        public Collection<ToroPlayer> select(@NonNull Container container, @NonNull List<ToroPlayer> items) {
            return items.isEmpty() ? Collections.<ToroPlayer>emptyList() : Collections.singletonList(items.get(0));
        }
    };

    PlayerSelector NONE = new PlayerSelector() {
        @NonNull
        @Override
        public Collection<ToroPlayer> select(@NonNull Container container, @NonNull List<ToroPlayer> items) {
            return Collections.emptyList();
        }
    };
}

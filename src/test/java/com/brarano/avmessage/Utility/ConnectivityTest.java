/*
 * Simulates the network dropping and returning while the feed is open, and checks which alert
 * texts appear in its window. Connectivity changes are made by rewriting the active and per-type
 * network info in Robolectric's ConnectivityManager shadow. Every registered NetworkCallback is
 * then called by hand, so the app sees the event. The second test hides and resumes the app and
 * asks the server how user 2 sees user 1's online flag. `feed`, `idle` and `server` come from
 * other test classes.
 */
package com.brarano.avmessage.Utility;

import android.app.Instrumentation;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.brarano.avmessage.Fragment.AddMusicToLibraryDialogFragment;
import com.brarano.avmessage.VideoFeed.AvatarVideoFeedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.feed;
import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.idle;
import static com.brarano.avmessage.Notification.NotificationTest.server;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Connectivity alerts and the online status that other users see. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    @Test
    public void losingTheNetworkShowsTheAlertAndItsReturnSaysSo() {
        AvatarVideoFeedActivity feed = feed();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager connectivity = shadowOf(manager);
        // Keeps the connected info so it can be put back after the loss.
        NetworkInfo connected = manager.getActiveNetworkInfo();
        // A Wi-Fi info in DISCONNECTED state becomes the active one and mobile is removed, so
        // every way of asking for a network sees none.
        NetworkInfo none = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        connectivity.setActiveNetworkInfo(none);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, none);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Loops over a copy so a callback that registers or unregisters does not disturb the
        // iteration.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(connectivity.getNetworkCallbacks())) {
            callback.onLost(manager.getActiveNetwork());
        }
        idle(300);
        // The full list of texts is the failure message, showing what was on screen instead.
        assertTrue(texts(feed).toString(), texts(feed).contains("No internet connection"));

        connectivity.setActiveNetworkInfo(connected);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(connectivity.getNetworkCallbacks())) {
            callback.onAvailable(manager.getActiveNetwork());
        }
        idle(300);
        assertTrue(texts(feed).toString(), texts(feed).contains("Internet Connected"));
    }

    @Test
    public void anotherUserSeesTheUserGoOfflineWhenTheAppIsHiddenAndBackWhenItReturns() throws Exception {
        AvatarVideoFeedActivity feed = feed();
        // TRIM_MEMORY_UI_HIDDEN is the level the system sends when the app's UI leaves the screen;
        // within 1.5 s user 1 must read as offline.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        idle(1500);
        assertTrue(onlineAsLeoSees().contains("\"isonline\": \"0\""));

        // Pausing and resuming the feed counts as coming back, after which the flag must read "1"
        // again.
        new Instrumentation().callActivityOnPause(feed);
        new Instrumentation().callActivityOnResume(feed);
        idle(1500);
        assertTrue(onlineAsLeoSees().contains("\"isonline\": \"1\""));
    }

    /**
     * Requests user 1's profile counts as viewer 2 and returns the raw reply text, so the checks
     * match the reply's exact spacing, e.g. `"isonline": "0"`.
     */
    private static String onlineAsLeoSees() throws Exception {
        return server("/api/other_profile_counts", "{\"user_id\":\"1\",\"curuser_id\":\"2\"}");
    }

    /**
     * Collects the text of every TextView in the feed's decor view, so alerts drawn outside the
     * activity's content are found too.
     */
    private static List<String> texts(AvatarVideoFeedActivity feed) {
        List<String> texts = new ArrayList<>();
        for (TextView view : AddMusicToLibraryDialogFragment.findViewsWithType(feed.getWindow().getDecorView(), TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }
}

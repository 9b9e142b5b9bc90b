/*
 * Drives the avatar home screen under Robolectric and checks what it shows against the server's
 * own replies. openAvatarHome signs in, launches to the feed, clicks the view described as "Home"
 * and waits on the new screen. waitFor then runs the looper until the carousel is filled and lays
 * the list out, so tap can find its rows. post, serverAvatars and defaultAvatarId read the server
 * state that the app must agree with, and both tests return the server's default avatar to what it
 * was before they ran.
 */
package com.brarano.avmessage.Home;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.brarano.avmessage.R;
import com.brarano.avmessage.Tour;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.VideoFeed.AvatarVideoFeedActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The avatar home (DefaultAvatarActivity), reached from the feed's home button. */
@RunWith(RobolectricTestRunner.class)
public class AvatarHomeTest {

    /** Signs in, opens the app from its launcher and taps the feed's home button. */
    public static DefaultAvatarActivity openAvatarHome() {
        Tour.signIn();
        Activity feed = new Tour().launch(4);
        assertEquals(AvatarVideoFeedActivity.class, feed.getClass());
        ArrayList<View> home = new ArrayList<>();
        // FIND_VIEWS_WITH_CONTENT_DESCRIPTION matches the content description, not visible text.
        // If no view matches, get(0) throws IndexOutOfBoundsException and the test fails there.
        feed.getWindow().getDecorView().findViewsWithText(home, "Home", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        home.get(0).performClick();
        // The cast throws ClassCastException if the screen started next is not the avatar home.
        DefaultAvatarActivity avatarHome = (DefaultAvatarActivity) Tour.moveOn(feed, 3000);
        // Two avatars is the least the first test needs, since it taps positions 0 and 1.
        waitFor(avatarHome, 2);
        return avatarHome;
    }

    /** Runs the looper until the carousel holds at least the given number of avatars. */
    public static RecyclerView waitFor(Activity activity, int avatars) {
        // At most 100 rounds of 100 ms of looper time, about ten seconds, before the
        // AssertionError below.
        for (int i = 0; i < 100; i++) {
            RecyclerView list = activity.findViewById(R.id.recycler_view_avatarlist);
            // The list counts as ready only when it has an adapter, holds enough items and the
            // launch screen is gone.
            if (list.getAdapter() != null && list.getAdapter().getItemCount() >= avatars
                    && activity.findViewById(R.id.unityLaunchScreen).getVisibility() == View.GONE) {
                // The list is measured at exactly 1080 by 300 and laid out by hand so that it
                // creates its child rows. Without that step, getChildAt in tap finds no row.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 300);
                return list;
            }
            Tour.waitForNextScreen(100);
        }
        throw new AssertionError("the avatars did not show");
    }

    /**
     * Sends a down and then an up event at the centre of a child row. getChildAt counts laid-out
     * children, so the index equals the adapter position only while the list is unscrolled.
     * Example: a row with left 360 and width 360 gets x = 360 + 180 = 540.
     */
    public static void tap(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event is stamped 50 ms after the down, so the pair reads as a short tap rather
        // than a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Asks the stand-in server directly, as the app would. */
    public static JSONObject post(String path, JSONObject request) throws Exception {
        // The base address comes from the system property brarano.server, with a local address as
        // the fallback.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("brarano.server", "http://127.0.0.1:8765") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            // The body is written first. getInputStream then sends the request and reads the
            // reply, and it throws IOException on an error status.
            out.write(request.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes the whole body a single token. An empty body makes next()
            // throw NoSuchElementException.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    public static JSONArray serverAvatars(String userId) throws Exception {
        // Reads the path response, then avatarlist, in the reply. getJSONObject and getJSONArray
        // throw JSONException if either key is missing.
        return post("/api/default_avatar", new JSONObject().put("user_id", userId)).getJSONObject("response").getJSONArray("avatarlist");
    }

    public static String defaultAvatarId(String userId) throws Exception {
        JSONArray avatars = serverAvatars(userId);
        for (int i = 0; i < avatars.length(); i++) {
            // is_default is compared as the string "1", and the first match wins. If no avatar
            // matches, the method returns null.
            if ("1".equals(avatars.getJSONObject(i).getString("is_default"))) {
                return avatars.getJSONObject(i).getString("avatar_id");
            }
        }
        return null;
    }

    @Test
    public void tappingAnAvatarOfTheHomeCarouselMakesItTheDefault() throws Exception {
        DefaultAvatarActivity home = openAvatarHome();
        JSONArray avatars = serverAvatars("1");
        String before = defaultAvatarId("1");
        int old = 0;
        // Finds the carousel index of the current default. Example: if the default is the third
        // avatar, old ends at 2.
        while (!before.equals(avatars.getJSONObject(old).getString("avatar_id"))) {
            old++;
        }
        // Any index other than old will do. With old = 2, other is 0; with old = 0, other is 1.
        int other = old == 0 ? 1 : 0;

        // The other avatar is tapped first and the old one second, so the second pass puts the
        // server's default back as it was.
        for (int position : new int[] {other, old}) {
            tap(waitFor(home, 2), position);
            // Gives the app 1500 ms to send the change and tell the engine before the checks run.
            Tour.waitForNextScreen(1500);
            String id = avatars.getJSONObject(position).getString("avatar_id");
            assertEquals(id, defaultAvatarId("1"));
            // The app's local preference copy must hold the same avatar as the server.
            assertEquals(id, new JSONObject(new PreferenceStore(home).getDefAvatarJSON()).getString("avatar_id"));
            assertEquals(id, shownAvatarId());
            AvatarEditorTest.clickText(home, "Edit");
            // The Edit button must open the editor with the new default in the avatarID extra.
            assertEquals(id, Tour.waitForNextScreen(1000).getStringExtra("avatarID"));
        }
    }

    /** The avatar id of the last avatar that the engine was told to show (load_home or load_avatar). */
    private static String shownAvatarId() throws Exception {
        // Keeps the last message logged under the engine's tag that loads the home or an avatar.
        // Example: ".load_home({\"avatar_id\":\"7\"})" is cut to {"avatar_id":"7"}, which yields
        // "7".
        String shown = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (item.msg.contains(".load_home({") || item.msg.contains(".load_avatar({")) {
                shown = item.msg;
            }
        }
        return new JSONObject(shown.substring(shown.indexOf('{'), shown.lastIndexOf(')'))).getString("avatar_id");
    }

    @Test
    public void aSixthAvatarIsRefusedOnTheAvatarHome() throws Exception {
        String before = defaultAvatarId("1");
        java.util.List<String> added = new ArrayList<>();
        try {
            // Saves new avatars until the server holds five. Their ids are recorded so that the
            // finally block deletes only what this test added.
            while (serverAvatars("1").length() < 5) {
                added.add(post("/api/save_avatar", new JSONObject().put("user_id", "1").put("gender", "F")).getString("avatar_id"));
            }
            DefaultAvatarActivity home = openAvatarHome();
            // All five must be on screen before New avatar is pressed, so that the app knows the
            // limit is reached.
            waitFor(home, 5);
            AvatarEditorTest.clickText(home, "New avatar");

            android.app.AlertDialog alert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Create TaDa Limitation", org.robolectric.Shadows.shadowOf(alert).getTitle().toString());
            // A null here means no new screen was started after the refusal.
            assertEquals(null, Tour.waitForNextScreen(500));
        } finally {
            // Runs even when an assertion fails. It deletes the added avatars and sets the earlier
            // default again.
            for (String id : added) {
                post("/api/delete_avatar", new JSONObject().put("user_id", "1").put("avatar_id", id));
            }
            post("/api/set_default_avatar", new JSONObject().put("user_id", "1").put("avatar_id", before));
        }
    }
}

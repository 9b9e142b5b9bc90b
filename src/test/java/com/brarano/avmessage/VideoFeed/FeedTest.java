package com.brarano.avmessage.VideoFeed;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brarano.avmessage.Fragment.VideoFeedFragment;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Tour;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.VideoFeed.AvatarVideoFeedActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The feed home: its tabs, paging and the actions on a post, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    static AvatarVideoFeedActivity openFeed() {
        Tour.signIn();
        Activity feed = new Tour().launch(4);
        assertEquals(AvatarVideoFeedActivity.class, feed.getClass());
        Tour.waitForNextScreen(1500);
        return (AvatarVideoFeedActivity) feed;
    }

    /** The feed list of the tab with the given title. */
    static RecyclerView page(AvatarVideoFeedActivity feed, String title) {
        for (Fragment f : feed.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoFeedFragment && title.equals(f.getArguments().getString("feed_type"))) {
                return (RecyclerView) f.getView().findViewById(R.id.video_recycler_view);
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** The post row at the given position, laid out. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> userNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.video_tittle)).getText().toString());
        }
        return names;
    }

    /** Posts a request to the stand-in server as the app does, and returns its JSON reply. */
    static JSONObject server(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("brarano.server", "http://127.0.0.1:8765") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }

    static JSONObject post(String viewer, String postId) throws Exception {
        return server("/api/video_feed", "{\"user_id\":\"" + viewer + "\",\"post_id\":\"" + postId + "\"}")
                .getJSONObject("response").getJSONArray("list").getJSONObject(0);
    }

    @Test
    public void tabsShowPostsOfSeveralUsersAndPageOnPull() {
        AvatarVideoFeedActivity feed = openFeed();
        RecyclerView popular = page(feed, "Popular");
        List<String> names = userNames(popular);
        assertTrue(names.toString(), names.size() > 2 && names.contains("Leo") && names.contains("Aiko"));

        ((android.support.v4.view.ViewPager) feed.findViewById(R.id.pager)).setCurrentItem(2);
        Tour.waitForNextScreen(1500);
        assertTrue(page(feed, "Latest").getAdapter().getItemCount() > 2);
        ((android.support.v4.view.ViewPager) feed.findViewById(R.id.pager)).setCurrentItem(0);
        Tour.waitForNextScreen(1500);
        System.out.println("FRIENDS " + userNames(page(feed, "Friends")));
    }

    /** Taps a toggle twice; after each tap the count on screen moves by one and the server agrees. */
    static void toggleTwice(View row, int button, int countView, String postId, String countKey, String mineKey) throws Exception {
        String me = new PreferenceStore(row.getContext()).getUserID();
        for (int tap = 0; tap < 2; tap++) {
            JSONObject before = post(me, postId);
            row.findViewById(button).performClick();
            Tour.waitForNextScreen(800);
            JSONObject after = post(me, postId);
            int step = "1".equals(before.getString(mineKey)) ? -1 : 1;
            assertEquals(before.getInt(countKey) + step, after.getInt(countKey));
            assertEquals(step == 1 ? "1" : "0", after.getString(mineKey));
            if (countView != 0) {
                assertEquals(String.valueOf(after.getInt(countKey)), ((TextView) row.findViewById(countView)).getText().toString().trim());
            }
        }
    }

    @Test
    public void likeAndFavouriteChangeOnScreenAndOnServerAndUndo() throws Exception {
        AvatarVideoFeedActivity feed = openFeed();
        RecyclerView popular = page(feed, "Popular");
        View row = row(popular, 1);
        String postId = ((com.brarano.avmessage.Model.VideoFeedObject) ((com.brarano.avmessage.Adapter.VideoFeedPreviewAdapter) popular.getAdapter()).getItem(1)).getPostId();
        toggleTwice(row, R.id.like_video, R.id.video_like_count_text, postId, "likes_count", "my_likes");
        toggleTwice(row, R.id.favaourite_image, 0, postId, "fav_count", "my_fav");
    }

    /** The row of the post with the given title in a tab, with its post id. */
    static int position(RecyclerView list, String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (title.equals(((com.brarano.avmessage.Model.VideoFeedObject) ((com.brarano.avmessage.Adapter.VideoFeedPreviewAdapter) list.getAdapter()).getItem(i)).getPostTittle())) {
                return i;
            }
        }
        return -1;
    }

    static AvatarVideoFeedActivity latestTab(AvatarVideoFeedActivity feed) {
        ((android.support.v4.view.ViewPager) feed.findViewById(R.id.pager)).setCurrentItem(2);
        Tour.waitForNextScreen(1500);
        return feed;
    }

    static View sheet() {
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet.getWindow().getDecorView();
    }

    @Test
    public void deleteOwnPostFromItsMoreOptionsSheet() throws Exception {
        AvatarVideoFeedActivity feed = latestTab(openFeed());
        RecyclerView latest = page(feed, "Latest");
        int at = position(latest, "Robot moves, first try");
        row(latest, at).findViewById(R.id.more_video_options_imageview).performClick();
        assertEquals(View.GONE, sheet().findViewById(R.id.report_abuse).getVisibility());
        sheet().findViewById(R.id.delete_post).performClick();
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Tour.waitForNextScreen(2500);
        assertEquals(-1, position(latest, "Robot moves, first try"));
        assertEquals("0", server("/api/video_feed", "{\"user_id\":\"1\",\"post_id\":\"5\"}").getString("status"));
    }

    @Test
    public void reportAnotherUsersPost() throws Exception {
        AvatarVideoFeedActivity feed = openFeed();
        row(page(feed, "Popular"), 0).findViewById(R.id.more_video_options_imageview).performClick();
        assertEquals(View.GONE, sheet().findViewById(R.id.delete_post).getVisibility());
        sheet().findViewById(R.id.report_abuse).performClick();
        Tour.waitForNextScreen(500);
        View dialog = sheet();
        dialog.findViewById(R.id.submit_report).performClick();
        assertTrue(dialog.isShown());
        android.view.ViewGroup reasons = (android.view.ViewGroup) dialog.findViewById(R.id.reasonForReportAbuse);
        reasons.getChildAt(0).performClick();
        dialog.findViewById(R.id.submit_report).performClick();
        Tour.waitForNextScreen(1500);
        assertEquals(feed.getString(R.string.abuse_service_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}

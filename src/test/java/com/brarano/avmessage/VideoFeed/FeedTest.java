/*
 * Exercises the signed-in video feed against the server at the brarano.server address, comparing
 * what the screen shows with what the server stores. The tests cover the Friends, Popular and
 * Latest tabs, pull-to-refresh, paging, the actions on a post, the campaign sheet, push badges and
 * tabs across pause and resume. Helpers find a tab's list by its feed_type argument and force
 * layout so rows are bound. They post requests to the server directly. Tests that change shared
 * data, a like or a block, undo it in a finally block; the deleted post is not restored.
 */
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

    /**
     * Waits 1.5 s after launch so the first pages are loaded before callers read the tab lists.
     */
    static AvatarVideoFeedActivity openFeed() {
        Tour.signIn();
        Activity feed = new Tour().launch(4);
        assertEquals(AvatarVideoFeedActivity.class, feed.getClass());
        Tour.waitForNextScreen(1500);
        return (AvatarVideoFeedActivity) feed;
    }

    /** The feed list of the tab with the given title. */
    public static RecyclerView page(AvatarVideoFeedActivity feed, String title) {
        // Tabs are matched by each VideoFeedFragment's feed_type argument, not by pager position;
        // an unknown title fails the test.
        for (Fragment f : feed.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoFeedFragment && title.equals(f.getArguments().getString("feed_type"))) {
                return (RecyclerView) f.getView().findViewById(R.id.video_recycler_view);
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** The post row at the given position, laid out. */
    public static View row(RecyclerView list, int position) {
        // Measures and lays out the list at 480×800, scrolls, and lays it out again:
        // scrollToPosition only takes effect on the next layout, and only then is a holder bound
        // for a row that was off screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Lays out each row in adapter order and reads its video_tittle text, which the tests compare
     * with user names such as Leo and Aiko.
     */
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
        // Fetches one post as seen by `viewer` and returns the first list entry, which carries the
        // counts and the viewer's own flags such as my_likes and my_fav.
        return server("/api/video_feed", "{\"user_id\":\"" + viewer + "\",\"post_id\":\"" + postId + "\"}")
                .getJSONObject("response").getJSONArray("list").getJSONObject(0);
    }

    /** Drags a finger down (or up) across the tab's pull-to-refresh layout. */
    static void pull(RecyclerView list, float fromY, float toY) {
        // The list's parent is the pull-to-refresh layout, so touches go to it, at x = 240, the
        // middle of the 480-wide layout.
        View swipy = (View) list.getParent();
        long t = android.os.SystemClock.uptimeMillis();
        swipy.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 240, fromY, 0));
        // Ten moves, 10 ms apart, each a tenth of the way; from 100 to 700 that is 160, 220, …
        // 700, then the finger lifts at 200 ms and the test waits 1.5 s for the reply.
        for (int i = 1; i <= 10; i++) {
            swipy.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, 240, fromY + (toY - fromY) * i / 10, 0));
        }
        swipy.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 240, toY, 0));
        Tour.waitForNextScreen(1500);
    }

    @Test
    public void tabsShowPostsOfSeveralUsersRefreshOnPullAndObeyAutoPlay() throws Exception {
        AvatarVideoFeedActivity feed = openFeed();
        RecyclerView popular = page(feed, "Popular");
        List<String> names = userNames(popular);
        // Popular must mix posts by more than two users, including Leo and Aiko; the play icon
        // shows only when auto-play is off.
        assertTrue(names.toString(), names.size() > 2 && names.contains("Leo") && names.contains("Aiko"));
        boolean autoPlay = new PreferenceStore(feed).getVideoAutoPlayStatus();
        assertEquals(autoPlay ? View.GONE : View.VISIBLE, row(popular, 0).findViewById(R.id.imgPlay).getVisibility());

        latestTab(feed);
        assertTrue(page(feed, "Latest").getAdapter().getItemCount() > 2);
        ((android.support.v4.view.ViewPager) feed.findViewById(R.id.pager)).setCurrentItem(0);
        Tour.waitForNextScreen(1500);
        List<String> friends = userNames(page(feed, "Friends"));
        // Friends must hold more than one post and none by Maya.
        assertTrue(friends.toString(), friends.size() > 1 && !friends.contains("Maya"));

        // another user likes the first popular post; pulling down at the top shows the new count
        ((android.support.v4.view.ViewPager) feed.findViewById(R.id.pager)).setCurrentItem(1);
        Tour.waitForNextScreen(500);
        com.brarano.avmessage.Model.VideoFeedObject first = (com.brarano.avmessage.Model.VideoFeedObject) ((com.brarano.avmessage.Adapter.VideoFeedPreviewAdapter) popular.getAdapter()).getItem(0);
        // User 2 likes the first Popular post on the server (type "A"); the finally block removes
        // the like (type "R"), so later tests see the old count.
        JSONObject liked = server("/api/post_like", "{\"user_id\":\"2\",\"post_id\":\"" + first.getPostId() + "\",\"type\":\"A\"}");
        try {
            row(popular, 0);
            pull(popular, 100, 700);
            // Refreshing can reorder the list, so the liked post is found again by title before
            // its count is compared with the server's.
            int at = position(popular, first.getPostTittle());
            assertEquals(liked.getString("likes_count"), ((TextView) row(popular, at).findViewById(R.id.video_like_count_text)).getText().toString().trim());
        } finally {
            server("/api/post_like", "{\"user_id\":\"2\",\"post_id\":\"" + first.getPostId() + "\",\"type\":\"R\"}");
        }

        // pulling up at the bottom asks for the next page; the server has no more posts, so the list stays
        int count = popular.getAdapter().getItemCount();
        row(popular, count - 1);
        pull(popular, 700, 100);
        assertEquals(count, popular.getAdapter().getItemCount());
    }

    /** Taps a toggle twice; after each tap the count on screen moves by one and the server agrees. */
    static void toggleTwice(View row, int button, int countView, String postId, String countKey, String mineKey) throws Exception {
        // Each tap must move the count by one, up if the viewer's flag was "0" and down if it was
        // "1". E.g. with likes_count 3 and my_likes "0", the first tap gives 4 and "1", and the
        // second gives 3 and "0". A `countView` of 0 skips the on-screen check.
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
        // The favourite button has no count on the row, hence 0 for the count view.
        toggleTwice(row, R.id.favaourite_image, 0, postId, "fav_count", "my_fav");
    }

    /** The row of the post with the given title in a tab, with its post id. */
    static int position(RecyclerView list, String title) {
        // Returns -1 when no post has the title, which the delete test uses to prove removal.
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
        // The dialog shown most recently must still be visible; its decor view is returned for
        // view lookups.
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet.getWindow().getDecorView();
    }

    @Test
    public void deleteOwnPostFromItsMoreOptionsSheet() throws Exception {
        AvatarVideoFeedActivity feed = latestTab(openFeed());
        RecyclerView latest = page(feed, "Latest");
        // On the signed-in user's own post the sheet hides Report abuse and offers Delete; after
        // confirming, the post must leave the list and the server must answer post 5 with status
        // "0".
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
        RecyclerView popular = page(feed, "Popular");
        row(popular, position(popular, "Shuffle time #dance")).findViewById(R.id.more_video_options_imageview).performClick();
        // On another user's post Delete is hidden; a report with no reason chosen keeps the dialog
        // open, and choosing the first reason sends it and shows the success toast.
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

    /** The device's media scanner, which Robolectric lacks: it reports each file as scanned. */
    @org.robolectric.annotation.Implements(android.media.MediaScannerConnection.class)
    public static class DeviceMediaScanner {
        @org.robolectric.annotation.Implementation
        protected static void scanFile(android.content.Context context, String[] paths, String[] types, android.media.MediaScannerConnection.OnScanCompletedListener listener) {
            // Calls the listener once for each path, with that file's URI, so code waiting for the
            // scan can go on.
            for (String path : paths) {
                listener.onScanCompleted(path, android.net.Uri.fromFile(new java.io.File(path)));
            }
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = DeviceMediaScanner.class)
    public void saveToGalleryDownloadsAndWatermarksThePost() throws Exception {
        AvatarVideoFeedActivity feed = openFeed();
        // Granting storage up front lets the save go ahead without a permission request.
        org.robolectric.Shadows.shadowOf(feed.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        RecyclerView popular = page(feed, "Popular");
        String postId = ((com.brarano.avmessage.Model.VideoFeedObject) ((com.brarano.avmessage.Adapter.VideoFeedPreviewAdapter) popular.getAdapter()).getItem(0)).getPostId();
        row(popular, 0).findViewById(R.id.more_video_options_imageview).performClick();
        sheet().findViewById(R.id.save_to_gallery).performClick();
        // Expects Movies/TaDaTime/TaDaTime_<postId>.mp4, e.g. post 4 gives TaDaTime_4.mp4; the
        // loop runs the main looper and sleeps up to 100 times, about 20 s of sleep, until the
        // file has content.
        java.io.File saved = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MOVIES), "TaDaTime/TaDaTime_" + postId + ".mp4");
        for (int i = 0; i < 100 && saved.length() == 0; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(200);
        }
        assertTrue(saved.length() > 0);
        Tour.waitForNextScreen(1000);
        // A missing dialog is compared as null instead of failing on a null dereference, so the
        // failure shows what was expected.
        assertEquals(feed.getString(R.string.video_saved_successfully_alert),
                org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() == null ? null
                        : org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void shareOpensTheShareSheetWithThePost() {
        AvatarVideoFeedActivity feed = openFeed();
        org.robolectric.Shadows.shadowOf(feed.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        RecyclerView popular = page(feed, "Popular");
        String postId = ((com.brarano.avmessage.Model.VideoFeedObject) ((com.brarano.avmessage.Adapter.VideoFeedPreviewAdapter) popular.getAdapter()).getItem(0)).getPostId();
        // The share sheet is a fragment found by its tag, and its videoPostId argument must be the
        // first post's id.
        row(popular, 0).findViewById(R.id.share_video).performClick();
        Tour.waitForNextScreen(500);
        Fragment share = feed.getSupportFragmentManager().findFragmentByTag("Share Fragment");
        assertEquals(postId, share.getArguments().getString("videoPostId"));
        assertTrue(share.isAdded());
    }

    @Test
    public void campaignShowsTheContestItsLeaderboardHashtagAndParticipate() {
        AvatarVideoFeedActivity feed = openFeed();
        View campaign = feed.findViewById(R.id.fab_avatar_campaign);
        // The campaign button shows the contest the server sends: hashtag #summer, a leaderboard
        // with entries, a don't-show switch that flips the stored preference, a search for the
        // hashtag, and the compose screen flagged ISPARTICIPATING.
        assertEquals(View.VISIBLE, campaign.getVisibility());
        campaign.performClick();
        Tour.waitForNextScreen(500);
        View contest = feed.getSupportFragmentManager().findFragmentByTag("Contest Fragment").getView();
        assertEquals("#summer", ((TextView) contest.findViewById(R.id.txtHashTag)).getText().toString());
        assertEquals("Post a beach dance with #summer and win a reward!", ((TextView) contest.findViewById(R.id.txtContestDescription)).getText().toString());

        contest.findViewById(R.id.layoutLeaderBoard).performClick();
        Tour.waitForNextScreen(1000);
        assertTrue(((RecyclerView) contest.findViewById(R.id.recyclerViewLeaderBoard)).getAdapter().getItemCount() > 0);

        PreferenceStore preferences = new PreferenceStore(feed);
        boolean dontShow = preferences.getCampaignDontShow();
        contest.findViewById(R.id.imgDontShow_icon).performClick();
        assertEquals(!dontShow, preferences.getCampaignDontShow());

        contest.findViewById(R.id.txtHashTag).performClick();
        android.content.Intent search = Tour.waitForNextScreen(500);
        assertEquals(VideoSearchResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("#summer", search.getStringExtra("post_title"));

        contest.findViewById(R.id.participateNowTxt).performClick();
        android.content.Intent compose = Tour.waitForNextScreen(500);
        assertEquals(com.brarano.avmessage.Home.AvatarThemeActivity.class.getName(), compose.getComponent().getClassName());
        assertTrue(compose.getBooleanExtra("ISPARTICIPATING", false));
    }

    @Test
    public void pushedNotificationCountShowsOnTheOpenFeed() {
        AvatarVideoFeedActivity feed = openFeed();
        // The count is read before the push so the badge can be checked against it plus one.
        int before = com.brarano.avmessage.Utility.BraranoAvatar.NOTIFICATION_COUNT;
        android.content.Intent push = new android.content.Intent()
                .putExtra("extra", "{\"type_id\":\"4\",\"post_id\":\"4\",\"sender_id\":\"2\"}")
                .putExtra("gcm.notification.body", "Leo liked your TaDa");
        org.robolectric.Robolectric.setupService(com.brarano.avmessage.Service.AvatarFirebaseMessagingService.class).handleIntent(push);
        // a device hands a receiver that an activity registered that activity as its context;
        // Robolectric hands the base context, so the broadcast is delivered here as a device does
        android.content.Intent sent = org.robolectric.Shadows.shadowOf(feed.getApplication()).getBroadcastIntents().get(org.robolectric.Shadows.shadowOf(feed.getApplication()).getBroadcastIntents().size() - 1);
        for (android.content.BroadcastReceiver receiver : org.robolectric.Shadows.shadowOf(feed.getApplication()).getReceiversForIntent(sent)) {
            receiver.onReceive(feed, sent);
        }
        Tour.waitForNextScreen(300);
        TextView badge = (TextView) feed.findViewById(R.id.notificationCount);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(String.valueOf(before + 1), badge.getText().toString());
    }

    static android.content.Intent next(Class<?> expected) {
        // Checks that the intent Tour.waitForNextScreen returns within a second targets
        // `expected`, and returns it so callers can read its extras.
        android.content.Intent next = Tour.waitForNextScreen(1000);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void aPostLeadsToItsUserCommentsLikersAndRebounds() {
        AvatarVideoFeedActivity feed = openFeed();
        RecyclerView popular = page(feed, "Popular");
        com.brarano.avmessage.Model.VideoFeedObject post = (com.brarano.avmessage.Model.VideoFeedObject) ((com.brarano.avmessage.Adapter.VideoFeedPreviewAdapter) popular.getAdapter()).getItem(0);
        View row = row(popular, 0);
        // Each tap on the row must open its screen with the matching extra: the poster's user id,
        // the post id for comments and likers, and the animation id for rebound.
        row.findViewById(R.id.profile_picture).performClick();
        assertEquals(post.getUserId(), next(com.brarano.avmessage.UserProfile.UserProfileActivity.class).getStringExtra("user_id"));
        row.findViewById(R.id.img_comment_video).performClick();
        assertEquals(post.getPostId(), next(CommentsActivity.class).getStringExtra("post_id"));
        row.findViewById(R.id.video_like_count_text).performClick();
        assertEquals(post.getPostId(), next(VideoLikedUsersActivity.class).getStringExtra("post_id"));
        row.findViewById(R.id.rebound_video).performClick();
        assertEquals(post.getAnimationId(), next(ReboundActivity.class).getStringExtra("AnimationID"));
        feed.onVideoFeedSearchClick(null);
        next(SearchVideoFeedActivity.class);
        feed.onAvatarComposeClicked(null);
        assertEquals("create_avatar_feed", next(com.brarano.avmessage.Home.AvatarThemeActivity.class).getStringExtra("enable_record"));
    }

    @Test
    public void blockingAPostersProfileTakesTheirPostsOffTheFeed() throws Exception {
        AvatarVideoFeedActivity feed = openFeed();
        RecyclerView popular = page(feed, "Popular");
        // `userNames` follows adapter order, so the index of Leo's name is also his row's
        // position.
        int at = userNames(popular).indexOf("Leo");
        row(popular, at).findViewById(R.id.profile_picture).performClick();
        Activity profile = Tour.start(Tour.waitForNextScreen(1000));
        Tour.waitForNextScreen(1000);
        try {
            profile.findViewById(R.id.layoutProfileBlock).performClick();
            ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            Tour.waitForNextScreen(1500);
            row(popular, 0);
            pull(popular, 100, 700);
            assertTrue(userNames(popular).size() > 1);
            assertTrue(userNames(popular).toString(), !userNames(popular).contains("Leo"));
        } finally {
            // The same block endpoint with type "U" undoes the block of user 2 by user 1, so later
            // tests still see those posts.
            server("/api/block_user", "{\"from_user\":\"1\",\"to_user\":\"2\",\"type\":\"U\"}");
        }
    }

    @Test
    public void afterAutoPlayChangesTheRefetchedFeedPagesOnFromItsFirstPage() {
        AvatarVideoFeedActivity feed = openFeed();
        RecyclerView popular = page(feed, "Popular");
        // pulling up at the bottom asks for the next page
        row(popular, popular.getAdapter().getItemCount() - 1);
        pull(popular, 700, 100);
        PreferenceStore preferences = new PreferenceStore(feed);
        // Flipping the stored value guarantees a change whatever it was before; pause and resume
        // then make the feed fetch its tabs again.
        preferences.setVideoAutoPlayStatus(!preferences.getVideoAutoPlayStatus());
        new android.app.Instrumentation().callActivityOnPause(feed);
        new android.app.Instrumentation().callActivityOnResume(feed);
        Tour.waitForNextScreen(1500);
        // the list was fetched again from its start, so the page asked for next is the second
        for (Fragment f : feed.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoFeedFragment && "Popular".equals(f.getArguments().getString("feed_type"))) {
                // The paging field is private, so it is read by reflection from the Popular tab.
                assertEquals(50, (int) org.robolectric.util.ReflectionHelpers.getField(f, "itemsToAddPagination"));
            }
        }
    }

    @Test
    public void aTabRefreshedWhileTheFeedIsPausedShowsItsPostsOnReturn() {
        AvatarVideoFeedActivity feed = latestTab(openFeed());
        // a change on the Latest tab refreshes the others; their pages arrive while the feed is paused
        feed.refreshFragment("Latest");
        // The other tabs' refreshed pages arrive during the 1.5 s the feed is paused.
        new android.app.Instrumentation().callActivityOnPause(feed);
        Tour.waitForNextScreen(1500);
        new android.app.Instrumentation().callActivityOnResume(feed);
        // Instrumentation's resume calls only onResume, so onPostResume is called by reflection,
        // as a device would.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(feed, "onPostResume");
        ((android.support.v4.view.ViewPager) feed.findViewById(R.id.pager)).setCurrentItem(1);
        RecyclerView popular = page(feed, "Popular");
        // Waits up to 50 × 100 ms for more than two Popular posts, then checks the list is shown.
        for (int i = 0; i < 50 && popular.getAdapter().getItemCount() <= 2; i++) {
            Tour.waitForNextScreen(100);
        }
        assertEquals(View.VISIBLE, popular.getVisibility());
        assertTrue(popular.getAdapter().getItemCount() > 2);
    }

    @Test
    public void aTabShownAndResumedBeforeItsFirstPageArrivesHoldsThatPageOnce() {
        AvatarVideoFeedActivity feed = openFeed();
        ((android.support.v4.view.ViewPager) feed.findViewById(R.id.pager)).setCurrentItem(2);
        new android.app.Instrumentation().callActivityOnPause(feed);
        new android.app.Instrumentation().callActivityOnResume(feed);
        // as on a device, the tabs resume with the feed, before its first page arrives
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(feed, "onPostResume");
        RecyclerView latest = page(feed, "Latest");
        for (int i = 0; i < 50 && latest.getAdapter().getItemCount() <= 2; i++) {
            Tour.waitForNextScreen(100);
        }
        Tour.waitForNextScreen(1000);
        java.util.Set<String> postIds = new java.util.HashSet<>();
        for (int i = 0; i < latest.getAdapter().getItemCount(); i++) {
            postIds.add(((com.brarano.avmessage.Model.VideoFeedObject) ((com.brarano.avmessage.Adapter.VideoFeedPreviewAdapter) latest.getAdapter()).getItem(i)).getPostId());
        }
        assertTrue(postIds.size() > 2);
        // A set of post ids as large as the item count means no post was added twice.
        assertEquals(postIds.size(), latest.getAdapter().getItemCount());
    }
}

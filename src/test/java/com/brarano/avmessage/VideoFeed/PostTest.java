/*
 * Drives the screens of a single post (player, comments, likers and rebounds) and checks their
 * effects by asking the server through FeedTest.server. The helpers fromFeed,
 * playerFromNotification and completeDownloads open a screen or finish work that the system would
 * otherwise finish. layout gives a list a fixed 480×800 size so that its rows exist and can be
 * read. Several tests undo what they change on the server, such as the like that is tapped twice
 * and the comments that a finally block removes.
 */
package com.brarano.avmessage.VideoFeed;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brarano.avmessage.Adapter.VideoFeedPreviewAdapter;
import com.brarano.avmessage.Model.VideoFeedObject;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Tour;
import com.brarano.avmessage.UserProfile.UserProfileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.brarano.avmessage.VideoFeed.FeedTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** One post: the player, its comments, likers, rebounds and report, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {

    /** Signs in, opens the feed and follows a button of the first popular post to its screen. */
    static Activity fromFeed(int button) {
        // The row is picked by its title rather than by a fixed index, so the order of the Popular
        // page does not matter.
        AvatarVideoFeedActivity feed = FeedTest.openFeed();
        RecyclerView popular = FeedTest.page(feed, "Popular");
        FeedTest.row(popular, FeedTest.position(popular, "Shuffle time #dance")).findViewById(button).performClick();
        // The screen is started from the intent that the tap fired.
        return Tour.start(Tour.waitForNextScreen(1000));
    }

    /**
     * RecyclerView creates row views only in a layout pass, so without this
     * findViewHolderForAdapterPosition finds no holder; both specs are EXACTLY, giving the same
     * 480×800 frame on every call.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** The player opened as a notification opens it: by post id, fetched from the server. */
    static ARVideoViewActivity playerFromNotification(String postId) {
        // The app is launched first so the player opens over a signed-in session; the player is
        // given only a post id, and the wait lets it load the post.
        Tour.signIn();
        new Tour().launch(4);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ARVideoViewActivity.class)
                .putExtra("source", "notification").putExtra("post_id", postId);
        ARVideoViewActivity player = (ARVideoViewActivity) Tour.start(intent);
        Tour.waitForNextScreen(1500);
        return player;
    }

    @Test
    public void playerFromANotificationPlaysLikesAndReports() throws Exception {
        ARVideoViewActivity player = playerFromNotification("2");
        // Post 2 must show "Aiko" in its title view, which confirms that the post was loaded by
        // its id.
        assertEquals("Aiko", ((TextView) player.findViewById(R.id.video_tittle)).getText().toString());
        player.play();
        assertTrue(player.isPlaying());
        player.pause();
        assertFalse(player.isPlaying());

        // Snapshot of my_likes as FeedTest.post returns it: the first tap must change it and the
        // second must restore it, which also leaves the server as other tests expect.
        JSONObject before = FeedTest.post("1", "2");
        player.findViewById(R.id.like_video).performClick();
        Tour.waitForNextScreen(800);
        assertFalse(before.getString("my_likes").equals(FeedTest.post("1", "2").getString("my_likes")));
        player.findViewById(R.id.like_video).performClick();
        Tour.waitForNextScreen(800);
        assertEquals(before.getString("my_likes"), FeedTest.post("1", "2").getString("my_likes"));

        player.findViewById(R.id.more_video_options_imageview).performClick();
        // On a post that is not the user's own, the sheet hides delete, so report is the path
        // tested here.
        assertEquals(View.GONE, FeedTest.sheet().findViewById(R.id.delete_post).getVisibility());
        FeedTest.sheet().findViewById(R.id.report_abuse).performClick();
        Tour.waitForNextScreen(500);
        // The report dialog takes the place of the sheet, so FeedTest.sheet() is read again after
        // the wait.
        View dialog = FeedTest.sheet();
        ((android.view.ViewGroup) dialog.findViewById(R.id.reasonForReportAbuse)).getChildAt(0).performClick();
        dialog.findViewById(R.id.submit_report).performClick();
        Tour.waitForNextScreen(1500);
        assertEquals(player.getString(R.string.abuse_service_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerDeletesOnlyOnesOwnPostAndHandsTheChangedPostBackToTheProfile() throws Exception {
        Tour.signIn();
        new Tour().launch(4);
        // Post 6 of user 1 is fetched and parsed here, so the player gets a whole object as a
        // profile would pass it; position 2 must come back unchanged in the result.
        VideoFeedObject own = com.brarano.avmessage.Model.Parser.parseVideoFeedJson(
                server("/api/video_feed", "{\"user_id\":\"1\",\"post_id\":\"6\"}").toString()).get(0);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ARVideoViewActivity.class)
                .putExtra("video_feed_object", own).putExtra("source", "Profile").putExtra("position", 2);
        ARVideoViewActivity player = (ARVideoViewActivity) Tour.start(intent);
        player.findViewById(R.id.favaourite_image).performClick();
        Tour.waitForNextScreen(500);
        // Going back through the header hands the post and its position back as the activity
        // result; getMyFavourite() returning "1" shows that the favourite tap changed the object
        // that was returned.
        player.onHeaderBackClick(null);
        Intent result = Shadows.shadowOf(player).getResultIntent();
        assertEquals(2, result.getIntExtra("position", -1));
        assertEquals("1", ((VideoFeedObject) result.getParcelableExtra("video_feed_object")).getMyFavourite());

        // A second player from the same intent: the post is the user's own, so report is hidden
        // and delete is offered.
        player = (ARVideoViewActivity) Tour.start(intent);
        player.findViewById(R.id.more_video_options_imageview).performClick();
        assertEquals(View.GONE, FeedTest.sheet().findViewById(R.id.report_abuse).getVisibility());
        FeedTest.sheet().findViewById(R.id.delete_post).performClick();
        Tour.waitForNextScreen(1500);
        // After the delete, the server answers status "0" for the same request that returned the
        // post above, and the player closes itself.
        assertEquals("0", server("/api/video_feed", "{\"user_id\":\"1\",\"post_id\":\"6\"}").getString("status"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void commentsAddRefuseEmptyDeleteOwnAndHandBackTheCount() {
        CommentsActivity comments = (CommentsActivity) fromFeed(R.id.img_comment_video);
        Tour.waitForNextScreen(1000);
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.commentsRecyclerView);
        // The baseline count: adding must raise it by one, and deleting and the result handed back
        // must bring it back to this value.
        int before = list.getAdapter().getItemCount();

        // With empty input, sending shows the comment_alert_empty alert instead of posting.
        comments.onCommentSendClick(null);
        assertEquals(comments.getString(R.string.comment_alert_empty), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((TextView) comments.findViewById(R.id.txtCommentsInput)).setText("Nice moves!");
        comments.onCommentSendClick(null);
        Tour.waitForNextScreen(1500);
        assertEquals(before + 1, list.getAdapter().getItemCount());

        // Only rows in view have holders, so each position is scrolled to and laid out again
        // before its holder is read.
        layout(list);
        int mine = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            layout(list);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if ("Nice moves!".equals(((TextView) row.findViewById(R.id.txtComment)).getText().toString())) {
                mine = i;
                // The picture on the comment opens the commenter's profile with source "comment",
                // and delete on the user's own comment then asks for confirmation.
                row.findViewById(R.id.imgProfilePicture).performClick();
                Intent commenter = Tour.waitForNextScreen(500);
                assertEquals(UserProfileActivity.class.getName(), commenter.getComponent().getClassName());
                assertEquals("comment", commenter.getStringExtra("source"));
                row.findViewById(R.id.txtDelete).performClick();
                break;
            }
        }
        // mine stays -1 unless the posted text was found in some row.
        assertTrue(mine >= 0);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Tour.waitForNextScreen(1500);
        assertEquals(before, list.getAdapter().getItemCount());

        comments.onBackPressed();
        // Back hands the current comment count to the caller under comment_count.
        assertEquals(before, Shadows.shadowOf(comments).getResultIntent().getIntExtra("comment_count", -1));
    }

    @Test
    public void laterPagesOfCommentsAreAddedToTheList() throws Exception {
        // Adds 55 comments to post 3 so that the list spans more than one page of 50; the ids are
        // kept so that the finally block removes them even when an assertion fails.
        List<String> added = new ArrayList<>();
        try {
            for (int i = 0; i < 55; i++) {
                added.add(server("/api/comment_process", "{\"user_id\":\"2\",\"post_id\":\"3\",\"type\":\"A\",\"text\":\"cheer " + i + "\"}").getString("comment_id"));
            }
            Tour.signIn();
            new Tour().launch(4);
            Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CommentsActivity.class).putExtra("post_id", "3")
                    .putExtra("video_posted_by_user_id", "4").putExtra("user_name", "Sam").putExtra("profile_pic_url", "");
            CommentsActivity comments = (CommentsActivity) Tour.start(intent);
            Tour.waitForNextScreen(1000);
            RecyclerView list = (RecyclerView) comments.findViewById(R.id.commentsRecyclerView);
            // total is the length of the list the server returns for this request, which the
            // screen must reach once it has loaded its later page.
            int total = server("/api/comments", "{\"post_id\":\"3\",\"limit\":\"\"}").getJSONObject("response").getJSONArray("list").length();
            // The first load holds 50 rows, fewer than the 55 added here.
            assertEquals(50, list.getAdapter().getItemCount());
            layout(list);
            // Scrolling to the last row and then 10 pixels further reaches the end of the list,
            // which is what loads the next page.
            list.scrollToPosition(49);
            layout(list);
            list.scrollBy(0, 10);
            Tour.waitForNextScreen(1500);
            assertEquals(total, list.getAdapter().getItemCount());
        } finally {
            for (String id : added) {
                server("/api/comment_process", "{\"user_id\":\"2\",\"post_id\":\"3\",\"type\":\"R\",\"comment_id\":\"" + id + "\"}");
            }
        }
    }

    @Test
    public void likersListSearchAndOpenAProfile() {
        VideoLikedUsersActivity likers = (VideoLikedUsersActivity) fromFeed(R.id.video_like_count_text);
        Tour.waitForNextScreen(1000);
        RecyclerView list = (RecyclerView) likers.findViewById(R.id.liked_users_recyclerview);
        // The list must hold as many likers as the like_count extra passed in, and more than one,
        // so that the filter below has rows to drop.
        assertEquals(Integer.parseInt(likers.getIntent().getStringExtra("like_count")), list.getAdapter().getItemCount());
        assertTrue(list.getAdapter().getItemCount() > 1);
        android.support.v7.widget.SearchView search = (android.support.v7.widget.SearchView) likers.findViewById(R.id.searchView);
        // "sam" matches one liker; clearing the query without submitting must bring back the full
        // list at once.
        search.setQuery("sam", true);
        Tour.waitForNextScreen(1000);
        assertEquals(1, list.getAdapter().getItemCount());
        search.setQuery("", false);
        assertEquals(Integer.parseInt(likers.getIntent().getStringExtra("like_count")), list.getAdapter().getItemCount());
        search.setQuery("sam", true);
        Tour.waitForNextScreen(1000);
        layout(list);
        // The one row left opens the profile of user "4".
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent profile = Tour.waitForNextScreen(1000);
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("4", profile.getStringExtra("user_id"));
    }

    /** Completes the app's downloads as the system's download manager would, one broadcast each. */
    static List<String> completeDownloads(Activity screen, int count) throws Exception {
        android.app.DownloadManager manager = (android.app.DownloadManager) screen.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        org.robolectric.shadows.ShadowDownloadManager shadow = Shadows.shadowOf(manager);
        List<String> urls = new ArrayList<>();
        java.lang.reflect.Field last = org.robolectric.shadows.ShadowDownloadManager.class.getDeclaredField("queueCounter");
        last.setAccessible(true);
        long seen = last.getLong(null);
        for (int done = 0; done < count; done++) {
            long id = seen;
            // The wait ends once the id is new and its request is present, or after 40 tries.
            for (int tries = 0; tries < 40 && (id == seen || shadow.getRequest(id) == null); tries++) {
                Tour.waitForNextScreen(250);
                id = last.getLong(null);
            }
            // The id handled now becomes the mark that the next download must pass.
            seen = id;
            urls.add(Shadows.shadowOf(shadow.getRequest(id)).getUri().toString());
            Intent complete = new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id);
            // a device hands the registering activity to the receiver as its context
            for (android.content.BroadcastReceiver receiver : Shadows.shadowOf(screen.getApplication()).getReceiversForIntent(complete)) {
                receiver.onReceive(screen, complete);
            }
        }
        return urls;
    }

    @Test
    public void reboundsStackOpensOneAndMakesOnesOwnWithVoiceThenMusic() throws Exception {
        Tour.signIn();
        new Tour().launch(4);
        // The permissions are granted up front so that storage, audio and camera access are
        // already given when the screen uses them.
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ReboundActivity.class).putExtra("AnimationID", "21").putExtra("UserID", "1");
        ReboundActivity rebounds = (ReboundActivity) Tour.start(intent);
        Tour.waitForNextScreen(1500);
        // The stack must hold at least one card for animation "21".
        assertTrue(((android.view.ViewGroup) rebounds.findViewById(R.id.tsl_rebound)).getChildCount() > 0);

        // Viewing the top card opens the player with a post of animation "21".
        rebounds.onViewReboundListeners(null);
        Intent post = Tour.waitForNextScreen(500);
        assertEquals(ARVideoViewActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("21", ((VideoFeedObject) post.getParcelableExtra("video_feed_object")).getAnimationId());

        // other posts of this animation (made by other tests) may stand first: swipe them away as a user would
        org.json.JSONArray stack = FeedTest.server("/api/rebound_posts", "{\"user_id\":\"1\",\"animation_id\":\"21\",\"limit\":\"0,20\"}")
                .getJSONObject("response").getJSONArray("list");
        // Cards whose audio_path is empty are swiped off by sending 0 to the stack's subject,
        // reading the server's list of rebound posts for animation 21 in its own order until the
        // top card has audio.
        for (int card = 0; stack.getJSONObject(card).getString("audio_path").isEmpty(); card++) {
            ((com.brarano.avmessage.ReboundStack.ui.TinderStackLayout) rebounds.findViewById(R.id.tsl_rebound)).getPublishSubject().onNext(0);
            Tour.waitForNextScreen(300);
        }
        rebounds.findViewById(R.id.txtBtnRebound).performClick();
        // Making one's own rebound downloads two files, music2.m4a first and then music1.m4a,
        // before it opens the compose screen with source "rebound".
        List<String> downloads = completeDownloads(rebounds, 2);
        assertTrue(downloads.toString(), downloads.get(0).endsWith("music2.m4a") && downloads.get(1).endsWith("music1.m4a"));
        Intent compose = Tour.waitForNextScreen(1000);
        assertEquals(com.brarano.avmessage.Home.AvatarThemeActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals("rebound", compose.getStringExtra("source"));
    }
}

package com.brarano.avmessage.Notification;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brarano.avmessage.Notification.NotificationList.NotificationListActivity;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.AvatarFirebaseMessagingService;
import com.brarano.avmessage.Tour;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.brarano.avmessage.VideoFeed.ARVideoViewActivity;
import com.brarano.avmessage.VideoFeed.AvatarVideoFeedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.feed;
import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.idle;
import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.next;
import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.open;
import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notifications: the list made by the stand-in server when others act, and a push delivered to the app. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void aCommentByAnotherUserShowsInTheListFromTheBadgeAndOpensThePost() throws Exception {
        String text = "Aiko commented: Lovely wave " + System.currentTimeMillis() % 10000;
        server("/api/comment_process", "{\"user_id\":\"3\",\"post_id\":\"4\",\"type\":\"A\",\"text\":\""
                + text.substring("Aiko commented: ".length()) + "\"}");

        AvatarVideoFeedActivity feed = feed();
        feed.findViewById(R.id.notificationCount).performClick();
        Intent list = next(3000);
        assertEquals(NotificationListActivity.class.getName(), list.getComponent().getClassName());
        Activity notifications = open(list);
        waitFor(notifications, text);
        assertTrue(Tour.visibleTexts(notifications).contains("Leo liked your TaDa"));

        RecyclerView rows = notifications.findViewById(R.id.notificationRecyclerView);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent post = next(5000);
        assertEquals(ARVideoViewActivity.class.getName(), post.getComponent().getClassName());
    }

    @Test
    public void aPushRaisesTheFeedBadgeAndIsDroppedForTypeEight() {
        AvatarVideoFeedActivity feed = feed();
        BraranoAvatar.NOTIFICATION_COUNT = 0;
        push("{\"type_id\":\"8\",\"post_id\":\"1\"}");
        push("{\"type_id\":\"5\",\"post_id\":\"4\"}");
        idle(500);
        assertEquals(1, BraranoAvatar.NOTIFICATION_COUNT);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.get(sent.size() - 1).getIntExtra("NOTIFICATION_COUNT", 0));
        // Robolectric hands a registered receiver the base context rather than the screen, so the
        // badge is read as the screen shows it when it comes back.
        new Instrumentation().callActivityOnPause(feed);
        new Instrumentation().callActivityOnResume(feed);
        TextView badge = feed.findViewById(R.id.notificationCount);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }

    /** Delivers a push as Firebase does, by starting the app's messaging service with the message. */
    public static void push(String payload) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("extra", payload)
                .putExtra("gcm.notification.body", "Leo liked your TaDa");
        Robolectric.buildService(AvatarFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    /** Acts as another user on the stand-in server. */
    public static String server(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("brarano.server") + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        return new String(connection.getInputStream().readAllBytes(), "UTF-8");
    }
}

/*
 * Exercises notifications from both ends. The first side acts as other users: it makes HTTP calls
 * to the server named by the brarano.server property, so the in-app notification list fills, then
 * taps rows and checks which screen opens with which extras. The second side delivers pushes
 * through the Firebase messaging service and the OneSignal extender and open handler, then checks
 * what is posted to the NotificationManager or started. Sign-in, screen capture and waiting come
 * from the MusicLibraryTest helpers, and push and server are public for other tests.
 */
package com.brarano.avmessage.Notification;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brarano.avmessage.Notification.NotificationList.NotificationListActivity;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.AvatarFirebaseMessagingService;
import com.brarano.avmessage.Service.OneSignatNotificationExtendService;
import com.brarano.avmessage.SpikaChat.models.User;
import com.brarano.avmessage.Tour;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.VideoFeed.ARVideoViewActivity;
import com.brarano.avmessage.VideoFeed.AvatarVideoFeedActivity;

import com.brarano.avmessage.Signup.SplashActivity;
import com.brarano.avmessage.UserProfile.UserProfileActivity;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;
import com.onesignal.OneSignal;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.feed;
import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.idle;
import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.next;
import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.open;
import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notifications: the list made by the stand-in server when others act, and a push delivered to the app. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void aCommentByAnotherUserShowsInTheListFromTheBadgeAndOpensThePost() throws Exception {
        // The current millis modulo 10000 adds a 0 to 9999 suffix, so the text differs from rows
        // that earlier runs left on the shared server.
        String text = "Aiko commented: Lovely wave " + System.currentTimeMillis() % 10000;
        // The comment body sent is the text after the display prefix; the server is expected to
        // build the row text from it.
        server("/api/comment_process", "{\"user_id\":\"3\",\"post_id\":\"4\",\"type\":\"A\",\"text\":\""
                + text.substring("Aiko commented: ".length()) + "\"}");

        AvatarVideoFeedActivity feed = feed();
        feed.findViewById(R.id.notificationCount).performClick();
        Intent list = next(3000);
        assertEquals(NotificationListActivity.class.getName(), list.getComponent().getClassName());
        Activity notifications = open(list);
        waitFor(notifications, text);
        // The list must also hold a like notification that the server already has.
        assertTrue(Tour.visibleTexts(notifications).contains("Leo liked your TaDa"));

        RecyclerView rows = notifications.findViewById(R.id.notificationRecyclerView);
        // The newest notification, the comment just made, is expected at position 0, and tapping
        // it opens the post viewer.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent post = next(5000);
        assertEquals(ARVideoViewActivity.class.getName(), post.getComponent().getClassName());
    }

    @Test
    public void aChatMessagesRowOpensTheRoomOfItsSenderShowingIt() throws Exception {
        String leo = "Leo: Dinner at eight? " + System.currentTimeMillis() % 10000;
        String aiko = "Aiko: Lunch at noon? " + System.currentTimeMillis() % 10000;
        // The reply's chat_id and room_id identify the room between the two users. They are needed
        // to send into it and later to check which room opens.
        JSONObject aikoRoom = new JSONObject(server("/api/chat_session_status", "{\"user_id\":\"3\",\"sender_id\":\"1\"}"));
        // substring(5) strips the five-character sender prefix, so only the message itself is
        // sent; the displayed row adds the prefix back.
        server("/api/send_chat_message", "{\"user_id\":\"2\",\"chat_id\":\"1\",\"room_id\":\"room_1_2\",\"msg_text\":\"" + leo.substring(5) + "\"}");
        // substring(6) strips this sender's six-character prefix in the same way.
        server("/api/send_chat_message", "{\"user_id\":\"3\",\"chat_id\":\"" + aikoRoom.getString("chat_id") + "\",\"room_id\":\""
                + aikoRoom.getString("room_id") + "\",\"msg_text\":\"" + aiko.substring(6) + "\"}");

        feed().findViewById(R.id.notificationCount).performClick();
        Activity notifications = open(next(3000));
        waitFor(notifications, aiko);
        // Each entry pairs a row's text with the room it must open, or null for a row that must
        // open a post.
        String[][] rows = {{leo, "room_1_2"}, {aiko, aikoRoom.getString("room_id")}, {"Leo liked your TaDa", null}};
        for (String[] row : rows) {
            tapRow(notifications, row[0]);
            // The list screen stays built, so every tap in the loop acts on the same notifications
            // activity.
            Activity opened = open(next(5000));
            if (row[1] == null) {
                assertEquals(ARVideoViewActivity.class, opened.getClass());
            } else {
                // The opened chat must carry, in its USER extra, the room of the row's sender. The
                // message, cut after ": ", must be shown there.
                assertEquals(row[1], ((User) opened.getIntent().getParcelableExtra("USER")).roomID);
                waitFor(opened, row[0].substring(row[0].indexOf(": ") + 2));
            }
        }
    }

    /** Taps the notification row that shows the text, scrolling the list to it. */
    private static void tapRow(Activity notifications, String text) {
        // The adapter count is read on every pass, and the loop checks every position before
        // failing.
        RecyclerView rows = notifications.findViewById(R.id.notificationRecyclerView);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Scrolling and idling lay the row out, so its view holder is not null when read.
            rows.scrollToPosition(i);
            idle(100);
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            // Only an exact match on the description text counts.
            if (text.equals(((TextView) row.findViewById(R.id.txtDesc)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void aPushInTheBackgroundPostsANotificationThatOpensThePostAndTypeEightIsDropped() {
        feed();
        // An empty running-process list means the app finds none of its processes in the
        // foreground, so pushes take the background path.
        ActivityManager activities = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activities).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Two pushes go in, but only one notification may be posted; the type 5 push is the one
        // checked below.
        push("{\"type_id\":\"8\",\"page\":\"singlefeed\",\"post_id\":\"1\"}");
        push("{\"type_id\":\"5\",\"page\":\"singlefeed\",\"post_id\":\"4\"}");
        idle(1500);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        // The notification must use a channel that exists, as Android 8 and later require for it
        // to be shown.
        assertNotNull(notifications.getNotificationChannel(posted.get(0).getChannelId()));

        // The shadow exposes the Intent saved in the PendingIntent, which is what a tap would
        // send.
        Intent tapped = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());
        // Building the splash screen with that Intent must forward to the post viewer with the
        // post id from the push.
        open(tapped);
        Intent post = next(3000);
        assertEquals(ARVideoViewActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("4", post.getStringExtra("post_id"));
    }

    @Test
    public void aDataPushHandedToOnMessageReceivedIsReadByItsKeys() {
        // The sign-in flag is set straight in preferences; no server sign-in is needed for this
        // path.
        new PreferenceStore(RuntimeEnvironment.getApplication()).setSignInFlag(true);
        ActivityManager activities = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activities).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
        Bundle data = new Bundle();
        data.putString("extra", "{\"type_id\":\"5\",\"page\":\"singlefeed\",\"post_id\":\"4\"}");
        data.putString("gcm.notification.body", "Leo liked your TaDa");
        // The RemoteMessage is built from a Bundle laid out with the same keys that push uses as
        // Intent extras, and onMessageReceived is called directly.
        Robolectric.buildService(AvatarFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        idle(1500);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void aOneSignalPushInFocusWithoutAdditionalDataIsShownToo() throws Exception {
        // A false result from the extender's processing hook lets OneSignal go on to display the
        // notification.
        assertFalse(processInFocus(null));
    }

    /** Hands a push with a title and body, received in focus, to the app's OneSignal extender. */
    private static boolean processInFocus(JSONObject additionalData) throws Exception {
        OSNotificationReceivedResult received = new OSNotificationReceivedResult();
        received.isAppInFocus = true;
        received.payload = new OSNotificationPayload();
        received.payload.title = "TaDa Time";
        received.payload.body = "Leo liked your TaDa";
        received.payload.additionalData = additionalData;
        // The hook is not public, so it is reached by reflection on a new extender instance that
        // has not gone through the service lifecycle.
        Method processing = OneSignatNotificationExtendService.class.getDeclaredMethod("onNotificationProcessing", OSNotificationReceivedResult.class);
        processing.setAccessible(true);
        return (Boolean) processing.invoke(new OneSignatNotificationExtendService(), received);
    }

    @Test
    public void anOpenedOneSignalNotificationGoesToThePostOrProfileOrToTheStartWhenSignedOut() throws Exception {
        // This test has not signed in yet, so a video notification must send the user to the
        // splash screen.
        openNotification("{\"type\":\"video\",\"post_id\":\"4\"}");
        assertEquals(SplashActivity.class.getName(), next(1000).getComponent().getClassName());

        feed();
        // After signing in, the same payload must open the post viewer with its post id.
        openNotification("{\"type\":\"video\",\"post_id\":\"4\"}");
        Intent post = next(1000);
        assertEquals(ARVideoViewActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("4", post.getStringExtra("post_id"));
        openNotification("{\"type\":\"profile\"}");
        Intent profile = next(1000);
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile payload has no user id, yet the profile must open for user 1.
        assertEquals("1", profile.getStringExtra("user_id"));
    }

    /** Opens a notification as OneSignal does, through the handler that the app registered. */
    private static void openNotification(String data) throws Exception {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = new JSONObject(data);
        result.action = new OSNotificationAction();
        // The handler OneSignal keeps is read from its static field and called as OneSignal would
        // call it when a notification is opened.
        Field handler = OneSignal.class.getDeclaredField("notificationOpenedHandler");
        handler.setAccessible(true);
        ((OneSignal.NotificationOpenedHandler) handler.get(null)).notificationOpened(result);
    }

    /** Delivers a push as Firebase does, by starting the app's messaging service with the message. */
    public static void push(String payload) {
        // This action and these extras are what the messaging service is given as the push.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("extra", payload)
                .putExtra("gcm.notification.body", "Leo liked your TaDa");
        // startCommand runs the service with flags 0 and start id 1.
        Robolectric.buildService(AvatarFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    /** Acts as another user on the stand-in server. */
    public static String server(String path, String json) throws Exception {
        // Needs the brarano.server system property; unlike SignUpSignInTest.SERVER, there is no
        // fallback address here.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("brarano.server") + path).openConnection();
        // Writing a body makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        // The whole reply is returned as a string; a caller parses it as JSON only when it needs
        // fields from it.
        return new String(connection.getInputStream().readAllBytes(), "UTF-8");
    }
}

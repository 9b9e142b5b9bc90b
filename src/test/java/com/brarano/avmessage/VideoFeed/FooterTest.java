/*
 * Walks the footer that the feed, chat list, bot and profile screens share, checking at each tap
 * that the expected activity is the next screen. The helper follow taps a button, takes the intent
 * that Tour reports as the next screen, checks its target class and builds that activity from the
 * same intent. Each step then starts from the activity the previous step returned. The test signs
 * in before it launches the app.
 */
package com.brarano.avmessage.VideoFeed;

import android.app.Activity;
import android.content.Intent;

import com.brarano.avmessage.Chat.ChatHomeActivity;
import com.brarano.avmessage.Chat.TaDaChatBotActivity;
import com.brarano.avmessage.Notification.NotificationList.NotificationListActivity;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Tour;
import com.brarano.avmessage.UserProfile.UserProfileActivity;
import com.brarano.avmessage.UserSettings.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The footer that the feed, chat list, bot and profile screens share. */
@RunWith(RobolectricTestRunner.class)
public class FooterTest {

    /**
     * Builds the target with setup() from the very intent that was fired, so extras such as
     * user_id reach it as they would on a device; a wrong target fails the class-name check before
     * anything is built.
     */
    @SuppressWarnings("unchecked")
    static Activity follow(Activity from, int buttonId, Class<? extends Activity> expected) {
        from.findViewById(buttonId).performClick();
        Intent next = Tour.waitForNextScreen(3000);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    @Test
    public void footerLeadsFromTheFeedToChatsBotProfileAndNotifications() {
        Tour.signIn();
        Activity feed = new Tour().launch(4);
        assertEquals(AvatarVideoFeedActivity.class, feed.getClass());

        Activity chats = follow(feed, R.id.chat_footer, ChatHomeActivity.class);
        Activity bot = follow(chats, R.id.chat_bot_footer, TaDaChatBotActivity.class);
        Activity profile = follow(bot, R.id.myavatar_footer, UserProfileActivity.class);
        // The profile reached from the footer must be the signed-in user's own: its user_id extra
        // equals the stored user id.
        assertEquals(new PreferenceStore(profile).getUserID(), profile.getIntent().getStringExtra("user_id"));
        // Both of these taps start from profile, so notifications and feed are only checked as
        // destinations and the walk does not continue from them.
        follow(profile, R.id.notificationCount, NotificationListActivity.class);
        follow(profile, R.id.home_footer, AvatarVideoFeedActivity.class);

        // the footer button of the screen that is shown stays on it
        profile.findViewById(R.id.myavatar_footer).performClick();
        assertNull(Tour.waitForNextScreen(500));
    }
}

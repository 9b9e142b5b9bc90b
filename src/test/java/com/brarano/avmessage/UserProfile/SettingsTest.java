/*
 * Drives the settings screen of a newly created account and checks each change both on screen and
 * in what the server reports back. The first test follows one user from their own profile through
 * the notification and auto-play switches, the music language dialog, the change-password form,
 * profile editing, About us and logout. After each step it reads the server through `setting`, the
 * login endpoint or the profile-count endpoint. The settings activity stays the one clicked on
 * even after other screens were started. The second test signs in as an id the server does not
 * know and counts the requests one toggle sends.
 */
package com.brarano.avmessage.UserProfile;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarano.avmessage.R;
import com.brarano.avmessage.Signup.SplashActivity;
import com.brarano.avmessage.Tour;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.AppConstant;
import com.brarano.avmessage.Utility.WebViewActivity;
import com.brarano.avmessage.VideoFeed.SearchTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static com.brarano.avmessage.UserProfile.ProfileTest.api;
import static com.brarano.avmessage.UserProfile.ProfileTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Settings of a new user, from the own profile's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Posts the user id to /api/user_settings and returns one field of the reply as a string, e.g.
     * `setting(uid, "like_notification")` gives "0" or "1".
     */
    static String setting(String uid, String key) throws Exception {
        return api("/api/user_settings", "{\"user_id\":\"" + uid + "\"}").getString(key);
    }

    @Test
    public void settingsSwitchesLanguagePasswordProfileAndLogOutReachTheServer() throws Exception {
        // The time suffix keeps repeated runs against the same server apart, e.g. a clock ending
        // in 123456 gives 123456 % 100000 = 23456 and the name "Sol23456".
        String name = "Sol" + System.currentTimeMillis() % 100000;
        String uid = ProfileTest.newUser(name);
        Activity profile = ProfileTest.ownProfile(name.toLowerCase() + "@example.com", "pass1234");
        profile.findViewById(R.id.imgBtnHeaderAction).performClick();
        Activity settings = next(UserProfileSettingsActivity.class);
        assertTrue(Tour.visibleTexts(settings).contains(name.toLowerCase() + "@example.com"));

        // a switch toggled off and on again sends both values
        SwitchCompat likes = settings.findViewById(R.id.switchpostLikeNotification);
        // Each click is followed by a one-second wait so the request lands before `setting` reads
        // it back; off then on gives "0" then "1", so the switch starts on.
        likes.performClick();
        Tour.waitForNextScreen(1000);
        assertEquals("0", setting(uid, "like_notification"));
        likes.performClick();
        Tour.waitForNextScreen(1000);
        assertEquals("1", setting(uid, "like_notification"));

        // auto-play off is kept for the feed too
        settings.findViewById(R.id.switchfeedAutoPlay).performClick();
        // Turning auto-play off is stored in two places: in the server's `video_autoplay` and in
        // the local PreferenceStore, which the feed reads.
        Tour.waitForNextScreen(1000);
        assertEquals("0", setting(uid, "video_autoplay"));
        assertEquals(false, new PreferenceStore(settings).getVideoAutoPlayStatus());

        SearchTest.click(settings, "Music language");
        Tour.waitForNextScreen(1000);
        // The language picker is found by its fragment tag; clicking position 1 picks the second
        // row, which the server stores as `language_id` "2" and the screen labels Spanish.
        DialogFragment languages = (DialogFragment) ((AppCompatActivity) settings).getSupportFragmentManager().findFragmentByTag("Music Language Fragment");
        ListView list = languages.getDialog().findViewById(R.id.musicLanguageList);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Tour.waitForNextScreen(1000);
        assertEquals("2", setting(uid, "language_id"));
        assertEquals("Spanish", ((TextView) settings.findViewById(R.id.txtMusicLanguage)).getText().toString());

        SearchTest.click(settings, "Change password");
        Activity password = next(ChangePasswordActivity.class);
        ((EditText) password.findViewById(R.id.edtCurrentPassword)).setText("wrong123");
        ((EditText) password.findViewById(R.id.edtNewPassword)).setText("newpass99");
        ((EditText) password.findViewById(R.id.edtConfirmPassword)).setText("newpass98");
        // The confirmation differs from the new password (newpass98 against newpass99), so the
        // form marks the confirm field and sends nothing.
        password.findViewById(R.id.txtBtnChangePassword).performClick();
        assertNotNull(((EditText) password.findViewById(R.id.edtConfirmPassword)).getError());
        ((EditText) password.findViewById(R.id.edtConfirmPassword)).setText("newpass99");
        password.findViewById(R.id.txtBtnChangePassword).performClick();
        Tour.waitForNextScreen(1000);
        // With matching passwords but a wrong current one, the server refuses and a dialog shows;
        // it must be dismissed before the retry with pass1234 finishes the screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) password.findViewById(R.id.edtCurrentPassword)).setText("pass1234");
        password.findViewById(R.id.txtBtnChangePassword).performClick();
        Tour.waitForNextScreen(1000);
        assertTrue(password.isFinishing());
        // A login with the new password returning status "1" shows the server took the change.
        assertEquals("1", api("/api/user_login", "{\"user_email\":\"" + name.toLowerCase() + "@example.com\",\"password\":\"newpass99\"}").getString("status"));

        SearchTest.click(settings, "Edit");
        Activity edit = next(EditUserProfileActivity.class);
        ((EditText) edit.findViewById(R.id.edtUserName)).setText("");
        // An empty user name is stopped by a field error; the name with "ie" appended is saved,
        // finishes the edit screen and is read back from the server.
        edit.findViewById(R.id.txtBtnSaveProfile).performClick();
        assertNotNull(((EditText) edit.findViewById(R.id.edtUserName)).getError());
        ((EditText) edit.findViewById(R.id.edtUserName)).setText(name + "ie");
        edit.findViewById(R.id.txtBtnSaveProfile).performClick();
        Tour.waitForNextScreen(1000);
        assertTrue(edit.isFinishing());
        assertEquals(name + "ie", setting(uid, "user_name"));
        // Restarting the profile from its first intent shows it loads the new name rather than the
        // one it had.
        Activity again = Tour.start(profile.getIntent());
        Tour.waitForNextScreen(1000);
        assertEquals(name + "ie", ((TextView) again.findViewById(R.id.textProfileTittle)).getText().toString());

        SearchTest.click(settings, "About us");
        Activity about = next(AboutUsActivity.class);
        SearchTest.click(about, "Privacy Policy");
        Intent page = Tour.waitForNextScreen(2000);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra(AppConstant.webViewUrl).endsWith("privacy.html"));

        // Logout leads to SplashActivity, and the server then reports the user offline (`isonline`
        // "0") as seen by user 1.
        SearchTest.click(settings, "Logout");
        Intent out = Tour.waitForNextScreen(2000);
        assertEquals(SplashActivity.class.getName(), out.getComponent().getClassName());
        assertEquals("0", api("/api/other_profile_counts", "{\"user_id\":\"" + uid + "\",\"curuser_id\":\"1\"}").getString("isonline"));
    }

    @Test
    public void aToggleTheServerRefusesIsTurnedBackWithoutSendingAnother() {
        // an account that the server does not know: it answers every toggle with status 0
        new PreferenceStore(RuntimeEnvironment.getApplication()).setUserID("999999");
        Activity settings = Robolectric.buildActivity(UserProfileSettingsActivity.class).setup().get();
        Tour.waitForNextScreen(1000);
        SwitchCompat likes = settings.findViewById(R.id.switchpostLikeNotification);
        boolean before = likes.isChecked();
        likes.performClick();
        Tour.waitForNextScreen(1500);
        // Counts logged requests that start with "AvatarService " and carry notification_id 5;
        // exactly one means the refused toggle was reverted without a second request.
        int sent = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ApplicationUtilities")) {
            if (item.msg.startsWith("AvatarService ") && item.msg.contains("\"notification_id\":\"5\"")) {
                sent++;
            }
        }
        assertEquals(1, sent);
        assertEquals(before, likes.isChecked());
    }
}

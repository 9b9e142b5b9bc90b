/*
 * Records a voice on the compose screen and checks that it reaches the user's music library on the
 * server. After the first animation is picked and downloaded, RECORD_AUDIO is granted and the
 * first option of the audio dialog starts recording. Bytes are then written into the recorder's
 * file, and a second tap stops the recording. The add-music dialog must refuse an empty name and
 * save a named one, which the server's music list then shows.
 */
package com.brarano.avmessage.Home;

import android.Manifest;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.brarano.avmessage.R;
import com.brarano.avmessage.Tour;
import com.brarano.avmessage.UserProfile.ProfileTest;
import com.brarano.avmessage.VideoFeed.AvatarVideoFeedActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.finishDownloads;
import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.idle;
import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.next;
import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.open;
import static com.brarano.avmessage.Notification.NotificationTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A voice dubbed on the compose screen goes through the vocal service into the user's library. */
@RunWith(RobolectricTestRunner.class)
public class VoiceDubTest {

    @Test
    public void aDubbedVoiceIsUploadedAndAddedToTheLibraryWithAName() throws Exception {
        long n = System.currentTimeMillis() % 1000000;
        String uid = ProfileTest.newUser("Vic" + n);
        Tour.signIn("vic" + n + "@example.com", "pass1234");
        ((AvatarVideoFeedActivity) new Tour().launch(4)).onAvatarComposeClicked(null);
        AvatarThemeActivity compose = (AvatarThemeActivity) open(next(3000));
        RecyclerView animations = compose.findViewById(R.id.occasion_choice_recycler_view);
        // Waits up to 100 rounds of 50 ms for the animation list to fill.
        for (int i = 0; i < 100 && (animations.getAdapter() == null || animations.getAdapter().getItemCount() == 0); i++) {
            idle(50);
        }
        animations.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgCustomizeItemLayout).performClick();
        // The voice is recorded over an animation whose files have finished downloading.
        finishDownloads(3000);

        // With the permission already granted, the audio button goes straight on instead of asking
        // for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // This first tap opens a list dialog, and its item 0 is clicked next.
        compose.findViewById(R.id.imgThemeAudio).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // the microphone: the recorder's file gets the user's voice
        Files.write(new File(compose.getExternalFilesDir(null), "brarano/avatar/temp/voice.mp3").toPath(), new byte[]{1, 2, 3, 4, 5});
        // The second tap on the same button ends the recording.
        compose.findViewById(R.id.imgThemeAudio).performClick();
        DialogFragment add = null;
        // Polls up to 100 times, 50 ms apart, for the fragment tagged ADD_MUSIC_DLG_FGMNT.
        for (int i = 0; i < 100 && add == null; i++) {
            idle(50);
            add = (DialogFragment) compose.getSupportFragmentManager().findFragmentByTag("ADD_MUSIC_DLG_FGMNT");
        }
        assertNotNull("no dialog to add the voice", add);
        // Lets the dialog fragment create and show its dialog before its views are used.
        idle(300);
        Dialog dialog = add.getDialog();
        dialog.findViewById(R.id.txtOkMusicBtn).performClick();
        // OK with an empty name must be refused with this toast.
        assertEquals("Music Name cannot be empty", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.musicNameTxt)).setText("My hello " + n);
        dialog.findViewById(R.id.txtOkMusicBtn).performClick();
        // Gives the upload time to finish before the saved toast is read.
        idle(1500);
        assertEquals("Music saved", ShadowToast.getTextOfLatestToast());

        // is_mymusic "1" asks only for the user's own music. The user is new, so entry 0 is taken
        // as the voice.
        JSONObject mine = new JSONObject(server("/api/music_list", new JSONObject().put("user_id", uid).put("is_mymusic", "1").toString()));
        JSONObject voice = mine.getJSONObject("response").getJSONArray("musiclist").getJSONObject(0);
        assertEquals("My hello " + n, voice.getString("music_name"));
        // The saved voice must carry the animation id "21".
        assertEquals("21", voice.getString("animation_id"));
        // The stored path must end in .m4a, even though the local file was written as .mp3.
        assertTrue(voice.getString("music_path"), voice.getString("music_path").endsWith(".m4a"));
    }
}

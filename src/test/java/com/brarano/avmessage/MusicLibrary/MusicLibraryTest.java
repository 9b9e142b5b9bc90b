/*
 * Drives the music library screens under Robolectric, reached two ways. From the profile settings,
 * one test searches the user's tracks, renames one (refusing a blank name) and removes it. From
 * the compose screen, the other test picks a track for an animation and checks the result, and the
 * downloaded file, that go back to compose. Each screen is built from the Intent the previous one
 * fired, caught through Tour.waitForNextScreen, so screens open in the order the app starts them.
 * The public static helpers (feed, open, next, idle, waitFor, finishDownloads) are imported by
 * NotificationTest. Waiting uses wall-clock time, so replies from the network and background
 * threads can land between main-looper steps.
 */
package com.brarano.avmessage.MusicLibrary;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarano.avmessage.Home.AvatarThemeActivity;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Tour;
import com.brarano.avmessage.UserProfile.UserProfileSettingsActivity;
import com.brarano.avmessage.VideoFeed.AvatarVideoFeedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The music library: the user's own tracks from the settings, and picking a track on the compose screen. */
@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {

    @Test
    public void myMusicFromTheSettingsIsSearchedEditedAndRemoved() {
        // Only the side effects of signing in and launching are needed here; the returned feed
        // screen is not used.
        feed();
        UserProfileSettingsActivity settings = Robolectric.buildActivity(UserProfileSettingsActivity.class).setup().get();
        // The handler is called directly with a null view in place of a real click.
        settings.goToMusicLibrary(null);
        // next waits up to three seconds for the Intent the settings screen fired, and open fails
        // the test if none came.
        Activity music = open(next(3000));
        // waitFor polls for up to about ten seconds of wall time, until the server's track list
        // has been bound.
        waitFor(music, "Morning hum");
        assertTrue(Tour.visibleTexts(music).contains("Hello tune"));

        ((EditText) music.findViewById(R.id.search_box)).setText("morning");
        // The lower-case query is expected to match a title that starts with a capital letter. The
        // 300 ms wait lets the filtered list be bound before the texts are read.
        idle(300);
        List<String> texts = Tour.visibleTexts(music);
        // The visible texts are the failure message, so a failing run shows what the filter left.
        assertFalse(texts.toString(), texts.contains("Hello tune"));
        // After the filter, position 0 is the only matching row; selecting it is what the header
        // action and its sheet act on.
        row(music, 0).performClick();
        music.findViewById(R.id.txtHeaderSubTittle).performClick();
        sheet().findViewById(R.id.music_type).performClick();
        // Two seconds let the rename dialog open before it is taken as the latest dialog.
        idle(2000);
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText name = edit.findViewById(R.id.musicNameTxt);
        // A name of spaces counts as empty, so the same dialog stays up with its toast and can be
        // reused for the real name.
        name.setText("  ");
        edit.findViewById(R.id.txtOkMusicBtn).performClick();
        assertEquals("Music Name cannot be empty", ShadowToast.getTextOfLatestToast());
        name.setText("Morning song");
        edit.findViewById(R.id.txtOkMusicBtn).performClick();
        waitFor(music, "Morning song");

        music.findViewById(R.id.txtHeaderSubTittle).performClick();
        sheet().findViewById(R.id.remove_music).performClick();
        idle(2000);
        // No wait for a match is needed: after two seconds the removed title must simply be
        // absent.
        assertFalse(Tour.visibleTexts(music).contains("Morning song"));
    }

    @Test
    public void aTrackPickedForAnAnimationIsDownloadedAndHandedToTheComposeScreen() throws Exception {
        // Here the feed screen is needed, since its compose action starts the flow.
        AvatarVideoFeedActivity feed = feed();
        feed.onAvatarComposeClicked(null);
        AvatarThemeActivity compose = (AvatarThemeActivity) open(next(3000));
        RecyclerView animations = compose.findViewById(R.id.occasion_choice_recycler_view);
        // The animation list fills asynchronously, so this polls up to 100 times for an adapter
        // with at least one item before row 0 is touched.
        for (int i = 0; i < 100 && (animations.getAdapter() == null || animations.getAdapter().getItemCount() == 0); i++) {
            idle(50);
        }
        animations.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgCustomizeItemLayout).performClick();
        // Tapping an animation queues downloads. finishDownloads serves them and always spends the
        // full five seconds, because its loop has no early exit.
        finishDownloads(5000);

        // In the chooser alert that the audio button opens, list position 1 is the entry that is
        // expected to lead to the music library.
        compose.findViewById(R.id.imgThemeAudio).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = next(3000);
        // The music library receives the chosen animation's id through the Intent it is opened
        // with.
        assertEquals("21", pick.getStringExtra("animation_id"));
        Activity music = open(pick);
        waitFor(music, "Wave hello");

        ((EditText) music.findViewById(R.id.search_box)).setText("hello tune");
        // The search needs the 300 ms wait before row 0 shows the filtered track.
        idle(300);
        row(music, 0).findViewById(R.id.moreOption).performClick();
        Dialog sheet = sheet();
        // When the list is opened from compose, the row's sheet must offer editing and hide the
        // report action.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.edit_music).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.report_abuse).getVisibility());
        sheet.dismiss();

        // Selecting the row and then tapping the header confirms the pick. The loop then waits up
        // to about five seconds for the screen to finish.
        row(music, 0).performClick();
        music.findViewById(R.id.txtHeaderSubTittle).performClick();
        for (int i = 0; i < 100 && !music.isFinishing(); i++) {
            idle(50);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(music).getResultCode());
        assertEquals("2", shadowOf(music).getResultIntent().getStringExtra("MUSIC_ID"));
        // The picked track must have been written, with at least one byte, to this fixed temp path
        // under the app's external files directory.
        assertTrue(new File(music.getExternalFilesDir(null), "brarano/avatar/temp/music.mp3").length() > 0);
        // Robolectric does not pass a finished activity's result to the activity that started it,
        // so the result is handed over by hand.
        shadowOf(compose).receiveResult(pick, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
        // The test expects the audio button at full opacity once a track is attached.
        assertEquals(1f, compose.findViewById(R.id.imgThemeAudio).getAlpha(), 0f);
    }

    /**
     * Signs in through Tour, then launches. The cast fails unless the fourth launch step ends on
     * the video feed.
     */
    public static AvatarVideoFeedActivity feed() {
        Tour.signIn();
        Tour tour = new Tour();
        return (AvatarVideoFeedActivity) tour.launch(4);
    }

    /**
     * Builds the activity named by the Intent's component and takes it through setup, so it is
     * created, started, resumed and visible. A null Intent or an unknown class fails as an
     * assertion, not as an error.
     */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        assertNotNull("no screen was opened", intent);
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns null when no screen opened within the time; other tests assert exactly that to show
     * the app stayed put.
     */
    public static Intent next(long millis) {
        return Tour.waitForNextScreen(millis);
    }

    /**
     * Each pass advances the main looper's clock by 50 ms and sleeps 25 ms of real time, so work
     * posted by other threads can arrive. idle(300), for example, makes at most twelve passes,
     * moving the looper clock up to about 600 ms.
     */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // The interrupt flag is restored rather than swallowed, and the loop still runs
                // until its deadline.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Polls at most 200 times, then asserts once more with every visible text as the message.
     */
    public static void waitFor(Activity activity, String text) {
        for (int i = 0; i < 200 && !Tour.visibleTexts(activity).contains(text); i++) {
            idle(50);
        }
        assertTrue(Tour.visibleTexts(activity).toString(), Tour.visibleTexts(activity).contains(text));
    }

    /**
     * This only works for a position currently laid out; otherwise the view holder is null.
     */
    private static View row(Activity music, int position) {
        RecyclerView list = music.findViewById(R.id.audioListView);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Fails unless the latest dialog is still showing, so a sheet that closed at once is caught
     * here.
     */
    private static Dialog sheet() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Plays the device's download service: fetches each queued request from the stand-in server to
     * its destination, marks it successful and sends the completion broadcast.
     */
    public static void finishDownloads(long millis) throws Exception {
        // The shadow of the app's DownloadManager keeps every request the app enqueued, so they
        // can be looked up by id.
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class);
        ShadowDownloadManager shadow = shadowOf(manager);
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Ids are scanned from 0 until as many requests have been found as the shadow holds,
            // capped at 10000 ids. For example, with requests at ids 1 and 2 the scan stops after
            // id 2.
            for (long id = 0, found = 0; found < shadow.getRequestCount() && id < 10000; id++) {
                DownloadManager.Request request = shadow.getRequest(id);
                if (request == null) {
                    continue;
                }
                found++;
                ShadowDownloadManager.ShadowRequest state = shadowOf(request);
                // Finished requests are skipped, so each download is fetched and announced once
                // even though the outer loop repeats.
                if (state.getStatus() != DownloadManager.STATUS_SUCCESSFUL) {
                    File target = new File(state.getDestination().getPath());
                    // The destination folders may not exist yet. REPLACE_EXISTING overwrites a
                    // file left by an earlier run.
                    target.getParentFile().mkdirs();
                    try (InputStream in = new URL(state.getUri().toString()).openStream()) {
                        Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    // Size and progress are both set to the file length, so a later status query
                    // reports the download as complete.
                    state.setTotalSize(target.length());
                    state.setBytesSoFar(target.length());
                    state.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                    // The completion broadcast carries the request id, so the app's receiver can
                    // tell which download finished.
                    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                            .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
                }
            }
            // Between passes the main looper runs, so receivers handle the broadcasts and the app
            // can queue further requests.
            idle(100);
        }
    }
}

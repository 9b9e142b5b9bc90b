package com.brarano.avmessage.SocialManager;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.brarano.avmessage.Home.ComposeTest;
import com.brarano.avmessage.R;
import com.brarano.avmessage.VideoFeed.AvatarVideoFeedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.feed;
import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.idle;
import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share screen after posting and the share sheet of a feed post: video targets get the watermarked clip. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareTest.MediaScanner.class)
public class ShareTest {

    /** Plays the device's media scanner, which answers each scanned file with its Uri. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (int i = 0; callback != null && i < paths.length; i++) {
                callback.onScanCompleted(paths[i], Uri.fromFile(new File(paths[i])));
            }
        }
    }

    private static final String INSTAGRAM = "com.instagram.android";

    @Test
    public void thePostedClipIsWatermarkedForAVideoTargetAndSavedThenDoneGoesHome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ComponentName instagram = new ComponentName(INSTAGRAM, INSTAGRAM + ".Share");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(instagram);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("video/*");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(instagram, send);

        VideoShareActivity share = ComposeTest.composeAndPost("Share me " + System.currentTimeMillis() % 100000);
        String postId = share.getIntent().getStringExtra("post_id");
        File watermarked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "TaDaTime/TaDaTime_" + postId + ".mp4");

        tap(share, "Instagram");
        Intent sent = null;
        for (int i = 0; i < 300 && sent == null; i++) {
            idle(100);
            Intent started = shadowOf(share).peekNextStartedActivity();
            if (started != null && Intent.ACTION_SEND.equals(started.getAction())) {
                sent = shadowOf(share).getNextStartedActivity();
            }
        }
        assertNotNull("no video was handed to the app", sent);
        assertEquals(INSTAGRAM, sent.getPackage());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertTrue(watermarked.length() > 0);

        tap(share, "Save to Local");
        idle(300);
        assertEquals("Video already saved", ShadowToast.getTextOfLatestToast());

        share.onShareDoneClick(null);
        assertEquals(AvatarVideoFeedActivity.class.getName(), next(2000).getComponent().getClassName());
    }

    @Test
    public void theShareSheetOfAFeedPostSavesItsWatermarkedVideo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AvatarVideoFeedActivity feed = feed();
        for (int i = 0; i < 100 && feed.findViewById(R.id.share_video) == null; i++) {
            idle(50);
        }
        feed.findViewById(R.id.share_video).performClick();
        idle(500);
        Fragment sheet = feed.getSupportFragmentManager().findFragmentByTag("Share Fragment");
        String postId = sheet.getArguments().getString("videoPostId");
        File watermarked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "TaDaTime/TaDaTime_" + postId + ".mp4");

        tap(sheet.getView(), "Save to Local");
        for (int i = 0; i < 300 && watermarked.length() == 0; i++) {
            idle(100);
        }
        assertTrue(watermarked.length() > 0);
    }

    static void tap(android.app.Activity screen, String entry) {
        tap(screen.getWindow().getDecorView(), entry);
    }

    static void tap(View screen, String entry) {
        for (TextView text : com.brarano.avmessage.Fragment.AddMusicToLibraryDialogFragment.findViewsWithType(screen, TextView.class)) {
            if (entry.equals(text.getText().toString())) {
                View row = text;
                while (!row.hasOnClickListeners()) {
                    row = (View) row.getParent();
                }
                row.performClick();
                return;
            }
        }
        throw new AssertionError(entry + " not shown");
    }
}

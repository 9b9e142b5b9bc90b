/*
 * These Robolectric tests cover two screens: the share screen reached after posting, and the share
 * sheet opened from a feed row. For each tapped entry they check which intent starts, that the
 * watermarked clip lands in the public Movies folder under the post id, and that link targets get
 * a short link whose metadata names the post's own video path. A shadow media scanner answers
 * either inline or on a new thread, chosen by a static flag that one case sets and clears in
 * finally. Helpers register send targets, poll for started activities, pull links out of shared
 * text, resolve their metadata and tap visible entries. Background work is bridged by capped
 * polling loops with idle calls, so a hang ends as a failed assertion.
 */
package com.brarano.avmessage.SocialManager;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brarano.avmessage.Home.ComposeTest;
import com.brarano.avmessage.Model.VideoFeedObject;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Tour;
import com.brarano.avmessage.Utility.AppPreferenceStore;
import com.brarano.avmessage.Utility.VideoUploadActivity;
import com.brarano.avmessage.VideoFeed.AvatarVideoFeedActivity;
import com.brarano.avmessage.VideoFeed.FeedTest;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.feed;
import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.idle;
import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share screen after posting and the share sheet of a feed post: video targets get the watermarked clip, link targets the post's own link. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareTest.MediaScanner.class)
public class ShareTest {

    /** Plays the device's media scanner, which answers each scanned file with its Uri. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        /** Set by a case to have the answer come from the scanner's own thread, as on the device. */
        static boolean onItsOwnThread;

        /**
         * Through the class-level Config this replaces the static scanFile in every test here;
         * each path, in order, gets one callback carrying a file Uri built from that path.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            Runnable answer = () -> {
                // The null check sits in the loop condition, so a null callback skips every path
                // instead of throwing.
                for (int i = 0; callback != null && i < paths.length; i++) {
                    callback.onScanCompleted(paths[i], Uri.fromFile(new File(paths[i])));
                }
            };
            // The flag is static and shared by all tests, so a case that sets it must clear it
            // again; otherwise later tests would get callbacks from a foreign thread.
            if (onItsOwnThread) {
                new Thread(answer).start();
            } else {
                answer.run();
            }
        }
    }

    /**
     * These package names both register the fake targets and are compared against the package of
     * the started send intent.
     */
    private static final String INSTAGRAM = "com.instagram.android";
    private static final String WHATSAPP = "com.whatsapp";

    @Test
    public void thePostedClipIsWatermarkedForAVideoTargetSavedAndSharedByLinkThenDoneGoesHome() throws Exception {
        // Both storage permissions are granted up front so the code under test can write the clip
        // without stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // This target takes only video, so its entry should send the clip as a stream.
        install(INSTAGRAM, "video/*");
        // This target also takes plain text, and below it is expected to receive the link.
        install(WHATSAPP, "video/*", "text/plain");

        // The suffix is the time modulo 100000, which varies titles between runs; a clock of
        // 1234567 ms gives "Share me 34567".
        VideoShareActivity share = ComposeTest.composeAndPost("Share me " + System.currentTimeMillis() % 100000);
        String postId = share.getIntent().getStringExtra("post_id");
        // The expected path is the Movies folder, the subfolder, the prefix and the post id plus
        // .mp4; post id 42 would give TaDaTime/TaDaTime_42.mp4.
        File watermarked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "TaDaTime/TaDaTime_" + postId + ".mp4");

        tap(share, "Instagram");
        Intent sent = started(share, Intent.ACTION_SEND);
        assertEquals(INSTAGRAM, sent.getPackage());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        // A non-zero length shows the clip was actually written before it was shared, not merely
        // created.
        assertTrue(watermarked.length() > 0);

        tap(share, "Save to Local");
        idle(300);
        // The video target already wrote the file, so saving again reports it as already saved.
        assertEquals("Video already saved", ShadowToast.getTextOfLatestToast());

        tap(share, "WhatsApp");
        sent = started(share, Intent.ACTION_SEND);
        assertEquals(WHATSAPP, sent.getPackage());
        // link() fails the test when the shared text holds no link.
        String link = link(sent.getStringExtra(Intent.EXTRA_TEXT));
        // The wait dialog must be closed once the link has been handed over.
        waitClosed();
        // The link's metadata must point at the same video path the share screen was started with.
        assertEquals(share.getIntent().getStringExtra("video_path"), linkData(link).getString("$og_video"));
        tap(share, "More");
        assertEquals(link, started(share, Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT));
        tap(share, "Copy link");
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying can finish later, so the clipboard is checked up to 100 times with idle(50)
        // between checks.
        for (int i = 0; i < 100 && !clipboard.hasPrimaryClip(); i++) {
            idle(50);
        }
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        waitClosed();

        // The click handler is called directly, so no view is passed.
        share.onShareDoneClick(null);
        // Done must lead to the feed activity.
        assertEquals(AvatarVideoFeedActivity.class.getName(), next(2000).getComponent().getClassName());
    }

    @Test
    public void theShareSheetOfAFeedPostSavesItsWatermarkedVideoAndSharesItsOwnLink() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        install(WHATSAPP, "video/*", "text/plain");
        // Registered with no data types, this filter matches only a send intent that carries no
        // type.
        install("com.facebook.katana");
        AvatarVideoFeedActivity feed = feed();
        // Feed rows fill in asynchronously, so the test waits until at least one share button
        // exists.
        for (int i = 0; i < 100 && feed.findViewById(R.id.share_video) == null; i++) {
            idle(50);
        }
        RecyclerView posts = FeedTest.page(feed, "Popular");
        FeedTest.row(posts, 0).findViewById(R.id.share_video).performClick();
        idle(500);
        // The sheet is looked up by the tag it is shown under; its arguments carry the post id and
        // video path.
        Fragment sheet = feed.getSupportFragmentManager().findFragmentByTag("Share Fragment");
        String postId = sheet.getArguments().getString("videoPostId");
        File watermarked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "TaDaTime/TaDaTime_" + postId + ".mp4");

        tap(sheet.getView(), "Save to Local");
        // Saving runs in the background; the file length is checked up to 300 times, 100 apart.
        for (int i = 0; i < 300 && watermarked.length() == 0; i++) {
            idle(100);
        }
        assertTrue(watermarked.length() > 0);

        tap(sheet.getView(), "WhatsApp");
        Intent sent = started(feed, Intent.ACTION_SEND);
        assertEquals(WHATSAPP, sent.getPackage());
        String link = link(sent.getStringExtra(Intent.EXTRA_TEXT));
        waitClosed();
        tap(sheet.getView(), "More");
        assertEquals(link, started(feed, Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT));
        tap(sheet.getView(), "Facebook");
        // This entry opens PostToMediaActivity with the link in the "branchUrl" extra instead of
        // sending an ACTION_SEND.
        assertEquals(link, started(feed, PostToMediaActivity.class.getName()).getStringExtra("branchUrl"));
        assertEquals(sheet.getArguments().getString("videoPath"), linkData(link).getString("$og_video"));
        // The sheet closes as the app it shared to opens; a moment later the next post's sheet shares its own link.
        ((DialogFragment) sheet).dismiss();

        // After a pause the second row's sheet is opened, to show that links are made per post.
        idle(1000);
        FeedTest.row(posts, 1).findViewById(R.id.share_video).performClick();
        idle(500);
        sheet = feed.getSupportFragmentManager().findFragmentByTag("Share Fragment");
        tap(sheet.getView(), "More");
        String other = link(started(feed, Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT));
        waitClosed();
        // A different post must get a different link whose metadata names its own video path.
        assertNotEquals(link, other);
        assertEquals(sheet.getArguments().getString("videoPath"), linkData(other).getString("$og_video"));
    }

    @Test
    public void aRawDownloadLeftByAnEarlierAttemptIsDownloadedAgainAndSaved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AvatarVideoFeedActivity feed = feed();
        for (int i = 0; i < 100 && feed.findViewById(R.id.share_video) == null; i++) {
            idle(50);
        }
        FeedTest.row(FeedTest.page(feed, "Popular"), 0).findViewById(R.id.share_video).performClick();
        idle(500);
        Fragment sheet = feed.getSupportFragmentManager().findFragmentByTag("Share Fragment");
        String postId = sheet.getArguments().getString("videoPostId");
        File watermarked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "TaDaTime/TaDaTime_" + postId + ".mp4");
        // a download cut off earlier left an empty raw file and no watermarked one
        File raw = new File(Environment.getExternalStorageDirectory(), "Avatar/videos/" + postId + ".mp4");
        // The parent folders may not exist yet in the test's external storage.
        raw.getParentFile().mkdirs();
        // createNewFile returns true only if the file did not exist, so this also proves the raw
        // file starts out empty and new.
        assertTrue(raw.createNewFile());
        assertFalse(watermarked.exists());

        tap(sheet.getView(), "Save to Local");
        for (int i = 0; i < 300 && watermarked.length() == 0; i++) {
            idle(100);
        }
        // A zero-length raw file must not count as a finished download; the clip is fetched again
        // and watermarked.
        assertTrue(watermarked.length() > 0);
    }

    @Test
    public void postingToTwitterOpensItsScreen() {
        Intent twitter = new Intent(RuntimeEnvironment.getApplication(), PostToMediaActivity.class)
                .putExtra("social_media", "Twitter").putExtra("post_id", "4").putExtra("post_title", "Wave");
        PostToMediaActivity post = Robolectric.buildActivity(PostToMediaActivity.class, twitter).setup().get();
        // With these extras, the value of social_media appears lowercased in the post button's
        // label.
        assertEquals("Post to twitter", ((TextView) post.findViewById(R.id.txtBtnpost)).getText().toString());
    }

    @Test
    public void aFeedPostsVideoIsFetchedByItsOwnIdAndPathToBeSaved() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        String video = System.getProperty("brarano.server") + "/media/post3.mp4";
        Intent save = new Intent(app, VideoUploadActivity.class).putExtra("video_feed_object", new VideoFeedObject())
                .putExtra("post_id", "3").putExtra("video_path", video).putExtra("user_name", "Maya")
                .putExtra("package_name", "save_to_gallery");
        Robolectric.buildActivity(VideoUploadActivity.class, save).setup();

        // The activity records the queued download id under the post id, and that id leads to the
        // DownloadManager request.
        long queued = new AppPreferenceStore(app).getQueueId("3");
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The queued request's URI must be exactly the post's own video URL.
        assertEquals(video, shadowOf(shadowOf(downloads).getRequest(queued)).getUri().toString());
    }

    @Test
    public void aSavedClipWithoutATitleIsAnsweredOnTheMainThreadWhenTheScannerAnswersOnItsOwn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File watermarked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "TaDaTime/TaDaTime_5.mp4");
        watermarked.getParentFile().mkdirs();
        // A single byte is enough for the clip to count as already present.
        java.nio.file.Files.write(watermarked.toPath(), new byte[]{1});
        Intent share = new Intent(app, VideoUploadActivity.class).putExtra("post_id", "5").putExtra("package_name", WHATSAPP);
        // The flag is set before the activity is built, so the scanner answers from another
        // thread.
        MediaScanner.onItsOwnThread = true;
        try {
            VideoUploadActivity upload = Robolectric.buildActivity(VideoUploadActivity.class, share).setup().get();
            // The loop stops once the activity is finishing, or after 40 checks with idle(50)
            // between them.
            for (int i = 0; i < 40 && !upload.isFinishing(); i++) {
                idle(50);
            }
            // Even with the scanner answering off the main thread, the missing title ends in the
            // title prompt toast.
            assertEquals("Please enter title", ShadowToast.getTextOfLatestToast());
        } finally {
            // Clearing the flag in finally keeps a failure here from leaking threaded answers into
            // later tests.
            MediaScanner.onItsOwnThread = false;
        }
    }

    @Test
    public void aFailedDownloadOfAVideoToSaveIsNotTakenForDone() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent save = new Intent(app, VideoUploadActivity.class).putExtra("video_feed_object", new VideoFeedObject())
                .putExtra("post_id", "3").putExtra("video_path", System.getProperty("brarano.server") + "/media/post3.mp4")
                .putExtra("user_name", "Maya").putExtra("package_name", "save_to_gallery");
        Robolectric.buildActivity(VideoUploadActivity.class, save).setup();
        long queued = new AppPreferenceStore(app).getQueueId("3");

        Tour.failDownloads();
        // The completion broadcast for the queued id is sent by hand after Tour.failDownloads().
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, queued));
        idle(300);
        assertEquals("", new AppPreferenceStore(app).getVideoPathToVideoId("3"));
    }

    @Test
    public void aDownloadThatFailsAfterTheScreenIsLeftEndsWithItsToast() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent share = new Intent(app, VideoUploadActivity.class).putExtra("post_id", "6")
                .putExtra("video_path", System.getProperty("brarano.server") + "/media/gone.mp4").putExtra("package_name", WHATSAPP);
        // the user leaves before the download has started
        Robolectric.buildActivity(VideoUploadActivity.class, share).create().get().finish();
        // The activity was only created and then finished, so the toast can come later; it is
        // polled up to 100 times.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            idle(50);
        }
        assertEquals("Download failed, Please check your internet connection.", ShadowToast.getTextOfLatestToast());
    }

    /** An app on the device that takes ACTION_SEND of the given types. */
    static void install(String app, String... types) throws Exception {
        // The component is the package name plus ".Share", which is enough for a send target to
        // resolve.
        ComponentName share = new ComponentName(app, app + ".Share");
        // Because of IfNotPresent, installing the same app twice in one test does not add a second
        // activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        for (String type : types) {
            send.addDataType(type);
        }
        // Implicit activity starts resolve only against filters with CATEGORY_DEFAULT, so without
        // it the target would not match.
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(share, send);
    }

    /** The next screen started with this action or activity class, within 30 seconds. */
    static Intent started(android.app.Activity screen, String actionOrClass) {
        // The budget is 300 rounds with idle(100) between them, about 30 seconds; each round pops
        // one started intent, and non-matching ones are thrown away.
        for (int i = 0; i < 300; i++) {
            idle(100);
            Intent started = shadowOf(screen).getNextStartedActivity();
            // The argument may be an action or a class name; the null check covers implicit
            // intents that have no component.
            if (started != null && (actionOrClass.equals(started.getAction())
                    || started.getComponent() != null && actionOrClass.equals(started.getComponent().getClassName()))) {
                return started;
            }
        }
        throw new AssertionError("nothing started: " + actionOrClass);
    }

    /** The stand-in server's short link in a shared text. */
    public static String link(String text) {
        // The server base is quoted so its dots and colons match literally, followed by /link/ and
        // one word token; String.valueOf turns null text into "null" so the assertion message
        // shows it.
        Matcher link = Pattern.compile(Pattern.quote(System.getProperty("brarano.server")) + "/link/\\w+").matcher(String.valueOf(text));
        assertTrue("no link in: " + text, link.find());
        return link.group();
    }

    /** What the link was made of, as the stand-in server gives it back when the link is opened. */
    public static JSONObject linkData(String link) throws Exception {
        // The link URL is opened, the whole body is read as UTF-8 JSON, and its "metadata" object
        // is returned; a missing key throws.
        try (InputStream in = new URL(link).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("metadata");
        }
    }

    /** The "Please wait..." dialog shown while the link is made is closed. */
    static void waitClosed() {
        android.app.Dialog wait = ShadowDialog.getLatestDialog();
        // The latest dialog must be a ProgressDialog that is no longer showing.
        assertTrue(wait instanceof ProgressDialog);
        assertFalse(wait.isShowing());
    }

    static void tap(android.app.Activity screen, String entry) {
        // The search covers the whole window through its decor view.
        tap(screen.getWindow().getDecorView(), entry);
    }

    static void tap(View screen, String entry) {
        // The first TextView whose text equals the entry exactly wins.
        for (TextView text : com.brarano.avmessage.Fragment.AddMusicToLibraryDialogFragment.findViewsWithType(screen, TextView.class)) {
            if (entry.equals(text.getText().toString())) {
                View row = text;
                // The label itself often has no listener, so the walk climbs to the nearest
                // ancestor with one and clicks that row.
                while (!row.hasOnClickListeners()) {
                    row = (View) row.getParent();
                }
                row.performClick();
                return;
            }
        }
        // An entry that is not on screen fails the test by name.
        throw new AssertionError(entry + " not shown");
    }
}

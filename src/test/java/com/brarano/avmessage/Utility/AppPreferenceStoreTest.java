/*
 * Checks when AppPreferenceStore hands back the file path it keeps for a video id. It holds the
 * path back until the download behind the stored queue id is done. That is known either from the
 * store's own status, set with the value "successfull", or from the system DownloadManager
 * reporting success. `partialFile` puts an empty file under the app's external videos folder so a
 * path can point at something on disk. Clearing a queue reference drops both the queue id and the
 * path.
 */
package com.brarano.avmessage.Utility;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppPreferenceStoreTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferenceStore store = new AppPreferenceStore(app);

    /**
     * Makes the videos folder if needed, creates an empty file named `name` in it and returns its
     * absolute path.
     */
    private String partialFile(String name) throws Exception {
        File file = new File(app.getExternalFilesDir(null), "videos/" + name);
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        return file.getAbsolutePath();
    }

    @Test
    public void videoPathIsGivenOnlyOnceTheDownloadIsDone() throws Exception {
        // 7.mp4 is never created; with queue id 42 and no status the path reads "", and once queue
        // 42 is marked "successfull" the path is given even though no file exists.
        String missing = new File(app.getExternalFilesDir(null), "videos/7.mp4").getAbsolutePath();
        store.setVideoPathToId("7", missing, 42L);
        assertEquals(42L, store.getQueueId("7"));
        assertEquals("", store.getVideoPathToVideoId("7"));
        store.setQueueStatus("42", "successfull");
        assertEquals(missing, store.getVideoPathToVideoId("7"));

        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric numbers downloads from 0, which the store reads as "none queued"; real ids start at 1.
        manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/0.mp4")));
        // After the throwaway first download this one gets id 1; while its request is RUNNING the
        // path for video 8 stays "", and it appears once the status is set to SUCCESSFUL.
        long running = manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/8.mp4")));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(running));
        request.setStatus(DownloadManager.STATUS_RUNNING);
        String partial = partialFile("8.mp4");
        store.setVideoPathToId("8", partial, running);
        assertEquals("", store.getVideoPathToVideoId("8"));
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(partial, store.getVideoPathToVideoId("8"));

        // Queue id 4242 was never enqueued, and with the file present the path is given at once.
        String forgotten = partialFile("9.mp4");
        store.setVideoPathToId("9", forgotten, 4242L);
        assertEquals(forgotten, store.getVideoPathToVideoId("9"));
    }

    @Test
    public void clearedQueueForgetsThePath() throws Exception {
        String path = partialFile("5.mp4");
        store.setVideoPathToId("5", path, 50L);
        store.setQueueStatus("50", "successfull");
        // After clearing, the queue id reads 0, the store's value for none queued, and the path is
        // withheld although the status was successful and the file exists.
        store.clearQueueReference("50");
        assertEquals(0L, store.getQueueId("5"));
        assertEquals("", store.getVideoPathToVideoId("5"));
    }
}

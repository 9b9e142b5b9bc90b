/*
 * Queues media downloads through the system DownloadManager into the app's external files
 * directory, with notifications and Downloads UI entries hidden. One shared instance keeps the
 * queue IDs of video downloads in memory. Before each new video is queued, manageVideoDownload
 * checks those earlier IDs, drops finished ones and cancels stalled or slow ones. Video downloads
 * also record title, target path and queue ID in AppPreferenceStore, and that record is cleared
 * when a download is cancelled. Status and progress are read back by querying DownloadManager for
 * one ID at a time.
 */
package com.brarano.avmessage.Service;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.brarano.avmessage.Utility.AppConstant;
import com.brarano.avmessage.Utility.AppPreferenceStore;

import java.io.File;
import java.util.ArrayList;

public class DownloadVideoManager {

    /**
     * Created lazily and then reused, so the queue list below lives as long as the process and is
     * shared by every caller.
     */
    private static DownloadVideoManager downloadVideoInstance;
    /**
     * Holds only IDs returned by enqueue in downloadVideo; intro, audio and music downloads are
     * never added here, so manageVideoDownload never checks or cancels them.
     */
    private ArrayList<Long> downloadQueueIds = new ArrayList<>();
    /**
     * Each download method sets this from the context it is given; manageVideoDownload uses
     * whatever value the last call left here.
     */
    private AppPreferenceStore appPreferenceStore;

    private DownloadVideoManager() {
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call;
     * both branches end by returning the same field.
     */
    public static DownloadVideoManager getDownloadVideoInstance() {
        if (downloadVideoInstance == null) {
            downloadVideoInstance = new DownloadVideoManager();
        } else {
            return downloadVideoInstance;
        }
        return downloadVideoInstance;
    }


    public void downloadVideo(Context context, String downloadUrl, String videoTittle) {

        // Older video downloads are checked first, so stale entries are pruned before the new ID
        // is added; with an empty list nothing is queried.
        if (!downloadQueueIds.isEmpty()) {
            manageVideoDownload(context);
        }

        String extension = ".mp4";
        // Builds a leading separator plus the title plus .mp4, so the title "clip" gives
        // "/clip.mp4"; queuing the same title twice targets the same file name.
        String fileName = File.separator + videoTittle + extension;


        DownloadManager downloadmanager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setVisibleInDownloadsUi(false);

        // This is the absolute path where the file will land, for example <external files
        // dir>/videos/clip.mp4. It is stored in preferences so the video can later be found by its
        // title.
        String uniqueId = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "videos" + fileName;

        // Creates the videos folder if it is missing; mkdirs also makes any parent folders, and
        // its result is not checked.
        File direct = new File(context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "videos");
        if (!direct.exists()) {
            direct.mkdirs();
        }

        appPreferenceStore = new AppPreferenceStore(context);

        // The destination matches uniqueId above: the "videos" subfolder under the app's external
        // files dir plus the file name.
        request.setDestinationInExternalFilesDir(context, "videos", fileName);
        // get download service and enqueue file
        //store download Queue ID
        long downloadQueueId = downloadmanager.enqueue(request);
        // The queue ID is kept so a later manageVideoDownload call can query or cancel this
        // download.
        downloadQueueIds.add(downloadQueueId);
        //store post id with downloadQueueId
        appPreferenceStore.setVideoPathToId(videoTittle, uniqueId, downloadQueueId);
    }


    /**
     * Queues an intro video into AppConstant.INTRO_VIDEOS_DIR using the given name as is, with no
     * extension added. The returned ID is not kept, so manageVideoDownload never tracks or cancels
     * it.
     */
    public void downloadIntroVideo(Context context, String downloadUrl, String videoName) {
        String fileName = File.separator + videoName;
        DownloadManager downloadmanager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setVisibleInDownloadsUi(false);

        String uniqueId = context.getExternalFilesDir(null).getAbsolutePath();

        File direct = new File(uniqueId + File.separator + AppConstant.INTRO_VIDEOS_DIR);
        if (!direct.exists()) {
            direct.mkdirs();
        }

        appPreferenceStore = new AppPreferenceStore(context);

        request.setDestinationInExternalFilesDir(context, AppConstant.INTRO_VIDEOS_DIR, fileName);
        // get download service and enqueue file
        downloadmanager.enqueue(request);
    }


    /**
     * Queues audio to a fixed relative path under the app's external files dir with an empty
     * subfolder, so every call targets the same voice.mp3 name. No folder is created first, and
     * the queue ID is discarded.
     */
    public void downloadReboundAudio(Context context, String downloadUrl) {
        String fileName = "/brarano/avatar/temp" + File.separator + "voice.mp3";
        DownloadManager downloadmanager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setVisibleInDownloadsUi(false);
        appPreferenceStore = new AppPreferenceStore(context);
        request.setDestinationInExternalFilesDir(context, "", fileName);
        // get download service and enqueue file
        downloadmanager.enqueue(request);
    }


    /**
     * Works the same way as downloadReboundAudio, but uses the fixed name music.mp3.
     */
    public void downloadReboundMusic(Context context, String downloadUrl) {
        String fileName = "/brarano/avatar/temp" + File.separator + "music.mp3";
        DownloadManager downloadmanager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setVisibleInDownloadsUi(false);
        appPreferenceStore = new AppPreferenceStore(context);
        request.setDestinationInExternalFilesDir(context, "", fileName);
        // get download service and enqueue file
        downloadmanager.enqueue(request);
    }

    /**
     * Maps the DownloadManager status of one queue ID to a word: paused, pending, running,
     * successfull or failed. It returns an empty string when the ID is not found, the cursor is
     * null or reading throws; callers compare against these exact spellings.
     */
    public String getDownloadStatus(Context context, long id) {

        String statusMsg = "";
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = downloadManager.query(query);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {

                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                    String downloadedPackageUriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                    String fileName = null;
                    if (null != downloadedPackageUriString) {
                        File downloadedFile = new File(Uri.parse(downloadedPackageUriString).getPath());
                        fileName = downloadedFile.getAbsolutePath();
                    }

                    switch (status) {
                        case DownloadManager.STATUS_PAUSED:
                            statusMsg = "paused";
                            break;

                        case DownloadManager.STATUS_PENDING:
                            statusMsg = "pending";
                            break;

                        case DownloadManager.STATUS_RUNNING:
                            statusMsg = "running";
                            break;

                        case DownloadManager.STATUS_SUCCESSFUL:
                            statusMsg = "successfull";
                            String fileInfo = "Filename:\n" + fileName;
                            break;

                        case DownloadManager.STATUS_FAILED:
                            statusMsg = "failed";
                            break;
                    }

                }
            } catch (Exception e) {
                // Errors are only logged, and statusMsg keeps whatever value it had when the
                // exception was thrown.
                e.printStackTrace();
            }
        }

        // Closing after the try releases the cursor whether or not reading succeeded.
        if (cursor != null) {
            cursor.close();
        }
        return statusMsg;

    }

    /**
     * Removes by value, because the Long argument selects remove(Object) rather than remove(int
     * index).
     */
    public void removeDownloadQueueId(Long queueId) {

        if (downloadQueueIds.contains(queueId)) {
            downloadQueueIds.remove(queueId);
        }
    }


    /**
     * Walks the tracked IDs from last to first, so removing the current entry does not shift
     * entries still to be visited. Successful downloads are only dropped from the list. Paused,
     * pending and failed ones are removed from DownloadManager and their preference entry is
     * cleared. Running downloads under 60 percent are cancelled the same way, and an empty status
     * leaves the ID in place.
     */
    public void manageVideoDownload(Context context) {

        for (int id = downloadQueueIds.size() - 1; id >= 0; id--) {

            String status = getDownloadStatus(context, downloadQueueIds.get(id));
            if (status.equals("successfull")) {
                //video downloaded successfully, remove the downloadQueueId from queue
                removeDownloadQueueId(downloadQueueIds.get(id));
            } else if (status.equals("paused") || status.equals("pending") || status.equals("failed")) {
                //download has been paused,failed,pending, cancel it
                DownloadManager.Query query = new DownloadManager.Query();
                DownloadManager downloadManager = (DownloadManager) context
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor cursor = downloadManager.query(query);

                while (cursor.moveToNext()) {
                    query.setFilterById(downloadQueueIds.get(id));
                    //Remove download
                    downloadManager.remove(downloadQueueIds.get(id));

                }
                cursor.close();
                //clear the download file
                appPreferenceStore.clearQueueReference(downloadQueueIds.get(id).toString());
                //remove the downloadQueueId from queue
                removeDownloadQueueId(downloadQueueIds.get(id));

            } else if (status.equals("running")) {
                //only remove videos who is less than 60 percent downloaded
                double progress = getDownloadProgress(context, downloadQueueIds.get(id));
                // Progress is a percentage, so 300 of 1000 bytes gives 30.0 and is cancelled,
                // while 700 of 1000 gives 70.0 and is kept. An unknown total size yields 0, so
                // that download is cancelled too.
                if (progress < 60) {
                    //cancel its file and remove the reference from queue and preference

                    DownloadManager.Query query = new DownloadManager.Query();
                    DownloadManager downloadManager = (DownloadManager) context
                            .getSystemService(Context.DOWNLOAD_SERVICE);
                    query.setFilterById(downloadQueueIds.get(id));
                    //Remove download
                    downloadManager.remove(downloadQueueIds.get(id));
                    //clear the download file
                    appPreferenceStore.clearQueueReference(downloadQueueIds.get(id).toString());
                    //remove downloadQueue Id
                    removeDownloadQueueId(downloadQueueIds.get(id));

                }
            }
        }
    }


    /**
     * Returns downloaded bytes as a percentage of the total for one ID, or 0 when the ID is not
     * found or the total size is -1.
     */
    public double getDownloadProgress(Context context, Long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        double progress = 0;
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int sizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int downloadedIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            long size = cursor.getLong(sizeIndex);
            long downloaded = cursor.getLong(downloadedIndex);

            // A total size of -1 means the size is not known yet; skipping that case avoids
            // dividing by it and getting a negative percentage.
            if (size != -1)
                progress = downloaded * 100.0 / size;
            // At this point you have the progress as a percentage.
        }
        cursor.close();

        return progress;
    }

}

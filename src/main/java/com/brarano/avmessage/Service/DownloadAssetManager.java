/*
 * A singleton that hands asset and audio downloads to Android's DownloadManager and queries their
 * state. downloadAsset and downloadAudio first delete any old copy of the file. They then enqueue
 * a hidden download into the app's external files dir under "brarano". The returned id is kept in
 * an in-memory list and saved through AppPreferenceStore with the folder key, title and position.
 * Callers then poll an id with getDownloadStatus, getDownloadProgress or getDescription, each of
 * which queries DownloadManager by that id, and drop it with removeDownloadQueueId.
 */
package com.brarano.avmessage.Service;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.brarano.avmessage.Utility.AppPreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;

import java.io.File;
import java.util.ArrayList;

public class DownloadAssetManager {
    /**
     * Created on the first call to getDownloadAssetInstance and reused after that.
     */
    private static DownloadAssetManager downloadAssetInstance = null;
    /**
     * Ids enqueued through this instance. Entries leave only through removeDownloadQueueId, and
     * the list lasts only as long as the process.
     */
    private ArrayList<Long> downloadQueueIds ;
    /**
     * Replaced by a new store on each download call, built from that call's context.
     */
    private AppPreferenceStore appPreferenceStore;

    private DownloadAssetManager(){
        downloadQueueIds = new ArrayList<>();
    }
    public static DownloadAssetManager getDownloadAssetInstance(){
        if (downloadAssetInstance == null){
            downloadAssetInstance = new DownloadAssetManager();
        }
        return downloadAssetInstance;
    }
    /**
     * Enqueues a hidden download of sapUrl to brarano/<filePathHeader><folderName>/<folderName>.sap
     * under the app's external files dir. The returned id is also stored with folderName, title
     * and position. E.g. header "feeds/" and folder "dog" give brarano/feeds/dog/dog.sap.
     */
    public long downloadAsset(String feedName, File fileDirectory, String filePathHeader, Context context, String sapUrl, String folderName,String title, int position) {
        appPreferenceStore = new AppPreferenceStore(context);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(sapUrl));
        // Hidden from the notification shade and the Downloads app, so progress shows only through
        // the query methods below.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setVisibleInDownloadsUi(false);
        // This description is what getDescription reads back for the id.
        request.setDescription(feedName);
        // The folder and stale-file checks use fileDirectory, while the download target is built
        // from filePathHeader. They hit the same file only when fileDirectory is the external
        // files dir plus "brarano/" plus the header.
        File feedsFileDirectory = new File(fileDirectory.getAbsolutePath() + File.separator + folderName);
        if (!feedsFileDirectory.exists()) {
            // mkdir creates only the last level, so fileDirectory itself must already exist.
            feedsFileDirectory.mkdir();
        }
        File file_sab = new File(feedsFileDirectory.getAbsolutePath() + File.separator + folderName + ".sap");
        // Any earlier copy at that path is removed before the new download is queued.
        if (file_sab.exists()) {
            file_sab.delete();
        }
        String file_sab_path = filePathHeader + folderName + File.separator + folderName + ".sap";
        ApplicationUtilities.monitor("DownloadAssetManager file_sab"+file_sab_path);

        // The path is relative to the app's external files dir for type "brarano".
        request.setDestinationInExternalFilesDir(context, "brarano", file_sab_path);

        // enqueue returns at once with an id. Every later query, and the stored preference entry,
        // uses this id.
        long queueId = downloadManager.enqueue(request);
        downloadQueueIds.add(queueId);
        // The id is stored as a string together with folderName, title and position.
        appPreferenceStore.setAssetQueueId(queueId + "", folderName,title, position);

        return queueId;
    }
    /**
     * Works like downloadAsset, except the file is <musicLanguageName>.mp3 inside folderName. The
     * stored key is folderName followed directly by musicLanguageName, e.g. folder "dog" and
     * language "en" store "dogen".
     */
    public long downloadAudio(String splFeedName, File feeds_fileDirectory, String filePathHeader, Context context, String musicUrl, String folderName,String title, int position, String musicLanguageName) {
        appPreferenceStore = new AppPreferenceStore(context);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(musicUrl));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setVisibleInDownloadsUi(false);
        request.setDescription(splFeedName);
        File feedsFileDirectory = new File(feeds_fileDirectory.getAbsolutePath() + File.separator + folderName);
        if (!feedsFileDirectory.exists()) {
            feedsFileDirectory.mkdir();
        }
        // The stale-file check and the download target use the same folder and language name. They
        // hit one file only when feeds_fileDirectory matches the "brarano" path built from
        // filePathHeader.
        File file_sab = new File(feedsFileDirectory.getAbsolutePath() + File.separator + musicLanguageName + ".mp3");
        if (file_sab.exists()) {
            file_sab.delete();
        }
        String file_sab_path = filePathHeader + folderName + File.separator + musicLanguageName + ".mp3";
        ApplicationUtilities.monitor("DownloadAssetManager musicLanguageName"+file_sab_path);

        request.setDestinationInExternalFilesDir(context, "brarano", file_sab_path);

        long queueId = downloadManager.enqueue(request);
        downloadQueueIds.add(queueId);
        appPreferenceStore.setAssetQueueId(queueId + "", folderName+musicLanguageName,title, position);

        return queueId;
    }

    /**
     * An id not in the list is a no-op. Because a Long is passed, remove matches by value rather
     * than treating it as an index.
     */
    public void removeDownloadQueueId(Long queueId){
        if (downloadQueueIds.contains(queueId)){
            downloadQueueIds.remove(queueId);
        }
    }
    /**
     * Returns "successfull", "paused", "pending", "running" or "failed", spelled exactly so for
     * callers that compare. It returns "" when no row has the id, and "failed" when reading the
     * row throws. The path and reason texts built inside the cases stay local and never reach the
     * result.
     */
    public String getDownloadStatus(Context context, long queueId){
        String message = "";
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(queueId);
        Cursor cursor = ((DownloadManager)context.getSystemService(context.DOWNLOAD_SERVICE)).query(query);

        try {
            // The query filters by a single id, so at most one row is read.
            if (cursor != null && cursor.moveToFirst()) {

                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = cursor.getInt(columnIndex);

                int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                int reason = cursor.getInt(columnReason);

                int fileNameIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                String savedFilePath = cursor.getString(fileNameIndex);
                if(savedFilePath!=null){
                    // COLUMN_LOCAL_URI holds a URI string, and taking its path gives a plain
                    // absolute file path.
                    File file = new File(Uri.parse(savedFilePath).getPath());
                    savedFilePath = file.getAbsolutePath();
                }

                switch (status) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        message = "successfull";
                        String statusText =  "Filename:\n" + savedFilePath;
                        break;

                    case DownloadManager.STATUS_PAUSED:
                        message = "paused";
                        String statusPausedReason;
                        // Every paused reason maps to the same text.
                        switch (reason) {
                            case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                                statusPausedReason = "Paused";
                                break;
                            case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                                statusPausedReason = "Paused";
                                break;
                            case DownloadManager.PAUSED_WAITING_TO_RETRY:
                                statusPausedReason = "Paused";
                                break;
                            case DownloadManager.PAUSED_UNKNOWN:
                            default:
                                statusPausedReason = "Paused";
                                break;
                        }
                        String statusPaused = "Paused ( " + statusPausedReason + " )";
                        break;

                    case DownloadManager.STATUS_PENDING:
                        message = "pending";
                        String statusPending = "Pending";
                        break;

                    case DownloadManager.STATUS_RUNNING:
                        message = "running";
                        String statusRunning = "Running";
                        break;

                    case DownloadManager.STATUS_FAILED:
                        message = "failed";
                        String statusFailedReason;
                        switch (reason) {
                            case DownloadManager.ERROR_CANNOT_RESUME:
                                statusFailedReason = "Error: Cannot resume.";
                                break;
                            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                                statusFailedReason = "Error: Device not found.";
                                break;
                            case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                                statusFailedReason = "Error: File already exists";
                                break;
                            case DownloadManager.ERROR_FILE_ERROR:
                                statusFailedReason = "Error: Unknown file error";
                                break;
                            case DownloadManager.ERROR_HTTP_DATA_ERROR:
                                statusFailedReason = "Error: Unknown HTTP Data error";
                                break;
                            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                statusFailedReason = "Error: Insufficient space";
                                break;
                            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                                statusFailedReason = "Error: Too many redirects";
                                break;
                            case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                                statusFailedReason = "Error: Unhandled HTTP Code";
                                break;
                            case DownloadManager.ERROR_UNKNOWN:
                            default:
                                statusFailedReason = "Error: Unknown";
                                break;
                        }
                }
            }
        } catch (Exception e) {
            message = "failed";
            e.printStackTrace();
        }

        // Closing after the try covers both the normal and the exception path.
        if (cursor != null) {
            cursor.close();
        }
        return message;
    }
    /**
     * Returns percent done as bytes so far over total bytes, e.g. 2,500,000 of 10,000,000 bytes
     * gives 25.0. An unknown id gives 0.
     */
    public double getDownloadProgress(Context context, Long downloadQueueId){
        double dl_progress = 0;
        DownloadManager.Query q = new DownloadManager.Query();
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(context.DOWNLOAD_SERVICE);
        q.setFilterById(downloadQueueId);
        Cursor c = downloadManager.query(q);
        if (c.moveToFirst()) {
            int columnTotalSizeBytes = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int columnBytesDownloadedSoFar = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

            long total = c.getInt(columnTotalSizeBytes);
            long downloadedSoFar = c.getInt(columnBytesDownloadedSoFar);
            // Total is -1 while the size is not yet known, which leaves the progress at 0 and
            // avoids dividing by it.
            if (total != -1) {
                dl_progress = downloadedSoFar* 100.0 / total;
            }
        }
        c.close();
        return dl_progress;
    }
    /**
     * Returns the description set at enqueue time (feedName or splFeedName), or null if no row
     * matches the id.
     */
    public String getDescription(Context context, Long downloadQueueId){
        String description = null;
        DownloadManager.Query q = new DownloadManager.Query();
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(context.DOWNLOAD_SERVICE);
        q.setFilterById(downloadQueueId);
        Cursor c = downloadManager.query(q);
        if (c.moveToFirst()) {
            description =c.getString(c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
            Log.d("description ", "" + description);
        }
        c.close();
        return description;
    }

}

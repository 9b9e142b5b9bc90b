package com.brarano.avmessage.Utility;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.io.File;

/**
 * Remembers the DownloadManager queue ids of running downloads.
 * <p>
 * Assets (characters, assets, animations): queue id to asset id, update date and list position,
 * and asset id to queue id, kept until the download is handled. Videos: post id to the path the
 * video is saved at and to its queue id, and each queue id's status.
 */
public class AppPreferenceStore {

    private static final String PREF_FILE = "app_download_pref";
    private static final String ASSET_QUEUE = "asset_queue_";
    private static final String ASSET_POSITION = "asset_position_";
    private static final String QUEUE_ASSET = "queue_asset_";
    private static final String QUEUE_DATE = "queue_date_";
    private static final String QUEUE_POSITION = "queue_position_";
    private static final String VIDEO_PATH = "video_path_";
    private static final String VIDEO_QUEUE = "video_queue_";
    private static final String QUEUE_VIDEO = "queue_video_";
    private static final String QUEUE_STATUS = "queue_status_";
    private static final String STATUS_SUCCESSFUL = "successfull";

    private final Context context;
    private final SharedPreferences settings;

    public AppPreferenceStore(Context context) {
        this.context = context.getApplicationContext();
        settings = this.context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    //region Assets
    /**
     * Called when the download of asset assetId (server date updateDate, row position) is queued.
     */
    public void setAssetQueueId(String queueId, String assetId, String updateDate, int position) {
        settings.edit()
                .putString(ASSET_QUEUE + assetId, queueId)
                .putInt(ASSET_POSITION + assetId, position)
                .putString(QUEUE_ASSET + queueId, assetId)
                .putString(QUEUE_DATE + queueId, updateDate)
                .putInt(QUEUE_POSITION + queueId, position)
                .commit();
    }

    /**
     * The queue id of the asset's running download, or "" when none.
     */
    public String getAssetQueueId(String assetId) {
        return settings.getString(ASSET_QUEUE + assetId, "");
    }

    public String getAssetId(String queueId) {
        return settings.getString(QUEUE_ASSET + queueId, "");
    }

    public String getUpdatedDate(String queueId) {
        return settings.getString(QUEUE_DATE + queueId, "");
    }

    /**
     * The list position the asset was downloaded from, or -1.
     */
    public int getAssetPosition(String assetId) {
        return settings.getInt(ASSET_POSITION + assetId, -1);
    }

    /**
     * Forgets the asset's download, once it is done or no longer wanted.
     */
    public void clearAssetQueueReference(String assetId) {
        String queueId = settings.getString(ASSET_QUEUE + assetId, null);
        SharedPreferences.Editor editor = settings.edit()
                .remove(ASSET_QUEUE + assetId)
                .remove(ASSET_POSITION + assetId);
        if (queueId != null) {
            editor.remove(QUEUE_ASSET + queueId)
                    .remove(QUEUE_DATE + queueId)
                    .remove(QUEUE_POSITION + queueId);
        }
        editor.commit();
    }
    //endregion

    //region Videos
    /**
     * Called when the download of the video of post videoId to path is queued.
     */
    public void setVideoPathToId(String videoId, String path, long queueId) {
        settings.edit()
                .putString(VIDEO_PATH + videoId, path)
                .putLong(VIDEO_QUEUE + videoId, queueId)
                .putString(QUEUE_VIDEO + queueId, videoId)
                .remove(QUEUE_STATUS + queueId)
                .commit();
    }

    /**
     * The local path of the post's video once it is downloaded, otherwise "". Done means reported
     * done through setQueueStatus, or done for the DownloadManager, or, when the DownloadManager
     * no longer knows the download, the file is there.
     */
    public String getVideoPathToVideoId(String videoId) {
        String path = settings.getString(VIDEO_PATH + videoId, "");
        if (path.isEmpty()) {
            return "";
        }
        long queueId = settings.getLong(VIDEO_QUEUE + videoId, 0);
        if (STATUS_SUCCESSFUL.equals(settings.getString(QUEUE_STATUS + queueId, ""))) {
            return path;
        }
        int status = getDownloadManagerStatus(queueId);
        if (status == DownloadManager.STATUS_SUCCESSFUL || (status == -1 && new File(path).exists())) {
            return path;
        }
        return "";
    }

    /**
     * The DownloadManager status of the download, or -1 when it has no such download.
     */
    private int getDownloadManagerStatus(long queueId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (queueId == 0 || downloadManager == null) {
            return -1;
        }
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(queueId));
        if (cursor == null) {
            return -1;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
            return -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * The queue id of the post's video download, or 0 when none was queued.
     */
    public long getQueueId(String videoId) {
        return settings.getLong(VIDEO_QUEUE + videoId, 0);
    }

    public void setQueueStatus(String queueId, String status) {
        settings.edit().putString(QUEUE_STATUS + queueId, status).commit();
    }

    /**
     * Forgets a cancelled video download and the path it was going to.
     */
    public void clearQueueReference(String queueId) {
        String videoId = settings.getString(QUEUE_VIDEO + queueId, null);
        SharedPreferences.Editor editor = settings.edit()
                .remove(QUEUE_VIDEO + queueId)
                .remove(QUEUE_STATUS + queueId);
        if (videoId != null) {
            editor.remove(VIDEO_PATH + videoId).remove(VIDEO_QUEUE + videoId);
        }
        editor.commit();
    }
    //endregion
}

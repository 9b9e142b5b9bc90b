/*
 * Locates and empties the video cache folder, a "video-cache" subfolder of the external cache dir
 * or, when that is unavailable, of the internal one.
 */
package com.brarano.avmessage.Utility;

import android.content.Context;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * The folder where feed videos are cached while they stream.
 */
public class VideoUtils {

    /**
     * Only builds the path; the folder is not created here.
     */
    public static File getVideoCacheDir(Context context) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, "video-cache");
    }

    /**
     * Deletes every cached video.
     */
    public static void cleanVideoCacheDir(Context context) throws IOException {
        File videoCacheDir = getVideoCacheDir(context);
        // A missing folder is left alone; cleanDirectory deletes the contents but keeps the folder
        // itself.
        if (videoCacheDir.exists()) {
            FileUtils.cleanDirectory(videoCacheDir);
        }
    }
}

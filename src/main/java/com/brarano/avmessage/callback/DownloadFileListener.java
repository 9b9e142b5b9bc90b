/*
 * Callbacks for a download's lifecycle: start, integer progress, completion and error.
 */
package com.brarano.avmessage.callback;

public interface DownloadFileListener {
    void errorOnDownload();

    void onDownloadProgress(int progress);

    void onDownloadcompleted();

    void startDownload();
}

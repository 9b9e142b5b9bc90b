package com.brarano.avmessage.callback;

import com.brarano.avmessage.Model.VideoFeedObject;

/**
 * Adds share, favourite and like updates to the more-options callback.
 */
public interface VideoFeedListener extends VideoMoreOptionListener {
    void showShareDialog(VideoFeedObject videoFeedObject);

    void updateVideoFeedFavourite(String str, String str2);

    void updateVideoFeedLike(String str, String str2);
}

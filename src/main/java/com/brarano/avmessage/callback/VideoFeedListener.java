/*
 * Feed item callbacks for the share dialog and for favourite and like updates by post id and
 * action, plus the inherited more-options menu.
 */
package com.brarano.avmessage.callback;

import com.brarano.avmessage.Model.VideoFeedObject;

public interface VideoFeedListener extends VideoMoreOptionListener {
    void showShareDialog(VideoFeedObject videoFeedObject);

    void updateVideoFeedFavourite(String postId, String action);

    void updateVideoFeedLike(String postId, String action);
}

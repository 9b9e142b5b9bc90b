/*
 * Callback that opens a more-options menu for a feed item at a list position.
 */
package com.brarano.avmessage.callback;

import com.brarano.avmessage.Model.VideoFeedObject;

public interface VideoMoreOptionListener {
    void showMoreOptionMenu(VideoFeedObject videoFeedObject, int position);
}

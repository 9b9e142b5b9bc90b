/*
 * Callback that reports a selected post thumbnail with its VideoFeedObject and its list position.
 */
package com.brarano.avmessage.callback;

import com.brarano.avmessage.Model.VideoFeedObject;

public interface PostThumbImageClickListener {
    void onThumbImageSelected(VideoFeedObject videoFeedObject, int position);
}

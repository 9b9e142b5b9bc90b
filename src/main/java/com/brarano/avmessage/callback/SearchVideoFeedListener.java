/*
 * Callback that carries the tag string of a tapped search tag.
 */
package com.brarano.avmessage.callback;

public interface SearchVideoFeedListener {
    void onSearchTagClicked(String tag);
}

/*
 * Extends java.util.Observer with pauseVideo, so implementers also receive Observable update
 * calls.
 */
package com.brarano.avmessage.callback;

import java.util.Observer;

public interface VideoPauseListener extends Observer {
    void pauseVideo();
}

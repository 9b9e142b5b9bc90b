/*
 * Single callback that tells the implementer whether a progress dialog may be shown.
 */
package com.brarano.avmessage.callback;

public interface ProgressLoader {
    void canShowProgressDialog(boolean show);
}

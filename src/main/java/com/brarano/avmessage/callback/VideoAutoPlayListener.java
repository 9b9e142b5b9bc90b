/*
 * Callback that asks the implementer to refresh, naming the source page as a string.
 */
package com.brarano.avmessage.callback;

public interface VideoAutoPlayListener {
    void refreshFragment(String sourcePage);
}

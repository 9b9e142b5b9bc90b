package com.brarano.avmessage.Utility;

/**
 * Hears the soft keyboard's height from KeyboardHeightProvider: positive while it is up, 0 when
 * down; a negative value is the gap the screen's decor leaves below the visible frame.
 */
public interface KeyboardHeightObserver {
    void onKeyboardHeightChanged(int height, int orientation);
}

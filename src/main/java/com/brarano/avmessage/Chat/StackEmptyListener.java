package com.brarano.avmessage.Chat;

/**
 * Told by ChatAnimationQueueHandler whether messages are held back while it is paused.
 */
public interface StackEmptyListener {
    void notiftyOnStackEmpty(boolean isStackEmpty);
}

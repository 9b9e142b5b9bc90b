package com.brarano.avmessage.Chat;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayDeque;

/**
 * Handler that plays chat animation messages one after another and can be paused. While paused,
 * every message and posted runnable that comes due is kept in arrival order instead of being
 * handled; resume() sends them again in that order. The listener hears false when the first one is
 * held and true once the held messages are released or cleared.
 */
public class ChatAnimationQueueHandler extends Handler {
    private final StackEmptyListener stackEmptyListener;
    private final ArrayDeque<Message> messageStack = new ArrayDeque<>();
    private boolean isPaused;

    public ChatAnimationQueueHandler(StackEmptyListener stackEmptyListener, Handler.Callback callback) {
        super(callback);
        this.stackEmptyListener = stackEmptyListener;
    }

    @Override
    public void dispatchMessage(Message msg) {
        synchronized (messageStack) {
            if (isPaused) {
                boolean wasEmpty = messageStack.isEmpty();
                messageStack.add(Message.obtain(msg));
                if (wasEmpty) {
                    notifyStackEmpty(false);
                }
                return;
            }
        }
        super.dispatchMessage(msg);
    }

    public void pause() {
        synchronized (messageStack) {
            isPaused = true;
        }
    }

    public void resume() {
        boolean released;
        synchronized (messageStack) {
            isPaused = false;
            released = !messageStack.isEmpty();
            while (!messageStack.isEmpty()) {
                sendMessage(messageStack.poll());
            }
        }
        if (released) {
            notifyStackEmpty(true);
        }
    }

    /**
     * Drops the held messages without handling them.
     */
    public void clearStack() {
        synchronized (messageStack) {
            while (!messageStack.isEmpty()) {
                messageStack.poll().recycle();
            }
        }
        notifyStackEmpty(true);
    }

    private void notifyStackEmpty(boolean isEmpty) {
        if (stackEmptyListener != null) {
            stackEmptyListener.notiftyOnStackEmpty(isEmpty);
        }
    }
}

/*
 * Runs a background thread that, once started, builds a shared static ChatAnimationQueueHandler
 * and passes each message's data Bundle to an optional HandlerCallback. The static post and send
 * methods, and the instance methods that pause, resume or clear the handler, all go through that
 * one static field, so run() must have executed first. The handler receives this thread as its
 * StackEmptyListener, and notiftyOnStackEmpty stores the flag that isStackEmpty returns.
 */
package com.brarano.avmessage.Utility;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.brarano.avmessage.Chat.ChatAnimationQueueHandler;
import com.brarano.avmessage.Chat.StackEmptyListener;
import com.brarano.avmessage.callback.HandlerCallback;

public final class LooperThread extends Thread implements StackEmptyListener {
    /**
     * Static, so every instance and the static post and send share the handler built by whichever
     * thread ran most recently.
     */
    private static ChatAnimationQueueHandler handler;
    private HandlerCallback handlerCallback;
    private boolean isStackEmpty;

    public LooperThread() {
    }

    public LooperThread(HandlerCallback callback) {
        this.handlerCallback = callback;
    }

    @Override
    public void run() {
        // true when this thread has no looper yet and has to run its own
        boolean callerThreadHasLooper = Looper.myLooper() == null;
        // Looper.prepare must come before the handler is created so that the handler binds to this
        // thread's queue; loop() below then blocks this thread until the looper quits.
        if (callerThreadHasLooper) {
            Looper.prepare();
        }
        LooperThread.handler = new ChatAnimationQueueHandler(this, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // A null message still reaches the callback, as null, and returning true marks
                // every message as handled.
                if (msg != null) {
                    Log.d(this.getClass().getSimpleName(), msg.getData().toString());
                    if (handlerCallback != null) {
                        handlerCallback.handleMessage(msg.getData());
                    }
                } else if (handlerCallback != null) {
                    handlerCallback.handleMessage(null);
                }
                return true;
            }
        });
        if (callerThreadHasLooper) {
            Looper.loop();
        }
    }

    /**
     * Queues r on the handler's looper; calling this before run() has built the handler throws
     * NullPointerException.
     */
    public static void post(Runnable r) {
        handler.post(r);
    }

    public static void send(Message message) {
        handler.sendMessage(message);
    }

    public void removeMessageCallbacksFromHandler() {
        // Empties the handler's own stack first, then drops all pending callbacks and messages,
        // because a null token matches every one.
        handler.clearStack();
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isStackEmpty() {
        return isStackEmpty;
    }

    public void setStackEmpty(boolean stackEmpty) {
        isStackEmpty = stackEmpty;
    }

    public void waitHandler() {
        try {
            // Any exception from pause here, or from resume below, is printed and not rethrown.
            handler.pause();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void notifyHandler() {
        try {
            handler.resume();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void notiftyOnStackEmpty(boolean isStackEmpty) {
        this.setStackEmpty(isStackEmpty);
    }
}

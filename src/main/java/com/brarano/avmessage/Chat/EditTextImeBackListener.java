package com.brarano.avmessage.Chat;

/**
 * Implementers receive the ChatCustomEditText that got the back key and its text.
 */
public interface EditTextImeBackListener {

    // for listening to the back press event on the edit text

    public abstract void onImeBack(ChatCustomEditText ctrl,
            String text);

}

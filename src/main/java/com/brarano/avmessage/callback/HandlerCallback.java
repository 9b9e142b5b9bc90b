/*
 * Single callback that hands a Bundle of message data to the implementer.
 */
package com.brarano.avmessage.callback;

import android.os.Bundle;

public interface HandlerCallback {
    void handleMessage(Bundle bundle);
}

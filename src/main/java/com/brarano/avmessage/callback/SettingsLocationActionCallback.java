/*
 * Callback that reports a location action's outcome as a boxed Boolean, which can be null.
 */
package com.brarano.avmessage.callback;

public interface SettingsLocationActionCallback {
    void onLocationActionPerformed(Boolean bool);
}

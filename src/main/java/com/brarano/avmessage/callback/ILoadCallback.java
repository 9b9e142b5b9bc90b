/*
 * Result callback for a load: success with no data, or the failing Exception.
 */
package com.brarano.avmessage.callback;

public interface ILoadCallback {
    void onFailure(Exception exc);

    void onSuccess();
}

/*
 * Result callback for a conversion: the produced File on success, or the Exception on failure.
 */
package com.brarano.avmessage.callback;

import java.io.File;

public interface IConvertCallback {
    void onFailure(Exception exc);

    void onSuccess(File file);
}

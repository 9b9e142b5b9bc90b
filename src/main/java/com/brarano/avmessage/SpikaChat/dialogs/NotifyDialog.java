package com.brarano.avmessage.SpikaChat.dialogs;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Information dialog with a title, a message and an OK button that closes it.
 */
public class NotifyDialog {

    public static AlertDialog startInfo(Context context, String title, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
        return dialog;
    }
}

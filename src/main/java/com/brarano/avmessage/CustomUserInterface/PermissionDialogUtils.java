/*
 * Asks for runtime permissions, showing a rationale dialog first when the platform says one is due
 * for the first permission in the array. The dialog's Accept button requests the permissions under
 * the caller's key and Reject only dismisses it. The grant outcome is delivered to the activity's
 * permission result callback with that key. Both entry points are static, so the held instance
 * carries no state.
 */
package com.brarano.avmessage.CustomUserInterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

public class PermissionDialogUtils {
    private static final String TAG = "PermissionDialogUtils";

    /**
     * Created eagerly at class load; the static methods below never use it.
     */
    private static PermissionDialogUtils ourInstance = new PermissionDialogUtils();

    public static PermissionDialogUtils getPermissionInstance() {
        return ourInstance;
    }


    /**
     * permission_string must have at least one entry, since element 0 is read for the rationale
     * check.
     */
    public  static void requestPermission(final Activity activity, final String[] permission_string,
                                           final int permission_key, String alert_message

    ) {
        Log.d(TAG, "requestPermission");
        // Only the first permission decides whether the rationale dialog appears, even when
        // several are requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission_string[0])) {
           showPermissionDialog(activity,permission_string,permission_key,alert_message);

        } else {
            // All permissions are requested together with the same key, so the result callback
            // arrives once for the whole array.
            ActivityCompat.requestPermissions(activity, permission_string, permission_key);
        }
    }

    /**
     * The dialog has no title; alert_message is its only text, and dismissing it by Reject sends
     * no request.
     */
    private static void showPermissionDialog(final Activity activity, final String[] permission,
                                             final int permission_key, String alert_message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(alert_message);

        builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                try {
                    // Arrays of one to three entries are requested below; longer arrays are
                    // requested whole.
                    if (permission.length == 1) {
                        ActivityCompat.requestPermissions(activity, new String[]{permission[0]}, permission_key);
                    }
                    if (permission.length == 2) {
                        ActivityCompat.requestPermissions(activity, new String[]{permission[0], permission[1]}, permission_key);
                    }
                    if (permission.length == 3) {
                        ActivityCompat.requestPermissions(activity, new String[]{permission[0], permission[1], permission[2]}, permission_key);
                    }
                    // An empty array matches none of these checks, so Accept then requests
                    // nothing.
                    if (permission.length > 3) {
                        ActivityCompat.requestPermissions(activity, permission, permission_key);
                    }

                } catch (ActivityNotFoundException e) {
                }
            }
        });

        builder.setNegativeButton("Reject", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (ActivityNotFoundException e) {
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}

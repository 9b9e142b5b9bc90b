/*
 * Checks runtime permissions and asks the system for any that are missing, through one instance
 * created eagerly. hasPermission counts the granted entries and, when some are missing and the
 * caller allows it, passes the whole array to requestPermission. The outcome of a request arrives
 * later through the activity's permission-result callback, not through the returned value.
 * showPermissionDialog builds a custom dialog that shows a message, requests the permissions on OK
 * and only closes on Cancel.
 */
package com.brarano.avmessage.Utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brarano.avmessage.R;

public class PermissionUtils {

    private final static String BRARANO_PERMISSSION = "brarano_permission";


    /**
     * Created when the class loads, so getPermissionInstance needs no null check.
     */
    private static PermissionUtils ourInstance = new PermissionUtils();

    private PermissionUtils() {
    }

    public static PermissionUtils getPermissionInstance() {
        return ourInstance;
    }


    public boolean hasPermission(Activity activity, String[] permissions, int requestId, String message, boolean showPermissionDialog) {
        boolean permissionsGranted = false;
        int grantedCount = 0;

        for (int i = 0; i < permissions.length; i++) {
            Log.d(BRARANO_PERMISSSION, "" + permissions.length);

            // Each permission is checked against the application context, and the log line repeats
            // the array length on every pass.
            int permissionCheck = ActivityCompat.checkSelfPermission(activity.getApplicationContext(), permissions[i]);

            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                grantedCount++;
            }
        }

        // An empty array leaves grantedCount at 0, which equals the length 0, so the method
        // returns true without requesting anything.
        if (grantedCount == permissions.length) {
            permissionsGranted = true;
        } else {
            Log.d("BRARANO_PERMISSSION", "not granted has permission");

            if (showPermissionDialog) {
                // The false returned here is not updated by this request; the user's answer comes
                // back asynchronously.
                requestPermission(activity, permissions, requestId, message);
            }
        }

        return permissionsGranted;
    }

    //request granting of permission if not already granted
    public void requestPermission(Activity myActivity, String[] requestPermissions, int requestId, String message) {
        Log.d("BRARANO_PERMISSSION", "requestPermission");
        // Only the first permission is tested for a rationale; if one is needed, only that
        // permission is requested again. For example, with {CAMERA, RECORD_AUDIO}, if CAMERA needs
        // a rationale then only CAMERA is requested; otherwise both are. The array must be
        // non-empty.
        if (ActivityCompat.shouldShowRequestPermissionRationale(myActivity, requestPermissions[0])) {
            ActivityCompat.requestPermissions(myActivity, new String[]{requestPermissions[0]}, requestId);
        } else {
            Log.d("BRARANO_PERMISSSION", "Permission request initial");

            try {
                // An ActivityNotFoundException from the request is caught and ignored.
                ActivityCompat.requestPermissions(myActivity, requestPermissions, requestId);
            } catch (ActivityNotFoundException e) {
            }

        }
    }

    private static void showPermissionDialog(final Activity activity, final String[] requestPermissions, final int requestId, final String message) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_permission_dialog);

        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Sizes the dialog to 90% of the screen width and 35% of the height; a 1080x1920 screen
        // gives 972 by 672 pixels.
        int width = (int) (displayMetrics.widthPixels * 0.90);
        int height = (int) (displayMetrics.heightPixels * 0.35);

        dialog.getWindow().setLayout(width, height);
        dialog.show();

        final TextView textView = (TextView) dialog.findViewById(R.id.text);
        textView.setText(message);

        TextView okButton = (TextView) dialog.findViewById(R.id.dialogButtonOK);
        // if button is clicked, close the custom dialog
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();

                    // The dialog is dismissed first, then the full array is requested with the
                    // caller's request id, so the result arrives under that id.
                    ActivityCompat.requestPermissions(activity, requestPermissions, requestId);
                } catch (ActivityNotFoundException e) {
                }
            }
        });

        TextView cancelButton = (TextView) dialog.findViewById(R.id.dialogButtonCancel);
        // if button is clicked, close the custom dialog
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}

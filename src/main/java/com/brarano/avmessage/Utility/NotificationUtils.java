/*
 * Builds and posts notifications, optionally with a picture fetched over HTTP. Both
 * showNotificationMessage overloads end in notify(), which creates the channel on Android O and
 * later if it is missing, builds a high-priority, auto-cancelling notification and posts it. The
 * picture variant downloads on a new thread and hands the bitmap back to the main looper before
 * posting. isAppIsInBackground is a separate static check on the running processes.
 */
package com.brarano.avmessage.Utility;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.brarano.avmessage.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Posts the app's system notifications, on the channel "channel_01" (created here when needed).
 */
public class NotificationUtils {

    /**
     * notify() creates this channel only when it is missing, so a change to its name or importance
     * below does not reach a channel that already exists.
     */
    private static final String CHANNEL_ID = "channel_01";
    private final Context mContext;

    public NotificationUtils(Context context) {
        this.mContext = context;
    }

    /**
     * True when none of the app's processes runs a screen the user sees.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // A null process list is treated as background.
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // A foreground process counts only if its package list holds this app's package name;
            // the first such match returns false.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : process.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * A text notification; summary is shown as its sub text. Tapping it fires the intent.
     */
    public void showNotificationMessage(String title, String message, String summary, PendingIntent intent) {
        notify(title, message, summary, intent, null);
    }

    /**
     * As above, with the picture at imageUrl as a big picture, once downloaded. Without a picture
     * the text notification is posted.
     */
    public void showNotificationMessage(final String title, final String message, final String summary,
                                        final PendingIntent intent, final String imageUrl) {
        // A null or empty URL skips the thread and posts at once, exactly like the text overload.
        if (TextUtils.isEmpty(imageUrl)) {
            notify(title, message, summary, intent, null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread because it does network I/O; a null bitmap from any
                // failure still leads to a post, in the text style.
                final Bitmap bitmap = downloadBitmap(imageUrl);
                // Hands the result to the main thread, so notify() runs there whether or not the
                // download worked.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        NotificationUtils.this.notify(title, message, summary, intent, bitmap);
                    }
                });
            }
        }).start();
    }

    private void notify(String title, String message, String summary, PendingIntent intent, Bitmap picture) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the notification service nothing is posted and no error is raised.
        if (manager == null) {
            return;
        }
        // Channels exist only from API 26; on earlier versions the compat builder ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                .setContentTitle(title)
                .setContentText(message)
                .setSubText(summary)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        // With a picture, the expanded view shows it and the message becomes its summary line;
        // without one, the expanded view shows the full message text.
        if (picture != null) {
            builder.setLargeIcon(picture)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(message));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }
        // The id is the current time cut down to an int, so each call posts a new notification
        // instead of replacing the last one, unless two calls land in the same millisecond.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    /**
     * Returns null on any exception, such as a malformed URL, an HTTP error status or an I/O
     * failure; BitmapFactory also returns null for data it cannot decode. The finally blocks close
     * the stream and disconnect on every path.
     */
    private static Bitmap downloadBitmap(String imageUrl) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(input);
                } finally {
                    input.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}

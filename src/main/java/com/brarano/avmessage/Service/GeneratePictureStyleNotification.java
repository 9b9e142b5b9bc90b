/*
 * Downloads an image on a background thread and then posts a notification that uses it.
 * doInBackground opens an HTTP connection to the imageUrl given in the constructor and decodes the
 * stream into a Bitmap, returning null if an exception is thrown. onPostExecute runs on the main
 * thread and uses that bitmap as the large icon, and also as a big picture when the notification
 * is expandable; otherwise the message is shown as big text. On Android O and later it creates the
 * channel before posting if the channel does not exist yet.
 */
package com.brarano.avmessage.Service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.brarano.avmessage.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GeneratePictureStyleNotification extends AsyncTask<String, Void, Bitmap> {

    private Context mContext;
    private String title, message, imageUrl;
    private Boolean isExpandable;
    private PendingIntent resultPendingIntent;
    /**
     * Every notification posted here uses this channel ID.
     */
    private final static String CHANNEL_ID = "channel_01";

    /**
     * All values are stored for onPostExecute; the image fetched is imageUrl, not any argument
     * passed to execute.
     */
    public GeneratePictureStyleNotification(Context context, String title, String message, PendingIntent resultPendingIntent,
                                            String imageUrl, boolean isExpandableNotification) {
        super();
        this.mContext = context;
        this.title = title;
        this.message = message;
        this.imageUrl = imageUrl;
        this.resultPendingIntent = resultPendingIntent;
        this.isExpandable = isExpandableNotification;

    }

    @Override
    protected Bitmap doInBackground(String... params) {

        InputStream in = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(this.imageUrl);
            connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            in = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(in);

            return myBitmap;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream and connection are released on both success and failure, after the bitmap
            // has already been decoded.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only after a caught exception, in which case onPostExecute receives a null
        // bitmap.
        return null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);


        // result is null when the image download failed.
        NotificationCompat.Builder  mBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setLargeIcon(result)
                        .setColor(ContextCompat.getColor(mContext, R.color.colorAccent));

        mBuilder.setContentIntent(resultPendingIntent);

        // Max priority together with DEFAULT_ALL sound, vibration and lights makes the
        // notification intrusive before Android O; from O onward the channel's importance takes
        // this role.
        mBuilder.setPriority(Notification.PRIORITY_MAX);

        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        if (isExpandable) {
            // setContentText is repeated so the collapsed view still shows the message alongside
            // the big picture style.
            mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(result)).setContentText(message);
        } else {
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }

        //auto dismiss notification
        mBuilder.setAutoCancel(true);

        NotificationManager mNotifyManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. The null check means the channel is created once, with
        // the app name as its visible name and high importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotifyManager.getNotificationChannel(CHANNEL_ID) == null) {
            mNotifyManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }

        // The current time cast to int is used as the notification ID, so each call posts a
        // separate notification instead of replacing the previous one.
        mNotifyManager.notify((int) System.currentTimeMillis(), mBuilder.build());

    }

}

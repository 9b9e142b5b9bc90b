/*
 * Turns network-change broadcasts into the app-wide internet alert on whatever activity
 * BraranoAvatar.activityContext holds. With no such activity, or one that is finishing, the
 * broadcast is ignored. When ApplicationUtilities reports no network, the Wi-Fi and mobile states
 * are checked again before BraranoAvatar.internetAlert is called; otherwise the alert is
 * dismissed. Both actions run on that activity's UI thread.
 */
package com.brarano.avmessage.BroadcastReceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brarano.avmessage.SpikaChat.CameraPhotoPreviewActivity;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAvatar;

public class InternetConnectionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // activityContext must be an Activity, since it is cast before use here and below.
        if(BraranoAvatar.activityContext != null && !((Activity)BraranoAvatar.activityContext).isFinishing()){

            if(!ApplicationUtilities.isNetworkAvailable(context)) {
                ((Activity) BraranoAvatar.activityContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Re-checks each network type on the UI thread, so the alert appears only
                        // if both Wi-Fi and mobile are down at that moment.
                        ConnectivityManager connMgr = (ConnectivityManager) BraranoAvatar.activityContext
                                .getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo wifiNetwork = connMgr
                                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                        NetworkInfo mobileNetwork = connMgr
                                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                        // A missing network type (e.g. no mobile radio) counts as not connected
                        if ((wifiNetwork == null || !wifiNetwork.isConnected())
                                && (mobileNetwork == null || !mobileNetwork.isConnected())) {
                            BraranoAvatar.internetAlert();

                            if(BraranoAvatar.activityContext instanceof CameraPhotoPreviewActivity){

                            }
                        }

                    }
                });
            } else {
                ((Activity) BraranoAvatar.activityContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BraranoAvatar.dismissInternetAlert();
                    }
                });
            }
        }
    }
}

/*
 * Handles the tweet composer's upload broadcasts by action name. A success broadcast with extras
 * reads the tweet id and shows a toast; failure and compose-cancel broadcasts show nothing to the
 * user.
 */
package com.brarano.avmessage.SocialManager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.brarano.avmessage.callback.SocialMediaShareListener;

public class TwitterResultReciever extends BroadcastReceiver {

    Activity activity;
    private SocialMediaShareListener socialMediaShareListener;

    public TwitterResultReciever(SocialMediaShareListener listener) {
        socialMediaShareListener = listener;
    }

    /**
     * A public no-argument constructor lets Android create the receiver itself.
     */
    public TwitterResultReciever() {

    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Bundle bundle = intent.getExtras();
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            // The success toast appears only when the broadcast carries an extras bundle.
            if (bundle != null) {
                final Long tweetId = bundle.getLong("EXTRA_TWEET_ID");
                Toast.makeText(context, "Posted successfully in twitter ", Toast.LENGTH_SHORT).show();
            }
        } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
            // The retry intent is read but not used
            final Intent retryIntent = bundle.getParcelable("EXTRA_RETRY_INTENT");
        } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
        }
    }

}

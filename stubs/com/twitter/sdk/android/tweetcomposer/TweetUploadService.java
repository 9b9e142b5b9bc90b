// Stand-in for Twitter Kit 3's TweetUploadService: tweets cannot be sent from here, so every
// upload ends with the UPLOAD_FAILURE broadcast, carrying the request as the retry intent.
package com.twitter.sdk.android.tweetcomposer;

import android.app.IntentService;
import android.content.Intent;

public class TweetUploadService extends IntentService {
    public static final String UPLOAD_FAILURE = "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE";
    public static final String EXTRA_RETRY_INTENT = "EXTRA_RETRY_INTENT";

    public TweetUploadService() {
        super("TweetUploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent failure = new Intent(UPLOAD_FAILURE);
        failure.putExtra(EXTRA_RETRY_INTENT, intent);
        failure.setPackage(getApplicationContext().getPackageName());
        sendBroadcast(failure);
    }
}

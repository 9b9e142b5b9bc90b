/*
 * Gets a Twitter session and posts tweets through the SDK's TweetUploadService. Each constructor
 * calls authenticateUser: with no active session it starts TwitterAuthClient authorization on the
 * activity, and success only shows a toast; with a session it notifies the listener immediately.
 * post reads the active session again and starts the upload service with the session token, the
 * tweet text and the stored image Uri, doing nothing when no session is active.
 */
package com.brarano.avmessage.SocialManager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.brarano.avmessage.R;
import com.brarano.avmessage.callback.SocialMediaShareListener;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.TweetUploadService;

public class TwitterManager {
    /**
     * Keys written into the upload service intent by post.
     */
    static final String EXTRA_USER_TOKEN = "EXTRA_USER_TOKEN";
    static final String EXTRA_TWEET_TEXT = "EXTRA_TWEET_TEXT";
    static final String EXTRA_IMAGE_URI = "EXTRA_IMAGE_URI";
    static final String EXTRA_HASHTAGS = "EXTRA_HASHTAGS";
    private Activity activity;
    /**
     * Sent as EXTRA_IMAGE_URI with each tweet; it may be null.
     */
    private Uri uri;
    SocialMediaShareListener socialMediaShareListener;

    /**
     * Leaves socialMediaShareListener null, so authenticateUser skips notifying it when a session
     * already exists.
     */
    public TwitterManager(Activity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
        authenticateUser();
    }

    /**
     * The listener is stored before authenticateUser runs, so it is already set when an existing
     * session triggers the callback inside this constructor.
     */
    public TwitterManager(Activity activity, Uri uri, SocialMediaShareListener listener) {
        socialMediaShareListener = listener;
        this.activity = activity;
        this.uri = uri;
        authenticateUser();
    }

    private void authenticateUser() {
        Log.d("MEDIA_POST", "authenticateUser");
        TwitterCore twitterCore = TwitterCore.getInstance();
        TwitterSession activeSession = twitterCore.getSessionManager().getActiveSession();

        if (activeSession == null) {
            Log.d("MEDIA_POST", "session null");
            TwitterAuthClient mTwitterAuthClient = new TwitterAuthClient();
            // Authorization finishes only when the activity forwards its onActivityResult to a
            // TwitterAuthClient, as PostToMediaActivity does.
            mTwitterAuthClient.authorize(activity, new Callback<TwitterSession>() {
                @Override
                public void success(final Result<TwitterSession> result) {
                    Toast.makeText(activity, activity.getString(R.string.twitter_authorize_success),
                            Toast.LENGTH_SHORT).show();
                }
                @Override
                public void failure(TwitterException exception) {
                    // A failed authorization is only logged as a stack trace.
                    exception.printStackTrace();
                }
            });
        } else {
            Log.d("MEDIA_POST", "session avaialble");
            if (socialMediaShareListener != null) {
                socialMediaShareListener.onSocialMediaAuthenticated();
            }
        }
    }

    /**
     * Without an active session the call returns silently and nothing is posted.
     */
    public void post(String tweetBody){
        Log.d("MEDIA_POST", "post twitter");
        TwitterSession activeSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (activeSession != null) {
            if (activeSession == null) {
                throw new IllegalArgumentException("TwitterSession must not be null");
            }
            // A session without an auth token throws IllegalArgumentException rather than starting
            // the upload.
            if (activeSession.getAuthToken() == null) {
                throw new IllegalArgumentException("TwitterSession token must not be null");
            }
            Log.d("MEDIA_POST", "post twitter session not null");
            final Intent intent = new Intent(activity, TweetUploadService.class);
            intent.putExtra(TwitterManager.EXTRA_USER_TOKEN, activeSession.getAuthToken());
            intent.putExtra(TwitterManager.EXTRA_TWEET_TEXT, tweetBody);
            intent.putExtra(TwitterManager.EXTRA_IMAGE_URI, uri);
            // startService returns at once; the outcome arrives later as upload broadcasts such as
            // those TwitterResultReciever handles.
            activity.startService(intent);
        }
    }
}

// Stand-in for Twitter Kit 3's TwitterException: the failure reported by a Twitter Kit request.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String detailMessage) {
        super(detailMessage);
    }
}

// Stand-in for Twitter Kit 3's TwitterSession: a signed-in user's token.
package com.twitter.sdk.android.core;

public class TwitterSession {
    public TwitterAuthToken getAuthToken() {
        return null;
    }
}

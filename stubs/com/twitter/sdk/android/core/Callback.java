// Stand-in for Twitter Kit 3's Callback: receives the result of a Twitter Kit request.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}

// Stand-in for Twitter Kit 3's Twitter: initialize() only keeps the config; there is no Twitter
// service here.
package com.twitter.sdk.android.core;

import android.util.Log;

public class Twitter {
    private static TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
        config.logger.log(Log.DEBUG, "initialize: no Twitter service here, sign-in will fail");
    }
}

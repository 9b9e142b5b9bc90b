// Stand-in for Twitter Kit 3's TwitterAuthToken: the OAuth token and secret of a session.
package com.twitter.sdk.android.core;

import java.io.Serializable;

public class TwitterAuthToken implements Serializable {
}

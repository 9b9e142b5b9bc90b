// Stand-in for Twitter Kit 3's SessionManager: no one can sign in to Twitter here, so there is
// never an active session.
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    public T getActiveSession() {
        return null;
    }
}

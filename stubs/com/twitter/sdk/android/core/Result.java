// Stand-in for Twitter Kit 3's Result: the data of a successful request.
package com.twitter.sdk.android.core;

public class Result<T> {
}

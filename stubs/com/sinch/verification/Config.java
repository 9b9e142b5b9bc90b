// Stand-in for Sinch verification's Config: the application key, app hash and context of a
// verification.
package com.sinch.verification;

import android.content.Context;

public class Config {
    final String applicationKey;
    final String appHash;
    final Context context;

    Config(String applicationKey, String appHash, Context context) {
        this.applicationKey = applicationKey;
        this.appHash = appHash;
        this.context = context;
    }
}

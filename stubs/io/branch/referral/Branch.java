// Stand-in for Branch's Branch (io.branch.sdk.android library 2.19.5): the link service cannot be
// reached here, so links are made by the stand-in server (see BranchUniversalObject). Only what the
// app calls: getAutoInstance (kept as one instance) and the listener that gets a made link.
package io.branch.referral;

import android.content.Context;

public class Branch {
    private static Branch instance;

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }
}

// Stand-in for Fabric (io.fabric.sdk.android.Fabric): no Fabric service here; with() only logs the
// kits it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static Fabric singleton;

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d("Fabric", "kit " + kit.getClass().getName() + " not started: no Fabric service here");
        }
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}

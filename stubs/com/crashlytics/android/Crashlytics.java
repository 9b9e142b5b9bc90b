// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): crash reporting has no service
// here, so this kit does nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}

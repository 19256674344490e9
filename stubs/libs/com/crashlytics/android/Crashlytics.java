// Stand-in for Fabric's com.crashlytics.android.Crashlytics: exceptions are written to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}

/*
 * Stand-in for the Crashlytics crash-report SDK, which no registry serves: it writes what the app
 * reports to the log and sends nothing.
 */
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void setUserEmail(String email) {
        Log.i(TAG, "user " + email);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "exception", throwable);
    }
}

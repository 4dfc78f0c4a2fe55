// Stand-in for the Crashlytics SDK (Fabric), which no registry here serves: it writes the
// non-fatal exceptions the app reports to the Android log, tagged with the user identifier set
// last, instead of sending them to the Crashlytics backend.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private static String userIdentifier = "";

    public static void logException(Throwable throwable) {
        // This logs even without Fabric.with being called first, whereas the SDK records nothing
        // until it has been initialized.
        Log.e(TAG, "Non-fatal exception (user " + userIdentifier + ")", throwable);
    }

    /**
     * An empty string clears the identifier, as the app does on logout.
     */
    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }
}

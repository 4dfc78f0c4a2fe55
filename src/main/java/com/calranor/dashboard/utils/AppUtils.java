/*
 * Small static helpers: debug logging with a tag taken from the caller, checks against the package
 * name to tell which app is running, and opening this app's settings page.
 */
package com.calranor.dashboard.utils;

import android.content.Context;
import android.util.Log;

import com.calranor.dashboard.application.BaseApplication;

/**
 * Logging and build-flavour helpers.
 */
public class AppUtils {

    private AppUtils() {
    }

    /**
     * Logs at debug level; the tag is the caller's class name, or the string itself when a string
     * is given.
     */
    public static void log(Object tag, String message) {
        // String.valueOf turns a null message into the text null.
        Log.d(getTag(tag), String.valueOf(message));
    }

    /**
     * For example, ExtAudioRecorder passing this gets the tag ExtAudioRecorder.
     */
    private static String getTag(Object tag) {
        // A null tag logs under the tag null instead of failing on getClass.
        if (tag == null) {
            return "null";
        }
        if (tag instanceof String) {
            return (String) tag;
        }
        // Anonymous classes have an empty simple name, so their full name is used instead.
        String name = tag.getClass().getSimpleName();
        return name.isEmpty() ? tag.getClass().getName() : name;
    }

    /**
     * The voicemail builds (com.calranor.vvm, com.calranor.vvm.fullrate) have "vvm" in their
     * package name.
     */
    public static boolean isVoicemailApp() {
        return BaseApplication.getContext().getPackageName().contains("vvm");
    }

    /**
     * True when the package name contains switchboard; this and isVoicemailApp are separate
     * substring tests, so both can hold for one name.
     */
    public static boolean isSwitchboardApp() {
        return BaseApplication.getContext().getPackageName().contains("switchboard");
    }

    /**
     * Opens the system settings page of this app, where its permissions can be changed.
     */
    public static void openAppSettings(Context context) {
        IntentUtils.startAppSettingsIntent(context);
    }
}

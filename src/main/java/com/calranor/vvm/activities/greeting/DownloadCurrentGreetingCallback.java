/*
 * Callback contract for a finished current-greeting download; it takes no arguments.
 */
package com.calranor.vvm.activities.greeting;

public interface DownloadCurrentGreetingCallback {
    void onCurrentGreetingDownloadComplete();
}

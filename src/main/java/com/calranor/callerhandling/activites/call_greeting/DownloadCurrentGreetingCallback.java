/*
 * Completion hook for a greeting download, which WelcomeGreetingFragment implements by toggling
 * playback.
 */
package com.calranor.callerhandling.activites.call_greeting;

public interface DownloadCurrentGreetingCallback {

    void onCurrentGreetingDownloadComplete();

}

/*
 * Declares a single no-argument callback that listeners implement.
 */
package com.calranor.callerhandling.interfaces;

public interface DownloadSpeakCallback {
    public void onDownloadSpeakComplete();
}

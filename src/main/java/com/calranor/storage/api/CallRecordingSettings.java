/*
 * Holds one flag that says whether call recording is enabled; it has no setter.
 */
package com.calranor.storage.api;

public class CallRecordingSettings {
    private boolean enabled;

    public CallRecordingSettings(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

}

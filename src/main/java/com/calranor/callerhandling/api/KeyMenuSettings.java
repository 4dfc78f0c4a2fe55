/*
 * Immutable holder for the key menu's on/off state.
 */
package com.calranor.callerhandling.api;

/**
 * Carries only the key menu's enabled flag.
 */
public class KeyMenuSettings {

    private boolean enabled;

    public KeyMenuSettings(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

/*
 * The flag is fixed at construction; with no setter, changing it takes a new instance.
 */
package com.calranor.dnd.api;

/**
 * Carries only the call greeting's enabled flag.
 */
public class CallGreetingStatus {

    private boolean enabled;

    public CallGreetingStatus(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

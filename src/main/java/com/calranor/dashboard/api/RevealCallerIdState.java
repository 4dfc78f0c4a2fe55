/*
 * Holds one final enabled flag for revealing caller id, fixed when the object is constructed.
 */
package com.calranor.dashboard.api;

public class RevealCallerIdState
{
    private final boolean enabled;

    public RevealCallerIdState(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isEnabled()
    {
        return enabled;
    }
}

/*
 * Holds a call-forward setting as an enabled flag and a wait time in seconds, both fixed by the
 * constructor and exposed only through two getters.
 */
package com.calranor.vvm.api;

public class CallForward {

    private boolean enabled;
    private int noAnswerWaitTimeBeforeCallForwardInSeconds;

    public CallForward(boolean enabled, int timeout) {
        this.enabled = enabled;
        this.noAnswerWaitTimeBeforeCallForwardInSeconds = timeout;
    }

    public boolean isEnabled(){
        return this.enabled;
    }
    public int getTimeout(){
        return this.noAnswerWaitTimeBeforeCallForwardInSeconds;
    }
}

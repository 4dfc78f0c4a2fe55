/*
 * Holds one mutable flag, set at construction, for whether a push is sent on hangup, with a plain
 * getter and setter.
 */
package com.calranor.pushnotifications;

public class MissedCallsPushSettings {
    private boolean sendPushOnHangup;

    public MissedCallsPushSettings(boolean sendPushOnHangup) {
        this.sendPushOnHangup = sendPushOnHangup;
    }

    public boolean isSendPushOnHangup() {
        return sendPushOnHangup;
    }

    public void setSendPushOnHangup(boolean sendPushOnHangup) {
        this.sendPushOnHangup = sendPushOnHangup;
    }
}

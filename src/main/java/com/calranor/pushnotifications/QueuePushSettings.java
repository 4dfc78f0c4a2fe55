/*
 * The flag is fixed at construction and only read back through its getter, so changing it takes a
 * new instance.
 */
package com.calranor.pushnotifications;

/**
 * Holds the single push flag for calls hung up in the queue.
 */
public class QueuePushSettings {
    private boolean sendPushOnHangup;

    public QueuePushSettings(boolean sendPushOnHangup) {
        this.sendPushOnHangup = sendPushOnHangup;
    }

    public boolean isSendPushOnHangup() {
        return sendPushOnHangup;
    }
}

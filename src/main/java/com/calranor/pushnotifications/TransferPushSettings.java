/*
 * Same shape as QueuePushSettings: one flag set in the constructor and read through its getter,
 * with no way to change it afterwards.
 */
package com.calranor.pushnotifications;

/**
 * Holds the single push flag for calls that can be transferred.
 */
public class TransferPushSettings {
    private boolean sendPushWhenCanTransfer;

    public TransferPushSettings(boolean sendPushWhenCanTransfer) {
        this.sendPushWhenCanTransfer = sendPushWhenCanTransfer;
    }

    public boolean isSendPushWhenCanTransfer() {
        return sendPushWhenCanTransfer;
    }
}

/*
 * The flag is set once in the constructor; with no getter or setter, nothing in the class reads or
 * changes it.
 */
package com.calranor.dnd.api;

/**
 * Sets whether an SMS is sent when a voicemail arrives; the same field SmsNotificationStatus
 * reads back.
 */
public class SendSmsSetting {

    private boolean sendSmsOnVoicemailReceived;

    public SendSmsSetting(boolean sendSmsOnVoicemailReceived) {
        this.sendSmsOnVoicemailReceived = sendSmsOnVoicemailReceived;
    }
}

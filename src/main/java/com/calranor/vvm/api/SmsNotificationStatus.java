/*
 * Holds one flag for sending an SMS when a voicemail arrives; isEnabled returns it unchanged.
 */
package com.calranor.vvm.api;

public class SmsNotificationStatus {

    private boolean sendSmsOnVoicemailReceived;

    public SmsNotificationStatus(boolean status) {
        this.sendSmsOnVoicemailReceived = status;
    }

    public boolean isEnabled(){
        return this.sendSmsOnVoicemailReceived;
    }
}

/*
 * Holds one mutable flag, set at construction, for whether a push is sent on new voicemail, with a
 * plain getter and setter.
 */
package com.calranor.pushnotifications;

public class NewVoicemailPushSettings {
    private boolean sendPushOnVoicemail;

    public NewVoicemailPushSettings(boolean sendPushOnVoicemail) {
        this.sendPushOnVoicemail = sendPushOnVoicemail;
    }

    public boolean isSendPushOnVoicemail() {
        return sendPushOnVoicemail;
    }

    public void setSendPushOnVoicemail(boolean sendPushOnVoicemail) {
        this.sendPushOnVoicemail = sendPushOnVoicemail;
    }
}

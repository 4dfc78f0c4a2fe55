/*
 * Holds two independent mutable flags, push on hangup and push on voicemail. Both are set through
 * the constructor and then read or changed with plain getters and setters.
 */
package com.calranor.pushnotifications;

public class NewVoicemailAndMissedCallsPushSettings {
    private boolean sendPushOnHangup;
    private boolean sendPushOnVoicemail;

    /**
     * Both parameters are boolean, so swapped arguments still compile; the hangup flag comes
     * first.
     */
    public NewVoicemailAndMissedCallsPushSettings(boolean sendPushOnHangup, boolean sendPushOnVoicemail) {
        this.sendPushOnHangup = sendPushOnHangup;
        this.sendPushOnVoicemail = sendPushOnVoicemail;
    }

    public boolean isSendPushOnHangup() {
        return sendPushOnHangup;
    }

    public void setSendPushOnHangup(boolean sendPushOnHangup) {
        this.sendPushOnHangup = sendPushOnHangup;
    }

    public boolean isSendPushOnVoicemail() {
        return sendPushOnVoicemail;
    }

    public void setSendPushOnVoicemail(boolean sendPushOnVoicemail) {
        this.sendPushOnVoicemail = sendPushOnVoicemail;
    }
}

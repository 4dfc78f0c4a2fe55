/*
 * Notification for a new voicemail, holding the caller's number in fromNumber, which Gson parses
 * through PhoneNumberDeserializer. The constructor sets the VOICEMAIL type, and the icon is the
 * voicemail drawable.
 */
package com.calranor.dashboard.models.notification;

import com.calranor.models.PhoneNumber;
import com.calranor.utils.PhoneNumberDeserializer;
import com.calranor.vvm.R;
import com.google.gson.annotations.JsonAdapter;

public class VoicemailNotification extends Notification {

    @JsonAdapter(PhoneNumberDeserializer.class)
    private PhoneNumber fromNumber;

    /**
     * Sets id, fromNumber and destination; origin is left unset, and the sender is kept only in
     * fromNumber.
     */
    public VoicemailNotification(String id, PhoneNumber fromNumber, PhoneNumber destination) {
        this.id = id;
        this.fromNumber = fromNumber;
        this.destination = destination;
        setType(NotificationType.VOICEMAIL);
    }

    public PhoneNumber getFromNumber() {
        return fromNumber;
    }

    public void setFromNumber(PhoneNumber fromNumber) {
        this.fromNumber = fromNumber;
    }

    @Override
    public int getIconResource() {
        return R.drawable.ic_vector_voicemail;
    }
}

/*
 * Models one voicemail with id, sender, recipient, date, duration and a state taken from the three
 * constants below, and exposes it through the AudioFile and IdItem getters. Sender and recipient
 * are converted by the class named in their JsonAdapter annotations. An optional attached Contact
 * supplies the display name and photo; without one, the code falls back to the sender's formatted
 * number and an empty Uri. VoicemailsDatabase stores and rebuilds these objects, and compares
 * their states when deciding whether to write a change.
 */
package com.calranor.vvm.api;

import android.content.Context;
import android.net.Uri;

import com.calranor.dashboard.models.Contact;
import com.calranor.models.PhoneNumber;
import com.calranor.utils.RetrofitPhoneNumberSerializerAndDeserializer;
import com.calranor.vvm.interfaces.AudioFile;
import com.calranor.vvm.interfaces.IdItem;
import com.google.gson.annotations.JsonAdapter;

public class Message implements AudioFile, IdItem{
    /**
     * VoicemailsDatabase.addVoicemail writes only these changes: checked to archived, archived to
     * checked, and new to checked or archived.
     */
    public static final String STATE_NEW = "new";
    public static final String STATE_CHECKED = "checked";
    public static final String STATE_ARCHIVED = "archived";

    private String type = "message";

    private String id;

    @JsonAdapter(RetrofitPhoneNumberSerializerAndDeserializer.class)
    private PhoneNumber to;

    @JsonAdapter(RetrofitPhoneNumberSerializerAndDeserializer.class)
    private PhoneNumber from;

    private String date;

    private String duration;

    private String state;

    private Contact mContact;

    public Message(){    }

    /**
     * Duration stays null with this constructor.
     */
    public Message(String id, PhoneNumber to, PhoneNumber from, String date){
        this.id = id;
        this.to = to;
        this.from = from;
        this.date = date;
        this.state = STATE_CHECKED;
    }

    /**
     * Argument order differs from the four-argument constructor: date comes before from, and from
     * comes before to.
     */
    public Message(String id, String date, PhoneNumber from, PhoneNumber to, String duration, String state){
        this.id = id;
        this.date = date;
        this.from = from;
        this.to = to;
        this.duration = duration;
        this.state = state;
    }

    public void setTo(PhoneNumber to){
        this.to = to;
    }

    public void setFrom(PhoneNumber from){
        this.from = from;
    }

    public void setDate(String date){ this.date = date; }

    public void setId(String id){ this.id = id; }

    @Override
    public String getId(){ return id; }

    @Override
    public String getCreationDate(){ return date; }

    @Override
    public PhoneNumber getFromNumber(){ return from; }

    public void setDuration(String duration){ this.duration = duration; }

    @Override
    public String getFormattedFromNumber() {
        // Uses the string form of from, so a null from yields "+null".
        return "+"+from;
    }

    @Override
    public String getType(){ return type; }

    @Override
    public String getDuration(){ return duration; }

    @Override
    public String getState(){ return state; }

    @Override
    public void setState(String state){ this.state = state; }

    public void setContact(Contact contact) {
        this.mContact = contact;
    }

    @Override
    public Contact getContact() {
        return mContact;
    }

    @Override
    public String getContactName(Context context) {
        if (getContact() != null) {
            return getContact().getName();
        }
        return getFromNumber().getFormattedNumber();
    }

    @Override
    public Uri getContactPhoto() {
        if (getContact() != null) {
            return getContact().getContentUri();
        }
        return Uri.EMPTY;
    }

    @Override
    public Boolean isLocked() {
        // Always null rather than false, so unboxing the result into a boolean throws.
        return null;
    }

    public PhoneNumber getToNumber(){ return to; }

    /**
     * Throws if id, date, from or to is null.
     */
    @Override
    public int hashCode(){
        // The int product wraps silently on overflow, and any zero factor makes the whole hash
        // zero.
        return id.hashCode() * date.hashCode() * from.hashCode() * to.hashCode() * (duration == null ? 1 : duration.hashCode());
    }

    @Override
    public boolean equals(Object o){
        if(o==null)
            return false;
        if(o instanceof Message){
            Message msg = (Message) o;
            // Compares id, date, from and duration but not to. The other message's id, date and
            // from must be non-null, or this throws.
            if(msg.id.equals(id) && msg.date.equals(date) && msg.from.equals(from) && (duration == null ? msg.duration == null : duration.equals(msg.duration)))
                return true;
        }
        return false;
    }
}

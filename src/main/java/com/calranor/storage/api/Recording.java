/*
 * Models one call recording, both as received and as stored by RecordingsDatabase. It holds an id,
 * start and end strings, caller and callee numbers, a lock flag, an Aggregate carrying the
 * duration, a type tag and an owners list. It implements AudioFile, and the AudioFile methods
 * build their answers from these fields. getFromNumber picks whichever party is not the device's
 * current number, and the contact and name helpers build on that. A selected flag lives only in
 * memory and is not part of any stored column. Ordering is by start string, newest first, and
 * equality is by id alone, ignoring case.
 */
package com.calranor.storage.api;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.models.Contact;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.models.PhoneNumber;
import com.calranor.utils.RetrofitPhoneNumberSerializerAndDeserializer;
import com.calranor.vvm.interfaces.AudioFile;
import com.google.gson.annotations.JsonAdapter;

import java.util.List;

/**
 * Recording Object
 */


public class Recording implements Comparable<Recording>, AudioFile {

    private String recordingId;
    private String start;
    private String end;
    @JsonAdapter(RetrofitPhoneNumberSerializerAndDeserializer.class)
    private PhoneNumber caller;
    @JsonAdapter(RetrofitPhoneNumberSerializerAndDeserializer.class)
    private PhoneNumber callee;
    /**
     * A boxed value that stays null when the no-argument constructor is used and setLocked is
     * never called. isLocked and getLocked then return null, and unboxing that throws.
     */
    private Boolean locked;
    private Aggregate aggregates;
    private String type;
    private boolean selected;
    private List<String> owners;

    private Contact mContact;

    public Recording(String id, String start, String end, PhoneNumber from, PhoneNumber to, Boolean locked, Aggregate aggregate) {
        // Every constructor sets the type to "recording". setType can replace it, as happens when
        // a row is loaded from the local table.
        this.type = "recording";
        this.recordingId = id;
        this.start = start;
        this.end = end;
        this.caller = from;
        this.callee = to;
        this.locked = locked;
        this.aggregates = aggregate;
    }

    public Recording(boolean locked) {
        this.type = "recording";
        this.locked = locked;
    }

    public Recording() {
        this.type = "recording";
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public Boolean isLocked() {
        return locked;
    }

    /**
     * Only the ids are compared, ignoring case, so two objects with different lock or selection
     * state are still equal. The argument's id must be non-null or the call throws.
     */
    @Override
    public boolean equals(Object recordingObj) {
        boolean result = false;
        if (recordingObj instanceof Recording) {
            result = ((Recording) recordingObj).getId().equalsIgnoreCase(this.getId());
        }
        return result;
    }

    @Override
    public String getId() {
        return recordingId;
    }

    public void setContact(Contact contact) {
        this.mContact = contact;
    }

    /**
     * Returns the aggregate's duration as a decimal string, for example 42 gives "42". It returns
     * an empty string when no Aggregate is attached.
     */
    @Override
    public String getDuration() {
        return aggregates != null ? Long.toString(aggregates.getDuration()) : "";
    }

    @Override
    public String getFormattedFromNumber() {
        return "+" + getFromNumber();
    }

    @Override
    public String getType() {
        return type;
    }

    /**
     * Returns the other party in the call. If the caller matches the device's current number the
     * callee is returned, otherwise the caller. For example, with current number 111, caller 111
     * and callee 222 give 222, while caller 333 gives 333 whatever the callee is. caller must be
     * non-null.
     */
    @Override
    public PhoneNumber getFromNumber() {
        PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(BaseApplication.getContext());
        if (caller.equalsNumber(phoneNumberManager.getCurrentNumber())) {
            return callee;
        }
        return caller;
    }

    /**
     * Compares the argument's start string with this one, reversing the order so sorting puts the
     * largest start string first. Both start values must be non-null.
     */
    @Override
    public int compareTo(@NonNull Recording message) {
        return message.start.compareTo(start);
    }

    @Override
    public Contact getContact() {
        return mContact;
    }

    @Override
    public String getState() {
        return "";
    }

    @Override
    public void setState(String state) {

    }

    /**
     * Falls back to Uri.EMPTY rather than null when no contact was matched.
     */
    @Override
    public Uri getContactPhoto() {
        if (getContact() != null) {
            return getContact().getContentUri();
        } else {
            return Uri.EMPTY;
        }
    }

    /**
     * Without a contact, shows the formatted number of the party chosen by getFromNumber, not
     * necessarily the caller.
     */
    @Override
    public String getContactName(Context context) {
        if (getContact() != null) {
            return getContact().getName();
        } else {
            return getFromNumber().getFormattedNumber();
        }
    }

    @Override
    public String getCreationDate() {
        return start;
    }

    public String getRecordingId() {
        return recordingId;
    }

    public void setRecordingId(String recordingId) {
        this.recordingId = recordingId;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public PhoneNumber getCaller() {
        return caller;
    }

    public void setCaller(PhoneNumber caller) {
        this.caller = caller;
    }

    public PhoneNumber getCallee() {
        return callee;
    }

    public void setCallee(PhoneNumber callee) {
        this.callee = callee;
    }

    public List<String> getOwners() {
        return owners;
    }

    public void setOwners(List<String> owners) {
        this.owners = owners;
    }

    public Boolean getLocked() {
        return locked;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    public Aggregate getAggregates() {
        return aggregates;
    }

    public void setAggregates(Aggregate aggregates) {
        this.aggregates = aggregates;
    }

    public void setType(String type) {
        this.type = type;
    }


}

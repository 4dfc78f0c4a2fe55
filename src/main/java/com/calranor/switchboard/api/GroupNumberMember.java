/*
 * Describes one group member: a phone number, presence text, status text read through
 * getCallStatus, and a name with no setter. phoneNumber goes through the same Gson adapter as the
 * group's id, while the Contact field carries no adapter and has its own getter and setter.
 */
package com.calranor.switchboard.api;

import com.calranor.dashboard.models.Contact;
import com.calranor.models.PhoneNumber;
import com.calranor.utils.RetrofitPhoneNumberSerializerAndDeserializer;
import com.google.gson.annotations.JsonAdapter;

public class GroupNumberMember {
    private Contact mContact;
    private String name;
    @JsonAdapter(RetrofitPhoneNumberSerializerAndDeserializer.class)
    private PhoneNumber phoneNumber;
    private String presence;
    private String status;

    public PhoneNumber getPhoneNumber() {
        return this.phoneNumber;
    }

    public String getPresence() {
        return this.presence;
    }

    public void setPhoneNumber(PhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCallStatus() {
        return this.status;
    }

    public void setContact(Contact contact) {
        this.mContact = contact;
    }

    public Contact getContact() {
        return this.mContact;
    }

    public String getName() {
        return this.name;
    }
}

/*
 * Holds a Contact together with one PhoneNumber for it. The phone number field is transient, so
 * default Java serialization leaves it out and it comes back null after deserialization.
 */
package com.calranor.models;

import com.calranor.dashboard.models.Contact;

public class ContactBase {

    private Contact contact;
    transient private PhoneNumber contactPhoneNumber;

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public PhoneNumber getContactPhoneNumber() {
        return contactPhoneNumber;
    }

    public void setContactPhoneNumber(PhoneNumber contactPhoneNumber) {
        this.contactPhoneNumber = contactPhoneNumber;
    }
}

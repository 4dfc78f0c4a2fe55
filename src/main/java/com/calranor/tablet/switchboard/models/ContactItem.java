/*
 * Pairs a phone number with an optional Contact for the switchboard screens and lets the pair
 * travel between Android components as a Parcelable. The number is either given directly or taken
 * from the contact. A parcel holds the number as its country-code string followed by the contact,
 * and the private Parcel constructor reads them back in that same order.
 */
package com.calranor.tablet.switchboard.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.calranor.dashboard.models.Contact;
import com.calranor.models.PhoneNumber;

public class ContactItem implements Parcelable {

    private PhoneNumber mNumber;

    private Contact mContact;

    public ContactItem(PhoneNumber number, Contact contact) {
        mNumber = number;
        mContact = contact;
    }

    /**
     * Takes the number from the contact when one is given; with a null contact both fields stay
     * null.
     */
    public ContactItem(Contact contact) {
        mContact = contact;
        if (mContact != null) {
            mNumber = mContact.getNumber();
        }
    }

    /**
     * The name comes only from the contact, so an item built with a number and a null contact
     * returns null here.
     */
    @Nullable
    public String getName() {
        if (mContact != null) {
            return mContact.getName();
        }
        return null;
    }

    public PhoneNumber getNumber() {
        return mNumber;
    }

    public void setNumber(PhoneNumber number) {
        mNumber = number;
    }

    public Contact getContact() {
        return mContact;
    }

    public void setContact(Contact contact) {
        mContact = contact;
    }

    //@formatter:off
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The number is flattened to its country-code string and rebuilt with new PhoneNumber on
        // read, so only what that string carries survives the round trip.
        dest.writeString(mNumber.getNumberWithCountryCode());
        dest.writeParcelable(mContact, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; changing the order on either
     * side breaks unparcelling.
     */
    private ContactItem(Parcel in) {
        mNumber = new PhoneNumber(in.readString());
        // The Contact class loader is passed so the nested Parcelable class can be resolved while
        // unparcelling.
        mContact = in.readParcelable(Contact.class.getClassLoader());
    }

    public static final Parcelable.Creator<ContactItem> CREATOR = new Parcelable.Creator<ContactItem>(){

        @Override
        public ContactItem createFromParcel(Parcel source) {
            return new ContactItem(source);
        }

        @Override
        public ContactItem[] newArray(int size) {
            return new ContactItem[size];
        }
    };
    //@formatter:on
}

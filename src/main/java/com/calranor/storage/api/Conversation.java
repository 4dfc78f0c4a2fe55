/*
 * Models one conversation: the other party's phone number, the latest call date as a string, and
 * an optional matched contact. Gson reads and writes the number through a custom adapter. Identity
 * is the number-with-country-code string joined to the date string, and both equals and hashCode
 * use it. Ordering uses the date alone, newest first. getContactName prefers the contact's name
 * and falls back to the formatted number.
 */
package com.calranor.storage.api;

import android.support.annotation.NonNull;

import com.calranor.dashboard.models.Contact;
import com.calranor.models.PhoneNumber;
import com.calranor.utils.RetrofitPhoneNumberSerializerAndDeserializer;
import com.google.gson.annotations.JsonAdapter;

public class Conversation implements Comparable<Conversation> {

    /**
     * Gson uses this adapter for the number instead of serializing the PhoneNumber's own fields.
     */
    @JsonAdapter(RetrofitPhoneNumberSerializerAndDeserializer.class)
    private PhoneNumber otherPhoneNumber;
    private String mostRecentCallDate;
    private Contact contact;

    public Conversation(PhoneNumber otherNumber, String date) {
        this.otherPhoneNumber = otherNumber;
        this.mostRecentCallDate = date;
    }

    public Conversation(String otherNumber, String date) {
        this.otherPhoneNumber = new PhoneNumber(otherNumber);
        this.mostRecentCallDate = date;
    }

    public PhoneNumber getOtherPhoneNumber() {
        return otherPhoneNumber;
    }

    public String getOtherPhoneNumberAsString() {
        return otherPhoneNumber.getNumberWithCountryCode();
    }

    public void setOtherPhoneNumber(PhoneNumber otherPhoneNumber) {
        this.otherPhoneNumber = otherPhoneNumber;
    }

    public String getMostRecentCallDate() {
        return mostRecentCallDate;
    }

    public void setMostRecentCallDate(String mostRecentCallDate) {
        this.mostRecentCallDate = mostRecentCallDate;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;

    }

    /**
     * Compares the other conversation's date with this one, which reverses natural string order so
     * a sort puts the largest date string first. That matches time order only when the date
     * strings sort lexically. A null date on the argument throws.
     */
    @Override
    public int compareTo(@NonNull Conversation conversation) {
        return conversation.getMostRecentCallDate().compareTo(mostRecentCallDate);
    }

    @Override
    public int hashCode() {
        // Must build the same number+date key that equals compares. For number 441234 and date D
        // the key is 441234D.
        String allData = otherPhoneNumber.getNumberWithCountryCode()  + mostRecentCallDate;
        return allData.hashCode();
    }

    /**
     * Builds the number+date key on both sides and compares them ignoring case. Two conversations
     * with the same other number but different latest dates are therefore not equal. Any object
     * that is not a Conversation gives false.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof Conversation) {
            String key = otherPhoneNumber.getNumberWithCountryCode() + mostRecentCallDate;
            Conversation compare = (Conversation) object;
            String compareKey = compare.getOtherPhoneNumberAsString() + compare.getMostRecentCallDate();
            if (key.equalsIgnoreCase(compareKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the matched contact's name when a contact was set, otherwise the other number in
     * formatted form.
     */
    public String getContactName() {
        if (getContact() != null) {
            return getContact().getName();
        } else {
            return getOtherPhoneNumber().getFormattedNumber();
        }
    }
}

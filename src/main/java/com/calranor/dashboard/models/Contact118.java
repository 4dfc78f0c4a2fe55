/*
 * Records the result of looking up a phone number: the Owner found, the number, when the record
 * was updated and whether the lookup succeeded. The number is held as its country-code string and
 * returned as a new PhoneNumber on each read.
 */
package com.calranor.dashboard.models;

import com.calranor.callerhandling.api.Owner;
import com.calranor.models.PhoneNumber;

public class Contact118 {
    private Owner owner;
    private String phoneNumber;
    /**
     * Stays 0 until setUpdateTimeInMillis is called.
     */
    private long updateTimeInMillis;
    /**
     * Defaults to false until set.
     */
    private boolean successfulLookup;

    public Contact118(Owner owner, PhoneNumber phoneNumber) {
        this.owner = owner;
        this.phoneNumber = phoneNumber.getNumberWithCountryCode();
    }

    public Owner getOwner() {
        return owner;
    }

    public void setOwner(Owner owner) {
        this.owner = owner;
    }

    public PhoneNumber getPhoneNumber() {
        return new PhoneNumber(phoneNumber);
    }

    public void setPhoneNumber(PhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber.getNumberWithCountryCode();
    }

    public long getUpdateTimeInMillis() {
        return updateTimeInMillis;
    }

    public void setUpdateTimeInMillis(long updateTimeInMillis) {
        this.updateTimeInMillis = updateTimeInMillis;
    }

    public boolean isSuccessfulLookup() {
        return successfulLookup;
    }

    public void setSuccessfulLookup(boolean successfulLookup) {
        this.successfulLookup = successfulLookup;
    }
}

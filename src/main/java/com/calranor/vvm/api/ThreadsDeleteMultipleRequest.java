/*
 * Turns a list of PhoneNumber objects into their country-code strings and keeps those strings as
 * the request's only state.
 */
package com.calranor.vvm.api;

import com.calranor.models.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

public class ThreadsDeleteMultipleRequest {

    private List<String> phoneNumbers = new ArrayList<>();

    /**
     * Throws if the list or any element is null; an empty list leaves phoneNumbers empty.
     */
    public ThreadsDeleteMultipleRequest(List<PhoneNumber> otherPhoneNumbers){
        for(PhoneNumber otherPhoneNumber : otherPhoneNumbers)
            phoneNumbers.add(otherPhoneNumber.getNumberWithCountryCode());
    }

    public List<String> getPhoneNumbers(){
        return phoneNumbers;
    }

    /**
     * Builds a fresh list, so earlier numbers are dropped rather than appended to.
     */
    public void setPhoneNumbers(List<PhoneNumber> otherPhoneNumbers){
        phoneNumbers = new ArrayList<>();
        for(PhoneNumber otherPhoneNumber : otherPhoneNumbers)
            phoneNumbers.add(otherPhoneNumber.getNumberWithCountryCode());
    }
}

/*
 * Converts PhoneNumbers to their country-code strings once, at construction; a null list throws
 * NullPointerException.
 */
package com.calranor.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple POJO class.
 */
public class LookupList {

    private List<String> phoneNumbers = new ArrayList<>();

    public LookupList(List<PhoneNumber> phoneNumbers) {
        for (PhoneNumber phoneNumber : phoneNumbers) {
            // A withheld number is stored as "CLIR", and an unparsed one as its raw input.
            this.phoneNumbers.add(phoneNumber.getNumberWithCountryCode());
        }
    }
}

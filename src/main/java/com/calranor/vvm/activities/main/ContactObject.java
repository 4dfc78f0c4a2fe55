/*
 * Plain mutable holder built row by row while the contacts are read: the loader sets id, name and
 * uri once, then appends each distinct number to numbers.
 */
package com.calranor.vvm.activities.main;

import com.calranor.models.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

/**
 * One phone contact in the contact search: its numbers, with the first number found kept as the
 * mobile number.
 */
public class ContactObject {

    /**
     * Filled directly by callers. It must hold at least one number before the contact is clicked,
     * because the recipient field reads numbers.get(0) for a single-number contact.
     */
    public List<PhoneNumber> numbers = new ArrayList<>();

    private String id;
    private String name;
    private String uri;
    private PhoneNumber mobileNumber;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public PhoneNumber getMobileNumber() {
        return mobileNumber;
    }

    /**
     * Only sets the mobile number; callers add it to numbers themselves.
     */
    public void setMobileNumber(PhoneNumber mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}

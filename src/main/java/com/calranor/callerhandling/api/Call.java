/*
 * Holds a call target as its number-with-country-code string, plus an optional timeout that reads
 * as 0 while unset.
 */
package com.calranor.callerhandling.api;

import com.calranor.models.PhoneNumber;

public class Call {

    private String phoneNumber;

    private Integer timeout;

    public Integer getTimeout() {
        if(timeout != null) {
            return timeout;
        } else {
            return 0;
        }
    }

    /**
     * Builds a fresh PhoneNumber from the stored string on each call.
     */
    public PhoneNumber getPhoneNumber() {
        return new PhoneNumber(phoneNumber);
    }

    public void setPhoneNumber(PhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber.getNumberWithCountryCode();
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}

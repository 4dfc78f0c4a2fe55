/*
 * Carries a can-transfer flag, the other party's phone number, an other-party-origin flag and a
 * start time. Unlike the group classes, otherPartyPhoneNumber uses PhoneNumberDeserializer as its
 * Gson adapter. The boolean accessors are named canTransfer() and isOtherPartyOrigin() rather than
 * get-prefixed.
 */
package com.calranor.switchboard.api;

import com.calranor.models.PhoneNumber;
import com.calranor.utils.PhoneNumberDeserializer;
import com.google.gson.annotations.JsonAdapter;

public class TransferDTO {
    private boolean canTransfer;
    private boolean isOtherPartyOrigin;
    @JsonAdapter(PhoneNumberDeserializer.class)
    private PhoneNumber otherPartyPhoneNumber;
    /**
     * Kept as raw text; no parsing or format check happens in this class.
     */
    private String startedAt;

    public boolean canTransfer() {
        return this.canTransfer;
    }

    public PhoneNumber getOtherPartyPhoneNumber() {
        return this.otherPartyPhoneNumber;
    }

    public String getStartedAt() {
        return this.startedAt;
    }

    public boolean isOtherPartyOrigin() {
        return this.isOtherPartyOrigin;
    }

    public void setCanTransfer(boolean canTransfer) {
        this.canTransfer = canTransfer;
    }

    public void setOtherPartyPhoneNumber(PhoneNumber phoneNumber) {
        this.otherPartyPhoneNumber = phoneNumber;
    }

    public void setStartedAt(String startedAt) {
        this.startedAt = startedAt;
    }

    public void setOtherPartyOrigin(boolean isOtherPartyOrigin) {
        this.isOtherPartyOrigin = isOtherPartyOrigin;
    }
}

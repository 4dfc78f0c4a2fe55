/*
 * Represents a call that may be transferred, copied from a TransferDTO: whether transfer is
 * allowed, the other party's number, the start time and whether that party placed the call. The
 * other party's number is also passed to the inherited setContactPhoneNumber.
 */
package com.calranor.tablet.switchboard.models;

import com.calranor.models.ContactBase;
import com.calranor.models.PhoneNumber;
import com.calranor.switchboard.api.TransferDTO;

import org.joda.time.DateTime;

public class TransferItem extends ContactBase {

    private boolean mCanTransfer;
    private PhoneNumber mOtherPartyPhoneNumber;
    private DateTime mStartedAt;
    private boolean mIsOtherPartyOrigin;

    public TransferItem() {
        super();
    }

    public TransferItem(TransferDTO transferDTO) {
        super();

        mCanTransfer = transferDTO.canTransfer();
        mOtherPartyPhoneNumber = transferDTO.getOtherPartyPhoneNumber();
        // The same number is kept in this class's field and in the ContactBase state, and both are
        // set only here.
        setContactPhoneNumber(mOtherPartyPhoneNumber);
        // DateTime.parse expects an ISO-style string and throws IllegalArgumentException
        // otherwise, so a bad startedAt aborts construction.
        mStartedAt = DateTime.parse(transferDTO.getStartedAt());
        mIsOtherPartyOrigin = transferDTO.isOtherPartyOrigin();
    }

    public boolean canTransfer() {
        return mCanTransfer;
    }

    public PhoneNumber getOtherPartyPhoneNumber() {
        return mOtherPartyPhoneNumber;
    }

    public DateTime getStartedAt() {
        return mStartedAt;
    }

    public boolean isOtherPartyOrigin() {
        return mIsOtherPartyOrigin;
    }
}

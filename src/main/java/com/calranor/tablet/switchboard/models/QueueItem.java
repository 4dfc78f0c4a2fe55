/*
 * Holds one waiting caller in the switchboard queue: the caller's number, when they joined and
 * their place in line. It is built from a QueueItemDTO plus a position that the code creating it
 * supplies.
 */
package com.calranor.tablet.switchboard.models;

import com.calranor.models.ContactBase;
import com.calranor.models.PhoneNumber;

import org.joda.time.DateTime;

public class QueueItem extends ContactBase {

    private PhoneNumber phoneNumber;
    private DateTime queuedAt;
    private int queuePosition;

    public QueueItem() {

    }

    /**
     * The position does not come from the DTO. The timestamp string goes through Joda's
     * DateTime.parse, which throws IllegalArgumentException on text it cannot read as an ISO
     * date-time.
     */
    public QueueItem(int queuePosition, QueueItemDTO queueItemDTO) {
        this.phoneNumber = queueItemDTO.getCaller();
        this.queuedAt = DateTime.parse(queueItemDTO.getQueuedAt());
        this.queuePosition = queuePosition;
    }

    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(PhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public DateTime getQueuedAt() {
        return queuedAt;
    }

    public void setQueuedAt(DateTime queuedAt) {
        this.queuedAt = queuedAt;
    }

    public int getQueuePosition() {
        return queuePosition;
    }

    public void setQueuePosition(int queuePosition) {
        this.queuePosition = queuePosition;
    }
}

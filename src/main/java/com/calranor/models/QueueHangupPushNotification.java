/*
 * A Notification of type QUEUE_HANGUP. Besides the inherited id, origin and destination, it
 * records a phone number, a time-in-queue value and a hangup timestamp. The constructor writes the
 * inherited fields directly and then fixes the type, and the getId and setId overrides read and
 * write that same inherited id.
 */
package com.calranor.models;

import com.calranor.dashboard.models.notification.Notification;
import com.calranor.dashboard.models.notification.NotificationType;

/**
 * POJO class for push notification request when a call is hung up in a queue.
 */
public class QueueHangupPushNotification extends Notification {

    private PhoneNumber phoneNumber;
    private long msInQueue;
    private long hangupTimestamp;

    public QueueHangupPushNotification(String id, PhoneNumber origin,
                                       PhoneNumber destination, PhoneNumber phoneNumber,
                                       long msInQueue, long hangupTimestamp) {
        super();
        this.id = id;
        this.origin = origin;
        this.destination = destination;
        this.phoneNumber = phoneNumber;
        this.msInQueue = msInQueue;
        this.hangupTimestamp = hangupTimestamp;
        // The type is set last and cannot be chosen by callers of this constructor.
        setType(NotificationType.QUEUE_HANGUP);
    }

    /**
     * Reads the inherited id field directly.
     */
    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(PhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public long getMsInQueue() {
        return msInQueue;
    }

    public void setMsInQueue(long msInQueue) {
        this.msInQueue = msInQueue;
    }

    public long getHangupTimestamp() {
        return hangupTimestamp;
    }

    public void setHangupTimestamp(long hangupTimestamp) {
        this.hangupTimestamp = hangupTimestamp;
    }

    @Override
    public int getIconResource() {
        // Always reports 0 as the icon resource id.
        return 0;
    }
}

/*
 * A mutable holder for one push request. It carries an id, a RingingContext, a PushType, a
 * HandsetStatus, an isOrigin flag and three PhoneNumbers: origin, destination and a separate
 * phoneNumber. The constructor sets every field, and the getters and setters expose each one
 * without validation. Unlike the notification classes beside it, it does not extend Notification.
 */
package com.calranor.models;

import com.calranor.vvm.utils.enums.HandsetStatus;

/**
 * POJO class for single push notification request.
 */
public class PushNotification {

    /**
     * The kinds of push request the type field can hold.
     */
    public enum PushType {
        REGULAR,
        GROUPNUMBER,
        IVRGROUPCALL
    }

    private String id;
    private RingingContext ringingContext;
    private PushType type;
    private HandsetStatus status;
    /**
     * This flag is separate from the origin number. setOrigin is overloaded, so a boolean argument
     * sets this flag and a PhoneNumber argument sets the number.
     */
    private boolean isOrigin;
    private PhoneNumber origin;
    private PhoneNumber destination;
    private PhoneNumber phoneNumber;

    public PushNotification(String id, RingingContext context,
                            PushType type, HandsetStatus status, boolean isOrigin,
                            PhoneNumber origin, PhoneNumber destination, PhoneNumber phoneNumber) {
        super();
        this.id = id;
        this.ringingContext = context;
        this.type = type;
        this.status = status;
        this.isOrigin = isOrigin;
        this.origin = origin;
        this.destination = destination;
        this.phoneNumber = phoneNumber;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the ringingContext field; its setter is named setRingingContext, not setContext.
     */
    public RingingContext getContext() {
        return ringingContext;
    }

    public void setRingingContext(RingingContext context) {
        this.ringingContext = context;
    }

    public PushType getType() {
        return type;
    }

    public void setType(PushType type) {
        this.type = type;
    }

    public HandsetStatus getStatus() {
        return status;
    }

    public void setStatus(HandsetStatus state) {
        this.status = state;
    }

    public boolean isOrigin() {
        return isOrigin;
    }

    public void setOrigin(boolean isOrigin) {
        this.isOrigin = isOrigin;
    }

    public PhoneNumber getOrigin() {
        return origin;
    }

    public void setOrigin(PhoneNumber from) {
        this.origin = from;
    }

    public PhoneNumber getDestination() {
        return destination;
    }

    public void setDestination(PhoneNumber to) {
        this.destination = to;
    }

    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(PhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}

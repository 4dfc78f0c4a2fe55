/*
 * A plain mutable holder in which every field has a getter and a setter. Each field starts null
 * and stays so until it is set. Readers must therefore allow for a context that is only partly
 * filled.
 */
package com.calranor.models;

/**
 * What a ringing push is about: the group number or key-menu group the call came in through, its
 * name, and the kind of push.
 */
public class RingingContext {

    private String groupName;
    private PhoneNumber phoneNumber;
    /**
     * Starts null, so code that compares push types must handle an unset type.
     */
    private PushNotification.PushType type;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(PhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public PushNotification.PushType getType() {
        return type;
    }

    public void setType(PushNotification.PushType type) {
        this.type = type;
    }
}

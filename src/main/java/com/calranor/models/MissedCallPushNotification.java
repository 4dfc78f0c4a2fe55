/*
 * A Notification of type MISSED_CALL that also carries the phone number involved in the call. The
 * constructor writes the inherited id, origin and destination fields directly and then sets the
 * type, so callers need not call setType themselves.
 */
package com.calranor.models;

import com.calranor.dashboard.models.notification.Notification;
import com.calranor.dashboard.models.notification.NotificationType;

/**
 * POJO class for push notification request when missed call is registered.
 */
public class MissedCallPushNotification extends Notification {

    private PhoneNumber phoneNumber;

    public MissedCallPushNotification(String id, PhoneNumber origin,
                                      PhoneNumber destination, PhoneNumber phoneNumber) {
        super();
        this.id = id;
        this.origin = origin;
        this.destination = destination;
        this.phoneNumber = phoneNumber;
        // The type is fixed here, after the inherited fields are filled, because the constructor
        // takes no type argument.
        setType(NotificationType.MISSED_CALL);
    }

    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(PhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public int getIconResource() {
        // Always reports 0 as the icon resource id.
        return 0;
    }
}

/*
 * Notification for a group call, which carries the group's own number besides origin and
 * destination. Both constructors set the type to GROUP_CALL, and the icon is the group-call
 * drawable.
 */
package com.calranor.dashboard.models.notification;

import com.calranor.models.PhoneNumber;
import com.calranor.utils.PhoneNumberDeserializer;
import com.calranor.vvm.R;
import com.google.gson.annotations.JsonAdapter;

public class GroupCallNotification extends Notification {

    /**
     * Gson parses this field through PhoneNumberDeserializer rather than its default field
     * mapping.
     */
    @JsonAdapter(PhoneNumberDeserializer.class)
    private PhoneNumber groupPhoneNumber;

    public GroupCallNotification(String id, PhoneNumber origin, PhoneNumber destination, PhoneNumber groupPhoneNumber) {
        this.id = id;
        this.origin = origin;
        this.destination = destination;
        this.groupPhoneNumber = groupPhoneNumber;
        setType(NotificationType.GROUP_CALL);
    }

    /**
     * Gson calls an available no-argument constructor when parsing, so parsed instances also get
     * the GROUP_CALL type.
     */
    public GroupCallNotification() {
        setType(NotificationType.GROUP_CALL);
    }

    public PhoneNumber getGroupPhoneNumber() {
        return groupPhoneNumber;
    }

    public void setGroupPhoneNumber(PhoneNumber groupPhoneNumber) {
        this.groupPhoneNumber = groupPhoneNumber;
    }

    @Override
    public int getIconResource() {
        return R.drawable.ic_vector_call_group;
    }
}

/*
 * Adds to the shared notification fields the number the call came in on through the key menu and
 * the key's name, and supplies its own icon; both constructors set the KEY_MENU type, so an
 * instance built by hand and one built by Gson report the same kind.
 */
package com.calranor.dashboard.models.notification;

import com.calranor.models.PhoneNumber;
import com.calranor.utils.PhoneNumberDeserializer;
import com.calranor.vvm.R;
import com.google.gson.annotations.JsonAdapter;

/**
 * A notification about a call that came in through a key of the key menu, with the number called
 * and the name of the key.
 */
public class KeyMenuNotification extends Notification {

    /**
     * Read through PhoneNumberDeserializer, in the same way as origin and destination in the base
     * class.
     */
    @JsonAdapter(PhoneNumberDeserializer.class)
    private PhoneNumber phoneNumber;

    private String name;

    public KeyMenuNotification(String id, PhoneNumber origin, PhoneNumber destination, PhoneNumber phoneNumber, String name) {
        this.id = id;
        this.origin = origin;
        this.destination = destination;
        this.phoneNumber = phoneNumber;
        this.name = name;
        setType(NotificationType.KEY_MENU);
    }

    /**
     * No-argument constructor for Gson; it sets the type that the JSON itself does not supply.
     */
    public KeyMenuNotification() {
        setType(NotificationType.KEY_MENU);
    }

    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getIconResource() {
        return R.drawable.ic_key_menu_notification;
    }
}

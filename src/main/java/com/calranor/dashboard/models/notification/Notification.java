/*
 * Holds what every notification shares: an id, origin and destination numbers that Gson reads
 * through PhoneNumberDeserializer, a type, a creation time and a contact attached afterwards.
 * Subclasses add their own fields, supply getIconResource and set the type from their constructors
 * through setType.
 */
package com.calranor.dashboard.models.notification;

import com.calranor.dashboard.models.Contact;
import com.calranor.models.PhoneNumber;
import com.calranor.utils.PhoneNumberDeserializer;
import com.calranor.vvm.interfaces.IdItem;
import com.google.gson.annotations.JsonAdapter;

import java.sql.Timestamp;

/**
 * Base of the notifications kept in NotificationsDatabase, which stores each one as Gson JSON and
 * reads it back through NotificationFactory by its type.
 */
public abstract class Notification implements IdItem {

    protected String id;

    @JsonAdapter(PhoneNumberDeserializer.class)
    protected PhoneNumber origin;

    @JsonAdapter(PhoneNumberDeserializer.class)
    protected PhoneNumber destination;

    /**
     * Private, so subclasses set it only through setType; KeyMenuNotification does so in both of
     * its constructors.
     */
    private NotificationType type;

    /**
     * Null until setCreatedAt is called.
     */
    private Timestamp createdAt;

    /**
     * Filled in after loading, from the phone's contacts or the 118 lookup.
     */
    private Contact contact;

    /**
     * Left empty so that subclass no-argument constructors, which Gson uses, can chain to it.
     */
    public Notification() {
    }

    /**
     * Icon drawable for this kind of notification, or 0 for none.
     */
    public abstract int getIconResource();

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public PhoneNumber getOrigin() {
        return origin;
    }

    public PhoneNumber getDestination() {
        return destination;
    }

    public NotificationType getType() {
        return type;
    }

    public void setType(NotificationType type) {
        this.type = type;
    }

    public Timestamp getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }
}

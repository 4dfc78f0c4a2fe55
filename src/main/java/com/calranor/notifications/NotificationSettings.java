/*
 * The list is held by reference, not copied, and stays null until setNotificationTypeList is
 * called. Java serialization of this object also needs every NotificationType in the list to be
 * serializable.
 */
package com.calranor.notifications;

import com.calranor.dashboard.models.notification.NotificationType;

import java.io.Serializable;
import java.util.List;

/**
 * The notification types a notifications page shows; passed to it in its arguments.
 */
public class NotificationSettings implements Serializable {

    private List<NotificationType> notificationTypeList;

    public List<NotificationType> getNotificationTypeList() {
        return notificationTypeList;
    }

    public void setNotificationTypeList(List<NotificationType> notificationTypeList) {
        this.notificationTypeList = notificationTypeList;
    }
}

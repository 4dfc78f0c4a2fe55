/*
 * Turns a JSON message into a notification object, picking the target class from the notification
 * type. Gson is built once with the ISO 8601 date pattern from DateUtils, so date fields in the
 * JSON must follow it.
 */
package com.calranor.dashboard.models.notification;

import com.calranor.dashboard.utils.AppUtils;
import com.calranor.models.MissedCallPushNotification;
import com.calranor.models.QueueHangupPushNotification;
import com.calranor.vvm.utils.DateUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class NotificationFactory {

    private Gson gson;

    public NotificationFactory() {
        this.gson = new GsonBuilder()
                .setDateFormat(DateUtils.getIso8601DateFormat().toPattern())
                .create();
    }

    /**
     * Any failure, including a parse error, an unmapped or null type, or a class that is not a
     * Notification, is logged and yields null instead of an exception.
     */
    public Notification getNotification(String message, NotificationType type) {
        try {
            Class clazz = getNotificationClass(type);
            return (Notification) gson.fromJson(message, clazz);
        } catch (Exception e) {
            AppUtils.log(this, "Could not parse notification json: " + e);
            return null;
        }
    }

    public Class getNotificationClass(NotificationType type) {
        // All five current NotificationType values are mapped; any other value reaches the default
        // and throws, which getNotification turns into null.
        switch (type) {
            case GROUP_CALL:
                return GroupCallNotification.class;
            case KEY_MENU:
                return KeyMenuNotification.class;
            case VOICEMAIL:
                return VoicemailNotification.class;
            case MISSED_CALL:
                return MissedCallPushNotification.class;
            case QUEUE_HANGUP:
                return QueueHangupPushNotification.class;
            default:
                throw new IllegalArgumentException("NotificationType has no class implementation: " + type.name());
        }
    }
}

/*
 * Notification kinds; NotificationFactory maps each to the class Gson parses into.
 */
package com.calranor.dashboard.models.notification;

public enum NotificationType {
    GROUP_CALL,
    KEY_MENU,
    VOICEMAIL,
    QUEUE_HANGUP,
    MISSED_CALL
}

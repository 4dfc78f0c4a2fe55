package com.calranor.dashboard.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.calranor.dashboard.models.notification.Notification;
import com.calranor.dashboard.models.notification.NotificationFactory;
import com.calranor.dashboard.models.notification.NotificationType;
import com.calranor.vvm.utils.DateUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Each notification is stored as JSON in data, with type and number kept in their own columns for
 * filtering.
 */
public class NotificationsDatabase extends AbstractDbAdapter {

    public static final String KEY_ID = "_id";
    public static final String KEY_PHONE_NUMBER = "phone_number";
    public static final String KEY_DATA = "data";
    public static final String KEY_TYPE = "notification_type";
    public static final String KEY_CREATED_AT = "created_at";
    public static final String KEY_READ = "is_read";
    public static final String DATABASE_TABLE = "Notifications";

    public NotificationsDatabase(Context context) {
        super(context);
    }

    public boolean addNotification(Notification notification) {
        // Returns false for a duplicate id, unlike addAuthToken, which returns true.
        if (notificationExists(notification.getId())) {
            return false;
        }

        // Dates in the JSON use the ISO 8601 pattern; the factory must read the same format.
        Gson gson = new GsonBuilder().setDateFormat(DateUtils.getIso8601DateFormat().toPattern()).create();
        String dataString = gson.toJson(notification);

        ContentValues values = new ContentValues();
        values.put(KEY_ID, notification.getId());
        values.put(KEY_PHONE_NUMBER, notification.getDestination().getNumberWithCountryCode());
        values.put(KEY_DATA, dataString);
        values.put(KEY_TYPE, notification.getType().name());
        // toString of the creation date is stored, so sorting on created_at orders by that text,
        // not by time.
        values.put(KEY_CREATED_AT, notification.getCreatedAt().toString());

        return mDatabase.insert(DATABASE_TABLE, null, values) > 0;
    }

    private boolean notificationExists(String notificationId) {
        int total = 0;
        Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[] { KEY_ID },
                KEY_ID + " = ?", new String[] { notificationId }, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            total = cursor.getCount();
            cursor.close();
        }

        return total > 0;
    }

    public boolean deleteNotification(String notificationId) {
        return mDatabase.delete(DATABASE_TABLE, KEY_ID + " = ?", new String[] { notificationId }) > 0;
    }

    public List<Notification> getNotifications() {
        List<Notification> notifications = new ArrayList<>();
        NotificationFactory notificationFactory = new NotificationFactory();

        Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[] { KEY_DATA, KEY_TYPE }, null, null,
                null, null, KEY_CREATED_AT + " DESC");

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String dataString = cursor.getString(cursor.getColumnIndex(KEY_DATA));
                    // valueOf throws for a stored type name that no longer exists in the enum,
                    // which ends the whole read.
                    NotificationType notificationType = NotificationType.valueOf(cursor.getString(cursor.getColumnIndex(KEY_TYPE)));
                    Notification notification = notificationFactory.getNotification(dataString, notificationType);
                    // Rows the factory cannot turn into a notification are skipped.
                    if (notification != null) {
                        notifications.add(notification);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return notifications;
    }

    public List<Notification> getNotificationsByType(List<NotificationType> notificationTypeList) {
        List<Notification> notifications = new ArrayList<>();
        NotificationFactory notificationFactory = new NotificationFactory();
        StringBuilder where = new StringBuilder();

        // Types are built into the SQL as quoted names. A null list gives an empty clause and so
        // returns all rows; an empty list leaves a lone ")" and the query fails.
        if(notificationTypeList != null) {
            for (int index = 0; index < notificationTypeList.size(); index++) {
                NotificationType type = notificationTypeList.get(index);
                where.append(index == 0 ? " (" : " OR ").append(KEY_TYPE).append(" = '").append(type.name()).append("'");
            }
            where.append(")");
        }

        Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[] { KEY_DATA, KEY_TYPE }, where.toString(), null,
                null, null, KEY_CREATED_AT + " DESC");

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String dataString = cursor.getString(cursor.getColumnIndex(KEY_DATA));
                    NotificationType notificationType = NotificationType.valueOf(cursor.getString(cursor.getColumnIndex(KEY_TYPE)));
                    Notification notification = notificationFactory.getNotification(dataString, notificationType);
                    if (notification != null) {
                        notifications.add(notification);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return notifications;
    }

    public int getUnreadNotifications() {
        return (int) DatabaseUtils.queryNumEntries(mDatabase, DATABASE_TABLE, KEY_READ + " = 0");
    }

    public int getUnreadMissedCallNotifications() {
        return (int) DatabaseUtils.queryNumEntries(mDatabase, DATABASE_TABLE, KEY_READ + " = 0 AND " + KEY_TYPE + " = '" + NotificationType.MISSED_CALL.name() + "'");
    }

    public int getUnreadNotificationsByNotificationTypeList(List<NotificationType> notificationTypeList) {
        StringBuilder where = new StringBuilder();

        // Same as above, but starting with AND after the unread check; an empty list yields
        // "is_read = 0)" and fails.
        if(notificationTypeList != null) {
            for (int index = 0; index < notificationTypeList.size(); index++) {
                NotificationType type = notificationTypeList.get(index);
                where.append(index == 0 ? " AND (" : " OR ").append(KEY_TYPE).append(" = '").append(type.name()).append("'");
            }
            where.append(")");
        }

        return (int) DatabaseUtils.queryNumEntries(mDatabase, DATABASE_TABLE, KEY_READ + " = 0" + where);
    }
    /**
     * Marks a list of Notifications as read
     */
    public int markNotificationsAsRead(List<Notification> notifications) {
        // One "?" per id, so ids are bound, not built into the SQL. An empty list gives "IN ()",
        // which SQLite treats as matching nothing.
        String[] whereArgs = new String[notifications.size()];
        String[] sqlArgs = new String[notifications.size()];
        for (int index = 0; index < notifications.size(); index++) {
            whereArgs[index] = notifications.get(index).getId();
            sqlArgs[index] = "?";
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_READ, 1);

        String whereClause = String.format(" IN (%s)", TextUtils.join(",", sqlArgs));

        // Returns how many rows changed; ids not present are ignored.
        return mDatabase.update(DATABASE_TABLE, contentValues, KEY_ID + whereClause, whereArgs);
    }
}

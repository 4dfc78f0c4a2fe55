package com.calranor.dashboard.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Process-wide singleton that posts and cancels notifications while remembering each (tag, id)
 * pair it posted, so groups can be cancelled by id later.
 */
public class NotificationHelper {

	private static NotificationHelper sInstance;
	private HashSet<NotificationTagId> mNotificationsSet = new HashSet<>();
	private NotificationManager mNotificationManager;
		
	public static final int GCM_RECEIVED_DEFAULT_NOTIFICATION_ID = 23222;
	public static final int ACTIVE_CALL_NOTIFICATION_ID = 12445;
	public static final int UPLOADING_AUDIOMESSAGES_NOTIFICATION_ID = 334456;
	public static final int UPLOADING_GREETING_NOTIFICATION_ID = 334455;
	public static final int KEY_MENU_NOTIFICATION_ID = 12447;
	public static final int CALL_GROUP_NOTIFICATION_ID = 12446;
	public static final int MISSED_CALL_NOTIFICATION_ID = 3;
    public static final int QUEUE_HANGUP_NOTIFICATION_ID = 2;

	private NotificationHelper(Context context) {
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * Leaves mNotificationManager null; an instance built this way would throw on notify or
	 * cancel.
	 */
	private NotificationHelper() { }

	/**
	 * Provides access to the NotificationHelper Singleton Instance
	 */
	public static NotificationHelper getInstance(Context context) {
		// Only the first caller's context is used; later contexts are ignored.
		if (sInstance == null) {
			sInstance = new NotificationHelper(context);
		}
		return sInstance;
	}

	/**
	 * Cancel a Notification
	 * @param tag Tag of Notification to cancle
	 * @param id Id of Notifiation to cancel
	 */
	public void cancel(String tag, int id) {
		mNotificationManager.cancel(tag, id);
		// Removal relies on NotificationTagId equality, so tag and id must match what was passed
		// to notify.
		mNotificationsSet.remove(new NotificationTagId(tag, id));
	}

	/**
	 * Cancels every tracked notification posted with GCM_RECEIVED_DEFAULT_NOTIFICATION_ID,
	 * whatever its tag.
	 */
	public void cancelAllVoicemailNotifications() {
		// Matches are collected first because cancel removes from mNotificationsSet, and removing
		// while iterating it would throw ConcurrentModificationException.
		HashSet<NotificationTagId> copy = new HashSet<>();
		for(NotificationTagId tagId : mNotificationsSet){
			if (tagId.id==GCM_RECEIVED_DEFAULT_NOTIFICATION_ID)
				copy.add(tagId);
		}
		for (NotificationTagId notificationTagId : copy) {
			this.cancel(notificationTagId.tag, notificationTagId.id);
		}
		
	}
	
	/**
	 * Cancels all current and pending notifications with the specified Id.
	 * Use notify(id, tag, notification) to send a new request to show a Notification
	 * once it is cancelled.
	 * @param ids Ids of the Notifications to Cancel
	 */
	public void cancelNotificationsWithId(Integer... ids) {
		// With no ids the list is empty and nothing is cancelled.
		List<Integer> listOfIds = Arrays.asList(ids);
		// Collected into a copy for the same reason as in cancelAllVoicemailNotifications.
		HashSet<NotificationTagId> copy = new HashSet<>();
		for(NotificationTagId tagId : mNotificationsSet){
			if (listOfIds.contains(tagId.id))
				copy.add(tagId);
		}
		for (NotificationTagId notificationTagId : copy) {
			this.cancel(notificationTagId.tag, notificationTagId.id);
		}
	}
	
	/**
	 * Create a new notification 
	 * @param id Id of Notification
	 * @param tag Tag of Notification
	 * @param notification The Notification
	 */
	public void notify(int id, String tag, Notification notification) {
		mNotificationManager.notify(tag, id, notification);
		// Re-posting the same tag and id replaces the system notification and leaves a single set
		// entry.
		mNotificationsSet.add(new NotificationTagId(tag, id));
	}

	/**
	 * dismisses the notification shade
	 */
	public static void hideNotificationShade(Context context) {
		context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
}

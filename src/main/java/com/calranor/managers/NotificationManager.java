/*
 * Loads stored notifications of the requested types on a background thread and attaches a contact
 * to each, found from its origin phone number, then keeps the final list in an in-memory cache.
 * For each origin, a known contact is tried first, then a cached lookup result. Numbers with no
 * usable cached result go into a set, and onPostExecute sends that set to Lookup118Manager as a
 * batch. Fresh lookup results fill in contacts that are still missing, and each outcome updates
 * the cache before the caller's listener is called with the list.
 */
package com.calranor.managers;

import android.content.Context;
import android.os.AsyncTask;

import com.calranor.callerhandling.api.Lookup;
import com.calranor.callerhandling.api.Owner;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.db.NotificationsDatabase;
import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.models.Contact118;
import com.calranor.dashboard.models.notification.GroupCallNotification;
import com.calranor.dashboard.models.notification.KeyMenuNotification;
import com.calranor.dashboard.models.notification.Notification;
import com.calranor.dashboard.models.notification.NotificationType;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.models.MissedCallPushNotification;
import com.calranor.models.PhoneNumber;
import com.calranor.models.QueueHangupPushNotification;

import java.util.HashSet;
import java.util.List;

public class NotificationManager {

    private static NotificationManager notificationManager = null;
    /**
     * Application context taken from the first getInstance call.
     */
    private Context context;

    // In-memory cache of the last loaded notifications
    private List<Notification> notificationCache = null;

    public void setContext(Context context) {
        this.context = context;
    }

    private NotificationManager(Context context) {
        setContext(context);
    }

    /**
     * Only the first call's context is kept; later calls return the same instance without changing
     * it, though setContext can replace it.
     */
    public static NotificationManager getInstance(Context context) {
        if (notificationManager == null) {
            notificationManager = new NotificationManager(context.getApplicationContext());
        }
        return notificationManager;
    }

    /**
     * Get in-memory cached notifications.
     * @return Cached notifications from the db load.
     */
    public List<Notification> getNotificationCache() {
        // Null until a load completes; each completed load replaces it rather than merging into
        // it.
        return notificationCache;
    }

    // ---------- Load all notifications from db ----------

    /**
     * This method will load the notifications async from the database with
     * a list of notification types following the AsyncTask method.
     *
     * @param typesList    the list of notification types to load
     * @param loadListener the listener for when the async task is done
     */
    public void loadNotificationsFromDatabase(List<NotificationType> typesList,
                                              OnLoadNotificationsListener loadListener) {
        // A new task is made for each call, because an AsyncTask instance can be executed only
        // once. Results reach the caller only through loadListener.
        NotificationsLoaderTask loaderTask = new NotificationsLoaderTask(loadListener);
        loaderTask.execute(typesList);
    }

    public interface OnLoadNotificationsListener {
        void onFinish(List<Notification> notificationList);
    }

    private class NotificationsLoaderTask extends AsyncTask<List<NotificationType>, Void, List<Notification>> {

        private OnLoadNotificationsListener listener;

        /**
         * Created in doInBackground and read in onPostExecute. A set, so a number shared by
         * several notifications is looked up only once.
         */
        private HashSet<PhoneNumber> numbersToBeLookedUpSet;

        NotificationsLoaderTask(OnLoadNotificationsListener notificationsListener) {
            AppUtils.log(this, "NotificationManager - NotificationsLoaderTask started");
            listener = notificationsListener;
        }

        @Override
        protected List<Notification> doInBackground(List<NotificationType>... params) {
            NotificationsDatabase notificationsDatabase = BaseApplication.getNotificationsDatabase();

            // Only the first list passed to execute is used.
            List<Notification> notifications = notificationsDatabase.getNotificationsByType(params[0]);

            numbersToBeLookedUpSet = new HashSet<>();

            ContactManager contactManager = ContactManager.getInstance(context);
            Lookup118Manager lookup118Manager = Lookup118Manager.getInstance(context);

            // Get the correct cached contact for the notification phone numbers
            if (notifications != null) {
                for (int i = 0; i < notifications.size(); i++) {
                    Notification notification = notifications.get(i);
                    Contact notificationContact = null;
                    PhoneNumber origin = getOrigin(notification);

                    // Known contact found without a 118 lookup
                    notificationContact = contactManager.getContactWithoutLookup(origin);

                    // If no contact was found, check if there is some
                    // 118 cached info I can use
                    if (notificationContact == null) {
                        Contact118 contact118 = lookup118Manager.getCached118Number(origin);
                        // A number is queued when it has no cached result or when Lookup118Manager
                        // reports that the cached one should be looked up again.
                        if (contact118 == null || lookup118Manager.shouldLookup(contact118)) {
                            numbersToBeLookedUpSet.add(origin);
                        } else {
                            // A cached lookup that is not marked successful leaves the contact
                            // null, and the number is not queued again.
                            if (contact118.isSuccessfulLookup())
                                notificationContact = lookup118Manager.createContactFrom118(contact118);
                        }
                    }

                    // Always called, so a notification with no match ends up with a null contact
                    // until the batch lookup fills it.
                    notification.setContact(notificationContact);
                }
            }
            return notifications;
        }

        @Override
        protected void onPostExecute(final List<Notification> notifications) {
            AppUtils.log(this, "NotificationManager - NotificationsLoaderTask ended");
            // Runs on the main thread after doInBackground. Each of the three lookup outcomes
            // stores a list in the cache before passing it to the listener.
            Lookup118Manager.getInstance(context).lookupPhoneNumberList(numbersToBeLookedUpSet, new Lookup118Manager.LookupPhoneNumberListListener() {
                @Override
                public void onLookupCompleted(List<Lookup> lookupList) {

                    AppUtils.log(this, "NotificationManager - add looked up started");
                    // Fills in contacts from the fresh lookups only for notifications that are
                    // still without one.
                    final List<Notification> newNotifications = addLookupNumbersToNotifications(notifications, lookupList);
                    notificationCache = newNotifications;
                    AppUtils.log(this, "NotificationManager - add looked up ended");
                    listener.onFinish(newNotifications);

                }

                @Override
                public void onNothingToLookup() {
                    notificationCache = notifications;
                    listener.onFinish(notifications);
                }

                @Override
                public void onLookupFailed() {
                    notificationCache = notifications;
                    listener.onFinish(notifications);
                }
            });
        }
    }

    /**
     * Changes the given notifications in place and returns the same list.
     */
    private List<Notification> addLookupNumbersToNotifications(
            List<Notification> notifications, List<Lookup> lookups) {
        Lookup118Manager lookup118Manager = Lookup118Manager.getInstance(context);
        for (Notification notification : notifications) {

            Lookup lookup = lookup118Manager.findLookup(getOrigin(notification), lookups);

            if (notification.getContact() == null) {
                // Passes this number's lookup, possibly null, to Lookup118Manager, which returns a
                // Contact118 or null.
                Contact118 contact118 = lookup118Manager.putLookupIntoCacheAndGetContact118(getOrigin(notification), lookup);
                if (contact118 != null) {
                    Owner owner = contact118.getOwner();
                    if (owner != null) {
                        // A contact is made only when the result has an owner, using the owner's
                        // trimmed name and the phone number held in the result.
                        Contact contact = new Contact(owner.getName().trim(),
                                true, contact118.getPhoneNumber());
                        notification.setContact(contact);
                    }
                }
            }
        }
        return notifications;
    }

    private PhoneNumber getOrigin(Notification notification) {
        PhoneNumber origin;
        // Each type keeps its origin in its own subclass, so the type decides the cast; a
        // notification whose class does not match its type throws ClassCastException. Unlisted
        // types get a PhoneNumber built from a fixed string.
        switch (notification.getType()) {
            case GROUP_CALL:
                origin = ((GroupCallNotification) notification).getOrigin();
                break;
            case KEY_MENU:
                origin = ((KeyMenuNotification) notification).getOrigin();
                break;
            case MISSED_CALL:
                origin = ((MissedCallPushNotification) notification).getOrigin();
                break;
            case QUEUE_HANGUP:
                origin = ((QueueHangupPushNotification) notification).getOrigin();
                break;
            default:
                origin = new PhoneNumber("CLIR");
                break;
        }
        return origin;
    }

}

/*
 * Turns a phone number into a display name through ContactManager. Once the contacts permission is
 * granted, it rebuilds ContactManager's cache on a background thread, then tells open screens
 * through a local broadcast and starts observing contact changes.
 */
package com.calranor.dashboard.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.models.Contact;
import com.calranor.managers.ContactManager;
import com.calranor.models.PhoneNumber;

/**
 * Device-contact helpers used once READ_CONTACTS is available.
 */
public class ContactUtils {

    private ContactUtils() {
    }

    /**
     * The contact name for the number (device contact or 118 lookup), else the formatted number.
     */
    public static String getContactNameFromNumber(Context context, PhoneNumber phoneNumber) {
        // A null number gives an empty string rather than the word null.
        if (phoneNumber == null) {
            return "";
        }
        Contact contact = ContactManager.getInstance(context).getContactByNumber(phoneNumber);
        if (contact != null) {
            return contact.getName();
        }
        return phoneNumber.getFormattedNumber();
    }

    /**
     * Called when READ_CONTACTS has just been granted: rebuilds the contact cache off the main
     * thread, then broadcasts "contactsLoaded" so open lists show names, and starts watching the
     * contacts for changes.
     */
    public static void loadContacts(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        // The application context outlives the activity, so the task holds no screen.
        // THREAD_POOL_EXECUTOR runs it without waiting behind other AsyncTasks on the default
        // serial executor.
        new LoadContactsTask(activity.getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class LoadContactsTask extends AsyncTask<Void, Void, Void> {
        private final Context mContext;

        LoadContactsTask(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ContactManager.getInstance(mContext).updateContactCache();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread after doInBackground returns, so receivers of
            // contactsLoaded find the cache already rebuilt.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("contactsLoaded"));
            // Registered only after the full load, so changes are watched from a filled cache.
            BaseApplication.registerContactsObserver();
        }
    }
}

/*
 * Attaches contact details to every item of a list in the background. It tries the local contact
 * cache first, then cached lookup results, and collects the numbers that still need a lookup.
 * doInBackground fills in what it can and gathers those numbers into a set. onPostExecute, on the
 * main thread, either reports the list at once or runs one batch lookup and then refills the
 * matching items. The listener gets the list returned by doInBackground in every path, changed in
 * place.
 */
package com.calranor.managers;

import android.content.Context;
import android.os.AsyncTask;

import com.calranor.callerhandling.api.Lookup;
import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.models.Contact118;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.models.ContactBase;
import com.calranor.models.PhoneNumber;
import com.calranor.tablet.switchboard.models.QueueItem;

import java.util.HashSet;
import java.util.List;

public class ContactLoaderManager <T extends ContactBase> {
    private Context context;

    /**
     * The class is generic, but the one shared instance is typed for QueueItem, and getInstance
     * returns it as a raw type.
     */
    private static ContactLoaderManager<QueueItem> contactLoaderManager;

    public interface OnLoadContactsListener <T> {
        void onFinish(List<T> list);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private ContactLoaderManager(Context context) {
        setContext(context);
    }

    public static ContactLoaderManager getInstance(Context context) {
        if (contactLoaderManager == null) {
            contactLoaderManager = new ContactLoaderManager<QueueItem>(context.getApplicationContext());
        }
        return contactLoaderManager;
    }

    public void addContactsToList(List<T> list, OnLoadContactsListener listener){
        // Runs on the thread-pool executor rather than AsyncTask's default serial one, so it does
        // not queue behind other tasks. Each call creates its own task.
        new ContactsLoaderTask<T>(listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list);
    }

    private class ContactsLoaderTask <T extends ContactBase> extends AsyncTask<List<T>,Void,List<T>> {

        private OnLoadContactsListener listener;
        /**
         * Filled in doInBackground and read in onPostExecute. AsyncTask runs these two steps in
         * that order, one after the other.
         */
        private HashSet<PhoneNumber> phoneNumbersToBeLookedUpSet;

        ContactsLoaderTask(OnLoadContactsListener listener) {
            AppUtils.log(this, "ContactManager - ContactsLoaderTask started");
            this.listener = listener;
        }

        @Override
        protected List<T> doInBackground(List<T>... lists) {
            phoneNumbersToBeLookedUpSet = new HashSet<>();

            // Only the first list argument is used. With no argument, or with a null list, the
            // result is null, the set stays empty, and the listener receives null.
            if (lists.length > 0) {
                List<T> contactList = lists[0];
                ContactManager contactManager = ContactManager.getInstance(context);
                Lookup118Manager lookup118Manager = Lookup118Manager.getInstance(context);

                if(contactList != null) {
                    for (int i = 0; i < contactList.size(); i++) {
                        T contact = contactList.get(i);
                        PhoneNumber phoneNumber = contact.getContactPhoneNumber();
                        Contact queueContact = contactManager.getContactWithoutLookup(phoneNumber);

                        // For a number not in the local cache: if there is no cached lookup entry,
                        // or shouldLookup is true, the number is queued. If the entry was a
                        // successful lookup, it becomes the contact. Otherwise the contact stays
                        // null.
                        if(queueContact == null){
                            Contact118 contact118 = lookup118Manager.getCached118Number(phoneNumber);
                            if(contact118 == null || lookup118Manager.shouldLookup(contact118)) {
                                phoneNumbersToBeLookedUpSet.add(contact.getContactPhoneNumber());
                            }
                            else if (contact118.isSuccessfulLookup()){
                                queueContact = lookup118Manager.createContactFrom118(contact118);
                            }
                        }
                        // Called for every item, with null when nothing was found.
                        contact.setContact(queueContact);
                    }
                }
                return contactList;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final List<T> result) {
            AppUtils.log(this, "ContactManager - ContactsLoaderTask finished");
            final Lookup118Manager lookup118Manager = Lookup118Manager.getInstance(context);

            // The HashSet drops numbers that are equal to one already added, so a number shared by
            // several items is queued only once.
            if(!phoneNumbersToBeLookedUpSet.isEmpty()) {
                lookup118Manager.lookupPhoneNumberList(phoneNumbersToBeLookedUpSet, new Lookup118Manager.LookupPhoneNumberListListener() {
                    @Override
                    public void onLookupCompleted(List<Lookup> lookupList) {
                        // Walks the whole list, not only the queued numbers. Items whose number
                        // appears in lookupList get their contact read again from the lookup
                        // cache. The other items keep what doInBackground set.
                        for (T contactBase : result) {
                            Lookup lookup = lookup118Manager.findLookup(contactBase.getContactPhoneNumber(), lookupList);
                            if(lookup != null) {
                                contactBase.setContact(lookup118Manager.getCached118AsContact(contactBase.getContactPhoneNumber()));
                            }
                        }
                        listener.onFinish(result);
                    }

                    @Override
                    public void onNothingToLookup() {
                        // When nothing needed a lookup, or the lookup failed, the list is still
                        // reported with what the background step found.
                        listener.onFinish(result);
                    }

                    @Override
                    public void onLookupFailed() {
                        listener.onFinish(result);
                    }
                });
            }
            else {
                listener.onFinish(result);
            }
        }
    }
}

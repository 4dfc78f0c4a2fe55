/*
 * Keeps a list of conversations in step between the backend, the local conversations database and
 * an in-memory cache, and also reads and writes the call recording setting. A download fetches the
 * server list over Retrofit and diffs it against the database in a background task that deletes
 * and inserts rows. It then reports the merged list and broadcasts "conversationsDownloaded". A
 * separate load reads the database, attaches a contact to each conversation from the phone
 * contacts or cached 118 lookups, and batches the unknown numbers into one lookup before storing
 * the result as the cache. The download flag and the cache live on the one instance returned by
 * getInstance.
 */
package com.calranor.managers;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.PreferenceManager;

import com.calranor.callerhandling.api.Lookup;
import com.calranor.callerhandling.api.Owner;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.models.Contact118;
import com.calranor.dashboard.utils.APIResponse;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.interfaces.BackendApi;
import com.calranor.models.PhoneNumber;
import com.calranor.storage.api.CallRecordingSettings;
import com.calranor.storage.api.Conversation;
import com.calranor.storage.db.ConversationsDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConversationManager {

    private static ConversationManager conversationManager;
    private Context context;
    /**
     * Set while a server download and its database sync are running. Each terminal outcome (sync
     * finished, unsuccessful response, network failure) clears it so a later call can start a new
     * download.
     */
    private boolean downloadingConversations = false;
    private ConversationsDatabase conversationsDatabase;
    /**
     * Written only by the contact-loading path (ContactsLoaderTask), never by getConversations, so
     * it stays null until the first loadConversationsFromDatabase completes.
     */
    private List<Conversation> conversationCache;

    public boolean isDownloadingConversations() {
        return downloadingConversations;
    }

    /**
     * getInstance passes the application context here, so the shared instance does not keep an
     * activity alive.
     */
    private ConversationManager(Context context) {
        this.context = context;
        conversationsDatabase = BaseApplication.getConversationsDatabase();
    }

    public static ConversationManager getInstance(Context context) {
        if (conversationManager == null) {
            conversationManager = new ConversationManager(context.getApplicationContext());
        }
        return conversationManager;
    }

    public List<Conversation> getConversationCache() {
        return conversationCache;
    }

    /**
     * Exactly one listener method fires per call: a successful response goes through the database
     * sync before onSuccessfulResponse, and a call made while a download is running returns
     * immediately with the current cache.
     */
    public void getConversations(final OnGetConversationsListener listener) {
        AppUtils.log(this, "ConversationManager - getConversations() started " + downloadingConversations);
        if (!downloadingConversations) {
            downloadingConversations = true;

            Call<List<Conversation>> call = BackendApi.getInstance().getConversations();
            AppUtils.log(this, "ConversationManager - getConversations() " + new Date().toString());
            call.enqueue(new Callback<List<Conversation>>() {
                @Override
                public void onResponse(Call<List<Conversation>> call, Response<List<Conversation>> response) {
                    AppUtils.log(this, "ConversationManager - getConversations() " + new Date().toString());
                    // Runs on every response, successful or not, before the status code is
                    // examined.
                    APIResponse.checkVersion(response, context);
                    if (response.isSuccessful()) {
                        AppUtils.log(this, "ConversationManager - getConversations() ended with successful response");

                        // The database copy is read here, at response time, so the diff below
                        // compares the server list with the rows as they are now.
                        final List<Conversation> conversationDatabaseList = conversationsDatabase.getAllConversations();

                        // The database list goes first and the server list second;
                        // SyncConversationsTask treats the first as local and the second as the
                        // source of truth.
                        syncConversations(conversationDatabaseList, response.body(), new SyncConversationsListener() {
                            @Override
                            public void onFinish(List<Conversation> conversations) {
                                AppUtils.log(this, "ConversationManager - syncConversations() " + new Date().toString());

                                listener.onSuccessfulResponse(conversations);
                                // The flag is cleared only after the sync task finishes, so a call
                                // arriving during the database diff still gets
                                // onAlreadyDownloadingConversations.
                                downloadingConversations = false;

                                LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(
                                        new Intent("conversationsDownloaded")
                                );
                            }
                        });

                    } else {
                        APIResponse.handleStatusCodes(context, response);
                        listener.onUnsuccessfulResponse();
                        downloadingConversations = false;
                    }
                }

                @Override
                public void onFailure(Call<List<Conversation>> call, Throwable t) {
                    AppUtils.log(this, "ConversationManager - getConversations() onFailure - " + t.getMessage());
                    downloadingConversations = false;
                    listener.onFailure();
                }
            });
        } else {
            // The cache may be null here if no database load has completed yet, and it does not
            // yet contain the download in progress.
            listener.onAlreadyDownloadingConversations(conversationCache);
        }
    }

    /**
     * getAllConversations() is evaluated on the calling thread before the task starts, so the
     * database read itself is not done in the background.
     */
    public void loadConversationsFromDatabase(boolean shouldLookup, OnLoadContactsListener listener) {
        new ContactsLoaderTask(shouldLookup, listener).execute(getAllConversations());
    }


    private static List<Conversation> getAllConversations() {
        return BaseApplication.getConversationsDatabase().getAllConversations();
    }

    public interface OnLoadContactsListener {
        void onFinish(List<Conversation> conversations);
    }

    /**
     * Resolves a display contact for each conversation in the background, then does one batched
     * 118 lookup for the numbers it could not resolve. Every lookup outcome sets conversationCache
     * and calls the listener.
     */
    private class ContactsLoaderTask extends AsyncTask<List<Conversation>, Void, List<Conversation>> {
        private OnLoadContactsListener listener;
        private boolean doLookup;
        private HashSet<PhoneNumber> numbersToBeLookedUpSet;

        ContactsLoaderTask(boolean doLookup, OnLoadContactsListener listener) {
            super();
            AppUtils.log(this, "ConversationManager - ContactsLoaderTask started");
            this.doLookup = doLookup;
            this.listener = listener;
        }

        @Override
        protected List<Conversation> doInBackground(List<Conversation>[] conversations) {
            // Recreated on each run; onPostExecute reads this set, so it must be filled before
            // doInBackground returns. Being a set, a number shared by several conversations is
            // looked up once.
            numbersToBeLookedUpSet = new HashSet<>();
            if (conversations.length > 0) {
                // execute() is always given exactly one list, so index 0 holds it; a null list is
                // returned unchanged.
                List<Conversation> conversationsList = conversations[0];
                ContactManager contactManager = ContactManager.getInstance(context);
                Lookup118Manager lookup118Manager = Lookup118Manager.getInstance(context);
                if (conversationsList != null) {
                    for (int i = 0; i < conversationsList.size(); i++) {

                        Conversation conversation = conversationsList.get(i);

                        PhoneNumber phoneNumber = conversation.getOtherPhoneNumber();
                        Contact contact = contactManager.getContactWithoutLookup(phoneNumber);
                        if (contact == null) {
                            //Could be database or not existing
                            Contact118 contact118 = lookup118Manager.getCached118Number(phoneNumber);
                            // A number is queued when it has no cached 118 entry or the entry is
                            // due for refresh. A cached entry that is fresh but not a successful
                            // lookup queues nothing and leaves the contact null.
                            if (contact118 == null || lookup118Manager.shouldLookup(contact118)) {
                                numbersToBeLookedUpSet.add(conversation.getOtherPhoneNumber());
                            } else if (contact118.isSuccessfulLookup())
                                contact = lookup118Manager.createContactFrom118(contact118);
                        }
                        // Runs even when contact is null, so any contact set on the object earlier
                        // is cleared.
                        conversation.setContact(contact);
                    }
                }
                return conversationsList;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final List<Conversation> tempConversations) {
            AppUtils.log(this, "ConversationManager - ContactsLoaderTask ended");

            // Runs on the main thread after doInBackground; the list passed in is the same one
            // whose contacts were just set.
            Lookup118Manager.getInstance(context).lookupPhoneNumberList(numbersToBeLookedUpSet, new Lookup118Manager.LookupPhoneNumberListListener() {
                @Override
                public void onLookupCompleted(List<Lookup> lookups) {
                    AppUtils.log(this, "ConversationManager - add looked up started");

                    // Fills only the conversations still without a contact, using the batch
                    // result.
                    List<Conversation> newConversations = addConversationListToCache(tempConversations, lookups);
                    conversationCache = newConversations;

                    AppUtils.log(this, "ConversationManager - add looked up ended");

                    listener.onFinish(newConversations);
                }

                @Override
                public void onNothingToLookup() {
                    // With nothing looked up, the background result is already complete and
                    // becomes the cache as is.
                    conversationCache = tempConversations;
                    listener.onFinish(tempConversations);
                }

                @Override
                public void onLookupFailed() {
                    // On lookup failure the cache still receives the partly resolved list, so
                    // conversations with unknown numbers keep a null contact.
                    conversationCache = tempConversations;
                    listener.onFinish(tempConversations);
                }
            });
        }
    }

    public void setFirstConversationListDownload(boolean flag) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("firstConversationDownload", flag).apply();
    }

    public boolean isFirstConversationDownload() {
        // Returns false when the flag has never been written.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("firstConversationDownload", false);
    }

    /**
     * The result list is conversationsListA changed in place, not a new list.
     */
    public void syncConversations(List<Conversation> conversationsListA, List<Conversation> conversationsListB, final SyncConversationsListener listener) {

        new SyncConversationsTask(listener).execute(conversationsListA, conversationsListB);
    }

    /**
     * Treats the first list as the database copy and the second as the server copy, writes the
     * difference to the database, and returns the first list adjusted to match the server.
     */
    private class SyncConversationsTask extends AsyncTask<List<Conversation>, Void, List<Conversation>> {
        private SyncConversationsListener listener;

        SyncConversationsTask(SyncConversationsListener listener) {
            super();
            AppUtils.log(this, "ConversationManager - SyncConversationsTask started");

            this.listener = listener;
        }

        @SuppressWarnings({"unchecked", "ConstantConditions"})
        @Override
        protected List<Conversation> doInBackground(List<Conversation>... conversations) {
            List<Conversation> newConversationList = null;

            // Any argument count other than two skips the sync and hands null to the listener.
            if (conversations != null && conversations.length == 2) {
                newConversationList = conversations[0];
                List<Conversation> serverConversationList = conversations[1];

                // Membership is decided by Conversation's equals and hashCode, so two objects for
                // the same conversation must compare equal for it to count as unchanged.
                HashSet<Conversation> newConversationListHashSet = new HashSet<>(newConversationList);
                HashSet<Conversation> serverConversationListHashSet = new HashSet<>(serverConversationList);

                List<Conversation> deletedConversations = new ArrayList<>();
                List<Conversation> newServerConversations = new ArrayList<>();

                // A row present locally but absent from the server was removed remotely.
                for (Conversation conversation : newConversationList) {
                    if (!serverConversationListHashSet.contains(conversation)) {
                        deletedConversations.add(conversation);
                    }
                }


                // A server entry absent locally is new and must be inserted.
                for (Conversation conversation : serverConversationList) {
                    if (!newConversationListHashSet.contains(conversation)) {
                        newServerConversations.add(conversation);
                    }
                }

                //Delete from the database the removed ones
                if (deletedConversations.size() > 0) {
                    conversationsDatabase.deleteConversationList(deletedConversations);
                }

                //Add the conversations that weren't in the database
                if (newServerConversations.size() > 0) {
                    for (Conversation conversation : newServerConversations) {
                        conversationsDatabase.addConversation(conversation);
                    }
                }

                // Example: database [a, b, c] and server [b, c, d] give deleted [a] and new [d],
                // so the list becomes [b, c, d]. Kept rows stay in database order and new ones go
                // at the end.
                newConversationList.removeAll(deletedConversations);
                newConversationList.addAll(newServerConversations);

            }
            return newConversationList;
        }

        @Override
        protected void onPostExecute(List<Conversation> conversationList) {
            AppUtils.log(this, "ConversationManager - SyncConversationsTask started");
            listener.onFinish(conversationList);
        }
    }

    public interface SyncConversationsListener {
        void onFinish(List<Conversation> conversations);
    }

    /**
     * Conversations that already have a contact are left alone. For the rest, the matching lookup
     * is stored in the 118 cache, and a Contact is built from its owner's trimmed name when an
     * owner exists. The same list is returned after being changed in place.
     */
    private List<Conversation> addConversationListToCache(List<Conversation> conversations, List<Lookup> lookups) {
        Lookup118Manager lookup118Manager = Lookup118Manager.getInstance(context);

        for (Conversation conversation : conversations) {
            Lookup lookup = lookup118Manager.findLookup(conversation.getOtherPhoneNumber(), lookups);
            if (conversation.getContact() == null) {
                Contact118 contact118 = lookup118Manager.putLookupIntoCacheAndGetContact118(conversation.getOtherPhoneNumber(), lookup);
                if (contact118 != null) {
                    Owner owner = contact118.getOwner();
                    if (owner != null) {
                        // The true flag and the number come from the 118 result, not from the
                        // conversation.
                        Contact contact = new Contact(owner.getName().trim(), true, contact118.getPhoneNumber());
                        conversation.setContact(contact);
                    }
                }
            }
        }
        return conversations;
    }

    /**
     * onAlreadyDownloadingConversations may receive null when no database load has finished.
     */
    public interface OnGetConversationsListener {
        void onSuccessfulResponse(List<Conversation> conversations);

        void onUnsuccessfulResponse();

        void onFailure();

        void onAlreadyDownloadingConversations(List<Conversation> conversations);
    }

    public interface OnGetConversationSettingsListener {
        void onSuccessfulResponse(CallRecordingSettings callRecordingSettings);

        void onUnsuccessfulResponse();

        void onFailure();
    }

    /**
     * Fetches the call recording setting. On a non-2xx response the listener is told before
     * handleStatusCodes runs.
     */
    public void getConversationSettings(final OnGetConversationSettingsListener listener) {
        Call<CallRecordingSettings> call = BackendApi.getInstance().getCallRecordingSettings();

        call.enqueue(new Callback<CallRecordingSettings>() {
            @Override
            public void onResponse(Call<CallRecordingSettings> call, Response<CallRecordingSettings> response) {
                APIResponse.checkVersion(response, context);
                if (response.isSuccessful()) {
                    listener.onSuccessfulResponse(response.body());
                } else {
                    listener.onUnsuccessfulResponse();
                    APIResponse.handleStatusCodes(context, response);
                }
            }

            @Override
            public void onFailure(Call<CallRecordingSettings> call, Throwable t) {
                AppUtils.log(this, t.getMessage());
                listener.onFailure();
            }
        });

    }

    public interface OnSetConversationSettingsListener {
        void onSuccessfulResponse();

        void onUnsuccessfulResponse();

        void onFailure();
    }

    /**
     * Sends only the enabled flag wrapped in CallRecordingSettings; the response body is ignored.
     */
    public void setConversationSettings(boolean callRecordingEnabled, final OnSetConversationSettingsListener listener) {
        Call<ResponseBody> call = BackendApi.getInstance().updateCallRecordingSettings(new CallRecordingSettings(callRecordingEnabled));

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                APIResponse.checkVersion(response, context);
                if (response.isSuccessful()) {
                    listener.onSuccessfulResponse();
                } else {
                    listener.onUnsuccessfulResponse();
                    APIResponse.handleStatusCodes(context, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                AppUtils.log(this, t.getMessage());
                listener.onFailure();
            }
        });
    }
}

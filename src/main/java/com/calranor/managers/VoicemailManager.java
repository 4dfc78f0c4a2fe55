/*
 * Keeps local voicemail and voicemail-thread data for the current phone number in step with the
 * backend, and notifies the UI. A lazily created singleton holds the application context, two
 * databases taken from BaseApplication, and in-memory caches that are valid only while
 * PhoneNumberManager's current number is unchanged. Network calls go through BackendApi with
 * Retrofit callbacks. On success, results are merged into the databases by AsyncTasks that diff
 * old lists against new ones, and then listeners are called and local broadcasts such as
 * updateDataFromDatabase are sent. Caller contacts are filled in by a background task, followed by
 * a batched Lookup118Manager lookup for numbers not yet resolved.
 */
package com.calranor.managers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.PreferenceManager;

import com.calranor.callerhandling.api.Lookup;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.models.Contact118;
import com.calranor.dashboard.utils.APIResponse;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.FileUtils;
import com.calranor.interfaces.BackendApi;
import com.calranor.models.PhoneNumber;
import com.calranor.uihelpers.LauncherBadgeHelper;
import com.calranor.vvm.api.Message;
import com.calranor.vvm.api.MessageState;
import com.calranor.vvm.api.MessagesResponse;
import com.calranor.vvm.api.ThreadsDeleteMultipleRequest;
import com.calranor.vvm.api.ThreadsResponse;
import com.calranor.vvm.api.VoicemailChangeMultipleRequest;
import com.calranor.vvm.api.VoicemailDeleteMultipleRequest;
import com.calranor.vvm.api.VoicemailThread;
import com.calranor.vvm.db.VoicemailThreadsDatabase;
import com.calranor.vvm.db.VoicemailsDatabase;
import com.calranor.vvm.interfaces.AudioFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import okhttp3.ResponseBody;

import android.support.annotation.Nullable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VoicemailManager {
    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static VoicemailManager voicemailManager;

    /**
     * Set to the application context by getInstance, so the manager does not keep an activity
     * alive; setContext can swap it, and every later preference, manager and file call uses the
     * swapped value.
     */
    private Context context;
    /**
     * Last message list built by ContactsLoaderTask with cacheResult true, or set directly;
     * getCachedVoicemailList hands it out only if its first message was sent to the current
     * number.
     */
    private List<Message> cachedVoicemailList = null;
    /**
     * Current number at the moment the thread list was cached; it is compared on each read so that
     * threads of another number are not returned.
     */
    private PhoneNumber cachedToNumber;
    /**
     * Thread list from the last successful thread download, as the server sent it, before any
     * merge with the database.
     */
    private List<VoicemailThread> cachedVoicemailThreadList;

    public void setContext(Context context) {
        this.context = context;
    }

    private VoicemailManager(Context context) {
        setContext(context);
    }

    /**
     * Only the first call builds the instance; the context of later calls is ignored, so a changed
     * context must go through setContext.
     */
    public static VoicemailManager getInstance(Context context) {
        if (voicemailManager == null)
            voicemailManager = new VoicemailManager(context.getApplicationContext());

        return voicemailManager;
    }

    /**
     * Reads the flag from default shared preferences; it stays true until a thread download has
     * been merged into the database.
     */
    public boolean isFirstVoicemailThreadDownload() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean("firstVoicemailThreadDownload", true);
    }

    /**
     * Writes only while the stored flag is still true, so it works as a one-way switch. For
     * example, stored true with argument false stores false; a later call with true then finds
     * false and writes nothing.
     */
    public void setFirstVoicemailThreadListDownload(boolean firstVoicemailThreadDownload) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref.getBoolean("firstVoicemailThreadDownload", true))
            pref.edit().putBoolean("firstVoicemailThreadDownload", firstVoicemailThreadDownload).apply();
    }

    public VoicemailThreadsDatabase getVoicemailThreadsDatabase() {
        return voicemailThreadsDatabase;
    }

    /**
     * Taken from BaseApplication when the singleton is built; the thread sync task writes to it
     * from a worker thread, while API callbacks read it on their own thread.
     */
    private VoicemailThreadsDatabase voicemailThreadsDatabase = BaseApplication.getVoicemailThreadsDatabase();

    /**
     * The same database that AddToDatabaseTask fetches again from BaseApplication; API callbacks
     * and the sync task both write to it.
     */
    private VoicemailsDatabase voicemailDatabase = BaseApplication.getVoicemailsDatabase();

    /**
     * Keeps getVoicemailThreads from starting a second request while one is pending; it is set
     * before the call is enqueued and cleared when the call responds or fails.
     */
    private boolean isDownloadingVoicemailThreads = false;

    public boolean isDownloadingVoicemailThreads() {
        return isDownloadingVoicemailThreads;
    }

    public void setDownloadingVoicemailThreads(boolean downloadingVoicemailThreads) {
        this.isDownloadingVoicemailThreads = downloadingVoicemailThreads;
    }


    // DATA
    public List<VoicemailThread> getCachedVoicemailThreadList() {
        // discard cached threads if current number has changed
        if (PhoneNumberManager.getInstance(context).getCurrentNumber().equals(cachedToNumber))
            return cachedVoicemailThreadList;
        else
            return null;
    }

    /**
     * Returns the cache only when it is non-empty and its first message's toNumber matches the
     * current number by equalsNumber; an empty list, a null toNumber or a switched number all give
     * null.
     */
    public List<Message> getCachedVoicemailList() {
        if (cachedVoicemailList != null && cachedVoicemailList.size() > 0) {
            PhoneNumberManager pm = PhoneNumberManager.getInstance(context);
            // Only the first message is checked, so the check relies on the list holding messages
            // for one number only.
            PhoneNumber voicemailToNumber = cachedVoicemailList.get(0).getToNumber();

            if (voicemailToNumber != null && voicemailToNumber.equalsNumber(pm.getCurrentNumber())) {
                return cachedVoicemailList;
            }
        }

        return null;
    }

    public void setCachedVoicemailList(List<Message> cachedVoicemailList) {
        this.cachedVoicemailList = cachedVoicemailList;
    }

    // ADDING TO DATABASE
    public void addMessagesToDatabase(PhoneNumber phoneNumber, List<Message> voicemailMessages, OnAddMessagesListener listener) {
        // Runs on the thread pool, so it can overlap with other tasks; the listener gets onFinish
        // on the main thread once the writes are done.
        new AddToDatabaseTask(phoneNumber, voicemailMessages, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same as the overload above, but the number is read from PhoneNumberManager at call time
     * rather than when the task runs.
     */
    public void addMessagesToDatabase(List<Message> voicemailMessages, OnAddMessagesListener listener) {
        PhoneNumberManager pm = PhoneNumberManager.getInstance(context);
        PhoneNumber phoneNumber = pm.getCurrentNumber();

        new AddToDatabaseTask(phoneNumber, voicemailMessages, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface OnAddMessagesListener {
        void onFinish();
    }

    /**
     * Makes the stored voicemails of one number equal to the given list: it inserts every message,
     * then deletes stored ones the list lacks. An empty list therefore removes every stored
     * voicemail of that number.
     */
    private class AddToDatabaseTask extends AsyncTask<Void, Void, Void> {
        private PhoneNumber phoneNumber;
        private List<Message> voicemailMessages;
        private OnAddMessagesListener listener;

        AddToDatabaseTask(PhoneNumber phoneNumber, List<Message> voicemailMessages, OnAddMessagesListener listener) {
            AppUtils.log(this, "VoicemailManager - AddToDatabaseTask started");

            this.voicemailMessages = voicemailMessages;
            this.listener = listener;
            this.phoneNumber = phoneNumber;
        }

        @Override
        protected Void doInBackground(Void... params) {
            VoicemailsDatabase voicemailsDatabase = BaseApplication.getVoicemailsDatabase();

            // Inserts first and reads back afterwards, so the newly added rows are part of
            // oldVoicemails and pass the contains check below.
            for (Message m : voicemailMessages) {
                voicemailsDatabase.addVoicemail(phoneNumber, m);
            }

            List<Message> oldVoicemails = voicemailsDatabase.getVoicemails(phoneNumber);

            for (Message m : oldVoicemails) {
                // Membership uses Message.equals through List.contains, a linear scan per stored
                // row, so cost grows with the stored count times the list size.
                if (!voicemailMessages.contains(m)) {
                    voicemailsDatabase.deleteVoicemail(m.getId());
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void param) {
            AppUtils.log(this, "VoicemailManager - AddToDatabaseTask finished");

            // The listener is optional here; it is null-checked before the call.
            if (listener != null)
                listener.onFinish();
        }
    }

    // LOADING CONTACTS
    public void addContactsToMessages(List<Message> messages, boolean cacheResult, OnLoadMessagesListener listener) {
        // Passes the messages as the single varargs item; the task changes these Message objects
        // in place and returns the same list.
        new ContactsLoaderTask(cacheResult, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messages);
    }

    public interface OnLoadMessagesListener {
        void onFinish(List<Message> messages);
    }

    /**
     * Fills contacts in two phases. doInBackground sets contacts from the address book or from a
     * still-valid cached 118 result and collects the numbers that need a fresh lookup.
     * onPostExecute sends that set to Lookup118Manager and applies the answers.
     */
    private class ContactsLoaderTask extends AsyncTask<List<Message>, Void, List<Message>> {
        /**
         * A set, so a caller who left several voicemails is looked up once; it is written in
         * doInBackground and read in onPostExecute, which AsyncTask runs afterwards.
         */
        private HashSet<PhoneNumber> phoneNumbersToBeLookedUpSet;
        private boolean cacheResult;
        private OnLoadMessagesListener listener;

        ContactsLoaderTask(boolean cacheResult, OnLoadMessagesListener listener) {
            AppUtils.log(this, "ContactManager - ContactsLoaderTask started");
            this.cacheResult = cacheResult;
            this.listener = listener;
        }

        @Override
        protected List<Message> doInBackground(List<Message>... messages) {
            phoneNumbersToBeLookedUpSet = new HashSet<>();

            if (messages.length > 0) {
                List<Message> messageList = messages[0];

                ContactManager cm = ContactManager.getInstance(context);
                Lookup118Manager lookup118Manager = Lookup118Manager.getInstance(context);

                for (int i = 0; i < messageList.size(); i++) {
                    Message message = messageList.get(i);
                    PhoneNumber fromNumber = message.getFromNumber();
                    Contact contactWithoutLookup = cm.getContactWithoutLookup(fromNumber);
                    if (contactWithoutLookup == null) {
                        Contact118 cached118Number = lookup118Manager.getCached118Number(fromNumber);

                        // A missing cache entry, or one Lookup118Manager marks as due, triggers a
                        // fresh lookup; the message keeps a null contact until the lookup answers.
                        if (cached118Number == null || lookup118Manager.shouldLookup(cached118Number)) {
                            phoneNumbersToBeLookedUpSet.add(message.getFromNumber());
                        } else {
                            // A cached but unsuccessful lookup that is not due again leaves the
                            // contact null and keeps the number out of the lookup set.
                            if (cached118Number.isSuccessfulLookup()) {
                                contactWithoutLookup = lookup118Manager.createContactFrom118(cached118Number);
                            }
                        }
                    }
                    // Always overwrites the contact, clearing any earlier one when nothing was
                    // found.
                    message.setContact(contactWithoutLookup);
                }

                return messageList;
            }

            // Reached only when no list was passed to execute.
            return null;
        }

        @Override
        protected void onPostExecute(final List<Message> result) {
            AppUtils.log(this, "ContactManager - ContactsLoaderTask finished");
            final Lookup118Manager lookup118Manager = Lookup118Manager.getInstance(context);

            // Called even when the set is empty; onNothingToLookup then returns the list as
            // resolved in doInBackground.
            lookup118Manager.lookupPhoneNumberList(phoneNumbersToBeLookedUpSet, new Lookup118Manager.LookupPhoneNumberListListener() {

                @Override
                public void onLookupCompleted(List<Lookup> lookups) {
                    for (Message message : result) {
                        // Only messages whose number appears in the returned lookups are updated,
                        // with the contact read back from the 118 cache.
                        Lookup lookup = lookup118Manager.findLookup(message.getFromNumber(), lookups);

                        if (lookup != null) {
                            Contact contact = lookup118Manager.getCached118AsContact(message.getFromNumber());
                            message.setContact(contact);
                        }
                    }

                    // Only a completed or empty lookup is cached; onLookupFailed below returns the
                    // partly filled list without caching it.
                    if (cacheResult) {
                        cachedVoicemailList = result;
                    }

                    // The listener must not be null, because it is called without a check in all
                    // three branches.
                    listener.onFinish(result);
                }

                @Override
                public void onNothingToLookup() {
                    if (cacheResult) {
                        cachedVoicemailList = result;
                    }

                    listener.onFinish(result);
                }

                @Override
                public void onLookupFailed() {
                    listener.onFinish(result);
                }
            });
        }
    }

    // API REQUESTS
    public void downloadVoicemails(final Context context, final VoicemailsDownloadedListener listener) {
        // Fetches all messages. The context parameter is used only for status-code handling;
        // database and broadcast calls use the application context.
        BackendApi.getInstance().getMessages().enqueue(new Callback<MessagesResponse>() {
            @Override
            public void onResponse(Call<MessagesResponse> call, Response<MessagesResponse> response) {
                if (response.isSuccessful()) {
                    List<Message> messages = response.body().getMessages();

                    //ONLY DOWNLOAD FOR CURRENT NUMBER
                    PhoneNumberManager pm = PhoneNumberManager.getInstance(BaseApplication.getContext());
                    // The sync compares only against the current number's stored rows, so its
                    // delete step leaves stored voicemails of other numbers untouched.
                    List<Message> oldMessages = voicemailDatabase.getVoicemails(pm.getCurrentNumber());

                    // The sync runs in the background and its result is thrown away. The broadcast
                    // and callback fire once the database writes are done, so receivers read the
                    // new rows.
                    syncVoicemails(oldMessages, messages, new SyncVoicemailsListener() {
                        @Override
                        public void onFinish(List<Message> messages) {

                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(BaseApplication.getContext());
                    Intent intent = new Intent("updateDataFromDatabase");
                    localBroadcastManager.sendBroadcast(intent);

                    // The list argument is null here; the merged rows are in the database.
                    listener.onVoicemailsDownloaded(null);
                        }
                    });
                } else {
                    // On a non-2xx status, APIResponse handles the code before the failure
                    // callback runs.
                    APIResponse.handleStatusCodes(context, response);
                    listener.onVoicemailDownloadFailed();
                }
            }

            @Override
            public void onFailure(Call<MessagesResponse> call, Throwable t) {
                AppUtils.log(this, t.getMessage());
                listener.onVoicemailDownloadFailed();
            }
        });
    }

    /**
     * Starts a thread-list download unless one is already pending; in that case it answers at once
     * with the cached list, which may be null.
     */
    public void getVoicemailThreads(final OnGetVoicemailThreadsListener listener) {
        if (!isDownloadingVoicemailThreads()) {
            setDownloadingVoicemailThreads(true);

            BackendApi.getInstance().getVoicemailThreads().enqueue(new Callback<ThreadsResponse>() {
                @Override
                public void onResponse(Call<ThreadsResponse> call, Response<ThreadsResponse> response) {
                    APIResponse.checkVersion(response, context);
                    // Cleared before the body is handled, so a new request may start while the
                    // sync below is still running.
                    setDownloadingVoicemailThreads(false);

                    if (response.isSuccessful()) {
                        List<VoicemailThread> voicemailThreadList = response.body().getThreads();
                        cachedVoicemailThreadList = voicemailThreadList;

                        int newTotal = 0;

                        // The badge shows the sum of new counts over all threads; for example,
                        // threads with 2, 0 and 3 new give 5.
                        for (VoicemailThread t : voicemailThreadList) {
                            newTotal += t.getNewCount();
                        }

                        LauncherBadgeHelper.setBadge(newTotal);

                        PhoneNumberManager currentPhoneNumberManager = PhoneNumberManager.getInstance(context);
                        // Recorded together with the cache so that getCachedVoicemailThreadList
                        // can reject it after a number switch.
                        cachedToNumber = currentPhoneNumberManager.getCurrentNumber();

                        // Read on this callback's thread before the sync task starts on a worker
                        // thread.
                        List<VoicemailThread> oldThreads = voicemailThreadsDatabase.getAllVoicemailThreads();

                        // The merged list reaches the listener a second time through onFinish,
                        // after the database writes; only then is the first-download flag cleared
                        // and the voicemailThreadsDownloaded broadcast sent.
                        syncVoicemailThreads(oldThreads, response.body().getThreads(), new SyncVoicemailThreadssListener() {
                            @Override
                            public void onFinish(List<VoicemailThread> voicemailThreads) {
                                setFirstVoicemailThreadListDownload(false);

                                AppUtils.log(this, "VoicemailThreadManager - syncVoicemailThreads() " + new Date().toString());
                                listener.onSuccessfulResponse(voicemailThreads);
                                isDownloadingVoicemailThreads = false;
                                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(BaseApplication.getContext());
                                Intent intent = new Intent("voicemailThreadsDownloaded");
                                localBroadcastManager.sendBroadcast(intent);
                            }
                        });

                        // Runs before the sync's onFinish, which AsyncTask posts later; the
                        // listener therefore first sees the raw server list and must handle
                        // onSuccessfulResponse twice per download.
                        listener.onSuccessfulResponse(voicemailThreadList);
                    } else {
                        // The listener is told before the status code is handled, the reverse
                        // order of downloadVoicemails.
                        listener.onUnsuccessfulResponse();
                        APIResponse.handleStatusCodes(context, response);
                    }
                }

                @Override
                public void onFailure(Call<ThreadsResponse> call, Throwable t) {
                    AppUtils.log(this, t.getMessage());
                    setDownloadingVoicemailThreads(false);
                    listener.onFailure();
                }
            });
        } else {
            // The cache is dropped when the current number has changed, so this may pass null.
            listener.onAlreadyDownloadingVoicemailThreads(getCachedVoicemailThreadList());
        }
    }

    public interface VoicemailsDownloadedListener {
        void onVoicemailsDownloaded(List<Message> newVoicemailList);

        void onVoicemailDownloadFailed();

        void onNoNewVoicemails();
    }

    public interface OnGetVoicemailThreadsListener {

        void onSuccessfulResponse(List<VoicemailThread> voicemailThreadList);

        void onAlreadyDownloadingVoicemailThreads(List<VoicemailThread> cached);

        void onUnsuccessfulResponse();

        void onFailure();
    }

    /**
     * Loads the voicemails that one caller left and merges them into the stored rows of that
     * thread.
     */
    public void getVoicemailsFromNumber(final PhoneNumber phoneNumber, final OnGetVoicemailsFromNumberListener
            listener) {
        BackendApi.getInstance().getVoicemailsFromNumber(phoneNumber.getNumberWithCountryCode()).enqueue(
                new Callback<MessagesResponse>() {
                    @Override
                    public void onResponse(Call<MessagesResponse> call, Response<MessagesResponse>
                            response) {
                        APIResponse.checkVersion(response, context);

                        if (response.isSuccessful()) {
                            List<Message> messages = response.body().getMessages();
                            // The listener gets the server list at once; the database sync after
                            // it runs in the background, and its result is not used.
                            listener.onSuccessfulResponse(messages);

                            //ONLY DOWNLOAD FOR CURRENT NUMBER
                            PhoneNumberManager pm = PhoneNumberManager.getInstance(context);
                            // Old rows are limited to the thread between the current number and
                            // this caller, so the sync deletes only within that thread.
                            List<Message> oldMessages = BaseApplication.getVoicemailsDatabase().getVoicemailsFromThread(pm.getCurrentNumber(), phoneNumber);

                            // Messages from this endpoint may lack toNumber; SyncVoicemailsTask
                            // fills it with the current number before storing them.
                            syncVoicemails(oldMessages, messages, new SyncVoicemailsListener() {
                                @Override
                                public void onFinish(List<Message> messages) {

                                }
                            });
                        } else {
                            listener.onUnsuccessfulResponse();
                            APIResponse.handleStatusCodes(context, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<MessagesResponse> call, Throwable t) {
                        AppUtils.log(this, t.getMessage());
                        listener.onFailure();
                    }
                });
    }

    public interface OnGetVoicemailsFromNumberListener {

        void onSuccessfulResponse(List<Message> messageList);

        void onUnsuccessfulResponse();

        void onFailure();
    }

    /**
     * Deletes one message on the server, then its local row and cached audio file, then broadcasts
     * so the UI reloads.
     */
    public void deleteVoicemail(final Message message, final OnDeleteVoicemailsListener listener) {
        BackendApi.getInstance().deleteMessage(
                message.getId()).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                APIResponse.checkVersion(response, context);

                if (response.isSuccessful()) {
                    voicemailDatabase.deleteVoicemail(message.getId());

                    File cacheFile = FileUtils.getCacheFile(context.getApplicationContext(), message.getId());
                    // The result of File.delete is ignored, so a missing cache file does not
                    // change the outcome.
                    cacheFile.delete();

                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(BaseApplication.getContext());
                    Intent intent = new Intent("updateDataFromDatabase");
                    localBroadcastManager.sendBroadcast(intent);

                    listener.onSuccessfulResponse();
                } else {
                    int statusCode = response.code();

                    // A 404 means the server no longer has the ID, so the local copy is cleaned up
                    // as on success, yet the listener still gets onUnsuccessfulResponse with the
                    // HTTP message.
                    if (statusCode == 404) {
                        AppUtils.log(this, "VoicemailManager deleteVoicemail 404, ID not found: " +
                                message.getId());
                        voicemailDatabase.deleteVoicemail(message.getId());
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(BaseApplication.getContext());
                        Intent intent = new Intent("updateDataFromDatabase");
                        localBroadcastManager.sendBroadcast(intent);
                        File cacheFile = FileUtils.getCacheFile(context.getApplicationContext(), message.getId());
                        cacheFile.delete();
                    } else
                        APIResponse.handleStatusCodes(context, response);

                    // Reached for both 404 and other errors; only non-404 codes go through
                    // handleStatusCodes.
                    listener.onUnsuccessfulResponse(response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                AppUtils.log(this, t.getMessage());
                listener.onFailure();
            }
        });
    }

    public interface OnDeleteVoicemailsListener {
        void onSuccessfulResponse();

        void onUnsuccessfulResponse(String message);

        void onFailure();
    }

    /**
     * Deletes a batch in one request; on success it removes only the database rows, with no
     * cache-file cleanup and no updateDataFromDatabase broadcast, unlike deleteVoicemail.
     */
    public void deleteVoicemailList(final List<String> voicemailIds, final OnDeleteVoicemailsListener
            listener) {
        BackendApi.getInstance().deleteVoicemails(
                new VoicemailDeleteMultipleRequest(voicemailIds)).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                APIResponse.checkVersion(response, context);

                if (response.isSuccessful()) {
                    // The caller's ID list, not the response body, decides which rows are removed.
                    for (String id : voicemailIds) {
                        voicemailDatabase.deleteVoicemail(id);
                    }

                    listener.onSuccessfulResponse();
                } else {
                    APIResponse.handleStatusCodes(context, response);

                    listener.onUnsuccessfulResponse(response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                AppUtils.log(this, t.getMessage());
                listener.onFailure();
            }
        });
    }

    /**
     * Deletes whole threads on the server; no local table is changed here.
     */
    public void deleteVoicemailThreads(List<PhoneNumber> phoneNumbers, final OnDeleteVoicemailThreadsListener
            listener) {
        BackendApi.getInstance().deleteVoicemailThreads(
                new ThreadsDeleteMultipleRequest(phoneNumbers)).enqueue(new Callback<ResponseBody>() {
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

    public interface OnDeleteVoicemailThreadsListener {
        void onSuccessfulResponse();

        void onUnsuccessfulResponse();

        void onFailure();
    }

    /**
     * Sends the state the audio file currently holds, as a one-item batch.
     */
    public void changeVoicemailState(AudioFile audioFile, @Nullable final OnChangeVoicemailsStateListener listener) {
        List<MessageState> messageStates = new ArrayList<>();
        MessageState state = new MessageState(audioFile.getId(), audioFile.getState());
        messageStates.add(state);

        changeVoicemailsStates(messageStates, listener);
    }

    /**
     * Local state is written only after the server accepts the batch, so a failed request leaves
     * the database as it was; the listener may be null.
     */
    public void changeVoicemailsStates(final List<MessageState> states, @Nullable final OnChangeVoicemailsStateListener listener) {
        BackendApi.getInstance().changeVoicemailsStates(new VoicemailChangeMultipleRequest(states)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                APIResponse.checkVersion(response, context);

                if (response.isSuccessful()) {

                    // Applies each requested state by ID; how an ID without a stored row is
                    // treated is left to VoicemailsDatabase.setState.
                    for (MessageState state : states)
                        voicemailDatabase.setState(state.getId(), state.getState());

                    if (listener != null)
                        listener.onSuccessfulResponse();
                } else {
                    if (listener != null)
                        listener.onUnsuccessfulResponse();
                    APIResponse.handleStatusCodes(context, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                AppUtils.log(this, t.getMessage());
                if (listener != null)
                    listener.onFailure();
            }
        });
    }

    public interface OnChangeVoicemailsStateListener {
        void onSuccessfulResponse();

        void onUnsuccessfulResponse();

        void onFailure();
    }


    //SYNCING ARRAY LISTS WITH SERVER
    public void syncVoicemails(List<Message> oldVoicemails, List<Message> newVoicemails, SyncVoicemailsListener listener) {
        // execute uses AsyncTask's serial executor, so sync tasks run one after another, while the
        // add and contact tasks use the thread pool.
        new SyncVoicemailsTask(listener).execute(oldVoicemails, newVoicemails);
    }

    public void syncVoicemailThreads(List<VoicemailThread> oldVoicemailThreads, List<VoicemailThread> newVoicemailThreads, SyncVoicemailThreadssListener listener) {
        new SyncVoicemailThreadsTask(listener).execute(oldVoicemailThreads, newVoicemailThreads);
    }

    /**
     * Merges a server message list into the database and returns oldVoicemails, changed in place:
     * removed messages are deleted, newly stored ones are appended, and known ones take the server
     * state.
     */
    private class SyncVoicemailsTask extends AsyncTask<List<Message>, Void, List<Message>> {
        private SyncVoicemailsListener listener;

        private SyncVoicemailsTask(SyncVoicemailsListener listener) {
            AppUtils.log(this, "VoicemailManager - SyncVoicemailsTask started");
            this.listener = listener;
        }

        @Override
        protected List<Message> doInBackground(List<Message>... params) {
            // Guards against a call without exactly an old list and a new list; the listener then
            // gets null.
            if (params == null || params.length != 2)
                return null;

            List<Message> oldVoicemails = params[0];
            List<Message> newVoicemails = params[1];

            HashMap<String, Message> map = new HashMap<>();

            // Indexes the old messages by ID so a newly stored message can find its old copy in
            // constant time.
            for (Message m : oldVoicemails) {
                map.put(m.getId(), m);
            }

            //when synching voicemail of single contact number, we need to account for lack of toNumber property
            if(newVoicemails != null && newVoicemails.size() > 0 && newVoicemails.get(0).getToNumber() == null) {
                // Only the first message is checked; when it lacks toNumber, every message gets
                // the current number, so addVoicemail below stores them all under that line.
                PhoneNumber toNumber = PhoneNumberManager.getInstance(context).getCurrentNumber();
                for (Message message : newVoicemails) {
                    message.setTo(toNumber);
                }
            }

            // A set based on Message.equals and hashCode, for fast membership tests against the
            // old messages.
            HashSet<Message> newVoicemailMap = new HashSet<Message>(newVoicemails);

            List<Message> voicemailsToBeDeleted = new ArrayList<>();

            for (Message m : oldVoicemails) {
                if (!newVoicemailMap.contains(m)) {
                    voicemailsToBeDeleted.add(m);
                }
            }

            // Removes the rows of old messages the server no longer lists.
            for (Message m : voicemailsToBeDeleted)
                voicemailDatabase.deleteVoicemail(m.getId());

            for (Message v : newVoicemails) {
                // Each message is stored under its own toNumber, which the step above sets when
                // the first message lacked one.
                boolean addedToDatabase = voicemailDatabase.addVoicemail(v.getToNumber(), v);

                // If this voicemail was added to database, it was not stored before
                if (addedToDatabase) {
                    // Worked case: old [A, B], new [B, C]. A is deleted. If addVoicemail reports B
                    // as not newly stored, B is skipped; C is newly stored, has no old entry and
                    // is appended. After removeAll the result is [B, C].
                    Message m = map.get(v.getId());
                    if (m != null)
                        m.setState(v.getState());
                    else
                        oldVoicemails.add(v);
                }
            }

            //Removing elements
            oldVoicemails.removeAll(voicemailsToBeDeleted);

            // Returns the caller's own list object, so the list passed in is changed as well.
            return oldVoicemails;
        }

        @Override
        protected void onPostExecute(List<Message> result) {
            AppUtils.log(this, "VoicemailManager - SyncVoicemails ended");
            listener.onFinish(result);
        }

    }

    public interface SyncVoicemailsListener {
        void onFinish(List<Message> voicemails);
    }

    /**
     * Diffs stored and server threads by VoicemailThread.equals. Threads only in the old list are
     * deleted in one batch, every server thread is upserted, and the returned old list drops
     * deleted threads and appends added ones.
     */
    private class SyncVoicemailThreadsTask extends AsyncTask<List<VoicemailThread>, Void, List<VoicemailThread>> {
        private SyncVoicemailThreadssListener listener;

        private SyncVoicemailThreadsTask(SyncVoicemailThreadssListener listener) {
            AppUtils.log(this, "VoicemailManager - SyncVoicemailThreadTask started");
            this.listener = listener;
        }

        @Override
        protected List<VoicemailThread> doInBackground(List<VoicemailThread>... params) {
            if (params == null || params.length != 2)
                return null;

            List<VoicemailThread> oldVoicemails = params[0];
            List<VoicemailThread> newVoicemails = params[1];

            // Sets make both membership tests constant-time lookups instead of nested scans.
            HashSet<VoicemailThread> oldVoicemailsMap = new HashSet<>(oldVoicemails);
            HashSet<VoicemailThread> newVoicemailsMap = new HashSet<>(newVoicemails);

            List<VoicemailThread> voicemailsToBeDeleted = new ArrayList<>();
            List<VoicemailThread> voicemailsToBeAdded = new ArrayList<>();

            for (VoicemailThread t : oldVoicemails) {
                if (!newVoicemailsMap.contains(t))
                    voicemailsToBeDeleted.add(t);
            }

            for (VoicemailThread t : newVoicemails) {
                if (!oldVoicemailsMap.contains(t))
                    voicemailsToBeAdded.add(t);
            }

            if (voicemailsToBeDeleted.size() > 0)
                voicemailThreadsDatabase.deleteVoicemailThreadList(voicemailsToBeDeleted);

            // All server threads are upserted, not only added ones, so the counts of threads
            // present in both lists are refreshed in the database.
            if (newVoicemails.size() > 0) {
                for (VoicemailThread t : newVoicemails) {
                    voicemailThreadsDatabase.addOrUpdateVoicemailThread(t);
                }
            }

            // Example: old [X, Y] and new [Y, Z] give delete X, upsert Y and Z, and result [Y, Z],
            // where Y is the object from the old list.
            oldVoicemails.removeAll(voicemailsToBeDeleted);
            oldVoicemails.addAll(voicemailsToBeAdded);

            return oldVoicemails;
        }

        @Override
        protected void onPostExecute(List<VoicemailThread> result) {
            AppUtils.log(this, "VoicemailManager - SyncVoicemailThreadTask ended");
            listener.onFinish(result);
        }

    }

    public interface SyncVoicemailThreadssListener {
        void onFinish(List<VoicemailThread> voicemailThreads);
    }

    /**
     * Stores the count in a preferences file named after the current number with country code, so
     * each number keeps its own count.
     */
    public void setNewVoicemailCountLocal(int count) {
        PhoneNumberManager pm = PhoneNumberManager.getInstance(context);
        PhoneNumber toNumber = pm.getCurrentNumber();

        SharedPreferences sharedPreferences = context.getSharedPreferences(toNumber.getNumberWithCountryCode(), Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("newVoicemailCount", count).apply();
    }

    public int getNewVoicemailCountLocal() {
        PhoneNumberManager pm = PhoneNumberManager.getInstance(context);
        PhoneNumber toNumber = pm.getCurrentNumber();

        SharedPreferences sharedPreferences = context.getSharedPreferences(toNumber.getNumberWithCountryCode(), Context.MODE_PRIVATE);
        // Returns 0 when nothing has been stored for the current number.
        return sharedPreferences.getInt("newVoicemailCount", 0);
    }
}

/*
 * Loads voicemail messages or voicemail threads from the local databases on a background thread,
 * then hands them to a listener on the main thread. Each loader counts the new items and stores
 * that count under "new_messages" in the default preferences, and onPostExecute reads the key back
 * to set the launcher badge. While the "first_voicemail_load" flag is unset, the listener first
 * gets the raw list. Every load then resolves contacts and calls the listener again with the
 * enriched list. The singleton keeps the application context, the preferences and one editor, and
 * both loader types share them.
 */
package com.calranor.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.models.PhoneNumber;
import com.calranor.uihelpers.LauncherBadgeHelper;
import com.calranor.vvm.api.Message;
import com.calranor.vvm.api.VoicemailThread;
import com.calranor.vvm.db.VoicemailThreadsDatabase;
import com.calranor.vvm.db.VoicemailsDatabase;

import java.util.List;

public class VoicemailDatabaseManager {
    private Context context;
    private SharedPreferences preferences;
    /**
     * One editor is reused by both loaders. Here it only clears the "first_voicemail_load" flag.
     */
    private SharedPreferences.Editor edit;

    /**
     * The singleton is built on the first getInstance call. After that, the context passed to
     * getInstance is ignored.
     */
    private static VoicemailDatabaseManager voicemailDatabaseManager = null;

    /**
     * Replaces the context that later loads, contact lookups and preference reads use. Once it is
     * replaced, the context no longer has to be the application context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    private VoicemailDatabaseManager(Context context) {
        setContext(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        edit = preferences.edit();
    }

    public static VoicemailDatabaseManager getInstance(Context context) {
        // The application context is stored rather than the caller's, so the long-lived singleton
        // does not keep a short-lived context alive.
        if (voicemailDatabaseManager == null) voicemailDatabaseManager = new VoicemailDatabaseManager(context.getApplicationContext());
        return voicemailDatabaseManager;
    }

    /**
     * Resolves contacts through VoicemailManager, then decides which listener callback fires from
     * the enriched list, not from the list that was passed in.
     */
    private void loadContacts(List<com.calranor.vvm.api.Message> messages, VoicemailDatabaseLoaderListener listener) {
        VoicemailManager.getInstance(context).addContactsToMessages(messages, false,
                new VoicemailManager.OnLoadMessagesListener() {
                    @Override
                    public void onFinish(List<com.calranor.vvm.api.Message> messages) {
                        // An empty list and a null list both end in onNoVoicemailsLoaded. For
                        // example, zero messages never reach onVoicemailLoaded with an empty list.
                        if (messages == null || messages.size() <= 0) listener.onNoVoicemailsLoaded();
                        else listener.onVoicemailLoaded(messages);
                    }
                });
    }

    /**
     * Loads every voicemail for the current number. THREAD_POOL_EXECUTOR lets this task run
     * alongside other AsyncTasks instead of queuing behind them.
     */
    public void loadVoicemailsFromDatabase(VoicemailDatabaseLoaderListener listener) {
        DatabaseLoader databaseLoader = new DatabaseLoader(true, listener);
        databaseLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same as the overload above, but limited to messages exchanged with phoneNumber. This load
     * leaves the stored new-message count unchanged.
     */
    public void loadVoicemailsFromDatabase(PhoneNumber phoneNumber, VoicemailDatabaseLoaderListener listener) {
        DatabaseLoader databaseLoader = new DatabaseLoader(true, listener, phoneNumber);
        databaseLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void loadVoicemailThreadsFromDatabase(VoicemailThreadsDatabaseLoaderListener listener) {
        VoicemailThreadDatabaseLoader threadsDatabaseLoader = new VoicemailThreadDatabaseLoader(true, listener);
        threadsDatabaseLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads every voicemail thread, stores the summed new count, and then delivers threads to the
     * listener as described for the messages loader.
     */
    private class VoicemailThreadDatabaseLoader extends AsyncTask<Void, Void, List<VoicemailThread>> {
        private boolean afterAdding;
        private VoicemailThreadsDatabaseLoaderListener listener;

        public VoicemailThreadDatabaseLoader(boolean afterAdding, VoicemailThreadsDatabaseLoaderListener listener) {
            AppUtils.log(this, "loadFromDatabase()");
            this.afterAdding = afterAdding;
            this.listener = listener;
        }

        @Override
        protected List<VoicemailThread> doInBackground(Void... unused) {
            VoicemailThreadsDatabase voicemailThreadsDatabase = BaseApplication.getVoicemailThreadsDatabase();
            PhoneNumberManager.getInstance(context);
            List<VoicemailThread> newThreads = voicemailThreadsDatabase.getAllVoicemailThreads();

            int newMessages = 0;
            // Sums the per-thread new counts. For example, threads with 2 and 1 new messages store
            // 3.
            for (VoicemailThread thread : newThreads) newMessages += thread.getNewCount();
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // apply() updates the in-memory preferences at once, so onPostExecute reads this value
            // even if the disk write has not finished.
            defaultSharedPreferences.edit().putInt("new_messages", newMessages).apply();

            return newThreads;
        }

        @Override
        protected void onPostExecute(List<VoicemailThread> newMessages) {
            AppUtils.log(this, "loadFromDatabase() finished");
            try {
                // The flag defaults to true, so the first load ever delivers the list before
                // contacts are resolved. The same listener is then called again from onFinish
                // below.
                if (preferences.getBoolean("first_voicemail_load", true)) {
                    listener.onVoicemailThreadsLoaded(newMessages);
                    edit.putBoolean("first_voicemail_load", false).apply();
                }

                ContactLoaderManager contactLoaderManager = ContactLoaderManager.getInstance(context);
                // Each thread's contact number is set to its other party's number before the list
                // goes to ContactLoaderManager.
                for (VoicemailThread thread : newMessages) {
                    thread.setContactPhoneNumber(thread.getOtherPhoneNumber());
                }
                contactLoaderManager.addContactsToList(newMessages, new ContactLoaderManager.OnLoadContactsListener<VoicemailThread>() {
                    @Override
                    public void onFinish(List<VoicemailThread> list) {
                        // This runs for every result, including an empty list. This class never
                        // calls onNoVoicemailThreadsLoaded.
                        VoicemailThreadDatabaseLoader.this.listener.onVoicemailThreadsLoaded(list);
                    }
                });

                SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                LauncherBadgeHelper.setBadge(defaultPreferences.getInt("new_messages", 0));
            } catch (NullPointerException e) {
                AppUtils.log(this, e.getMessage());
                listener.onVoicemailThreadLoadError(e.getMessage());
            }
        }
    }

    private class DatabaseLoader extends AsyncTask<Void, Void, List<com.calranor.vvm.api.Message>> {
        private boolean afterAdding;
        private VoicemailDatabaseLoaderListener listener;
        private PhoneNumber fromPhoneNumber;

        public DatabaseLoader(boolean afterAdding, VoicemailDatabaseLoaderListener listener, PhoneNumber fromPhoneNumber) {
            AppUtils.log(this, "loadFromDatabase()");
            this.afterAdding = afterAdding;
            this.listener = listener;
            this.fromPhoneNumber = fromPhoneNumber;
        }

        public DatabaseLoader(boolean afterAdding, VoicemailDatabaseLoaderListener listener) {
            AppUtils.log(this, "loadFromDatabase()");
            this.afterAdding = afterAdding;
            this.listener = listener;
            this.fromPhoneNumber = null;
        }

        @Override
        protected List<com.calranor.vvm.api.Message> doInBackground(Void... unused) {
            List<com.calranor.vvm.api.Message> newMessages;
            VoicemailsDatabase voicemailsDatabase = BaseApplication.getVoicemailsDatabase();
            PhoneNumberManager currentPhoneNumber = PhoneNumberManager.getInstance(context);
            // A non-null fromPhoneNumber narrows the query to a single conversation. The
            // "new_messages" key is then left as it is, so the badge keeps the global count.
            if (fromPhoneNumber != null) newMessages = voicemailsDatabase.getVoicemailsFromThread(currentPhoneNumber.getCurrentNumber(), fromPhoneNumber);
            else newMessages = voicemailsDatabase.getVoicemails(currentPhoneNumber.getCurrentNumber());

            int newVoicemails = 0;
            for (com.calranor.vvm.api.Message message : newMessages) {
                // Counts only messages whose state string equals "new". For example, five messages
                // with two in state "new" give 2.
                if (message.getState().equals("new")) newVoicemails++;
            }

            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (fromPhoneNumber == null) defaultSharedPreferences.edit().putInt("new_messages", newVoicemails).apply();

            return newMessages;
        }

        @Override
        protected void onPostExecute(List<com.calranor.vvm.api.Message> newMessages) {
            AppUtils.log(this, "loadFromDatabase() finished");
            try {
                // The first-load rule is the same as in the threads loader. On the first load,
                // onVoicemailLoaded can fire twice: once here, and once after contacts resolve.
                if (preferences.getBoolean("first_voicemail_load", true)) {
                    listener.onVoicemailLoaded(newMessages);
                    edit.putBoolean("first_voicemail_load", false).apply();
                }

                loadContacts(newMessages, listener);

                SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // For a single-conversation load, this shows the count stored by an earlier full
                // load, because this task did not overwrite it.
                LauncherBadgeHelper.setBadge(defaultPreferences.getInt("new_messages", 0));
            } catch (NullPointerException e) {
                AppUtils.log(this, e.getMessage());
                // A null list from the database lands here, both through the loop in
                // doInBackground and through this method.
                listener.onVoicemailLoadError(e.getMessage());
            }
        }
    }

    /**
     * On a first load, onVoicemailLoaded may be called twice. Later loads call it once, or call
     * onNoVoicemailsLoaded for an empty or null enriched list.
     */
    public interface VoicemailDatabaseLoaderListener {
        void onVoicemailLoaded(List<com.calranor.vvm.api.Message> messages);
        void onNoVoicemailsLoaded();
        void onVoicemailLoadError(String error);
    }

    public interface VoicemailThreadsDatabaseLoaderListener {
        void onVoicemailThreadsLoaded(List<VoicemailThread> threads);
        void onNoVoicemailThreadsLoaded();
        void onVoicemailThreadLoadError(String error);
    }
}

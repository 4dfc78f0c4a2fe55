/*
 * Keeps call recordings in step between the backend API, the local recordings database and the UI.
 * Network operations (bulk delete, locking one or many recordings, fetching the recordings for a
 * number) are enqueued asynchronously through BackendApi. Each response is first passed to
 * APIResponse.checkVersion, and unsuccessful status codes go to APIResponse.handleStatusCodes
 * before a caller-supplied listener is told the outcome. Deletions and single lock changes are
 * also announced as LocalBroadcastManager intents. Fetching for a number removes local rows the
 * server no longer returns, and bulk saves to the database run on AsyncTask's serial executor.
 */
package com.calranor.managers;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.utils.APIResponse;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.interfaces.BackendApi;
import com.calranor.models.PhoneNumber;
import com.calranor.models.RecordingDeleteList;
import com.calranor.storage.api.Recording;
import com.calranor.storage.api.RecordingUpdate;
import com.calranor.storage.db.RecordingsDatabase;
import com.calranor.vvm.interfaces.AudioFile;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecordingManager {
    private static RecordingManager recordingManager;
    /**
     * Set to the application context by getInstance, so the long-lived singleton keeps no
     * Activity.
     */
    private Context context;

    private RecordingManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call builds the instance; later calls ignore their argument and return that
     * same instance.
     */
    public static RecordingManager getInstance(Context context) {

        if (recordingManager == null) {
            recordingManager = new RecordingManager(context.getApplicationContext());
        }

        return recordingManager;
    }

    /**
     * A null or empty list sends no request and calls no listener method. Only the recording ids
     * go to the server. The local database is not changed here; callers can use deleteRecording
     * for that.
     */
    public void deleteRecordingListRemote(final List<Recording> recordingList, final DeleteRecordingListListener listener) {
        if (recordingList != null && recordingList.size() > 0) {

            List<String> idList = new ArrayList<>();
            for (Recording recording : recordingList) {
                idList.add(recording.getId());
            }

            RecordingDeleteList deleteList = new RecordingDeleteList(idList);

            // Call deleteRecordingList on backendAPI
            BackendApi.getInstance().deleteRecordingList(deleteList).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The version check runs before the success test, so it applies to failed HTTP
                    // responses too.
                    APIResponse.checkVersion(response, context);
                    boolean isOk = response.isSuccessful();

                    if (isOk) {
                        listener.onSuccessfulDelete(recordingList);
                    } else {

                        APIResponse.handleStatusCodes(context, response);

                        // response.message() is the HTTP reason phrase of the failed response.
                        listener.onUnsuccessfulDelete(response.message());
                    }
                    // Runs after the listener for both successful and failed HTTP responses. It
                    // sends one broadcast per recording: "recordingDeleted" when the response
                    // succeeded, otherwise "recordingDeleteFailed". On a network failure
                    // (onFailure) the broadcasts go out before listener.onFailure instead.
                    for (Recording recording : recordingList) {
                        updateAfterDelete(isOk, recording);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    for (Recording recording : recordingList) {
                        updateAfterDelete(false, recording);
                    }
                    listener.onFailure();
                }
            });
        }
    }

    /**
     * On success, the "updateRecordings" broadcast carrying "id" and "locked" is sent before the
     * listener is called. locked chooses between locking and unlocking.
     */
    public void updateRecording(AudioFile audioFileToLock, final boolean locked, final LockRecordingListener listener) {

        RecordingUpdate recordingUpdate = new RecordingUpdate(locked);

        BackendApi.getInstance().updateRecording(audioFileToLock.getId(), recordingUpdate).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                APIResponse.checkVersion(response, context);
                if (response.isSuccessful()) {
                    Intent intent = new Intent("updateRecordings");
                    intent.putExtra("id", audioFileToLock.getId());
                    intent.putExtra("locked", locked);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    listener.onSuccessfulLock(audioFileToLock);
                } else {

                    APIResponse.handleStatusCodes(context, response);

                    listener.onUnsuccessfulLock(audioFileToLock);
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
     * Builds one RecordingUpdate per file, all with the same locked flag, and sends them in a
     * single request. A null or empty list sends nothing and calls no listener method. Unlike the
     * single-file update, no broadcast is sent.
     */
    public void updateRecordings(final List<AudioFile> filesInFolder, final boolean locked, final LockRecordingListListener listener) {
        if (filesInFolder != null && filesInFolder.size() > 0) {

            List<RecordingUpdate> recordingUpdates = new ArrayList<>();

            for (AudioFile audioFile : filesInFolder) {
                recordingUpdates.add(new RecordingUpdate(audioFile.getId(), locked));
            }

            updateRecordings(recordingUpdates, listener);
        }
    }

    private void updateRecordings(List<RecordingUpdate> recordingUpdates, final LockRecordingListListener listener) {
        BackendApi.getInstance().updateRecordings(recordingUpdates).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                APIResponse.checkVersion(response, context);
                if (response.isSuccessful()) {
                    listener.onSuccessfulLocked();
                } else {
                    APIResponse.handleStatusCodes(context, response);
                    listener.onUnsuccessfulLocked();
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
     * Recordings are passed in here as AudioFile. The intent action depends on success, and the id
     * always goes in the "recordingId" extra so receivers can find the affected item.
     */
    private void updateAfterDelete(boolean success, AudioFile file) {

        Intent intent;

        if (!success) {
            // delete not successful
            intent = new Intent("recordingDeleteFailed");
        } else {
            // delete was successful
            intent = new Intent("recordingDeleted");
        }

        intent.putExtra("recordingId", file.getId());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The two null arguments are passed to BackendApi unchanged. On success, local rows for the
     * same number that the server no longer lists are deleted. New server rows are not saved here;
     * the listener receives the server list, for example to hand on to addRecordingsToDatabase.
     */
    public void getRecordingsForNumber(PhoneNumber phoneNumber, final GetRecordingsForNumberListener listener) {
        BackendApi.getInstance().getRecordingsForNumber(phoneNumber.getNumberWithCountryCode(), null, null).enqueue(new Callback<List<Recording>>() {
            @Override
            public void onResponse(Call<List<Recording>> call, Response<List<Recording>> response) {
                APIResponse.checkVersion(response, context);
                if (response.isSuccessful()) {
                    List<Recording> recordingList = response.body();
                    List<Recording> recordings = getRecordingsFor(phoneNumber);
                    syncRecordings(recordings, recordingList);
                    listener.onSuccessfulResponse(recordingList);
                } else {
                    APIResponse.handleStatusCodes(context, response);
                    listener.onUnsuccessfulResponse();
                }
            }

            @Override
            public void onFailure(Call<List<Recording>> call, Throwable t) {
                AppUtils.log(this, t.getMessage());
                listener.onFailure();
            }
        });
    }

    public interface GetRecordingsForNumberListener {
        void onSuccessfulResponse(List<Recording> recordings);

        void onUnsuccessfulResponse();

        void onFailure();
    }

    /**
     * The serial executor makes batches run one after another, never concurrently. onFinish is
     * called on the main thread once every recording has been inserted.
     */
    public void addRecordingsToDatabase(final List<Recording> response, final OnAddRecordingsToDatabaseListener listener) {
        // Start a new thread (not UI) to save data in database

        new AddToDatabaseTask(response, listener).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Keeps a local recording only if some server recording has the same id, compared without
     * regard to case. Example: local ids A, B, C and server ids a, c leave B as the only deletion.
     * A null server list matches nothing, so every local row for the number is deleted. Returns
     * the server list unchanged.
     */
    private List<Recording> syncRecordings(List<Recording> localRecordings, List<Recording> response) {

        RecordingsDatabase recordingsDatabase = BaseApplication.getRecordingsDatabase();

        List<Recording> deletedRecordings = new ArrayList<>();

        if (localRecordings != null && localRecordings.size() > 0) {
            for (int i = 0; i < localRecordings.size(); i++) {
                Recording recording = localRecordings.get(i);

                boolean stillExists = false;
                for (int j = 0; response != null && j < response.size(); j++) {
                    if (response.get(j).getId().equalsIgnoreCase(recording.getId())) {
                        stillExists = true;
                        break;
                    }
                }
                if (!stillExists) {
                    // Remove from local list since it's deleted on server!
                    deletedRecordings.add(recording);
                }
            }
        }

        if (deletedRecordings.size() > 0) {
            // Delete from local sqllite database
            recordingsDatabase.deleteRecordingList(deletedRecordings);
        }

        return response;
    }

    /**
     * Inserts the whole list in doInBackground, then reports completion from onPostExecute on the
     * UI thread.
     */
    private class AddToDatabaseTask extends AsyncTask<Void, Void, Void> {
        private final List<Recording> mResponse;
        private OnAddRecordingsToDatabaseListener listener;

        AddToDatabaseTask(List<Recording> response, OnAddRecordingsToDatabaseListener listener) {
            mResponse = response;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {

            for (Recording recording : mResponse) {
                addRecordingToDatabase(recording);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void params) {
            listener.onFinish();
        }
    }


    public interface OnAddRecordingsToDatabaseListener {
        void onFinish();
    }

    /**
     * Writes synchronously on the calling thread.
     */
    public void addRecordingToDatabase(final Recording recording) {
        RecordingsDatabase database = BaseApplication.getRecordingsDatabase();

        database.addRecording(recording);
    }

    /**
     * Works synchronously on the calling thread even though it reports through a listener. The
     * database is read first, then the single contact found for the number is set on every
     * recording before onFinish is called.
     */
    public void loadRecordingsFromDatabase(PhoneNumber phoneNumber, final OnLoadRecordingsListener loadRecordingsListener) {

        List<Recording> recordings = getRecordingsFor(phoneNumber);

        // Set correct contact
        ContactManager contactManager = ContactManager.getInstance(context);

        Contact contact = contactManager.getContactByNumber(phoneNumber);
        for (int i = 0; i < recordings.size(); i++) {
            recordings.get(i).setContact(contact);
        }

        loadRecordingsListener.onFinish(recordings);
    }

    public interface OnLoadRecordingsListener {
        void onFinish(List<Recording> recordings);
    }

    /**
     * Looks up by number with country code, the same key used in getRecordingsForNumber.
     */
    public List<Recording> getRecordingsFor(PhoneNumber phoneNumber) {
        RecordingsDatabase recordingsDatabase = BaseApplication.getRecordingsDatabase();
        List<Recording> recordings = recordingsDatabase.getRecordingsFor(phoneNumber.getNumberWithCountryCode());
        return recordings;
    }

    /**
     * Removes the row from the local database only, and returns the database's boolean result.
     */
    public boolean deleteRecording(String id) {

        RecordingsDatabase recordingsDatabase = BaseApplication.getRecordingsDatabase();

        return recordingsDatabase.deleteRecording(id);
    }

    public interface DeleteRecordingListListener {
        void onSuccessfulDelete(List<Recording> recordingList);

        void onUnsuccessfulDelete(String message);

        void onFailure();
    }

    public interface LockRecordingListListener {
        void onSuccessfulLocked();

        void onUnsuccessfulLocked();

        void onFailure();
    }

    public interface LockRecordingListener {
        void onSuccessfulLock(AudioFile audioFile);

        void onUnsuccessfulLock(AudioFile audioFile);

        void onFailure();
    }

}

/*
 * Uploads one recorded WAV file to the backend on each start command. It reads the extras, checks
 * connectivity and then hands off to one of four upload methods by type; each method enqueues an
 * asynchronous Retrofit call. Outcomes reach the rest of the app as local broadcasts, and toasts
 * are posted through the main-thread handler. The fields hold state from the latest start, and
 * onDestroy reads the delete flag after the last stopSelf. When offline, only a failure broadcast
 * is sent and no request is made.
 */
package com.calranor.vvm.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.PreferenceManager;
import android.widget.Toast;

import com.calranor.callerhandling.api.Speak;
import com.calranor.callerhandling.utils.OpeningHoursUtils;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.APIResponse;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.FileUtils;
import com.calranor.dashboard.utils.NetworkUtils;
import com.calranor.interfaces.BackendApi;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.greeting.RecordVoiceMessageActivity;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uploads one recorded audio file to the backend, chosen by EXTRA_TYPE, one of the
 * RecordVoiceMessageActivity TYPE_* values: call greeting, voicemail greeting, speak or
 * closed-hours speak. Results go out as local broadcasts and toasts.
 */
public class UploadGreetingIntentService extends Service {

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the service, which
     * is the main thread. showToast posts through it so toasts appear there whatever thread runs
     * the callbacks.
     */
    private final Handler mHandler = new Handler();

    /**
     * These keys are read in onStartCommand. Every upload type builds a File from the audio path,
     * so callers must supply it; a null path makes the File constructor throw.
     */
    public static final String EXTRA_AUDIO_FILEPATH = "extraAudioFilepath";
    public static final String EXTRA_TYPE = "extraType";
    public static final String EXTRA_SHOULD_DELETE_FILE = "extraShouldDeleteFile";
    public static final String EXTRA_DESTINATION = "extraDestination";
    public static final String EXTRA_MESSAGE_ID = "extraMessageId";

    /**
     * Each start command overwrites these fields with its own intent's values. mShouldDeleteFile
     * is read later in onDestroy, so the latest start decides deletion.
     */
    private String mAudioFilepath;
    private boolean mShouldDeleteFile;
    /**
     * Set only on the connected branch, from the destination and message id extras.
     */
    private String destination;
    private String currentId;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it only works as a started service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        mAudioFilepath = intent.getStringExtra(EXTRA_AUDIO_FILEPATH);
        mShouldDeleteFile = intent.getBooleanExtra(EXTRA_SHOULD_DELETE_FILE, false);
        // A missing type defaults to the voicemail greeting upload.
        int type = intent.getIntExtra(EXTRA_TYPE, RecordVoiceMessageActivity.TYPE_VOICEMAIL_GREETING);

        // Any state other than CONNECTION_STATE_OK takes the offline branch.
        int status = NetworkUtils.getConnectionState(this, false);

        if (status != NetworkUtils.CONNECTION_STATE_OK) {
            // With no connection nothing is uploaded and the service stops after the broadcast,
            // keeping the recording for another try. The speak and closed-hours speak types share
            // one failure action, and an unknown type sends nothing.
            switch (type) {
                case RecordVoiceMessageActivity.TYPE_CALL_GREETING:
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("callGreetingMessageUploadFailed"));
                    break;
                case RecordVoiceMessageActivity.TYPE_VOICEMAIL_GREETING:
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("greetingMessageUploadFailed"));
                    break;
                case RecordVoiceMessageActivity.TYPE_SPEAK:
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("speakUploadedFailed"));
                    break;
                case RecordVoiceMessageActivity.TYPE_CLOSED_SPEAK:
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("speakUploadedFailed"));
                    break;
            }
            // Cleared because onDestroy reads this flag; stopSelf(startId) stops the service only
            // if no newer start has arrived since this one.
            mShouldDeleteFile = false;
            stopSelf(startId);
        } else {
            destination = intent.getStringExtra(EXTRA_DESTINATION);
            currentId = intent.getStringExtra(EXTRA_MESSAGE_ID);
            // Logs only whether the token is present, never its value.
            AppUtils.log(this, "Auth token: " + (BaseApplication.getAuthTokenForCurrentNumber().isEmpty() ? "missing" : "set"));
            AppUtils.log(this, "onStartCommand()");
            // An unrecognized type starts no upload, and this branch calls no stopSelf for it.
            switch (type) {
                case RecordVoiceMessageActivity.TYPE_CALL_GREETING:
                    uploadCallGreeting();
                    break;
                case RecordVoiceMessageActivity.TYPE_VOICEMAIL_GREETING:
                    uploadVoicemailGreeting();
                    break;
                case RecordVoiceMessageActivity.TYPE_SPEAK:
                    uploadSpeak();
                    break;
                case RecordVoiceMessageActivity.TYPE_CLOSED_SPEAK:
                    uploadClosedSpeak();
                    break;
            }
        }

        // START_NOT_STICKY means the system does not recreate the service if it is killed, so an
        // in-flight upload is not retried.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This runs once the service is stopped by a callback or the offline branch. It deletes
        // the file that FileUtils.getGreetingFile resolves, only when the most recent start asked
        // for it.
        if (mShouldDeleteFile) {
            FileUtils.getGreetingFile(this).delete();
        }
    }

    /**
     * Both arguments are final so the anonymous Runnable can capture them. The toast is queued on
     * the handler's thread, not shown immediately.
     */
    private void showToast(final Context context, final int resId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends the file as a raw audio/wav body. On success it deletes the cached
     * "current_call_greeting_message" file, then broadcasts and shows a toast. On a non-success
     * response it delegates to APIResponse.handleStatusCodes. On a transport failure it shows an
     * error toast but sends no broadcast.
     */
    private void uploadCallGreeting() {
        File audioFile = new File(mAudioFilepath);
        RequestBody audioReqBody = RequestBody.create(MediaType.parse("audio/wav"), audioFile);

        final Call<ResponseBody> call = BackendApi.getInstance().uploadCallGreeting(audioReqBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    AppUtils.log(this, "uploadCallGreeting() success");

                    FileUtils.getCacheFile(getApplicationContext(), "current_call_greeting_message").delete();
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("callGreetingMessageUploaded"));
                    showToast(getApplicationContext(), R.string.greeting_message_saved);
                } else {
                    AppUtils.log(this, "uploadCallGreeting() no success");

                    APIResponse.handleStatusCodes(UploadGreetingIntentService.this, response);
                }

                // Reached after both branches, so every HTTP response stops the service.
                stopSelf();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                AppUtils.log(this, t.getMessage());
                showToast(getApplicationContext(), R.string.error_something_went_wrong);
                stopSelf();
            }
        });
    }

    /**
     * Uploads a closed-hours speak as a multipart file part plus a JSON body carrying a generated
     * display name. The name's number comes from the "closedSpeaksCount" preference.
     */
    private void uploadClosedSpeak() {

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext());
        // When OpeningHoursUtils reports no speaks, the counter restarts at 1, so the next name is
        // numbered 01.
        if (OpeningHoursUtils.getSpeaksSize() == 0) {
            preferences.edit().putInt("closedSpeaksCount", 1).apply();
        }

        // Defaults to 1 if the preference was never stored. It is captured as final so the success
        // callback can increment this exact value. Counts 1 to 9 are zero-padded: a count of 3
        // gives "03", while 12 gives "12".
        final int count = preferences.getInt("closedSpeaksCount", 1);
        String index;
        if (count < 10) {
            index = "0" + count;
        } else {
            index = Integer.toString(count);
        }

        File audioFile = new File(mAudioFilepath);
        RequestBody audioReqBody = RequestBody.create(MediaType.parse("audio/wav"), audioFile);
        // The form field name is "speak", and the part's filename is taken from the recording's
        // path.
        MultipartBody.Part multipart = MultipartBody.Part.createFormData("speak", audioFile.getName(), audioReqBody);

        Map<String, String> params = new HashMap<>();
        // For example, with a count of 3 the value is the new_speak_name string, a space and "03".
        params.put("speakName", BaseApplication.getContext().getString(R.string.new_speak_name) + " " + index);

        Gson gson = new Gson();

        // The map is serialized to a JSON object such as {"speakName": "<name> 03"} and sent with
        // the multipart/form-data media type.
        RequestBody params2 = RequestBody.create(MultipartBody.FORM, gson.toJson(params));

        final Call<ResponseBody> call = BackendApi.getInstance().uploadClosedSpeak(multipart, params2);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                APIResponse.checkVersion(response, UploadGreetingIntentService.this);

                if (response.isSuccessful()) {
                    AppUtils.log(this, "uploadClosedSpeak() success");

                    Intent intent = new Intent("closedSpeakUploaded");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                    // The counter advances only on success, so a failed upload reuses the same
                    // number on the next try.
                    preferences.edit().putInt("closedSpeaksCount", count + 1).apply();

                    showToast(getApplicationContext(), R.string.oh_speak_saved);

                    stopSelf();
                } else {
                    AppUtils.log(this, "uploadClosedSpeak() failed");
                    showToast(getApplicationContext(), R.string.error_something_went_wrong);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("speakUploadedFailed"));
                    stopSelf();
                    // Status-code handling runs after the failure broadcast and the stopSelf
                    // request.
                    APIResponse.handleStatusCodes(UploadGreetingIntentService.this, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showToast(getApplicationContext(), R.string.error_something_went_wrong);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("speakUploadedFailed"));
                stopSelf();
                AppUtils.log(this, t.getMessage());
            }
        });
    }

    /**
     * Uploads a speak as a raw audio/wav body. The response is parsed into a Speak, whose id goes
     * to listeners in the "speakId" extra of the "speakUploaded" broadcast. Both failure paths
     * send "speakUploadedFailed".
     */
    private void uploadSpeak() {
        File audioFile = new File(mAudioFilepath);
        RequestBody audioReqBody = RequestBody.create(MediaType.parse("audio/wav"), audioFile);
        final Call<Speak> call = BackendApi.getInstance().uploadSpeak(audioReqBody);
        call.enqueue(new Callback<Speak>() {
            @Override
            public void onResponse(Call<Speak> call, Response<Speak> response) {
                APIResponse.checkVersion(response, UploadGreetingIntentService.this);

                if (response.isSuccessful()) {
                    AppUtils.log(this, "uploadSpeak() success");
                    // The body is read only when isSuccessful is true, which means the status code
                    // is 2xx.
                    Speak speak = response.body();
                    Intent intent = new Intent("speakUploaded");
                    intent.putExtra("speakId", speak.id);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    showToast(getApplicationContext(), R.string.speak_saved);
                    stopSelf();
                } else {
                    AppUtils.log(this, "uploadSpeak() unsuccessful");
                    showToast(getApplicationContext(), R.string.error_something_went_wrong);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("speakUploadedFailed"));
                    stopSelf();
                    APIResponse.handleStatusCodes(UploadGreetingIntentService.this, response);
                }
            }

            @Override
            public void onFailure(Call<Speak> call, Throwable t) {
                AppUtils.log(this, t.getMessage());
                showToast(getApplicationContext(), R.string.error_something_went_wrong);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("speakUploadedFailed"));
                stopSelf();
            }
        });
    }

    /**
     * Uploads the voicemail greeting as a raw audio/wav body. Unlike the call greeting path, it
     * checks the API version first and sends "greetingMessageUploadFailed" on both error paths,
     * matching the offline case.
     */
    private void uploadVoicemailGreeting() {
        File file = new File(mAudioFilepath);

        RequestBody audioReqBody = RequestBody.create(MediaType.parse("audio/wav"), file);
        final Call<ResponseBody> call = BackendApi.getInstance().uploadVoicemailGreeting(audioReqBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                APIResponse.checkVersion(response, UploadGreetingIntentService.this);

                if (response.isSuccessful()) {
                    AppUtils.log(this, "uploadVoicemailGreeting() success");
                    // Only a confirmed upload removes the cached "current_greeting_message" copy;
                    // on errors it is kept.
                    FileUtils.getCacheFile(getApplicationContext(), "current_greeting_message").delete();
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("greetingMessageUploaded"));
                    showToast(getApplicationContext(), R.string.vvm_greeting_saved);
                    stopSelf();
                } else {
                    AppUtils.log(this, "uploadVoicemailGreeting() error");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("greetingMessageUploadFailed"));
                    showToast(getApplicationContext(), R.string.error_something_went_wrong);
                    stopSelf();
                    APIResponse.handleStatusCodes(UploadGreetingIntentService.this, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                AppUtils.log(this, t.getMessage());
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("greetingMessageUploadFailed"));
                showToast(getApplicationContext(), R.string.error_something_went_wrong);
                stopSelf();
            }
        });
    }
}

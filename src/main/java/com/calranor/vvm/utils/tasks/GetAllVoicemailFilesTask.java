/*
 * Downloads, on a background thread, the audio for each message not already cached, then reports a
 * single outcome to the listener on the main thread. Each message is checked against the cache and
 * the connection state before it is fetched through the backend API. Messages are passed over
 * while the voicemail screen is in front. A 401 response, an IOException or a missing connection
 * stops the run at once. Otherwise the result of the last completed download decides between
 * SUCCESS and ERROR.
 */
package com.calranor.vvm.utils.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.FileUtils;
import com.calranor.dashboard.utils.NetworkUtils;
import com.calranor.interfaces.BackendApi;
import com.calranor.vvm.activities.main.VoicemailMainActivity;
import com.calranor.vvm.api.Message;
import com.calranor.vvm.interfaces.AudioLoadListener;
import com.calranor.vvm.utils.enums.AudioFileStatus;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class GetAllVoicemailFilesTask extends AsyncTask<Void, Void, AudioFileStatus> {

    private final Context mContext;
    private final List<Message> mMessages;
    private AudioLoadListener mCallback;

    public GetAllVoicemailFilesTask(Context context, List<Message> messages, AudioLoadListener callback) {
        mContext = context;
        mMessages = messages;
        mCallback = callback;
    }

    @Override
    protected AudioFileStatus doInBackground(Void... params) {
        // Only a successful response overwrites this, so it ends up holding the outcome of the
        // last file actually saved. If every message is cached or skipped, it stays false and the
        // task reports ERROR.
        boolean result = false;
        for (Message message : mMessages) {
            // Messages are skipped while the voicemail screen is shown
            if (!(BaseApplication.getCurrentActivity() instanceof VoicemailMainActivity)) {
                BaseApplication.getAuthTokenForCurrentNumber();
                if (!FileUtils.isCached(mContext, message.getId())) {
                    // Only the OK connection state allows a download; any other value ends the whole
                    // run with NO_NETWORK.
                    if (NetworkUtils.getConnectionState(mContext, false) == NetworkUtils.CONNECTION_STATE_OK) {
                        try {
                            // execute() runs the request synchronously on this worker thread, so
                            // downloads happen one after another.
                            Response<ResponseBody> response = BackendApi.getInstance().downloadFile(message.getId()).execute();
                            if (response.isSuccessful()) {
                                result = NetworkUtils.downloadAudioFileFromInputStream(mContext,
                                        message.getId(), response.body().byteStream());
                            } else {
                                AppUtils.log(response, "Unsuccessful response: " + response.errorBody().string());
                                // Only 401 aborts the run; any other error code is just logged,
                                // and the loop moves on to the next message.
                                if (response.code() == 401) {
                                    // UnAuthorised
                                    return AudioFileStatus.NOAUTH;
                                }
                            }
                        } catch (IOException e) {
                            Crashlytics.logException(e);
                            return AudioFileStatus.ERROR;
                        } catch (Exception ex) {
                            AppUtils.log(this, "We have logged unexpected exception: " + ex.getMessage());
                        }

                    } else {
                        return AudioFileStatus.NO_NETWORK;
                    }
                }
            }
        }
        // Example: if three messages are uncached, the first two save and the third's save returns
        // false, the task reports ERROR despite the two files on disk.
        if (result) {
            return AudioFileStatus.SUCCESS;
        } else {
            return AudioFileStatus.ERROR;
        }
    }

    @Override
    protected void onPostExecute(AudioFileStatus status) {
        // doInBackground returns a value on every path, so status is never null here; ERROR falls
        // to the default branch.
        switch (status) {
            case SUCCESS: {
                // No single message finished here, so no index is handed back.
                mCallback.onSuccess(0);
                break;
            }
            case NOAUTH: {
                mCallback.onNoAuth();
                break;
            }
            case NO_NETWORK: {
                mCallback.onNetworkError();
                break;
            }
            default: {
                mCallback.onError();
                break;
            }
        }
    }

}

/*
 * Fetches the audio for one message on a background thread, unless it is already cached, and
 * reports the outcome to the listener on the main thread. When the context is a
 * SpecificConversationActivity, it downloads a recording and stores it through the no-cache path.
 * Otherwise it downloads a voicemail file through the caching path. On success, the index given at
 * construction is handed back so the caller can tell which item finished, and no callback is made
 * if the task was cancelled.
 */
package com.calranor.vvm.utils.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.FileUtils;
import com.calranor.dashboard.utils.NetworkUtils;
import com.calranor.interfaces.BackendApi;
import com.calranor.storage.activities.recordings.SpecificConversationActivity;
import com.calranor.vvm.interfaces.AudioLoadListener;
import com.calranor.vvm.utils.enums.AudioFileStatus;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class GetAudioFileTask extends AsyncTask<Void, Void, AudioFileStatus> {

    private final Context mContext;
    private final String mMessageId;
    /**
     * Echoed to onSuccess; the three-argument constructor leaves it at 0.
     */
    private int index;
    private AudioLoadListener mCallback;

    public GetAudioFileTask(Context context, String messageId, AudioLoadListener callback) {
        mContext = context;
        mMessageId = messageId;
        mCallback = callback;
        index = 0;
    }

    public GetAudioFileTask(Context context, int index, String messageId, AudioLoadListener callback) {
        mContext = context;
        mMessageId = messageId;
        mCallback = callback;
        this.index = index;
    }

    @Override
    protected AudioFileStatus doInBackground(Void... params) {
        // A cache hit returns before the connection check, so cached audio still loads while
        // offline.
        if (FileUtils.isCached(mContext, mMessageId)) {
            return AudioFileStatus.SUCCESS;
        }
        if (NetworkUtils.getConnectionState(mContext, false) == NetworkUtils.CONNECTION_STATE_OK) {
            try {
                boolean result = false;
                // The type of the context picks both the endpoint and whether the saved file goes
                // through the cache.
                if (mContext instanceof SpecificConversationActivity) {
                    Response<ResponseBody> response = BackendApi.getInstance().downloadRecording(mMessageId).execute();
                    if (response.isSuccessful()) {
                        result = NetworkUtils.downloadAudioFileFromInputStreamNoCache(mContext,
                                mMessageId, response.body().byteStream());
                    } else {
                        AppUtils.log(response, "Unsuccessful response: " + response.errorBody().string());
                        // A 401 returns NOAUTH; other error codes leave result false, so they end
                        // as ERROR.
                        if (response.code() == 401) {
                            // UnAuthorised
                            return AudioFileStatus.NOAUTH;
                        }
                    }
                } else {
                    Response<ResponseBody> response = BackendApi.getInstance().downloadFile(mMessageId).execute();
                    if (response.isSuccessful()) {
                        result = NetworkUtils.downloadAudioFileFromInputStream(mContext,
                                mMessageId, response.body().byteStream());
                    } else {
                        AppUtils.log(response, "Unsuccessful response: " + response.errorBody().string());
                        if (response.code() == 401) {
                            // UnAuthorised
                            return AudioFileStatus.NOAUTH;
                        }
                    }
                }
                if (result) {
                    return AudioFileStatus.SUCCESS;
                } else {
                    return AudioFileStatus.ERROR;
                }
            } catch (IOException e) {
                Crashlytics.logException(e);
                return AudioFileStatus.ERROR;
            }
        } else {
            return AudioFileStatus.NO_NETWORK;
        }
    }

    @Override
    protected void onPostExecute(AudioFileStatus status) {
        // Guarding on cancellation keeps a listener that may have gone away from being called.
        if (isCancelled()) {
            return;
        }
        switch (status) {
            case SUCCESS: {
                mCallback.onSuccess(index);
                break;
            }
            case ERROR: {
                mCallback.onError();
                break;
            }
            case NO_NETWORK: {
                mCallback.onNetworkError();
                break;
            }
            case NOAUTH: {
                mCallback.onNoAuth();
                break;
            }
            // All four enum values have their own case, so this branch is reached only if new
            // constants are added.
            default: {
                mCallback.onNetworkError();
                break;
            }
        }
    }
}

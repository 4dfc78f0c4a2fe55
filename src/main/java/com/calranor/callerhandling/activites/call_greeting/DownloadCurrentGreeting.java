/*
 * Fetches the current call greeting from the backend on a worker thread and hands its byte stream,
 * with the given id, to NetworkUtils for saving. If the work fails after a response has arrived
 * and that response is not a 404, the response is posted to the main thread for APIResponse to
 * handle. The outcome is announced as a local broadcast, "messageReady" or
 * "messageDownloadFailed", which WelcomeGreetingFragment listens for.
 */
package com.calranor.callerhandling.activites.call_greeting;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.APIResponse;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.NetworkUtils;
import com.calranor.interfaces.BackendApi;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class DownloadCurrentGreeting extends AsyncTask<Void, Void, Boolean> {

    private final Context mContext;
    private final String mId;
    private final boolean mIsOnline;
    private final boolean mCached;
    private Handler handler;

    public DownloadCurrentGreeting(Context context, String id) {
        mId = id;
        mCached = false;
        // Connectivity is sampled once, at construction, not when the task runs; the OK state
        // counts as online.
        mIsOnline = NetworkUtils.getConnectionState(context, false) == NetworkUtils.CONNECTION_STATE_OK;
        mContext = context;

        // Bound to the main looper so that handleStatusCodes runs on the main thread, not on the
        // worker thread that posts the message.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                APIResponse.handleStatusCodes(mContext, (Response) inputMessage.obj);
            }
        };
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Response<ResponseBody> response = null;
        try {
            response = BackendApi.getInstance().downloadCallGreeting().execute();
            // && binds tighter than ||, so the result is mCached, or else being online and the
            // save succeeding. When offline, the body is never read. A non-success response has no
            // body, so reading it throws and control goes to the catch block.
            return mCached || mIsOnline && NetworkUtils.downloadAudioFileFromInputStream(mContext, mId, response.body().byteStream());

        } catch (Exception e) {
            // A 404 is only logged. So is an exception thrown before any response existed, since
            // response is then still null.
            if (response != null && !(response.code() == 404)) {
                handler.obtainMessage(0, response).sendToTarget();
            }

            Crashlytics.logException(e);
            AppUtils.log(this, e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean resultOk) {
        // A failure broadcast goes out through the application context, so it is still sent when
        // mContext is null or the task was cancelled.
        if (!isCancelled() && mContext != null && resultOk) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("messageReady"));
        } else {
            LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(new Intent("messageDownloadFailed"));
        }
    }

}

/*
 * Background task that makes sure the current greeting audio is in the cache. It reports success
 * at once if the file is already cached, and otherwise downloads it from the backend if the device
 * was online when the task was built. The result goes out as a local broadcast, messageReady or
 * messageDownloadFailed, which VoicemailGreetingFragment listens for.
 */
package com.calranor.vvm.activities.greeting;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.FileUtils;
import com.calranor.dashboard.utils.NetworkUtils;
import com.calranor.interfaces.BackendApi;

import okhttp3.ResponseBody;

public class DownloadCurrentGreeting extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private String mId;
    private boolean mCached;
    private boolean mIsOnline;

    public DownloadCurrentGreeting(Context context, DownloadCurrentGreetingCallback callback) {
        mId = "current_greeting_message";
        // Cache and connection state are read once here, so doInBackground uses the values fixed
        // when the task was created.
        mCached = FileUtils.isCached(context, mId);
        // Only the OK connection state counts as online here, matching the checks in
        // VoicemailGreetingFragment.
        mIsOnline = NetworkUtils.getConnectionState(context, false) == NetworkUtils.CONNECTION_STATE_OK;
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // If the file is cached, no request is made; if offline, the result is false. A null
            // body or any network or I/O exception ends in the catch below.
            return mCached || (mIsOnline && NetworkUtils.downloadAudioFileFromInputStream(mContext, "current_greeting_message", ((ResponseBody) BackendApi.getInstance().downloadVoicemailGreeting().execute().body()).byteStream()));
        } catch (Exception e) {
            Crashlytics.logException(e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // A cancelled task, a null context or a false result all count as failure. The failure
        // broadcast uses the application context, which does not depend on mContext.
        if (isCancelled() || mContext == null || !aBoolean){
            LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(new Intent("messageDownloadFailed"));
        }else{
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("messageReady"));
        }
    }
}

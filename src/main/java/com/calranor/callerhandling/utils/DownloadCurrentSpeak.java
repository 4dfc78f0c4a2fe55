/*
 * Downloads a speak audio file in the background and reports the result with a local broadcast:
 * "messageReady" on success and "messageDownloadFailed" otherwise. The network state is sampled
 * once in the constructor, so doInBackground works with the state at creation time. The id both
 * picks the endpoint and is passed to NetworkUtils along with the downloaded stream.
 */
package com.calranor.callerhandling.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.NetworkUtils;
import com.calranor.interfaces.BackendApi;

public class DownloadCurrentSpeak extends AsyncTask<Void, Void, Boolean> {

    private final Context mContext;
    private final String mId;
    private final String speakId;
    private final boolean mCached;
    private final boolean mIsOnline;

    public DownloadCurrentSpeak(final Context context, final String id, final String speak_id) {
        mCached = false;
        mId = id;
        // Read here, on the creating thread, rather than in doInBackground, so a connection that
        // comes up after construction is not seen.
        int connectionState = NetworkUtils.getConnectionState(context, false);
        mIsOnline = connectionState == NetworkUtils.CONNECTION_STATE_OK;
        mContext = context;
        speakId = speak_id;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // The opening hours endpoint is used only for this exact id, compared without case;
            // any other id goes to the regular speak endpoint. When offline, the short-circuit
            // skips the request entirely and the result is false.
            if (mId.equalsIgnoreCase("current_closed_speak_message"))
                return mCached || (mIsOnline && NetworkUtils.downloadAudioFileFromInputStream(mContext, mId, BackendApi.getInstance().downloadOpeningHoursSpeak(speakId).execute().body().byteStream()));
            else
                return mCached || (mIsOnline && NetworkUtils.downloadAudioFileFromInputStream(mContext, mId, BackendApi.getInstance().downloadSpeak(speakId).execute().body().byteStream()));
        } catch (Exception e) {
            // Any exception, including one from a missing response body, is logged and turned into
            // false, which leads to the failure broadcast.
            Crashlytics.logException(e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(final Boolean response) {
        if (!isCancelled() && mContext != null && response) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("messageReady"));
        } else {
            // Sent through the application context, because this branch also covers the case where
            // mContext is null.
            LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(new Intent("messageDownloadFailed"));
        }
    }
}

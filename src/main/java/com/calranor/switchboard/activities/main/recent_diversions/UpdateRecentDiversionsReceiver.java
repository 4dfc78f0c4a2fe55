/*
 * Reloads the recent-diversion list when a local broadcast reports new diversions or loaded
 * contacts. It does this by starting a new LoadTask, whose result replaces the adapter's contents.
 */
package com.calranor.switchboard.activities.main.recent_diversions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class UpdateRecentDiversionsReceiver extends BroadcastReceiver {

    /**
     * These are weak references, so a registered receiver alone does not keep the adapter or
     * context alive. Once either one is collected, broadcasts are ignored.
     */
    private final WeakReference<Context> mContextReference;
    private final WeakReference<RecentDiversionsAdapter> mAdapterReference;

    public UpdateRecentDiversionsReceiver(Context context, RecentDiversionsAdapter adapter) {
        mContextReference = new WeakReference<>(context);
        mAdapterReference = new WeakReference<>(adapter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("updateRecentDiversions") || intent.getAction().equals("contactsLoaded")) {
            Context applicationContext = mContextReference.get();
            RecentDiversionsAdapter adapter = mAdapterReference.get();
            if (applicationContext != null && adapter != null) {
                new LoadTask(applicationContext, adapter).execute();
            }
        }
    }
}

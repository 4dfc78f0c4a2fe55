/*
 * Turns content-change notifications into an "updateCalendarData" local broadcast. It drops
 * notifications that arrive less than one second after the last broadcast, so bursts of changes
 * trigger one refresh.
 */
package com.calranor.vvm.utils;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.support.v4.content.LocalBroadcastManager;

public class CalendarObserver extends ContentObserver {
    private final Context mContext;
    private long lastChanged = 0;

    public CalendarObserver(Context context) {
        // With a null Handler, onChange is called directly on the thread that delivers the
        // notification instead of being posted.
        super(null);
        mContext = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        long time = System.currentTimeMillis();

        // Ignore changes within a second of the last handled one
        if (time >= (lastChanged + 1000)) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("updateCalendarData"));
            // The timestamp moves only when a broadcast is sent. For example, after handling at
            // 5000 ms, a change at 5600 is dropped and one at 6000 is handled.
            lastChanged = time;
        }
    }
}

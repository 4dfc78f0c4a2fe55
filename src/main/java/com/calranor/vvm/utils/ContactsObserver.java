/*
 * Reacts to content-change notifications by refreshing ContactManager's contact cache, clearing
 * Picasso's image cache and sending a "contactsLoaded" local broadcast. Like the calendar
 * observer, it handles at most one change per second, so rapid bursts cause a single refresh.
 */
package com.calranor.vvm.utils;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.support.v4.content.LocalBroadcastManager;

import com.calranor.managers.ContactManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

public class ContactsObserver extends ContentObserver {

    private final Context mContext;
    private long lastChanged = 0;

    public ContactsObserver(Context context) {
        super(null);
        mContext = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        long time = System.currentTimeMillis();

        // Ignore changes within a second of the last handled one
        if (time >= (lastChanged + 1000)) {
            // The cache is refreshed and images cleared before the broadcast, so receivers that
            // reload on "contactsLoaded" see the new data.
            ContactManager.getInstance(mContext).updateContactCache();

            PicassoTools.clearCache(Picasso.with(mContext));

            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("contactsLoaded"));
            // Set only after a handled change, so the one-second window counts from the last
            // refresh, not from the last notification.
            lastChanged = time;
        }
    }
}

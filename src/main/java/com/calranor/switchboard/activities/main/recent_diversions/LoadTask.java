/*
 * Builds the recent-diversion list for the current phone number off the main thread and hands it
 * to an adapter. The background step reads the stored diversions and pairs each one with the
 * contact found for its destination number. It then tags each one with a number type. The finished
 * list goes to RecentDiversionsAdapter.setItems on the UI thread, where it is sorted and grouped.
 */
package com.calranor.switchboard.activities.main.recent_diversions;

import android.content.Context;
import android.os.AsyncTask;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.utils.SystemUtils;
import com.calranor.managers.ContactManager;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.models.PhoneNumber;
import com.calranor.switchboard.model.Diversion;
import com.calranor.switchboard.model.RecentDiversion;

import java.util.ArrayList;

public class LoadTask extends AsyncTask<Void, Void, ArrayList<Diversion>> {
    private final Context mContext;
    private final RecentDiversionsAdapter mAdapter;

    public LoadTask(Context context, RecentDiversionsAdapter adapter) {
        mContext = context;
        mAdapter = adapter;
    }

    @Override
    protected ArrayList<Diversion> doInBackground(Void... params) {
        ArrayList<Diversion> result = new ArrayList<Diversion>();
        PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(mContext);
        // This makes one contact lookup per stored diversion, and the contact can come back null.
        for (RecentDiversion recentDiversion : BaseApplication.getRecentDiversionsDatabase().getDiversionsForPhoneNumber(phoneNumberManager.getCurrentNumber())) {
            Contact contact = ContactManager.getInstance(mContext).getContactByNumber(recentDiversion.getmToPhoneNumber());
            result.add(new Diversion(recentDiversion, contact));
        }

        for (Diversion diversion : result) {
            // Without a contact there is no id to query by, so the type defaults to OTHER.
            diversion.setNumberType(diversion.getContact() != null ? SystemUtils.getTypeByNumberFromDatabase(mContext, diversion.getContact().getId(), diversion.getDetails().getmToPhoneNumber()) : PhoneNumber.PhoneNumberType.OTHER);
        }

        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<Diversion> diversions) {
        // This runs on the UI thread, so the adapter can change its entries and notify the list
        // directly.
        mAdapter.setItems(diversions);
    }
}

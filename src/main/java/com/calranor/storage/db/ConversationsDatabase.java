/*
 * Keeps a local table of conversations with one row for each other party under each device number.
 * The row key is the other number, a hyphen, then the current number from PhoneNumberManager. The
 * same other party under two device numbers therefore gets two rows, and every lookup is scoped to
 * whichever number is current when it is called. addConversation inserts a new row, or rewrites
 * the latest date only when it changed. getAllConversations returns the current owner's rows
 * newest first. Queries go through the mDatabase handle inherited from AbstractDbAdapter.
 */
package com.calranor.storage.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.db.AbstractDbAdapter;
import com.calranor.dashboard.utils.ColumnIndexCache;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.storage.api.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ConversationsDatabase extends AbstractDbAdapter {

    /**
     * Holds the composite key otherNumber-currentNumber, not a generated integer. Every lookup
     * must rebuild it the same way.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_OTHER_NUMBER = "other_number";
    public static final String KEY_LATEST_DATE = "latest_date";
    public static final String KEY_OWNER = "owner";

    public static final String DATABASE_TABLE = "Conversations";
    public static final String[] ALL_COLUMNS = {KEY_ID, KEY_OTHER_NUMBER, KEY_LATEST_DATE, KEY_OWNER};


    public ConversationsDatabase(Context context) {
        super(context);
    }

    /**
     * Returns true when a new row was inserted, when the stored date was updated, or when the
     * stored date already matched. It returns false when the insert or update reports no row.
     * insert returns -1 on failure, which fails the > 0 test.
     */
    public boolean addConversation(Conversation conversation) {
        PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(BaseApplication.getContext());
        @SuppressLint("HardwareIds") String currentNumber = phoneNumberManager.getCurrentNumber().getNumberWithCountryCode();
        boolean result = false;
        // Checked against the current owner's key, so a row stored under another device number
        // counts as absent and gets its own insert.
        boolean exists = conversationExists(conversation.getOtherPhoneNumberAsString());

        if (!exists) {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_ID, conversation.getOtherPhoneNumberAsString() + "-" + currentNumber);
            initialValues.put(KEY_OTHER_NUMBER, conversation.getOtherPhoneNumberAsString());
            initialValues.put(KEY_LATEST_DATE, conversation.getMostRecentCallDate());
            initialValues.put(KEY_OWNER, currentNumber);

            result = mDatabase.insert(DATABASE_TABLE, null, initialValues) > 0;
            // it's not in the database so attempt to put in the database
        } else if (!TextUtils.equals(getLocalLatestDate(conversation.getOtherPhoneNumberAsString()), conversation.getMostRecentCallDate())) {
            // now update it in the local data store
            ContentValues newValues = new ContentValues();
            // The row exists but its stored date differs; TextUtils.equals treats two nulls as
            // equal. Only the latest date column is rewritten, and the other number and owner stay
            // as first stored.
            newValues.put(KEY_LATEST_DATE, conversation.getMostRecentCallDate());
            // The update matches the composite key, so a count above zero means this owner's row
            // changed.
            return (mDatabase.update(DATABASE_TABLE, newValues, KEY_ID + " = ?", new
                    String[]{conversation.getOtherPhoneNumberAsString() + "-" + currentNumber}) > 0);
        } else {
            // The stored date already equals the incoming one, so nothing is written and the call
            // still reports success.
            result = true;
        }
        return result;
    }


    public boolean deleteConversationList(@NonNull List<Conversation> conversations){
        PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(BaseApplication.getContext());
        @SuppressLint("HardwareIds") String currentNumber = phoneNumberManager.getCurrentNumber().getNumberWithCountryCode();
        boolean result = true;

        // The delete is called before the && result check, so every conversation is attempted even
        // after one fails. An empty list returns true.
        for (Conversation conversation : conversations) {
            result = deleteConversation(conversation.getOtherPhoneNumberAsString()+ "-" + currentNumber).booleanValue() && result;
        }
        return result;
    }

    /**
     * Expects the full composite key, for example 222-111, not the bare other number. A key that
     * matches nothing returns false.
     */
    public Boolean deleteConversation(String id) {
        return mDatabase.delete(DATABASE_TABLE, KEY_ID + " = ?", new String[]{id}) > 0;
    }

    /**
     * Returns the stored latest date for this owner's row, or null when no row exists or the
     * stored value is empty.
     */
    private String getLocalLatestDate(String otherNumber) {
        PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(BaseApplication.getContext());
        @SuppressLint("HardwareIds") String currentNumber = phoneNumberManager.getCurrentNumber().getNumberWithCountryCode() ;
        String id = otherNumber + "-" + currentNumber;
        Cursor cur = mDatabase.query(DATABASE_TABLE, new String[]{KEY_ID, KEY_LATEST_DATE}, KEY_ID + " = ?", new String[]{id}, null, null, null);

        String result = null;

        if (cur != null) {
            if (cur.moveToFirst()) {
                result = cur.getString(cur.getColumnIndex(KEY_LATEST_DATE));

                cur.close();
                if (!TextUtils.isEmpty(result)){
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Rows are filtered to the current owner and sorted by the date text in descending order. Each
     * row is rebuilt through the String constructor, so contact is left unset.
     */
    public List<Conversation> getAllConversations() {
        List<Conversation> result = new ArrayList<>();
        PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(BaseApplication.getContext());
        @SuppressLint("HardwareIds") String currentNumber = phoneNumberManager.getCurrentNumber().getNumberWithCountryCode() ;
        String sortBy = KEY_LATEST_DATE + " DESC";
        Cursor cursor = mDatabase.query(DATABASE_TABLE, ALL_COLUMNS, KEY_OWNER + " = ?", new String[]{currentNumber}, null, null, sortBy);
        ColumnIndexCache cache = new ColumnIndexCache();


        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String otherNumber = cursor.getString(cache.getColumnIndex(cursor, KEY_OTHER_NUMBER));
                    String latestDate = cursor.getString(cache.getColumnIndex(cursor, KEY_LATEST_DATE));
                    Conversation conversation = new Conversation(otherNumber, latestDate);
                    result.add(conversation);
                }
            } finally {
                // Runs even if reading a row throws, so the cursor is closed and the cache emptied
                // on every path.
                cursor.close();
                cache.clear();
            }
        }

        return result;

    }

    /**
     * Any exception during the check is logged and treated as "not present". That would make
     * addConversation try an insert.
     */
    private boolean conversationExists(String otherNumber) {
        PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(BaseApplication.getContext());
        @SuppressLint("HardwareIds") String currentNumber = phoneNumberManager.getCurrentNumber().getNumberWithCountryCode() ;
        String id = otherNumber + "-" + currentNumber;
        Cursor cur = mDatabase.query(DATABASE_TABLE, new String[]{KEY_ID}, KEY_ID + " = ?", new String[]{id}, null, null, null);
        boolean rowExists = false;
        try {
            if (cur != null && cur.moveToFirst()) {
                rowExists = cur.getCount() > 0;
            }
        } catch (Exception e) {
            Log.e("conversationExists", e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }

        }
        return rowExists;
    }

}

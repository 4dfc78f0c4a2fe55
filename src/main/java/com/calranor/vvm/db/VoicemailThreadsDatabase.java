/*
 * Keeps one SQLite row per voicemail thread, keyed by the other party's country-code number, a
 * hyphen and the owner's number. addOrUpdateVoicemailThread first checks for the key, then either
 * inserts a full row or updates the count, and also the date when the stored date differs. Every
 * method that builds a key looks up the current number from PhoneNumberManager itself, so keys
 * depend on which number is current at each call. Reads return only the current owner's rows,
 * ordered by date descending.
 */
package com.calranor.vvm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.db.AbstractDbAdapter;
import com.calranor.dashboard.utils.ColumnIndexCache;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.models.PhoneNumber;
import com.calranor.vvm.api.VoicemailThread;

import java.util.ArrayList;
import java.util.List;

public class VoicemailThreadsDatabase extends AbstractDbAdapter {

    public static final String KEY_ID = "_id";
    public static final String KEY_OTHER_NUMBER = "other_number";
    public static final String KEY_NEW_COUNT = "new_voicemails";
    public static final String KEY_LATEST_DATE = "latest_date";
    /**
     * getAllVoicemailThreads filters on this column rather than on the key.
     */
    public static final String KEY_OWNER = "owner";

    public static final String DATABASE_TABLE = "VoicemailThreads";

    public static final String ALL_COLUMNS[] = {KEY_ID, KEY_OTHER_NUMBER,
            KEY_NEW_COUNT, KEY_LATEST_DATE, KEY_OWNER};

    public VoicemailThreadsDatabase(Context context) {
        super(context);
    }

    /** Adds a new thread or updates an existing one */
    public boolean addOrUpdateVoicemailThread(VoicemailThread thread){
        // voicemailThreadExists and getLocalLatestDate each read the owner again; all three reads
        // must see the same current number for the keys to match.
        String owner = PhoneNumberManager.getInstance(BaseApplication.getContext()).
                getCurrentNumber().getNumberWithCountryCode();
        boolean exist = voicemailThreadExists(thread.getOtherPhoneNumberAsString());
        if(!exist){
            ContentValues values = new ContentValues();
            // With other number "111" and owner "222", the key is "111-222".
            values.put(KEY_ID, thread.getOtherPhoneNumberAsString()+"-"+owner);
            values.put(KEY_OTHER_NUMBER, thread.getOtherPhoneNumberAsString());
            values.put(KEY_LATEST_DATE, thread.getMostRecentCallDate());
            values.put(KEY_NEW_COUNT, thread.getNewCount());
            values.put(KEY_OWNER, owner);
            // insert returns the new row id, or -1 on failure, so only a positive id counts as
            // success.
            return mDatabase.insert(DATABASE_TABLE, null, values) > 0;
        }
        else{
            //This thread already exists, so lets see if we need to update the latest date or not
            String localLatestDate = getLocalLatestDate(thread.getOtherPhoneNumberAsString());
            // When the dates match, only the new count is written.
            if(!TextUtils.equals(localLatestDate, thread.getMostRecentCallDate())){
                //The dates no longer match, so update this thread
                ContentValues values = new ContentValues();
                values.put(KEY_LATEST_DATE, thread.getMostRecentCallDate());
                values.put(KEY_NEW_COUNT, thread.getNewCount());
                // Returns false when no row with the key was updated.
                int result = mDatabase.update(DATABASE_TABLE, values, KEY_ID+" = ?", new String[]{thread.getOtherPhoneNumberAsString()+"-"+owner});
                return result > 0;
            }
            else{
                ContentValues values = new ContentValues();
                values.put(KEY_NEW_COUNT, thread.getNewCount());
                int result = mDatabase.update(DATABASE_TABLE, values, KEY_ID+" = ?", new String[]{thread.getOtherPhoneNumberAsString()+"-"+owner});
                return result > 0;
            }
        }
    }

    /**
     * Empty input returns true. The delete sits before the && so every thread is attempted, even
     * after an earlier one fails.
     */
    public boolean deleteVoicemailThreadList(List<VoicemailThread> threads){
        String owner = PhoneNumberManager.getInstance(BaseApplication.getContext()).
                getCurrentNumber().getNumberWithCountryCode();
        boolean success = true;
        for(VoicemailThread vt : threads){
            String threadId = vt.getOtherPhoneNumberAsString()+"-"+owner;
            success = deleteVoicemailThread(threadId) && success;
        }
        return success;
    }

    /**
     * Returns true only if at least one row with this exact key was removed; callers pass the full
     * other-owner key, not just a number.
     */
    public Boolean deleteVoicemailThread(String threadId){
        int result = mDatabase.delete(DATABASE_TABLE, KEY_ID+" = ?", new String[]{threadId});
        return result > 0;
    }

    /**
     * Returns null when no row exists or the stored date is empty.
     */
    private String getLocalLatestDate(String otherPhoneNumber){
        String owner = PhoneNumberManager.getInstance(BaseApplication.getContext()).
                getCurrentNumber().getNumberWithCountryCode();
        String threadId = otherPhoneNumber+"-"+owner;
        String latestDate = null;
        Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[]{KEY_ID, KEY_LATEST_DATE}, KEY_ID+" = ?", new String[]{threadId}, null, null, null);
        if(cursor != null && cursor.moveToFirst()){
            //we only need the latest date
            latestDate = cursor.getString(cursor.getColumnIndex(KEY_LATEST_DATE));

            cursor.close();

            // Turning an empty date into null lets TextUtils.equals treat it as equal to a thread
            // whose date is null, so no date write happens in that case.
            if(TextUtils.isEmpty(latestDate)){
                return null;
            }
        }
        return latestDate;
    }

    /** Gets all voicemail threads for this phone number */
    public List<VoicemailThread> getAllVoicemailThreads(){
        List<VoicemailThread> threads = new ArrayList<>();
        String owner = PhoneNumberManager.getInstance(BaseApplication.getContext()).
                getCurrentNumber().getNumberWithCountryCode();
        // Dates sort as stored column values, so newest-first holds only if their format orders
        // correctly under that comparison.
        Cursor cursor = mDatabase.query(DATABASE_TABLE, ALL_COLUMNS, KEY_OWNER+" = ?", new String[]{owner}, null, null, KEY_LATEST_DATE+" DESC");
        ColumnIndexCache mColumnIndexCache = new ColumnIndexCache();
        if(cursor != null) {

            try {
                while(cursor.moveToNext()) {
                    String otherNumber = cursor.getString(mColumnIndexCache.getColumnIndex(cursor, KEY_OTHER_NUMBER));
                    // Uses the single-argument PhoneNumber constructor, whereas VoicemailsDatabase
                    // passes a mobile type.
                    PhoneNumber otherPhoneNumber = new PhoneNumber(otherNumber);
                    String mostRecentCallDate = cursor.getString(mColumnIndexCache.getColumnIndex(cursor, KEY_LATEST_DATE));
                    VoicemailThread thread = new VoicemailThread(otherPhoneNumber, mostRecentCallDate);
                    thread.setNewCount(cursor.getInt(mColumnIndexCache.getColumnIndex(cursor, KEY_NEW_COUNT)));
                    threads.add(thread);
                }
            } finally {
                cursor.close();
                mColumnIndexCache.clear();
            }
        }
        return threads;
    }

    private boolean voicemailThreadExists(String otherPhoneNumber){
        String owner = PhoneNumberManager.getInstance(BaseApplication.getContext()).
                getCurrentNumber().getNumberWithCountryCode();
        String threadId = otherPhoneNumber+"-"+owner;
        int count = 0;
        // Asks only for the key column, since only the row count matters.
        Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[]{KEY_ID}, KEY_ID+" = ?", new String[]{threadId}, null, null, null);
        try {
            if(cursor != null && cursor.moveToFirst()){
                count = cursor.getCount();
            }
        } catch (Exception e) {
            Log.e("voicemailThreadExists", e.getMessage());
        } finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        return count > 0;
    }
}

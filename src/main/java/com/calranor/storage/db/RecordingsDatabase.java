/*
 * Keeps a local table of recordings keyed by the recording id alone, with no owner column. Rows
 * store numbers as number-with-country-code strings, the lock flag as the text from
 * Boolean.toString, and the duration from Recording.getDuration. addRecording inserts unknown ids
 * and, for known ones, syncs only the lock flag. The two readers rebuild Recording objects from
 * rows. One returns every recording where the current device number is a party. The other returns
 * recordings between the current number and one given number, newest start first.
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
import com.calranor.models.PhoneNumber;
import com.calranor.storage.api.Aggregate;
import com.calranor.storage.api.Recording;

import java.util.ArrayList;
import java.util.List;

public class RecordingsDatabase extends AbstractDbAdapter {

    /**
     * The service's recording id is the primary lookup key, so the same id seen under different
     * device numbers maps to one row.
     */
    public static final String KEY_ID = "recordingId";
    public static final String KEY_START = "start";
    public static final String KEY_END = "end";
    public static final String KEY_CALLER = "caller";
    public static final String KEY_CALLEE = "callee";
    public static final String KEY_LOCKED = "locked";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_TYPE = "type";


    public static final String DATABASE_TABLE = "Recordings";
    public static final String[] ALL_COLUMNS = {KEY_ID, KEY_START, KEY_END, KEY_CALLER, KEY_CALLEE, KEY_LOCKED, KEY_DURATION, KEY_TYPE};


    public RecordingsDatabase(Context context) {
        super(context);
    }

    /**
     * Inserting requires non-null caller, callee and locked, because each is converted to text
     * here. The return value follows the same rules as addConversation: true when inserted,
     * updated or already matching.
     */
    public boolean addRecording(Recording recording) {
        boolean result = false;
        boolean exists = recordingExists(recording.getId());

        if (!exists) {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_ID, recording.getId());
            initialValues.put(KEY_START, recording.getStart());
            initialValues.put(KEY_END, recording.getEnd());
            initialValues.put(KEY_CALLER, recording.getCaller().getNumberWithCountryCode());
            initialValues.put(KEY_CALLEE, recording.getCallee().getNumberWithCountryCode());
            initialValues.put(KEY_LOCKED, recording.getLocked().toString());
            initialValues.put(KEY_DURATION, recording.getDuration());
            initialValues.put(KEY_TYPE, recording.getType());

            result = mDatabase.insert(DATABASE_TABLE, null, initialValues) > 0;
            // it's not in the database so attempt to put in the database
        } else if (getLocalLockedState(recording.getId()).booleanValue() != recording.getLocked().booleanValue()) {
            // now update it in the local data store
            ContentValues newValues = new ContentValues();
            // Only the lock column is rewritten for a known id; start, end, numbers, duration and
            // type stay as first stored. If the row vanished between the two checks,
            // getLocalLockedState reads false and the update matches nothing.
            newValues.put(KEY_LOCKED, recording.getLocked().toString());
            return (mDatabase.update(DATABASE_TABLE, newValues, KEY_ID + " = ?", new
                    String[]{recording.getId()}) > 0);
        } else {
            // The stored lock state already matches, so nothing is written and the call reports
            // success.
            result = true;
        }
        return result;
    }

    public boolean deleteRecordingList(@NonNull List<Recording> recordings){
        PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(BaseApplication.getContext());
        @SuppressLint("HardwareIds") String currentNumber = phoneNumberManager.getCurrentNumber().getNumberWithCountryCode();
        boolean result = true;

        // Deleting before the && result check means every recording is attempted even after a
        // failure. An empty list returns true.
        for (Recording recording : recordings) {
            result = deleteRecording(recording.getId()) && result;
        }
        return result;
    }

    public Boolean deleteRecording(String id) {
        return mDatabase.delete(DATABASE_TABLE, KEY_ID + " = ?", new String[]{id}) > 0;
    }

    /**
     * Reads the stored lock text for the id. "true" in any letter case gives true. A missing row,
     * an empty value or any other text gives false, so a missing row reads the same as an unlocked
     * one.
     */
    public Boolean getLocalLockedState(String recordingId) {
        final Cursor cur = mDatabase.query(DATABASE_TABLE, new String[]{KEY_ID, KEY_LOCKED}, KEY_ID + " = ?", new String
                        []{recordingId}, null, null,
                null);

        String latestDate = null;
        Boolean locked = false;

        if (cur != null) {
            if (cur.moveToFirst()) {
                latestDate = cur.getString(cur.getColumnIndex(KEY_LOCKED));
                if (cur != null) {
                    cur.close();
                }
                if (!TextUtils.isEmpty(latestDate)) {
                    locked = latestDate.equalsIgnoreCase("true");
                }
            }

        }

        return locked;
    }


    /**
     * An empty otherNumber falls back to all of the current number's recordings. A null
     * otherNumber throws on isEmpty.
     */
    public List<Recording> getRecordingsFor(String otherNumber) {
        List<Recording> result = new ArrayList<>();
        if (!otherNumber.isEmpty()) {
            PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(BaseApplication.getContext());
            @SuppressLint("HardwareIds") String currentNumber = phoneNumberManager.getCurrentNumber().getNumberWithCountryCode();
            String sortBy = KEY_START + " DESC";
            // Matches calls in either direction. For example, with otherNumber 222 and current
            // number 111, the rows kept are caller 222 with callee 111, or caller 111 with callee
            // 222.
            String selection = "(" + KEY_CALLER + " = ? AND " + KEY_CALLEE + " = ?" +
                    ") OR (" +
                    KEY_CALLER + " = ? AND " + KEY_CALLEE + " = ?)";
            // The argument order must follow the four placeholders: other, current, then current,
            // other.
            String[] selectionArgs = new String[]{otherNumber,
                    currentNumber, currentNumber,
                    otherNumber};
            Cursor cursor = mDatabase.query(DATABASE_TABLE, ALL_COLUMNS, selection, selectionArgs, null, null, sortBy);
            ColumnIndexCache cache = new ColumnIndexCache();

            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        Recording recording = new Recording();
                        recording.setRecordingId(cursor.getString(cache.getColumnIndex(cursor, KEY_ID)));
                        recording.setStart(cursor.getString(cache.getColumnIndex(cursor, KEY_START)));
                        recording.setEnd(cursor.getString(cache.getColumnIndex(cursor, KEY_END)));
                        recording.setCaller(new PhoneNumber(cursor.getString(cache.getColumnIndex(cursor, KEY_CALLER))));
                        recording.setCallee(new PhoneNumber(cursor.getString(cache.getColumnIndex(cursor, KEY_CALLEE))));
                        // Rows written by addRecording hold the Boolean.toString text, so matching
                        // exactly "true" gives the stored flag.
                        recording.setLocked(cursor.getString(cache.getColumnIndex(cursor, KEY_LOCKED)).equals("true"));
                        recording.setType(cursor.getString(cache.getColumnIndex(cursor, KEY_TYPE)));
                        // Only the duration is restored, placed into a new Aggregate so that
                        // getDuration works on loaded recordings.
                        recording.setAggregates(new Aggregate());
                        recording.getAggregates().setDuration(cursor.getLong(cache.getColumnIndex(cursor, KEY_DURATION)));
                        result.add(recording);
                    }
                } finally {
                    cursor.close();
                    cache.clear();
                }
            }
        } else {
            result = getAllRecordings();
        }
        return result;
    }

    /**
     * Returns rows where the current number is either caller or callee, so rows stored under other
     * device numbers are left out. No ORDER BY is given, so the result order is whatever SQLite
     * returns, and callers that need order must sort, for example with Recording.compareTo.
     */
    public List<Recording> getAllRecordings() {
        List<Recording> result = new ArrayList<>();
        PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(BaseApplication.getContext());
        @SuppressLint("HardwareIds") String currentNumber = phoneNumberManager.getCurrentNumber().getNumberWithCountryCode();
        String selection = "(" + KEY_CALLER + " = ?) OR (" +
                KEY_CALLEE + " = ?)";
        String[] selectionArgs = new String[]{currentNumber, currentNumber};
        Cursor cursor = mDatabase.query(DATABASE_TABLE, ALL_COLUMNS, selection, selectionArgs, null, null, null);
        ColumnIndexCache cache = new ColumnIndexCache();


        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Recording recording = new Recording();
                    recording.setRecordingId(cursor.getString(cache.getColumnIndex(cursor, KEY_ID)));
                    recording.setStart(cursor.getString(cache.getColumnIndex(cursor, KEY_START)));
                    recording.setEnd(cursor.getString(cache.getColumnIndex(cursor, KEY_END)));
                    recording.setCaller(new PhoneNumber(cursor.getString(cache.getColumnIndex(cursor, KEY_CALLER))));
                    recording.setCallee(new PhoneNumber(cursor.getString(cache.getColumnIndex(cursor, KEY_CALLEE))));
                    recording.setLocked(cursor.getString(cache.getColumnIndex(cursor, KEY_LOCKED)).equalsIgnoreCase("true"));
                    recording.setType(cursor.getString(cache.getColumnIndex(cursor, KEY_TYPE)));
                    recording.setAggregates(new Aggregate());
                    recording.getAggregates().setDuration(cursor.getLong(cache.getColumnIndex(cursor, KEY_DURATION)));
                    result.add(recording);
                }
            } finally {
                cursor.close();
                cache.clear();
            }
        }

        return result;

    }

    /**
     * Any exception during the lookup is logged and treated as "not present". That sends
     * addRecording down its insert branch.
     */
    public boolean recordingExists(String recordingId) {
        final Cursor cur = mDatabase.query(DATABASE_TABLE, new String[]{KEY_ID}, KEY_ID + " = ?", new String[]
                {recordingId}, null, null, null);
        boolean rowExists = false;
        try {

            if (cur != null && cur.moveToFirst()) {
                rowExists = cur.getCount() > 0;
            }
        } catch (Exception e) {
            Log.e("recordingExists", e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return rowExists;
    }

}

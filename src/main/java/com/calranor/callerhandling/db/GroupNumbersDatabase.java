/*
 * Stores the phone numbers of groups in the GroupNumbers table, one row per number, keyed by a
 * composite id built as "id: " + group id + number. addGroupNumber first asks groupNumberExist for
 * that composite id and inserts only when it is absent. getGroupNumbers reads the whole table and
 * keeps the rows whose stored id rebuilds from the requested group id and the row's own number.
 * setRingTime and deleteGroupNumber address one row by the full stored id. Every query runs on
 * mDatabase, inherited from AbstractDbAdapter.
 */
package com.calranor.callerhandling.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.calranor.callerhandling.api.GroupNumber;
import com.calranor.dashboard.db.AbstractDbAdapter;
import com.calranor.dashboard.utils.ColumnIndexCache;

import java.util.ArrayList;
import java.util.List;

public class GroupNumbersDatabase extends AbstractDbAdapter {

    public static final String KEY_ID = "_id";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_RING_TIME = "ringTime";


    public static final String[] ALL_COLUMNS = {
            KEY_ID,
            KEY_NUMBER,
            KEY_RING_TIME
    };

    public static final String DATABASE_TABLE = "GroupNumbers";

    public GroupNumbersDatabase(Context context) {
        super(context);
    }

    public boolean addGroupNumber(GroupNumber number) {
        // An existing row is left unchanged and reported as false, the same as a failed insert.
        if (!groupNumberExist(number.getAssociatedId(), number.getNumber())) {
            ContentValues values = new ContentValues();
            // The group id and number are joined with no separator, so group "g7" with number
            // "555" is stored as "id: g7555".
            values.put(KEY_ID, "id: " + number.getAssociatedId() + number.getNumber());
            values.put(KEY_NUMBER, number.getNumber());
            values.put(KEY_RING_TIME, number.getRingTime());
            // SQLiteDatabase.insert returns the new row id, or -1 on failure, so only a real
            // insert returns true.
            if (mDatabase.insert(DATABASE_TABLE, null, values) > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public List<GroupNumber> getGroupNumbers(String id) {
        ColumnIndexCache cache = new ColumnIndexCache();
        List<GroupNumber> numbers = new ArrayList<>();
        // There is no WHERE clause, so every group's rows are read and the filtering happens in
        // Java.
        Cursor cursor = mDatabase.query(DATABASE_TABLE, ALL_COLUMNS, null, null, null, null, null);
        // Stored ids are "id: " + group id + number, so the group id starts at offset 4
        int totalLength = id.length()+4;
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    cursor.getString(cache.getColumnIndex(cursor, KEY_ID));
                    // For id "g7" the slice is characters 4 to 6 of "id: g7555", i.e. "g7". A
                    // stored id shorter than 4 + id length throws StringIndexOutOfBoundsException.
                    // The whole stored id must also equal "id: " + id + the row's number, so "g7"
                    // does not match rows of "g70".
                    if (cursor.getString(cache.getColumnIndex(cursor, KEY_ID)).substring(4,totalLength).equals(id)
                            && ("id: " + id + cursor.getString(cache.getColumnIndex(cursor, KEY_NUMBER))).equals(cursor.getString(cache.getColumnIndex(cursor, KEY_ID)))) {
                        // The GroupNumber gets the full composite id, not the bare group id.
                        GroupNumber groupNumber = new GroupNumber(cursor.getString(cache.getColumnIndex(cursor, KEY_ID)),
                                cursor.getString(cache.getColumnIndex(cursor, KEY_NUMBER)),
                                cursor.getString(cache.getColumnIndex(cursor, KEY_RING_TIME)));
                        numbers.add(groupNumber);
                    }
                }
            } finally {
                cursor.close();
                cache.clear();
            }
        }
        return numbers;
    }

    public void setRingTime(String number, String ringTime) {
        ContentValues values = new ContentValues();
        values.put(KEY_RING_TIME, ringTime);
        // The first argument is matched against _id, so it must be the full stored id such as "id:
        // g7555", not a bare phone number.
        mDatabase.update(DATABASE_TABLE, values, "_id=?", new String[]{String.valueOf(number)});
    }


    public void deleteGroupNumber(String id) {
        mDatabase.delete(DATABASE_TABLE, "_id=?", new String[]{String.valueOf(id)});
    }


    public boolean groupNumberExist(String groupId, String number) {
        String id = "id: " + groupId + number;
        // Both the composite id and the number column must match for a row to count.
        Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[]{KEY_ID, KEY_NUMBER}, KEY_ID + " = ? AND " + KEY_NUMBER + " = ?", new String[]{id, number}, null, null, null);
        int count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getCount();
        }
        if (cursor != null) {
            cursor.close();
        }
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static final String SYNCED_DELETE = "delete";
    public static final String SYNCED_IN_SYNC = "in_sync";
    public static final String SYNCED_STATE = "state";
}

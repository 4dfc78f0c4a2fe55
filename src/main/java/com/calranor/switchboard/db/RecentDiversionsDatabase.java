/*
 * Keeps a per-source history of diversion targets in the RecentDiversions table with the same row
 * layout, 20-row cap and delete-then-reinsert update as the popular table, but dateTime here holds
 * System.currentTimeMillis() as text. addDiversion reads the pair's count, removes its row, trims
 * the oldest by rowId and inserts the incremented count, so the latest diversion sorts first under
 * dateTime DESC. Reads map cursor rows to RecentDiversion objects without pruning, and
 * getFavoriteDiversions ranks an already fetched list by count.
 */
package com.calranor.switchboard.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.db.AbstractDbAdapter;
import com.calranor.dashboard.utils.ColumnIndexCache;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.models.PhoneNumber;
import com.calranor.switchboard.model.RecentDiversion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecentDiversionsDatabase extends AbstractDbAdapter {
    public static final String DATABASE_TABLE = "RecentDiversions";
    public static final String KEY_DATE_TIME = "dateTime";
    public static final String KEY_DIVERSION_COUNT = "diversionCount";
    public static final String KEY_DIVERTED_TO_NUMBER = "toPhoneNumber";
    public static final String KEY_PHONE_NUMBER = "phoneNumber";
    public static final String KEY_ROW_ID = "rowId";
    /**
     * Column order for full-row reads; several queries below repeat rowId, dateTime and
     * diversionCount as literals, so a rename must touch those too.
     */
    public static final String[] ALL_COLUMNS = {"rowId", KEY_PHONE_NUMBER, KEY_DIVERTED_TO_NUMBER, "dateTime", "diversionCount"};

    public RecentDiversionsDatabase(Context context) {
        super(context);
    }

    public boolean addDiversion(PhoneNumber phoneNumber) {
        // Records a diversion from the current number to the given one, stamped with the epoch
        // milliseconds at the call, so repeated diversions on one day still order by time.
        return addDiversion(PhoneNumberManager.getInstance(BaseApplication.getContext()).getCurrentNumber(), phoneNumber, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Same flow as in the popular table, except the count lookup takes the destination already
     * turned into its country-code string. A first diversion to a number stores count "1"; a
     * second replaces that row with "2" and a newer timestamp.
     */
    public boolean addDiversion(PhoneNumber phoneNumber, PhoneNumber toPhoneNumber, String dateTime) {
        boolean phoneNumberExists = phoneNumberExists(phoneNumber, toPhoneNumber);
        int count = 0;
        if (phoneNumberExists) {
            count = getDiversionCount(phoneNumber, toPhoneNumber.getNumberWithCountryCode());
        }
        int newCount = count + 1;
        // Removing the pair first keeps it out of the 20-row check, so only a destination not yet
        // stored for this source can evict the oldest row.
        deleteDiversion(phoneNumber, toPhoneNumber);
        // keep at most 20 diversions per number
        if (getCountForColumn(DATABASE_TABLE, "rowId", "phoneNumber = ?", new String[]{phoneNumber.getNumberWithCountryCode()}) == 20) {
            // At exactly 20 rows the smallest rowId for this source goes, keeping the total at 20
            // once the new row is inserted.
            deleteOldestDiversion(phoneNumber);
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_PHONE_NUMBER, phoneNumber.getNumberWithCountryCode());
        contentValues.put(KEY_DIVERTED_TO_NUMBER, toPhoneNumber.getNumberWithCountryCode());
        contentValues.put("dateTime", dateTime);
        contentValues.put("diversionCount", Integer.toString(newCount));
        return mDatabase.insert(DATABASE_TABLE, null, contentValues) > 0;
    }

    /**
     * True if any row matches both numbers in country-code form, false for an empty result.
     */
    public boolean phoneNumberExists(PhoneNumber phoneNumber, PhoneNumber toPhoneNumber) {
        Cursor query = mDatabase.query(DATABASE_TABLE, new String[]{KEY_PHONE_NUMBER, KEY_DIVERTED_TO_NUMBER}, "phoneNumber = ? AND toPhoneNumber = ?", new String[]{phoneNumber.getNumberWithCountryCode(), toPhoneNumber.getNumberWithCountryCode()}, null, null, null);
        int count = 0;
        if (query != null && query.moveToFirst()) {
            count = query.getCount();
            query.close();
        }
        return count > 0;
    }

    /**
     * The destination arrives as a country-code string; returns the parsed count or 0 with no
     * match, and NumberFormatException from a non-numeric value propagates after the finally
     * closes the cursor.
     */
    public int getDiversionCount(PhoneNumber phoneNumber, String toPhoneNumber) {
        Cursor query = mDatabase.query(DATABASE_TABLE, new String[]{KEY_PHONE_NUMBER, KEY_DIVERTED_TO_NUMBER, "diversionCount"}, "phoneNumber = ? AND toPhoneNumber = ?", new String[]{phoneNumber.getNumberWithCountryCode(), toPhoneNumber}, null, null, null);
        int count = 0;
        if (query != null && query.moveToFirst()) {
            try {
                query.getString(query.getColumnIndex("diversionCount"));
                count = Integer.parseInt(query.getString(query.getColumnIndex("diversionCount")));
            } finally {
                query.close();
            }
        }
        return count;
    }

    /**
     * Clears the table for every source number at once.
     */
    public void deleteAllDiversions() {
        mDatabase.delete(DATABASE_TABLE, null, null);
    }

    /**
     * Removes every row for the pair and reports whether any was deleted.
     */
    public boolean deleteDiversion(PhoneNumber phoneNumber, PhoneNumber toPhoneNumber) {
        return mDatabase.delete(DATABASE_TABLE, "phoneNumber = ? AND toPhoneNumber = ?", new String[]{phoneNumber.getNumberWithCountryCode(), toPhoneNumber.getNumberWithCountryCode()}) > 0;
    }

    /**
     * Treats the smallest rowId for this source as oldest and deletes by that id; the LIMIT is
     * carried in the orderBy argument.
     */
    public boolean deleteOldestDiversion(PhoneNumber phoneNumber) {
        Cursor query = mDatabase.query(DATABASE_TABLE, new String[]{"rowId"}, "phoneNumber = ?", new String[]{phoneNumber.getNumberWithCountryCode()}, null, null, "rowId ASC LIMIT 1");
        String rowId = null;
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    rowId = query.getString(query.getColumnIndex("rowId"));
                }
            } finally {
                query.close();
            }
        }
        return mDatabase.delete(DATABASE_TABLE, "rowId = ?", new String[]{rowId}) > 0;
    }

    /**
     * Matches the stored source text exactly, so pass the country-code form that addDiversion
     * writes.
     */
    public boolean deleteDiversions(String phoneNumber) {
        return mDatabase.delete(DATABASE_TABLE, "phoneNumber = ?", new String[]{phoneNumber}) > 0;
    }

    /**
     * Returns rows for all source numbers, latest timestamp first.
     */
    public List<RecentDiversion> getAllDiversions() {
        ArrayList arrayList = new ArrayList();
        Cursor query = mDatabase.query(DATABASE_TABLE, ALL_COLUMNS, null, null, null, null, "dateTime DESC");
        if (query != null) {
            try {
                while (query.moveToNext()) {
                    arrayList.add(new RecentDiversion(query.getString(query.getColumnIndex("rowId")), new PhoneNumber(query.getString(query.getColumnIndex(KEY_PHONE_NUMBER))), new PhoneNumber(query.getString(query.getColumnIndex(KEY_DIVERTED_TO_NUMBER))), query.getString(query.getColumnIndex("dateTime")), query.getString(query.getColumnIndex("diversionCount"))));
                }
            } finally {
                query.close();
            }
        }
        return arrayList;
    }

    /**
     * First 10 rows of the input, reordered by count compared as numbers, highest first.
     */
    public List<RecentDiversion> getFavoriteDiversions(List<RecentDiversion> list) {
        ArrayList arrayList = new ArrayList();
        // Copies at most the first 10 entries; shorter lists are taken whole and an empty list
        // yields an empty result.
        for (int i = 0; i < 10; i++) {
            if (list.size() > i) {
                arrayList.add(list.get(i));
            }
        }
        // Integer.valueOf parses both counts, so "9" ranks below "10"; swapping the operands gives
        // highest first, and the stable sort keeps equal counts in input order.
        Collections.sort(arrayList, new Comparator<RecentDiversion>() {
            @Override
            public int compare(RecentDiversion recentDiversion, RecentDiversion other) {
                return Integer.valueOf(other.getmDiversionCount()).compareTo(Integer.valueOf(recentDiversion.getmDiversionCount()));
            }
        });
        return arrayList;
    }

    /**
     * Returns every row for this source, latest timestamp first; unlike the popular table, no age
     * limit applies and nothing is deleted.
     */
    public List<RecentDiversion> getDiversionsForPhoneNumber(PhoneNumber phoneNumber) {
        ArrayList arrayList = new ArrayList();
        Cursor query = mDatabase.query(DATABASE_TABLE, ALL_COLUMNS, "phoneNumber = ?", new String[]{phoneNumber.getNumberWithCountryCode()}, null, null, "dateTime DESC");
        if (query != null) {
            // Caches column positions across rows and is cleared with the cursor in the finally.
            ColumnIndexCache columnIndexCache = new ColumnIndexCache();
            try {
                while (query.moveToNext()) {
                    arrayList.add(new RecentDiversion(query.getString(columnIndexCache.getColumnIndex(query, "rowId")), new PhoneNumber(query.getString(columnIndexCache.getColumnIndex(query, KEY_PHONE_NUMBER))), new PhoneNumber(query.getString(columnIndexCache.getColumnIndex(query, KEY_DIVERTED_TO_NUMBER))), query.getString(columnIndexCache.getColumnIndex(query, "dateTime")), query.getString(query.getColumnIndex("diversionCount"))));
                }
            } finally {
                query.close();
                columnIndexCache.clear();
            }
        }
        return arrayList;
    }
}

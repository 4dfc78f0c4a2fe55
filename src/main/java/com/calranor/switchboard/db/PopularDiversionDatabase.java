/*
 * Stores, per source number, a capped history of the numbers it was diverted to, one row per
 * source and destination pair with a running count and a yyyy-MM-dd date. Writes go through
 * addDiversion, which reads the pair's count, deletes its old row, trims to 20 rows per source and
 * reinserts, so a repeated pair becomes the newest row. getDiversionsForPhoneNumber also deletes
 * rows 30 or more days old as it reads, and getFavoriteDiversions reorders an already fetched list
 * by count. All queries run on mDatabase inherited from AbstractDbAdapter.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PopularDiversionDatabase extends AbstractDbAdapter {
    public static final String DATABASE_TABLE = "PopularDiversions";
    public static final String KEY_DATE_TIME = "dateTime";
    public static final String KEY_DIVERSION_COUNT = "diversionCount";
    public static final String KEY_DIVERTED_TO_NUMBER = "toPhoneNumber";
    public static final String KEY_PHONE_NUMBER = "phoneNumber";
    public static final String KEY_ROW_ID = "rowId";
    /**
     * Column order used when reading full rows; rowId, dateTime and diversionCount also appear as
     * string literals in the queries below, so renaming a KEY_ constant alone does not change
     * those queries.
     */
    public static final String[] ALL_COLUMNS = {"rowId", KEY_PHONE_NUMBER, KEY_DIVERTED_TO_NUMBER, "dateTime", "diversionCount"};

    public PopularDiversionDatabase(Context context) {
        super(context);
    }

    /**
     * Records a diversion from the number PhoneNumberManager reports as current to the given
     * number, stamped with today's date in the default time zone; fixed-width yyyy-MM-dd text
     * makes dateTime DESC order follow calendar order.
     */
    public boolean addDiversion(PhoneNumber phoneNumber) {
        return addDiversion(PhoneNumberManager.getInstance(BaseApplication.getContext()).getCurrentNumber(), phoneNumber, new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
    }

    /**
     * Upserts one pair: a pair stored with count 3 is read as 3, its row deleted, and a new row
     * inserted with count "4" and the new date, so it also gets a fresh rowId. A pair not yet
     * stored starts at 1. Returns whether insert gave a positive row id.
     */
    public boolean addDiversion(PhoneNumber phoneNumber, PhoneNumber toPhoneNumber, String dateTime) {
        boolean phoneNumberExists = phoneNumberExists(phoneNumber, toPhoneNumber);
        int count = 0;
        if (phoneNumberExists) {
            count = getDiversionCount(phoneNumber, toPhoneNumber);
        }
        int newCount = count + 1;
        // Deleting before the cap check keeps the pair's own old row out of the count, so
        // re-adding an existing pair never evicts another row.
        deleteDiversion(phoneNumber, toPhoneNumber);
        // keep at most 20 diversions per number
        if (getCountForColumn(DATABASE_TABLE, "rowId", "phoneNumber = ?", new String[]{phoneNumber.getNumberWithCountryCode()}) == 20) {
            // The check is for exactly 20, and removing the smallest rowId before inserting leaves
            // the source at 20 rows afterwards.
            deleteOldestDiversion(phoneNumber);
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_PHONE_NUMBER, phoneNumber.getNumberWithCountryCode());
        contentValues.put(KEY_DIVERTED_TO_NUMBER, toPhoneNumber.getNumberWithCountryCode());
        contentValues.put("dateTime", dateTime);
        // The count is stored as text, so every reader parses it back with Integer.parseInt.
        contentValues.put("diversionCount", Integer.toString(newCount));
        return mDatabase.insert(DATABASE_TABLE, null, contentValues) > 0;
    }

    /**
     * True when at least one row matches both numbers in country-code form; an empty result leaves
     * count at 0 and returns false.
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
     * Returns the pair's stored count parsed from its text column, or 0 when no row matches; a
     * non-numeric value makes parseInt throw NumberFormatException, which propagates after the
     * finally closes the cursor.
     */
    public int getDiversionCount(PhoneNumber phoneNumber, PhoneNumber toPhoneNumber) {
        Cursor query = mDatabase.query(DATABASE_TABLE, new String[]{KEY_PHONE_NUMBER, KEY_DIVERTED_TO_NUMBER, "diversionCount"}, "phoneNumber = ? AND toPhoneNumber = ?", new String[]{phoneNumber.getNumberWithCountryCode(), toPhoneNumber.getNumberWithCountryCode()}, null, null, null);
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
     * Takes the smallest rowId for this source as its oldest row and deletes by that id; the LIMIT
     * rides in the orderBy argument, so at most one row comes back.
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
     * Matches the source column exactly, so the caller must pass the same country-code string that
     * addDiversion stores.
     */
    public boolean deleteDiversions(String phoneNumber) {
        return mDatabase.delete(DATABASE_TABLE, "phoneNumber = ?", new String[]{phoneNumber}) > 0;
    }

    /**
     * Returns rows for every source number, newest date first; rows sharing a date come back in
     * whatever order the database gives.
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
     * Takes the first 10 entries in the given order, then sorts them by count, highest first.
     */
    public List<RecentDiversion> getFavoriteDiversions(List<RecentDiversion> list) {
        ArrayList arrayList = new ArrayList();
        // The size check copies only entries that exist, so a list shorter than 10 is taken whole
        // and an empty list gives an empty result.
        for (int i = 0; i < 10; i++) {
            if (list.size() > i) {
                arrayList.add(list.get(i));
            }
        }
        // Counts compare as integers with operands reversed, so "3", "12", "5" sort to 12, 5, 3
        // where text order would give 5, 3, 12; Collections.sort is stable, so equal counts keep
        // their input order.
        Collections.sort(arrayList, new Comparator<RecentDiversion>() {
            @Override
            public int compare(RecentDiversion recentDiversion, RecentDiversion other) {
                return Integer.compare(Integer.parseInt(other.getmDiversionCount()), Integer.parseInt(recentDiversion.getmDiversionCount()));
            }
        });
        return arrayList;
    }

    /**
     * Returns this source's rows newest first and prunes stale ones in the same walk, so a read
     * can also shrink the table.
     */
    public List<RecentDiversion> getDiversionsForPhoneNumber(PhoneNumber phoneNumber) {
        ArrayList arrayList = new ArrayList();
        Cursor query = mDatabase.query(DATABASE_TABLE, ALL_COLUMNS, "phoneNumber = ?", new String[]{phoneNumber.getNumberWithCountryCode()}, null, null, "dateTime DESC");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String format = simpleDateFormat.format(Calendar.getInstance().getTime());
        Date date = null;
        Date today = null;
        try {
            // Today is formatted and then parsed back so it falls on midnight in the default time
            // zone, the same way each stored yyyy-MM-dd value parses below.
            today = simpleDateFormat.parse(format);
        } catch (ParseException ignored) {
        }
        if (query != null) {
            // Caches column positions across rows; it is cleared together with closing the cursor
            // in the finally.
            ColumnIndexCache columnIndexCache = new ColumnIndexCache();
            try {
                while (query.moveToNext()) {
                    try {
                        date = simpleDateFormat.parse(query.getString(columnIndexCache.getColumnIndex(query, "dateTime")));
                    } catch (ParseException ignored) {
                    }
                    // A NullPointerException anywhere in this block is swallowed, and that row is
                    // then neither deleted nor returned.
                    try {
                        // diversions older than 30 days are removed instead of returned
                        if ((today.getTime() - date.getTime()) / 86400000 >= 30 || today == null || date == null) {
                            // Deletes by the row's source and destination pair, which also removes
                            // any other row stored for that same pair.
                            deleteDiversion(new PhoneNumber(query.getString(columnIndexCache.getColumnIndex(query, KEY_PHONE_NUMBER))), new PhoneNumber(query.getString(columnIndexCache.getColumnIndex(query, KEY_DIVERTED_TO_NUMBER))));
                        } else {
                            arrayList.add(new RecentDiversion(query.getString(columnIndexCache.getColumnIndex(query, "rowId")), new PhoneNumber(query.getString(columnIndexCache.getColumnIndex(query, KEY_PHONE_NUMBER))), new PhoneNumber(query.getString(columnIndexCache.getColumnIndex(query, KEY_DIVERTED_TO_NUMBER))), query.getString(columnIndexCache.getColumnIndex(query, "dateTime")), query.getString(query.getColumnIndex("diversionCount"))));
                        }
                    } catch (NullPointerException ignored) {
                    }
                }
            } finally {
                query.close();
                columnIndexCache.clear();
            }
        }
        return arrayList;
    }
}

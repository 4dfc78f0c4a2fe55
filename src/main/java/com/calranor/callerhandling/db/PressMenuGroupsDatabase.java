/*
 * Persists press-menu groups in the PressMenuGroups table, each with a state ("new", "checked" or
 * "archived") and a synced marker ("in_sync", "state" or "delete"). addGroup inserts unknown
 * groups as in_sync and, for known ones, accepts the incoming state only for certain pairs of
 * stored state and marker. setState can flag a local change by setting the marker to "state",
 * which is what addGroup's first two merge branches look for. getGroup and getAllGroups build
 * PressMenuItem objects and attach each group's numbers through the GroupNumbersDatabase held by
 * BaseApplication. deleteGroup removes a row and sends a local broadcast.
 */
package com.calranor.callerhandling.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.calranor.callerhandling.api.PressMenuItem;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.db.AbstractDbAdapter;
import com.calranor.dashboard.utils.ColumnIndexCache;

import java.util.ArrayList;
import java.util.List;

public class PressMenuGroupsDatabase extends AbstractDbAdapter {

    public static final String KEY_ID = "_id";
    public static final String KEY_NAME = "groupName";
    public static final String KEY_METHOD = "callMethod";
    public static final String KEY_ORDER = "groupOrder";
    public static final String KEY_STATE = "state";
    public static final String KEY_SYNCED = "synced";


    public static final String[] ALL_COLUMNS = {
            KEY_ID,
            KEY_NAME,
            KEY_METHOD,
            KEY_ORDER,
            KEY_STATE,
            KEY_SYNCED
    };

    public static final String DATABASE_TABLE = "PressMenuGroups";


    public PressMenuGroupsDatabase(Context context) {
        super(context);
    }

    public boolean addGroup(PressMenuItem group) {
        // The id decides between insert and merge; the name, call method and order are written
        // only on insert.
        if (!groupExists(group.getId())) {
            ContentValues values = new ContentValues();
            values.put(KEY_ID, group.getId());
            values.put(KEY_NAME, group.getName());
            values.put(KEY_METHOD, group.getCallMethod());
            values.put(KEY_ORDER, group.getOrder());
            values.put(KEY_STATE, group.getState());
            // A group that arrives through addGroup always starts in_sync.
            values.put(KEY_SYNCED, SYNCED_IN_SYNC);
            if (mDatabase.insert(DATABASE_TABLE, null, values) > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            // Both helpers return "" for a missing or null value, so the equals calls below cannot
            // fail on a null.
            String oldState = getGroupState(group.getId());
            String oldSyncedState = getSyncedState(group.getId());

            // A locally changed checked row takes an incoming checked or archived. For example,
            // stored checked/state and incoming archived becomes archived/in_sync and returns
            // true.
            if (oldState.equals("checked") && oldSyncedState.equals("state") && (group.getState().equals("checked") || group.getState().equals("archived"))) {
                ContentValues values = new ContentValues();
                values.put(KEY_STATE, group.getState());
                values.put(KEY_SYNCED, SYNCED_IN_SYNC);
                if (mDatabase.update(DATABASE_TABLE, values, KEY_ID + " = ?", new String[]{group.getId()}) > 0) {
                    return true;
                } else {
                    return false;
                }
            } else if (oldState.equals("archived") && oldSyncedState.equals("state") && (group.getState().equals("archived"))) {
                ContentValues values = new ContentValues();
                values.put(KEY_STATE, group.getState());
                values.put(KEY_SYNCED, SYNCED_IN_SYNC);
                if (mDatabase.update(DATABASE_TABLE, values, KEY_ID + " = ?", new String[]{group.getId()}) > 0) {
                    return true;
                } else {
                    return false;
                }
            } else if ((oldState.equals("new") || oldState.equals("checked")) && (oldSyncedState.equals("in_sync")) && (group.getState().equals("checked") || group.getState().equals("archived"))) {
                ContentValues values = new ContentValues();
                values.put(KEY_STATE, group.getState());
                values.put(KEY_SYNCED, SYNCED_IN_SYNC);
                if (mDatabase.update(DATABASE_TABLE, values, KEY_ID + " = ?", new String[]{group.getId()}) > 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // Every other pair leaves the row untouched, for example stored archived/in_sync
                // or incoming "new".
                return false;
            }
        }
    }

    /**
     * Reads one group by id and attaches its numbers. The id must exist, because the result of
     * moveToFirst is not checked before the columns are read.
     */
    public PressMenuItem getGroup(String id) {
        List<PressMenuItem> group = new ArrayList<>();
        Cursor cursor = mDatabase.query(DATABASE_TABLE, ALL_COLUMNS, KEY_ID + " = ?", new String[]{id}, null, null, null);
        ColumnIndexCache cache = new ColumnIndexCache();
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                cursor.getString(cache.getColumnIndex(cursor, KEY_ID));
                group.add(new PressMenuItem(cursor.getString(cache.getColumnIndex(cursor, KEY_ID)),
                        cursor.getString(cache.getColumnIndex(cursor, KEY_NAME)),
                        cursor.getString(cache.getColumnIndex(cursor, KEY_METHOD)),
                        cursor.getString(cache.getColumnIndex(cursor, KEY_ORDER)),
                        BaseApplication.getGroupNumbersDatabase().getGroupNumbers(cursor.getString(cache.getColumnIndex(cursor, KEY_ID))),
                        cursor.getString(cache.getColumnIndex(cursor, KEY_STATE)),
                        cursor.getString(cache.getColumnIndex(cursor, KEY_SYNCED))));
            } finally {
                cursor.close();
                cache.clear();
            }
        }
        // The id is the key, so the list holds at most one item.
        return group.get(0);
    }


    public boolean setState(String id, String state, boolean pendingSync) {
        // The three states are accepted in any letter case and stored exactly as given, while
        // addGroup compares them case-sensitively.
        if (!(state.equalsIgnoreCase("archived") ||
                state.equalsIgnoreCase("checked") ||
                state.equalsIgnoreCase("new"))) {
            throw new RuntimeException("State must be either STATE_ARCHIVED, STATE_CHECKED or STATE_NEW!");
        } else {
            ContentValues values = new ContentValues();
            values.put(KEY_STATE, state);
            // Without pendingSync, the synced column keeps whatever value it had.
            if (pendingSync) {
                values.put(KEY_SYNCED, SYNCED_STATE);
            }
            // This is false when no row has the id.
            return mDatabase.update(DATABASE_TABLE, values, KEY_ID + " = ?", new String[]{id}) > 0;
        }
    }

    /**
     * Answers true only when a row with that id exists.
     */
    public boolean groupExists(String id) {
        Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[]{KEY_ID}, KEY_ID + " = ?", new String[]{id}, null, null, null);
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getCount();
            }
            cursor.close();
        }
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds every stored group in table order, each with its numbers attached.
     */
    public List<PressMenuItem> getAllGroups() {
        List<PressMenuItem> items = new ArrayList<>();
        Cursor cursor = mDatabase.query(DATABASE_TABLE, ALL_COLUMNS, null, null, null, null, null);
        ColumnIndexCache cache = new ColumnIndexCache();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    PressMenuItem group = new PressMenuItem(cursor.getString(cache.getColumnIndex(cursor, KEY_ID)),
                            cursor.getString(cache.getColumnIndex(cursor, KEY_NAME)),
                            cursor.getString(cache.getColumnIndex(cursor, KEY_METHOD)),
                            cursor.getString(cache.getColumnIndex(cursor, KEY_ORDER)),
                            BaseApplication.getGroupNumbersDatabase().getGroupNumbers(cursor.getString(cache.getColumnIndex(cursor, KEY_ID))),
                            cursor.getString(cache.getColumnIndex(cursor, KEY_STATE)),
                            cursor.getString(cache.getColumnIndex(cursor, KEY_SYNCED)));

                    items.add(group);
                }
            } finally {
                cursor.close();
                cache.clear();
            }
        }

        return items;
    }


    /**
     * String that has whether the group is new or was checked/unchecked or archived from the press menu.
     */
    public String getGroupState(String phoneNumberGroupId) {
        // The result is "" when there is no row or when the stored state is null or empty.
        String groupState = "";
        Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[]{KEY_ID, KEY_STATE}, KEY_ID + " = ?", new String[]{phoneNumberGroupId}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            groupState = cursor.getString(cursor.getColumnIndex(KEY_STATE));
            cursor.close();
        }
        if (!TextUtils.isEmpty(groupState)) {
            return groupState;
        } else {
            return "";
        }
    }

    /**
     * Synced state of the group, or an empty string if it has none.
     */
    private String getSyncedState(String phoneNumberGroupId) {
        String syncedState = "";
        Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[]{KEY_ID, KEY_SYNCED}, KEY_ID + " = ?", new String[]{phoneNumberGroupId}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            syncedState = cursor.getString(cursor.getColumnIndex(KEY_SYNCED));
            cursor.close();
        }
        return TextUtils.isEmpty(syncedState) ? "" : syncedState;
    }

    /**
     * Enter a string by using the SYNCED_* constants.
     */
    public boolean setSyncedState(String id, String state) {
        // Unlike setState, this check is exact and case-sensitive.
        if (!(state.equals(SYNCED_DELETE) || state.equals(SYNCED_IN_SYNC) || state.equals(SYNCED_STATE))) {
            throw new RuntimeException("State must be either SYNCED_DELETE, SYNCED_IN_SYNC or SYNCED_STATE!");
        } else {
            ContentValues values = new ContentValues();
            values.put(KEY_SYNCED, state);
            return mDatabase.update(DATABASE_TABLE, values, KEY_ID + " = ?", new String[]{id}) > 0;
        }
    }

    public boolean deleteGroup(String id) {
        boolean success = mDatabase.delete(DATABASE_TABLE, KEY_ID + " = ?", new String[]{id}) > 0;
        try {
            // The broadcast is sent even when nothing was deleted, and any exception from it is
            // swallowed, so the delete result is still returned.
            LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(new Intent("updateDataFromPressMenuDatabase"));
        } catch (Exception e) {
        }
        return success;
    }

    /**
     * These are the values of the synced column, the ones addGroup and setSyncedState compare
     * against.
     */
    public static final String SYNCED_DELETE = "delete";
    public static final String SYNCED_IN_SYNC = "in_sync";
    public static final String SYNCED_STATE = "state";

}

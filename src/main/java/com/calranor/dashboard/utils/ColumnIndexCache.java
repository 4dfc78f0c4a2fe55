/*
 * Caches column index lookups by name, for one cursor at a time.
 */
package com.calranor.dashboard.utils;

import android.database.Cursor;

import java.util.HashMap;

/**
 * Remembers cursor column indexes by name, so a loop over many rows looks each one up once. Clear
 * it before reading a different cursor.
 */
public class ColumnIndexCache {

    private final HashMap<String, Integer> mIndexes = new HashMap<>();

    public int getColumnIndex(Cursor cursor, String columnName) {
        Integer index = mIndexes.get(columnName);
        // A column the cursor lacks yields -1, which is cached like any other index.
        if (index == null) {
            index = cursor.getColumnIndex(columnName);
            mIndexes.put(columnName, index);
        }
        return index;
    }

    public void clear() {
        mIndexes.clear();
    }
}

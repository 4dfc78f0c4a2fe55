/*
 * Base class for the table adapters. Each instance opens the writable database through the shared
 * helper and offers two operations: deleting every row of a table, and counting the rows a query
 * returns.
 */
package com.calranor.dashboard.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class AbstractDbAdapter {

    protected SQLiteDatabase mDatabase;

    public AbstractDbAdapter(Context context) {
        DatabaseHelper dbHelper = DatabaseHelper.getHelper(context);
        mDatabase = dbHelper.getWritableDatabase();
    }

    public void close() {
        mDatabase.close();
    }

    /**
     * A null where clause deletes every row. Returns false when the table was already empty,
     * because zero rows were deleted.
     */
    public boolean resetDatabase(String tableName) {
        int total = mDatabase.delete(tableName, null, null);
        return total > 0;
    }

    public int getCountForColumn(String tableName, String columnName, String whereClause, String[] whereArgs) {

        int total = 0;
        Cursor cursor = mDatabase.query(tableName, new String[] { columnName }, whereClause, whereArgs, null, null,
                null);

        if (cursor != null && cursor.moveToFirst()) {
            total = cursor.getCount();
            cursor.close();
        }

        return total;
    }
}

package com.calranor.dashboard.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.calranor.models.PhoneNumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Rows are keyed by the number with country code, so two PhoneNumber objects that format to the
 * same string share one row.
 */
public class PhoneNumbersDatabase extends AbstractDbAdapter {

    public static final String DATABASE_TABLE = "PhoneNumbers";
    public static final String KEY_PHONE_NUMBER = "phoneNumber";
    public static final String KEY_NAME = "name";

    public static final String[] ALL_COLUMNS = {
            KEY_PHONE_NUMBER,
            KEY_NAME
    };

    public PhoneNumbersDatabase(Context context) {
        super(context);
    }

    /**
     * Adds a phone number to the table with an empty name.
     * @param phoneNumber The phone number to add
     * @return true if the phone number is stored (it was already present or has been inserted)
     */
    public boolean addPhoneNumber(PhoneNumber phoneNumber) {
        return addPhoneNumber(phoneNumber, "");
    }

    /**
     * Stores the number only when no row with the same country-code form exists, so an existing
     * row keeps its old name; returns false only when the insert fails.
     */
    public boolean addPhoneNumber(PhoneNumber phoneNumber, String name) {
        if (!phoneNumberExists(phoneNumber)) {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_PHONE_NUMBER, phoneNumber.getNumberWithCountryCode());
            initialValues.put(KEY_NAME, name);

            // SQLiteDatabase.insert returns -1 on failure; any positive row id counts as stored.
            if(mDatabase.insert(DATABASE_TABLE, null, initialValues) <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches on the exact country-code string, so a number stored in a different format is not
     * found.
     */
    public boolean phoneNumberExists(PhoneNumber phoneNumber) {
        Cursor results = mDatabase.query(
                DATABASE_TABLE,
                new String[] {KEY_PHONE_NUMBER},
                KEY_PHONE_NUMBER + " = ?",
                new String[] {phoneNumber.getNumberWithCountryCode()},
                null, null, null);

        // Stays zero when the query returns null or an empty cursor, which both read as "not
        // present".
        int resultCount = 0;

        if(results != null){
            if(results.moveToFirst()){
                resultCount = results.getCount();
            }
            results.close();
        }

        // If there are results
        return resultCount > 0;
    }

    /**
     * Deletes a phone number from the table.
     *
     * @param phoneNumber The phone number to remove
     * @return true if at least one row was removed
     */
    public boolean deletePhoneNumber(PhoneNumber phoneNumber) {
        int num = mDatabase.delete(DATABASE_TABLE,
                KEY_PHONE_NUMBER + " = ?",
                new String[]{phoneNumber.getNumberWithCountryCode()});

        return num > 0;
    }

    /**
     * Reads only the number column, so the stored names never reach the returned objects; an empty
     * table gives an empty list.
     */
    public List<PhoneNumber> getPhoneNumbers() {
        List<PhoneNumber> phoneNumbers = new ArrayList<>();
        Cursor cursor = mDatabase.query(DATABASE_TABLE,
                new String[]{KEY_PHONE_NUMBER},
                null,
                null,
                null,
                null,
                null);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    phoneNumbers.add(new PhoneNumber(cursor.getString(cursor.getColumnIndex(KEY_PHONE_NUMBER))));
                }
            } finally {
                cursor.close();
            }
        }

        // Sort the numbers by their number with country code
        Collections.sort(phoneNumbers, new Comparator<PhoneNumber>() {
            @Override
            public int compare(PhoneNumber lhs, PhoneNumber rhs) {
                return lhs.getNumberWithCountryCode().compareTo(rhs.getNumberWithCountryCode());
            }
        });

        return phoneNumbers;
    }

}

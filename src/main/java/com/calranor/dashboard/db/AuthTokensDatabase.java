/*
 * Stores auth tokens in the AuthTokens table. Each row is keyed by the token text, tied to a phone
 * number stored with its country code, and marked as active or revoked. Tokens are added as active
 * and later set to revoked by token or by number. They are read back as a state, as a token for a
 * number, or as the set of revoked tokens. Every query matches phone numbers through
 * getNumberWithCountryCode, so a number is stored and looked up in that same form.
 */
package com.calranor.dashboard.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.calranor.models.PhoneNumber;

import java.util.HashSet;
import java.util.Set;

public class AuthTokensDatabase extends AbstractDbAdapter {

    public static final String KEY_PHONE_NUMBER = "phoneNumber";
    public static final String KEY_AUTH_TOKEN = "authToken";
    public static final String KEY_STATE = "state";
    public static final String STATE_ACTIVE = "active";
    public static final String STATE_REVOKED = "revoked";
    public static final String DATABASE_TABLE = "AuthTokens";
    public static final String[] ALL_COLUMNS = new String[] { KEY_PHONE_NUMBER, KEY_AUTH_TOKEN, KEY_STATE };

    public AuthTokensDatabase(Context context) {
        super(context);
    }

    /**
     * Add a new token, returns true if it was added or already exists
     */
    public boolean addAuthToken(String authToken, PhoneNumber number) {
        // Checking first makes a repeat call with the same token and number return true without
        // inserting. A token already stored under a different number is not matched here. In that
        // case insert returns -1, because the token is the primary key, and the method returns
        // false.
        if (authTokenExists(authToken, number)) {
            return true;
        }
        ContentValues values = new ContentValues();
        values.put(KEY_AUTH_TOKEN, authToken);
        values.put(KEY_PHONE_NUMBER, number.getNumberWithCountryCode());
        values.put(KEY_STATE, STATE_ACTIVE);

        return mDatabase.insert(DATABASE_TABLE, null, values) > 0;
    }

    /**
     * Check if an auth token exists for the supplied phone number, returns true if it does
     */
    public boolean authTokenExists(String authToken, PhoneNumber number) {
        int total = 0;
        // Both the number and the token must match. Only the number of matching rows decides the
        // result.
        Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[] { KEY_PHONE_NUMBER, KEY_AUTH_TOKEN },
                KEY_PHONE_NUMBER + " = ? AND " + KEY_AUTH_TOKEN + " = ?", new String[] {
                        number.getNumberWithCountryCode(), authToken }, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            total = cursor.getCount();
            cursor.close();
        }

        return total > 0;
    }

    /**
     * Check if there are any tokens in an active state for the supplied phone number
     */
    public boolean hasActiveTokens(PhoneNumber number) {
        int total = 0;

        Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[] { KEY_PHONE_NUMBER, KEY_STATE },
                KEY_PHONE_NUMBER + " = ? AND " + KEY_STATE + " = ?", new String[] {
                        number.getNumberWithCountryCode(), STATE_ACTIVE }, null, null, null);

        // Only the row count is read, so no moveToFirst is needed. The cursor is closed even if
        // counting throws, and a failure leaves the result false.
        if (cursor != null) {
            try {
                total = cursor.getCount();
            } catch (Exception ignored) {
            } finally {
                cursor.close();
            }
        }

        return total > 0;
    }

    public boolean setAuthTokenState(String authToken, String state) {
        // The check ignores case, so "Active" passes, but the value is stored exactly as given.
        // Any other value throws before the database is touched.
        if (!state.equalsIgnoreCase(STATE_ACTIVE) && !state.equalsIgnoreCase(STATE_REVOKED)) {
            throw new RuntimeException("State must be either STATE_ACTIVE or STATE_REVOKED!");
        }

        ContentValues args = new ContentValues();
        args.put(KEY_STATE, state);

        // Matches on the token alone, so the row is updated whatever number it belongs to. False
        // means no row held that token.
        return mDatabase.update(DATABASE_TABLE, args, KEY_AUTH_TOKEN + " = ?", new String[] { authToken }) > 0;
    }

    /**
     * Set an auth token to revoked
     */
    public boolean revokeAuthToken(String authToken) {
        return setAuthTokenState(authToken, STATE_REVOKED);
    }

    public boolean revokeAuthTokensForPhoneNumber(PhoneNumber phoneNumber) {
        ContentValues args = new ContentValues();
        args.put(KEY_STATE, STATE_REVOKED);

        // Revokes every token stored for the number in one update. The result is true when at
        // least one row matched, even if that row was already revoked.
        return mDatabase.update(DATABASE_TABLE, args, KEY_PHONE_NUMBER + " = ?",
                new String[] { phoneNumber.getNumberWithCountryCode() }) > 0;
    }

    /**
     * Get a list of any revoked auth tokens
     */
    public Set<String> getRevokedAuthTokens() {
        Set<String> results = new HashSet<String>();
        Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[] { KEY_STATE, KEY_AUTH_TOKEN }, KEY_STATE + " = ?",
                new String[] { STATE_REVOKED }, null, null, null);

        if (cursor != null) {
            try {
                // Calling moveToNext from the initial position visits every row, starting with the
                // first. An empty result gives an empty set.
                while (cursor.moveToNext()) {
                    String authToken = cursor.getString(cursor.getColumnIndex(KEY_AUTH_TOKEN));
                    results.add(authToken);
                }
            } finally {
                cursor.close();
            }
        }

        return results;
    }

    public String getAuthTokenState(String authToken) {
        Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[] { KEY_AUTH_TOKEN, KEY_STATE }, KEY_AUTH_TOKEN
                + " = ?", new String[] { authToken }, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            String authTokenState = cursor.getString(cursor.getColumnIndex(KEY_STATE));
            cursor.close();

            // A missing token and a null or empty stored state both give the empty string, so
            // callers cannot tell them apart.
            if (!TextUtils.isEmpty(authTokenState)) return authTokenState;
        }

        return "";

    }

    public String getAuthToken(PhoneNumber phoneNumber) {

        try {
        Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[] { KEY_PHONE_NUMBER, KEY_AUTH_TOKEN },
                KEY_PHONE_NUMBER + " = ?", new String[] {phoneNumber.getNumberWithCountryCode() }, null, null,
                null);

        // When several tokens are stored for the number, only the first returned row is used. The
        // query has no ordering clause, so which row comes first is not fixed by the query.
        if (cursor != null && cursor.moveToFirst()) {
            String authToken = cursor.getString(cursor.getColumnIndex(KEY_AUTH_TOKEN));
            cursor.close();

            if (!TextUtils.isEmpty(authToken)) return authToken;
        }

        } catch(Exception e) {
            // Any exception is swallowed here, and the method falls through to return the empty
            // string.
            e.getMessage();
        }

        return "";

    }

    /**
     * Delete a specific token
     */
    public boolean deleteAuthToken(String authToken) {
        // Removes the row outright rather than marking it revoked. False means no row held the
        // token.
        return mDatabase.delete(DATABASE_TABLE, KEY_AUTH_TOKEN + " = ?", new String[] { authToken }) > 0;
    }
}

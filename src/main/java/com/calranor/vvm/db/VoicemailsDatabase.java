/*
 * Stores voicemails in an SQLite table keyed by message id, with recipient, sender, duration, date
 * and state columns. addVoicemail inserts unseen ids and, for known ids, writes only a fixed set
 * of state changes, while setState writes any of the three valid states. The three list readers
 * share one mapping from row to Message, each building both numbers as mobile PhoneNumbers, and
 * all sort the result in memory by date string, newest first. Numbers are matched as exact
 * country-code strings, so queries only find rows written with the same formatting.
 */
package com.calranor.vvm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.calranor.dashboard.db.AbstractDbAdapter;
import com.calranor.dashboard.utils.ColumnIndexCache;
import com.calranor.models.PhoneNumber;
import com.calranor.vvm.api.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VoicemailsDatabase extends AbstractDbAdapter {

    public static final String KEY_ID = "_id";
    public static final String KEY_TO = "toNumber";
    public static final String KEY_FROM = "fromNumber";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_DATE = "date";
    public static final String KEY_STATE = "state";
    public static final String KEY_SYNCED = "synced";

    /**
     * Rows here are keyed by message id alone, unlike VoicemailThreadsDatabase, whose keys combine
     * two numbers.
     */
    public static final String DATABASE_TABLE = "Voicemails";

    public static final String ALL_COLUMNS[] = {KEY_ID, KEY_TO, KEY_FROM, KEY_DURATION, KEY_DATE,
            KEY_STATE, KEY_SYNCED};

    public VoicemailsDatabase(Context context) {
        super(context);
    }

    /**
     * Adds a new voicemail or updates an existing one*/
    public boolean addVoicemail(PhoneNumber toNumber, Message message){
        // toNumber, not message.getToNumber(), supplies the stored recipient, so the caller
        // chooses which owner number the row is filed under.
        boolean exists = voicemailExists(message.getId());
        if(!exists){
            //this is a new voicemail, so add it to the db
            ContentValues values = new ContentValues();
            // The message id becomes the _id value that every later lookup filters on.
            values.put(KEY_ID, message.getId());
            values.put(KEY_TO, toNumber.getNumberWithCountryCode());
            values.put(KEY_FROM, message.getFromNumber().getNumberWithCountryCode());
            // A null duration is stored as SQL NULL and read back as null.
            values.put(KEY_DURATION, message.getDuration());
            values.put(KEY_DATE, message.getCreationDate());
            values.put(KEY_STATE, message.getState());

            // insert yields the row id, or -1 on failure, so false means the row was not written.
            return mDatabase.insert(DATABASE_TABLE, null, values) > 0;
        }
        else{
            // getVoicemailState never returns null, so currentState.equals cannot throw; a missing
            // or empty state becomes "" and reaches the final else. A null incoming state, though,
            // throws once currentState matches a branch's first test.
            String currentState = getVoicemailState(message.getId());
            // For example, a stored archived message arriving as new, or any message arriving in
            // its stored state, hits the final else and returns false with the row unchanged.
            if(currentState.equals(Message.STATE_CHECKED) && message.getState().equals(Message.STATE_ARCHIVED)){
                //the user has just archived the currently stored voicemail, so update the db
                ContentValues values = new ContentValues();
                values.put(KEY_STATE, message.getState());
                int result = mDatabase.update(DATABASE_TABLE, values, KEY_ID+" = ?", new String[]{message.getId()});
                return result > 0;
            }
            else if(currentState.equals(Message.STATE_ARCHIVED) && message.getState().equals(Message.STATE_CHECKED)){
                //the user has just checked the currently archived stored voicemail, so update the db
                ContentValues values = new ContentValues();
                values.put(KEY_STATE, message.getState());
                int result = mDatabase.update(DATABASE_TABLE, values, KEY_ID+" = ?", new String[]{message.getId()});
                return result > 0;
            }
            else if(currentState.equals(Message.STATE_NEW) && (message.getState().equals(Message.STATE_CHECKED) || message.getState().equals(Message.STATE_ARCHIVED))){
                //the user has checked or archived a new voicemail
                ContentValues values = new ContentValues();
                values.put(KEY_STATE, message.getState());
                int result = mDatabase.update(DATABASE_TABLE, values, KEY_ID+" = ?", new String[]{message.getId()});
                return result > 0;
            }
            else{
                //This voicemail exists, nothing was updated
                return false;
            }
        }
    }
    /**
     * True only if a row with this id was removed.
     */
    public boolean deleteVoicemail(String id){
        int result = mDatabase.delete(DATABASE_TABLE, KEY_ID+" = ?", new String[]{id});
        return result > 0;
    }

    /**
     * Reports whether any row has this id; count stays 0 when the cursor is null or empty.
     */
    public boolean voicemailExists(String id){
        int count = 0;
        // Only the id column is requested, since existence is all that matters.
        Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[]{KEY_ID}, KEY_ID+" = ?", new String[]{id}, null, null, null);
        if(cursor != null && cursor.moveToFirst()){
            count = cursor.getCount();
            cursor.close();
        }
        return count > 0;
    }

    /**
     * Returns "" when the id has no row or its state is null or empty, never null.
     */
    public String getVoicemailState(String id){
        String state = "";
        Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[]{KEY_ID, KEY_STATE}, KEY_ID+" = ?", new String[]{id}, null, null, null);
        if(cursor != null && cursor.moveToFirst()){
            state = cursor.getString(cursor.getColumnIndex(KEY_STATE));

            cursor.close();

            if(TextUtils.isEmpty(state)){
                return "";
            }
        }
        return state;
    }

    /** Fetches a list of voicemails from the specified thread */
    public List<Message> getVoicemailsFromThread(PhoneNumber owner, PhoneNumber other){
        List<Message> voicemails = new ArrayList<>();
        // Selects rows received on owner from other; both must match the stored country-code
        // strings exactly.
        Cursor cursor = mDatabase.query(DATABASE_TABLE, ALL_COLUMNS, KEY_TO+" = ? AND "+KEY_FROM+" = ?",
                new String[]{owner.getNumberWithCountryCode(), other.getNumberWithCountryCode()}, null, null, null);
        ColumnIndexCache mColumnIndexCache = new ColumnIndexCache();
        if(cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String messageId = cursor.getString(mColumnIndexCache.getColumnIndex(cursor, KEY_ID));
                    String creationDate = cursor.getString(mColumnIndexCache.getColumnIndex(cursor, KEY_DATE));
                    // Numbers are rebuilt with the mobile type, whatever type they had when
                    // stored.
                    PhoneNumber fromNumber = new PhoneNumber(cursor.getString(mColumnIndexCache.getColumnIndex(cursor, KEY_FROM)), PhoneNumber.PhoneNumberType.MOBILE.getTypeValue());
                    PhoneNumber toNumber = new PhoneNumber(cursor.getString(mColumnIndexCache.getColumnIndex(cursor, KEY_TO)), PhoneNumber.PhoneNumberType.MOBILE.getTypeValue());
                    // Duration may be null if it was inserted as null.
                    String duration = cursor.getString(mColumnIndexCache.getColumnIndex(cursor, KEY_DURATION));
                    // State is taken as stored, without checking it against the three constants.
                    String state = cursor.getString(mColumnIndexCache.getColumnIndex(cursor, KEY_STATE));
                    // Argument order is id, date, from, to, duration, state, matching the
                    // six-argument Message constructor.
                    Message message = new Message(messageId, creationDate, fromNumber, toNumber, duration, state);
                    voicemails.add(message);
                }
            } finally {
                cursor.close();
                mColumnIndexCache.clear();
            }
        }
        // Dates compare as strings with the sign flipped for newest first. A date "9" sorts above
        // "10", so the order is chronological only for formats that sort that way. A null date
        // throws.
        Collections.sort(voicemails, new Comparator<Message>() {
            @Override
            public int compare(Message lhs, Message rhs) {
                //we want most recent first
                return - lhs.getCreationDate().compareTo(rhs.getCreationDate());
            }
        });
        return voicemails;
    }

    /** Fetches all the voicemails for the specified phone number */
    public List<Message> getVoicemails(PhoneNumber phoneNumber){
        List<Message> voicemails = new ArrayList<>();
        // Selects every voicemail received on this number, regardless of state or sender.
        Cursor cursor = mDatabase.query(DATABASE_TABLE, ALL_COLUMNS, KEY_TO+" = ?",
                new String[]{phoneNumber.getNumberWithCountryCode()}, null, null, null);
        ColumnIndexCache mColumnIndexCache = new ColumnIndexCache();
        if(cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String messageId = cursor.getString(mColumnIndexCache.getColumnIndex(cursor, KEY_ID));
                    String creationDate = cursor.getString(mColumnIndexCache.getColumnIndex(cursor, KEY_DATE));
                    // Builds numbers and messages exactly as getVoicemailsFromThread does.
                    PhoneNumber fromNumber = new PhoneNumber(cursor.getString(mColumnIndexCache.getColumnIndex(cursor, KEY_FROM)), PhoneNumber.PhoneNumberType.MOBILE.getTypeValue());
                    PhoneNumber toNumber = new PhoneNumber(cursor.getString(mColumnIndexCache.getColumnIndex(cursor, KEY_TO)), PhoneNumber.PhoneNumberType.MOBILE.getTypeValue());
                    String duration = cursor.getString(mColumnIndexCache.getColumnIndex(cursor, KEY_DURATION));
                    String state = cursor.getString(mColumnIndexCache.getColumnIndex(cursor, KEY_STATE));
                    Message message = new Message(messageId, creationDate, fromNumber, toNumber, duration, state);
                    voicemails.add(message);
                }
            } finally {
                cursor.close();
                mColumnIndexCache.clear();
            }
        }
        // Same newest-first string ordering as getVoicemailsFromThread.
        Collections.sort(voicemails, new Comparator<Message>() {
            @Override
            public int compare(Message lhs, Message rhs) {
                //we want most recent first
                return - lhs.getCreationDate().compareTo(rhs.getCreationDate());
            }
        });
        return voicemails;
    }

    /** Fetches all the new voicemails for the specified phone number */
    public List<Message> getNewVoicemails(PhoneNumber phoneNumber){
        List<Message> voicemails = new ArrayList<>();
        // Filters on state "new" in SQL, so every returned message carries STATE_NEW.
        Cursor cursor = mDatabase.query(DATABASE_TABLE, ALL_COLUMNS, KEY_TO+" = ? AND "+KEY_STATE+" = ?",
                new String[]{phoneNumber.getNumberWithCountryCode(), Message.STATE_NEW}, null, null, null);
        ColumnIndexCache mColumnIndexCache = new ColumnIndexCache();
        if(cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String messageId = cursor.getString(mColumnIndexCache.getColumnIndex(cursor, KEY_ID));
                    String creationDate = cursor.getString(mColumnIndexCache.getColumnIndex(cursor, KEY_DATE));
                    PhoneNumber fromNumber = new PhoneNumber(cursor.getString(mColumnIndexCache.getColumnIndex(cursor, KEY_FROM)), PhoneNumber.PhoneNumberType.MOBILE.getTypeValue());
                    PhoneNumber toNumber = new PhoneNumber(cursor.getString(mColumnIndexCache.getColumnIndex(cursor, KEY_TO)), PhoneNumber.PhoneNumberType.MOBILE.getTypeValue());
                    String duration = cursor.getString(mColumnIndexCache.getColumnIndex(cursor, KEY_DURATION));
                    String state = cursor.getString(mColumnIndexCache.getColumnIndex(cursor, KEY_STATE));
                    Message message = new Message(messageId, creationDate, fromNumber, toNumber, duration, state);
                    voicemails.add(message);
                }
            } finally {
                cursor.close();
                mColumnIndexCache.clear();
            }
        }
        Collections.sort(voicemails, new Comparator<Message>() {
            @Override
            public int compare(Message lhs, Message rhs) {
                //we want most recent first
                return - lhs.getCreationDate().compareTo(rhs.getCreationDate());
            }
        });
        return voicemails;
    }

    public boolean setState(String id, String newState){
        // Any value outside the three state constants throws, and a null newState throws from
        // equals. Unlike addVoicemail, every valid transition is written, including back to new.
        if(!newState.equals(Message.STATE_NEW) && !newState.equals(Message.STATE_ARCHIVED) && !newState.equals(Message.STATE_CHECKED)){
            throw new RuntimeException("State must be either STATE_NEW, STATE_ARCHIVED or STATE_CHECKED!");
        }
        ContentValues values = new ContentValues();
        values.put(KEY_STATE, newState);
        // Returns false when no row has this id; an update that writes the same state still counts
        // the row.
        int result = mDatabase.update(DATABASE_TABLE, values, KEY_ID+" = ?", new String[]{id});
        return result > 0;
    }

    /** Returns the number of new voicemails for the specified phone number */
    public int getNewVoicemailsCount(PhoneNumber phoneNumber){
        int count = 0;
        // Selects full rows only to count them; the result is the cursor's row count, or 0 when
        // nothing matches.
        Cursor cursor = mDatabase.query(DATABASE_TABLE, ALL_COLUMNS, KEY_TO+" = ? AND "+KEY_STATE+" = ?",
                new String[]{phoneNumber.getNumberWithCountryCode(), Message.STATE_NEW}, null, null, null);
        if(cursor != null && cursor.moveToFirst()){
            // Once moveToFirst succeeds, getCount covers every matching row, not just the first.
            count = cursor.getCount();

            cursor.close();

            return count;
        }
        return count;
    }
}

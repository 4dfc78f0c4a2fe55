/*
 * Creates and upgrades the SQLite schema used by the table adapters. One helper instance is kept
 * in a static field and handed out by getHelper, so every adapter opens the same database file.
 * onCreate builds all tables and indexes in one pass. onUpgrade falls through a switch, starting
 * at the first version after the stored one, so each schema step runs in order. Names for the auth
 * token and notification tables come from their adapter constants, so renaming one of those
 * constants changes the schema.
 */
package com.calranor.dashboard.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calranor.dashboard.utils.AppUtils;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "fullrate.db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade with the stored version. A new step
     * needs a matching case in onUpgrade and the same change in onCreate for fresh installs.
     */
    private static final int DATABASE_VERSION = 16;
    private static DatabaseHelper mInstance = null;

    /**
     * The token is the primary key, so a token can be stored only once, whatever its phone number.
     */
    private static final String CREATE_AUTH_TOKENS_TABLE = "CREATE TABLE " + AuthTokensDatabase.DATABASE_TABLE + " ("
            + AuthTokensDatabase.KEY_AUTH_TOKEN + " TEXT PRIMARY KEY, "
            + AuthTokensDatabase.KEY_PHONE_NUMBER + " TEXT, "
            + AuthTokensDatabase.KEY_STATE + " TEXT);";

    /**
     * Indexes the phone number column, which the per-number token queries and updates filter on.
     */
    private static final String CREATE_AUTH_TOKENS_TABLE_INDEX =
            "create index tokensPhoneNumberIndex on " + AuthTokensDatabase.DATABASE_TABLE
                    + " (" + AuthTokensDatabase.KEY_PHONE_NUMBER + ");";

    private static final String CREATE_PHONENUMBERS_TABLE =
            "CREATE TABLE PhoneNumbers (phoneNumber TEXT PRIMARY KEY, name TEXT);";

    private static final String CREATE_VOICEMAILS_TABLE =
            "CREATE TABLE Voicemails (_id TEXT PRIMARY KEY, toNumber TEXT, fromNumber TEXT, duration TEXT, date TEXT, state TEXT, synced TEXT);";

    private static final String CREATE_VOICEMAILS_TABLE_INDEX =
            "create index voicemailsPhoneNumberIndex on Voicemails (toNumber);";

    /**
     * The creation-time column defaults to the current timestamp and the read column to 0, so an
     * insert may leave both out.
     */
    private static final String CREATE_NOTIFICATIONS_TABLE = "CREATE TABLE " + NotificationsDatabase.DATABASE_TABLE + " ("
            + NotificationsDatabase.KEY_ID + " TEXT PRIMARY KEY, "
            + NotificationsDatabase.KEY_PHONE_NUMBER + " TEXT, "
            + NotificationsDatabase.KEY_DATA + " TEXT, "
            + NotificationsDatabase.KEY_TYPE + " TEXT, "
            + NotificationsDatabase.KEY_CREATED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP, "
            + NotificationsDatabase.KEY_READ + " INTEGER DEFAULT 0)";


    private static final String CREATE_RECENT_DIVERSIONS_TABLE =
            "CREATE TABLE RecentDiversions (rowId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, phoneNumber TEXT, toPhoneNumber TEXT, diversionCount TEXT, dateTime TEXT);";

    private static final String CREATE_POPULAR_DIVERSIONS_TABLE =
            "CREATE TABLE PopularDiversions (rowId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, phoneNumber TEXT, toPhoneNumber TEXT, diversionCount TEXT, dateTime TEXT);";


    private static final String CREATE_PRESS_MENU_GROUPS_TABLE =
            "CREATE TABLE PressMenuGroups (_id TEXT PRIMARY KEY, groupName TEXT, callMethod TEXT, groupOrder TEXT, state TEXT, synced TEXT);";

    private static final String CREATE_PRESS_MENU_GROUPS_INDEX =
            "create index pressMenuGroupsIndex on PressMenuGroups (_id);";


    private static final String CREATE_GROUP_NUMBERS_TABLE =
            "CREATE TABLE GroupNumbers (_id TEXT PRIMARY KEY, number TEXT, ringTime TEXT);";

    private static final String CREATE_GROUP_NUMBERS_TABLE_INDEX =
            "create index groupNumbersIndex on GroupNumbers (_id);";


    private static final String CREATE_RECORDINGS_TABLE =
            "CREATE TABLE Recordings (recordingId TEXT PRIMARY KEY, start TEXT, end TEXT, caller TEXT, callee TEXT, locked TEXT, duration TEXT, type TEXT);";

    private static final String CREATE_CONVERSATIONS_TABLE =
            "CREATE TABLE Conversations (_id TEXT PRIMARY KEY, other_number TEXT, owner TEXT, latest_date TEXT)";

    private static final String CREATE_VOICEMAIL_THREADS_TABLE =
            "CREATE TABLE VoicemailThreads (_id TEXT PRIMARY KEY, other_number TEXT, new_voicemails INTEGER, owner TEXT, latest_date TEXT)";

    /**
     * Synchronized so that two threads calling at once cannot build two helpers. The helper is
     * built from whichever context arrives first, and later contexts are not used.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        if (mInstance == null) {
            mInstance = new DatabaseHelper(context);
        }

        return mInstance;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Any failure is caught and ignored, so statements after a failing one are skipped. The
        // database then holds only the tables created before it.
        try {
            db.execSQL(CREATE_PHONENUMBERS_TABLE);

            db.execSQL(CREATE_AUTH_TOKENS_TABLE);
            db.execSQL(CREATE_AUTH_TOKENS_TABLE_INDEX);

            db.execSQL(CREATE_VOICEMAILS_TABLE);
            db.execSQL(CREATE_VOICEMAILS_TABLE_INDEX);

            db.execSQL(CREATE_RECENT_DIVERSIONS_TABLE);
            db.execSQL(CREATE_POPULAR_DIVERSIONS_TABLE);

            db.execSQL(CREATE_PRESS_MENU_GROUPS_TABLE);
            db.execSQL(CREATE_PRESS_MENU_GROUPS_INDEX);

            db.execSQL(CREATE_GROUP_NUMBERS_TABLE);
            db.execSQL(CREATE_GROUP_NUMBERS_TABLE_INDEX);

            db.execSQL(CREATE_RECORDINGS_TABLE);

            db.execSQL(CREATE_NOTIFICATIONS_TABLE);

            db.execSQL(CREATE_CONVERSATIONS_TABLE);
            db.execSQL(CREATE_VOICEMAIL_THREADS_TABLE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No case has a break, so execution starts at the step after oldVersion and falls through
        // every later case. Example: upgrading from version 13 enters case 14, creates
        // Conversations, then creates VoicemailThreads, then runs the drops in case 16.
        switch (oldVersion + 1) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // For stored versions 1 to 5 this creates the recent diversions table without a
                // guard, so an error here propagates out of onUpgrade.
                db.execSQL(CREATE_RECENT_DIVERSIONS_TABLE);
            case 7:
                // Errors here are logged and the upgrade continues with the next case. Both tables
                // share one try block, so a failure on the first statement skips the rest of the
                // block.
                try
                {
                    db.execSQL(CREATE_GROUP_NUMBERS_TABLE);
                    db.execSQL(CREATE_GROUP_NUMBERS_TABLE_INDEX);

                    db.execSQL(CREATE_PRESS_MENU_GROUPS_TABLE);
                    db.execSQL(CREATE_PRESS_MENU_GROUPS_INDEX);
                } catch(Exception e) {
                    AppUtils.log(this, "Tables does not exists - Add them instead");
                }
            case 8:
                // Drop and add recent diversions table
                try
                {
                    db.execSQL("DROP TABLE IF EXISTS RecentDiversions");
                } catch(Exception e) { }
                // Recreating right after the drop leaves an empty recent diversions table, so any
                // stored rows are discarded.
                db.execSQL(CREATE_RECENT_DIVERSIONS_TABLE);

            case 9:
                // Add popular diversions table
                try {
                    db.execSQL(CREATE_POPULAR_DIVERSIONS_TABLE);
                } catch(Exception e) { }
            case 10:
                try {
                    db.execSQL(CREATE_RECORDINGS_TABLE);
                } catch(Exception e) {}
            // Stored versions 10 and 11 enter here and rebuild recent diversions once. An upgrade
            // that also passed case 8 drops and recreates the table twice.
            case 11:
            case 12:
                // Drop and add recent diversions table
                try
                {
                    db.execSQL("DROP TABLE IF EXISTS RecentDiversions");
                } catch(Exception e) {
                    AppUtils.log(this, e.getMessage());
                }
                db.execSQL(CREATE_RECENT_DIVERSIONS_TABLE);

            case 13:
                // These three creates run without a guard. If the table already exists, the
                // exception ends onUpgrade. SQLiteOpenHelper runs the upgrade in a transaction, so
                // the open then fails and the stored version stays unchanged.
                db.execSQL(CREATE_NOTIFICATIONS_TABLE);
            case 14:
                db.execSQL(CREATE_CONVERSATIONS_TABLE);
            case 15:
                db.execSQL(CREATE_VOICEMAIL_THREADS_TABLE);
            case 16:
                // Drop the audio messages table
                try
                {
                    // IF EXISTS lets these drops succeed when the objects are absent. Every
                    // upgrade path reaches this case last.
                    db.execSQL("DROP TABLE IF EXISTS AudioMessages");
                    db.execSQL("DROP TABLE IF EXISTS audioMessagesIndex");
                } catch(Exception e) {
                    AppUtils.log(this, "Tables does not exists - Add them instead");
                }


        }
    }
}

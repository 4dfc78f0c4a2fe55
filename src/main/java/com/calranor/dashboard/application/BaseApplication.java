/*
 * Keeps process-wide state in static fields that onCreate fills, so every static getter returns
 * null before it runs. Sign-in state spans three stores: AuthTokensDatabase holds tokens per
 * number with a state, PhoneNumbersDatabase holds the known numbers, and PhoneNumberManager holds
 * which number is current. Login writes to all three; log-out and the start-up check reset the
 * current number and drop the in-memory user, and log-out may also revoke tokens and forget the
 * number. Each content observer is registered at most once, whether from here or from
 * PermissionManager.
 */
package com.calranor.dashboard.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.crashlytics.android.Crashlytics;
import com.calranor.callerhandling.db.GroupNumbersDatabase;
import com.calranor.callerhandling.db.PressMenuGroupsDatabase;
import com.calranor.dashboard.activities.splash.SplashActivity;
import com.calranor.dashboard.db.AuthTokensDatabase;
import com.calranor.dashboard.db.DatabaseHelper;
import com.calranor.dashboard.db.NotificationsDatabase;
import com.calranor.dashboard.db.PhoneNumbersDatabase;
import com.calranor.dashboard.utils.DashboardUtils;
import com.calranor.managers.LoginManager;
import com.calranor.managers.PermissionManager;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.models.PhoneNumber;
import com.calranor.storage.db.ConversationsDatabase;
import com.calranor.storage.db.RecordingsDatabase;
import com.calranor.switchboard.db.PopularDiversionDatabase;
import com.calranor.switchboard.db.RecentDiversionsDatabase;
import com.calranor.vvm.R;
import com.calranor.vvm.db.VoicemailThreadsDatabase;
import com.calranor.vvm.db.VoicemailsDatabase;
import com.calranor.vvm.services.DeleteAuthTokensIntentService;
import com.calranor.vvm.utils.CalendarObserver;
import com.calranor.vvm.utils.ContactsObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;

/**
 * The application: holds the application context, the table adapters (all on the one
 * DatabaseHelper connection), the auth state of the current number, the resumed activity and the
 * contacts and calendar observers.
 */
public class BaseApplication extends Application {

    /**
     * Set to the application context, so it outlives any activity; every static helper below
     * relies on it.
     */
    private static Context sContext;
    /**
     * Written through the instance method setCurrentActivity and read statically; null until an
     * activity reports itself.
     */
    private static Activity sCurrentActivity;
    /**
     * Id of the voicemail playing now; onCreate resets it together with the other state.
     */
    private static String sCurrentlyPlayingId = "";
    /**
     * Voicemail ids queued for deletion while the undo snackbar is showing.
     */
    private static final Set<String> sIdsToBeDeleted = new HashSet<>();

    /**
     * Each table adapter is created once in onCreate and shared by every caller through the
     * getters below.
     */
    private static AuthTokensDatabase sAuthTokensDatabase;
    private static PhoneNumbersDatabase sPhoneNumbersDatabase;
    private static NotificationsDatabase sNotificationsDatabase;
    private static VoicemailsDatabase sVoicemailsDatabase;
    private static VoicemailThreadsDatabase sVoicemailThreadsDatabase;
    private static ConversationsDatabase sConversationsDatabase;
    private static RecordingsDatabase sRecordingsDatabase;
    private static GroupNumbersDatabase sGroupNumbersDatabase;
    private static PressMenuGroupsDatabase sPressMenuGroupsDatabase;
    private static RecentDiversionsDatabase sRecentDiversionsDatabase;
    private static PopularDiversionDatabase sPopularDiversionsDatabase;

    /**
     * Non-null only after a registration has succeeded; the register methods use this as their
     * once-only guard.
     */
    private static ContactsObserver sContactsObserver;
    private static CalendarObserver sCalendarObserver;

    /**
     * Layouts of screens that fill toolbar_title themselves (from their extras or state), so
     * BaseActivity leaves it alone.
     */
    private final ArrayList<Integer> mCustomActivities = new ArrayList<>(Arrays.asList(
            R.layout.website_activity_layout,
            R.layout.record_message_layout));

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        sCurrentActivity = null;
        sCurrentlyPlayingId = "";
        sIdsToBeDeleted.clear();
        sContactsObserver = null;
        sCalendarObserver = null;

        sAuthTokensDatabase = new AuthTokensDatabase(sContext);
        sPhoneNumbersDatabase = new PhoneNumbersDatabase(sContext);
        sNotificationsDatabase = new NotificationsDatabase(sContext);
        sVoicemailsDatabase = new VoicemailsDatabase(sContext);
        sVoicemailThreadsDatabase = new VoicemailThreadsDatabase(sContext);
        sConversationsDatabase = new ConversationsDatabase(sContext);
        sRecordingsDatabase = new RecordingsDatabase(sContext);
        sGroupNumbersDatabase = new GroupNumbersDatabase(sContext);
        sPressMenuGroupsDatabase = new PressMenuGroupsDatabase(sContext);
        sRecentDiversionsDatabase = new RecentDiversionsDatabase(sContext);
        sPopularDiversionsDatabase = new PopularDiversionDatabase(sContext);

        // PermissionManager registers the observers only when a permission is granted from a
        // request, so permissions granted earlier are covered here.
        PermissionManager permissionManager = PermissionManager.getInstance(sContext);
        if (permissionManager.hasPermission(PermissionManager.PermissionEnum.READ_CONTACTS)) {
            registerContactsObserver();
        }
        if (permissionManager.hasPermission(PermissionManager.PermissionEnum.READ_CALENDAR)) {
            registerCalendarObserver();
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static AuthTokensDatabase getAuthTokensDatabase() {
        return sAuthTokensDatabase;
    }

    public static PhoneNumbersDatabase getPhoneNumbersDatabase() {
        return sPhoneNumbersDatabase;
    }

    public static NotificationsDatabase getNotificationsDatabase() {
        return sNotificationsDatabase;
    }

    public static VoicemailsDatabase getVoicemailsDatabase() {
        return sVoicemailsDatabase;
    }

    public static VoicemailThreadsDatabase getVoicemailThreadsDatabase() {
        return sVoicemailThreadsDatabase;
    }

    public static ConversationsDatabase getConversationsDatabase() {
        return sConversationsDatabase;
    }

    public static RecordingsDatabase getRecordingsDatabase() {
        return sRecordingsDatabase;
    }

    public static GroupNumbersDatabase getGroupNumbersDatabase() {
        return sGroupNumbersDatabase;
    }

    public static PressMenuGroupsDatabase getPressMenuGroupsDatabase() {
        return sPressMenuGroupsDatabase;
    }

    public static RecentDiversionsDatabase getRecentDiversionsDatabase() {
        return sRecentDiversionsDatabase;
    }

    public static PopularDiversionDatabase getPopularDiversionsDatabase() {
        return sPopularDiversionsDatabase;
    }

    /**
     * The active token of the current number, or an empty string when there is none. Revoked
     * tokens waiting for DeleteAuthTokensIntentService are skipped, so a number logged in again
     * uses its new token.
     */
    public static String getAuthTokenForCurrentNumber() {
        // Reads the table through DatabaseHelper instead of the adapter; rows must match both the
        // number with its country code and the active state.
        PhoneNumber currentNumber = PhoneNumberManager.getInstance(sContext).getCurrentNumber();
        String authToken = "";

        Cursor cursor = DatabaseHelper.getHelper(sContext).getReadableDatabase().query(
                AuthTokensDatabase.DATABASE_TABLE,
                new String[] { AuthTokensDatabase.KEY_AUTH_TOKEN },
                AuthTokensDatabase.KEY_PHONE_NUMBER + " = ? AND " + AuthTokensDatabase.KEY_STATE + " = ?",
                new String[] { currentNumber.getNumberWithCountryCode(), AuthTokensDatabase.STATE_ACTIVE },
                null, null, null);

        if (cursor != null) {
            try {
                // Only the first matching row is read, and the query sets no ordering.
                if (cursor.moveToFirst()) {
                    authToken = cursor.getString(0);
                }
            } finally {
                // Closed in finally, so the cursor is released even if reading the column throws.
                cursor.close();
            }
        }

        // getString can return null for a NULL column, which is mapped to the same result as no
        // row at all.
        return authToken == null ? "" : authToken;
    }

    /**
     * Stores the token and the number it was issued for, and makes that number the current one.
     */
    public static void addAuthToken(String authToken, PhoneNumber phoneNumber) {
        getAuthTokensDatabase().addAuthToken(authToken, phoneNumber);
        getPhoneNumbersDatabase().addPhoneNumber(phoneNumber);
        LoginManager.getInstance(sContext).setNumberLoggedIn(phoneNumber);
    }

    /**
     * Run at start-up: a current number that is no longer stored or has no active token (revoked,
     * or deleted after a 401) is not signed in any more, so it stops being the current number.
     */
    public static void checkIfAuthShouldBeCleared() {
        PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(sContext);
        // With no current number there is nothing to check, and tokens of other numbers are left
        // as they are.
        if (!phoneNumberManager.hasCurrentNumber()) {
            return;
        }

        PhoneNumber currentNumber = phoneNumberManager.getCurrentNumber();
        // Either missing part is enough: a stored number whose tokens are all revoked is reset
        // too.
        if (!getPhoneNumbersDatabase().phoneNumberExists(currentNumber)
                || !getAuthTokensDatabase().hasActiveTokens(currentNumber)) {
            // Unlike logOut, nothing is revoked and no service is started; only the current number
            // and the in-memory user are cleared.
            phoneNumberManager.resetCurrentNumber();
            clearCurrentUser();
        }
    }

    /**
     * True when there is a current number and it has an active token.
     */
    public static boolean isPhoneNumberConfirmed() {
        // hasCurrentNumber is checked first, so the token query runs only when a current number
        // exists.
        return PhoneNumberManager.getInstance(sContext).hasCurrentNumber()
                && !getAuthTokenForCurrentNumber().isEmpty();
    }

    /**
     * Logs the current number out: its user data in memory is dropped and it stops being the
     * current number.
     *
     * @param restart      start the splash screen in a new task, which routes to login or number
     *                     selection
     * @param tokenDeleted the caller already deleted the token (the server refused it, revoked it
     *                     or deleted the user), so nothing is revoked; otherwise the number's
     *                     tokens are marked revoked and DeleteAuthTokensIntentService revokes them
     *                     on the server
     * @param forgetNumber the user logged the number out, so it is removed from the stored
     *                     numbers; otherwise it stays so it can be signed in again
     */
    public static void logOut(boolean restart, boolean tokenDeleted, boolean forgetNumber) {
        PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(sContext);
        // Read before resetCurrentNumber below, which would otherwise leave no number to revoke or
        // delete.
        PhoneNumber currentNumber = phoneNumberManager.getCurrentNumber();

        if (!tokenDeleted) {
            // Marked revoked locally first, so getAuthTokenForCurrentNumber stops returning these
            // tokens at once, even while the service is still contacting the server.
            getAuthTokensDatabase().revokeAuthTokensForPhoneNumber(currentNumber);
            sContext.startService(new Intent(sContext, DeleteAuthTokensIntentService.class));
        }

        if (forgetNumber) {
            getPhoneNumbersDatabase().deletePhoneNumber(currentNumber);
        }

        // Reset only after the token and number steps, which both need the number.
        phoneNumberManager.resetCurrentNumber();
        clearCurrentUser();
        // Pending deletion ids are dropped so none carry over to the next number signed in.
        clearIdsToBeDeleted();

        if (restart) {
            Intent intent = new Intent(sContext, SplashActivity.class);
            // NEW_TASK is needed because sContext is the application context, not an activity;
            // CLEAR_TASK removes the old screens so Back cannot return to them.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            sContext.startActivity(intent);
        }
    }

    /**
     * Each setter gets null, which drops the user, features and outbound settings held by
     * DashboardUtils.
     */
    private static void clearCurrentUser() {
        DashboardUtils.setCurrentUser(null);
        DashboardUtils.setCurrentFeatures(null);
        DashboardUtils.setOutboundNumberSettings(null);
    }

    /**
     * Returns the live set, not a copy, so changes by the caller change the pending deletions.
     */
    public static Set<String> getIdsToBeDeleted() {
        return sIdsToBeDeleted;
    }

    public static void clearIdsToBeDeleted() {
        sIdsToBeDeleted.clear();
    }

    public static String getCurrentlyPlayingId() {
        return sCurrentlyPlayingId;
    }

    public static void setCurrentlyPlayingId(String currentlyPlayingId) {
        sCurrentlyPlayingId = currentlyPlayingId;
    }

    /**
     * An instance method, but it writes the static field that getCurrentActivity reads.
     */
    public void setCurrentActivity(Activity currentActivity) {
        sCurrentActivity = currentActivity;
    }

    public static Activity getCurrentActivity() {
        return sCurrentActivity;
    }

    /**
     * Returns the list itself, so changes by a caller change what BaseActivity sees.
     */
    public ArrayList<Integer> getCustomActivities() {
        return mCustomActivities;
    }

    /**
     * Registers the contacts observer once; later calls do nothing.
     */
    public static synchronized void registerContactsObserver() {
        // The method is synchronized, so this check and the assignment below cannot interleave and
        // two callers cannot register two observers.
        if (sContactsObserver != null) {
            return;
        }
        try {
            ContactsObserver observer = new ContactsObserver(sContext);
            sContext.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);
            // Stored only after registration succeeds, so after a SecurityException the field
            // stays null and a later call tries again.
            sContactsObserver = observer;
        } catch (SecurityException e) {
            // A missing permission is reported to Crashlytics instead of crashing start-up or the
            // permission callback.
            Crashlytics.logException(e);
        }
    }

    /**
     * Registers the calendar observer once; later calls do nothing.
     */
    public static synchronized void registerCalendarObserver() {
        if (sCalendarObserver != null) {
            return;
        }
        try {
            CalendarObserver observer = new CalendarObserver(sContext);
            sContext.getContentResolver().registerContentObserver(CalendarContract.CONTENT_URI, true, observer);
            // As with contacts, the field is set only on success, so a failed attempt can be
            // retried.
            sCalendarObserver = observer;
        } catch (SecurityException e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Hands the builder on unchanged: OkHttp's default TLS setup is used.
     */
    public static OkHttpClient.Builder setupSSL3(OkHttpClient.Builder builder) {
        return builder;
    }
}

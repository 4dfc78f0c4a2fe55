/*
 * Base for tests that need the app as a new process after a fresh install would have it. Before
 * each test, freshProcess nulls the cached instance of every listed singleton and clears the
 * current user and features. It also empties every table of the app's database through
 * DatabaseHelper. signInAndLaunch brings the app to a signed-in, routed state and drains what the
 * splash started. After that, nextStartedService, latestDialog and text see only what the test
 * itself causes.
 */
package com.calranor.dashboard;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.calranor.dashboard.activities.splash.SplashActivity;
import com.calranor.dashboard.db.DatabaseHelper;
import com.calranor.dashboard.utils.DashboardUtils;
import com.calranor.vvm.AppTest;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * AppTest as a fresh process would see it: the app's singletons that keep a context, a cache or
 * the one database connection (DatabaseHelper) start empty, as after a new install.
 */
public abstract class FreshAppTest extends AppTest {

    /**
     * DatabaseHelper is not listed: its connection is kept and its tables are emptied instead.
     */
    private static final String[] SINGLETONS = {
            "com.calranor.dashboard.utils.NotificationHelper",
            "com.calranor.managers.AudioPlayerManager", "com.calranor.managers.CallGroupManager",
            "com.calranor.managers.ContactLoaderManager", "com.calranor.managers.ContactManager",
            "com.calranor.managers.ConversationManager", "com.calranor.managers.DoNotDisturbManager",
            "com.calranor.managers.KeyMenuManager", "com.calranor.managers.LoginManager",
            "com.calranor.managers.Lookup118Manager", "com.calranor.managers.ModuleManager",
            "com.calranor.managers.NotificationManager", "com.calranor.managers.OpeningHoursManager",
            "com.calranor.managers.OutboundNumberManager", "com.calranor.managers.PermissionManager",
            "com.calranor.managers.PhoneNumberManager", "com.calranor.managers.PushNotificationManager",
            "com.calranor.managers.PushSettingsManager", "com.calranor.managers.QueueManager",
            "com.calranor.managers.RecordingManager", "com.calranor.managers.UserManager",
            "com.calranor.managers.VersionManager", "com.calranor.managers.VoicemailDatabaseManager",
            "com.calranor.managers.VoicemailManager", "com.calranor.managers.VoicemailSettingsManager",
            "com.calranor.managers.WithheldNumberManager"};

    @Before
    public void freshProcess() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field f : type.getDeclaredFields()) {
                // Final fields are skipped, since reflection cannot set a static final field even
                // after setAccessible.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == type) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        DashboardUtils.setCurrentUser(null);
        DashboardUtils.setCurrentFeatures(null);
        // The static DatabaseHelper keeps the connection of the first test's database.
        SQLiteDatabase db = DatabaseHelper.getHelper(app()).getWritableDatabase();
        // Names come from sqlite_master, leaving out SQLite's internal tables and
        // android_metadata, so any table the app has is cleared without being listed.
        List<String> tables = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        // Rows are deleted only after the cursor is closed; the schema stays, so the helper needs
        // no recreate.
        for (String table : tables) db.delete(table, null, null);
    }

    /**
     * Signs in (onboarding done) and lets the splash fetch dashboard and user and route, as the app
     * does before a push or a later screen; what the splash started is cleared.
     */
    protected void signInAndLaunch(String... features) {
        signIn(features);
        // Committed before the splash starts, so it reads onboarding as done.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("show_onboard", false).commit();
        start(SplashActivity.class);
        // Waits for both the loaded user and the splash's routing; either alone can come first.
        waitUntil("the splash to fetch the user and route", () -> DashboardUtils.getCurrentUser() != null
                && shadowOf(app()).peekNextStartedActivity() != null);
        // The routed activity and start-up services are discarded; the loop body is empty because
        // getNextStartedService itself removes each intent.
        shadowOf(app()).clearNextStartedActivities();
        while (shadowOf(app()).getNextStartedService() != null) {
            // the splash's start-up services
        }
    }

    /** The next service the app started of this type (earlier ones of other types are skipped), or null. */
    protected Intent nextStartedService(Class<?> type) {
        Intent intent;
        // Consumes the queue: skipped services of other types are gone for later calls, and null
        // means none of this type was started since the last drain.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) return intent;
        }
        return null;
    }

    protected static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails with a message rather than a null pointer when no dialog was shown.
        assertNotNull("no dialog shown", dialog);
        return dialog;
    }

    protected static String text(Dialog dialog) {
        // One string joined with " | ", so assertions can use contains across all of the dialog's
        // visible texts.
        return String.join(" | ", visibleText(dialog.getWindow().getDecorView()));
    }
}

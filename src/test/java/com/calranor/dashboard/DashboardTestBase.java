package com.calranor.dashboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.calranor.dashboard.activities.main.DashboardActivity;
import com.calranor.dashboard.activities.splash.SplashActivity;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.DashboardUtils;
import com.calranor.vvm.AppTest;
import com.calranor.vvm.R;

import org.junit.Before;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Shared steps of the dashboard and settings tests: fresh app singletons, the start as the app does it. */
public abstract class DashboardTestBase extends AppTest {

    private static final String[] SINGLETONS = {"managers.ModuleManager", "managers.UserManager",
            "managers.PhoneNumberManager", "managers.LoginManager", "managers.ContactManager", "managers.VoicemailManager",
            "managers.VoicemailDatabaseManager", "managers.PushSettingsManager", "managers.PermissionManager",
            "managers.VersionManager", "managers.NotificationManager", "managers.QueueManager",
            "managers.DoNotDisturbManager", "dashboard.db.DatabaseHelper"};

    /** The managers and the database helper keep the context and state of an earlier test's app; each test starts with none. */
    @Before
    public void freshSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName("com.calranor." + name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // The app's tables were opened on the earlier test's database; open them on this app's one.
        ((BaseApplication) app()).onCreate();
        DashboardUtils.setCurrentUser(null);
        DashboardUtils.setCurrentFeatures(null);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("show_onboard", false).commit();
    }

    /** Launches the app and follows it to its start screen. */
    protected Activity launch() {
        start(SplashActivity.class);
        return followStartedActivity();
    }

    /** The dashboard tile view at an adapter position, once the grid shows it. */
    protected View tile(Activity dashboard, int position) {
        RecyclerView grid = dashboard.findViewById(R.id.recyclerView);
        waitUntil("tile " + position, () -> grid.findViewHolderForAdapterPosition(position) != null);
        return ((ViewGroup) grid.findViewHolderForAdapterPosition(position).itemView).getChildAt(0);
    }

    protected Intent nextStarted() {
        waitUntil("an activity to be started", () -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    protected static String className(Intent intent) {
        return intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    protected DashboardActivity dashboard(Activity activity) {
        return (DashboardActivity) activity;
    }
}

package com.calranor.dashboard;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calranor.dashboard.db.DatabaseHelper;
import com.calranor.dashboard.utils.DashboardUtils;
import com.calranor.vvm.AppTest;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * AppTest as a fresh process would see it: the app's singletons that keep a context, a cache or
 * the one database connection (DatabaseHelper) start empty, as after a new install.
 */
public abstract class FreshAppTest extends AppTest {

    @Before
    public void freshProcess() throws Exception {
        String[][] singletons = {
                {"com.calranor.managers.LoginManager", "loginManager"},
                {"com.calranor.managers.VersionManager", "versionManager"},
                {"com.calranor.managers.ModuleManager", "moduleManager"},
                {"com.calranor.managers.NotificationManager", "notificationManager"},
                {"com.calranor.managers.PushNotificationManager", "pushNotificationManager"},
                {"com.calranor.dashboard.utils.NotificationHelper", "sInstance"}};
        for (String[] s : singletons) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        DashboardUtils.setCurrentUser(null);
        DashboardUtils.setCurrentFeatures(null);
        // The static DatabaseHelper keeps the connection of the first test's database.
        SQLiteDatabase db = DatabaseHelper.getHelper(app()).getWritableDatabase();
        List<String> tables = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        for (String table : tables) db.delete(table, null, null);
    }

    /** The next service the app started of this type (earlier ones of other types are skipped), or null. */
    protected Intent nextStartedService(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) return intent;
        }
        return null;
    }

    protected static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return dialog;
    }

    protected static String text(Dialog dialog) {
        return String.join(" | ", visibleText(dialog.getWindow().getDecorView()));
    }
}

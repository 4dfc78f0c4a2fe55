/*
 * Shared base for the switchboard tests. Before each test it resets app-wide static state so
 * nothing from an earlier test's application leaks in, and it serves device contacts through a
 * ContentProvider that reads the static CONTACTS list. openSwitchboard signs in, places a call on
 * the backend, runs the test's seed, loads the user and starts StartupActivity. The view helpers
 * find text, list rows and fragments by what is shown on screen. Seed data must be in place before
 * loadUser and before the activity queries the provider.
 */
package com.calranor.switchboard;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calranor.callerhandling.utils.OpeningHoursUtils;
import com.calranor.dashboard.api.User;
import com.calranor.dashboard.db.DatabaseHelper;
import com.calranor.dashboard.utils.DashboardUtils;
import com.calranor.managers.ModuleManager;
import com.calranor.switchboard.activities.main.StartupActivity;
import com.calranor.switchboard.utils.SwitchboardUtils;
import com.calranor.vvm.AppTest;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** Shared set-up of the switchboard tests: fresh app singletons, device contacts and the signed-in user. */
public abstract class SwitchboardTestBase extends AppTest {

    /** Rows of the device's phone contacts: {contactId, name, number}. */
    static final List<String[]> CONTACTS = new ArrayList<>();

    @Before
    public void freshSwitchboardState() throws Exception {
        // CONTACTS is static and shared by every test in the run, so rows left by the previous
        // test are dropped.
        CONTACTS.clear();
        // The database helper is a singleton too: the app's tables are opened again on this test's files.
        setStatic(DatabaseHelper.class, "mInstance", null);
        // onCreate runs again after the helper is cleared, so the app builds its databases afresh.
        app().onCreate();
        // Singletons that keep the Context of an earlier test's application.
        for (String name : new String[]{"ContactManager", "PermissionManager", "QueueManager", "KeyMenuManager",
                "OpeningHoursManager", "PhoneNumberManager", "UserManager", "ModuleManager", "LoginManager"}) {
            // Class.forName throws for a missing name, which fails the whole set-up.
            Class<?> type = Class.forName("com.calranor.managers." + name);
            for (Field f : type.getDeclaredFields()) {
                // Only static fields whose type is the manager class itself are cleared, i.e. the
                // cached instance. The next getInstance then builds one on the current app().
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == type) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Preferences the utility classes took from the first application of the run.
        for (Class<?> type : new Class<?>[]{SwitchboardUtils.class, OpeningHoursUtils.class}) {
            // Both the preferences and the editor are replaced, so reads and writes go to this
            // application's default preferences.
            setStatic(type, "preferences", PreferenceManager.getDefaultSharedPreferences(app()));
            setStatic(type, "editor", PreferenceManager.getDefaultSharedPreferences(app()).edit());
        }
        // The attended-transfer flags are static, so a transfer from an earlier test would
        // otherwise still be followed or stopped here.
        setStatic(SwitchboardUtils.class, "mAttendedTransfer", false);
        setStatic(SwitchboardUtils.class, "runnableStopped", false);
        // Clears the signed-in user and features so each test starts signed out.
        DashboardUtils.setCurrentUser(null);
        DashboardUtils.setCurrentFeatures(null);
        // Registered under "com.android.contacts", so the app's ContactsContract phone queries
        // reach FakeContacts.
        Robolectric.setupContentProvider(FakeContacts.class, "com.android.contacts");
    }

    /**
     * getDeclaredField sees only fields declared on type itself, not inherited ones. An unknown
     * name throws NoSuchFieldException.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected void addContact(String id, String name, String number) {
        // Must happen before the app queries contacts. Repeating the grant for further contacts
        // changes nothing.
        CONTACTS.add(new String[]{id, name, number});
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /** The phone is in a call (SystemUtils.isInCall reads the audio mode). */
    protected void phoneInCall() {
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_CALL);
    }

    /** Loads the user and dashboard as the splash screen does (DashboardUtils then holds the features). */
    protected User loadUser() {
        // A one-element array, because the anonymous listener cannot assign a local variable.
        final User[] loaded = new User[1];
        ModuleManager.getInstance(app()).getUserAndDashboard(new ModuleManager.OnRetrieveModulesListener() {
            @Override
            public void onModulesSet(User user) {
                loaded[0] = user;
            }

            @Override
            public void onModulesError() {
            }

            @Override
            public void onNoTokenFound(User user) {
            }
        }, null);
        // Only onModulesSet fills the result. If the error or no-token callback fires instead,
        // loaded[0] stays null and this keeps waiting.
        waitUntil("the user", () -> loaded[0] != null);
        return loaded[0];
    }

    /** The shown TextView with exactly this text (throws when there is none). */
    protected static TextView textView(View root, String text) {
        TextView found = findText(root, text);
        // The failure message lists every visible text under root, to show what was there instead.
        if (found == null) throw new AssertionError("no view shows \"" + text + "\" in " + visibleText(root));
        return found;
    }

    private static TextView findText(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree, so nothing under it is searched.
        if (view.getVisibility() != View.VISIBLE) return null;
        // The trimmed text must match exactly: "Configure " matches "Configure", but "Configure
        // it" does not.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return (TextView) view;
        }
        // Depth-first in child order; the first match wins.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The other party of the call; stored with its country code, it reads "4523456789".
     */
    static final String CALLER = "23456789";

    /** Signed in with call transfer, a call ongoing on the exchange and on the phone, the switchboard tile opened. */
    protected StartupActivity openSwitchboard() {
        return openSwitchboard(false, () -> { });
    }

    /**
     * attended: the user may also announce a call first (CALLTRANSFER.canTransferAttended); seed runs once the
     * number is signed in and the call set up (it may end it again).
     */
    protected StartupActivity openSwitchboard(boolean attended, Runnable seed) {
        signIn("CALLTRANSFER");
        // The call exists before seed runs, so a seed may change it or end it.
        backend.setCall(PHONE, CALLER, true);
        seed.run();
        // The flag is written back before loadUser, so the features the app loads already carry
        // canTransferAttended.
        if (attended) {
            JsonObject user = backend.get(PHONE, "/user").getAsJsonObject();
            user.getAsJsonObject("features").getAsJsonObject("CALLTRANSFER").addProperty("canTransferAttended", true);
            backend.put(PHONE, "/user", user);
        }
        phoneInCall();
        // Loads the user and dashboard first, so getModuleAction below has the modules to resolve
        // SWITCHBOARD.
        loadUser();
        StartupActivity activity = start(StartupActivity.class,
                ModuleManager.getInstance(app()).getModuleAction(ModuleManager.ModuleEnum.SWITCHBOARD));
        // The can_transfer preference appears once the app has fetched the call state.
        waitUntil("the call state", () -> prefs().contains("can_transfer"));
        // The "In call" bar is awaited only while a call still exists, since seed may have ended
        // it.
        if (backend.get(PHONE, "/call") != null) waitUntil("the call bar", () -> visibleText(activity).contains("In call"));
        return activity;
    }

    protected static <T extends Fragment> T fragment(StartupActivity activity, Class<T> type) {
        // Returns the first attached fragment of the type; subclasses would match too.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the row of the list whose view shows the text. */
    static void tapRow(ListView list, String text) {
        // getView(i, null, list) inflates a fresh row for each index. The row tapped is not the
        // one shown on screen, but performItemClick still reaches the list's listener.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (visibleText(row).contains(text)) {
                // Only the first row that shows the text is tapped.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** A device contacts provider holding CONTACTS; it answers the phone-number queries the app makes. */
    public static class FakeContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor's columns are exactly the requested projection, in the same order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Sorts a copy, so CONTACTS keeps its insertion order.
            List<String[]> rows = new ArrayList<>(CONTACTS);
            // Ordered by name, ignoring case: "anna" comes before "Carl".
            rows.sort((a, b) -> a[1].compareToIgnoreCase(b[1]));
            for (String[] row : rows) {
                // A selection starting with CONTACT_ID is taken as a lookup of the single id in
                // args[0]. Any other selection is ignored and every row is returned.
                if (selection != null && selection.startsWith(Phone.CONTACT_ID) && !row[0].equals(args[0])) continue;
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case Phone.CONTACT_ID: values[i] = row[0]; break;
                        case Phone.DISPLAY_NAME: values[i] = row[1]; break;
                        case Phone.NUMBER: values[i] = row[2]; break;
                        // Every number is reported as a mobile number.
                        case Phone.TYPE: values[i] = String.valueOf(Phone.TYPE_MOBILE); break;
                        // Columns the provider does not know are returned as null.
                        default: values[i] = null;
                    }
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

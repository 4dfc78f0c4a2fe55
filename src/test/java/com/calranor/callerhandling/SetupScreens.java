/*
 * Shared base of the setup tests: it resets app state before each test, fakes audio playback, the
 * microphone and the contacts provider, and offers helpers that act as a user would. A test
 * usually calls openSetup to sign in and open the setup menu, then openEntry to tap into a screen.
 * It then uses findText, row, drag, pickPopupItem, clickDialogButton and recordAndSave on that
 * screen, with waitUntil and waitIdle between steps. The @Before method empties the database,
 * points OpeningHoursUtils at this app's preferences and installs the media and microphone
 * sources; @After removes the microphone source.
 */
package com.calranor.callerhandling;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calranor.callerhandling.activites.main.CallerHandlingMainActivity;
import com.calranor.callerhandling.utils.OpeningHoursUtils;
import com.calranor.dashboard.api.User;
import com.calranor.dashboard.db.DatabaseHelper;
import com.calranor.dashboard.utils.FileUtils;
import com.calranor.managers.ModuleManager;
import com.calranor.vvm.AppTest;
import com.calranor.vvm.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/**
 * Helpers of the setup (caller handling) tests: the setup menu opened as the dashboard's SETUP tile
 * opens it, row, popup-menu and dialog clicks, a recording on the record screen, and the phone's
 * contacts.
 */
public abstract class SetupScreens extends AppTest {
    /**
     * Incremented by the media player shadow's event one millisecond into each playback, and reset
     * to 0 before every test.
     */
    protected int plays;

    @Before
    public void freshSetupState() throws Exception {
        // The app's database helper is a singleton that outlives the test's app: empty its tables,
        // as a fresh install has them (a stale token of an earlier test would be sent first).
        SQLiteDatabase db = DatabaseHelper.getHelper(app()).getWritableDatabase();
        // Lists every table except the android_metadata and sqlite_sequence bookkeeping tables,
        // which are left as they are.
        try (Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('android_metadata', 'sqlite_sequence')", null)) {
            while (tables.moveToNext()) db.delete(tables.getString(0), null, null);
        }
        // OpeningHoursUtils keeps the preferences of the process it was loaded in; a fresh process
        // (this test's app) has its own.
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // Both fields are replaced, the editor taken from the same preferences, so reads and
        // writes through OpeningHoursUtils use one store.
        setStatic(OpeningHoursUtils.class, "preferences", prefs);
        setStatic(OpeningHoursUtils.class, "editor", prefs.edit());
        // The package manager reports a microphone for every test.
        shadowOf(app().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_MICROPHONE, true);
        // Every audio file plays for a second; plays counts the players that got going.
        plays = 0;
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Each source plays for 1000 ms with no preparation delay.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
            // The event fires 1 ms in, so a player counts only once it has actually started
            // playing.
            info.scheduleEventAtOffset(1, (player, shadow) -> plays++);
            return info;
        });
        // A microphone delivers its samples in real time (Robolectric's would fill every buffer at
        // once): 320 bytes per 10 ms read.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // The 10 ms sleep sets the real-time pace; an interrupt ends the read with 0
                    // bytes.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return 0;
                }
                // Hands back at most 320 bytes and writes nothing into the buffer, so the
                // recording grows in length whatever the buffer held.
                return Math.min(sizeInBytes, 320);
            }

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                // Only byte-array reads are served; the other read forms return 0.
                return 0;
            }

            @Override
            public int readInFloatArray(float[] audioData, int offsetInFloats, int sizeInFloats, boolean isBlocking) {
                return 0;
            }

            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                return 0;
            }
        });
    }

    @After
    public void clearSource() {
        // Removes the source so the slow microphone does not carry over to the next test.
        ShadowAudioRecord.clearSource();
    }

    /**
     * Sets a private static field by reflection; the null target works because the field is
     * static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Signs in with the features, lets the app fetch the user, and opens what the SETUP tile opens. */
    protected CallerHandlingMainActivity openSetup(String... features) {
        signIn(features);
        // A one-element array, so the anonymous listener can set a flag that the waitUntil lambda
        // reads.
        final boolean[] loaded = new boolean[1];
        ModuleManager modules = ModuleManager.getInstance(app());
        modules.getUserAndDashboard(new ModuleManager.OnRetrieveModulesListener() {
            @Override
            public void onModulesSet(User user) {
                loaded[0] = true;
            }

            @Override
            public void onModulesError() {
                // A fetch error or a missing token throws instead of setting loaded.
                throw new AssertionError("the user could not be fetched");
            }

            @Override
            public void onNoTokenFound(User user) {
                throw new AssertionError("no token for the user");
            }
        }, null);
        waitUntil("the user", () -> loaded[0]);
        // The intent comes from ModuleManager, so the screen starts with whatever the dashboard's
        // SETUP tile would give it.
        Intent tile = modules.getModuleAction(ModuleManager.ModuleEnum.SETUP);
        return start(CallerHandlingMainActivity.class, tile);
    }

    /** Opens a setup entry by tapping its row (the nearest clickable view) in the setup menu. */
    protected Activity openEntry(CallerHandlingMainActivity setup, int titleRes) {
        // Climbs from the matched label to its first clickable ancestor, since the label itself
        // may not be clickable; the loop stops at the root, whose parent is not a View.
        View view = findText(setup, setup.getString(titleRes));
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        return followStartedActivity();
    }

    /** The shown view whose text is exactly text. */
    protected static TextView findText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collectText(root, text, found);
        // Fails the test when nothing matches; when several views match, the first in depth-first
        // order wins.
        assertTrue("no view shows \"" + text + "\"", !found.isEmpty());
        return found.get(0);
    }

    protected static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    private static void collectText(View view, String text, List<TextView> out) {
        // A view that is not VISIBLE is skipped together with its children, so INVISIBLE or GONE
        // text never matches.
        if (view.getVisibility() != View.VISIBLE) return;
        // Text is compared after trimming, so surrounding spaces do not matter, but case does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectText(group.getChildAt(i), text, out);
        }
    }

    /** The row view of a list showing text. */
    protected static View row(RecyclerView list, String text) {
        // Only the list's attached children are searched, so a row that is not laid out is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            List<TextView> found = new ArrayList<>();
            collectText(child, text, found);
            if (!found.isEmpty()) return child;
        }
        // The error lists what the list does show, to make a near miss easy to see.
        throw new AssertionError("no row shows \"" + text + "\" in " + visibleText(list));
    }

    /**
     * Drags the row at from by its handle onto the row at to (one row further down or up), as a
     * finger on the list does, and lets it drop.
     */
    protected void drag(RecyclerView list, int from, int to, int handleId) {
        // Both rows must be laid out, otherwise findViewHolderForAdapterPosition returns null.
        View item = list.findViewHolderForAdapterPosition(from).itemView;
        View handle = item.findViewById(handleId);
        int[] at = new int[2];
        int[] handleAt = new int[2];
        list.getLocationInWindow(at);
        handle.getLocationInWindow(handleAt);
        // Coordinates are made relative to the list, which receives the events, and are aimed at
        // the centre of the handle.
        float x = handleAt[0] - at[0] + handle.getWidth() / 2f;
        float y = handleAt[1] - at[1] + handle.getHeight() / 2f;
        // dy is the distance between the two rows' tops, then pushed 5 px further in its own
        // direction so the dragged row passes the other's edge; e.g. rows 120 px apart give 125,
        // or -125 when dragging up.
        float dy = list.findViewHolderForAdapterPosition(to).itemView.getTop() - item.getTop();
        dy += Math.signum(dy) * 5;
        long t = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, t, t, x, y);
        // Four moves, 50 ms apart and a quarter of dy each, so the list sees a gradual drag rather
        // than a jump.
        for (int step = 1; step <= 4; step++) touch(list, MotionEvent.ACTION_MOVE, t, t + 50 * step, x, y + dy * step / 4);
        touch(list, MotionEvent.ACTION_UP, t, t + 200, x, y + dy);
        waitIdle();
    }

    private static void touch(View view, int action, long down, long time, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Picks the item with this title in the popup menu shown last. */
    protected void pickPopupItem(String title) {
        // Uses the popup shown last; any earlier popup is ignored.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertNotNull("no popup menu", popup);
        ListView list = findList(popup.getContentView());
        assertNotNull("popup without a list", list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items are matched by their MenuItem title; contentEquals accepts any CharSequence
            // title, not only a String.
            if (item instanceof MenuItem && title.contentEquals(((MenuItem) item).getTitle())) {
                // The click goes through the ListView's item listener; no row view is passed
                // because the listener is given the position and id.
                list.performItemClick(null, i, adapter.getItemId(i));
                waitIdle();
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    private static ListView findList(View view) {
        // Depth-first search for the first ListView under the popup's content.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView list = findList(group.getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /** Taps a button of the dialog shown last. */
    protected void clickDialogButton(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        dialog.findViewById(buttonId).performClick();
        waitIdle();
    }

    /**
     * Records a short message on the record screen and taps save (and "replace" when the screen
     * asks). The screen's timer reposts itself at once while recording, so the looper is stepped
     * task by task until the stop.
     */
    protected void recordAndSave(Activity recorder, boolean confirm) {
        // Permission is granted before the record button, so the screen records instead of asking.
        shadowOf(app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        recorder.findViewById(R.id.fab_record).performClick();
        // The clock is advanced and the looper stepped a fixed number of tasks, because draining
        // it would never end; 200 ms with 50 tasks, then 600 ms with 5, carry the timer through
        // about 0.8 s.
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        for (int i = 0; i < 50; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        // The microphone delivers in real time: some sound is in the file before the stop.
        long end = System.currentTimeMillis() + 10000;
        // Polled every 10 ms against the wall clock, not the shadow clock, because the source
        // sleeps in real time; after 10 s it goes on anyway.
        while (FileUtils.getGreetingFile(app()).length() <= 44 && System.currentTimeMillis() < end) {
            LockSupport.parkNanos(10_000_000);
        }
        recorder.findViewById(R.id.fab_record).performClick();
        waitIdle();
        recorder.findViewById(R.id.fab_save).performClick();
        waitIdle();
        if (confirm) clickDialogButton(R.id.ld_btn_yes);
    }

    /** Runs the service the app last started, as the system would. */
    protected void runStartedService(Class<? extends Service> type) {
        // Takes the next intent from the started-services queue; startCommand(0, 1) runs it with
        // no flags and start id 1.
        Intent intent = shadowOf(app()).getNextStartedService();
        assertNotNull("no service started", intent);
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** The phone's contacts: "name,number,raw contact id" per phone number. */
    protected void setContacts(String... rows) {
        // Static, so any provider instance created afterwards answers with these rows.
        Contacts.rows = rows;
        // Registers the provider under the contacts authority, so contact queries from the app
        // reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
    }

    /** The phone's contacts provider, answering every query with the phone-number rows. */
    public static class Contacts extends ContentProvider {
        static String[] rows = {};
        private static final String[] COLUMNS = {Phone.DISPLAY_NAME, Phone.NUMBER, Phone.NAME_RAW_CONTACT_ID,
                Phone.CONTACT_ID, Phone.TYPE, Phone._ID, Phone.PHOTO_URI};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // With no projection, all of COLUMNS are returned.
            String[] columns = projection != null ? projection : COLUMNS;
            MatrixCursor cursor = new MatrixCursor(columns);
            for (String line : rows) {
                String[] f = line.split(",");
                // Name and number come from the input, the raw contact id is reused as contact id
                // and _ID, type is 2 and there is no photo; e.g. "Sales,4512345678,7" gives 7 for
                // all three ids.
                String[] all = {f[0], f[1], f[2], f[2], "2", f[2], null};
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // Each requested column is looked up in COLUMNS, and any unknown column gets
                    // null.
                    int at = Arrays.asList(COLUMNS).indexOf(columns[i]);
                    row[i] = at < 0 ? null : all[at];
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returns true so the provider counts as successfully created.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing; the rows come only from setContacts.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}

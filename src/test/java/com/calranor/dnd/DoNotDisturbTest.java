/*
 * Tests the do-not-disturb screens end to end: the period list, adding the next hour, and
 * extending or deleting a period from its row menu. It also covers planning and editing periods
 * with the wheel dialog and adding one from a device calendar event. Periods live on the backend
 * under DND; tests seed them with addEntry, act through views and popups, then read back the
 * backend entries and the visible text. Setup resets the app's singletons and pins the default
 * time zone, so times built with Calendar match the hours on the wheels. CalendarStub, a
 * ContentProvider over an SQLite table, serves the calendar events.
 */
package com.calranor.dnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calranor.callerhandling.views.WheelPicker;
import com.calranor.dashboard.db.DatabaseHelper;
import com.calranor.dnd.activities.from_calendar.FromCalendarActivity;
import com.calranor.dnd.activities.main.DoNotDisturbMainActivity;
import com.calranor.dnd.activities.new_period.NewPeriodActivity;
import com.calranor.managers.DoNotDisturbManager;
import com.calranor.managers.LoginManager;
import com.calranor.managers.ModuleManager;
import com.calranor.managers.PermissionManager;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.managers.QueueManager;
import com.calranor.managers.UserManager;
import com.calranor.managers.WithheldNumberManager;
import com.calranor.managers.ModuleManager.ModuleEnum;
import com.calranor.vvm.AppTest;
import com.calranor.vvm.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Instant;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** Do-not-disturb periods: the list, next hour, +1 hour/delete, plan/edit, from calendar. */
public class DoNotDisturbTest extends AppTest {
    /**
     * Backend path holding the number's periods as a JSON array of objects with begin, end,
     * allDay, title and description.
     */
    private static final String DND = "/do-not-disturb/entries";
    /**
     * One hour in milliseconds, used for period lengths and, as 24 * HOUR, for shifting times by
     * whole days.
     */
    private static final long HOUR = 3600000L;
    /**
     * The JVM default zone from before the test, put back by restoreZone.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        // freshApp runs before signIn, so the sign-in lands in a newly created app and its
        // databases.
        freshApp();
        // A Danish phone: PeriodDialog reads its wheels as CET.
        zone = TimeZone.getDefault();
        // Set after the old zone is saved and before any time is computed. tomorrowAt and dec31At
        // use the default zone, so their hours match the wheel hours.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Copenhagen"));
        signIn("DONOTDISTURB");
    }

    @After
    public void restoreZone() {
        // Restores the JVM-wide default so this zone does not carry over into later tests.
        TimeZone.setDefault(zone);
    }

    /**
     * The app's managers and its database helper keep the first test's app (its context and database); each
     * test starts them afresh and lets the app open its databases again.
     */
    public static void freshApp() {
        // For each listed class, every static field of the class's own type is taken as its
        // singleton holder. The DatabaseHelper instance is closed first, then every holder is set
        // to null.
        for (Class<?> type : new Class<?>[]{DatabaseHelper.class, DoNotDisturbManager.class, PermissionManager.class, PhoneNumberManager.class,
                LoginManager.class, ModuleManager.class, UserManager.class, QueueManager.class, WithheldNumberManager.class}) {
            for (Field f : type.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == type) {
                    try {
                        f.setAccessible(true);
                        if (f.get(null) instanceof DatabaseHelper) ((DatabaseHelper) f.get(null)).close();
                        f.set(null, null);
                    } catch (IllegalAccessException e) {
                        // An inaccessible field would leave an old singleton in place, so the test
                        // fails at once instead.
                        throw new AssertionError(e);
                    }
                }
            }
        }
        // Running the application's onCreate again after the holders are cleared lets the app
        // create its managers and open its databases anew.
        RuntimeEnvironment.getApplication().onCreate();
    }

    // ---- tests ----

    @Test
    public void viewPeriods_sortedByStart_afterCalendarAccessIsGranted() {
        // The periods are added in reverse order, so the list order can only come from their start
        // times.
        addEntry("Later", tomorrowAt(15), tomorrowAt(16));
        addEntry("Earlier", tomorrowAt(9), tomorrowAt(10));

        // The screen is started without calendar permission, unlike in openDnd, so the permission
        // request path runs.
        Activity dnd = start(DoNotDisturbMainActivity.class, tileIntent());
        // The screen asks for calendar access and loads the list once it is granted.
        ShadowActivity.PermissionsRequest request = shadowOf(dnd).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CALENDAR, request.requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR);
        // Robolectric shows no permission dialog. The test grants the permission in the shadow and
        // then calls onRequestPermissionsResult by hand, as if the user had accepted.
        dnd.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        waitUntil("the periods", () -> visibleText(dnd).contains("Later"));
        List<String> text = visibleText(dnd);
        assertTrue(text.contains("Current periods"));
        // Earlier sits above Later in the collected visible text, which shows the list sorts by
        // begin.
        assertTrue(text.indexOf("Earlier") < text.indexOf("Later"));
    }

    @Test
    public void addNextHour() {
        Activity dnd = openDnd();
        assertTrue(visibleText(dnd).contains(app().getString(R.string.layout_dnd_empty_state)));

        // Captured before the tap, so the new period's begin can be checked to lie within a minute
        // of now.
        long before = System.currentTimeMillis();
        addDialogOption(dnd, R.id.nextHour);

        waitUntil("the entry on the server", () -> entries().size() == 1);
        JsonObject entry = entries().get(0).getAsJsonObject();
        assertEquals("The next hour", entry.get("title").getAsString());
        long begin = millis(entry, "begin");
        assertTrue(Math.abs(begin - before) < 60000);
        // The next hour lasts exactly one hour from its begin: a begin at 14:07:30 gives an end at
        // 15:07:30.
        assertEquals(HOUR, millis(entry, "end") - begin);
        waitUntil("the row", () -> visibleText(dnd).contains("The next hour"));
        assertFalse(visibleText(dnd).contains(app().getString(R.string.layout_dnd_empty_state)));
    }

    @Test
    public void addOneHour() {
        addEntry("Meeting", tomorrowAt(10), tomorrowAt(11));
        Activity dnd = openDnd();

        // Plus one hour moves only the end: the 10 to 11 period becomes 10 to 12, with the same
        // begin and title.
        rowMenu(dnd, "Meeting", R.id.plus_one_hour);

        waitUntil("the longer period", () -> millis(entries().get(0).getAsJsonObject(), "end") == tomorrowAt(12));
        assertEquals(tomorrowAt(10), millis(entries().get(0).getAsJsonObject(), "begin"));
        assertTrue(visibleText(dnd).contains("Meeting"));
    }

    @Test
    public void deletePeriod_onlyAfterConfirmation() {
        addEntry("Meeting", tomorrowAt(10), tomorrowAt(11));
        Activity dnd = openDnd();

        rowMenu(dnd, "Meeting", R.id.delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(visibleText(confirm.getWindow().getDecorView()).contains("Do you want to delete Meeting?"));
        // Cancel leaves both the server and the list unchanged. The second round confirms, and the
        // empty-state text returns.
        confirm.findViewById(R.id.ld_btn_neutral).performClick(); // Cancel
        waitIdle();
        assertEquals(1, entries().size());
        assertTrue(visibleText(dnd).contains("Meeting"));

        rowMenu(dnd, "Meeting", R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.ld_btn_yes).performClick();

        waitUntil("the period to go", () -> entries().size() == 0);
        waitIdle();
        assertFalse(visibleText(dnd).contains("Meeting"));
        assertTrue(visibleText(dnd).contains(app().getString(R.string.layout_dnd_empty_state)));
    }

    @Test
    public void planNewPeriod() {
        Activity dnd = openDnd();
        addDialogOption(dnd, R.id.planPeriod);
        Activity plan = followStartedActivity();
        assertTrue(plan instanceof NewPeriodActivity);

        // Saving at once keeps the defaults: no title, begin on the current hour, end within five
        // seconds of one hour later. The minute check on epoch milliseconds works because this
        // zone's offset is whole hours: begin at 14:00 local gives minute 0.
        plan.findViewById(R.id.save_button).performClick();

        assertTrue(plan.isFinishing());
        waitUntil("the period on the server", () -> entries().size() == 1);
        JsonObject entry = entries().get(0).getAsJsonObject();
        assertEquals("(No title)", entry.get("title").getAsString());
        long begin = millis(entry, "begin");
        // From this hour to the next.
        assertEquals(0, (begin / 60000) % 60);
        assertTrue(Math.abs(millis(entry, "end") - begin - HOUR) < 5000);
        waitUntil("the row", () -> visibleText(dnd).contains("(No title)"));
    }

    @Test
    public void editPeriod_endBeforeStartIsRejected() {
        addEntry("Meeting", tomorrowAt(10), tomorrowAt(11));
        Activity dnd = openDnd();
        row(dnd, "Meeting").performClick();
        Activity edit = followStartedActivity();
        assertTrue(edit instanceof NewPeriodActivity);

        // Wheel position 8 puts the end before the 10:00 start. Save is refused with a toast, the
        // screen stays open, and the server end stays at 11:00.
        pickEndHour(edit, 8);
        edit.findViewById(R.id.save_button).performClick();
        waitIdle();
        assertEquals("The end must be after the start.", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals(tomorrowAt(11), millis(entries().get(0).getAsJsonObject(), "end"));

        // Position 12 puts the end after the start, so the save goes through and the screen
        // finishes.
        pickEndHour(edit, 12);
        edit.findViewById(R.id.save_button).performClick();

        assertTrue(edit.isFinishing());
        // The wheels give the minute; PeriodDialog keeps the seconds of the moment it was opened.
        waitUntil("the new end on the server", () -> millis(entries().get(0).getAsJsonObject(), "end") / 60000 == tomorrowAt(12) / 60000);
        JsonObject entry = entries().get(0).getAsJsonObject();
        assertEquals("Meeting", entry.get("title").getAsString());
        assertEquals(tomorrowAt(10), millis(entry, "begin"));
        // Editing changes the period in place: there is still one entry, with the same title and
        // begin.
        assertEquals(1, entries().size());
    }

    @Test
    public void addFromCalendarEvent() {
        // Registers CalendarStub under the calendar authority, so both the inserts below and the
        // app's calendar queries reach its table.
        Robolectric.setupContentProvider(CalendarStub.class, CalendarContract.AUTHORITY);
        // Two hours ahead keeps the event in the future whatever hour the test runs at.
        long soon = System.currentTimeMillis() + 2 * HOUR;
        insertEvent("Dentist", soon, soon + HOUR);
        // A later day's event, listed under its own day.
        long begin = tomorrowAt(12) + 24 * HOUR;
        // begin is noon on the day after tomorrow.
        insertEvent("Lunch", begin, begin + HOUR);
        // Events more than 30 days ahead are not offered.
        insertEvent("Holiday", soon + 40 * 24 * HOUR, soon + 41 * 24 * HOUR);
        Activity dnd = openDnd();

        addDialogOption(dnd, R.id.addFromCalendar);
        Activity calendar = followStartedActivity();
        assertTrue(calendar instanceof FromCalendarActivity);
        waitUntil("the events", () -> visibleText(calendar).contains("Lunch"));
        List<String> text = visibleText(calendar);
        assertTrue(text.indexOf("Dentist") < text.indexOf("Lunch"));
        assertFalse(text.contains("Holiday"));

        // Rows are tagged with the event's index among the offered events. Tag 1 is Lunch, the
        // second event after Dentist.
        View lunch = calendar.getWindow().getDecorView().findViewWithTag("1");
        assertEquals("Lunch", ((TextView) lunch.findViewById(R.id.title)).getText().toString());
        // Tapping the event closes the picker and adds a period with the event's title and its
        // exact begin and end.
        lunch.performClick();

        assertTrue(calendar.isFinishing());
        waitUntil("the period on the server", () -> entries().size() == 1);
        JsonObject entry = entries().get(0).getAsJsonObject();
        assertEquals("Lunch", entry.get("title").getAsString());
        assertEquals(begin, millis(entry, "begin"));
        assertEquals(begin + HOUR, millis(entry, "end"));
        waitUntil("the row", () -> visibleText(dnd).contains("Lunch"));
    }

    @Test
    public void editPeriodOnNewYearsEve_staysInThisYear() {
        // 31 December is always on the day wheel (its first day when today is 31 December).
        addEntry("Eve", dec31At(10), dec31At(11));
        Activity dnd = openDnd();
        row(dnd, "Eve").performClick();
        Activity edit = followStartedActivity();

        // Only the end changes, to 12:00 on the same last day of the year. The save must be
        // accepted, and the begin must not move to another year.
        pickEndHour(edit, 12);
        edit.findViewById(R.id.save_button).performClick();

        waitIdle();
        // The latest toast is put in the failure message, so a refused save shows its reason.
        assertTrue("refused: " + ShadowToast.getTextOfLatestToast(), edit.isFinishing());
        waitUntil("the new end on the server", () -> millis(entries().get(0).getAsJsonObject(), "end") / 60000 == dec31At(12) / 60000);
        assertEquals(dec31At(10), millis(entries().get(0).getAsJsonObject(), "begin"));
    }

    @Test
    public void addFromCalendar_afterScrollingDown_addsTheTappedEvent() {
        Robolectric.setupContentProvider(CalendarStub.class, CalendarContract.AUTHORITY);
        // Twenty daily events, E0 to E19, each from noon to 13:00 starting tomorrow: more than fit
        // on screen.
        for (int k = 0; k < 20; k++) {
            insertEvent("E" + k, tomorrowAt(12) + k * 24 * HOUR, tomorrowAt(13) + k * 24 * HOUR);
        }
        Activity dnd = openDnd();
        addDialogOption(dnd, R.id.addFromCalendar);
        Activity calendar = followStartedActivity();
        RecyclerView list = calendar.findViewById(R.id.recyclerView);
        // The adapter counts more items than the 20 events, so positions differ from event
        // indexes; that is why the row is found by its tag.
        waitUntil("the events", () -> list.getAdapter().getItemCount() > 20);

        // Scroll to the last position and let layout run, so the row tagged 19 is bound before it
        // is searched for.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitIdle();
        View last = calendar.getWindow().getDecorView().findViewWithTag("19");
        assertEquals("E19", ((TextView) last.findViewById(R.id.title)).getText().toString());
        last.performClick();

        // The added period must be the tapped event, E19.
        waitUntil("the period on the server", () -> entries().size() == 1);
        assertEquals("E19", entries().get(0).getAsJsonObject().get("title").getAsString());
    }

    @Test
    public void periodsLoad_afterAProcessDiedDuringAnUpdate() {
        // A process killed while an update was in flight left its flag behind; the next process starts.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("updating_entries", true).commit();
        // freshApp runs after the flag is written, so the new app instance starts with
        // updating_entries still true.
        freshApp();
        addEntry("Meeting", tomorrowAt(10), tomorrowAt(11));

        Activity dnd = openDnd();

        // row waits for the seeded period to appear, so a list held back by the stale flag fails
        // here.
        assertNotNull(row(dnd, "Meeting"));
    }

    // ---- rules and error paths ----

    @Test
    public void extendingAPeriodGoneFromTheServer_showsAnErrorAndTheServerList() {
        addEntry("Meeting", tomorrowAt(10), tomorrowAt(11));
        Activity dnd = openDnd();
        // Deleted elsewhere meanwhile.
        backend.put(PHONE, DND, new JsonArray());

        // Extending a period the server no longer has fails. The app shows the retry error and
        // reloads, so the row disappears and the manager's entries are empty too.
        rowMenu(dnd, "Meeting", R.id.plus_one_hour);

        waitUntil("the error", () -> app().getString(R.string.error_occurred_try_again).equals(ShadowToast.getTextOfLatestToast()));
        waitUntil("the reload", () -> !visibleText(dnd).contains("Meeting"));
        assertEquals(0, entries().size());
        assertEquals(0, DoNotDisturbManager.getInstance(app()).getEntries().size());
    }

    // ---- helpers ----

    private Intent tileIntent() {
        // The intent ModuleManager gives for the do-not-disturb module, used to start the screen
        // the way its tile does.
        return ModuleManager.getInstance(app()).getModuleAction(ModuleEnum.DONOTDISTURB);
    }

    /**
     * Grants calendar access first so no permission request interrupts. It then waits until the
     * manager's entries are non-null, meaning a first load finished, and idles again so the rows
     * are drawn.
     */
    private Activity openDnd() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR);
        Activity dnd = start(DoNotDisturbMainActivity.class, tileIntent());
        waitIdle();
        waitUntil("the list to load", () -> DoNotDisturbManager.getInstance(app()).getEntries() != null);
        waitIdle();
        return dnd;
    }

    /**
     * Taps the add button, then the chosen option in the dialog it shows; the dialog must be
     * showing before the choice and closed after it.
     */
    private void addDialogOption(Activity dnd, int option) {
        dnd.findViewById(R.id.fabAdd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(option).performClick();
        assertFalse(dialog.isShowing());
        waitIdle();
    }

    /**
     * Waits for the row to appear, then looks it up again, because the lambda's result is not
     * kept.
     */
    private View row(Activity dnd, String title) {
        waitUntil("row " + title, () -> findRow(dnd.findViewById(R.id.recyclerView), title) != null);
        return findRow(dnd.findViewById(R.id.recyclerView), title);
    }

    /**
     * Only children with both a matching title and a more button count, so other views with the
     * same text are skipped. Returns null when no such row is laid out.
     */
    private static View findRow(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView text = child.findViewById(R.id.title);
            if (text != null && title.contentEquals(text.getText()) && child.findViewById(R.id.more_button) != null) {
                return child;
            }
        }
        return null;
    }

    /** Opens the row's "more" menu and picks the item, as a tap on the popup list would. */
    private void rowMenu(Activity dnd, String title, int itemId) {
        // The popup's content is a ListView of MenuItems. The item whose id matches is clicked by
        // its position; an id not in the menu fails the test.
        row(dnd, title).findViewById(R.id.more_button).performClick();
        waitIdle();
        ListView menu = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
                waitIdle();
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    /**
     * Opens the end row's dialog and sets the wheel second_wheel_left to the given position, which
     * the tests read as the hour. The positive button then applies it.
     */
    private void pickEndHour(Activity edit, int hour) {
        edit.findViewById(R.id.end_row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelPicker) dialog.findViewById(R.id.second_wheel_left)).setSelectedItemPosition(hour);
        dialog.findViewById(R.id.ld_btn_positive).performClick();
        waitIdle();
    }

    /**
     * Seeds a period straight on the backend, with ISO-formatted begin and end, allDay false and
     * an empty description.
     */
    private void addEntry(String title, long begin, long end) {
        JsonObject entry = new JsonObject();
        entry.addProperty("begin", com.calranor.backend.BackendStandIn.iso(begin));
        entry.addProperty("end", com.calranor.backend.BackendStandIn.iso(end));
        entry.addProperty("allDay", false);
        entry.addProperty("title", title);
        entry.addProperty("description", "");
        backend.add(PHONE, DND, entry);
    }

    private JsonArray entries() {
        return backend.get(PHONE, DND).getAsJsonArray();
    }

    /**
     * Parses the field's ISO instant text to epoch milliseconds; text that is not an instant makes
     * Instant.parse throw.
     */
    private static long millis(JsonObject entry, String field) {
        return Instant.parse(entry.get(field).getAsString()).toEpochMilli();
    }

    /**
     * Tomorrow at the given hour, on the hour, in the default zone. Adding to DAY_OF_YEAR rolls
     * over month and year ends, so on the year's last day it gives the first day of the next year.
     */
    private static long tomorrowAt(int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * The current year's last day at the given hour in the default zone, even when that moment has
     * already passed.
     */
    private static long dec31At(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), Calendar.DECEMBER, 31, hour, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Inserts through the ContentResolver, so the event reaches CalendarStub only after
     * setupContentProvider; a null result URI fails the test.
     */
    private void insertEvent(String title, long begin, long end) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, begin);
        values.put(CalendarContract.Events.DTEND, end);
        values.put(CalendarContract.Events.ALL_DAY, 0);
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        assertNotNull(app().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values));
    }

    /**
     * The device calendar for the test: events inserted through the ContentResolver, served back as the
     * instances of calendar 1 ("Personal").
     */
    public static class CalendarStub extends ContentProvider {
        /**
         * An in-memory database, since create(null) opens no file; each provider instance starts
         * with an empty table.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Columns carry the Instances names the app reads. begin and end are quoted because
            // both are SQL keywords.
            db.execSQL("CREATE TABLE instances (_id INTEGER PRIMARY KEY, title TEXT, description TEXT, \"begin\" INTEGER,"
                    + " \"end\" INTEGER, allDay INTEGER, calendar_id INTEGER, calendar_displayName TEXT,"
                    + " calendar_color INTEGER, visible INTEGER)");
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Copies the event fields into a single instance row and adds the fixed calendar name,
            // color and visible flag. One event becomes exactly one instance, with no recurrence.
            ContentValues row = new ContentValues();
            row.put("title", values.getAsString(CalendarContract.Events.TITLE));
            row.put("description", values.getAsString(CalendarContract.Events.DESCRIPTION));
            row.put("begin", values.getAsLong(CalendarContract.Events.DTSTART));
            row.put("end", values.getAsLong(CalendarContract.Events.DTEND));
            row.put("allDay", values.getAsInteger(CalendarContract.Events.ALL_DAY));
            row.put("calendar_id", values.getAsLong(CalendarContract.Events.CALENDAR_ID));
            row.put("calendar_displayName", "Personal");
            row.put("calendar_color", 0x336699);
            row.put("visible", 1);
            long id = db.insert("instances", null, row);
            // Notifies observers of the insert URI, so a screen watching calendar changes can
            // reload.
            getContext().getContentResolver().notifyChange(uri, null);
            return Uri.withAppendedPath(CalendarContract.Events.CONTENT_URI, String.valueOf(id));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every URI is served from the one table, with projection, selection, arguments and
            // sort passed through unchanged.
            return db.query("instances", projection, selection, args, null, null, sort);
        }

        /**
         * getType, delete and update are not used by these tests: they return no MIME type and
         * change no rows.
         */
        @Override
        public String getType(Uri uri) {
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

/*
 * Base for Robolectric tests of the call-recordings screens. Before each test it resets the
 * manager singletons and database tables, skips onboarding, and registers the playback and
 * Bluetooth services so a bind returns their real binders. Tests then sign in with
 * signInWithRecordings, seed recordings on the fake backend with addRecording, and open the list
 * and one conversation with openConversations and openConversation. The view helpers walk the view
 * tree directly and call waitIdle after each action, so queued work has run before any assertion.
 */
package com.calranor.storage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calranor.dashboard.db.DatabaseHelper;
import com.calranor.dashboard.utils.DashboardUtils;
import com.calranor.managers.ModuleManager;
import com.calranor.storage.activities.recordings.ConversationsActivity;
import com.calranor.storage.activities.recordings.SpecificConversationActivity;
import com.calranor.vvm.AppTest;
import com.calranor.vvm.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import android.content.ComponentName;
import com.calranor.vvm.services.AudioPlaybackService;
import com.calranor.vvm.services.BluetoothService;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** Call recordings: the user and modules loaded as the app does, the module opened as its tile does. */
public abstract class RecordingsAppTest extends AppTest {
    static final String ANNA = "4587654321";
    static final String ANNA_NAME = "Anna Berg";
    /**
     * Both start times use the ISO-8601 UTC form that Instant.parse in addRecording accepts; a
     * string without the Z suffix would make it throw.
     */
    static final String MARCH_2 = "2026-03-02T10:00:00.000Z";
    static final String MARCH_1 = "2026-03-01T09:00:00.000Z";

    /** The app's singletons keep the context and database of the test that made them: made anew here. */
    @Before
    public void freshSingletons() throws Exception {
        // Each name is resolved under com.calranor.managers by reflection, and a misspelt name
        // fails setup with ClassNotFoundException.
        for (String name : new String[]{"ConversationManager", "RecordingManager", "Lookup118Manager",
                "ContactManager", "AudioPlayerManager", "PermissionManager", "ModuleManager", "UserManager",
                "PhoneNumberManager", "LoginManager"}) {
            Class<?> type = Class.forName("com.calranor.managers." + name);
            for (Field f : type.getDeclaredFields()) {
                // Only static fields whose declared type is the class itself are cleared, which is
                // the held instance; constants and other statics keep their values.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == type) {
                    f.setAccessible(true);
                    // The null receiver is allowed because the field is static.
                    f.set(null, null);
                }
            }
        }
        // DatabaseHelper is a singleton too: the tables of the test before are emptied.
        android.database.sqlite.SQLiteDatabase db = DatabaseHelper.getHelper(app()).getWritableDatabase();
        // Every table except the Android and SQLite bookkeeping ones is listed. Rows are deleted
        // rather than tables dropped, so the schema the helper created stays in place.
        try (android.database.Cursor tables = db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null)) {
            while (tables.moveToNext()) db.delete("\"" + tables.getString(0) + "\"", null, null);
        }
        // Clears the user and feature set that DashboardUtils holds statically, so signing in
        // starts from nothing.
        DashboardUtils.setCurrentUser(null);
        DashboardUtils.setCurrentFeatures(null);
        // commit writes synchronously, so the flag is stored before the first activity reads
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("show_onboard", false).commit();
        // The device's part: binding the playback and Bluetooth services hands over their binders,
        // and the media player knows the length of what it is given.
        bindable(Robolectric.buildService(AudioPlaybackService.class).create().get());
        bindable(Robolectric.buildService(BluetoothService.class).create().get());
        // Every data source reports a 65000 ms duration with a 10 ms preparation delay, whatever
        // audio bytes a recording holds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 10));
    }

    /**
     * Registers the service's own binder with the shadow application, so binding an intent for
     * that service class connects to this instance instead of failing.
     */
    private void bindable(android.app.Service service) {
        Intent intent = new Intent(app(), service.getClass());
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app(), service.getClass()), service.onBind(intent));
    }

    /** Signs in with call recording and the 118 look-up, and loads user and dashboard as the splash does. */
    void signInWithRecordings() {
        // Feature codes for call recording and the 118 look-up.
        signIn("CALLRECORDING", "LOOKUP");
        // Gives the fake backend a dashboard with the callRecording tile, so ModuleManager has the
        // module that openConversations asks for.
        backend.setDashboardTiles(PHONE, false, "callRecording");
        boolean[] done = {false};
        // A one-element array acts as the flag because the anonymous listener can only capture
        // effectively final locals. The error callbacks throw, which fails the test.
        ModuleManager.getInstance(app()).getUserAndDashboard(new ModuleManager.OnRetrieveModulesListener() {
            @Override public void onModulesSet(com.calranor.dashboard.api.User user) { done[0] = true; }
            @Override public void onModulesError() { throw new AssertionError("modules error"); }
            @Override public void onNoTokenFound(com.calranor.dashboard.api.User user) { throw new AssertionError("no token"); }
        }, null);
        waitUntil("user and dashboard", () -> done[0]);
    }

    String addRecording(String other, String start, int seconds, boolean incoming, boolean locked, byte[] audio) {
        // The end is the start plus the duration. For example, a start at 09:00:00.000Z with 65
        // seconds gives 09:01:05Z, because Instant.toString drops a zero fraction.
        String end = java.time.Instant.parse(start).plusSeconds(seconds).toString();
        // The first argument is always PHONE. An incoming call has the other number as caller and
        // the test phone as callee, and an outgoing call swaps them.
        return incoming ? backend.addRecording(PHONE, other, PHONE, start, end, locked, audio)
                : backend.addRecording(PHONE, PHONE, other, start, end, locked, audio);
    }

    /** Opens the module as its dashboard tile does. */
    ConversationsActivity openConversations() {
        // Uses the intent ModuleManager builds for the tile, so the activity receives the same
        // extras as in real use.
        Intent intent = ModuleManager.getInstance(app()).getModuleAction(ModuleManager.ModuleEnum.CONVERSATIONS);
        return start(ConversationsActivity.class, intent);
    }

    /** Taps the conversation row showing this text and follows to the recordings screen. */
    SpecificConversationActivity openConversation(Activity conversations, String rowText) {
        // The rows fill in after the activity starts, so the text is awaited before it is looked
        // up and clicked.
        waitUntil("row " + rowText, () -> findText(conversations.getWindow().getDecorView(), rowText) != null);
        click(findText(conversations.getWindow().getDecorView(), rowText));
        // The cast throws ClassCastException if the click started any other screen.
        SpecificConversationActivity screen = (SpecificConversationActivity) followStartedActivity();
        // Returns only once at least one recording row is bound.
        waitUntil("recordings", () -> !recordingRows(screen).isEmpty());
        return screen;
    }

    /** The recording rows on screen (the tappable part of each), top to bottom. */
    static List<View> recordingRows(Activity screen) {
        // Only the children the RecyclerView has currently laid out are seen; items scrolled off
        // screen are not included.
        RecyclerView list = screen.findViewById(R.id.specific_conversation_recyclerview);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without this id are skipped.
            View row = list.getChildAt(i).findViewById(R.id.linearLayout);
            if (row != null) rows.add(row);
        }
        return rows;
    }

    /**
     * Climbs to the RecyclerView's direct child, the whole item view. The row must sit inside a
     * RecyclerView; otherwise the climb reaches a non-View parent and the cast throws.
     */
    static View rowRoot(View row) {
        View v = row;
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Opens the row's "more" menu and picks the entry with this title; returns the titles the menu showed. */
    List<String> pickFromMenu(View row, String title) {
        // The menu button belongs to the item root, not to the tappable part that recordingRows
        // returns.
        rowRoot(row).findViewById(R.id.buttons).performClick();
        waitIdle();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        List<String> titles = new ArrayList<>();
        int picked = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The popup's adapter items are treated as MenuItems, and their titles are collected
            // in display order.
            String t = String.valueOf(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle());
            titles.add(t);
            if (t.equals(title)) picked = i;
        }
        // A null title only collects the titles and dismisses the popup. A missing title fails and
        // names what was offered. If two entries share a title, the later one is clicked.
        if (title != null) {
            if (picked < 0) throw new AssertionError("no menu entry " + title + " in " + titles);
            list.performItemClick(null, picked, list.getAdapter().getItemId(picked));
        } else {
            popup.dismiss();
        }
        waitIdle();
        return titles;
    }

    /**
     * Depth-first search that returns the first ListView found, or null.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    static TextView findText(View root, String text) {
        // Hidden or gone subtrees are pruned, and the whole text must match exactly, not as a
        // substring.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Clicks the view, or the nearest parent that listens for clicks. */
    void click(View view) {
        View v = view;
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        waitIdle();
    }

    /** What the end of a pull gesture does: the layout's refresh listener, as the app set it. */
    void pullToRefresh(android.support.v4.widget.SwipeRefreshLayout swipe) {
        // The support SwipeRefreshLayout keeps its listener in a private field, so reflection
        // fetches the one the app registered.
        android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener listener =
                org.robolectric.util.ReflectionHelpers.getField(swipe, "mListener");
        // Setting refreshing first mirrors a real pull, so the app's listener finds the spinner on
        // and can turn it off.
        swipe.setRefreshing(true);
        listener.onRefresh();
        waitIdle();
    }

    String string(int id, Object... args) {
        // Formats the resource string with args, as String.format would.
        return app().getString(id, args);
    }
}

package com.calranor.voicemail;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.calranor.dashboard.activities.splash.SplashActivity;
import com.calranor.dashboard.db.DatabaseHelper;
import com.calranor.dashboard.utils.DashboardUtils;
import com.calranor.dashboard.utils.SnackbarUtils;
import com.calranor.vvm.AppTest;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.main.VoicemailMainActivity;
import com.calranor.vvm.services.AudioPlaybackService;
import com.calranor.vvm.services.BluetoothService;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Voicemail tests: a fresh app state per test, the device's part (binding the app's own services, the media
 * player, network callbacks) and view helpers.
 */
abstract class VoicemailTestBase extends AppTest {
    protected static final String ANNA = "87654321";
    protected static final String BO = "22334455";
    protected AudioPlaybackService playback;
    private static final String[] SINGLETONS = {"managers.UserManager", "managers.ContactManager",
            "managers.PhoneNumberManager", "managers.VersionManager", "managers.VoicemailDatabaseManager",
            "managers.AudioPlayerManager", "managers.Lookup118Manager", "managers.NotificationManager",
            "managers.PushSettingsManager", "managers.VoicemailSettingsManager", "managers.VoicemailManager",
            "managers.ModuleManager", "managers.PermissionManager", "bulkactions.BulkActionManager",
            "dashboard.utils.NotificationHelper"};

    @Before
    public void freshAppAndDevice() throws Exception {
        // The app's singletons outlive a test's app (they keep its context, caches and prefs): once the
        // last test's background work is done, they start afresh on this test's app.
        settle();
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName("com.calranor." + name);
            for (Field f : type.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == type) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
            type.getMethod("getInstance", Context.class).invoke(null, app());
        }
        SnackbarUtils.setSnackbar(null);
        // So does the support library's FileProvider, with the first test's cache directory as its root.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        DashboardUtils.setCurrentUser(null);
        DashboardUtils.setCurrentFeatures(null);
        // The app's database helper is a static singleton that outlives a test's app: empty its tables.
        SQLiteDatabase db = DatabaseHelper.getHelper(app()).getWritableDatabase();
        try (Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null)) {
            while (tables.moveToNext()) db.delete(tables.getString(0), null, null);
        }
        playback = bind(AudioPlaybackService.class);
        bind(BluetoothService.class);
        // The device's media player: every data source (the cached voicemail file) plays 42 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(42000, 0));
        prefs().edit().putBoolean("show_onboard", false).putBoolean("has_seen_push_popup", true).commit();
    }

    /** Waits until no app task runs in the background and the main looper has nothing left to do. */
    private static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 3000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    protected <T extends Service> T bind(Class<T> type) {
        T service = Robolectric.buildService(type).create().get();
        Intent intent = new Intent(app(), type);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app(), type),
                service.onBind(intent));
        return service;
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Signs in a voicemail-only user with the 118 lookup and starts the app: voicemail is its start screen. */
    protected VoicemailMainActivity openVoicemail() {
        signIn("VOICEMAIL", "LOOKUP");
        start(SplashActivity.class);
        return (VoicemailMainActivity) followStartedActivity();
    }

    /** The state the server holds for the voicemail, or null when it has none with that id. */
    protected static String state(String id) {
        for (JsonElement m : backend.get(PHONE, "/voicemail/messages").getAsJsonObject().getAsJsonArray("messages")) {
            if (m.getAsJsonObject().get("id").getAsString().equals(id)) return m.getAsJsonObject().get("state").getAsString();
        }
        return null;
    }

    protected void flatLayout() {
        prefs().edit().putBoolean("threaded_voicemail_layout", false).commit();
    }

    protected void waitShown(Activity a, String text) {
        try {
            waitUntil(text, () -> visibleText(a).contains(text));
        } catch (AssertionError e) {
            System.out.println("SCREEN " + visibleText(a));
            throw e;
        }
    }

    /** The shown TextView with this text. */
    protected static TextView view(View root, String text) {
        TextView found = find(root, text);
        assertNotNull("no view shows " + text + " in " + visibleText(root), found);
        return found;
    }

    private static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the text: the nearest view around it that takes clicks. */
    protected void tap(View root, String text) {
        View v = view(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        waitIdle();
    }

    protected void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    /** The list row (a child of the RecyclerView) that shows this text. */
    protected static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleText(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text + " in " + visibleText(list));
    }

    /** Opens a row's "more" popup and picks the item through the popup's own handler. */
    protected void pick(View row, int itemId) {
        row.findViewById(R.id.buttons).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        assertNotNull("the popup offers no such item", item);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        waitIdle();
    }

    /** The next activity the app started with this action; others started before it are passed over. */
    protected Intent started(String action) {
        Intent[] found = new Intent[1];
        waitUntil(action, () -> {
            for (Intent i = shadowOf(app()).getNextStartedActivity(); i != null; i = shadowOf(app()).getNextStartedActivity()) {
                if (action.equals(i.getAction())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** What the system does for a registered network callback while the device is online: onAvailable. */
    protected void networkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        waitIdle();
    }

    /** The swipe-down gesture's effect: the layout's refresh listener runs. */
    protected void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}

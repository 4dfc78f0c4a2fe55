/*
 * Shared setup and helpers for the dashboard and settings tests. Before each test, freshSingletons
 * drops the cached manager instances and the database helper and re-runs the application's
 * onCreate. It also clears the current user and features and marks onboarding as shown. Tests then
 * start the app with launch or openSettings, read the grid with tile and take started activities
 * with nextStarted. signInOtherDevice and call talk to the backend over plain HTTP, as a second
 * phone would, to make server-side state the app did not make.
 */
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

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Shared steps of the dashboard and settings tests: fresh app singletons, the start as the app does it. */
public abstract class DashboardTestBase extends AppTest {

    /**
     * Names relative to com.calranor; each class holds its instance in a static field of its own
     * type.
     */
    private static final String[] SINGLETONS = {"managers.ModuleManager", "managers.UserManager",
            "managers.PhoneNumberManager", "managers.LoginManager", "managers.ContactManager", "managers.VoicemailManager",
            "managers.VoicemailDatabaseManager", "managers.PushSettingsManager", "managers.PermissionManager",
            "managers.VersionManager", "managers.NotificationManager", "managers.QueueManager",
            "managers.DoNotDisturbManager", "dashboard.db.DatabaseHelper"};

    /** The managers and the database helper keep the context and state of an earlier test's app; each test starts with none. */
    @Before
    public void freshSingletons() throws Exception {
        // Every static field typed as its own class is set to null, so no instance built on an
        // earlier test's context is reused; fields of other types stay.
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
        // Committed synchronously so the first screen the test starts already reads it.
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
        // A holder exists only once the adapter has bound that position, so tiles loaded after the
        // activity started are awaited. The tile view is the first child of the item view.
        waitUntil("tile " + position, () -> grid.findViewHolderForAdapterPosition(position) != null);
        return ((ViewGroup) grid.findViewHolderForAdapterPosition(position).itemView).getChildAt(0);
    }

    protected Intent nextStarted() {
        // Peeks so the wait consumes nothing; getNextStartedActivity then removes the intent, so
        // successive calls return activities in start order.
        waitUntil("an activity to be started", () -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    protected static String className(Intent intent) {
        // Implicit intents such as the brand link have no component and give null.
        return intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** Starts the dashboard, waits for its tiles, and opens the settings from its toolbar. */
    protected Activity openSettings() {
        DashboardActivity dashboard = start(DashboardActivity.class);
        RecyclerView grid = dashboard.findViewById(R.id.recyclerView);
        // Position 0 is always the brand header, so a count above 1 means the backend's tiles have
        // arrived.
        waitUntil("the dashboard tiles", () -> grid.getAdapter().getItemCount() > 1);
        dashboard.findViewById(R.id.settings_icon).performClick();
        return followStartedActivity();
    }

    /** Another phone signs in to PHONE through the stand-in's SMS sign-in and makes one call; returns its token. */
    protected String signInOtherDevice(String deviceName, String appName) throws Exception {
        // POST auth with the "45"-prefixed number, device name and app name returns a session id.
        // PUT auth/id with the code last sent to PHONE returns the token, and GET user with that
        // token is the one call. The PIN read is the latest one, so no other sign-in to PHONE may
        // start in between.
        JsonObject start = new JsonObject();
        start.addProperty("phoneNumber", "45" + PHONE);
        start.addProperty("deviceName", deviceName);
        start.addProperty("appName", appName);
        String id = call("POST", "auth", null, start).get("id").getAsString();
        JsonObject pin = new JsonObject();
        pin.addProperty("pin", backend.getLastSmsCode(PHONE));
        String token = call("PUT", "auth/" + id, null, pin).get("token").getAsString();
        call("GET", "user", token, null);
        return token;
    }

    /** One request to the stand-in as a phone would send it; the JSON answer (empty when there is none). */
    protected static JsonObject call(String method, String path, String token, JsonObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.getBaseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        // The Auth-Token header is sent only when a token is given; the auth steps pass null.
        if (token != null) connection.setRequestProperty("Auth-Token", token);
        if (body != null) {
            // setDoOutput must precede getOutputStream; the body goes as UTF-8 JSON.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status of 300 or more fails the test with method, path and code.
        if (connection.getResponseCode() >= 300) throw new AssertionError(method + " " + path + ": " + connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // An empty answer gives an empty JsonObject instead of a parse error.
            return text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
        }
    }
}

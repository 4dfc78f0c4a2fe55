/*
 * Exercises the withheld-number and call-queue screens, each opened from the intent the module
 * manager gives its dashboard tile. A tap on a row flips the switch at once; the test waits for
 * the backend to hold the new state, then checks the switch, the visible description and the
 * stored pref. One test empties the backend so the change is refused, and expects the switch to
 * roll back and the app to move to the splash screen.
 */
package com.calranor.withheld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import com.calranor.dashboard.activities.splash.SplashActivity;
import com.calranor.dnd.DoNotDisturbTest;
import com.calranor.managers.ModuleManager;
import com.calranor.managers.ModuleManager.ModuleEnum;
import com.calranor.queue.QueueActivity;
import com.calranor.vvm.AppTest;
import com.calranor.vvm.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

/** Withheld numbers on/off and the call queue on the phone. */
public class WithheldAndQueueTest extends AppTest {
    /**
     * Literal texts matched against the screen, not resource strings.
     */
    private static final String SHOWN = "Withheld numbers are shown to you";
    private static final String NOT_SHOWN = "Withheld numbers are not shown to you";

    @Before
    public void setUp() {
        DoNotDisturbTest.freshApp();
        // Signs in with both modules this class covers, so both tiles yield intents.
        signIn("REVEALCALLERID", "CALLQUEUE");
    }

    @Test
    public void showWithheldNumbersOnAndOff() {
        backend.put(PHONE, "/reveal-caller-id", "{\"enabled\": true}");
        Activity screen = open(ModuleEnum.SHOWWITHHELDNUMBER);
        waitUntil("the server state", () -> visibleText(screen).contains(SHOWN));
        // The server's enabled state shows as a checked switch and a true pref; the pref is read
        // with default false, so the screen wrote it.
        assertTrue(((CompoundButton) screen.findViewById(R.id.withheld_number_switch)).isChecked());
        assertTrue(prefs().getBoolean("withheld_numbers_enabled", false));

        screen.findViewById(R.id.show_withheld_number).performClick();

        // The server change is awaited first, then waitIdle lets the screen finish before the UI
        // and the pref are checked.
        waitUntil("the change on the server", () -> !enabled("/reveal-caller-id"));
        waitIdle();
        assertTrue(visibleText(screen).contains(NOT_SHOWN));
        assertFalse(((CompoundButton) screen.findViewById(R.id.withheld_number_switch)).isChecked());
        assertFalse(prefs().getBoolean("withheld_numbers_enabled", true));
    }

    @Test
    public void callQueueOnAndOff() {
        Activity screen = open(ModuleEnum.QUEUE);
        CompoundButton toggle = screen.findViewById(R.id.queue_switch);
        assertTrue(visibleText(screen).contains(app().getString(R.string.queue_description_off)));

        screen.findViewById(R.id.show_queue).performClick();
        waitUntil("the queue on at the server", () -> enabled("/call-queue"));
        waitIdle();
        assertTrue(toggle.isChecked());
        assertTrue(visibleText(screen).contains(app().getString(R.string.queue_description_on)));
        assertTrue(prefs().getBoolean("queue_enabled", false));

        screen.findViewById(R.id.show_queue).performClick();
        waitUntil("the queue off at the server", () -> !enabled("/call-queue"));
        waitIdle();
        assertFalse(toggle.isChecked());
        assertFalse(prefs().getBoolean("queue_enabled", true));
    }

    @Test
    public void aChangeTheServerRefuses_isRolledBack_andSignsOut() {
        backend.put(PHONE, "/reveal-caller-id", "{\"enabled\": false}");
        Activity screen = open(ModuleEnum.SHOWWITHHELDNUMBER);
        CompoundButton toggle = screen.findViewById(R.id.withheld_number_switch);
        // The device's sign-in was revoked meanwhile: the server answers 401.
        backend.reset();

        screen.findViewById(R.id.show_withheld_number).performClick();
        // The switch flips on at once, before the refused request answers.
        assertTrue(toggle.isChecked());

        // The refusal leads to the splash screen, and the switch then returns to off and enabled,
        // with the text and the pref back to not shown.
        Intent next = waitForStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(toggle.isChecked());
        assertTrue(toggle.isEnabled());
        assertTrue(visibleText(screen).contains(NOT_SHOWN));
        assertFalse(prefs().getBoolean("withheld_numbers_enabled", true));
    }

    /** Opens the module's screen as its dashboard tile does. */
    private Activity open(ModuleEnum module) {
        // The intent comes from the module manager, as a tile gets it; each branch asserts that it
        // targets the expected activity before starting it.
        Intent tile = ModuleManager.getInstance(app()).getModuleAction(module);
        // Only QUEUE maps to QueueActivity; every other module is expected to open
        // WithheldNumberActivity.
        if (module == ModuleEnum.QUEUE) {
            assertEquals(QueueActivity.class.getName(), tile.getComponent().getClassName());
            return start(QueueActivity.class, tile);
        }
        assertEquals(WithheldNumberActivity.class.getName(), tile.getComponent().getClassName());
        return start(WithheldNumberActivity.class, tile);
    }

    private Intent waitForStartedActivity() {
        // peek waits without taking the intent; the following get removes it, so later checks
        // start from an empty queue.
        waitUntil("an activity to be started", () -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    private boolean enabled(String path) {
        JsonElement state = backend.get(PHONE, path);
        JsonObject obj = state == null ? null : state.getAsJsonObject();
        // No stored state, or no enabled key, counts as off.
        return obj != null && obj.has("enabled") && obj.get("enabled").getAsBoolean();
    }

    private android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }
}

/*
 * Drives the setup menu, the welcome-greeting screen and the outbound-number screen through their
 * UI, and checks both what they show and what the backend holds for PHONE. Each test first seeds
 * the backend. It then opens the setup menu with the granted features through openSetup and taps
 * into one entry with openEntry, so the screen loads the seeded data. The greeting tests share
 * welcomeGreeting, which decides whether a recording exists to download.
 */
package com.calranor.callerhandling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import com.calranor.callerhandling.activites.main.CallerHandlingMainActivity;
import com.calranor.dashboard.utils.DashboardUtils;
import com.calranor.models.PhoneNumber;
import com.calranor.vvm.R;
import com.calranor.vvm.services.UploadGreetingIntentService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The welcome greeting and the outbound caller-ID number; and the setup menu itself. */
public class GreetingAndOutboundTest extends SetupScreens {

    private Activity welcomeGreeting(boolean recorded) {
        // The greeting starts off, so a test that turns it on sees enabled go from false to true.
        backend.put(PHONE, "/call-greeting", "{\"enabled\": false}");
        // With no file at the download path, the screen has nothing to play and shows its empty
        // state, which aGreetingCannotBeTurnedOnBeforeOneIsRecorded depends on.
        if (recorded) backend.putFile(PHONE, "/call-greeting/download", new byte[]{1, 2, 3, 4});
        return openEntry(openSetup("CALLGREETING"), R.string.setup_welcome_greeting);
    }

    @Test
    public void theSetupMenuShowsOneRowPerAllowedScreen() {
        // Only two features are granted, yet the expected list still ends with Outbound number, so
        // that row appears without a feature of its own; the order of the list is checked too.
        CallerHandlingMainActivity setup = openSetup("CALLGREETING", "OPENINGHOURS");
        findText(setup, "Call handling");
        assertEquals(Arrays.asList("Welcome greeting", "Opening hours", "Outbound number"),
                visibleText(setup.findViewById(R.id.setup_entries_layout)));
    }

    @Test
    public void listenToTheWelcomeGreetingAndTurnItOn() {
        Activity screen = welcomeGreeting(true);
        // The play label is taken as the sign that the download has finished before play is
        // tapped.
        waitUntil("the greeting to download", () -> visibleText(screen).contains("Play welcome greeting"));

        screen.findViewById(R.id.playRel).performClick();
        // plays counts players that actually got going, so 1 means exactly one playback.
        waitUntil("the greeting to play", () -> plays == 1);

        screen.findViewById(R.id.on_off_switch).performClick();
        waitIdle();
        findText(screen, "The welcome greeting is on");
        // The backend is read as well as the label, so the change must have been sent and not only
        // shown.
        assertTrue(backend.get(PHONE, "/call-greeting").getAsJsonObject().get("enabled").getAsBoolean());
    }

    @Test
    public void aGreetingCannotBeTurnedOnBeforeOneIsRecorded() {
        Activity screen = welcomeGreeting(false);
        waitUntil("the empty state", () -> screen.findViewById(R.id.no_greeting).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.on_off_switch).performClick();
        waitIdle();

        // The refusal shows as a toast, and the switch, the label and the backend all stay off.
        assertEquals("Record a welcome greeting first", ShadowToast.getTextOfLatestToast());
        findText(screen, "The welcome greeting is off");
        assertFalse(((CompoundButton) screen.findViewById(R.id.on_off_switch)).isChecked());
        assertFalse(backend.get(PHONE, "/call-greeting").getAsJsonObject().get("enabled").getAsBoolean());
    }

    @Test
    public void recordAndUploadAWelcomeGreeting() {
        Activity screen = welcomeGreeting(true);
        screen.findViewById(R.id.recordRel).performClick();
        Activity recorder = followStartedActivity();

        recordAndSave(recorder, true);
        // The recorder only starts the upload service; it runs here by hand, after which the
        // recorder screen finishes.
        runStartedService(UploadGreetingIntentService.class);
        waitUntil("the upload", recorder::isFinishing);
        waitIdle();

        assertEquals("The welcome greeting has been saved", ShadowToast.getTextOfLatestToast());
        byte[] wav = backend.getFile(PHONE, "/call-greeting/download");
        // More than 44 bytes (the same bar recordAndSave waits for) and a RIFF start show that the
        // stored file is the new recording, not the four seeded bytes.
        assertTrue(wav.length > 44);
        assertEquals("RIFF", new String(wav, 0, 4));
    }

    @Test
    public void chooseTheOutboundNumber() {
        String settings = "{\"currentOutboundNumber\": \"4512345678\", \"permittedOutboundNumbers\": [\"4512345678\", \"4587654321\"]}";
        backend.put(PHONE, "/outbound-number", settings);
        // The settings are seeded both at their own path and inside the user, and the cached
        // settings in DashboardUtils are set to null, so the screen cannot start from values left
        // by another test.
        backend.put(PHONE, "/user", "{\"outboundNumber\": " + settings + "}");
        DashboardUtils.setOutboundNumberSettings(null);
        Activity screen = openEntry(openSetup(), R.string.setup_outbound_number);
        RecyclerView numbers = screen.findViewById(R.id.outbound_numbers_recyclerview);
        // Rows show numbers as PhoneNumber formats them, so rows are looked up by that text, not
        // by the raw digits.
        String other = new PhoneNumber("4587654321").getFormattedNumber();
        assertEquals(View.GONE, screen.findViewById(R.id.emptyState).getVisibility());
        // Before the tap, only the current number 4512345678 is ticked; the tick of the other row
        // is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, row(numbers, other).findViewById(R.id.current_outbound_number_checked).getVisibility());

        row(numbers, other).performClick();
        waitIdle();

        // After the tap, the backend holds the other number as current, and the ticks of the two
        // rows swap.
        assertEquals("4587654321", backend.get(PHONE, "/outbound-number").getAsJsonObject()
                .get("currentOutboundNumber").getAsString());
        assertEquals(View.VISIBLE, row(numbers, other).findViewById(R.id.current_outbound_number_checked).getVisibility());
        assertEquals(View.INVISIBLE, row(numbers, new PhoneNumber("4512345678").getFormattedNumber())
                .findViewById(R.id.current_outbound_number_checked).getVisibility());
    }
}

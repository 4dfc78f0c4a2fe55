/*
 * Each test pushes a voicemail settings screen into a refusal, a dropped connection or a too-early
 * tap, then checks that the screen, the stored prefs and the fake backend all keep or return to
 * their earlier state. The screens are reached through the helpers of VoicemailSettingsScreens.
 * Failures are armed with backend.setFailure(method, path, status) before the action and stay in
 * force until they are cleared. Waits go through waitUntil or waitIdle, because saves complete off
 * the main thread.
 */
package com.calranor.vvm.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.calranor.dashboard.activities.splash.SplashActivity;
import com.calranor.dashboard.utils.FileUtils;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.greeting.RecordVoiceMessageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The rules and error paths under section D: rollbacks, guards and the greeting's states. */
public class VoicemailSettingsRulesTest extends VoicemailSettingsScreens {

    /**
     * The server path where backend keeps the greeting file; tests read it with getFile to tell
     * whether an upload or a delete reached the server.
     */
    private static final String GREETING = "/voicemail/greeting/download";

    @Test
    public void timeoutNotSavedGoesBackToTheSavedValue() {
        // The asserts in these tests pin bar step n to 5·(n+1) seconds, so the server's 15 is step
        // 2, step 5 shows 30 sec and step 0 shows 5 sec.
        backend.put(PHONE, "/call-forward", "{\"noAnswerWaitTimeBeforeCallForwardInSeconds\": 15}");
        Activity settings = openSettings(false);
        waitUntil("the server's timeout", () -> visibleText(settings).contains("15 sec"));

        // The server refuses the change.
        backend.setFailure("PUT", "/call-forward/timeout", 500);
        dragTimeout(settings, 5);
        // The dragged value appears at once, before the refused save answers; the rollback must
        // then restore the server's 15, not the value that was on screen.
        assertTrue(visibleText(settings).contains("30 sec"));
        waitUntil("the rollback after a refusal", () -> visibleText(settings).contains("15 sec"));
        assertTrue(ShadowToast.showedToast(settings.getString(R.string.server_error)));

        // The connection drops before the server answers.
        backend.setFailure("PUT", "/call-forward/timeout", 0);
        dragTimeout(settings, 0);
        assertTrue(visibleText(settings).contains("5 sec"));
        waitUntil("the rollback after a dropped connection", () -> visibleText(settings).contains("15 sec"));
        // Both copies hold 15 after two failed saves; the pref is read with default 0, so the 15
        // was stored from the server's value and never overwritten.
        assertEquals(15, prefs().getInt("timeout_setting", 0));
        assertEquals(15, backend.get(PHONE, "/call-forward/timeout").getAsJsonObject().get("timeout").getAsInt());
    }

    @Test
    public void smsSwitchIgnoresTapsWhileSavingAndGoesBackWhenRefused() {
        Activity settings = openSettings(false);
        waitIdle();
        SwitchCompat sms = settings.findViewById(R.id.smsSwitch);
        // Two taps in a row: the switch is disabled while the first save runs, so the second tap
        // is dropped and the net result is one toggle to on, not on then off.
        settings.findViewById(R.id.smsRel).performClick();
        settings.findViewById(R.id.smsRel).performClick();
        assertFalse(sms.isEnabled());
        waitUntil("SMS on saved", () -> prefs().getBoolean("sms_notifications", false));
        assertTrue(sms.isChecked());
        assertTrue(backend.get(PHONE, "/voicemail").getAsJsonObject().get("sendSmsOnVoicemailReceived").getAsBoolean());

        backend.setFailure("PUT", "/voicemail", 500);
        settings.findViewById(R.id.smsRel).performClick();
        // On a refused save the switch flips off at once, then comes back checked and enabled,
        // while prefs and server both still say on.
        assertFalse(sms.isChecked());
        waitUntil("the switch back on", () -> sms.isChecked() && sms.isEnabled());
        assertTrue(visibleText(settings).contains(settings.getString(R.string.sms_notifications_are_enabled)));
        assertTrue(prefs().getBoolean("sms_notifications", false));
        assertTrue(backend.get(PHONE, "/voicemail").getAsJsonObject().get("sendSmsOnVoicemailReceived").getAsBoolean());
    }

    @Test
    public void scratchNeedsBothConfirmationsAndAServerThatDeletes() {
        Activity settings = openSettings(false);
        waitIdle();
        settings.findViewById(R.id.scratchRel).performClick();
        confirm(R.id.ld_btn_yes);
        // The neutral button on the second confirmation backs out, so no delete is sent and the
        // single token stays.
        confirm(R.id.ld_btn_neutral);
        waitIdle();
        assertEquals(1, backend.getTokens(PHONE).size());

        backend.setFailure("DELETE", "/user", 500);
        settings.findViewById(R.id.scratchRel).performClick();
        confirm(R.id.ld_btn_yes);
        // Both confirmations accepted but DELETE /user fails: a server error toast appears, the
        // splash screen is never started and the token survives.
        confirm(R.id.ld_btn_yes);
        waitUntil("the refusal", () -> ShadowToast.showedToast(settings.getString(R.string.server_error)));
        assertNull(started(SplashActivity.class, shadowOf(app())::getNextStartedActivity));
        assertEquals(1, backend.getTokens(PHONE).size());
    }

    @Test
    public void withoutAGreetingOfTheirOwnOnlyRecordingIsOffered() {
        Activity greeting = openGreeting();
        // With no greeting file on the server the play and delete rows hide, only record stays,
        // and no toast at all is shown, so a missing greeting is not treated as an error.
        waitUntil("the greeting rows hidden", () -> greeting.findViewById(R.id.playRel).getVisibility() == View.GONE);
        assertEquals(View.GONE, greeting.findViewById(R.id.deleteRel).getVisibility());
        assertEquals(View.VISIBLE, greeting.findViewById(R.id.recordRel).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedGreetingDeleteKeepsTheGreeting() {
        backend.putFile(PHONE, GREETING, new byte[] {1, 2, 3});
        Activity greeting = openGreeting();
        waitUntil("the downloaded greeting", () -> visibleText(greeting).contains(greeting.getString(R.string.play_message)));
        backend.setFailure("DELETE", "/voicemail/greeting", 500);
        // The refused delete leaves the server file, the cached copy and the play row in place,
        // and the deleted toast never appears.
        greeting.findViewById(R.id.deleteRel).performClick();
        confirm(R.id.ld_btn_yes);
        waitIdle();
        assertNotNull(backend.getFile(PHONE, GREETING));
        assertTrue(FileUtils.isCached(app(), "current_greeting_message"));
        assertEquals(View.VISIBLE, greeting.findViewById(R.id.playRel).getVisibility());
        assertFalse(ShadowToast.showedToast(greeting.getString(R.string.voicemail_greeting_deleted)));
    }

    @Test
    public void stopInTheFirstHalfSecondKeepsRecording() {
        RecordVoiceMessageActivity record = startRecording(new Microphone(3200));
        // A stop at 200 ms falls inside the first half second and is ignored, so save stays
        // hidden; the next stop, 400 ms later, ends the take at 200 + 400 = 600 ms, shown as
        // 00:00.60.
        tapStopAfter(record, 200);
        assertEquals(View.INVISIBLE, record.findViewById(R.id.fab_save).getVisibility());
        tapStopAfter(record, 400);
        waitIdle();
        assertEquals(View.VISIBLE, record.findViewById(R.id.fab_save).getVisibility());
        assertEquals("00:00.60", ((TextView) record.findViewById(R.id.record_greeting_text)).getText().toString());
    }

    @Test
    public void aQuickSecondTapOnRecordKeepsTheFirstRecordingGoing() {
        // The permission is granted up front, so the record tap starts recording directly, without
        // the request round trip that startRecording goes through.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        openGreeting().findViewById(R.id.recordRel).performClick();
        RecordVoiceMessageActivity record = (RecordVoiceMessageActivity) followStartedActivity();
        Microphone mic = new Microphone(3200);
        ShadowAudioRecord.setSource(mic);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // The second tap comes before the recorder's delayed start has run.
        record.findViewById(R.id.fab_record).performClick();
        record.findViewById(R.id.fab_record).performClick();
        // Save is still hidden, so the second tap did not stop the running take; the drain and a
        // stop after 700 ms then finish it normally.
        assertEquals(View.INVISIBLE, record.findViewById(R.id.fab_save).getVisibility());
        drain(mic);
        tapStopAfter(record, 700);
        waitIdle();
        assertEquals(View.VISIBLE, record.findViewById(R.id.fab_save).getVisibility());
    }

    @Test
    public void refusedUploadKeepsTheRecordingForAnotherTry() {
        RecordVoiceMessageActivity record = startRecording(new Microphone(3200));
        tapStopAfter(record, 700);
        waitIdle();
        backend.setFailure("POST", "/voicemail/greeting/upload", 500);
        record.findViewById(R.id.fab_save).performClick();
        confirm(R.id.ld_btn_yes);
        // The first upload gets a 500: an error toast appears, the recorder stays open with save
        // enabled, and nothing reaches the server.
        runUploadService();
        waitUntil("the error", () -> ShadowToast.showedToast(record.getString(R.string.error_something_went_wrong)));
        assertFalse(record.isFinishing());
        assertTrue(record.findViewById(R.id.fab_save).isEnabled());
        assertNull(backend.getFile(PHONE, GREETING));

        // Passing null lifts the failure, so the same take is retried and arrives whole: a 44-byte
        // WAV header plus the 3200 microphone bytes.
        backend.setFailure("POST", "/voicemail/greeting/upload", null);
        record.findViewById(R.id.fab_save).performClick();
        confirm(R.id.ld_btn_yes);
        runUploadService();
        waitUntil("the upload", () -> backend.getFile(PHONE, GREETING) != null);
        assertEquals(44 + 3200, backend.getFile(PHONE, GREETING).length);
        waitUntil("the screen to close", record::isFinishing);
    }
}

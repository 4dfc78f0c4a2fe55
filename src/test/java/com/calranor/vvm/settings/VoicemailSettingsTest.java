/*
 * Walks the normal success paths of the voicemail settings: the answer timeout bar, the SMS
 * switch, the threaded or flat layout, deleting the user, and recording, playing and deleting a
 * greeting. Each test checks the effect in three places: the visible screen, the default shared
 * prefs, and the fake backend's stored state or files. The navigation and input helpers come from
 * VoicemailSettingsScreens.
 */
package com.calranor.vvm.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calranor.bulkactions.threadedvoicemail.ThreadedVoicemailFragment;
import com.calranor.dashboard.activities.splash.SplashActivity;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.FileUtils;
import com.calranor.models.PhoneNumber;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.greeting.RecordVoiceMessageActivity;
import com.calranor.vvm.activities.main.VoicemailOverviewFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** The voicemail settings, reached from the voicemail screen's settings menu item. */
public class VoicemailSettingsTest extends VoicemailSettingsScreens {

    @Test
    public void setAnswerTimeout() {
        // a new account: the server's timeout is one the bar offers
        Activity settings = openSettings(false);
        // A new account's server timeout of 20 sec is progress 3, by step n = 5·(n+1) seconds.
        waitUntil("the server's timeout", () -> visibleText(settings).contains("20 sec"));
        assertEquals(3, ((SeekBar) settings.findViewById(R.id.seekbar)).getProgress());

        settings.findViewById(R.id.timeoutRel).performClick();
        dragTimeout(settings, 4);

        // Step 4 shows 25 sec at once; the pref, read with default 0, and the server then both
        // hold 25.
        assertTrue(visibleText(settings).contains("25 sec"));
        waitUntil("the saved timeout", () -> prefs().getInt("timeout_setting", 0) == 25);
        assertEquals(25, backend.get(PHONE, "/call-forward/timeout").getAsJsonObject().get("timeout").getAsInt());
    }

    @Test
    public void smsNotificationOnOff() {
        Activity settings = openSettings(false);
        waitIdle();
        SwitchCompat sms = settings.findViewById(R.id.smsSwitch);
        assertFalse(sms.isChecked());

        settings.findViewById(R.id.smsRel).performClick();
        waitUntil("SMS on saved", () -> prefs().getBoolean("sms_notifications", false));
        // Once the save finishes, the switch is checked and enabled again, and the row's text
        // reads as enabled.
        assertTrue(sms.isChecked() && sms.isEnabled());
        assertTrue(visibleText(settings).contains(settings.getString(R.string.sms_notifications_are_enabled)));
        assertTrue(backend.get(PHONE, "/voicemail").getAsJsonObject().get("sendSmsOnVoicemailReceived").getAsBoolean());

        settings.findViewById(R.id.smsRel).performClick();
        waitUntil("SMS off saved", () -> !prefs().getBoolean("sms_notifications", true));
        assertFalse(sms.isChecked());
        assertTrue(visibleText(settings).contains(settings.getString(R.string.sms_notifications_are_disabled)));
        assertFalse(backend.get(PHONE, "/voicemail").getAsJsonObject().get("sendSmsOnVoicemailReceived").getAsBoolean());
    }

    @Test
    public void switchBetweenThreadedAndFlatView() {
        // Threaded is the default view; its settings menu item is the entry here.
        Activity settings = openSettings(true);
        assertTrue(shownList() instanceof ThreadedVoicemailFragment);
        // main is paused and stopped as if settings covered it, so the later restart and resume go
        // through the lifecycle that then shows the flat list.
        main.pause().stop();

        settings.findViewById(R.id.voicemailThreadRel).performClick();
        assertFalse(((SwitchCompat) settings.findViewById(R.id.voicemailThreadSwitch)).isChecked());
        // The up icon finishes settings; by the time main resumes, the layout pref is already
        // false.
        settings.findViewById(R.id.homeAsUpIcon).performClick();
        assertTrue(settings.isFinishing());

        main.restart().start().resume();
        waitIdle();
        assertFalse(prefs().getBoolean("threaded_voicemail_layout", true));
        assertTrue(shownList() instanceof VoicemailOverviewFragment);
    }

    @Test
    public void deleteUserAndVoicemailData() {
        Activity settings = openSettings(false);
        waitIdle();
        settings.findViewById(R.id.scratchRel).performClick();
        // Two confirmations in a row, each identified by its title before yes is clicked.
        assertTrue(confirm(R.id.ld_btn_yes).contains(settings.getString(R.string.delete_user_title)));
        assertTrue(confirm(R.id.ld_btn_yes).contains(settings.getString(R.string.safe_delete_user_title)));

        // The log-out shows as the splash screen being started; started skips any other activity
        // intents queued before it.
        waitUntil("the log-out", () -> started(SplashActivity.class, shadowOf(app())::getNextStartedActivity) != null);
        // The server's tokens and the local token database are both emptied, while
        // voicemail_enabled, read with default false, stays true: the deletion leaves that pref in
        // place.
        assertEquals(0, backend.getTokens(PHONE).size());
        assertFalse(BaseApplication.getAuthTokensDatabase().hasActiveTokens(new PhoneNumber(PHONE)));
        assertTrue(prefs().getBoolean("voicemail_enabled", false));
    }

    @Test
    public void recordAndUploadGreeting() throws Exception {
        RecordVoiceMessageActivity record = startRecording(new Microphone(16000));
        assertEquals(RecordVoiceMessageActivity.TYPE_VOICEMAIL_GREETING, record.getIntent().getIntExtra("type", -1));
        tapStopAfter(record, 700);
        waitIdle();
        // 700 ms of app clock reads 00:00.70, in minutes, seconds and hundredths.
        assertEquals("00:00.70", ((TextView) record.findViewById(R.id.record_greeting_text)).getText().toString());
        assertEquals(View.VISIBLE, record.findViewById(R.id.fab_save).getVisibility());

        record.findViewById(R.id.fab_save).performClick();
        assertTrue(confirm(R.id.ld_btn_yes).contains(record.getString(R.string.vvm_save_greeting_dialog_title)));
        runUploadService();

        waitUntil("the upload", () -> backend.getFile(PHONE, "/voicemail/greeting/download") != null);
        waitUntil("the screen to close", record::isFinishing);
        byte[] uploaded = backend.getFile(PHONE, "/voicemail/greeting/download");
        // The upload is a WAV file: "RIFF" first, a 44-byte header, then the 16000 data bytes; the
        // little-endian int at offset 40 is the data size, and every data byte matches
        // Microphone.sample(i).
        assertEquals("RIFF", new String(uploaded, 0, 4, "US-ASCII"));
        assertEquals(44 + 16000, uploaded.length);
        // The header's data length is filled in when the recording stops.
        assertEquals(16000, ByteBuffer.wrap(uploaded, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        for (int i = 0; i < 16000; i++) assertEquals(Microphone.sample(i), uploaded[44 + i]);
        assertEquals(record.getString(R.string.vvm_greeting_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listenToAndDeleteGreeting() throws Exception {
        // These bytes only need to start with RIFF; nothing here decodes them, and the player
        // shadow gives every file 800 ms.
        byte[] greetingAudio = "RIFF-the-current-greeting".getBytes("US-ASCII");
        backend.putFile(PHONE, "/voicemail/greeting/download", greetingAudio);
        Activity greeting = openGreeting();
        String play = greeting.getString(R.string.play_message);
        waitUntil("the downloaded greeting", () -> visibleText(greeting).contains(play));
        File cached = FileUtils.getCacheFile(app(), "current_greeting_message");
        // The downloaded greeting is cached as current_greeting_message, and the cached bytes must
        // equal the server's exactly.
        assertArrayEquals(greetingAudio, Files.readAllBytes(cached.toPath()));

        greeting.findViewById(R.id.playRel).performClick();
        // Play switches the row's label to stop and starts one of the players collected in
        // freshApp.
        assertTrue(visibleText(greeting).contains(greeting.getString(R.string.stop)));
        assertTrue(players.stream().anyMatch(MediaPlayer::isPlaying));

        greeting.findViewById(R.id.deleteRel).performClick();
        assertTrue(confirm(R.id.ld_btn_yes).contains(greeting.getString(R.string.delete_greeting)));
        waitUntil("the delete", () -> backend.getFile(PHONE, "/voicemail/greeting/download") == null);
        waitIdle();
        assertTrue(ShadowToast.showedToast(greeting.getString(R.string.voicemail_greeting_deleted)));
        // Two toasts are shown: the deleted one, then the reverted-to-default one as the latest.
        assertEquals(greeting.getString(R.string.reverted_to_default_greeting), ShadowToast.getTextOfLatestToast());
        // The cached copy goes along with the server file, and the screen falls back to offering
        // only the record row.
        assertFalse(cached.exists());
        assertEquals(View.GONE, greeting.findViewById(R.id.playRel).getVisibility());
        assertEquals(View.GONE, greeting.findViewById(R.id.deleteRel).getVisibility());
        assertEquals(View.VISIBLE, greeting.findViewById(R.id.recordRel).getVisibility());
    }
}

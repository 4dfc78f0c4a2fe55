/*
 * Drives the real app's voicemail settings, greeting and recorder screens under Robolectric, the
 * way a user reaches them: signed in, the main voicemail screen built, then the settings menu item
 * clicked. freshApp resets the app's static singletons and re-runs onCreate before each test.
 * openSettings, openGreeting and startRecording build on one another, and each follows the
 * activity the previous click started. Microphone feeds ShadowAudioRecord, drain runs the looper
 * until that input is used up, and tapStopAfter moves the app clock to set the recorded length.
 * Dialog, seek bar and upload-service helpers replay what the system would do for a click or a
 * start.
 */
package com.calranor.vvm.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.SeekBar;

import com.calranor.dashboard.db.DatabaseHelper;
import com.calranor.dashboard.utils.NotificationHelper;
import com.calranor.managers.AudioPlayerManager;
import com.calranor.managers.LoginManager;
import com.calranor.managers.ModuleManager;
import com.calranor.managers.PermissionManager;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.managers.PushSettingsManager;
import com.calranor.managers.UserManager;
import com.calranor.managers.VoicemailDatabaseManager;
import com.calranor.managers.VoicemailManager;
import com.calranor.managers.VoicemailSettingsManager;
import com.calranor.vvm.AppTest;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.app_prefs.VoicemailSettingsActivity;
import com.calranor.vvm.activities.greeting.RecordVoiceMessageActivity;
import com.calranor.vvm.activities.greeting.VoicemailGreetingActivity;
import com.calranor.vvm.activities.main.VoicemailMainActivity;
import com.calranor.vvm.services.AudioPlaybackService;
import com.calranor.vvm.services.BluetoothService;
import com.calranor.vvm.services.UploadGreetingIntentService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** The voicemail settings screens as the user reaches them: from the voicemail screen's settings menu item. */
public abstract class VoicemailSettingsScreens extends AppTest {

    /**
     * Held so closeMain can destroy it and so a test can pause, stop and restart it around the
     * settings screen.
     */
    protected ActivityController<VoicemailMainActivity> main;
    /**
     * Every MediaPlayer the app creates, collected by the create listener set in freshApp, so a
     * test can ask whether any of them is playing.
     */
    protected final List<MediaPlayer> players = new ArrayList<>();

    /**
     * The app's singletons outlive the test's app (they keep its context and database): each test
     * starts them afresh, and the app's start builds its databases again.
     */
    @Before
    public void freshApp() throws Exception {
        // For each listed class, every static field whose type is that class itself is set to
        // null, so the next getInstance builds a fresh one on this test's app; other statics are
        // left alone.
        for (Class<?> type : new Class<?>[] {DatabaseHelper.class, PhoneNumberManager.class, LoginManager.class,
                ModuleManager.class, UserManager.class, PermissionManager.class, VoicemailSettingsManager.class,
                PushSettingsManager.class, VoicemailManager.class, VoicemailDatabaseManager.class,
                AudioPlayerManager.class, NotificationHelper.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        app().onCreate();
        // The phone's player: any file the app hands it plays for 800 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Declares a microphone to the package manager for any FEATURE_MICROPHONE check.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
    }

    @After
    public void closeMain() {
        // The source is static in ShadowAudioRecord, so it is cleared here; otherwise the next
        // test would read from this test's Microphone.
        ShadowAudioRecord.clearSource();
        if (main != null) main.pause().stop().destroy();
    }

    /** Signs in, opens the voicemail screen and picks its settings menu item. */
    protected VoicemailSettingsActivity openSettings(boolean threaded) {
        signIn("VOICEMAIL");
        // commit rather than apply, so the layout pref is written before the main screen is built
        // and reads it.
        prefs().edit().putBoolean("threaded_voicemail_layout", threaded).commit();
        // The services the voicemail screen binds to, handed over as the system would.
        bindable(AudioPlaybackService.class, Robolectric.buildService(AudioPlaybackService.class).create().get());
        bindable(BluetoothService.class, Robolectric.buildService(BluetoothService.class).create().get());
        main = Robolectric.buildActivity(VoicemailMainActivity.class).setup();
        waitIdle();
        shadowOf(main.get()).clickMenuItem(R.id.settings);
        return (VoicemailSettingsActivity) followStartedActivity();
    }

    /**
     * Registers the binder that the real service returns from onBind for this component's intent,
     * so a bindService from the app connects to a live service instance.
     */
    private void bindable(Class<?> type, Service service) {
        Intent intent = new Intent(app(), type);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), service.onBind(intent));
    }

    /** Opens the greeting screen from the settings' greeting row. */
    protected VoicemailGreetingActivity openGreeting() {
        openSettings(false).findViewById(R.id.recordRel).performClick();
        return (VoicemailGreetingActivity) followStartedActivity();
    }

    /** From the greeting screen's record row to the recorder, allowing the microphone when it asks. */
    protected RecordVoiceMessageActivity startRecording(Microphone mic) {
        openGreeting().findViewById(R.id.recordRel).performClick();
        RecordVoiceMessageActivity record = (RecordVoiceMessageActivity) followStartedActivity();
        ShadowAudioRecord.setSource(mic);
        record.findViewById(R.id.fab_record).performClick();
        // The first record tap has to ask for RECORD_AUDIO; the test grants it and hands the
        // result back as the system would, and only then is the microphone drained.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(record).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        record.onRequestPermissionsResult(shadowOf(record).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        drain(mic);
        return record;
    }

    /**
     * The recorder's timer reposts itself at once (as fast as the phone's looper turns), so the main
     * looper goes one task at a time until the microphone has given all it has.
     */
    protected void drain(Microphone mic) {
        // A wall-clock limit of 10 s, so a recorder that never reads fails the test instead of
        // looping forever.
        long end = System.currentTimeMillis() + 10000;
        while (!mic.drained()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertTrue("the microphone was not read", System.currentTimeMillis() < end);
        }
    }

    /** Lets the app clock run on while recording, then taps the record (stop) button. */
    protected static void tapStopAfter(RecordVoiceMessageActivity record, long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Five tasks let the recorder's timer see the advanced clock before the tap; the take's
        // shown length is the advanced time, so 700 ms shows as 00:00.70.
        for (int i = 0; i < 5; i++) looper.runOneTask();
        record.findViewById(R.id.fab_record).performClick();
    }

    /** The upload service the app asked for, started as the system does. */
    protected Service runUploadService() {
        Intent upload = started(UploadGreetingIntentService.class, shadowOf(app())::getNextStartedService);
        // The service is built with the exact intent the app started and receives it as start id 1
        // with no flags.
        return Robolectric.buildService(UploadGreetingIntentService.class, upload).create().startCommand(0, 1).get();
    }

    /** The app's latest request to start this component, passing over the others it asked for; or null. */
    protected static Intent started(Class<?> type, Supplier<Intent> next) {
        // Each get takes the next intent off the queue, so non-matching intents before the match
        // are dropped and later ones remain; it returns the first match, or null once the queue
        // runs dry. Intents with no explicit component never match.
        for (Intent intent = next.get(); intent != null; intent = next.get()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /**
     * The fragment in the main screen's R.id.fragment container, which tells the threaded layout
     * from the flat one.
     */
    protected Fragment shownList() {
        return main.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /** Clicks a button (R.id.ld_btn_yes, ld_btn_neutral) of the dialog on top; returns that dialog's text. */
    protected static String confirm(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The text is read before the click, because the click may dismiss the dialog; the top
        // dialog must already be showing.
        assertTrue(dialog.isShowing());
        String text = String.join(" ", visibleText(dialog.getWindow().getDecorView()));
        dialog.findViewById(button).performClick();
        return text;
    }

    /** Drags the timeout bar to a step and lets go. */
    protected static void dragTimeout(Activity settings, int step) {
        SeekBar bar = settings.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Wrapping setProgress in the start and stop tracking callbacks replays a whole drag as
        // the listener sees it, ending with the release.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(step);
        drag.onStopTrackingTouch(bar);
    }

    /** Stands in for the microphone: `total` bytes of a fixed sound, a little at a time, then silence. */
    protected static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private final int total;
        /**
         * volatile, so drained() sees every update even when it is polled from a thread other than
         * the one that reads.
         */
        private volatile int delivered;

        protected Microphone(int total) {
            this.total = total;
        }

        protected static byte sample(int i) {
            // i·7 cut to 8 bits, so the bytes wrap: sample(40) is (byte) 280 = 24. Tests compare
            // uploaded audio against this byte for byte.
            return (byte) (i * 7);
        }

        boolean drained() {
            // True once all of total has been handed out; a Microphone with total 0 is drained
            // from the start.
            return delivered >= total;
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            try {
                // Each read takes at least 5 ms; an interrupt ends the read with 0 bytes and no
                // data written.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return 0;
            }
            // A read returns the least of what was asked, 3200, and what remains: with total 16000
            // and size 4096 that is five reads of 3200, and once drained every read returns 0.
            int n = Math.min(Math.min(size, 3200), total - delivered);
            for (int i = 0; i < n; i++) data[offset + i] = sample(delivered + i);
            delivered += n;
            return n;
        }
    }
}

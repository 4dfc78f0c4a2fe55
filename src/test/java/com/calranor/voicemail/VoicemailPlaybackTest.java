package com.calranor.voicemail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.calranor.dashboard.utils.FileUtils;
import com.calranor.managers.AudioPlayerManager;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.main.VoicemailMainActivity;
import com.calranor.vvm.services.AudioPlaybackService;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

/** Playing a voicemail in the flat list, and the audio output banner. */
public class VoicemailPlaybackTest extends VoicemailTestBase {
    /**
     * The bytes the backend serves as the message audio; the test compares the cached file with
     * them byte for byte.
     */
    private static final byte[] AUDIO = {82, 73, 70, 70, 1, 2, 3, 4};

    /**
     * The layout pref and lookup name are set before the app starts, so the first list built is
     * flat and shows "Anna Berg" rather than the number.
     */
    private VoicemailMainActivity openFlatList() {
        flatLayout();
        backend.setLookupName(ANNA, "Anna Berg");
        VoicemailMainActivity a = openVoicemail();
        waitShown(a, "Anna Berg");
        return a;
    }

    @Test
    public void playANewVoicemail() throws Exception {
        // 42 is the length in seconds, the same 42 s the shadow player reports as 42000 ms, so the
        // seek bar max is 42000.
        String id = backend.addVoicemail(PHONE, ANNA, "2026-03-02T10:00:00.000Z", 42, "new", AUDIO);
        VoicemailMainActivity a = openFlatList();
        RecyclerView list = a.findViewById(R.id.voicemail_recyclerview);
        row(list, "Anna Berg").performClick();
        waitUntil("playback", () -> playback.isPlaying());

        assertArrayEquals(AUDIO, Files.readAllBytes(FileUtils.getCacheFile(app(), id).toPath()));
        View player = a.findViewById(R.id.audio_player_area);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertTrue(visibleText(player).contains("Anna Berg"));
        assertEquals(42000, ((SeekBar) a.findViewById(R.id.seekBar)).getMax());
        assertEquals(id, AudioPlayerManager.getInstance(app()).getCurrentlyPlayingId());
        // Playing a "new" message makes the app mark it "checked" on the server; state() reads
        // that back.
        waitUntil("the message is checked on the server", () -> "checked".equals(state(id)));

        // A second tap on the playing voicemail stops it.
        row(list, "Anna Berg").performClick();
        // performClick returns before the service reacts, so the looper is run before checking.
        waitIdle();
        assertFalse(playback.isPlaying());
        assertFalse(AudioPlayerManager.getInstance(app()).isCurrentlyPlaying());
    }

    @Test
    public void chooseTheAudioOutputAndVolume() throws Exception {
        backend.addVoicemail(PHONE, ANNA, "2026-03-02T10:00:00.000Z", 42, "checked", AUDIO);
        VoicemailMainActivity a = openFlatList();
        View banner = a.findViewById(R.id.output_banner_layout);
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);

        // The current-output text is tapped first, then "Phone"; the choice is stored as
        // "earpiece".
        tap(banner, "Playing via the speaker");
        tap(banner, "Phone");
        assertEquals("earpiece", prefs().getString("audioOutput", null));
        assertTrue(visibleText(banner).contains("Playing via the phone"));
        assertFalse(audio.isSpeakerphoneOn());

        SeekBar volume = a.findViewById(R.id.output_banner_seekbar);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), volume.getMax());
        // Calls the listener directly with fromUser true, as a drag to 3 would; the call stream
        // then holds volume 3.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 3, true);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

        // Playback goes out through the earpiece: the call stream in communication mode.
        row(a.findViewById(R.id.voicemail_recyclerview), "Anna Berg").performClick();
        waitUntil("playback", () -> playback.isPlaying());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());

        // Plugging in a headset moves the output to it.
        app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        waitIdle();
        assertEquals("headphones", prefs().getString("audioOutput", null));
        assertTrue(visibleText(banner).contains("Playing via headphones"));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void choosingTheOutputAfterAPlayThatFailedToOpenPlaysTheMessage() throws Exception {
        // The device's player refuses a call in a wrong state; this one fails to open the first file it is given.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT));
        // Rebound after the listener is set, so this service is created under the stricter player
        // instead of the one from setup.
        playback = bind(AudioPlaybackService.class);
        AtomicBoolean failed = new AtomicBoolean();
        // getAndSet returns false on the first call, so the first source gets null info and fails
        // to open; every later source plays 42000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> failed.getAndSet(true) ? new MediaInfo(42000, 0) : null);
        backend.addVoicemail(PHONE, ANNA, "2026-03-02T10:00:00.000Z", 42, "checked", AUDIO);
        VoicemailMainActivity a = openFlatList();
        row(a.findViewById(R.id.voicemail_recyclerview), "Anna Berg").performClick();
        waitUntil("the failure", () -> app().getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(playback.isPlaying());

        View banner = a.findViewById(R.id.output_banner_layout);
        // Picking the output again must reopen the file and play it even though the earlier open
        // failed.
        tap(banner, "Playing via the speaker");
        tap(banner, "Phone");
        waitUntil("playback", () -> playback.isPlaying());
    }
}

/*
 * Walks the call-recording module through its normal paths. These cover the conversation list with
 * lookup names, search, refresh and back navigation; the recording switch; one conversation's
 * recordings with duration, direction and lock icons; playback, locking, deleting and sharing; and
 * the prefetch after login with conversations as the start screen. Tests seed the test backend
 * with addRecording, drive the screens with clicks and menu picks, and wait for background work to
 * finish. They then compare the screen with the backend's JSON, the local recordings and
 * conversations databases, and default shared preferences, read through the private helpers at the
 * end.
 */
package com.calranor.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.FileUtils;
import com.calranor.managers.AudioPlayerManager;
import com.calranor.managers.ModuleManager;
import com.calranor.storage.activities.recordings.SpecificConversationActivity;
import com.calranor.storage.api.Recording;
import com.calranor.dashboard.activities.splash.SplashActivity;
import com.calranor.vvm.services.AudioPlaybackService;
import com.calranor.vvm.services.DownloadConversationsService;
import com.google.gson.JsonElement;

import static org.robolectric.Shadows.shadowOf;

import com.calranor.storage.activities.recordings.ConversationsActivity;
import com.calranor.vvm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The call-recording module, from its screen. */
public class ConversationsTest extends RecordingsAppTest {

    /**
     * Checks that conversations appear newest first with lookup names where known, that search
     * works by name and a refresh picks up a new conversation, and that the home icon finishes the
     * screen when it is not the task root.
     */
    @Test
    public void listsConversationsWithNamesSearchAndRefresh() {
        signInWithRecordings();
        addRecording(ANNA, MARCH_1, 60, true, false, null);
        addRecording("4511223344", MARCH_2, 30, false, false, null);
        backend.setLookupName(ANNA, ANNA_NAME);
        ConversationsActivity screen = openConversations();
        waitUntil("Anna's name", () -> visibleText(screen).contains(ANNA_NAME));
        List<String> text = visibleText(screen);
        assertTrue(text.contains("Conversations"));
        // newest first, the number where the 118 look-up knows no name
        assertTrue(text.indexOf("+45 11 22 33 44") < text.indexOf(ANNA_NAME));

        // "ann" hides the number-only conversation; clearing the text restores the full list
        // before the refresh.
        EditText search = screen.findViewById(R.id.searchText);
        search.setText("ann");
        waitIdle();
        assertTrue(visibleText(screen).contains(ANNA_NAME));
        assertFalse(visibleText(screen).contains("+45 11 22 33 44"));
        search.setText("");
        waitIdle();

        // The third conversation exists only on the backend until the pull to refresh fetches it.
        addRecording("4599887766", "2026-03-03T08:00:00.000Z", 10, true, false, null);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_container);
        pullToRefresh(swipe);
        waitUntil("the new conversation", () -> visibleText(screen).contains("+45 99 88 77 66"));

        // opened from its tile, the dashboard icon goes back
        shadowOf(screen).setIsTaskRoot(false);
        // With setIsTaskRoot(false) the home icon only finishes this screen;
        // prefetchesConversationsAfterLogin covers the task-root case, which opens the dashboard
        // instead.
        screen.findViewById(R.id.homeAsUpIcon).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Each toggle must reach the server's enabled flag and the conversationsStatus preference,
     * with the caption following the switch.
     */
    @Test
    public void turnsCallRecordingOffAndOn() {
        signInWithRecordings();
        backend.put(PHONE, "/call-recording", "{\"enabled\": true}");
        ConversationsActivity screen = openConversations();
        SwitchCompat onOff = screen.findViewById(R.id.on_off_switch);
        waitUntil("the server's setting", onOff::isChecked);
        assertTrue(visibleText(screen).contains("Your conversations are recorded"));

        onOff.performClick();
        // The switch is disabled during its request, so enabled again means the change is done.
        waitUntil("the switch back in use", onOff::isEnabled);
        assertFalse(onOff.isChecked());
        assertTrue(visibleText(screen).contains("Your conversations are not recorded"));
        assertFalse(recordingEnabledOnServer());
        // The lookup defaults to true here, so false proves the value was written; the later check
        // uses false as default for the same reason.
        assertFalse(prefs().getBoolean("conversationsStatus", true));

        onOff.performClick();
        waitUntil("the switch back in use", onOff::isEnabled);
        assertTrue(recordingEnabledOnServer());
        assertTrue(prefs().getBoolean("conversationsStatus", false));
    }

    /**
     * Only ANNA's two recordings show, not the other number's. Rows are newest first, so row 0 is
     * the incoming unlocked recording and row 1 the outgoing locked one, and the profile icon
     * opens the profile screen with ANNA's number.
     */
    @Test
    public void showsTheRecordingsOfOneConversation() {
        signInWithRecordings();
        backend.setLookupName(ANNA, ANNA_NAME);
        addRecording(ANNA, MARCH_2, 65, true, false, null);
        addRecording(ANNA, MARCH_1, 125, false, true, null);
        addRecording("4511223344", MARCH_1, 5, true, false, null);
        SpecificConversationActivity screen = openConversation(openConversations(), ANNA_NAME);
        waitUntil("both recordings", () -> recordingRows(screen).size() == 2);
        List<String> text = visibleText(screen);
        assertTrue(text.contains(ANNA_NAME));
        assertTrue(text.contains("March 2026"));
        // the app shows a duration one second up: 65 s and 125 s
        assertTrue(text.toString(), text.contains("1 minute 6 seconds"));
        // 125 s shown one second up is 126 s, which is 2 × 60 + 6.
        assertTrue(text.contains("2 minutes 6 seconds"));
        List<View> rows = recordingRows(screen);
        assertEquals(R.drawable.ic_vector_incoming_call, iconOf(rows.get(0), R.id.call_type));
        assertEquals(R.drawable.ic_vector_outgoing_call, iconOf(rows.get(1), R.id.call_type));
        assertEquals(View.GONE, rowRoot(rows.get(0)).findViewById(R.id.locked_button).getVisibility());
        assertEquals(View.VISIBLE, rowRoot(rows.get(1)).findViewById(R.id.locked_button).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.right_menu_icon2).getVisibility());
        // The local recordings database holds exactly ANNA's two recordings once the conversation
        // has been opened.
        assertEquals(2, BaseApplication.getRecordingsDatabase().getRecordingsFor(ANNA).size());

        screen.findViewById(R.id.right_menu_icon2).performClick();
        Intent profile = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.calranor.dashboard.activities.profile.ShowProfileActivity", profile.getComponent().getClassName());
        assertEquals(ANNA, profile.getStringExtra("number"));
    }

    /**
     * Tapping a row downloads the audio into the cache file "lastRecording", plays it and shows
     * the player with the caller's name.
     */
    @Test
    public void playsARecording() {
        byte[] audio = "RIFF-recording-audio".getBytes();
        signInWithRecordings();
        backend.setLookupName(ANNA, ANNA_NAME);
        String id = addRecording(ANNA, MARCH_2, 65, true, false, audio);
        SpecificConversationActivity screen = openConversation(openConversations(), ANNA_NAME);

        click(recordingRows(screen).get(0));
        // recording(id) builds a Recording carrying only the id, and that is all this check needs
        // to match the playing file.
        waitUntil("playback", () -> AudioPlayerManager.getInstance(app()).isAudioFileCurrentlyPlaying(recording(id)));
        assertEquals(new String(audio), new String(readFile(FileUtils.getCacheFile(app(), "lastRecording"))));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause_play_button).getVisibility());
        assertTrue(visibleText(screen.findViewById(R.id.player_fragment)).contains(ANNA_NAME));
    }

    /**
     * A locked row's menu offers unlock but not delete. Locking row 0 reaches the server, the
     * row's icon and the local state, and a bulk unlock of both recordings reports two updates and
     * clears both locks on the server.
     */
    @Test
    public void locksAndUnlocksRecordings() {
        signInWithRecordings();
        backend.setLookupName(ANNA, ANNA_NAME);
        String newer = addRecording(ANNA, MARCH_2, 65, true, false, null);
        String older = addRecording(ANNA, MARCH_1, 125, false, true, null);
        SpecificConversationActivity screen = openConversation(openConversations(), ANNA_NAME);
        waitUntil("both recordings", () -> recordingRows(screen).size() == 2);

        // Passing null here only reads the menu's entries without picking one.
        List<String> lockedMenu = pickFromMenu(recordingRows(screen).get(1), null);
        assertTrue(lockedMenu.contains("Unlock recording"));
        assertFalse(lockedMenu.contains("Delete"));

        pickFromMenu(recordingRows(screen).get(0), "Lock recording");
        waitUntil("the lock on the server", () -> lockedOnServer(newer));
        waitUntil("the lock icon", () -> rowRoot(recordingRows(screen).get(0)).findViewById(R.id.locked_button).getVisibility() == View.VISIBLE);
        assertTrue(BaseApplication.getRecordingsDatabase().getLocalLockedState(newer));

        // bulk: select both and unlock
        screen.findViewById(R.id.right_menu_icon1).performClick();
        waitIdle();
        // In selection mode each click selects a row, so both rows end up selected.
        for (View row : recordingRows(screen)) click(row);
        screen.findViewById(R.id.unlock_button_layout).performClick();
        // The count includes the recording locked just above as well as the older one.
        waitUntil("the toast", () -> "2 recordings updated".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(lockedOnServer(newer));
        assertFalse(lockedOnServer(older));
    }

    /**
     * A single delete from the row menu removes one recording everywhere. A select-all bulk delete
     * is then confirmed by dialog, leaves the locked recording, and counts only the one actually
     * deleted.
     */
    @Test
    public void deletesRecordings() {
        signInWithRecordings();
        backend.setLookupName(ANNA, ANNA_NAME);
        String first = addRecording(ANNA, MARCH_2, 65, true, false, null);
        String second = addRecording(ANNA, "2026-03-01T12:00:00.000Z", 20, true, false, null);
        String locked = addRecording(ANNA, MARCH_1, 125, false, true, null);
        SpecificConversationActivity screen = openConversation(openConversations(), ANNA_NAME);
        waitUntil("three recordings", () -> recordingRows(screen).size() == 3);

        // Row 0 is `first`, the newest recording.
        pickFromMenu(recordingRows(screen).get(0), "Delete");
        waitUntil("the row gone", () -> recordingRows(screen).size() == 2);
        waitUntil("the delete on the server", () -> serverRecordingIds().size() == 2);
        assertFalse(serverRecordingIds().contains(first));
        // The local recordings database drops it as well.
        assertFalse(BaseApplication.getRecordingsDatabase().recordingExists(first));

        // bulk: select all, delete; the locked one stays
        screen.findViewById(R.id.right_menu_icon1).performClick();
        waitIdle();
        screen.findViewById(R.id.select_all).performClick();
        screen.findViewById(R.id.delete_button_layout).performClick();
        waitIdle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(visibleText(dialog.getWindow().getDecorView()).contains("Do you want to delete the selected recordings?"));
        click(findText(dialog.getWindow().getDecorView(), "Delete"));
        // Select-all took both `second` and `locked`, but the count is 1 because the locked
        // recording is skipped.
        waitUntil("the toast", () -> "1 recording deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(java.util.Collections.singletonList(locked), serverRecordingIds());
        waitUntil("one row", () -> recordingRows(screen).size() == 1);
        assertFalse(BaseApplication.getRecordingsDatabase().recordingExists(second));
    }

    /**
     * With the files permission granted, Share writes the audio to the shared file and starts a
     * chooser. The chooser wraps an ACTION_SEND with an audio type and a content URI from the
     * app's file provider.
     */
    @Test
    public void sharesARecording() throws Exception {
        byte[] audio = "RIFF-shared-audio".getBytes();
        shadowOf(app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        signInWithRecordings();
        backend.setLookupName(ANNA, ANNA_NAME);
        addRecording(ANNA, MARCH_2, 65, true, false, audio);
        SpecificConversationActivity screen = openConversation(openConversations(), ANNA_NAME);

        pickFromMenu(recordingRows(screen).get(0), "Share");
        waitUntil("the share sheet", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getType().startsWith("audio/"));
        android.net.Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's FileProvider authority rather than a file
        // path.
        assertEquals("com.calranor.vvm.fileprovider", stream.getAuthority());
        assertEquals(new String(audio), new String(readFile(FileUtils.getSharedVoicemailMessageFile(app()))));
    }

    /**
     * After login with conversations as the standard screen, the splash screen starts
     * DownloadConversationsService. Running that service stores the backend's conversation and
     * clears firstConversationDownload. The conversations screen then starts and, as the start
     * screen, sends home to the dashboard with CLEAR_TASK.
     */
    @Test
    public void prefetchesConversationsAfterLogin() {
        signIn("CALLRECORDING", "LOOKUP");
        backend.setDashboardTiles(PHONE, false, "callRecording");
        addRecording(ANNA, MARCH_2, 65, true, false, null);
        // Set before the splash screen starts, because this is the screen it is expected to open
        // next.
        ModuleManager.getInstance(app()).setStandardScreen(ModuleManager.ModuleEnum.CONVERSATIONS);

        start(SplashActivity.class);
        waitUntil("the start screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent prefetch = null;
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(DownloadConversationsService.class.getName())) prefetch = i;
        }
        assertTrue("the prefetch was started", prefetch != null);
        // Robolectric only records started services, so the captured intent is run by hand through
        // startCommand.
        Robolectric.buildService(DownloadConversationsService.class, prefetch).create().startCommand(0, 1);
        waitUntil("the conversation stored", () -> BaseApplication.getConversationsDatabase().getAllConversations().size() == 1);
        waitUntil("the first download over", () -> !prefs().getBoolean("firstConversationDownload", true));

        android.app.Activity start = followStartedActivity();
        assertTrue(start instanceof ConversationsActivity);
        // With no lookup name set here, the conversation shows ANNA's number in formatted form.
        waitUntil("the stored conversation shown", () -> visibleText(start).contains("+45 87 65 43 21"));
        // as the start screen, the dashboard icon opens the dashboard in a fresh task
        start.findViewById(R.id.homeAsUpIcon).performClick();
        Intent dashboard = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.calranor.dashboard.activities.main.DashboardActivity", dashboard.getComponent().getClassName());
        // A bit-mask check, so other flags may be set as well.
        assertTrue((dashboard.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /**
     * Default shared preferences, where conversationsStatus and firstConversationDownload are read
     * back.
     */
    private android.content.SharedPreferences prefs() {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(app());
    }

    private boolean recordingEnabledOnServer() {
        return backend.get(PHONE, "/call-recording").getAsJsonObject().get("enabled").getAsBoolean();
    }

    /**
     * Returns the server's locked flag for the id and fails the test if the backend no longer has
     * that recording.
     */
    private boolean lockedOnServer(String id) {
        for (JsonElement r : backend.get(PHONE, "/call-recording/recordings").getAsJsonArray()) {
            if (id.equals(r.getAsJsonObject().get("recordingId").getAsString())) return r.getAsJsonObject().get("locked").getAsBoolean();
        }
        throw new AssertionError("no recording " + id);
    }

    /**
     * Ids come back in the backend's stored order, which deletesRecordings compares exactly.
     */
    private List<String> serverRecordingIds() {
        List<String> ids = new java.util.ArrayList<>();
        for (JsonElement r : backend.get(PHONE, "/call-recording/recordings").getAsJsonArray()) {
            ids.add(r.getAsJsonObject().get("recordingId").getAsString());
        }
        return ids;
    }

    private static Recording recording(String id) {
        Recording r = new Recording();
        r.setRecordingId(id);
        return r;
    }

    private static int iconOf(View row, int id) {
        ImageView icon = rowRoot(row).findViewById(id);
        // Compares by the resource id the drawable was created from, as recorded by Robolectric.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * Wraps IOException in an AssertionError so the tests calling this need no throws clause.
     */
    private static byte[] readFile(java.io.File f) {
        try {
            return java.nio.file.Files.readAllBytes(f.toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}

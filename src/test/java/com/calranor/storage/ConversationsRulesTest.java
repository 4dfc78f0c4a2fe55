/*
 * Covers the edge cases of the call-recording screens against the test backend. These include the
 * recording switch rolling back when its request is refused, refresh and multi-word search of the
 * conversation list, and which recordings selection mode lets be deleted. They also cover the list
 * emptying after the last delete, a lock on a recording already gone, when the prefetch service
 * runs or does nothing, withheld callers, stopping or failing playback, and sharing without the
 * files permission. Each test seeds the backend with addRecording and lookup names, opens screens
 * through helpers and acts by clicks. It then checks the screen against the backend's stored JSON,
 * the local databases and default shared preferences, so a pass shows that app and server state
 * agree.
 */
package com.calranor.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;

import com.calranor.dashboard.activities.splash.SplashActivity;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.managers.ModuleManager;
import com.calranor.storage.activities.recordings.ConversationsActivity;
import com.calranor.storage.activities.recordings.SpecificConversationActivity;
import com.calranor.storage.api.Conversation;
import com.calranor.vvm.R;
import com.calranor.vvm.services.DownloadConversationsService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** The rules and error paths the call-recording jobs rest on. */
public class ConversationsRulesTest extends RecordingsAppTest {

    /**
     * Revoking the session token makes the switch's update fail. The switch, its caption, the
     * stored conversationsStatus preference and the server flag must all still say enabled
     * afterwards.
     */
    @Test
    public void switchRollsBackWhenTheServerRefuses() throws Exception {
        signInWithRecordings();
        backend.put(PHONE, "/call-recording", "{\"enabled\": true}");
        ConversationsActivity screen = openConversations();
        SwitchCompat onOff = screen.findViewById(R.id.on_off_switch);
        // The switch is checked only once the server's setting has been read, so the test waits
        // for that before touching it.
        waitUntil("the server's setting", onOff::isChecked);

        // Revoked only after the screen has loaded, so the initial reads succeed and only the
        // toggle's request meets the revoked token.
        revokeTokenElsewhere();
        onOff.performClick();
        // The switch is disabled while its request runs; becoming enabled again marks the request
        // as over, here failed.
        waitUntil("the switch back in use", onOff::isEnabled);
        assertTrue(onOff.isChecked());
        assertTrue(visibleText(screen).contains("Your conversations are recorded"));
        // The lookup defaults to false, so a true result proves the value is stored rather than
        // defaulted.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("conversationsStatus", false));
        assertTrue(backend.get(PHONE, "/call-recording").getAsJsonObject().get("enabled").getAsBoolean());
    }

    /**
     * Refresh has to add newer data and also drop conversations whose recordings were deleted
     * elsewhere. The stored list must end with ANNA's conversation alone, carrying the newer
     * call's date.
     */
    @Test
    public void refreshFollowsTheServer() {
        signInWithRecordings();
        backend.setLookupName(ANNA, ANNA_NAME);
        addRecording(ANNA, MARCH_1, 60, true, false, null);
        String other = addRecording("4511223344", MARCH_2, 30, false, false, null);
        ConversationsActivity screen = openConversations();
        waitUntil("both conversations", () -> visibleText(screen).contains(ANNA_NAME) && visibleText(screen).contains("+45 11223344"));

        // a newer call with Anna; the other party's only recording deleted on another device
        addRecording(ANNA, "2026-03-05T10:00:00.000Z", 10, false, false, null);
        // Overwrites the backend's recording list with a copy lacking `other`.
        backend.put(PHONE, "/call-recording/recordings", withoutRecording(other));
        pullToRefresh(screen.findViewById(R.id.swipe_container));
        // The other conversation disappearing is the signal that the refresh was applied.
        waitUntil("the other conversation gone", () -> !visibleText(screen).contains("+45 11223344"));
        assertTrue(visibleText(screen).contains(ANNA_NAME));
        List<Conversation> stored = BaseApplication.getConversationsDatabase().getAllConversations();
        assertEquals(1, stored.size());
        assertEquals(ANNA, stored.get(0).getOtherPhoneNumberAsString());
        // The most recent call date must move to the recording added just before the refresh.
        assertEquals("2026-03-05T10:00:00.000Z", stored.get(0).getMostRecentCallDate());
    }

    /**
     * Each space-separated word must match name or number, ignoring case. "BERG an" keeps only
     * ANNA_NAME, "an" keeps both names, "1122" matches Bo Anker's number, and "anna bo" keeps
     * nothing because no single conversation holds both words.
     */
    @Test
    public void searchKeepsConversationsMatchingEveryWord() {
        signInWithRecordings();
        backend.setLookupName(ANNA, ANNA_NAME);
        backend.setLookupName("4511223344", "Bo Anker");
        addRecording(ANNA, MARCH_1, 60, true, false, null);
        addRecording("4511223344", MARCH_2, 30, false, false, null);
        ConversationsActivity screen = openConversations();
        waitUntil("both names", () -> visibleText(screen).contains(ANNA_NAME) && visibleText(screen).contains("Bo Anker"));
        EditText search = screen.findViewById(R.id.searchText);

        // The expected lists run top to bottom with the newer MARCH_2 conversation first, so order
        // is asserted as well as membership.
        assertEquals(List.of(ANNA_NAME), shownFor(screen, search, "BERG an"));
        assertEquals(List.of("Bo Anker", ANNA_NAME), shownFor(screen, search, "an"));
        assertEquals(List.of("Bo Anker"), shownFor(screen, search, "1122"));
        assertEquals(List.of(), shownFor(screen, search, "anna bo"));
        // When no conversation matches, the empty-state view is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyState).getVisibility());
        // Clearing the query brings both rows back in their original order.
        assertEquals(List.of("Bo Anker", ANNA_NAME), shownFor(screen, search, ""));
    }

    /**
     * In selection mode a locked recording can only be unlocked: selecting it disables delete and
     * lock, and the delete button opens no dialog. The unlocked recording can be deleted, leaving
     * only the locked id on the backend.
     */
    @Test
    public void lockedRecordingsCannotBeDeletedInBulk() {
        signInWithRecordings();
        backend.setLookupName(ANNA, ANNA_NAME);
        addRecording(ANNA, MARCH_2, 65, true, false, null);
        String locked = addRecording(ANNA, MARCH_1, 125, false, true, null);
        SpecificConversationActivity screen = openConversation(openConversations(), ANNA_NAME);
        waitUntil("both recordings", () -> recordingRows(screen).size() == 2);
        // After this tap, the row clicks below select rows instead of playing them.
        screen.findViewById(R.id.right_menu_icon1).performClick();
        waitIdle();

        // Row 1 is the older, locked recording, since rows are newest first.
        click(recordingRows(screen).get(1));
        assertFalse(screen.findViewById(R.id.delete_recording).isEnabled());
        assertFalse(screen.findViewById(R.id.lock_recording).isEnabled());
        assertTrue(screen.findViewById(R.id.unlock_recording).isEnabled());
        // Comparing the latest dialog before and after the tap shows that no new dialog appeared,
        // whatever dialog was last shown before.
        Object before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.delete_button_layout).performClick();
        waitIdle();
        assertTrue("no confirmation", ShadowDialog.getLatestDialog() == before);

        click(recordingRows(screen).get(0));
        assertTrue(screen.findViewById(R.id.delete_recording).isEnabled());
        assertTrue(screen.findViewById(R.id.lock_recording).isEnabled());
        screen.findViewById(R.id.delete_button_layout).performClick();
        waitIdle();
        click(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete"));
        // The toast counts only the recordings actually deleted.
        waitUntil("the toast", () -> "1 recording deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.get(PHONE, "/call-recording/recordings").getAsJsonArray().size());
        assertEquals(locked, backend.get(PHONE, "/call-recording/recordings").getAsJsonArray().get(0)
                .getAsJsonObject().get("recordingId").getAsString());
    }

    /**
     * Deleting every recording of a conversation finishes its screen. Once its result reaches the
     * list, both the list and the conversations database are empty.
     */
    @Test
    public void deletingTheLastRecordingClosesTheConversation() {
        signInWithRecordings();
        backend.setLookupName(ANNA, ANNA_NAME);
        addRecording(ANNA, MARCH_2, 65, true, false, null);
        addRecording(ANNA, MARCH_1, 125, false, false, null);
        ConversationsActivity conversations = openConversations();
        SpecificConversationActivity screen = openConversation(conversations, ANNA_NAME);
        waitUntil("both recordings", () -> recordingRows(screen).size() == 2);
        screen.findViewById(R.id.right_menu_icon1).performClick();
        waitIdle();
        screen.findViewById(R.id.select_all).performClick();
        screen.findViewById(R.id.delete_button_layout).performClick();
        waitIdle();
        click(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete"));
        waitUntil("the recordings screen closed", screen::isFinishing);
        assertEquals(0, backend.get(PHONE, "/call-recording/recordings").getAsJsonArray().size());

        // Robolectric does not hand the result back on its own, so the finished screen's result
        // code and intent are passed to the list activity explicitly.
        shadowOf(conversations).receiveResult(new Intent(conversations, SpecificConversationActivity.class),
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitUntil("the empty list", () -> visibleText(conversations).contains("No recorded conversations"));
        assertFalse(visibleText(conversations).contains(ANNA_NAME));
        assertTrue(BaseApplication.getConversationsDatabase().getAllConversations().isEmpty());
    }

    /**
     * Locking a recording the server no longer has ends in an error toast; neither the row's lock
     * icon nor the locally stored locked state changes.
     */
    @Test
    public void lockOfARecordingDeletedElsewhereChangesNothing() {
        signInWithRecordings();
        backend.setLookupName(ANNA, ANNA_NAME);
        String gone = addRecording(ANNA, MARCH_2, 65, true, false, null);
        addRecording(ANNA, MARCH_1, 125, false, false, null);
        SpecificConversationActivity screen = openConversation(openConversations(), ANNA_NAME);
        waitUntil("both recordings", () -> recordingRows(screen).size() == 2);

        backend.put(PHONE, "/call-recording/recordings", withoutRecording(gone));
        // Row 0 is `gone`, the newer recording; it is still listed because nothing has re-read the
        // backend.
        pickFromMenu(recordingRows(screen).get(0), "Lock recording");
        waitUntil("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(View.GONE, rowRoot(recordingRows(screen).get(0)).findViewById(R.id.locked_button).getVisibility());
        // The local locked state keeps the false it was added with.
        assertFalse(BaseApplication.getRecordingsDatabase().getLocalLockedState(gone));
    }

    /**
     * The prefetch service must not start when the call-recording tile is absent. When run with
     * conversations already stored, it fetches nothing yet still clears firstConversationDownload.
     */
    @Test
    public void prefetchOnlyWithTheModuleAndAnEmptyDatabase() {
        signIn("CALLRECORDING", "VOICEMAIL");
        // Only the voicemail tile is set, although CALLRECORDING is among the signed-in modules.
        backend.setDashboardTiles(PHONE, false, "voicemail");
        addRecording(ANNA, MARCH_2, 65, true, false, null);
        start(SplashActivity.class);
        // The splash screen has moved on once it starts its next activity; any prefetch it
        // launches is queued by then.
        waitUntil("the start screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        assertNull("no prefetch without the module", startedPrefetch());

        // with the module, but conversations already stored: nothing is fetched
        BaseApplication.getConversationsDatabase().addConversation(new Conversation("4511223344", MARCH_1));
        // The service is built directly and downloadConversations is called with no start intent.
        DownloadConversationsService service = Robolectric.buildService(DownloadConversationsService.class).create().get();
        service.downloadConversations();
        waitIdle();
        List<Conversation> stored = BaseApplication.getConversationsDatabase().getAllConversations();
        assertEquals(1, stored.size());
        assertEquals("4511223344", stored.get(0).getOtherPhoneNumberAsString());
        // The lookup defaults to true, so false proves the flag was written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("firstConversationDownload", true));
    }

    /**
     * A recording from "CLIR" is listed as "Unknown caller"; its conversation screen shows that
     * title and hides the profile icon.
     */
    @Test
    public void withheldCallerHasNoProfile() {
        signInWithRecordings();
        addRecording("CLIR", MARCH_2, 65, true, false, null);
        ConversationsActivity conversations = openConversations();
        waitUntil("the row", () -> ((android.support.v7.widget.RecyclerView) conversations.findViewById(R.id.conversations_recyclerview)).getChildCount() == 1);
        // The title is read from the row itself, so openConversation is handed the text actually
        // shown.
        String title = String.valueOf(((android.widget.TextView) ((android.support.v7.widget.RecyclerView)
                conversations.findViewById(R.id.conversations_recyclerview)).getChildAt(0).findViewById(R.id.title)).getText());
        SpecificConversationActivity screen = openConversation(conversations, title);
        assertEquals(View.GONE, screen.findViewById(R.id.right_menu_icon2).getVisibility());
        assertEquals("Unknown caller", title);
        assertTrue(visibleText(screen).contains(title));
    }

    /**
     * Tapping the row that is playing stops playback and hides the player area.
     */
    @Test
    public void tappingThePlayingRecordingStopsIt() {
        signInWithRecordings();
        backend.setLookupName(ANNA, ANNA_NAME);
        // These bytes become the recording's downloadable audio.
        String id = addRecording(ANNA, MARCH_2, 65, true, false, "RIFF-a".getBytes());
        SpecificConversationActivity screen = openConversation(openConversations(), ANNA_NAME);
        com.calranor.managers.AudioPlayerManager player = com.calranor.managers.AudioPlayerManager.getInstance(app());
        click(recordingRows(screen).get(0));
        // Both must hold: the manager names this id as playing and reports its current file as
        // playing.
        waitUntil("playback", () -> id.equals(player.getCurrentlyPlayingId()) && player.isAudioFileCurrentlyPlaying(player.getAudioFileCurrentlyPlaying()));

        click(recordingRows(screen).get(0));
        waitUntil("the player closed", () -> screen.findViewById(R.id.audio_player_area).getVisibility() != View.VISIBLE);
        waitIdle();
        assertFalse(player.isAudioFileCurrentlyPlaying(player.getAudioFileCurrentlyPlaying()));
    }

    /**
     * With no audio on the server, a tap gives the generic error toast and leaves no id preparing
     * and no player shown. Once the file is added, the same tap plays it.
     */
    @Test
    public void recordingWithoutAudioShowsAnErrorAndCanBeTriedAgain() {
        signInWithRecordings();
        backend.setLookupName(ANNA, ANNA_NAME);
        String id = addRecording(ANNA, MARCH_2, 65, true, false, null);
        SpecificConversationActivity screen = openConversation(openConversations(), ANNA_NAME);
        click(recordingRows(screen).get(0));
        waitUntil("the error", () -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        waitIdle();
        // The preparing id is back to empty after the failure, and the retry below then succeeds.
        assertEquals("", com.calranor.managers.AudioPlayerManager.getInstance(app()).getCurrentlyPreparingId());
        assertTrue(screen.findViewById(R.id.audio_player_area).getVisibility() != View.VISIBLE);

        // Puts audio at the recording's download path so the second tap can fetch it.
        backend.putFile(PHONE, "/call-recording/recordings/" + id + "/download", "RIFF-b".getBytes());
        click(recordingRows(screen).get(0));
        waitUntil("playback", () -> id.equals(com.calranor.managers.AudioPlayerManager.getInstance(app()).getCurrentlyPlayingId()));
    }

    /**
     * Without WRITE_EXTERNAL_STORAGE granted, Share shows a toast and requests that permission,
     * and no chooser is opened.
     */
    @Test
    public void shareNeedsTheFilesPermission() {
        signInWithRecordings();
        backend.setLookupName(ANNA, ANNA_NAME);
        addRecording(ANNA, MARCH_2, 65, true, false, "RIFF-a".getBytes());
        SpecificConversationActivity screen = openConversation(openConversations(), ANNA_NAME);
        pickFromMenu(recordingRows(screen).get(0), "Share");
        assertEquals("Access to files is turned off. Allow it in the app settings.", ShadowToast.getTextOfLatestToast());
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE",
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // getNextStartedActivity removes each intent it returns, so the loop checks every activity
        // started so far and leaves the queue empty.
        for (Intent started; (started = shadowOf(app()).getNextStartedActivity()) != null; ) {
            assertFalse("no share sheet", Intent.ACTION_CHOOSER.equals(started.getAction()));
        }
    }

    /**
     * Drains every started service and returns the last one aimed at DownloadConversationsService,
     * or null if there is none; the queue is left empty.
     */
    private Intent startedPrefetch() {
        Intent prefetch = null;
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(DownloadConversationsService.class.getName())) prefetch = i;
        }
        return prefetch;
    }

    /** The conversation titles shown for the query, top to bottom. */
    private List<String> shownFor(Activity screen, EditText search, String query) {
        // Setting the text triggers the filtering, and waitIdle lets the filtered list lay out
        // before its children are read.
        search.setText(query);
        waitIdle();
        List<String> titles = new java.util.ArrayList<>();
        android.support.v7.widget.RecyclerView list = screen.findViewById(R.id.conversations_recyclerview);
        // Only laid-out children are read, which covers every row while the list fits on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(String.valueOf(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.title)).getText()));
        }
        return titles;
    }

    /** The stored recordings less one, as another device's delete leaves them. */
    private com.google.gson.JsonArray withoutRecording(String id) {
        com.google.gson.JsonArray left = new com.google.gson.JsonArray();
        for (com.google.gson.JsonElement r : backend.get(PHONE, "/call-recording/recordings").getAsJsonArray()) {
            // Keeps every element whose recordingId differs; an id that is not present leaves the
            // list unchanged.
            if (!id.equals(r.getAsJsonObject().get("recordingId").getAsString())) left.add(r);
        }
        return left;
    }

    /** Another device signs this one out: DELETE /auth/tokens/{token} on the stand-in. */
    private void revokeTokenElsewhere() throws Exception {
        // The token revokes itself: the same value goes in the path and in the Auth-Token header,
        // and a 200 confirms the backend accepted the delete.
        String token = BaseApplication.getAuthTokenForCurrentNumber();
        HttpURLConnection c = (HttpURLConnection) new URL(backend.getBaseUrl() + "auth/tokens/" + token).openConnection();
        c.setRequestMethod("DELETE");
        c.setRequestProperty("Auth-Token", token);
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}

/*
 * Drives a voicemail row's popup menu in the flat layout through delete with undo, lock and
 * unlock, and share, then checks both the screen and the fake backend after each step. Every test
 * first calls open(), which seeds ANNA's voicemail with audio and BO's without, opens the app and
 * keeps the flat RecyclerView in list, which row and pick search. The delete tests depend on the
 * undo snackbar holding deletes back until it times out. The lock test reads state() as it moves
 * between checked and archived, and the share test unwraps the chooser intent the app starts.
 */
package com.calranor.voicemail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.FileUtils;
import com.calranor.dashboard.utils.SnackbarUtils;
import com.calranor.models.PhoneNumber;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.main.VoicemailMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** A voicemail's "more" popup in the flat list: delete with undo, lock, share. */
public class VoicemailActionsTest extends VoicemailTestBase {
    /**
     * Served as the audio of ANNA's voicemail; the share test compares the shared file with this
     * array byte for byte.
     */
    private static final byte[] AUDIO = {82, 73, 70, 70, 9, 8, 7};
    /**
     * Server id of ANNA's voicemail, set by open(); state(annaId) reads its state back from the
     * backend.
     */
    private String annaId;
    private RecyclerView list;

    /**
     * Must run before any step that uses list or annaId. Only ANNA gets a lookup name, so BO's row
     * shows his formatted number.
     */
    private VoicemailMainActivity open() {
        flatLayout();
        backend.setLookupName(ANNA, "Anna Berg");
        annaId = backend.addVoicemail(PHONE, ANNA, "2026-03-02T10:00:00.000Z", 42, "checked", AUDIO);
        backend.addVoicemail(PHONE, BO, "2026-03-01T09:00:00.000Z", 5, "checked", null);
        VoicemailMainActivity a = openVoicemail();
        // Waiting for the name ensures the rows are loaded before the list view is looked up.
        waitShown(a, "Anna Berg");
        list = a.findViewById(R.id.voicemail_recyclerview);
        return a;
    }

    @Test
    public void deleteWithUndoThenForGood() {
        VoicemailMainActivity a = open();
        pick(row(list, "Anna Berg"), R.id.delete);
        // After the local delete only BO's row is left: month header, number, date and duration,
        // where a stored 5 shows as "6 seconds".
        assertEquals(List.of("March 2026", "+45 22 33 44 55", "Sunday, Mar. 1, at 9:00 AM", "6 seconds"), visibleText(list));
        assertTrue(visibleText(a).contains("1 voicemail deleted"));

        // Undo brings the row back without any server call, so the state is still checked.
        tap(a, "Undo");
        waitShown(a, "Anna Berg");
        assertEquals("checked", state(annaId));

        // Deletes batch up while the snackbar shows, and go to the server when it times out.
        pick(row(list, "Anna Berg"), R.id.delete);
        // A second delete while the first snackbar still shows joins the same batch, so the
        // counter reads two.
        pick(row(list, "+45 22 33 44 55"), R.id.delete);
        assertTrue(visibleText(a).contains("2 voicemails deleted"));
        waitUntil("the deletes to reach the server", () -> backend.get(PHONE, "/voicemail/messages")
                .getAsJsonObject().getAsJsonArray("messages").size() == 0);
        waitUntil("the local copies to go", () -> BaseApplication.getVoicemailsDatabase()
                .getVoicemails(new PhoneNumber(PHONE)).isEmpty());
        // Only the first text of the content frame is checked: the empty-state label.
        assertEquals(List.of("No messages"), visibleText(a.findViewById(R.id.frameContent)).subList(0, 1));
    }

    @Test
    public void deleteWhileAnEarlierDeleteIsUnderWayReachesTheServer() {
        open();
        pick(row(list, "Anna Berg"), R.id.delete);
        // The undo snackbar times out and Anna's delete goes out; Bo is deleted before its answer is handled.
        for (int i = 0; i < 200 && SnackbarUtils.getSnackbar() != null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNull("the snackbar timed out", SnackbarUtils.getSnackbar());
        // This delete starts a new batch, and the test passes only if it is not lost behind the
        // first delete's pending response.
        pick(row(list, "+45 22 33 44 55"), R.id.delete);
        waitUntil("both deletes to reach the server", () -> backend.get(PHONE, "/voicemail/messages")
                .getAsJsonObject().getAsJsonArray("messages").size() == 0);
        waitUntil("the local copies to go", () -> BaseApplication.getVoicemailsDatabase()
                .getVoicemails(new PhoneNumber(PHONE)).isEmpty());
    }

    @Test
    public void lockAndUnlock() {
        VoicemailMainActivity a = open();
        pick(row(list, "Anna Berg"), R.id.lock);
        waitUntil("the lock on the server", () -> "archived".equals(state(annaId)));
        assertEquals(View.VISIBLE, row(list, "Anna Berg").findViewById(R.id.locked_button).getVisibility());

        // A locked voicemail can't be deleted: the popup offers unlock instead of delete.
        row(list, "Anna Berg").findViewById(R.id.buttons).performClick();
        // The popup is opened here rather than through pick, because pick fails on a missing item
        // and this check needs the delete item to be absent.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNull(popup.getMenu().findItem(R.id.delete));
        assertEquals("Unlock message", popup.getMenu().findItem(R.id.lock).getTitle().toString());

        // Picking the lock item again on a locked row unlocks it, and the server state goes back
        // to checked.
        pick(row(list, "Anna Berg"), R.id.lock);
        waitUntil("the unlock on the server", () -> "checked".equals(state(annaId)));
        // INVISIBLE, not GONE, so the hidden icon still takes up its space in the row.
        assertEquals(View.INVISIBLE, row(list, "Anna Berg").findViewById(R.id.locked_button).getVisibility());
    }

    @Test
    public void shareTheAudioFile() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        pick(row(list, "Anna Berg"), R.id.share);
        // The send intent is wrapped in a chooser, so it is read from EXTRA_INTENT.
        Intent chooser = started(Intent.ACTION_CHOOSER);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getType().startsWith("audio/"));
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's FileProvider authority, not a plain file
        // path.
        assertEquals("com.calranor.vvm.fileprovider", file.getAuthority());
        File shared = FileUtils.getSharedVoicemailMessageFile(app());
        // The URI path ends in the shared file's name, and that file holds exactly the served
        // bytes.
        assertTrue(file.getPath().endsWith("/" + shared.getName()));
        assertArrayEquals(AUDIO, Files.readAllBytes(shared.toPath()));
    }
}

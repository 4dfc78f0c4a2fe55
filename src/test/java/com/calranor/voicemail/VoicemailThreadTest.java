/*
 * Tests the screen that shows one caller's voicemails. Each test seeds the backend with voicemails
 * and opens the main voicemail list. It then taps a caller's row, follows the activity the app
 * starts and acts on that thread screen. Results are checked on the server through annasStates or
 * in the intents the app fires. Server answers arrive asynchronously, so each check on the server
 * polls with waitUntil rather than asserting once.
 */
package com.calranor.voicemail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calranor.vvm.R;
import com.calranor.vvm.activities.main.VoicemailMainActivity;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** One caller's voicemails (BulkActionActivity), bulk actions and the caller's profile. */
public class VoicemailThreadTest extends VoicemailTestBase {
    private String newId;
    private String oldId;

    /**
     * Seeds two voicemails with audio bytes for ANNA, one "new" and one "checked", and one without
     * audio for BO. ANNA gets a lookup name, so her row and the thread show the name instead of
     * the number. The intent check shows the thread is keyed by the number as plain digits, with
     * no leading plus. networkAvailable is called only after the thread is started. Waiting for
     * the month header confirms the thread's messages were loaded and grouped.
     */
    private Activity openAnnasThread() {
        backend.setLookupName(ANNA, "Anna Berg");
        newId = backend.addVoicemail(PHONE, ANNA, "2026-03-02T10:00:00.000Z", 42, "new", new byte[]{1, 2});
        oldId = backend.addVoicemail(PHONE, ANNA, "2026-02-20T08:30:00.000Z", 12, "checked", new byte[]{3, 4});
        backend.addVoicemail(PHONE, BO, "2026-02-10T09:00:00.000Z", 5, "checked", null);
        VoicemailMainActivity a = openVoicemail();
        waitShown(a, "Anna Berg");
        row(a.findViewById(R.id.voicemail_threads_recyclerview), "Anna Berg").performClick();
        Activity thread = followStartedActivity();
        assertEquals("4587654321", thread.getIntent().getStringExtra("otherPhoneNumber"));
        networkAvailable();
        waitShown(thread, "March 2026");
        return thread;
    }

    /**
     * Returns each message's state in the order the server lists them. Callers compare the whole
     * list, so both count and order matter, and an empty list means every message of the thread is
     * gone.
     */
    private List<String> annasStates() {
        List<String> states = new ArrayList<>();
        for (JsonElement m : backend.get(PHONE, "/voicemail/threads/" + ANNA).getAsJsonObject().getAsJsonArray("messages")) {
            states.add(m.getAsJsonObject().get("state").getAsString());
        }
        return states;
    }

    /**
     * Asserts the control is enabled before clicking, so a disabled control fails here instead of
     * being clicked anyway. waitIdle then lets the click's server calls and their callbacks finish
     * before the next step.
     */
    private void press(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue(v.isEnabled());
        v.performClick();
        waitIdle();
    }

    @Test
    public void openACallersThreadPlayAndCall() {
        Activity thread = openAnnasThread();
        // The caller's name is the first shown text, because visibleText walks the tree parent
        // before child.
        List<String> shown = visibleText(thread);
        assertEquals("Anna Berg", shown.get(0));
        assertTrue(shown.toString(), shown.containsAll(List.of("March 2026", "Mon, Mar. 2, at 10:00 AM", "43 seconds",
                "February 2026", "Fri, Feb. 20, at 8:30 AM", "13 seconds")));
        // The other caller's formatted number must be absent, because the thread lists only ANNA's
        // voicemails.
        assertFalse(shown.contains("+45 22 33 44 55"));

        // Playing the new voicemail marks it checked.
        prefs().edit().putInt("new_messages", 1).commit();
        // The stored new count is set to 1 just above, so marking the single new voicemail checked
        // must bring it to 0, which the last assertion reads. The seek bar is checked only after
        // playback is running.
        RecyclerView list = thread.findViewById(R.id.voicemail_recyclerview);
        row(list, "Mon, Mar. 2, at 10:00 AM").findViewById(R.id.message_play_pause_button).performClick();
        waitUntil("playback", () -> playback.isPlaying());
        assertEquals(View.VISIBLE, row(list, "Mon, Mar. 2, at 10:00 AM").findViewById(R.id.messageSeekBar).getVisibility());
        // Both states read "checked" after playback; the first entry is the voicemail that was
        // new.
        waitUntil("the state on the server", () -> annasStates().equals(List.of("checked", "checked")));
        assertEquals(0, prefs().getInt("new_messages", -1));

        // right_menu_icon2 dials the caller. The assertion rebuilds the intent data from scheme
        // and number and expects a leading plus on the dialled number.
        press(thread, R.id.right_menu_icon2);
        Intent dial = started(Intent.ACTION_DIAL);
        assertEquals("tel:+4587654321", dial.getScheme() + ":" + dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void openingOneCallersThreadKeepsTheTotalNewCount() {
        // Two callers with one new voicemail each give a stored total of 2. No lookup name is set,
        // so rows show formatted numbers, and the row clicked below is ANNA's.
        backend.addVoicemail(PHONE, ANNA, "2026-03-02T10:00:00.000Z", 42, "new", null);
        backend.addVoicemail(PHONE, BO, "2026-02-10T09:00:00.000Z", 5, "new", null);
        VoicemailMainActivity a = openVoicemail();
        waitShown(a, "+45 22 33 44 55");
        waitUntil("the total new count", () -> prefs().getInt("new_messages", -1) == 2);
        row(a.findViewById(R.id.voicemail_threads_recyclerview), "+45 87 65 43 21").performClick();
        followStartedActivity();
        // The thread screen loads Anna's voicemails from the database in the background.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil("the thread's load", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        waitIdle();
        // Opening one caller's thread must leave the total at 2, not replace it with that caller's
        // count of 1.
        assertEquals("the new count of both callers", 2, prefs().getInt("new_messages", -1));
    }

    @Test
    public void bulkLockShareUnlockDelete() {
        // The storage permission is granted before the app starts, so the app already holds it
        // when the bulk actions run.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity thread = openAnnasThread();
        // right_menu_icon1 opens selection. Every later action in this test opens selection and
        // selects all again before acting.
        press(thread, R.id.right_menu_icon1);
        tap(thread, "Select all");
        assertTrue(visibleText(thread).contains("Deselect all"));
        press(thread, R.id.lock_button_layout);
        // Locking shows on the server as the "archived" state for both messages, and each locked
        // row shows its lock icon.
        waitUntil("the lock on the server", () -> annasStates().equals(List.of("archived", "archived")));
        assertEquals(View.VISIBLE, row(thread.findViewById(R.id.voicemail_recyclerview), "Mon, Mar. 2, at 10:00 AM")
                .findViewById(R.id.message_locked).getVisibility());

        press(thread, R.id.right_menu_icon1);
        tap(thread, "Select all");
        // With both voicemails locked, delete is disabled while share stays usable. Share fires a
        // chooser wrapping ACTION_SEND_MULTIPLE with one stream per selected voicemail, two here.
        assertFalse("locked voicemails can't be deleted", thread.findViewById(R.id.delete_button_layout).isEnabled());
        press(thread, R.id.share_button_layout);
        Intent send = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        press(thread, R.id.right_menu_icon1);
        tap(thread, "Select all");
        press(thread, R.id.unlock_button_layout);
        // Unlocking returns both messages to "checked", which also lets the delete below proceed.
        waitUntil("the unlock on the server", () -> annasStates().equals(List.of("checked", "checked")));

        press(thread, R.id.right_menu_icon1);
        tap(thread, "Select all");
        // Delete asks for confirmation first. Once the server thread is empty, the screen finishes
        // itself. The single message left on the server is BO's, which the bulk delete never
        // touched.
        press(thread, R.id.delete_button_layout);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(visibleText(confirm.getWindow().getDecorView()).contains("Do you want to delete the selected voicemails?"));
        tap(confirm.getWindow().getDecorView(), "Delete");
        waitUntil("the delete on the server", () -> annasStates().isEmpty());
        waitUntil("the empty thread to close", thread::isFinishing);
        assertEquals(1, backend.get(PHONE, "/voicemail/messages").getAsJsonObject().getAsJsonArray("messages").size());
    }

    @Test
    public void callerProfileCallSmsCreateContact() {
        // The toolbar name opens the caller's profile, which shows both the formatted number and
        // the name. Each profile button fires its own intent: dial and SMS to the number with a
        // leading plus, and a contact insert prefilled with number and name.
        Activity thread = openAnnasThread();
        press(thread, R.id.toolbar_name_layout);
        Activity profile = followStartedActivity();
        waitShown(profile, "+45 87 65 43 21");
        assertTrue(visibleText(profile).contains("Anna Berg"));

        press(profile, R.id.profileCall);
        Intent dial = started(Intent.ACTION_DIAL);
        assertEquals("tel:+4587654321", dial.getScheme() + ":" + dial.getData().getSchemeSpecificPart());
        press(profile, R.id.profileSms);
        Intent sms = started(Intent.ACTION_SENDTO);
        assertEquals("sms:+4587654321", sms.getScheme() + ":" + sms.getData().getSchemeSpecificPart());
        press(profile, R.id.profileContact);
        Intent create = started(ContactsContract.Intents.Insert.ACTION);
        assertEquals("+4587654321", create.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("Anna Berg", create.getStringExtra(ContactsContract.Intents.Insert.NAME));
    }
}

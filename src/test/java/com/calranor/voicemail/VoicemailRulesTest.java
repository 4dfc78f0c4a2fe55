/*
 * Covers failure paths and edge cases: a search with no match, a lock or check-mark the server
 * rejects, a voicemail with no audio, deleting the last voicemail of a thread, and a device
 * contact naming a caller ahead of the lookup service. Most tests seed one voicemail from ANNA,
 * open the app, then change the backend or make it fail before acting, and check the row, toasts
 * and server state. The nested DeviceContacts provider is registered under the contacts authority
 * by the last test, so the app's contact queries find one contact.
 */
package com.calranor.voicemail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.calranor.dashboard.utils.FileUtils;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.main.VoicemailMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths the voicemail jobs rest on. */
public class VoicemailRulesTest extends VoicemailTestBase {
    @Test
    public void searchWithNoMatchShowsNoMessages() {
        backend.addVoicemail(PHONE, ANNA, "2026-03-02T10:00:00.000Z", 42, "new", null);
        VoicemailMainActivity a = openVoicemail();
        // With no lookup name, the row shows ANNA's formatted number.
        waitShown(a, "+45 87 65 43 21");
        RecyclerView list = a.findViewById(R.id.voicemail_threads_recyclerview);
        shadowOf(a).clickMenuItem(R.id.action_search);
        EditText search = a.findViewById(R.id.searchText);
        search.setText("zz");
        waitIdle();
        // No match empties the thread adapter and shows the empty-state label; clearing the search
        // brings the one thread back and hides the label.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(visibleText(a).contains("No messages"));

        search.setText("");
        waitIdle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(visibleText(a).contains("No messages"));
    }

    @Test
    public void lockRejectedByTheServerIsUndone() {
        flatLayout();
        backend.addVoicemail(PHONE, ANNA, "2026-03-02T10:00:00.000Z", 42, "checked", null);
        VoicemailMainActivity a = openVoicemail();
        waitShown(a, "+45 87 65 43 21");
        // Deleted meanwhile on another device: the server no longer has it.
        backend.put(PHONE, "/voicemail/messages", "[]");
        RecyclerView list = a.findViewById(R.id.voicemail_recyclerview);
        pick(row(list, "+45 87 65 43 21"), R.id.lock);
        // A rejected lock shows a generic error toast, and the lock icon is hidden again.
        waitUntil("the error", () -> "An error occurred. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        waitIdle();
        assertEquals(View.INVISIBLE, row(list, "+45 87 65 43 21").findViewById(R.id.locked_button).getVisibility());
    }

    @Test
    public void playedVoicemailTheServerWontMarkCheckedIsNotShownLocked() {
        flatLayout();
        backend.addVoicemail(PHONE, ANNA, "2026-03-02T10:00:00.000Z", 42, "new", new byte[] {82, 73, 70, 70, 1, 2});
        VoicemailMainActivity a = openVoicemail();
        waitShown(a, "+45 87 65 43 21");
        // From here the server answers PUTs on the message list with 500, so marking the played
        // voicemail checked fails.
        backend.setFailure("PUT", "/voicemail/messages", 500);
        RecyclerView list = a.findViewById(R.id.voicemail_recyclerview);
        row(list, "+45 87 65 43 21").performClick();
        waitUntil("playback", () -> playback.isPlaying());
        waitIdle();
        // The failed update must not leave the row looking locked.
        assertEquals("the lock icon", View.INVISIBLE,
                row(list, "+45 87 65 43 21").findViewById(R.id.locked_button).getVisibility());
    }

    @Test
    public void voicemailWithoutAudioDoesNotPlay() {
        flatLayout();
        // A null audio means the backend has no file for this voicemail.
        String id = backend.addVoicemail(PHONE, ANNA, "2026-03-02T10:00:00.000Z", 42, "new", null);
        VoicemailMainActivity a = openVoicemail();
        waitShown(a, "+45 87 65 43 21");
        row(a.findViewById(R.id.voicemail_recyclerview), "+45 87 65 43 21").performClick();
        waitUntil("the error", () -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(playback.isPlaying());
        // After the failure nothing is cached and the state is still new, because nothing was
        // played.
        assertFalse(FileUtils.isCached(app(), id));
        assertEquals("new", state(id));
    }

    @Test
    public void deletingTheLastVoicemailOfAThreadClosesIt() {
        // BO's thread holds a single voicemail, so deleting it empties the thread.
        backend.addVoicemail(PHONE, BO, "2026-02-10T09:00:00.000Z", 5, "checked", null);
        backend.addVoicemail(PHONE, ANNA, "2026-03-02T10:00:00.000Z", 42, "checked", null);
        VoicemailMainActivity a = openVoicemail();
        waitShown(a, "+45 22 33 44 55");
        row(a.findViewById(R.id.voicemail_threads_recyclerview), "+45 22 33 44 55").performClick();
        Activity thread = followStartedActivity();
        // The test device does not fire network callbacks by itself, so they are fired here before
        // waiting for the thread's list.
        networkAvailable();
        waitShown(thread, "February 2026");
        RecyclerView list = thread.findViewById(R.id.voicemail_recyclerview);
        // The row's own delete option is tapped, not the popup.
        row(list, "Tue, Feb. 10, at 9:00 AM").findViewById(R.id.delete_option_layout).performClick();
        waitIdle();
        assertTrue(visibleText(thread).contains("1 voicemail deleted"));
        waitUntil("the delete on the server", () -> backend.get(PHONE, "/voicemail/threads/" + BO)
                .getAsJsonObject().getAsJsonArray("messages").size() == 0);
        // With its last voicemail gone the thread activity finishes, while ANNA's voicemail stays
        // on the server.
        waitUntil("the empty thread to close", thread::isFinishing);
        assertEquals(1, backend.get(PHONE, "/voicemail/messages").getAsJsonObject().getAsJsonArray("messages").size());
    }

    /** The device's contacts app: one contact, Anna, with her mobile number. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Every query gets the same single row whatever the URI, selection or order, so any number
         * lookup finds this contact with ANNA's number.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER,
                    Phone.TYPE, Phone.PHOTO_URI});
            cursor.addRow(new Object[] {"1", "Anna Holm", "+45 87 65 43 21", String.valueOf(Phone.TYPE_MOBILE), null});
            return cursor;
        }

        /**
         * Returning true marks the provider as loaded; the write methods change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aDeviceContactNamesTheCallerBeforeThe118Lookup() {
        // Grants contacts permission for the app's queries that reach DeviceContacts.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        flatLayout();
        backend.setLookupName(ANNA, "Anna Berg");
        backend.setLookupName(BO, "Bo Lund");
        backend.addVoicemail(PHONE, ANNA, "2026-03-02T10:00:00.000Z", 42, "checked", null);
        backend.addVoicemail(PHONE, BO, "2026-03-01T10:00:00.000Z", 42, "checked", null);
        VoicemailMainActivity a = openVoicemail();
        waitShown(a, "Bo Lund");
        waitShown(a, "Anna Holm");
        // The device contact's name wins over the lookup name for ANNA, while BO, who is not a
        // contact, still gets his lookup name.
        assertFalse(visibleText(a).contains("Anna Berg"));
        // ANNA's number with its country prefix is absent from the lookup cache pref, so it was
        // never looked up.
        assertFalse("Anna is not looked up", prefs().getString("contacts_118", "").contains("4587654321"));
    }
}

/*
 * Drives StartupActivity against the backend's call on PHONE and checks how a diversion reaches
 * it. A tap on a phonebook, recent or popular row, a fast-call shortcut or a typed number ends in
 * one of two ways: a blind transfer stored under /call/transfer/blind-transfer, or, after
 * "Announce first", an attended transfer under /call/transfer/attended-transfer. Each test starts
 * from openSwitchboard in the base class, which signs in, sets up a call with CALLER and opens the
 * screen. The helpers then poll backend state and wait for the activity to finish. An attended
 * transfer is followed from a reopened screen whose banner buttons complete or cancel it.
 */
package com.calranor.switchboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.managers.ModuleManager;
import com.calranor.models.PhoneNumber;
import com.calranor.switchboard.activities.main.StartupActivity;
import com.calranor.switchboard.activities.main.favorite_diversions.FavoriteContactsFragment;
import com.calranor.switchboard.activities.main.phonebook.MainPhonebookFragment;
import com.calranor.switchboard.activities.main.recent_diversions.RecentDiversionsFragment;
import com.calranor.switchboard.db.PopularDiversionDatabase;
import com.calranor.switchboard.model.FastCall;
import com.calranor.switchboard.utils.SwitchboardUtils;
import com.calranor.switchboard.model.RecentDiversion;
import com.calranor.vvm.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The phone switchboard diverts the call the stand-in holds. */
public class PhoneSwitchboardTest extends SwitchboardTestBase {

    /** The stand-in handed the caller to destination and the switchboard closed. */
    private void waitForBlindTransferTo(StartupActivity activity, String destination) {
        // Polls until the backend holds a blind-transfer entry, then reads it again below for the
        // checks.
        waitUntil("the blind transfer", () -> backend.get(PHONE, "/call/transfer/blind-transfer") != null);
        JsonArray transfers = backend.get(PHONE, "/call/transfer/blind-transfer").getAsJsonArray();
        // Exactly one entry, so a repeated tap or a retried request would show up here as a size
        // of 2.
        assertEquals(1, transfers.size());
        // The destination is stored with its country code, e.g. "4587654321" for the contact
        // number 87654321.
        assertEquals(destination, transfers.get(0).getAsJsonObject().get("destination").getAsString());
        // Once the caller is handed over, the backend holds no call for PHONE any more.
        assertNull("the call was handed over", backend.get(PHONE, "/call"));
        // The activity finishes on its own after the diversion; this is polled because it happens
        // after the transfer request returns.
        waitUntil("the screen to close", activity::isFinishing);
    }

    @Test
    public void divertsTheCallToAContact() {
        // addContact also grants READ_CONTACTS, so the phonebook fragment can query the contacts
        // provider.
        addContact("1", "Anna Berg", "87654321");
        StartupActivity activity = openSwitchboard();
        // fragment throws an AssertionError when no MainPhonebookFragment is attached.
        ListView contacts = fragment(activity, MainPhonebookFragment.class).getView().findViewById(R.id.listview);

        tapRow(contacts, "Anna Berg");

        // The progress text shows the stored number in grouped form: 87654321 appears as "+45 87
        // 65 43 21".
        assertTrue(visibleText(activity).contains("Diverting call to Anna Berg (+45 87 65 43 21)"));
        waitForBlindTransferTo(activity, "4587654321");
        // The diversion is recorded against PHONE, the signed-in number, and not against the
        // caller.
        List<RecentDiversion> recent = BaseApplication.getRecentDiversionsDatabase()
                .getDiversionsForPhoneNumber(new PhoneNumber(PHONE));
        assertEquals("4587654321", recent.get(0).getmToPhoneNumber().getNumberWithCountryCode());
    }

    /**
     * Uses attended=true so the account has canTransferAttended and a contact tap offers a choice.
     * Returns the reopened screen that is following the transfer.
     */
    private StartupActivity startAttendedTransfer() {
        addContact("1", "Anna Berg", "87654321");
        return announce(openSwitchboard(true, () -> { }));
    }

    /** Taps the contact and picks "Announce first"; the screen closes once the attended transfer started. */
    private StartupActivity announce(StartupActivity activity) {
        tapRow(fragment(activity, MainPhonebookFragment.class).getView().findViewById(R.id.listview), "Anna Berg");
        // With attended transfers allowed, the tap opens a chooser dialog instead of diverting at
        // once.
        Dialog chooser = ShadowDialog.getLatestDialog();
        // Lets the dialog lay out before its texts are read.
        waitIdle();
        // The message argument prints every text the dialog shows when the check fails.
        assertTrue(visibleText(chooser.getWindow().getDecorView()).toString(), visibleText(chooser.getWindow().getDecorView()).containsAll(
                Arrays.asList("Choose how to divert the call", "Divert now", "Announce first")));
        // The chooser's list id is R.id.listView, not the fragments' R.id.listview.
        tapRow(chooser.findViewById(R.id.listView), "Announce first");
        assertTrue(visibleText(activity).toString(), visibleText(activity).contains("Announcing and diverting call to Anna Berg (+45 87 65 43 21)"));
        // attendedTransfer returns null until the backend stores an entry, so this polls for its
        // creation.
        waitUntil("the attended transfer", () -> attendedTransfer() != null);
        waitUntil("the screen to close", activity::isFinishing);
        // The user opens the switchboard again to follow the transfer.
        StartupActivity again = start(StartupActivity.class);
        // The banner names only the formatted destination, not the contact.
        waitUntil("the transfer banner", () -> visibleText(again).contains("Announcing the call to +45 87 65 43 21"));
        return again;
    }

    /**
     * The backend keeps attended transfers as a JSON object of entries. The first entry's value is
     * returned, or null when nothing is stored or the object is empty. For example,
     * {"k":{"state":"ongoing"}} yields {"state":"ongoing"}, so the tests only ever look at one
     * transfer.
     */
    private JsonObject attendedTransfer() {
        JsonElement stored = backend.get(PHONE, "/call/transfer/attended-transfer");
        JsonObject all = stored == null ? new JsonObject() : stored.getAsJsonObject();
        return all.size() == 0 ? null : all.entrySet().iterator().next().getValue().getAsJsonObject();
    }

    @Test
    public void attendedTransferConsultsThenCompletes() {
        StartupActivity activity = startAttendedTransfer();
        // Right after announcing, the stored state is "ongoing".
        assertEquals("ongoing", attendedTransfer().get("state").getAsString());

        activity.findViewById(R.id.attended_transfer_complete).performClick();

        // The banner turning GONE is the app's sign that the transfer ended; the backend is
        // checked only after that.
        waitUntil("the banner to go", () -> activity.findViewById(R.id.attended_transfer_bar).getVisibility() == View.GONE);
        // On completion the entry stays, with its state set to "completed" and the destination
        // kept.
        assertEquals("completed", attendedTransfer().get("state").getAsString());
        assertEquals("4587654321", attendedTransfer().get("destination").getAsString());
        assertNull("the caller was handed over", backend.get(PHONE, "/call"));
    }

    @Test
    public void attendedTransferConsultsThenCancels() {
        StartupActivity activity = startAttendedTransfer();

        activity.findViewById(R.id.attended_transfer_cancel).performClick();

        waitUntil("the banner to go", () -> activity.findViewById(R.id.attended_transfer_bar).getVisibility() == View.GONE);
        // On cancel the entry is removed, so attendedTransfer returns null.
        assertNull(attendedTransfer());
        // The call stays with the caller; the other party is stored with its country code, "45" +
        // CALLER.
        assertEquals("the user keeps the caller", "45" + CALLER,
                backend.get(PHONE, "/call").getAsJsonObject().get("otherPartyPhoneNumber").getAsString());
    }

    /** The first transfer's end stops the polling; the next one announced in the same run is followed again. */
    @Test
    public void twoAttendedTransfersInARow() {
        // The first transfer is cancelled from the screen that was reopened by announce.
        StartupActivity first = startAttendedTransfer();
        first.findViewById(R.id.attended_transfer_cancel).performClick();
        waitUntil("the banner to go", () -> first.findViewById(R.id.attended_transfer_bar).getVisibility() == View.GONE);

        // announce waits for the banner again, so this fails if following stopped for good after
        // the first transfer ended.
        StartupActivity second = announce(start(StartupActivity.class));
        second.findViewById(R.id.attended_transfer_complete).performClick();
        waitUntil("the banner to go", () -> second.findViewById(R.id.attended_transfer_bar).getVisibility() == View.GONE);
        assertEquals("completed", attendedTransfer().get("state").getAsString());
    }

    /** After a cancelled transfer the next one is announced from the same open screen and still followed. */
    @Test
    public void secondTransferAnnouncedFromTheSameScreenIsFollowed() {
        StartupActivity first = startAttendedTransfer();
        first.findViewById(R.id.attended_transfer_cancel).performClick();
        waitUntil("the banner to go", () -> first.findViewById(R.id.attended_transfer_bar).getVisibility() == View.GONE);

        // The first screen stays open after a cancel, so its own phonebook starts the second
        // announcement.
        tapRow(fragment(first, MainPhonebookFragment.class).getView().findViewById(R.id.listview), "Anna Berg");
        waitIdle();
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.listView), "Announce first");
        waitUntil("the screen to close", first::isFinishing);
        // The user opens the switchboard again a few seconds later (a resume within the first poll would restart it).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        StartupActivity again = start(StartupActivity.class);
        waitUntil("the transfer banner", () -> visibleText(again).contains("Announcing the call to +45 87 65 43 21"));
        // The backend holds the new transfer in its ongoing state.
        assertEquals("ongoing", attendedTransfer().get("state").getAsString());
    }

    @Test
    public void redivertsToARecentTarget() {
        addContact("1", "Anna Berg", "87654321");
        // seed runs after sign-in and call set-up, so both diversions are stored for the signed-in
        // PHONE.
        StartupActivity activity = openSwitchboard(false, () -> {
            // A minute apart, so the order does not hang on two inserts in one millisecond.
            BaseApplication.getRecentDiversionsDatabase().addDiversion(new PhoneNumber(PHONE), new PhoneNumber("55667788"),
                    String.valueOf(System.currentTimeMillis() - 60000));
            // This one is recorded now, a minute after the first, so it is the newer of the two.
            BaseApplication.getRecentDiversionsDatabase().addDiversion(new PhoneNumber("87654321"));
        });
        ListView recent = fragment(activity, RecentDiversionsFragment.class).getView().findViewById(R.id.listview);
        // Three adapter rows for two stored diversions; the older one, to 55667788, sits at index
        // 2, the last row.
        waitUntil("the recent list", () -> recent.getAdapter().getCount() == 3);

        assertTrue(visibleText(recent.getAdapter().getView(2, null, recent)).contains("+45 55 66 77 88"));
        // The row for 87654321 is found by the contact name resolved from its number.
        tapRow(recent, "Anna Berg");

        assertTrue(visibleText(activity).contains("Diverting call to Anna Berg (+45 87 65 43 21)"));
        waitForBlindTransferTo(activity, "4587654321");
        // The count for this target is 2: the seeded diversion plus the one this tap recorded. It
        // is compared as a string through + "".
        assertEquals("2", BaseApplication.getRecentDiversionsDatabase()
                .getDiversionCount(new PhoneNumber(PHONE), "4587654321") + "");
    }

    @Test
    public void popularDiversionsListTheMostUsedTargetsFirst() {
        addContact("1", "Anna Berg", "87654321");
        PopularDiversionDatabase popular = BaseApplication.getPopularDiversionsDatabase();
        StartupActivity activity = openSwitchboard(false, () -> {
            // 87654321 is added twice and 55667788 once, so Anna Berg's number must rank first.
            popular.addDiversion(new PhoneNumber("55667788"));
            popular.addDiversion(new PhoneNumber("87654321"));
            popular.addDiversion(new PhoneNumber("87654321"));
        });
        ListView list = fragment(activity, FavoriteContactsFragment.class).getView().findViewById(R.id.listview);
        // Two rows, one for each distinct target number.
        waitUntil("the popular list", () -> list.getAdapter().getCount() == 2);

        // Row 0 shows exactly three texts: the initials, the name and the formatted number.
        assertEquals(Arrays.asList("AB", "Anna Berg", "+45 87 65 43 21"), visibleText(list.getAdapter().getView(0, null, list)));
        assertTrue(visibleText(list.getAdapter().getView(1, null, list)).contains("+45 55 66 77 88"));
        tapRow(list, "+45 55 66 77 88");

        assertTrue(visibleText(activity).contains("Diverting call to +45 55 66 77 88"));
        waitForBlindTransferTo(activity, "4555667788");
        // The single seeded diversion to 55667788 plus this one make 2.
        assertEquals(2, popular.getDiversionCount(new PhoneNumber(PHONE), new PhoneNumber("55667788")));
    }

    @Test
    public void fastCallShortcutDivertsWithItsOwnTransferType() {
        // Opened without attended transfers, yet the shortcut below still announces, because the
        // shortcut's own type decides.
        StartupActivity activity = openSwitchboard();
        // Two shortcuts, one with type "announced" and one with type "direct"; they are read back
        // below in the same order.
        SwitchboardUtils.setFastCalls(Arrays.asList(new FastCall(new PhoneNumber("87654321"), "announced"),
                new FastCall(new PhoneNumber("55667788"), "direct")));

        List<FastCall> shortcuts = SwitchboardUtils.getFastCalls();
        assertEquals(2, shortcuts.size());
        FastCall first = shortcuts.get(0);
        // The stored shortcut number gains the country code: 87654321 becomes "4587654321".
        assertEquals("4587654321", first.getNumber().getNumberWithCountryCode());
        // The first shortcut's type "announced" leads to an attended transfer, not a blind one.
        SwitchboardUtils.divertFastCall(activity, first.getNumber(), null, first.getDiversionType());

        assertTrue(visibleText(activity).contains("Announcing and diverting call to +45 87 65 43 21"));
        waitUntil("the attended transfer", () -> attendedTransfer() != null);
        assertEquals("4587654321", attendedTransfer().get("destination").getAsString());
        // No blind transfer was made alongside the attended one.
        assertNull(backend.get(PHONE, "/call/transfer/blind-transfer"));
        // The app has taken the answer (and recorded the diversion) before the next test starts.
        waitUntil("the screen to close", activity::isFinishing);
    }

    @Test
    public void divertsTheCallToATypedNumberAndRejectsABadOne() {
        StartupActivity activity = openSwitchboard();
        View phonebook = fragment(activity, MainPhonebookFragment.class).getView();
        ((EditText) phonebook.findViewById(R.id.phonebook_country_code)).setText("+45");
        EditText number = phonebook.findViewById(R.id.phonebook_number);

        number.setText("123");
        phonebook.findViewById(R.id.phonebook_divert_button).performClick();
        // Lets the toast be posted before it is read.
        waitIdle();
        assertEquals("+45123 is not a valid phone number", ShadowToast.getTextOfLatestToast());
        // A rejected number starts no diversion, so no progress text appears.
        assertFalse(visibleText(activity).toString().contains("Diverting"));

        // Spaces are accepted: "55 66 77 88" is diverted as "4555667788".
        number.setText("55 66 77 88");
        phonebook.findViewById(R.id.phonebook_divert_button).performClick();
        assertTrue(visibleText(activity).contains("Diverting call to +45 55 66 77 88"));
        waitForBlindTransferTo(activity, "4555667788");
    }
}

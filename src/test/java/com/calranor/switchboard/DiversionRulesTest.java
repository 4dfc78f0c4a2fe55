/*
 * Robolectric tests of the switchboard's call diversion. Most tests seed one phonebook contact,
 * open the switchboard, tap the contact and check the toasts, the countdown snackbar and dialogs,
 * and what the fake exchange backend received. A request on the blind-transfer path is the sign
 * that a call was diverted, and its absence after letTheCountdownRunOut shows that none was. Other
 * tests cover the popular and recent lists fed from BaseApplication's diversion databases, a
 * contact with two numbers, and the contacts permission grant.
 */
package com.calranor.switchboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.ListView;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.models.PhoneNumber;
import com.calranor.switchboard.activities.main.StartupActivity;
import com.calranor.switchboard.activities.main.favorite_diversions.FavoriteContactsFragment;
import com.calranor.switchboard.activities.main.phonebook.MainPhonebookFragment;
import com.calranor.switchboard.activities.main.recent_diversions.RecentDiversionsFragment;
import com.calranor.vvm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

/** The rules a diversion rests on: in-call checks, cancelling, confirmation, a refused transfer, and the lists. */
public class DiversionRulesTest extends SwitchboardTestBase {

    /**
     * The contact is added before openSwitchboard so the phonebook lists it at first load; seed
     * carries each test's extra setup.
     */
    private StartupActivity openWithAnna(Runnable seed) {
        addContact("1", "Anna Berg", "87654321");
        return openSwitchboard(false, seed);
    }

    private void tapAnna(StartupActivity activity) {
        tapRow(fragment(activity, MainPhonebookFragment.class).getView().findViewById(R.id.listview), "Anna Berg");
    }

    private void letTheCountdownRunOut() {
        // Keeps the looper running until 1500 ms of wall-clock time have passed; the tests rely on
        // the countdown being shorter than that.
        long end = System.currentTimeMillis() + 1500;
        waitUntil("the countdown", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void withoutACallOnTheExchangeNothingIsDiverted() {
        // The backend reports no call for the test phone.
        StartupActivity activity = openWithAnna(() -> backend.setCall(PHONE, null, false));

        tapAnna(activity);

        assertEquals("Not in a call", ShadowToast.getTextOfLatestToast());
        // An invisible snackbar means the countdown never started.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.diverting_snackbar).getVisibility());
        letTheCountdownRunOut();
        // Null means no blind-transfer request reached the backend.
        assertNull(backend.get(PHONE, "/call/transfer/blind-transfer"));
    }

    @Test
    public void aPhoneThatIsNotInACallIsTold() {
        // The backend keeps its call, but the device's audio mode says the phone is not in a call,
        // so the local check is what fails.
        StartupActivity activity = openWithAnna(() -> { });
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);

        tapAnna(activity);
        waitIdle();

        assertEquals("+45 12345678 is not in an active call", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.diverting_snackbar).getVisibility());
    }

    @Test
    public void cancellingTheCountdownKeepsTheCall() {
        StartupActivity activity = openWithAnna(() -> { });
        tapAnna(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.diverting_snackbar).getVisibility());

        // Cancels while the countdown is still running.
        activity.findViewById(R.id.diverting_cancel).performClick();

        letTheCountdownRunOut();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.diverting_snackbar).getVisibility());
        assertNull(backend.get(PHONE, "/call/transfer/blind-transfer"));
        // The call is still on the backend and the activity stays open.
        assertNotNull(backend.get(PHONE, "/call"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aConfirmedDiversionAsksFirst() {
        // With the diversion_confirmed preference on, a tap opens a confirmation dialog instead of
        // starting the countdown.
        StartupActivity activity = openWithAnna(() -> prefs().edit().putBoolean("diversion_confirmed", true).commit());

        tapAnna(activity);
        Dialog confirm = ShadowDialog.getLatestDialog();
        waitIdle();
        assertTrue(visibleText(confirm.getWindow().getDecorView()).containsAll(
                Arrays.asList("Divert call", "Confirm the diversion, or return to the call.")));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.diverting_snackbar).getVisibility());

        // Confirming starts the countdown, which ends in the blind transfer awaited below.
        confirm.findViewById(R.id.ld_btn_yes).performClick();

        assertTrue(visibleText(activity).contains("Diverting call to Anna Berg (+45 87 65 43 21)"));
        waitUntil("the blind transfer", () -> backend.get(PHONE, "/call/transfer/blind-transfer") != null);
    }

    @Test
    public void aTransferTheExchangeRefusesIsNotRecorded() {
        StartupActivity activity = openWithAnna(() -> { });
        tapAnna(activity);
        // The caller hangs up during the countdown.
        backend.setCall(PHONE, null, false);

        // The transfer is attempted after the call has gone, so it fails; neither diversion list
        // records it.
        waitUntil("the error", () -> "An error occurred. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertTrue(BaseApplication.getRecentDiversionsDatabase().getDiversionsForPhoneNumber(new PhoneNumber(PHONE)).isEmpty());
        assertTrue(BaseApplication.getPopularDiversionsDatabase().getDiversionsForPhoneNumber(new PhoneNumber(PHONE)).isEmpty());
    }

    @Test
    public void popularRanksTenDiversionsAboveNine() {
        StartupActivity activity = openWithAnna(() -> {
            // Ten diversions to one number against nine to another; the one with ten must head the
            // popular list.
            for (int i = 0; i < 9; i++) BaseApplication.getPopularDiversionsDatabase().addDiversion(new PhoneNumber("55667788"));
            for (int i = 0; i < 10; i++) BaseApplication.getPopularDiversionsDatabase().addDiversion(new PhoneNumber("87654321"));
        });
        ListView list = fragment(activity, FavoriteContactsFragment.class).getView().findViewById(R.id.listview);
        // Two entries, one per number.
        waitUntil("the popular list", () -> list.getAdapter().getCount() == 2);

        assertTrue(visibleText(list.getAdapter().getView(0, null, list)).contains("Anna Berg"));
    }

    @Test
    public void recentDiversionsAreFiledUnderTheMonthTheyWereMade() {
        // The 40L keeps the arithmetic in long: 40 days is 3,456,000,000 ms, which exceeds
        // Integer.MAX_VALUE of 2,147,483,647.
        long fortyDaysAgo = System.currentTimeMillis() - 40L * 24 * 3600 * 1000;
        StartupActivity activity = openWithAnna(() -> {
            // Stored as the app stores a diversion: the time in epoch milliseconds.
            BaseApplication.getRecentDiversionsDatabase().addDiversion(new PhoneNumber(PHONE), new PhoneNumber("55667788"),
                    String.valueOf(fortyDaysAgo));
            // A second diversion, stored with the current time.
            BaseApplication.getRecentDiversionsDatabase().addDiversion(new PhoneNumber("87654321"));
        });
        ListView recent = fragment(activity, RecentDiversionsFragment.class).getView().findViewById(R.id.listview);
        // Waits for at least three items, then asserts exactly four. A month is at most 31 days,
        // so 40 days back always falls in an earlier month. That gives a header for this month at
        // 0, its entry at 1, the older header at 2 and the older entry at 3.
        waitUntil("the recent list", () -> recent.getAdapter().getCount() >= 3);

        SimpleDateFormat month = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        assertEquals("a header per month", 4, recent.getAdapter().getCount());
        assertEquals(Arrays.asList(month.format(System.currentTimeMillis())), visibleText(recent.getAdapter().getView(0, null, recent)));
        assertEquals(Arrays.asList(month.format(fortyDaysAgo)), visibleText(recent.getAdapter().getView(2, null, recent)));
        // The month headers use the default locale, but the day line is matched in English.
        String day = new SimpleDateFormat("EEEE, MMMM d,", Locale.ENGLISH).format(fortyDaysAgo);
        assertTrue(visibleText(recent.getAdapter().getView(3, null, recent)).toString(),
                visibleText(recent.getAdapter().getView(3, null, recent)).contains(day));
    }

    @Test
    public void aContactWithTwoNumbersAsksWhichOne() {
        addContact("1", "Anna Berg", "87654321");
        addContact("1", "Anna Berg", "55667788");
        StartupActivity activity = openSwitchboard();
        tapRow(fragment(activity, MainPhonebookFragment.class).getView().findViewById(R.id.listview), "Anna Berg");
        Dialog numbers = ShadowDialog.getLatestDialog();
        waitIdle();
        RecyclerView list = numbers.findViewById(R.id.mn_recyclerview);
        // The number chooser shows one row per number.
        assertEquals(2, list.getChildCount());

        // Starts from the first child, then takes whichever row shows the second number, so row
        // order does not matter.
        View second = list.getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleText(list.getChildAt(i)).contains("+45 55 66 77 88")) second = list.getChildAt(i);
        }
        second.performClick();

        assertTrue(visibleText(activity).contains("Diverting call to Anna Berg (+45 55 66 77 88)"));
        waitUntil("the blind transfer", () -> backend.get(PHONE, "/call/transfer/blind-transfer") != null);
        // The destination is sent as country code and digits, without a plus sign or spaces.
        assertEquals("4555667788", backend.get(PHONE, "/call/transfer/blind-transfer").getAsJsonArray()
                .get(0).getAsJsonObject().get("destination").getAsString());
    }

    @Test
    public void contactsAppearOnceThePermissionIsGranted() {
        addContact("1", "Anna Berg", "87654321");
        // Denied before the switchboard opens, so startup must ask for the permission.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_CONTACTS);
        StartupActivity activity = openSwitchboard();
        View phonebook = fragment(activity, MainPhonebookFragment.class).getView();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(visibleText(phonebook).contains("No contacts found"));

        // The user allows it in the system dialog.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The shadow shows no system dialog, so the test delivers the result itself, using the
        // request code the activity asked with.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});

        ListView contacts = phonebook.findViewById(R.id.listview);
        // Once granted, the phonebook reloads and lists the contact.
        waitUntil("the contacts", () -> contacts.getAdapter().getCount() == 1);
        assertTrue(visibleText(contacts.getAdapter().getView(0, null, contacts)).contains("Anna Berg"));
    }
}

/*
 * Checks what the voicemail lists show and how search and pull-to-refresh change them, in the flat
 * layout and in the threaded layout reached from the dashboard tile. Each test seeds the fake
 * backend, starts the app and follows the activities it starts, then reads visible text or adapter
 * item counts. Two other tests cover the offline snackbar, which dials the voicemail service, and
 * the rating prompt driven by the ratingsKey counter in prefs.
 */
package com.calranor.voicemail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.calranor.dashboard.activities.splash.SplashActivity;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.main.VoicemailMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The voicemail lists, their search and refresh. */
public class VoicemailListTest extends VoicemailTestBase {
    @Test
    public void flatListSearchAndPullToRefresh() throws Exception {
        flatLayout();
        backend.setLookupName(ANNA, "Anna Berg");
        // One new and one checked voicemail, so exactly one new message is stored in prefs after
        // loading.
        backend.addVoicemail(PHONE, ANNA, "2026-03-02T10:00:00.000Z", 42, "new", null);
        backend.addVoicemail(PHONE, BO, "2026-02-10T09:00:00.000Z", 5, "checked", null);
        VoicemailMainActivity a = openVoicemail();
        waitShown(a, "Anna Berg");
        List<String> shown = visibleText(a);
        // Two months give two section headers. BO has no lookup name, so his number is shown, and
        // 42 s shows as "43 seconds"; the failure message prints the whole screen.
        assertTrue(shown.toString(), shown.containsAll(List.of("March 2026", "February 2026", "+45 22 33 44 55", "43 seconds")));
        assertEquals(1, prefs().getInt("new_messages", -1));

        // The same menu item closes search again further down, which brings the full list back.
        shadowOf(a).clickMenuItem(R.id.action_search);
        EditText search = a.findViewById(R.id.searchText);
        // The lower-case "ann" matches the looked-up name. Later, "2233" finds BO's number
        // although it is shown with spaces, so numbers are matched on their digits.
        search.setText("ann");
        waitIdle();
        assertTrue(visibleText(a).contains("Anna Berg"));
        assertFalse(visibleText(a).contains("+45 22 33 44 55"));
        search.setText("2233");
        waitIdle();
        assertFalse(visibleText(a).contains("Anna Berg"));
        assertTrue(visibleText(a).contains("+45 22 33 44 55"));
        shadowOf(a).clickMenuItem(R.id.action_search);
        waitShown(a, "Anna Berg");

        // A third, new voicemail exists only on the server until the refresh; after it, the new
        // count goes from 1 to 2.
        backend.addVoicemail(PHONE, "33445566", "2026-03-05T08:00:00.000Z", 7, "new", null);
        pullToRefresh(a.findViewById(R.id.swipe_container));
        waitShown(a, "+45 33 44 55 66");
        assertEquals(2, prefs().getInt("new_messages", -1));
        // The refresh spinner is off again once the reload finishes.
        assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.swipe_container)).isRefreshing());
    }

    @Test
    public void threadsFromTheDashboardTileOneRowPerCaller() throws Exception {
        // With do-not-disturb as well as voicemail, the app opens on the dashboard; without
        // flatLayout the voicemail tile leads to the threaded list.
        signIn("VOICEMAIL", "DONOTDISTURB", "LOOKUP");
        backend.setDashboardTiles(PHONE, false, "voicemail", "doNotDisturb");
        backend.setLookupName(ANNA, "Anna Berg");
        backend.addVoicemail(PHONE, ANNA, "2026-03-02T10:00:00.000Z", 42, "new", null);
        // ANNA's two voicemails fold into one thread, so three voicemails make two rows.
        backend.addVoicemail(PHONE, ANNA, "2026-03-01T10:00:00.000Z", 12, "checked", null);
        backend.addVoicemail(PHONE, BO, "2026-02-10T09:00:00.000Z", 5, "new", null);
        start(SplashActivity.class);
        Activity dashboard = followStartedActivity();
        waitShown(dashboard, "Voicemail");
        tap(dashboard, "Voicemail");
        VoicemailMainActivity a = (VoicemailMainActivity) followStartedActivity();
        waitShown(a, "Anna Berg");
        waitShown(a, "+45 22 33 44 55");
        RecyclerView list = a.findViewById(R.id.voicemail_threads_recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        // A thread row shows the date of its newest voicemail.
        assertTrue(visibleText(row(list, "Anna Berg")).contains("Monday, Mar. 2, at 10:00 AM"));

        shadowOf(a).clickMenuItem(R.id.action_search);
        ((EditText) a.findViewById(R.id.searchText)).setText("berg");
        waitIdle();
        // "berg" matches only ANNA's thread.
        assertEquals(1, list.getAdapter().getItemCount());

        backend.addVoicemail(PHONE, "33445566", "2026-03-05T08:00:00.000Z", 7, "new", null);
        ((EditText) a.findViewById(R.id.searchText)).setText("");
        pullToRefresh(a.findViewById(R.id.swipe_container));
        waitShown(a, "+45 33 44 55 66");
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void offlineSnackbarCallsTheVoicemailService() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no networks the app treats the device as offline and offers a snackbar to call the
        // voicemail service.
        shadowOf(cm).clearAllNetworks();
        backend.addVoicemail(PHONE, ANNA, "2026-03-02T10:00:00.000Z", 42, "new", null);
        VoicemailMainActivity a = openVoicemail();
        waitShown(a, "Call your voicemail on +45 70 00 00 01");
        tap(a, "Call your voicemail on +45 70 00 00 01");
        Intent dial = started(Intent.ACTION_DIAL);
        // The dialled number has the spaces of the shown text removed.
        assertEquals("tel:+4570000001", dial.getScheme() + ":" + dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void rateTheAppPromptOnTheEleventhOpening() {
        // The counter starts at 9: this opening makes it 10 with no prompt, and the next makes it
        // 11 and shows the dialog.
        prefs().edit().putInt("ratingsKey", 9).commit();
        openVoicemail();
        assertNull("no prompt on the tenth opening", ShadowDialog.getLatestDialog());
        assertEquals(10, prefs().getInt("ratingsKey", 0));

        // Starting the main activity again counts as another opening.
        start(VoicemailMainActivity.class);
        Dialog prompt = ShadowDialog.getLatestDialog();
        View view = prompt.getWindow().getDecorView();
        assertTrue(visibleText(view).containsAll(List.of("Thanks a lot!", "Do you like the app? Please rate it in the Play Store.", "Not now")));
        // The flag is set as soon as the dialog shows, before any button is tapped.
        assertTrue(prefs().getBoolean("ratingsDialogShown", false));
        tap(view, "Rate");
        // Tapping Rate opens the store page with ACTION_VIEW.
        Intent store = started(Intent.ACTION_VIEW);
        assertEquals("https://play.google.com/store/apps/details?id=com.calranor.vvm.fullrate", store.getDataString());
    }
}

/*
 * Drives the notification history screens from real pushes: missed-call, queue-hangup and
 * call-group pushes go through PushMessagesTest.push, then the intent behind the missed-call
 * notification is started as a tap would. The first test signs in with several products, so the
 * tap opens the tabbed NotificationsViewPagerActivity; it checks the tab counts, the row texts,
 * that loading marks everything read, and that tapping a row dials back except for a withheld
 * caller. The second signs in with voicemail only, so the same tap opens NotificationBulkActivity,
 * where edit mode deletes one chosen row and then every row. Rows are found by their visible text
 * and waited for, because the lists fill in asynchronously.
 */
package com.calranor.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calranor.dashboard.FreshAppTest;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.models.notification.NotificationType;
import com.calranor.models.PhoneNumber;
import com.calranor.pushnotifications.PushMessagesTest;
import com.calranor.vvm.R;

import org.junit.Test;

import java.util.Arrays;

/** The notification history the hangup pushes open, its call-back taps and bulk delete. */
public class NotificationHistoryTest extends FreshAppTest {

    /**
     * Local numbers without a country code; every push prefixes them with "45", and formatted()
     * turns them into the form the rows show.
     */
    private static final String CALLER = "22334455";
    private static final String SECOND = "33445566";
    private static final String COMPANY = "44556677";


    /**
     * Delegates to the shared helper, so pushes here reach the service exactly as they do in
     * PushMessagesTest.
     */
    private static void push(String... keysAndValues) {
        PushMessagesTest.push(keysAndValues);
    }

    /** A missed-call push from this number ("CLIR" when withheld). */
    private void missedCall(String from) {
        // A withheld origin is sent as the bare "CLIR", while any other number gets the "45"
        // prefix. Destination and phoneNumber are both the signed-in number, so the push is for a
        // number on this phone and is not dropped.
        push("notificationType", "voicemailHangup", "origin", from.equals("CLIR") ? from : "45" + from, "destination", "45" + PHONE, "phoneNumber", "45" + PHONE);
    }

    /** Opens what tapping the app's latest missed-call notification opens. */
    private Activity tapMissedCallNotification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The same tag and id pair that PushMessagesTest checks for the missed-call notification.
        // After several hangup pushes this returns the notification posted under that pair.
        Notification n = shadowOf(manager).getNotification("45" + PHONE, 3);
        // The content intent holds a back stack of intents. The last one is the screen shown on
        // top, so starting only that one lands where the user's tap would.
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        return start(stack[stack.length - 1]);
    }

    /**
     * Row texts show numbers in PhoneNumber's formatted form, so every text match goes through
     * this.
     */
    private static String formatted(String number) {
        return new PhoneNumber(number).getFormattedNumber();
    }

    /** The shown row whose text contains this, or null. */
    private static View row(RecyclerView list, String text) {
        // Only children that are currently laid out are scanned. A row scrolled out of view is
        // therefore not found and gives null, just like a deleted one.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Children without notification_item_layout are skipped. The visible texts are joined
            // with spaces, so a phrase spread over two text views can still match.
            if (child.findViewById(R.id.notification_item_layout) != null
                    && String.join(" ", visibleText(child)).contains(text)) return child;
        }
        return null;
    }

    private void waitForRow(RecyclerView list, String text) {
        // Polls, because the rows appear only after the list has loaded.
        waitUntil("a row with " + text, () -> row(list, text) != null);
    }

    // ---- browse and call back ----

    @Test
    public void browseHistoryAndCallBack() {
        // More than voicemail alone, which makes the hangup tap open the tabbed history rather
        // than the bulk list.
        signInAndLaunch("VOICEMAIL", "DONOTDISTURB", "LOOKUP");
        // Gives the queue-hangup origin a lookup name, so its row shows "Hansen ApS" instead of
        // the number.
        backend.setLookupName(COMPANY, "Hansen ApS");
        push("notificationType", "queueHangup", "msInQueue", "65000", "hangupTimestamp", "1704189600000",
                "origin", "45" + COMPANY, "destination", "45" + PHONE, "phoneNumber", "45" + PHONE);
        // The missed tab expects "(3)": the queue hangup and these two missed calls. The
        // phoneNumberStatus push below is the "(1)" in the other tab.
        missedCall("CLIR");
        missedCall(CALLER);
        push("notificationType", "phoneNumberStatus", "status", "ringing", "isOrigin", "false",
                "context", "{\"type\":\"groupNumber\",\"phoneNumber\":\"4599887766\"}",
                "origin", "45" + SECOND, "destination", "4599887766", "phoneNumber", "45" + PHONE);

        Activity history = tapMissedCallNotification();
        assertTrue(history instanceof NotificationsViewPagerActivity);
        TabLayout tabs = history.findViewById(R.id.tabs);
        assertEquals(app().getString(R.string.missed_call_notification_activity_title) + " (3)", tabs.getTabAt(0).getText().toString());
        assertEquals(app().getString(R.string.other_notification_activity_title) + " (1)", tabs.getTabAt(1).getText().toString());

        // Each tab's list is picked by its empty-state text, not by its position in the pager.
        RecyclerView missed = pageList(history, R.string.missed_calls_page_empty_state);
        waitForRow(missed, "Hansen ApS");
        assertTrue(String.join(" ", visibleText(row(missed, "Hansen ApS"))).contains("Hansen ApS hung up after"));
        assertNotNull(row(missed, formatted(CALLER)));
        // The withheld caller's row shows the unknown_caller string instead of a number.
        assertNotNull(row(missed, app().getString(R.string.unknown_caller)));
        // what the two pages loaded is now read
        assertEquals(0, BaseApplication.getNotificationsDatabase().getUnreadNotifications());

        // tapping a caller calls back; a withheld caller cannot be called
        shadowOf(app()).clearNextStartedActivities();
        // The click goes to the item layout, which handles it, not to the row's root view.
        row(missed, formatted(CALLER)).findViewById(R.id.notification_item_layout).performClick();
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI carries the number in "+45" international form, not the "45" form the push
        // used.
        assertEquals("+45" + CALLER, dial.getData().getSchemeSpecificPart());
        shadowOf(app()).clearNextStartedActivities();
        row(missed, app().getString(R.string.unknown_caller)).findViewById(R.id.notification_item_layout).performClick();
        // Null here means that tapping the withheld caller's row started no activity at all.
        assertNull(shadowOf(app()).getNextStartedActivity());

        // the other tab: the call-group call
        tabs.getTabAt(1).select();
        // Found only after the second tab has been selected.
        RecyclerView others = pageList(history, R.string.notification_page_empty_state);
        waitForRow(others, formatted(SECOND));
        // The call-group row also shows the group number, taken from the context JSON's
        // phoneNumber.
        assertTrue(String.join(" ", visibleText(row(others, formatted(SECOND)))).contains(formatted("99887766")));
    }

    /** The list of the history page whose empty-state text is this (each tab has its own). */
    private RecyclerView pageList(Activity history, int emptyText) {
        ViewPager viewPager = history.findViewById(R.id.viewpager);
        // The list is only searched once both pages are attached. Before that, the loop below
        // could miss the page it wants.
        waitUntil("the pages", () -> viewPager.getChildCount() == 2);
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            // Every page has an empty-state view even when it has rows, so the text can tell the
            // pages apart.
            TextView empty = viewPager.getChildAt(i).findViewById(R.id.empty_state_text);
            if (empty.getText().toString().equals(app().getString(emptyText))) {
                return viewPager.getChildAt(i).findViewById(R.id.notifications_recyclerview);
            }
        }
        // Neither page's empty-state text matched, so the test fails here instead of later with a
        // null list.
        throw new AssertionError("no such page");
    }

    // ---- bulk delete ----

    @Test
    public void deleteHistoryEntriesInBulk() {
        // Voicemail only, so the same notification tap leads to NotificationBulkActivity.
        signInAndLaunch("VOICEMAIL");
        missedCall(CALLER);
        missedCall(SECOND);
        missedCall(COMPANY);
        Activity bulk = tapMissedCallNotification();
        assertTrue(bulk instanceof NotificationBulkActivity);
        RecyclerView list = bulk.findViewById(R.id.notifications_recyclerview);
        // Waits for the last number pushed; its row appearing implies the list has loaded.
        waitForRow(list, formatted(COMPANY));

        // edit mode: pick one row and delete it
        bulk.findViewById(R.id.right_menu_icon1).performClick();
        // Lets the edit-mode views update before their state is checked.
        waitIdle();
        assertEquals(View.VISIBLE, bulk.findViewById(R.id.select_all).getVisibility());
        // Delete stays disabled until at least one row is selected.
        assertFalse(bulk.findViewById(R.id.delete_item).isEnabled());
        row(list, formatted(SECOND)).findViewById(R.id.notification_item_layout).performClick();
        assertTrue(bulk.findViewById(R.id.delete_item).isEnabled());
        bulk.findViewById(R.id.delete_button_layout).performClick();
        waitIdle();
        // Only the selected row is gone. The database still holds the other two of the three
        // missed calls.
        assertNull(row(list, formatted(SECOND)));
        assertNotNull(row(list, formatted(CALLER)));
        assertEquals(2, BaseApplication.getNotificationsDatabase().getNotificationsByType(
                Arrays.asList(NotificationType.MISSED_CALL)).size());

        // select all and delete: the empty state
        bulk.findViewById(R.id.right_menu_icon1).performClick();
        waitIdle();
        // Select all flips its own label to deselect_all, which the next line checks.
        bulk.findViewById(R.id.select_all).performClick();
        assertEquals(app().getString(R.string.deselect_all), ((TextView) bulk.findViewById(R.id.select_all)).getText().toString());
        bulk.findViewById(R.id.delete_button_layout).performClick();
        waitIdle();
        // Deleting every row also empties the database, and the page falls back to its missed-call
        // empty state.
        assertTrue(BaseApplication.getNotificationsDatabase().getNotifications().isEmpty());
        assertEquals(View.VISIBLE, bulk.findViewById(R.id.notification_page_empty_container).getVisibility());
        assertTrue(visibleText(bulk).contains(app().getString(R.string.missed_calls_page_empty_state)));
    }
}

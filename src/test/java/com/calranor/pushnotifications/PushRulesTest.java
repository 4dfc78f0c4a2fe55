/*
 * Sends push payloads through the app and reads back what the notification manager shows, checking
 * two rules. A second caller's voicemail folds into the existing voicemail notification, and a
 * busy status push raises an in-call notification that a later free status push removes. Each test
 * signs in, sends pushes built from key-value pairs by the shared push helper, and waits on the
 * voicemail database or the shadow notification manager before asserting. The local helpers look
 * notifications up under a tag made of "45" plus PHONE and a notification id.
 */
package com.calranor.pushnotifications;

import static com.calranor.pushnotifications.PushMessagesTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.calranor.dashboard.FreshAppTest;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.models.PhoneNumber;
import com.calranor.vvm.R;

import org.junit.Test;

/** The rules under the push jobs: grouping of voicemail notifications, call status without a ringing context. */
public class PushRulesTest extends FreshAppTest {

    /**
     * Bare caller numbers: voicemailPush and the status pushes add the "45" prefix themselves,
     * while formatted() is given the numbers as they stand.
     */
    private static final String FIRST = "22334455";
    private static final String SECOND = "33445566";


    private Notification shown(int id) {
        // Notifications are looked up by tag and id together in Robolectric's shadow manager. A
        // null result means nothing is shown under that pair, which the tests read as "not yet
        // posted" before a push and as "cancelled" after one.
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification("45" + PHONE, id);
    }

    private static String content(Notification n) {
        // String.valueOf turns a missing EXTRA_TEXT into "null" instead of throwing, so a failed
        // match shows up as an assertion message rather than a NullPointerException.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static String formatted(String number) {
        // Runs the bare number through the app's own PhoneNumber formatting, so assertions match
        // the displayed form without hardcoding it.
        return new PhoneNumber(number).getFormattedNumber();
    }

    /**
     * One NewVoicemail push for a single message. The id passed is the one the backend returned
     * from addVoicemail, which ties the push to that stored voicemail.
     */
    private void voicemailPush(String from, String id) {
        push("notificationType", "NewVoicemail", "toPhoneNumber", "45" + PHONE, "fromPhoneNumber", "45" + from,
                "newVoicemailCount", "1", "id", id, "duration", "30000");
    }

    /** A second caller's voicemail: one notification naming both callers, without the single-caller actions. */
    @Test
    public void voicemailsFromTwoCallersAreGrouped() {
        signInAndLaunch("VOICEMAIL");
        // The voicemail exists on the backend before its push is sent, so whatever the push
        // triggers can already find it.
        String first = backend.addVoicemail(PHONE, FIRST, "2024-01-02T10:00:00.000Z", 30, "new", null);
        voicemailPush(FIRST, first);
        // Both the notification and a stored count of 1 are awaited before the second push, so the
        // two pushes are never handled at the same time.
        waitUntil("the first notification", () -> shown(23222) != null);
        waitUntil("the first voicemail stored", () -> BaseApplication.getVoicemailsDatabase().getNewVoicemails(new PhoneNumber(PHONE)).size() == 1);

        String second = backend.addVoicemail(PHONE, SECOND, "2024-01-02T11:00:00.000Z", 30, "new", null);
        voicemailPush(SECOND, second);
        // The count of new voicemails reaching 2 shows the second push was handled; waitIdle then
        // lets the notification update finish before it is read.
        waitUntil("the second voicemail stored", () -> BaseApplication.getVoicemailsDatabase().getNewVoicemails(new PhoneNumber(PHONE)).size() == 2);
        waitIdle();
        // This is the same id as the first notification: grouping replaces that notification
        // rather than posting a second one.
        Notification n = shown(23222);
        String text = content(n);
        // The summary is formatted with two empty names and the short app name, and its first five
        // characters are dropped, leaving the fixed ending that follows the names in the real
        // text. Both formatted numbers must appear as well.
        assertTrue(text, text.contains(formatted(FIRST)) && text.contains(formatted(SECOND))
                && text.endsWith(app().getString(R.string.new_voicemail_notification_summary_two_people, "", "",
                app().getString(R.string.app_name_short)).substring(5)));
        // The title uses the plural resource chosen for a quantity of 2.
        assertEquals(app().getResources().getQuantityString(R.plurals.new_voicemails, 2),
                String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // actions stays null when the builder added no actions, so neither caller gets a call-back
        // button.
        assertNull("no call back to one of two callers", n.actions);
    }

    /** Busy and free pushes without a ringing context (a plain call): the in-call notification comes and goes. */
    @Test
    public void callStatusWithoutRingingContext() {
        // No ringing push comes first. The status push names this number as origin and as
        // phoneNumber, with isOrigin true, and FIRST as the other party.
        signInAndLaunch("VOICEMAIL", "DONOTDISTURB");
        push("notificationType", "phoneNumberStatus", "status", "busy", "isOrigin", "true",
                "origin", "45" + PHONE, "destination", "45" + FIRST, "phoneNumber", "45" + PHONE);
        // There is no wait here, so the assertion relies on push() having left the notification in
        // place by the time it returns.
        Notification inCall = shown(12445);
        assertNotNull("no in-call notification", inCall);
        // The title names the destination, FIRST, in the app's formatting.
        assertEquals(app().getString(R.string.notify_switchboard_header, formatted(FIRST)),
                String.valueOf(inCall.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(app().getString(R.string.notify_switchboard_comment, app().getString(R.string.app_name_short)), content(inCall));

        push("notificationType", "phoneNumberStatus", "status", "free", "isOrigin", "true",
                "origin", "45" + PHONE, "destination", "45" + FIRST, "phoneNumber", "45" + PHONE);
        // A free status for the same origin and destination leaves nothing under the same tag and
        // id.
        assertNull("the call ended", shown(12445));
    }
}

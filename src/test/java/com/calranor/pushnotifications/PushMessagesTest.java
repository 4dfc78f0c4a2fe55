/*
 * Feeds data messages to PushFirebaseMessagingService the way the FCM client would, then checks
 * what each kind of push leaves behind through Robolectric shadows. That means posted
 * notifications with their titles, texts, content intents and actions, plus stored notification
 * records, local broadcasts and shared preferences. push builds a RemoteMessage from alternating
 * keys and values and hands it to a newly created service each time, so nothing carries over in
 * the service object; only the app's NotificationManager, database and preferences keep state
 * between pushes. Notifications are looked up by the tag "45" plus the receiving number and a
 * numeric id per kind. Action taps are replayed by sending the PendingIntent, then running the
 * recorded IntentService start by hand.
 */
package com.calranor.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.calranor.dashboard.FreshAppTest;
import com.calranor.dashboard.activities.main.DashboardActivity;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.models.notification.NotificationType;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.models.PhoneNumber;
import com.calranor.notifications.NotificationBulkActivity;
import com.calranor.notifications.NotificationsViewPagerActivity;
import com.calranor.switchboard.activities.main.StartupActivity;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.main.VoicemailMainActivity;
import com.calranor.vvm.services.CallbackIntentService;
import com.calranor.vvm.services.MessageBackIntentService;
import com.calranor.vvm.services.PushFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The pushes the app handles, as the FCM client hands them to PushFirebaseMessagingService. */
public class PushMessagesTest extends FreshAppTest {

    /**
     * Local numbers without a country code; the pushes prefix them with "45".
     */
    private static final String CALLER = "22334455";
    private static final String GROUP = "99887766";

    /** Hands a data message to the app's PushFirebaseMessagingService, as the FCM client does. */
    public static void push(String... keysAndValues) {
        // Arguments alternate key, value, key, value. With an odd count, keysAndValues[i + 1]
        // throws ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        // create() runs the service's onCreate on a new instance before the message is delivered.
        Robolectric.buildService(PushFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    private List<Notification> shown() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification still posted, whatever its tag or id; the empty checks rely on this.
        return shadowOf(manager).getAllNotifications();
    }

    private Notification shown(int id) {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up by the signed-in number's tag, so notifications posted for another own number
        // are not seen here.
        return shadowOf(manager).getNotification("45" + PHONE, id);
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing title into "null" instead of throwing, which keeps
        // assertion messages readable.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String content(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static String target(PendingIntent pendingIntent) {
        Intent intent = shadowOf(pendingIntent).getSavedIntent();
        return intent.getComponent().getClassName();
    }

    private static String formatted(String number) {
        return new PhoneNumber(number).getFormattedNumber();
    }

    private Notification shown(String tag) {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The voicemail notification uses one id under a different tag per receiving number. That
        // is how two own numbers each keep their own notification.
        return shadowOf(manager).getNotification(tag, 23222);
    }

    /** Taps Call back on the notification, lets CallbackIntentService handle it and returns the number dialled. */
    private String callBack(Notification n) throws Exception {
        // Index 1 is Call back, as the first test asserts. Sending it only records a service
        // start; the next line takes that intent and runs CallbackIntentService on it.
        n.actions[1].actionIntent.send();
        Robolectric.buildIntentService(CallbackIntentService.class, nextStartedService(CallbackIntentService.class)).create().handleIntent();
        // The dial intent's data string, e.g. "tel:+4522334455" for CALLER.
        return shadowOf(app()).getNextStartedActivity().getDataString();
    }

    // ---- new voicemail ----

    @Test
    public void newVoicemailPushWithCallBackAndMessageBack() throws Exception {
        signInAndLaunch("VOICEMAIL");
        // The backend's voicemail id is passed as the push's id, so the push refers to a voicemail
        // that exists.
        String id = backend.addVoicemail(PHONE, CALLER, "2024-01-02T10:00:00.000Z", 75, "new", null);
        push("notificationType", "NewVoicemail", "toPhoneNumber", "45" + PHONE, "fromPhoneNumber", "45" + CALLER,
                "newVoicemailCount", "1", "id", id, "duration", "75000");
        waitUntil("the notification", () -> shown(23222) != null);
        Notification n = shown(23222);
        // The title is only checked to start with the one-voicemail plural. Passing the title as
        // the message shows the actual text if this fails.
        assertTrue(title(n), title(n).startsWith(app().getResources().getQuantityString(R.plurals.new_voicemails, 1)));
        assertTrue(content(n), content(n).contains(formatted(CALLER)));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(VoicemailMainActivity.class.getName(), open.getComponent().getClassName());
        // The content intent names the receiving number in the "currentNumber" extra.
        assertEquals("45" + PHONE, open.getStringExtra("currentNumber"));
        assertEquals(NotificationType.VOICEMAIL, BaseApplication.getNotificationsDatabase().getNotifications().get(0).getType());
        // tapping it while another own number is open: the voicemail of the number that got the message
        String other = "87654321";
        backend.addUser(other, "VOICEMAIL");
        BaseApplication.addAuthToken(backend.issueToken(other), new PhoneNumber(other));
        // Opening the notification while the newly added number is signed in switches the current
        // number back to the one the voicemail came to.
        start(VoicemailMainActivity.class, open);
        assertTrue(PhoneNumberManager.getInstance(app()).getCurrentNumber().equalsNumber(new PhoneNumber(PHONE)));
        // Cleared so the checks below see only what the notification actions start.
        shadowOf(app()).clearNextStartedActivities();

        // the actions, as the notification shade fires them
        assertEquals(2, n.actions.length);
        assertEquals(app().getString(R.string.message_back), n.actions[0].title.toString());
        assertEquals(app().getString(R.string.call_back), n.actions[1].title.toString());
        n.actions[1].actionIntent.send();
        Intent callback = shadowOf(app()).getNextStartedService();
        assertEquals(CallbackIntentService.class.getName(), callback.getComponent().getClassName());
        Robolectric.buildIntentService(CallbackIntentService.class, callback).create().handleIntent();
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+45" + CALLER, dial.getDataString());
        // Calling back removes the notification it was tapped on.
        assertNull("the notification is removed", shown(23222));

        // The PendingIntent is still held through n, so Message back can be fired after the
        // notification is gone.
        n.actions[0].actionIntent.send();
        Intent messageBack = shadowOf(app()).getNextStartedService();
        assertEquals(MessageBackIntentService.class.getName(), messageBack.getComponent().getClassName());
        Robolectric.buildIntentService(MessageBackIntentService.class, messageBack).create().handleIntent();
        Intent sms = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms", sms.getData().getScheme());
        // The SMS intent uses an "sms" URI addressed to the caller in "+45" form.
        assertEquals("+45" + CALLER, sms.getData().getSchemeSpecificPart());
    }

    /** Two own numbers each get a voicemail notification; Call back on each dials its own caller and removes only it. */
    @Test
    public void callBackOnEachNumbersNotificationDialsItsOwnCaller() throws Exception {
        signInAndLaunch("VOICEMAIL");
        push("notificationType", "NewVoicemail", "toPhoneNumber", "45" + PHONE, "fromPhoneNumber", "45" + CALLER, "newVoicemailCount",
                "1", "id", backend.addVoicemail(PHONE, CALLER, "2024-01-02T10:00:00.000Z", 75, "new", null), "duration", "75000");
        waitUntil("the first number's notification", () -> shown("45" + PHONE) != null);
        // a second own number is added (it becomes the current one) and gets a voicemail from another caller
        String other = "87654321";
        String otherCaller = "33445566";
        backend.addUser(other, "VOICEMAIL");
        BaseApplication.addAuthToken(backend.issueToken(other), new PhoneNumber(other));
        push("notificationType", "NewVoicemail", "toPhoneNumber", "45" + other, "fromPhoneNumber", "45" + otherCaller, "newVoicemailCount",
                "1", "id", backend.addVoicemail(other, otherCaller, "2024-01-02T11:00:00.000Z", 30, "new", null), "duration", "30000");
        waitUntil("the second number's notification", () -> shown("45" + other) != null);

        // Each notification dials the caller from its own push, and removing one leaves the other
        // number's notification in place; after both taps nothing is posted.
        assertEquals("tel:+45" + CALLER, callBack(shown("45" + PHONE)));
        assertNull("its own notification is removed", shown("45" + PHONE));
        assertNotNull("the other number's stays", shown("45" + other));
        assertEquals("tel:+45" + otherCaller, callBack(shown("45" + other)));
        assertTrue(shown().isEmpty());
    }

    @Test
    public void pushForANumberNotOnThisPhoneIsDropped() {
        signInAndLaunch("VOICEMAIL");
        // toPhoneNumber is not a number signed in on this phone, so the push must leave nothing
        // behind.
        push("notificationType", "NewVoicemail", "toPhoneNumber", "4511112222", "fromPhoneNumber", "45" + CALLER,
                "newVoicemailCount", "1", "id", "x", "duration", "5");
        // Lets any pending work finish before the absence of notifications is asserted.
        waitIdle();
        assertTrue(shown().isEmpty());
    }

    // ---- hangups ----

    @Test
    public void missedCallAndQueueHangupPushes() {
        signInAndLaunch("VOICEMAIL");
        List<String> broadcasts = new ArrayList<>();
        // Records the actions of local broadcasts that match "missedCallPushReceived", to check
        // the hangup push sends exactly one.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("missedCallPushReceived"));
        push("notificationType", "voicemailHangup", "origin", "45" + CALLER, "destination", "45" + PHONE, "phoneNumber", "45" + PHONE);
        waitIdle();
        Notification missed = shown(3);
        assertEquals(app().getString(R.string.missed_call_notification_title), title(missed));
        assertEquals(app().getString(R.string.missed_call_notification_summary, formatted(CALLER)), content(missed));
        // a voicemail-only user gets the missed-call list
        Intent[] stack = shadowOf(missed.contentIntent).getSavedIntents();
        // With voicemail only, the top of the content intent's stack is the bulk missed-call list.
        assertEquals(NotificationBulkActivity.class.getName(), stack[stack.length - 1].getComponent().getClassName());
        assertEquals(Arrays.asList("missedCallPushReceived"), broadcasts);

        // Numbers are sent in decimal form ("65000.0", "1704189600000.25"), so the service has to
        // accept fractional values. 65000 ms is 65 seconds, and the text is only checked up to
        // "hung up after 1".
        push("notificationType", "queueHangup", "msInQueue", "65000.0", "hangupTimestamp", "1704189600000.25",
                "origin", "45" + GROUP, "destination", "45" + PHONE, "phoneNumber", "45" + PHONE);
        Notification queue = shown(2);
        assertEquals(app().getString(R.string.queue_hangup_notification_title), title(queue));
        assertTrue(content(queue), content(queue).startsWith(formatted(GROUP) + " hung up after 1"));
        // Both hangups are stored as unread, one missed call and one queue hangup.
        assertEquals(2, BaseApplication.getNotificationsDatabase().getUnreadNotificationsByNotificationTypeList(
                Arrays.asList(NotificationType.MISSED_CALL, NotificationType.QUEUE_HANGUP)));
    }

    @Test
    public void hangupPushOpensTheTabbedHistoryForOtherUsers() {
        // With DONOTDISTURB added, the same hangup push opens the tabbed history instead of the
        // bulk list.
        signInAndLaunch("VOICEMAIL", "DONOTDISTURB");
        push("notificationType", "voicemailHangup", "origin", "45" + CALLER, "destination", "45" + PHONE, "phoneNumber", "45" + PHONE);
        Intent[] stack = shadowOf(shown(3).contentIntent).getSavedIntents();
        assertEquals(NotificationsViewPagerActivity.class.getName(), stack[stack.length - 1].getComponent().getClassName());
    }

    // ---- call status ----

    @Test
    public void phoneNumberStatusPushes() {
        signInAndLaunch("VOICEMAIL", "DONOTDISTURB");
        // The context JSON names the call group the call came in on.
        String context = "{\"type\":\"groupNumber\",\"phoneNumber\":\"45" + GROUP + "\"}";
        push("notificationType", "phoneNumberStatus", "status", "ringing", "context", context, "isOrigin", "false",
                "origin", "45" + CALLER, "destination", "45" + GROUP, "phoneNumber", "45" + PHONE);
        // A ringing call-group push posts the notification with id 12446 and stores a GROUP_CALL
        // record.
        Notification ringing = shown(12446);
        assertEquals(app().getString(R.string.notify_call_group_header), title(ringing));
        assertEquals(app().getString(R.string.notify_call_group_comment, formatted(CALLER), formatted(GROUP)), content(ringing));
        assertEquals(NotificationType.GROUP_CALL, BaseApplication.getNotificationsDatabase().getNotifications().get(0).getType());

        // "busy" means the call was answered: the ringing notification goes and an in-call one
        // with id 12445 opens StartupActivity.
        push("notificationType", "phoneNumberStatus", "status", "busy", "context", context, "isOrigin", "false",
                "origin", "45" + CALLER, "destination", "45" + GROUP, "phoneNumber", "45" + PHONE);
        assertNull("answered: no longer ringing", shown(12446));
        Notification inCall = shown(12445);
        assertEquals(app().getString(R.string.notify_switchboard_header, formatted(CALLER)), title(inCall));
        assertEquals(app().getString(R.string.notify_switchboard_call_group_comment, formatted(GROUP)), content(inCall));
        assertEquals(StartupActivity.class.getName(), target(inCall.contentIntent));
        // The in-call push leaves the signed-in number as the current one.
        assertTrue(PhoneNumberManager.getInstance(app()).getCurrentNumber().equalsNumber(new PhoneNumber(PHONE)));

        // "free" ends the call, and after it no notification at all remains.
        push("notificationType", "phoneNumberStatus", "status", "free", "context", context, "isOrigin", "false",
                "origin", "45" + CALLER, "destination", "45" + GROUP, "phoneNumber", "45" + PHONE);
        assertTrue(shown().isEmpty());
    }

    // ---- tablet broadcasts ----

    @Test
    public void callStateAndQueuePushesReachTheTabletBoard() {
        signInAndLaunch("VOICEMAIL");
        List<Intent> received = new ArrayList<>();
        // Receives both tablet-board actions with a single receiver, in the order the pushes
        // arrive.
        IntentFilter filter = new IntentFilter("intent.action.FCM_CALL_STATE");
        filter.addAction("intent.action.FCM_UPDATE_QUEUE");
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        // callAnswered is passed on as an FCM_CALL_STATE broadcast carrying the push's own extras.
        push("notificationType", "callAnswered", "origin", "45" + CALLER, "destination", "45" + PHONE);
        push("notificationType", "joinedQueue", "queueId", "1");
        push("notificationType", "leftQueue", "queueId", "1");
        waitIdle();
        assertEquals(3, received.size());
        assertEquals("intent.action.FCM_CALL_STATE", received.get(0).getAction());
        assertEquals("callAnswered", received.get(0).getStringExtra("notificationType"));
        assertEquals("45" + CALLER, received.get(0).getStringExtra("origin"));
        // Joining a queue is broadcast with action 1 and leaving it with -1; none of these three
        // pushes posts a notification.
        assertEquals(1, received.get(1).getIntExtra("action", 0));
        assertEquals(-1, received.get(2).getIntExtra("action", 0));
        assertTrue(shown().isEmpty());
    }

    // ---- SIP migration ----

    @Test
    public void sipMigrationPushShowsThePopupOnce() {
        signInAndLaunch("VOICEMAIL", "DONOTDISTURB");
        // The push only sets showSipMigrationPopup in the preferences named after the number; the
        // popup waits for the dashboard.
        push("notificationType", "sipMigrationCompleted", "phoneNumber", "45" + PHONE);
        assertTrue(app().getSharedPreferences("45" + PHONE, Context.MODE_PRIVATE).getBoolean("showSipMigrationPopup", false));
        // Cleared so that latestDialog can only be the one the dashboard start shows.
        ShadowDialog.reset();
        start(DashboardActivity.class);
        Dialog popup = latestDialog();
        assertTrue(text(popup), text(popup).contains(app().getString(R.string.sip_migration_popup_title)));
        // The neutral button clears the flag, so the next dashboard start shows no dialog.
        popup.findViewById(R.id.ld_btn_neutral).performClick();
        assertFalse(app().getSharedPreferences("45" + PHONE, Context.MODE_PRIVATE).getBoolean("showSipMigrationPopup", true));
        ShadowDialog.reset();
        start(DashboardActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }
}

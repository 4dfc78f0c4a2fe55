/*
 * Runs in the switchboard build on a landscape tablet configuration and checks
 * TabletSwitchboardActivity against the backend's call, call queue, key menu and opening hours for
 * PHONE. openBoard seeds an account with four features, opening hours covering the whole day and a
 * disabled key menu with one "Sales" key. It then runs the test's seed and logs in from the
 * launcher. The tests change backend state directly, or send push messages through
 * PushFirebaseMessagingService, and wait for the board's views to follow. Login without the
 * features, the settings popup and logout are covered as well.
 */
package com.calranor.switchboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RadioButton;

import com.calranor.backend.BackendStandIn;
import com.calranor.dashboard.activities.login.LoginActivity;
import com.calranor.dashboard.activities.splash.SplashActivity;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.models.PhoneNumber;
import com.calranor.tablet.switchboard.TabletSwitchboardActivity;
import com.calranor.vvm.BuildRunner;
import com.calranor.vvm.services.DeleteAuthTokensIntentService;
import com.calranor.vvm.services.PushFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calranor.vvm.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

/** In the switchboard build: the tablet switchboard against the stand-in's call, queue, key menu and opening hours. */
@RunWith(BuildRunner.class)
@BuildRunner.Build("com.calranor.switchboard")
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TabletSwitchboardTest extends SwitchboardTestBase {

    /**
     * String.format fills every %1$s with the same day object, so all seven days get identical
     * hours.
     */
    private static final String OPEN_ALL_WEEK = "{'monday':%1$s,'tuesday':%1$s,'wednesday':%1$s,"
            + "'thursday':%1$s,'friday':%1$s,'saturday':%1$s,'sunday':%1$s}";

    /** An account with the four tablet features logs in from the launcher; seed runs before, on the account. */
    private TabletSwitchboardActivity openBoard(Runnable seed) {
        // The account has the four features that openBoard's login requires.
        backend.addUser(PHONE, "SWITCHBOARDAPP", "CALLQUEUE", "OPENINGHOURS", "CUSTOMIVR");
        backend.put(PHONE, "/opening-hours", "{'enabled':true}");
        // Open from 00:00 to 23:59 every day, so the header can show those hours and a "Closes in"
        // text at any time of day.
        backend.put(PHONE, "/opening-hours/days",
                String.format(OPEN_ALL_WEEK, "{'open':{'hour':'00','minute':'00'},'close':{'hour':'23','minute':'59'}}"));
        // The key menu starts disabled, so the board opens in receptionist mode. Key "1", "Sales",
        // rings 4511223344 simultaneously.
        backend.put(PHONE, "/key-menu", "{'enabled':false}");
        backend.put(PHONE, "/key-menu/menu", "{'speak':'7','actions':{'1':{'name':'Sales',"
                + "'callMethod':'simultaneously','orderBy':'list','call':[{'phoneNumber':'4511223344','timeout':30}]}}}");
        // seed runs after the defaults, so a test can overwrite any of them.
        seed.run();
        Activity board = logInFromLauncher(PHONE);
        assertEquals(TabletSwitchboardActivity.class, board.getClass());
        // Drains the services started while the splash ran, so later checks of
        // getNextStartedService see only what starts afterwards.
        while (shadowOf(app()).getNextStartedService() != null) {
            // the splash's start-up services
        }
        return (TabletSwitchboardActivity) board;
    }

    @Test
    public void loginWithoutTheTabletFeaturesOffersAnUpgrade() {
        // The account lacks the tablet features, so login should be refused.
        backend.addUser(PHONE, "VOICEMAIL", "CALLQUEUE", "CALLTRANSFER");

        Activity login = logInFromLauncher(PHONE);

        assertEquals(LoginActivity.class, login.getClass());
        // No auth tokens are kept for PHONE after the refusal.
        assertFalse(BaseApplication.getAuthTokensDatabase().hasActiveTokens(new PhoneNumber(PHONE)));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(visibleText(dialog).toString(), visibleText(dialog).contains("Upgrade your subscription"));
        textView(dialog, "Read more").performClick();
        // "Read more" starts an activity whose data is the missing_features_info string.
        assertEquals(app().getString(R.string.missing_features_info), shadowOf(app()).getNextStartedActivity().getDataString());
    }

    /** A call with this caller that started the given seconds ago. */
    private void callFrom(String caller, int secondsAgo) {
        backend.setCall(PHONE, caller, true);
        JsonObject call = backend.get(PHONE, "/call").getAsJsonObject();
        // The multiplication uses a long literal, so large second counts do not overflow int.
        call.addProperty("startedAt", BackendStandIn.iso(System.currentTimeMillis() - secondsAgo * 1000L));
        backend.put(PHONE, "/call", call);
    }

    @Test
    public void liveBoardShowsCallerTimerOpeningHoursAndGroups() {
        addContact("1", "Anna Berg", "87654321");
        addContact("2", "Carl Caller", "23456789");
        // Answered 125 s ago, so the timer reads 02:05, or 03:xx if the run crosses a minute; the
        // regex below accepts both.
        TabletSwitchboardActivity board = openBoard(() -> callFrom("23456789", 125));
        View caller = board.findViewById(R.id.switchboard_caller_container);
        waitUntil("the caller", () -> visibleText(caller).contains("Carl Caller"));

        // The caller view opens by growing from zero height, so its texts are read only once it
        // has a height.
        waitUntil("the caller view to open", () -> caller.getHeight() > 0);
        List<String> shown = visibleText(caller);
        assertTrue(shown.toString(), shown.contains("+45 23 45 67 89"));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches("0[23]:\\d\\d")));
        View header = board.findViewById(R.id.switchboard_header_container);
        waitUntil("the opening hours", () -> visibleText(header).contains("00:00 - 23:59"));
        // The signed-in number appears in the header ungrouped, unlike the caller's grouped
        // digits.
        assertTrue(visibleText(header).toString(), visibleText(header).contains("+45 12345678"));
        assertTrue(visibleText(header).toString(), visibleText(header).stream().anyMatch(t -> t.startsWith("Closes in")));
        View groups = board.findViewById(R.id.switchboard_transfer_container);
        waitUntil("the key groups", () -> visibleText(groups).contains("Sales"));
        // The key group shows its target as "+45 11223344", next to the contacts entry.
        assertTrue(visibleText(groups).containsAll(Arrays.asList("+45 11223344", "Contacts")));

        assertTrue(visibleText(caller.findViewById(R.id.caller_item_hangup)).contains("Hang up"));
        caller.findViewById(R.id.caller_item_hangup).performClick();
        // A tap on hang-up removes the call from the backend.
        waitUntil("the hang-up", () -> backend.get(PHONE, "/call") == null);
    }

    private void queued(String caller, int secondsAgo) {
        JsonObject item = new JsonObject();
        item.addProperty("caller", caller);
        item.addProperty("queuedAt", BackendStandIn.iso(System.currentTimeMillis() - secondsAgo * 1000L));
        // Each call appends one item to the queue array.
        backend.add(PHONE, "/call-queue/queue", item);
    }

    @Test
    public void queueListsWaitingCallersInOrder() {
        addContact("1", "Anna Berg", "87654321");
        TabletSwitchboardActivity board = openBoard(() -> {
            backend.put(PHONE, "/call-queue", "{'enabled':true}");
            queued("4587654321", 600);
            queued("4555667788", 120);
        });
        View queue = board.findViewById(R.id.switchboard_queue_container);
        waitUntil("the queue", () -> visibleText(queue).contains("Queue (2)"));
        waitUntil("the rows", () -> visibleText(queue).contains("Anna Berg"));

        List<String> shown = visibleText(queue);
        // Each row reads position, name when known, number and wait time. The caller queued 600 s
        // ago comes first, at 10:00, or 11:00 if the run is slow.
        assertEquals(shown.toString(), Arrays.asList("Queue (2)", "1", "Anna Berg", "+45 87 65 43 21"), shown.subList(0, 4));
        assertTrue("time in queue " + shown, shown.get(4).matches("1[01]:\\d\\d"));
        // The second caller has no contact, so its row has no name and holds only three texts; 120
        // s reads 02:xx.
        assertEquals(Arrays.asList("2", "+45 55 66 77 88"), shown.subList(5, 7));
        assertTrue("time in queue " + shown, shown.get(7).matches("0[23]:\\d\\d"));
    }

    @Test
    public void queueShowsAWaitOfOverAnHourInMinutes() {
        TabletSwitchboardActivity board = openBoard(() -> {
            backend.put(PHONE, "/call-queue", "{'enabled':true}");
            // 3900 s is 65 minutes, shown as 65:00 (minutes and seconds, not hours); the regex
            // allows one minute of drift.
            queued("4587654321", 3900);
        });
        View queue = board.findViewById(R.id.switchboard_queue_container);
        waitUntil("the row", () -> visibleText(queue).contains("+45 87 65 43 21"));

        List<String> shown = visibleText(queue);
        assertTrue("time in queue " + shown, shown.stream().anyMatch(t -> t.matches("6[56]:\\d\\d")));
    }

    @Test
    public void enablesTheQueue() {
        TabletSwitchboardActivity board = openBoard(() -> backend.put(PHONE, "/call-queue", "{'enabled':false}"));
        View queue = board.findViewById(R.id.switchboard_queue_container);
        waitUntil("the disabled queue", () -> visibleText(queue).contains("The queue is off. Turn it on in the Calranor app."));

        ((SwitchCompat) queue.findViewById(R.id.queue_enable_switch)).setChecked(true);

        waitUntil("the empty queue", () -> visibleText(queue).contains("No callers in the queue"));
        // Enabling reaches the server, the queue_enabled preference and the layout, all three.
        assertTrue(backend.get(PHONE, "/call-queue").getAsJsonObject().get("enabled").getAsBoolean());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("queue_enabled", false));
        assertEquals(View.GONE, queue.findViewById(R.id.queue_disabled_layout).getVisibility());
    }

    private boolean keyMenuEnabledOnServer() {
        return backend.get(PHONE, "/key-menu").getAsJsonObject().get("enabled").getAsBoolean();
    }

    @Test
    public void switchesBetweenReceptionistAndKeyMenuMode() {
        TabletSwitchboardActivity board = openBoard(() -> { });
        RadioButton receptionist = board.findViewById(R.id.header_button_receptionist);
        RadioButton keyMenu = board.findViewById(R.id.header_button_key_menu);
        View keyMenuView = board.findViewById(R.id.switchboard_key_menu_not_in_call_container);
        View queueView = board.findViewById(R.id.switchboard_caller_queue);
        waitUntil("receptionist mode", receptionist::isChecked);
        assertEquals("Receptionist", receptionist.getText().toString());
        assertEquals("Key menu", keyMenu.getText().toString());

        keyMenu.performClick();

        // The checked mode button is disabled so it cannot be pressed twice, and the other one is
        // enabled.
        waitUntil("key menu mode", () -> keyMenu.isChecked() && !keyMenu.isEnabled() && receptionist.isEnabled());
        assertTrue(keyMenuEnabledOnServer());
        // The queue becomes INVISIBLE rather than GONE, while the key menu takes the room.
        waitUntil("the queue to give way", () -> queueView.getVisibility() == View.INVISIBLE);
        assertTrue("the key menu takes the room", keyMenuView.getHeight() > 0);
        // "All at the same time" is how the key's 'simultaneously' call method is shown.
        waitUntil("the keys", () -> visibleText(keyMenuView).containsAll(Arrays.asList("1", "Sales", "All at the same time")));

        receptionist.performClick();

        waitUntil("receptionist mode again", () -> receptionist.isChecked() && !receptionist.isEnabled());
        assertFalse(keyMenuEnabledOnServer());
        waitUntil("the key menu to give way", () -> keyMenuView.getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, queueView.getVisibility());
        assertTrue("the queue takes the room again", queueView.getHeight() > 0);
    }

    @Test
    public void keyMenuWithoutKeysIsSwitchedOffAndOffersTheAdminArea() {
        // Key menu mode is on, but the menu has no keys.
        TabletSwitchboardActivity board = openBoard(() -> {
            backend.put(PHONE, "/key-menu", "{'enabled':true}");
            backend.put(PHONE, "/key-menu/menu", "{'speak':'7','actions':{}}");
        });
        waitUntil("the configure dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> shown = visibleText(dialog.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Key menu is not set up",
                "The key menu for +45 12345678 is not set up yet. Configure it in the admin area.", "Configure")));
        // The app switches the key menu off on the server by itself.
        waitUntil("key menu switched off", () -> !keyMenuEnabledOnServer());

        textView(dialog.getWindow().getDecorView(), "Configure").performClick();

        assertEquals(View.VISIBLE, board.findViewById(R.id.switchboard_admin_layout).getVisibility());
        // The admin area replaces the switchboard layout, which becomes INVISIBLE.
        assertEquals(View.INVISIBLE, board.findViewById(R.id.switchboard_layout).getVisibility());
    }

    @Test
    public void keyMenuWithoutKeysRaisesNoAlarmWhileKeyMenuModeIsOff() {
        // The menu has no keys, but the key menu stays disabled, as openBoard set it.
        TabletSwitchboardActivity board = openBoard(() -> backend.put(PHONE, "/key-menu/menu", "{'speak':'7','actions':{}}"));
        RadioButton receptionist = board.findViewById(R.id.header_button_receptionist);
        waitUntil("receptionist mode", receptionist::isChecked);
        // Gives any dialog time to appear before the check.
        waitIdle();

        // Only a dialog that is still showing with that text fails the check.
        assertTrue("the \"Key menu is not set up\" dialog showed", ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()
                && visibleText(d.getWindow().getDecorView()).contains("Key menu is not set up")));
    }

    /** Picks an item of the header's settings popup, as a tap on it would. */
    private void pickSettings(TabletSwitchboardActivity board, int item) {
        board.findViewById(R.id.switchboard_header_settings).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the menu item found by id.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        waitIdle();
    }

    @Test
    public void adminAreaOpensAndCloses() {
        TabletSwitchboardActivity board = openBoard(() -> { });
        View admin = board.findViewById(R.id.switchboard_admin_layout);

        pickSettings(board, R.id.admin_area);

        assertEquals(View.VISIBLE, admin.getVisibility());
        assertEquals(View.INVISIBLE, board.findViewById(R.id.switchboard_layout).getVisibility());
        assertTrue(visibleText(admin).containsAll(Arrays.asList("Opening hours", "Key menu", "Greeting message")));

        // With the admin area open, the settings button closes it again instead of showing the
        // popup.
        board.findViewById(R.id.switchboard_header_settings).performClick();
        waitIdle();
        assertEquals(View.INVISIBLE, admin.getVisibility());
        assertEquals(View.VISIBLE, board.findViewById(R.id.switchboard_layout).getVisibility());
    }

    @Test
    public void logsOut() {
        TabletSwitchboardActivity board = openBoard(() -> { });

        pickSettings(board, R.id.log_out);

        // Logout starts SplashActivity.
        Intent splash = shadowOf(app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertFalse(PhoneNumberManager.getInstance(app()).hasCurrentNumber());
        assertFalse(BaseApplication.getAuthTokensDatabase().hasActiveTokens(new PhoneNumber(PHONE)));
        // This relies on openBoard having drained the splash's services, so the next one started
        // is the token deletion.
        assertEquals(DeleteAuthTokensIntentService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    /** A push from the exchange, handed to the app's messaging service. */
    private void push(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments are read as key, value pairs; push("notificationType", "callEnded") gives
        // {notificationType=callEnded}. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        // A new service is built for each push, and create() runs its onCreate before the message
        // is delivered.
        Robolectric.buildService(PushFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void queuePushesAddAndRemoveCallers() {
        addContact("1", "Anna Berg", "87654321");
        TabletSwitchboardActivity board = openBoard(() -> backend.put(PHONE, "/call-queue", "{'enabled':true}"));
        View queue = board.findViewById(R.id.switchboard_queue_container);
        waitUntil("the empty queue", () -> visibleText(queue).contains("No callers in the queue"));

        // The backend is changed before the push, so the reload the push triggers finds the new
        // caller.
        queued("4587654321", 5);
        push("notificationType", "joinedQueue");
        waitUntil("the new caller", () -> visibleText(queue).containsAll(Arrays.asList("Queue (1)", "Anna Berg")));
        assertFalse(visibleText(queue).contains("No callers in the queue"));

        backend.put(PHONE, "/call-queue/queue", "[]");
        push("notificationType", "leftQueue");
        waitUntil("the empty queue again", () -> visibleText(queue).contains("No callers in the queue"));
        waitIdle();
        // With an empty queue the header reads "Queue" without a count, and nothing else is shown.
        assertEquals(Arrays.asList("Queue", "No callers in the queue"), visibleText(queue));
    }

    @Test
    public void callPushesOpenAndCloseTheCallerView() {
        addContact("2", "Carl Caller", "23456789");
        TabletSwitchboardActivity board = openBoard(() -> { });
        View caller = board.findViewById(R.id.switchboard_caller_container);
        waitUntil("the board", () -> visibleText(board).contains("Queue"));
        // Without a call the caller view has zero height.
        assertEquals(0, caller.getHeight());

        // The push carries the caller and start time itself; the backend holds no call here.
        push("notificationType", "callAnswered", "otherPartyPhoneNumber", "4523456789", "startedAt", BackendStandIn.isoNow());
        waitUntil("the caller", () -> caller.getHeight() > 0 && visibleText(caller).contains("Carl Caller"));

        push("notificationType", "callEnded");
        // The end of the call collapses the caller view to zero height.
        waitUntil("the caller view to close", () -> caller.getHeight() == 0);
    }
}

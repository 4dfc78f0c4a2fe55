package com.calranor.switchboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calranor.backend.BackendStandIn;
import com.calranor.tablet.switchboard.TabletSwitchboardActivity;
import com.calranor.vvm.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** Jobs J (J59-J62): the tablet switchboard against the stand-in's call, queue, key menu and opening hours. */
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TabletSwitchboardTest extends SwitchboardTestBase {

    private static final String OPEN_ALL_WEEK = "{'monday':%1$s,'tuesday':%1$s,'wednesday':%1$s,"
            + "'thursday':%1$s,'friday':%1$s,'saturday':%1$s,'sunday':%1$s}";

    /** Signed in with the four tablet features; seed runs once the number is signed in. */
    private TabletSwitchboardActivity openBoard(Runnable seed) {
        signIn("SWITCHBOARDAPP", "CALLQUEUE", "OPENINGHOURS", "CUSTOMIVR");
        backend.put(PHONE, "/opening-hours", "{'enabled':true}");
        backend.put(PHONE, "/opening-hours/days",
                String.format(OPEN_ALL_WEEK, "{'open':{'hour':'00','minute':'00'},'close':{'hour':'23','minute':'59'}}"));
        backend.put(PHONE, "/key-menu", "{'enabled':false}");
        backend.put(PHONE, "/key-menu/menu", "{'speak':'7','actions':{'1':{'name':'Sales',"
                + "'callMethod':'simultaneous','orderBy':'list','call':[{'phoneNumber':'4511223344','timeout':30}]}}}");
        seed.run();
        return start(TabletSwitchboardActivity.class);
    }

    /** A call with this caller that started the given seconds ago. */
    private void callFrom(String caller, int secondsAgo) {
        backend.setCall(PHONE, caller, true);
        JsonObject call = backend.get(PHONE, "/call").getAsJsonObject();
        call.addProperty("startedAt", BackendStandIn.iso(System.currentTimeMillis() - secondsAgo * 1000L));
        backend.put(PHONE, "/call", call);
    }

    @Test
    public void j59_liveBoardShowsCallerTimerOpeningHoursAndGroups() {
        addContact("1", "Anna Berg", "87654321");
        addContact("2", "Carl Caller", "23456789");
        TabletSwitchboardActivity board = openBoard(() -> callFrom("23456789", 125));
        View caller = board.findViewById(R.id.switchboard_caller_container);
        waitUntil("the caller", () -> visibleText(caller).contains("Carl Caller"));

        List<String> shown = visibleText(caller);
        assertTrue(shown.toString(), shown.contains("+45 23 45 67 89"));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches("0[23]:\\d\\d")));
        View header = board.findViewById(R.id.switchboard_header_container);
        waitUntil("the opening hours", () -> visibleText(header).contains("00:00 - 23:59"));
        assertTrue(visibleText(header).toString(), visibleText(header).contains("+45 12345678"));
        assertTrue(visibleText(header).toString(), visibleText(header).stream().anyMatch(t -> t.startsWith("Closes in")));
        View groups = board.findViewById(R.id.switchboard_transfer_container);
        waitUntil("the key groups", () -> visibleText(groups).contains("Sales"));
        assertTrue(visibleText(groups).containsAll(Arrays.asList("+45 11223344", "Contacts")));

        assertTrue(visibleText(caller.findViewById(R.id.caller_item_hangup)).contains("Hang up"));
        caller.findViewById(R.id.caller_item_hangup).performClick();
        waitUntil("the hang-up", () -> backend.get(PHONE, "/call") == null);
    }
}

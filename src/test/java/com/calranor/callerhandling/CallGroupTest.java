/*
 * Robolectric tests that drive the call group screen against the backend object, which stores JSON
 * per phone and path. Each test seeds /group-number and its members, opens the screen through its
 * setup entry, and works its switch, popups, dialogs and child screens. It then checks both the
 * JSON stored back and the rows the list shows. waitIdle and waitUntil let saves finish before the
 * stored JSON is read.
 */
package com.calranor.callerhandling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.calranor.callerhandling.activites.call_group.CallGroupActivity;
import com.calranor.models.PhoneNumber;
import com.calranor.vvm.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The call group, its members and how they are called. */
public class CallGroupTest extends SetupScreens {

    /**
     * Numbers are stored already prefixed with 45; shown() gives the formatted form that list rows
     * are found by.
     */
    private static final String ANNA = "4511111111";
    private static final String BO = "4522222222";

    /** The call group screen; the group is off and rings its members one after another. */
    private CallGroupActivity callGroup(String members) {
        // The group is off, sequential, with an empty orderBy; tests that need another state
        // change the backend themselves.
        backend.put(PHONE, "/group-number", "{\"enabled\": false, \"callMethod\": \"sequentially\", \"orderBy\": \"\"}");
        backend.put(PHONE, "/group-number/members", members);
        return (CallGroupActivity) openEntry(openSetup("GROUPNUMBER"), R.string.setup_call_group);
    }

    private CallGroupActivity callGroupOfTwo() {
        return callGroup("[{\"phoneNumber\": \"" + ANNA + "\", \"timeout\": 20}, {\"phoneNumber\": \"" + BO + "\", \"timeout\": 15}]");
    }

    /**
     * Rows are looked up by this text, so the assertions follow PhoneNumber's formatting.
     */
    private static String shown(String number) {
        return new PhoneNumber(number).getFormattedNumber();
    }

    private static RecyclerView members(Activity screen) {
        return screen.findViewById(R.id.rvList);
    }

    private JsonArray stored() {
        return backend.get(PHONE, "/group-number/members").getAsJsonArray();
    }

    @Test
    public void viewMembersAndTurnTheGroupOn() {
        // The key menu starts on, so turning the group on must switch it off and say so.
        backend.put(PHONE, "/key-menu", "{\"enabled\": true}");
        CallGroupActivity screen = callGroupOfTwo();
        // The 20s and 15s shown come from each member's stored timeout.
        assertTrue(visibleText(row(members(screen), shown(ANNA))).contains("20s"));
        assertTrue(visibleText(row(members(screen), shown(BO))).contains("15s"));
        // "sequentially" with an empty orderBy is shown as this text; chooseTheCallMethod shows
        // how latestUnbridge changes it.
        findText(screen, "One after another in a fixed order");

        screen.findViewById(R.id.on_off_switch).performClick();
        waitIdle();

        JsonObject group = backend.get(PHONE, "/group-number").getAsJsonObject();
        assertTrue(group.get("enabled").getAsBoolean());
        assertEquals("sequentially", group.get("callMethod").getAsString());
        // The key menu cannot run beside the call group.
        assertFalse(backend.get(PHONE, "/key-menu").getAsJsonObject().get("enabled").getAsBoolean());
        assertEquals("The key menu has been turned off because the call group is on", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGroupWithoutMembersCannotBeTurnedOn() {
        // With no members, the switch must refuse to turn the group on.
        CallGroupActivity screen = callGroup("[]");

        screen.findViewById(R.id.on_off_switch).performClick();
        waitIdle();

        assertEquals("Add at least one member to turn on the call group", ShadowToast.getTextOfLatestToast());
        // The switch springs back to off and the stored flag stays false.
        assertFalse(((android.widget.CompoundButton) screen.findViewById(R.id.on_off_switch)).isChecked());
        assertFalse(backend.get(PHONE, "/group-number").getAsJsonObject().get("enabled").getAsBoolean());
    }

    @Test
    public void addMembersFromContacts() {
        // One number starts with "+45" and spaces, the other has spaces and no prefix; both must
        // be stored as 45 plus eight digits.
        setContacts("Carl,+45 33 33 33 33,1", "Dina,44 44 44 44,2");
        CallGroupActivity screen = callGroup("[]");
        screen.findViewById(R.id.fabAdd).performClick();
        Activity search = followStartedActivity();

        ListView contacts = search.findViewById(R.id.listview);
        assertEquals(2, contacts.getAdapter().getCount());
        // Rows 0 and 1 are the two contacts in name order, as the stored order checked below
        // confirms.
        contacts.performItemClick(null, 0, 0);
        contacts.performItemClick(null, 1, 1);
        search.findViewById(R.id.continue_button).performClick();
        assertTrue(search.isFinishing());
        // The result of the search screen is handed to the call group screen by hand, as the test
        // drives both activities itself.
        shadowOf(screen).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The members are saved in the background, so the test polls until both are stored.
        waitUntil("both members", () -> stored().size() == 2);

        assertEquals("4533333333", stored().get(0).getAsJsonObject().get("phoneNumber").getAsString());
        assertEquals("4544444444", stored().get(1).getAsJsonObject().get("phoneNumber").getAsString());
        waitIdle();
        // The message argument prints the whole visible text when the check fails.
        assertTrue(visibleText(members(screen)).toString(), visibleText(members(screen)).contains(shown("4544444444")));
    }

    @Test
    public void setAMembersRingTimeThenRemoveAnother() {
        CallGroupActivity screen = callGroupOfTwo();

        row(members(screen), shown(ANNA)).findViewById(R.id.more_button).performClick();
        pickPopupItem("Ring time");
        Dialog slider = ShadowDialog.getLatestDialog();
        ((SeekBar) slider.findViewById(R.id.seekbar)).setProgress(4);
        clickDialogButton(R.id.ld_btn_yes);
        assertTrue(visibleText(row(members(screen), shown(ANNA))).contains("25s"));
        assertEquals(25, stored().get(0).getAsJsonObject().get("timeout").getAsInt());

        row(members(screen), shown(BO)).findViewById(R.id.more_button).performClick();
        pickPopupItem("Delete");
        assertFalse(visibleText(members(screen)).contains(shown(BO)));
        assertEquals(1, stored().size());
        // Deleting one member leaves the other first in the stored list, with its number
        // unchanged.
        assertEquals(ANNA, stored().get(0).getAsJsonObject().get("phoneNumber").getAsString());
    }

    /** A member removed meanwhile (e.g. on another phone) cannot take a ring time: the old one comes back. */
    @Test
    public void aRefusedRingTimeIsRolledBack() {
        CallGroupActivity screen = callGroupOfTwo();
        // The backend drops ANNA behind the screen's back, while the screen still lists both
        // members.
        backend.put(PHONE, "/group-number/members", "[{\"phoneNumber\": \"" + BO + "\", \"timeout\": 15}]");

        row(members(screen), shown(ANNA)).findViewById(R.id.more_button).performClick();
        pickPopupItem("Ring time");
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekbar)).setProgress(0);
        clickDialogButton(R.id.ld_btn_yes);
        waitIdle();

        // After the refusal the row shows the old 20s again instead of the chosen value.
        assertTrue(visibleText(row(members(screen), shown(ANNA))).contains("20s"));
    }

    @Test
    public void reorderMembers() {
        CallGroupActivity screen = callGroupOfTwo();

        // Drags the first row by its handle to the second position.
        drag(members(screen), 0, 1, R.id.drag_button);

        // Polls until the reordered list is stored, with BO first.
        waitUntil("the new order", () -> BO.equals(stored().get(0).getAsJsonObject().get("phoneNumber").getAsString()));
        assertEquals(ANNA, stored().get(1).getAsJsonObject().get("phoneNumber").getAsString());
        assertTrue(visibleText(members(screen).getChildAt(0)).contains(shown(BO)));
    }

    @Test
    public void chooseTheCallMethod() {
        CallGroupActivity screen = callGroupOfTwo();
        screen.findViewById(R.id.callMethodButton).performClick();
        Activity settings = followStartedActivity();

        settings.findViewById(R.id.call_method_intelligent).performClick();
        waitIdle();

        assertTrue(settings.isFinishing());
        JsonObject group = backend.get(PHONE, "/group-number").getAsJsonObject();
        // The intelligent choice keeps callMethod "sequentially" and stores it as orderBy
        // latestUnbridge, leaving enabled as it was.
        assertEquals("sequentially", group.get("callMethod").getAsString());
        assertEquals("latestUnbridge", group.get("orderBy").getAsString());
        assertFalse(group.get("enabled").getAsBoolean());
        // The settings result is delivered by hand so that the screen refreshes its method text.
        shadowOf(screen).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        findText(screen, "One after another, last answered first");
    }
}

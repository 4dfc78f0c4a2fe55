/*
 * Exercises the key menu screen: listing, adding, reordering, editing and deleting keys, turning
 * the menu on, and replacing its announcement. keyMenu stores a menu whose actions are keyed "1",
 * "2" and so on, in the order of the given names, all with the same call method, with announcement
 * sp1 and the menu off. Tests act on the screen and read the stored actions back through
 * actions(). Stored key numbers follow list position, so the reorder and delete checks read names
 * by number.
 */
package com.calranor.callerhandling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calranor.callerhandling.activites.key_menu.PressMenuActivity;
import com.calranor.vvm.R;
import com.calranor.vvm.services.UploadGreetingIntentService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The key menu (IVR), its keys' groups and its announcement. */
public class KeyMenuTest extends SetupScreens {

    private static String key(String name) {
        // One key as JSON: simultaneous calling, no order and nobody to call; simultaneously is
        // what shows as All at the same time in changeTheCallMethodOfAKey.
        return "{\"name\": \"" + name + "\", \"callMethod\": \"simultaneously\", \"orderBy\": \"\", \"call\": []}";
    }

    /** The key menu screen with these keys (named in order), an announcement and the menu off. */
    private PressMenuActivity keyMenu(String... names) {
        StringBuilder actions = new StringBuilder();
        // Builds "1": {...}, "2": {...} with no comma before the first entry, so the object stays
        // valid JSON; for Sales and Support, "1" is Sales and "2" is Support.
        for (int i = 0; i < names.length; i++) {
            actions.append(i == 0 ? "" : ",").append("\"").append(i + 1).append("\": ").append(key(names[i]));
        }
        backend.put(PHONE, "/key-menu/menu", "{\"actions\": {" + actions + "}, \"speak\": \"sp1\"}");
        backend.put(PHONE, "/key-menu", "{\"enabled\": false}");
        return (PressMenuActivity) openEntry(openSetup("CUSTOMIVR"), R.string.keyMenuTitle);
    }

    private static RecyclerView keys(Activity screen) {
        return screen.findViewById(R.id.rvList);
    }

    private JsonObject actions() {
        return backend.get(PHONE, "/key-menu/menu").getAsJsonObject().getAsJsonObject("actions");
    }

    @Test
    public void viewKeysAddAKeyAndTurnTheMenuOn() {
        // A call group that is on, so the test can check that turning the key menu on switches it
        // off.
        backend.put(PHONE, "/group-number", "{\"enabled\": true, \"callMethod\": \"simultaneously\", \"orderBy\": \"\"}");
        PressMenuActivity screen = keyMenu("Sales", "Support");
        row(keys(screen), "Sales");
        row(keys(screen), "Support");
        // With the two seeded keys, the announcement raises no warning; the icon is INVISIBLE
        // rather than GONE.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.alertImage).getVisibility());

        screen.findViewById(R.id.fabAdd).performClick();
        waitIdle();
        // A new key is named after its number, here the third, and is stored under "3".
        row(keys(screen), "Key 3");
        assertEquals("Key 3", actions().getAsJsonObject("3").get("name").getAsString());
        // The announcement no longer tells of every key.
        waitUntil("the warning", () -> screen.findViewById(R.id.alertImage).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.on_off_switch).performClick();
        waitIdle();
        findText(screen, "The key menu is on");
        assertTrue(backend.get(PHONE, "/key-menu").getAsJsonObject().get("enabled").getAsBoolean());
        // The call group cannot run beside the key menu.
        assertFalse(backend.get(PHONE, "/group-number").getAsJsonObject().get("enabled").getAsBoolean());
        assertEquals("The call group cannot be used while the key menu is on", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reorderKeys() {
        PressMenuActivity screen = keyMenu("Sales", "Support", "Billing");

        // Drags the first row one place down by its handle, so Sales and Support swap.
        drag(keys(screen), 0, 1, R.id.drag_button);

        // The store is polled because the new order is saved after the drop: "1" and "2" swap
        // names, while "3" stays Billing.
        waitUntil("the new order", () -> "Sales".equals(actions().getAsJsonObject("2").get("name").getAsString()));
        assertEquals("Support", actions().getAsJsonObject("1").get("name").getAsString());
        assertEquals("Billing", actions().getAsJsonObject("3").get("name").getAsString());
        // The second text of the first row is now Support, so the list moved as well as the store.
        assertEquals("Support", visibleText(keys(screen).getChildAt(0)).get(1));
    }

    /** The menu has one key per phone key 1-9; a tenth is refused. */
    @Test
    public void aTenthKeyIsRefused() {
        // Nine keys fill numbers 1 to 9.
        PressMenuActivity screen = keyMenu("A", "B", "C", "D", "E", "F", "G", "H", "I");

        screen.findViewById(R.id.fabAdd).performClick();
        waitIdle();

        assertEquals("The key menu can have at most 9 keys", ShadowToast.getTextOfLatestToast());
        // The refused add leaves nine actions and no warning, so nothing was written or changed.
        assertEquals(9, actions().size());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.alertImage).getVisibility());
    }

    @Test
    public void changeTheCallMethodOfAKey() {
        PressMenuActivity screen = keyMenu("Sales", "Support");
        // Opening a key shows its details; the current call method label is found before it is
        // changed.
        row(keys(screen), "Support").performClick();
        waitIdle();
        findText(screen, "All at the same time");

        screen.findViewById(R.id.callMethodButton).performClick();
        // This one popup item maps to two stored fields: callMethod sequentially and orderBy
        // latestUnbridge.
        pickPopupItem("One after another, last answered first");

        findText(screen, "One after another, last answered first");
        JsonObject support = actions().getAsJsonObject("2");
        assertEquals("sequentially", support.get("callMethod").getAsString());
        assertEquals("latestUnbridge", support.get("orderBy").getAsString());
        // Changing key 2 must leave key 1 untouched.
        assertEquals("Sales", actions().getAsJsonObject("1").get("name").getAsString());
    }

    @Test
    public void deleteAKey() {
        PressMenuActivity screen = keyMenu("Sales", "Support", "Billing");
        row(keys(screen), "Sales").performClick();
        waitIdle();

        // Delete is a menu item of the same activity that shows the key, and it takes effect only
        // after the dialog's yes button.
        shadowOf(screen).clickMenuItem(R.id.delete);
        clickDialogButton(R.id.ld_btn_yes);

        // Back on the key list; the keys after it move up one number.
        row(keys(screen), "Support");
        assertFalse(visibleText(keys(screen)).contains("Sales"));
        // Deleting key 1 renumbers the rest: Support moves from "2" to "1" and Billing from "3" to
        // "2".
        assertEquals(2, actions().size());
        assertEquals("Support", actions().getAsJsonObject("1").get("name").getAsString());
        assertEquals("Billing", actions().getAsJsonObject("2").get("name").getAsString());
    }

    @Test
    public void listenToAndReplaceTheAnnouncement() {
        // Seeds the file of announcement sp1, the id keyMenu stores, so the speak screen has
        // something to download and play.
        backend.putFile(PHONE, "/speaks/sp1/download", new byte[]{1, 2, 3, 4});
        PressMenuActivity screen = keyMenu("Sales");
        screen.findViewById(R.id.speakButton).performClick();
        Activity speak = followStartedActivity();

        // The wait compares against the play header through its string resource rather than
        // literal text.
        waitUntil("the announcement to download", () -> visibleText(speak).contains(speak.getString(R.string.i_key_menu_play_header)));
        speak.findViewById(R.id.playRel).performClick();
        waitUntil("the announcement to play", () -> plays == 1);

        speak.findViewById(R.id.recordRel).performClick();
        Activity recorder = followStartedActivity();
        recordAndSave(recorder, true);
        // As with the greeting, the app starts the upload service and the test runs it.
        runStartedService(UploadGreetingIntentService.class);
        waitUntil("the upload", recorder::isFinishing);

        assertEquals("The speak has been saved", ShadowToast.getTextOfLatestToast());
        // The menu is polled until its speak id is no longer sp1; the file under the new id must
        // then hold the recording.
        waitUntil("the menu to use the new announcement",
                () -> !"sp1".equals(backend.get(PHONE, "/key-menu/menu").getAsJsonObject().get("speak").getAsString()));
        String id = backend.get(PHONE, "/key-menu/menu").getAsJsonObject().get("speak").getAsString();
        assertTrue(backend.getFile(PHONE, "/speaks/" + id + "/download").length > 44);
    }
}

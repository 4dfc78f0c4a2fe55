/*
 * Tests the opening-hours screen: the week list, the per-day dialog with its time wheels, turning
 * the feature on, and the screen of messages played while closed. Times in the day dialog are set
 * by spin, which feeds a WheelPicker a drag sized from its private item height and waits for it to
 * settle. Each result is read back both from the day's row and from /opening-hours/days. The
 * closed-message tests either seed two messages through closedMessages or record one, and act on
 * them through row popups and dialogs.
 */
package com.calranor.callerhandling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.EditText;

import com.calranor.callerhandling.activites.main.CallerHandlingMainActivity;
import com.calranor.callerhandling.activites.opening_hours.OpeningHoursActivity;
import com.calranor.callerhandling.activites.opening_hours.closed_speak.OpeningHoursSpeakActivity;
import com.calranor.callerhandling.views.WheelPicker;
import com.calranor.vvm.R;
import com.calranor.vvm.services.UploadGreetingIntentService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Opening hours, and the messages played while closed. */
public class OpeningHoursTest extends SetupScreens {

    private Activity openingHours() {
        // Only OPENINGHOURS is granted before the opening-hours row of the setup menu is tapped.
        CallerHandlingMainActivity setup = openSetup("OPENINGHOURS");
        return openEntry(setup, R.string.setup_opening_hours);
    }

    private RecyclerView days(Activity screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    /** Drags a wheel of the day dialog to the position and lets it settle, as a finger would. */
    private void spin(Dialog dialog, int wheelId, int position) throws Exception {
        WheelPicker wheel = dialog.findViewById(wheelId);
        // mItemHeight is private, so it is read by reflection; the drag is the number of items to
        // move times that height, e.g. from item 0 to 8 with 40 px items it is 320 px.
        Field height = WheelPicker.class.getDeclaredField("mItemHeight");
        height.setAccessible(true);
        int distance = (position - wheel.getCurrentItemPosition()) * height.getInt(wheel);
        // The wheel follows the change in y, so the start point is arbitrary; lowering y by
        // distance moves toward later items.
        float y = 1000;
        // The first move passes the touch slop by one pixel, so the wheel is already dragging when
        // the real distance is measured from that point, and the slop takes nothing from it.
        float dragged = y - ViewConfiguration.get(app()).getScaledTouchSlop() - 1;
        long t = SystemClock.uptimeMillis();
        touch(wheel, MotionEvent.ACTION_DOWN, t, t, y);
        // Moves are a second apart, and the release comes seven seconds after the last move at the
        // same y, so the release carries no speed and the wheel does not fling past the target.
        touch(wheel, MotionEvent.ACTION_MOVE, t, t + 1000, dragged);
        touch(wheel, MotionEvent.ACTION_MOVE, t, t + 2000, dragged - distance);
        touch(wheel, MotionEvent.ACTION_UP, t, t + 9000, dragged - distance);
        // The wheel settles onto an item after release, which takes more looper time; hence the
        // wait.
        waitUntil("the wheel to settle on " + position, () -> wheel.getCurrentItemPosition() == position);
        waitIdle();
    }

    private static void touch(WheelPicker wheel, int action, long down, long time, float y) {
        // Events go straight to the wheel's onTouchEvent, not through the dialog, and each is
        // recycled after use.
        MotionEvent event = MotionEvent.obtain(down, time, action, 10, y, 0);
        wheel.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void openAClosedDayWithNewTimes() throws Exception {
        Activity screen = openingHours();
        // With no days seeded, Monday's second text reads Closed.
        assertEquals("Closed", visibleText(row(days(screen), "Monday")).get(1));

        row(days(screen), "Monday").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The day is switched to open before its wheels are set.
        dialog.findViewById(R.id.on_off_switch).performClick();
        // The stored result shows the left wheels are the opening hour and the closing hour: 8
        // lands in open.hour 08 and 16 in close.hour 16.
        spin(dialog, R.id.main_wheel_left, 8);
        spin(dialog, R.id.second_wheel_left, 16);
        dialog.findViewById(R.id.ld_btn_positive).performClick();
        waitIdle();

        assertEquals("08:00 - 16:00", visibleText(row(days(screen), "Monday")).get(1));
        // Hours and minutes are stored as two-digit strings, not as numbers.
        JsonObject monday = backend.get(PHONE, "/opening-hours/days").getAsJsonObject().getAsJsonObject("monday");
        assertEquals("08", monday.getAsJsonObject("open").get("hour").getAsString());
        assertEquals("16", monday.getAsJsonObject("close").get("hour").getAsString());
        assertEquals("00", monday.getAsJsonObject("close").get("minute").getAsString());
    }

    @Test
    public void closeADayAndTurnOpeningHoursOn() {
        // Tuesday starts open from 09:00 to 17:30; a day missing from the object counts as closed,
        // as Monday does above.
        backend.put(PHONE, "/opening-hours/days",
                "{\"tuesday\": {\"open\": {\"hour\": \"09\", \"minute\": \"00\"}, \"close\": {\"hour\": \"17\", \"minute\": \"30\"}}}");
        Activity screen = openingHours();
        assertEquals("09:00 - 17:30", visibleText(row(days(screen), "Tuesday")).get(1));

        row(days(screen), "Tuesday").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.on_off_switch).performClick();
        dialog.findViewById(R.id.ld_btn_positive).performClick();
        waitIdle();

        assertEquals("Closed", visibleText(row(days(screen), "Tuesday")).get(1));
        // Closing a day removes its key from the stored object rather than storing a closed flag.
        assertFalse(backend.get(PHONE, "/opening-hours/days").getAsJsonObject().has("tuesday"));

        // The screen's own switch, not the dialog's, turns the feature on.
        screen.findViewById(R.id.on_off_switch).performClick();
        waitIdle();
        findText(screen, "Opening hours are on");
        assertTrue(backend.get(PHONE, "/opening-hours").getAsJsonObject().get("enabled").getAsBoolean());
    }

    /** Opening at 23:00 makes the dialog put the close at 00:00, which is before the opening. */
    @Test
    public void closingBeforeOpeningIsRefused() throws Exception {
        Activity screen = openingHours();
        row(days(screen), "Wednesday").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.on_off_switch).performClick();
        // Only the opening wheel is spun; the closing time is left as the dialog sets it.
        spin(dialog, R.id.main_wheel_left, 23);
        dialog.findViewById(R.id.ld_btn_positive).performClick();
        waitIdle();

        assertEquals("The closing time must be after the opening time", ShadowToast.getTextOfLatestToast());
        // Nothing is saved: the row still reads Closed and no wednesday key is stored.
        assertEquals("Closed", visibleText(row(days(screen), "Wednesday")).get(1));
        assertFalse(backend.get(PHONE, "/opening-hours/days").getAsJsonObject().has("wednesday"));
    }

    /** On a slow network the week shows before the server answers, and a day can be opened already. */
    @Test
    public void aDayOpensBeforeTheServerAnswers() {
        // openSetup waits for the user fetch to be answered, so it runs before the lock is taken.
        CallerHandlingMainActivity setup = openSetup("OPENINGHOURS");
        synchronized (backend) {
            // The stand-in answers nothing while the test holds it.
            Activity screen = openEntry(setup, R.string.setup_opening_hours);
            // The week rows and the day dialog must both appear while the server gives no answer.
            row(days(screen), "Monday").performClick();
            findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Monday");
        }
        // Once the lock is released the pending requests can be answered, and waitIdle lets them
        // finish before the test ends.
        waitIdle();
    }

    @Test
    public void recordAndUploadAClosedMessage() {
        Activity screen = openingHours();
        screen.findViewById(R.id.closedHoursRel).performClick();
        // The closed-message list is its own activity, followed from the hours screen.
        OpeningHoursSpeakActivity speaks = (OpeningHoursSpeakActivity) followStartedActivity();
        speaks.findViewById(R.id.recordRel).performClick();
        Activity recorder = followStartedActivity();

        // false: this save is not followed by a replace dialog.
        recordAndSave(recorder, false);
        runStartedService(UploadGreetingIntentService.class);
        waitUntil("the upload", () -> recorder.isFinishing());
        waitUntil("the new message in the list",
                () -> visibleText(speaks).contains("Speak 01"));

        assertEquals("The closed message has been saved", ShadowToast.getTextOfLatestToast());
        JsonObject stored = backend.get(PHONE, "/opening-hours/speaks").getAsJsonObject();
        assertEquals(1, stored.size());
        // The stored id is not chosen by the test, so it is read from the key set of the only
        // entry.
        String id = stored.keySet().iterator().next();
        assertEquals("Speak 01", stored.getAsJsonObject(id).get("speakName").getAsString());
        assertTrue(backend.getFile(PHONE, "/opening-hours/speaks/" + id + "/download").length > 44);
        // The first message becomes the active one.
        waitUntil("the message to be active",
                () -> id.equals(backend.get(PHONE, "/opening-hours").getAsJsonObject().get("activeSpeak").getAsString()));
    }

    private OpeningHoursSpeakActivity closedMessages() {
        // Two messages, s1 Christmas and s2 Summer; only s1 has a file, and it is the one the play
        // test taps.
        backend.put(PHONE, "/opening-hours/speaks", "{\"s1\": {\"id\": \"s1\", \"speakId\": \"s1\", \"speakName\": \"Christmas\"},"
                + " \"s2\": {\"id\": \"s2\", \"speakId\": \"s2\", \"speakName\": \"Summer\"}}");
        backend.putFile(PHONE, "/opening-hours/speaks/s1/download", new byte[]{1, 2, 3, 4});
        Activity screen = openingHours();
        screen.findViewById(R.id.closedHoursRel).performClick();
        return (OpeningHoursSpeakActivity) followStartedActivity();
    }

    private RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    @Test
    public void playAndRenameAClosedMessage() {
        OpeningHoursSpeakActivity screen = closedMessages();

        row(list(screen), "Christmas").performClick();
        // Tapping a row plays its message, which plays counts.
        waitUntil("the message to play", () -> plays == 1);

        row(list(screen), "Christmas").findViewById(R.id.more_button).performClick();
        pickPopupItem("Rename");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty name is ignored.
        ((EditText) dialog.findViewById(R.id.editName)).setText("");
        dialog.findViewById(R.id.ld_btn_yes).performClick();
        waitIdle();
        // After the empty rename, the stored name is still Christmas.
        assertEquals("Christmas", backend.get(PHONE, "/opening-hours/speaks").getAsJsonObject()
                .getAsJsonObject("s1").get("speakName").getAsString());

        row(list(screen), "Christmas").findViewById(R.id.more_button).performClick();
        pickPopupItem("Rename");
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editName)).setText("Easter");
        dialog.findViewById(R.id.ld_btn_yes).performClick();
        waitIdle();

        // The list shows the new name, and the store holds it under the same id, s1.
        row(list(screen), "Easter");
        assertEquals("Easter", backend.get(PHONE, "/opening-hours/speaks").getAsJsonObject()
                .getAsJsonObject("s1").get("speakName").getAsString());
    }

    @Test
    public void setActiveAndDeleteClosedMessages() {
        OpeningHoursSpeakActivity screen = closedMessages();

        row(list(screen), "Summer").findViewById(R.id.more_button).performClick();
        pickPopupItem("Activate");
        // pickPopupItem already waits for the looper, so the stored active id can be read at once.
        assertEquals("s2", backend.get(PHONE, "/opening-hours").getAsJsonObject().get("activeSpeak").getAsString());

        row(list(screen), "Christmas").findViewById(R.id.more_button).performClick();
        pickPopupItem("Delete");
        // Delete asks first, and names the message in its question.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Do you want to delete Christmas?");
        clickDialogButton(R.id.ld_btn_yes);

        assertFalse(visibleText(list(screen)).contains("Christmas"));
        assertNull(backend.get(PHONE, "/opening-hours/speaks").getAsJsonObject().get("s1"));
        // Only s2 remains.
        assertEquals(1, backend.get(PHONE, "/opening-hours/speaks").getAsJsonObject().size());
    }

    @Test
    public void turningOpeningHoursOnKeepsTheClosedMessageChosenMeanwhile() {
        // Opening hours start off with s1 active. The test activates s2 while the hours screen is
        // stopped, then checks that turning the feature on afterwards does not bring s1 back.
        backend.put(PHONE, "/opening-hours", "{\"enabled\": false, \"activeSpeak\": \"s1\"}");
        backend.put(PHONE, "/opening-hours/speaks", "{\"s1\": {\"id\": \"s1\", \"speakId\": \"s1\", \"speakName\": \"Christmas\"},"
                + " \"s2\": {\"id\": \"s2\", \"speakId\": \"s2\", \"speakName\": \"Summer\"}}");
        openSetup("OPENINGHOURS");
        // The hours screen is built with a controller rather than through openEntry, so its
        // lifecycle can be stepped by hand.
        ActivityController<OpeningHoursActivity> hours = Robolectric.buildActivity(OpeningHoursActivity.class).setup();
        waitIdle();
        // As the system does: the screen is paused and stopped under the closed messages, and restarted on return.
        hours.get().findViewById(R.id.closedHoursRel).performClick();
        hours.pause();
        Activity speaks = followStartedActivity();
        hours.stop();
        row(list(speaks), "Summer").findViewById(R.id.more_button).performClick();
        pickPopupItem("Activate");
        speaks.finish();
        hours.restart().resume();
        // The switch counts as ready only once it is enabled again after the restart, i.e. once
        // the settings have been reloaded.
        waitUntil("the settings", () -> hours.get().findViewById(R.id.on_off_switch).isEnabled());

        hours.get().findViewById(R.id.on_off_switch).performClick();
        waitUntil("opening hours on", () -> backend.get(PHONE, "/opening-hours").getAsJsonObject().get("enabled").getAsBoolean());
        // The active message stays s2, the one chosen while the screen was stopped.
        assertEquals("s2", backend.get(PHONE, "/opening-hours").getAsJsonObject().get("activeSpeak").getAsString());
        // Ends the lifecycle the controller began.
        hours.pause().stop().destroy();
    }
}

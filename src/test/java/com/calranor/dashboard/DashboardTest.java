/*
 * Drives the dashboard against the test backend. Each test signs in, sets the tiles and voicemails
 * the backend returns, starts the app, and checks the grid, badge, toolbar and account dialog. It
 * also checks which activity each click starts. Titles are read by adapter position, skipping the
 * brand header at position 0. nextStarted consumes started intents in order, so each assertion
 * sees what the click just before it launched.
 */
package com.calranor.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calranor.dashboard.activities.login.LoginActivity;
import com.calranor.dashboard.activities.main.DashboardActivity;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dnd.activities.main.DoNotDisturbMainActivity;
import com.calranor.models.PhoneNumber;
import com.calranor.vvm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The dashboard home, and switching or adding a number from the account dialog. */
public class DashboardTest extends DashboardTestBase {

    /**
     * The second account, with its own user, tiles and token, so the account dialog has two
     * numbers to switch between.
     */
    private static final String OTHER = "87654321";

    private static String title(View tile) {
        return ((TextView) tile.findViewById(R.id.title)).getText().toString();
    }

    /** The titles of the module tiles the grid shows, in order (the brand header has none). */
    private static List<String> titles(Activity dashboard) {
        RecyclerView grid = dashboard.findViewById(R.id.recyclerView);
        List<String> out = new ArrayList<>();
        // Starts at 1 because position 0 is the brand header. An unbound position adds null, so a
        // compare against the expected titles stays unequal until every tile is laid out, which
        // the waitUntil calls rely on.
        for (int i = 1; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            out.add(holder == null ? null : title(((ViewGroup) holder.itemView).getChildAt(0)));
        }
        return out;
    }

    private static boolean shows(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void dashboardShowsTilesAndBadgeAndOpensModules() {
        signIn("VOICEMAIL", "DONOTDISTURB");
        backend.put(PHONE, "/dashboard", "{\"migrating\":true,\"tiles\":[{\"type\":\"voicemail\",\"teased\":false},"
                + "{\"type\":\"doNotDisturb\",\"teased\":false},{\"type\":\"callTransfer\",\"teased\":true},"
                + "{\"type\":\"fax\",\"teased\":false}]}");
        // Two new messages from one caller and one read message from another; only the two new
        // ones count, so the badge reads "2".
        backend.addVoicemail(PHONE, "22334455", "2024-01-02T10:00:00.000Z", 12, "new", null);
        backend.addVoicemail(PHONE, "22334455", "2024-01-03T10:00:00.000Z", 12, "new", null);
        backend.addVoicemail(PHONE, "99887766", "2024-01-04T10:00:00.000Z", 12, "read", null);

        Activity dashboard = launch();
        assertTrue(dashboard instanceof DashboardActivity);

        assertTrue(tile(dashboard, 0).findViewById(R.id.brandImage) != null);
        View voicemail = tile(dashboard, 1);
        // Unknown tile types are dropped; a migrating account gets the missing ones as activating.
        assertEquals(Arrays.asList("Voicemail", "Do not disturb", "Switchboard", "Withheld numbers", "Queue",
                "Conversations"), titles(dashboard));

        int dimmed = ContextCompat.getColor(app(), R.color.teased_module_text_color);
        int active = ContextCompat.getColor(app(), R.color.active_module_text_color);
        assertEquals(active, ((TextView) voicemail.findViewById(R.id.title)).getCurrentTextColor());
        // Position 3 is the tile sent with teased true: dimmed and without the activating label.
        // Position 4 is the first tile added for the migrating account: dimmed but labelled as
        // activating.
        View teased = tile(dashboard, 3);
        assertEquals(dimmed, ((TextView) teased.findViewById(R.id.title)).getCurrentTextColor());
        assertTrue(!shows(teased.findViewById(R.id.activating_text)));
        View activating = tile(dashboard, 4);
        assertEquals(dimmed, ((TextView) activating.findViewById(R.id.title)).getCurrentTextColor());
        assertTrue(shows(activating.findViewById(R.id.activating_text)));

        // The badge counts the new messages of all threads, kept per number.
        TextView badge = voicemail.findViewById(R.id.badgeCount);
        // The count arrives after the tiles, so the frame is awaited before the text is read.
        waitUntil("the badge", () -> shows(voicemail.findViewById(R.id.badgeFrame)));
        assertEquals("2", badge.getText().toString());
        // The count is also stored as newVoicemailCount in the preferences file named "45" plus
        // the number. The default of -1 makes a missing value fail rather than read as zero.
        assertEquals(2, app().getSharedPreferences("45" + PHONE, Context.MODE_PRIVATE).getInt("newVoicemailCount", -1));

        // The brand header starts an implicit ACTION_VIEW intent with no component, so it is
        // checked by action and data rather than by className.
        tile(dashboard, 2).performClick();
        assertEquals(DoNotDisturbMainActivity.class.getName(), className(nextStarted()));
        tile(dashboard, 0).performClick();
        Intent brand = nextStarted();
        assertEquals(Intent.ACTION_VIEW, brand.getAction());
        assertEquals(app().getString(R.string.brand_url), brand.getDataString());
    }

    @Test
    public void accountDialogSwitchesNumberAndAddsAnother() {
        // OTHER is set up and its token added before signIn, so the app holds two numbers while
        // PHONE stays current, as the subtitle check shows.
        backend.addUser(OTHER, "VOICEMAIL", "CALLRECORDING");
        backend.setDashboardTiles(OTHER, false, "voicemail", "callRecording");
        BaseApplication.addAuthToken(backend.issueToken(OTHER), new PhoneNumber(OTHER));
        signIn("VOICEMAIL", "DONOTDISTURB");
        backend.setDashboardTiles(PHONE, false, "voicemail", "doNotDisturb");

        DashboardActivity dashboard = start(DashboardActivity.class);
        TextView subtitle = dashboard.findViewById(R.id.subtitle);
        assertEquals(new PhoneNumber(PHONE).getFormattedNumber(), subtitle.getText().toString());
        waitUntil("the dashboard tiles", () -> titles(dashboard).equals(Arrays.asList("Voicemail", "Do not disturb")));

        dashboard.findViewById(R.id.toolbar_number_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView numbers = dialog.findViewById(R.id.recyclerView);
        waitIdle();
        assertEquals(2, numbers.getAdapter().getItemCount());
        String otherFormatted = new PhoneNumber(OTHER).getFormattedNumber();
        View otherRow = null;
        // Rows are found by their visible text, since their order is not asserted.
        for (int i = 0; i < numbers.getChildCount(); i++) {
            View row = numbers.getChildAt(i);
            if (visibleText(row).contains(otherFormatted)) otherRow = row;
        }
        otherRow.performClick();

        // Choosing a row closes the dialog, stores "45" plus OTHER as currentNumber, updates the
        // subtitle and reloads the tiles, where callRecording shows as Conversations.
        assertTrue(!dialog.isShowing());
        assertEquals("45" + OTHER, PreferenceManager.getDefaultSharedPreferences(app()).getString("currentNumber", ""));
        assertEquals(otherFormatted, subtitle.getText().toString());
        waitUntil("the other number's tiles", () -> titles(dashboard).equals(Arrays.asList("Voicemail", "Conversations")));

        dashboard.findViewById(R.id.toolbar_number_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_number_button).performClick();
        assertEquals(LoginActivity.class.getName(), className(nextStarted()));
    }
}

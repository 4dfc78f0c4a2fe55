/*
 * Runs under the build named in the Build annotation and checks the settings choice of start
 * screen. The account has three features and the dashboard returns four tiles, one teased. The
 * test reads the choices offered, picks Do not disturb, and checks that the choice is stored and
 * used on the next start.
 */
package com.calranor.dashboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calranor.dashboard.activities.settings.StandardScreenActivity;
import com.calranor.dnd.activities.main.DoNotDisturbMainActivity;
import com.calranor.vvm.BuildRunner;
import com.calranor.vvm.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The standard-screen setting in the Fullrate brand's build, the one whose settings offer the standard screen. */
@RunWith(BuildRunner.class)
@BuildRunner.Build("com.calranor.vvm.fullrate")
public class FullrateSettingsTest extends DashboardTestBase {

    @Test
    public void standardScreenChoiceOpensOnNextStart() {
        signIn("VOICEMAIL", "DONOTDISTURB", "CALLQUEUE");
        // callTransfer is teased and callQueue is active; neither appears in the chooser, as the
        // row list shows.
        backend.put(PHONE, "/dashboard", "{\"migrating\":false,\"tiles\":[{\"type\":\"voicemail\",\"teased\":false},"
                + "{\"type\":\"doNotDisturb\",\"teased\":false},{\"type\":\"callTransfer\",\"teased\":true},"
                + "{\"type\":\"callQueue\",\"teased\":false}]}");
        Activity settings = openSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.standardRel).getVisibility());
        settings.findViewById(R.id.standardRel).performClick();
        Activity chooser = followStartedActivity();
        assertEquals(StandardScreenActivity.class, chooser.getClass());

        ListView list = chooser.findViewById(R.id.standard_screen_listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row becomes its title plus " *" when its marker shows, so one compare checks
            // both what is offered and what is chosen; Dashboard is chosen at first.
            rows.add(((TextView) row.findViewById(R.id.moduleTitle)).getText().toString()
                    + (row.findViewById(R.id.active_image).getVisibility() == View.VISIBLE ? " *" : ""));
        }
        // Teased modules and those that cannot be a start screen are not offered.
        assertEquals(Arrays.asList("Dashboard *", "Voicemail", "Do not disturb"), rows);

        // Position 2 is Do not disturb; the click stores startupScreen "doNotDisturb" and moves
        // the marker from Dashboard to it.
        list.performItemClick(list.getChildAt(2), 2, 0);
        waitIdle();
        assertEquals("doNotDisturb", PreferenceManager.getDefaultSharedPreferences(app()).getString("startupScreen", null));
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.active_image).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.active_image).getVisibility());

        // Clears earlier intents so launch follows the one the splash starts now, which must be
        // the Do not disturb module.
        shadowOf(app()).clearNextStartedActivities();
        assertEquals(DoNotDisturbMainActivity.class.getName(), className(launch().getIntent()));
    }
}

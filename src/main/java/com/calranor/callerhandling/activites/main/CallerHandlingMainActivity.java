/*
 * Builds the setup menu from the current features each time the activity resumes. getEntries turns
 * each enabled feature into a SetupEntry with a title, icon and target activity. showEntries
 * inflates one clickable row per entry into the entry container. The toolbar's navigation button
 * either goes back or opens the dashboard, depending on whether this activity is the task root.
 */
package com.calranor.callerhandling.activites.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calranor.callerhandling.activites.call_greeting.WelcomeGreetingActivity;
import com.calranor.callerhandling.activites.call_group.CallGroupActivity;
import com.calranor.callerhandling.activites.key_menu.PressMenuActivity;
import com.calranor.callerhandling.activites.opening_hours.OpeningHoursActivity;
import com.calranor.callerhandling.activites.outboundnumber.OutboundNumbersActivity;
import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.dashboard.activities.main.DashboardActivity;
import com.calranor.dashboard.api.Features;
import com.calranor.dashboard.utils.DashboardUtils;
import com.calranor.managers.ModuleManager;
import com.calranor.vvm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu of the setup module: one row per caller-handling screen the user's features allow. The
 * rows are rebuilt on every resume, so a feature change shows the next time the menu is visible.
 */
public class CallerHandlingMainActivity extends BaseActivity {

    /**
     * Container that showEntries clears and fills. The layout returned by getLayoutResourceId must
     * hold setup_entries_layout.
     */
    private LinearLayout mEntriesLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEntriesLayout = findViewById(R.id.setup_entries_layout);

        setToolbarTitle(ModuleManager.ModuleEnum.SETUP.getLabel(this));
        setNavigationToDashIcon(true);
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened as the start screen this is the task root, so the dashboard is started in
                // a fresh task instead of closing the app.
                if (isTaskRoot()) {
                    Intent intent = new Intent(CallerHandlingMainActivity.this, DashboardActivity.class);
                    // NEW_TASK with CLEAR_TASK replaces this task's activities with the dashboard,
                    // so back from the dashboard does not return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    onBackPressed();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so entries that have become disabled disappear and newly enabled
        // ones appear.
        showEntries(getEntries());
    }

    /**
     * Entries follow the call-handling order of Features.getCallHandlingList, with the outbound
     * number last. Without loaded features the menu stays empty.
     */
    private List<SetupEntry> getEntries() {
        List<SetupEntry> entries = new ArrayList<>();
        // When the current features are null, this returns the empty list and the menu shows no
        // rows.
        Features features = DashboardUtils.getCurrentFeatures();
        if (features == null) {
            return entries;
        }

        // Calls are made in display order. Disabled features leave no gap, so five enabled
        // features give five rows in this order.
        addEntry(entries, features, Features.FeatureType.CUSTOMIVR, R.string.keyMenuTitle, R.drawable.ic_ivr_menu, PressMenuActivity.class);
        addEntry(entries, features, Features.FeatureType.CALLGREETING, R.string.setup_welcome_greeting, R.drawable.ic_vector_play_settings, WelcomeGreetingActivity.class);
        addEntry(entries, features, Features.FeatureType.GROUPNUMBER, R.string.setup_call_group, R.drawable.ic_vector_call_group, CallGroupActivity.class);
        addEntry(entries, features, Features.FeatureType.OPENINGHOURS, R.string.setup_opening_hours, R.drawable.ic_vector_calendar, OpeningHoursActivity.class);
        addEntry(entries, features, Features.FeatureType.OUTBOUNDNUMBER, R.string.setup_outbound_number, R.drawable.ic_vector_outgoing_call, OutboundNumbersActivity.class);
        return entries;
    }

    /**
     * Features.isFeatureEnabled reports OUTBOUNDNUMBER as always enabled, so its row is always
     * added.
     */
    private void addEntry(List<SetupEntry> entries, Features features, Features.FeatureType type, int titleRes, int iconRes, Class<?> activityClass) {
        if (features.isFeatureEnabled(type)) {
            // The title is resolved to a string here, once per rebuild.
            entries.add(new SetupEntry(getString(titleRes), iconRes, activityClass));
        }
    }

    private void showEntries(List<SetupEntry> entries) {
        // Clearing first keeps repeated resumes from stacking duplicate rows.
        mEntriesLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        int iconColor = ContextCompat.getColor(this, R.color.icons_active_color);

        for (final SetupEntry entry : entries) {
            // The row is inflated against the container for its layout params but not attached;
            // addView attaches it below.
            View row = inflater.inflate(R.layout.caller_handling_main_item, mEntriesLayout, false);
            ImageView icon = row.findViewById(R.id.item_icon);
            icon.setImageResource(entry.iconRes);
            icon.setColorFilter(iconColor);
            ((TextView) row.findViewById(R.id.item_title)).setText(entry.title);
            ((ImageView) row.findViewById(R.id.item_arrow)).setColorFilter(iconColor);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row opens its own activity class, captured from its entry.
                    startActivity(new Intent(CallerHandlingMainActivity.this, entry.activityClass));
                }
            });
            mEntriesLayout.addView(row);
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.caller_handling_main_activity;
    }

    /**
     * Immutable record pairing a row's resolved title and icon with the activity it starts.
     */
    private static class SetupEntry {
        final String title;
        final int iconRes;
        final Class<?> activityClass;

        SetupEntry(String title, int iconRes, Class<?> activityClass) {
            this.title = title;
            this.iconRes = iconRes;
            this.activityClass = activityClass;
        }
    }
}

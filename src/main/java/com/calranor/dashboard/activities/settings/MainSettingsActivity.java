/*
 * Hosts the settings fragment in the activity's content container and closes the activity when the
 * toolbar up arrow is pressed.
 */
package com.calranor.dashboard.activities.settings;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.vvm.R;

public class MainSettingsActivity extends BaseActivity{

    final MainSettingsFragment settingsFragment = new MainSettingsFragment();

    @Override
    public int getLayoutResourceId() {
        return R.layout.main_settings_activity_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // replace puts the one fragment instance held in the field into R.id.content, replacing
        // anything already there.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, settingsFragment).commit();
        setDisplayHomeAsUpEnabled(true);
        setNavigationOnClickListener(v -> finish());
    }
}

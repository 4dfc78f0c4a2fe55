/*
 * Shows the voicemail settings fragment; the toolbar's navigation icon just finishes the activity
 * and returns to whatever opened it.
 */
package com.calranor.vvm.activities.app_prefs;

import android.os.Bundle;
import android.view.View;

import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.vvm.R;

/**
 * Hosts VoicemailSettingsFragment under a toolbar whose up arrow closes the activity.
 */
public class VoicemailSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VoicemailSettingsFragment fragment = new VoicemailSettingsFragment();
        // replace rather than add, so the container ends up holding only this fragment, even when
        // one restored after recreation already sits in it.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();

        setDisplayHomeAsUpEnabled(true);
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.voicemail_settings_activity_layout;
    }
}

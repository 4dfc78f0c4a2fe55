/*
 * Hosts the standard screen picker fragment in the content container of a toolbar layout; the
 * close icon used as navigation finishes the activity.
 */
package com.calranor.dashboard.activities.settings;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.vvm.R;

public class StandardScreenActivity extends BaseActivity{

    private StandardScreenFragment standardScreenFragment = new StandardScreenFragment();

    @Override
    public int getLayoutResourceId() {
        return R.layout.empty_with_toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        getSupportFragmentManager().beginTransaction().replace(R.id.content, standardScreenFragment).commit();
        // Uses the close icon here, where the main settings screen uses the up arrow.
        setDisplayHomeAsCloseEnabled();
        setNavigationOnClickListener(v -> finish());
    }
}

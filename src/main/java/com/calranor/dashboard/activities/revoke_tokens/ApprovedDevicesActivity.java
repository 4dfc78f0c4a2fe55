/*
 * Hosts ApprovedDevicesFragment in a toolbar layout and stores the latest created activity in a
 * static field that getInstance exposes. The activity finishes when the toolbar navigation icon or
 * the home menu item is used.
 */
package com.calranor.dashboard.activities.revoke_tokens;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.vvm.R;

public class ApprovedDevicesActivity extends BaseActivity {

    /**
     * Holds the most recently created instance and is never cleared here, so it keeps pointing to
     * that activity after it finishes.
     */
    private static ApprovedDevicesActivity activityInstance;
    private static String TAG = ApprovedDevicesFragment.class.getName();
    private ApprovedDevicesFragment approvedDevicesFragment;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityInstance = this;

        ApprovedDevicesFragment approvedDevicesFragment = new ApprovedDevicesFragment();

        getSupportFragmentManager().beginTransaction().replace(R.id.content, approvedDevicesFragment).commit();

        // Show the Up button in the toolbar.
        setDisplayHomeAsUpEnabled(true);

        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Returns null until onCreate has run at least once.
     */
    public static ApprovedDevicesActivity getInstance() {
        return activityInstance;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The Up button closes this activity.
            finish();
            return true;
        }
        // Any item other than home is handled by the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.empty_with_toolbar;
    }

}

/*
 * Hosts DoNotDisturbFragment in the content container of a layout with a toolbar. The toolbar's
 * navigation button goes back, or opens the dashboard if this activity is the task root.
 */
package com.calranor.dnd.activities.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.dashboard.activities.main.DashboardActivity;
import com.calranor.vvm.R;

public class DoNotDisturbMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DoNotDisturbFragment fragment = new DoNotDisturbFragment();
        // replace, not add, so recreating the activity does not stack a second fragment over one
        // restored from saved state.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();

        setNavigationToDashIcon(true);

        setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // As task root there is no screen to go back to, so the dashboard is started in a
                // fresh task that clears this one.
                if (isTaskRoot()) {
                    Intent intent = new Intent(DoNotDisturbMainActivity.this, DashboardActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    onBackPressed();
                }
            }
        });
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.empty_with_toolbar;
    }
}

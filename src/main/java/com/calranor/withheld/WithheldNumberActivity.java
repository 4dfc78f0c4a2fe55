/*
 * Shows the withheld-number settings fragment inside a toolbar layout, with a navigation icon that
 * leads back toward the dashboard.
 */
package com.calranor.withheld;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.dashboard.activities.main.DashboardActivity;
import com.calranor.vvm.R;

public class WithheldNumberActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WithheldNumberFragment withheldNumberFragment = new WithheldNumberFragment();
        // Replacing the fragment in R.id.content assumes the layout from getLayoutResourceId holds
        // that container.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, withheldNumberFragment).commit();
        setNavigationToDashIcon(true);
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As task root there is no earlier screen to go back to, so the dashboard is
                // started in a fresh task, and this one is cleared. Otherwise the icon acts like
                // the back button.
                if (isTaskRoot()) {
                    Intent intent = new Intent(WithheldNumberActivity.this, DashboardActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                else {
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

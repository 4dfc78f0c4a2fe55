/*
 * Hosts WelcomeGreetingFragment in a layout that has a toolbar, and closes the screen when the
 * toolbar's navigation icon is tapped.
 */
package com.calranor.callerhandling.activites.call_greeting;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.vvm.R;

public class WelcomeGreetingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        WelcomeGreetingFragment fragment = new WelcomeGreetingFragment();
        // Runs on every creation, recreation included, so any fragment restored into R.id.content
        // is swapped for a fresh one.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();

        setDisplayHomeAsUpEnabled(true);

        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        // The up arrow is enabled again on each resume, before the base class's own onResume runs.
        setDisplayHomeAsUpEnabled(true);
        super.onResume();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.empty_with_toolbar;
    }
}

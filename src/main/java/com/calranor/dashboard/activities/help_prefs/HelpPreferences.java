/*
 * Activity that hosts HelpPrefFragment inside a layout with a toolbar, and makes the toolbar's
 * back icon finish it.
 */
package com.calranor.dashboard.activities.help_prefs;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.vvm.R;

public class HelpPreferences extends BaseActivity {
    @Override
    public int getLayoutResourceId() {
        return R.layout.empty_with_toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        HelpPrefFragment mPreferenceFragment = new HelpPrefFragment();
        // The fragment goes into R.id.content, which must be in the empty_with_toolbar layout that
        // super.onCreate has already set.
        mFragmentTransaction.replace(R.id.content, mPreferenceFragment).commit();

        // Called after super.onCreate so that the toolbar and icon views already exist.
        setDisplayHomeAsUpEnabled(true);
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}

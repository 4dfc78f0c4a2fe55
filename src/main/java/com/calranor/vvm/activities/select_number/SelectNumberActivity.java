/*
 * Hosts the number-selection screen by placing a single SelectNumberFragment into the content
 * container of a layout that includes a no-connection bar.
 */
package com.calranor.vvm.activities.select_number;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.calranor.vvm.R;
import com.calranor.dashboard.activities.BaseActivity;

public class SelectNumberActivity extends BaseActivity {

    /**
     * The class name serves as the tag, so the fragment can be looked up again after the activity
     * is recreated.
     */
    private static String FRAGMENT_TAG = SelectNumberFragment.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final FragmentManager fm = getSupportFragmentManager();
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would create a duplicate.
        if (fm.findFragmentByTag(FRAGMENT_TAG) == null && savedInstanceState == null) {
            final FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content, SelectNumberFragment.newInstance(), FRAGMENT_TAG);
            ft.commit();
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.empty_with_no_connection_bar;
    }
}

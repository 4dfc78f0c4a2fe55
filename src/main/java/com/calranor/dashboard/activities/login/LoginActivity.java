/*
 * Hosts the login screen. On first creation it copies the upgrade-dialog flag from the launching
 * intent into a new login fragment's arguments and places that fragment in the content container.
 * It then passes back presses to the fragment, which decides whether to return from the code step
 * or close.
 */
package com.calranor.dashboard.activities.login;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.calranor.vvm.R;
import com.calranor.dashboard.activities.BaseActivity;

public class LoginActivity extends BaseActivity {

    public static final String SHOW_UPGRADE_DIALOG = "showUpgradeDialog";

    private static String FRAGMENT_TAG = LoginFragment.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = new Bundle();
        bundle.putBoolean(SHOW_UPGRADE_DIALOG, getIntent().getBooleanExtra(SHOW_UPGRADE_DIALOG, false));

        /*
         * Fragment setup
         */
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Both checks stop a second fragment being added when the activity is recreated and the
        // existing fragment is restored under the same tag.
        if (fragmentManager.findFragmentByTag(FRAGMENT_TAG) == null && savedInstanceState == null) {
            LoginFragment fragment = new LoginFragment();

            fragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content, fragment, FRAGMENT_TAG);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        super.overridePendingTransitionEnter();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back does only what the fragment decides, and
        // nothing at all when no fragment is found.
        LoginFragment fragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);

        if (fragment != null) {
            fragment.onBackPressed();
        }
    }
    
    /*
     * Base Activity overrides
     */

    @Override
    public int getLayoutResourceId() {
        return R.layout.empty_with_no_connection_bar;
    }


}

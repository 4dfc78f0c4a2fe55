/*
 * Hosts the contact search fragment on a screen whose shared toolbar is hidden, copying the
 * launching intent's group, key menu, fast call and chip-limit extras into the fragment's
 * arguments. On a fresh start it builds a new fragment with those arguments. After recreation it
 * finds the restored one by tag. Either way, it then places the fragment into the content
 * container.
 */
package com.calranor.vvm.activities.search_contact;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.calranor.vvm.R;
import com.calranor.dashboard.activities.BaseActivity;

public class SearchContactActivity extends BaseActivity {
    /**
     * Derived from the fragment's class name, and used both to add the fragment and to find it
     * again after recreation.
     */
    public static final String TAG = SearchContactFragment.class.getName();

    private SearchContactFragment searchContactFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment binds and shows its own toolbar, so the layout's toolbar container is
        // hidden.
        findViewById(R.id.toolbarLayout).setVisibility(View.GONE);

        overridePendingTransitionEnter();

        Bundle bundle = new Bundle();
        bundle.putBoolean("call_group", getIntent().getBooleanExtra("call_group", false));
        bundle.putBoolean("key_menu_group", getIntent().getBooleanExtra("key_menu_group", false));
        bundle.putBoolean("fast_call", getIntent().getBooleanExtra("fast_call", false));

        // A missing extra defaults to 10, the same default the fragment uses.
        bundle.putInt("max_chips", getIntent().getIntExtra("max_chips", 10));

        // After recreation the fragment manager has already restored the fragment with its
        // original arguments, so it is looked up by TAG rather than built again.
        if (savedInstanceState != null) {
            searchContactFragment = (SearchContactFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        } else if (searchContactFragment == null) {
            searchContactFragment = SearchContactFragment.newInstance();
            searchContactFragment.setArguments(bundle);
        }

        // The replace uses the same TAG, so the lookup above finds this instance on the next
        // recreation.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content, searchContactFragment, TAG);
        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.empty_with_toolbar;
    }
}

/*
 * Shows a single phone number's profile by placing a profile fragment into a toolbar layout. It
 * copies the launching intent's "number" extra into the fragment's arguments. Each time it
 * resumes, it refreshes the contact cache and then sends a local "contactsLoaded" broadcast.
 */
package com.calranor.dashboard.activities.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import butterknife.ButterKnife;

import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.managers.ContactManager;
import com.calranor.vvm.R;

public class ShowProfileActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        ShowProfileFragment showProfileFragment = new ShowProfileFragment();
        String number = getIntent().getStringExtra("number");

        // The fragment gets an arguments bundle even when the extra is absent, so its lookup of
        // "number" falls back to its own default.
        Bundle arguments = new Bundle();
        if (number != null) {
            arguments.putString("number", number);
        }
        showProfileFragment.setArguments(arguments);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, showProfileFragment)
                .commit();
        setDisplayHomeAsUpEnabled(true);
        // The toolbar's navigation icon only finishes this activity.
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowProfileActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cache refresh is called before the broadcast, so the contact data is refreshed
        // before "contactsLoaded" is announced.
        ContactManager.getInstance(this).updateContactCache();
        LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(new Intent("contactsLoaded"));
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.empty_with_toolbar;
    }
}

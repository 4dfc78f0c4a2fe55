/*
 * Hosts the three switchboard tabs in a ViewPager under a toolbar whose navigation icon leads back
 * to the dashboard. It also asks for the contacts permission when created. When that is granted,
 * the contact cache is loaded, and each tab picks it up through its own contactsLoaded receiver.
 */
package com.calranor.switchboard.activities.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calranor.dashboard.activities.main.DashboardActivity;
import com.calranor.dashboard.utils.ContactUtils;
import com.calranor.managers.ModuleManager;
import com.calranor.managers.PermissionManager;
import com.calranor.switchboard.activities.SwitchboardBaseActivity;
import com.calranor.vvm.R;

/**
 * Switchboard module screen on the phone: the contacts, popular and recent tabs of
 * MainViewPagerAdapter, each of which diverts the ongoing call through this activity.
 */
public class StartupActivity extends SwitchboardBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(ModuleManager.ModuleEnum.SWITCHBOARD.getLabel(this));
        setNavigationToDashIcon(true);
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened from the "in call" notification or as the start screen this is the task
                // root, so the dashboard is started in a fresh task instead of closing the app.
                if (isTaskRoot()) {
                    Intent intent = new Intent(StartupActivity.this, DashboardActivity.class);
                    // CLEAR_TASK together with NEW_TASK drops this task's activities, so pressing
                    // back in the dashboard does not return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    onBackPressed();
                }
            }
        });

        ViewPager viewPager = findViewById(R.id.viewpager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        viewPager.setAdapter(new MainViewPagerAdapter(this, getSupportFragmentManager()));
        // All three tabs stay alive, so each keeps its list and receivers while another is shown.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);

        // Any grant comes back through onRequestPermissionsResult below.
        PermissionManager.getInstance(this).checkPermission(this, PermissionManager.PermissionEnum.READ_CONTACTS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Loads only for the contacts request with its first result granted. The length is checked
        // first because a cancelled request can deliver an empty array.
        if (grantResults.length > 0 && requestCode == PermissionManager.PERMISSIONS_REQUEST_READ_CONTACTS
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ContactUtils.loadContacts(this);
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.switchboard_startup_activity;
    }
}

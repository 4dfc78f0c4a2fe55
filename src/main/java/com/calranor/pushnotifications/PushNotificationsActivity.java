/*
 * Shows the push notification settings by placing a new PushNotificationsFragment in the content
 * container of a toolbar layout. The toolbar's navigation button acts as back.
 */
package com.calranor.pushnotifications;

import android.os.Bundle;
import android.view.View;

import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.vvm.R;

public class PushNotificationsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PushNotificationsFragment pushNotificationsFragment = new PushNotificationsFragment();
        // replace swaps out any fragment the manager restored into the container after recreation,
        // so only the new one remains.
        getSupportFragmentManager().
                beginTransaction().
                replace(R.id.content, pushNotificationsFragment).
                commit();

        setNavigationOnClickListener(view -> onBackPressed());
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.empty_with_toolbar;
    }

}

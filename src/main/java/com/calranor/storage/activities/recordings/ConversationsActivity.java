/*
 * On creation it puts a new ConversationsFragment into the content container. It then titles the
 * toolbar with the conversations module's label and sets the navigation icon.
 */
package com.calranor.storage.activities.recordings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.dashboard.activities.main.DashboardActivity;
import com.calranor.managers.ModuleManager;
import com.calranor.vvm.R;

/**
 * Hosts ConversationsFragment under a toolbar whose navigation icon leads back to the dashboard.
 */
public class ConversationsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConversationsFragment fragment = new ConversationsFragment();
        // Runs on every creation, including recreation, and replace swaps out any fragment already
        // in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();

        setToolbarTitle(ModuleManager.ModuleEnum.CONVERSATIONS.getLabel(this));
        setNavigationToDashIcon(true);
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As the start screen this is the task root, so the dashboard is started in a
                // fresh task instead of going back.
                if (isTaskRoot()) {
                    Intent intent = new Intent(ConversationsActivity.this, DashboardActivity.class);
                    // NEW_TASK together with CLEAR_TASK drops the current task, so pressing Back
                    // on the dashboard does not return here.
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
        return R.layout.conversations_activity_layout;
    }
}

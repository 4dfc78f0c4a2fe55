/*
 * The switch shows three values in turn: the stored value first, then the server's value from
 * getQueueState, then any change the user makes through setQueueState. The stored preference is
 * written only after a successful read or write, so it never runs ahead of the server. changeViews
 * is the single place that renders state and unlocks the switch, and every outcome of
 * setQueueState goes through it.
 */
package com.calranor.queue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.dashboard.activities.main.DashboardActivity;
import com.calranor.dashboard.api.QueueSettings;
import com.calranor.managers.QueueManager;
import com.calranor.uihelpers.NoConnectionBarHelper;
import com.calranor.vvm.R;

/**
 * Shows and toggles the phone's call queue, mirroring the server state in the local
 * queue_enabled preference.
 */
public class QueueActivity extends BaseActivity {

    @BindView(R.id.show_queue)
    View queueLayout;
    @BindView(R.id.queue_switch)
    SwitchCompat queueSwitch;
    @BindView(R.id.queue_description)
    TextView queueDescription;

    /**
     * Obtained once in onCreate and shared by every handler and callback below.
     */
    private QueueManager queueManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        setNavigationToDashIcon(true);
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As the task root there is nothing to go back to, so the dashboard is started in
                // a fresh task instead.
                if (isTaskRoot()) {
                    Intent intent = new Intent(QueueActivity.this, DashboardActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    onBackPressed();
                }
            }
        });

        // Must be set before the local read and the server request below, which both go through
        // it.
        queueManager = QueueManager.getInstance(this);

        // The stored value is shown at once, then replaced when the server answers.
        changeViews(queueManager.getQueueSettingLocal());
        getQueueState();

        queueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch is disabled while a change is in flight, so taps are ignored until a
                // reply arrives.
                if (queueSwitch.isEnabled()) {
                    // The requested state is the opposite of what the switch shows now; for
                    // example, a checked switch sends false.
                    setQueueState(!queueSwitch.isChecked());
                }
            }
        });
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.queue_activity_layout;
    }

    private void getQueueState() {
        queueManager.getQueueState(new QueueManager.OnGetQueueStateListener() {
            @Override
            public void onSuccessfulResponse(QueueSettings queueSettings) {
                // A server answer overwrites both the stored preference and the views, even when
                // they already agree.
                boolean isEnabled = queueSettings.isEnabled();
                queueManager.setQueueSettingLocal(isEnabled);

                changeViews(isEnabled);
            }

            @Override
            public void onUnsuccessfulResponse() { }

            @Override
            public void onFailure() {
                // Only a network failure shows the bar, and the views keep the stored value.
                NoConnectionBarHelper.showNoConnectionBar(QueueActivity.this);
            }
        });
    }

    /**
     * Updates the views optimistically and reverts them if the server rejects the change or cannot
     * be reached.
     */
    private void setQueueState(final boolean enableQueue) {
        changeViews(enableQueue);
        // Disabled after changeViews, which re-enables it, so this order keeps the switch locked
        // while the request runs.
        queueSwitch.setEnabled(false);
        queueManager.setQueueState(enableQueue, new QueueManager.OnSetQueueStateListener() {
            @Override
            public void onSuccessfulResponse() {
                // Only success writes the preference, so a rejected change leaves the stored value
                // as it was.
                queueManager.setQueueSettingLocal(enableQueue);

                changeViews(enableQueue);
            }

            @Override
            public void onUnsuccessfulResponse() {
                // Reverts the views to the previous state and unlocks the switch; the preference
                // was never changed.
                changeViews(!enableQueue);
            }

            @Override
            public void onFailure() {
                changeViews(!enableQueue);
                NoConnectionBarHelper.showNoConnectionBar(QueueActivity.this);
            }
        });
    }

    /**
     * Also re-enables the switch, which ends the in-flight lock set in setQueueState.
     */
    private void changeViews(boolean isEnabled) {
        queueSwitch.setEnabled(true);
        queueSwitch.setChecked(isEnabled);
        // The description follows the same flag as the switch, so the two never disagree.
        queueDescription.setText(isEnabled ? R.string.queue_description_on : R.string.queue_description_off);
    }
}

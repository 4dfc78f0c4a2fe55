/*
 * Settings screen with one tappable row per kind of push notification, each pairing a switch with
 * an on or off description. Row state is read from PushSettingsManager's locally held values. On
 * creation the fragment requests all settings and redraws when they arrive. Each tap sends the
 * inverse of the switch's state to the manager, then redraws. updateViews alone writes the
 * switches and descriptions. It also shows a persistent snackbar while the app's notifications are
 * off at the system level.
 */
package com.calranor.pushnotifications;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calranor.dashboard.utils.IntentUtils;
import com.calranor.managers.ModuleManager;
import com.calranor.managers.PushSettingsManager;
import com.calranor.uihelpers.NoConnectionBarHelper;
import com.calranor.views.CustomSnackbar;
import com.calranor.vvm.R;

public class PushNotificationsFragment extends Fragment {

    @BindView(R.id.all_notifications_layout) View allNotificationsLayout;
    @BindView(R.id.all_notifications_description) TextView allNotificationsDescription;
    @BindView(R.id.all_notifications_switch) SwitchCompat allNotificationsSwitch;
    @BindView(R.id.new_voicemail_push_layout) View newVoicemailLayout;
    @BindView(R.id.new_voicemail_push_switch) SwitchCompat newVoicemailSwitch;
    @BindView(R.id.new_voicemail_push_description) TextView newVoicemailDescription;
    @BindView(R.id.missed_calls_layout) View missedCallsLayout;
    @BindView(R.id.missed_calls_switch) SwitchCompat missedCallsSwitch;
    @BindView(R.id.missed_calls_description) TextView missedCallsDescription;
    @BindView(R.id.transfer_push_layout) View transferLayout;
    @BindView(R.id.transfer_push_switch) SwitchCompat transferSwitch;
    @BindView(R.id.transfer_push_description) TextView transferDescription;
    @BindView(R.id.push_root) ViewGroup rootView;
    @BindView(R.id.left_queue_layout) View leftQueueLayout;
    @BindView(R.id.left_queue_switch) SwitchCompat leftQueueSwitch;
    @BindView(R.id.left_queue_description) TextView leftQueueDescription;
    @BindView(R.id.call_group_push_switch) SwitchCompat callGroupSwitch;
    @BindView(R.id.call_group_push_layout) View callGroupLayout;
    @BindView(R.id.call_group_push_description) TextView callGroupDescription;

    /**
     * Obtained once the view exists; every read and write of a setting goes through it.
     */
    private PushSettingsManager pushSettingsManager;
    private Unbinder unbinder;
    /**
     * Captured in onCreateView and used for the module checks, the system notification query and
     * the settings intent.
     */
    private Context mContext;
    /**
     * Kept across updateViews calls so a visible snackbar is reused and can later be dismissed.
     */
    private CustomSnackbar customSnackbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.push_notifications_fragment, container, false);
        mContext = getContext();

        unbinder = ButterKnife.bind(this, view);
        pushSettingsManager = PushSettingsManager.getInstance(mContext);

        // The fetch only starts a request; its success callback redraws once values arrive, and
        // the first drawing comes from updateViews in onResume, which runs after this.
        getSettings();
        // Voicemail, queue and transfer rows are shown or hidden once per view creation, according
        // to which modules are present.
        showViews();
        setupListeners();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on each return to the screen, so turning app notifications back on in system
        // settings removes the snackbar.
        updateViews();
    }

    private void getSettings() {
        pushSettingsManager.getAllPushSettings(new PushSettingsManager.OnGetAllPushNotificationsListener() {
            // An unsuccessful fetch leaves the views as they are.
            @Override
            public void onUnsuccessfulGet() {}

            @Override
            public void onSuccess() {
                updateViews();
            }

            @Override
            public void onFailure() {
                // A failure to reach the server shows the no-connection bar on the host activity.
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        });
    }

    private void showViews() {
        final ModuleManager moduleManager = ModuleManager.getInstance(mContext);

        if (moduleManager.hasModule(ModuleManager.ModuleEnum.VOICEMAIL)) {
            newVoicemailLayout.setVisibility(View.VISIBLE);
        } else {
            newVoicemailLayout.setVisibility(View.GONE);
        }

        if (moduleManager.hasModule(ModuleManager.ModuleEnum.QUEUE)) {
            leftQueueLayout.setVisibility(View.VISIBLE);
        } else {
            leftQueueLayout.setVisibility(View.GONE);
        }

        if (moduleManager.hasModule(ModuleManager.ModuleEnum.SWITCHBOARD)) {
            transferLayout.setVisibility(View.VISIBLE);
        } else {
            transferLayout.setVisibility(View.GONE);
        }

    }

    private void setupListeners() {
        // Each row tap sends the opposite of its switch: a checked switch sends false and an
        // unchecked one sends true. The switch is not flipped here; updateViews sets it from the
        // manager's state.
        allNotificationsLayout.setOnClickListener(view -> enableAllPush(!allNotificationsSwitch.isChecked()));
        newVoicemailLayout.setOnClickListener(view -> enableNewVoicemailPush(!newVoicemailSwitch.isChecked()));
        missedCallsLayout.setOnClickListener(view -> enableMissedCallsPush(!missedCallsSwitch.isChecked()));
        leftQueueLayout.setOnClickListener(view -> enableLeftQueuePush(!leftQueueSwitch.isChecked()));
        transferLayout.setOnClickListener(view -> enableTransferPush(!transferSwitch.isChecked()));
        callGroupLayout.setOnClickListener(view -> enableCallGroupPush(!callGroupSwitch.isChecked()));
    }

    private void enableAllPush(boolean shouldEnable) {
        // Success needs no redraw, because updateViews already ran after the request was issued.
        // Unsuccessful and failed replies redraw from the manager's local values, and a failure
        // also shows the no-connection bar.
        pushSettingsManager.setAllPushSettings(shouldEnable, new PushSettingsManager.OnSetAllPushNotificationsListener() {
            @Override
            public void onSuccess() {}

            @Override
            public void onUnsuccessfulUpdate() {
                updateViews();
            }

            @Override
            public void onFailure() {
                updateViews();
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        });
        // Redraws right after issuing the request, so the switches show what the manager holds
        // locally at that moment.
        updateViews();
    }

    private void enableNewVoicemailPush(boolean shouldEnable) {
        // The voicemail, missed-call, queue and transfer setters follow the same request, redraw
        // and error pattern as enableAllPush.
        pushSettingsManager.setNewVoicemailPushSettings(shouldEnable, new PushSettingsManager.OnSetNewVoicemailPushSettingsListener() {
            @Override
            public void onSuccessfulResponse() {}

            @Override
            public void onUnsuccessfulResponse() {
                updateViews();
            }

            @Override
            public void onFailure() {
                updateViews();
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        });
        updateViews();
    }

    private void enableMissedCallsPush(boolean shouldEnable) {
        pushSettingsManager.setMissedCallsPushSettings(shouldEnable, new PushSettingsManager.OnSetMissedCallsPushSettingsListener() {
            @Override
            public void onSuccessfulResponse() {}

            @Override
            public void onUnsuccessfulResponse() {
                updateViews();
            }

            @Override
            public void onFailure() {
                updateViews();
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        });
        updateViews();
    }

    private void enableLeftQueuePush(boolean shouldEnable) {
        pushSettingsManager.setQueuePushSettings(shouldEnable, new PushSettingsManager.OnSetQueuePushSettingsListener() {
            @Override
            public void onSuccessfulResponse() {}

            @Override
            public void onUnsuccessfulResponse() {
                updateViews();
            }

            @Override
            public void onFailure() {
                updateViews();
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        });
        updateViews();
    }

    private void enableTransferPush(boolean shouldEnable) {
        pushSettingsManager.setTransferPushSettings(shouldEnable, new PushSettingsManager.OnSetTransferPushSettingsListener() {
            @Override
            public void onSuccessfulResponse() {}

            @Override
            public void onUnsuccessfulResponse() {
                updateViews();
            }

            @Override
            public void onFailure() {
                updateViews();
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        });
        updateViews();
    }

    private void enableCallGroupPush(boolean shouldEnable) {
        updateViews();
    }

    private void updateViews() {
        // Manager callbacks may arrive after the fragment has left its activity; returning early
        // keeps them from touching resources and context then.
        if (!isAdded()) {
            return;
        }

        // The snackbar follows the system-level notification switch for the app, independent of
        // the per-kind settings below.
        if (!areAppNotificationsEnabled()) {
            showSnackbar(true);
        } else {
            showSnackbar(false);
        }

        // The all-notifications row uses showAllPushNotifications; each other row reads one local
        // flag and picks the matching on or off description.
        updateAllNotificationsView();

        boolean shouldShowNewVoicemailNotification = pushSettingsManager.getLocalShowNewVoicemailPush();
        newVoicemailSwitch.setChecked(shouldShowNewVoicemailNotification);
        newVoicemailDescription.setText(shouldShowNewVoicemailNotification ? R.string.push_new_voicemail_description_on : R.string.push_new_voicemail_description_off);

        boolean shouldShowMissedCallsPush = pushSettingsManager.getLocalShowMissedCallPush();
        missedCallsSwitch.setChecked(shouldShowMissedCallsPush);
        missedCallsDescription.setText(shouldShowMissedCallsPush ? R.string.push_missed_calls_description_on : R.string.push_missed_calls_description_off);

        boolean shouldShowLeftQueuePush = pushSettingsManager.getLocalShowLeftQueuePush();
        leftQueueSwitch.setChecked(shouldShowLeftQueuePush);
        leftQueueDescription.setText(shouldShowLeftQueuePush ? R.string.push_left_queue_description_on : R.string.push_left_queue_description_off);

        boolean shouldShowTransferPush = pushSettingsManager.getLocalShowTransferPush();
        transferSwitch.setChecked(shouldShowTransferPush);
        transferDescription.setText(shouldShowTransferPush ? R.string.push_transfer_description_on : R.string.push_transfer_description_off);

        boolean shouldShowCallGroupPush = pushSettingsManager.getLocalShowCallGroupPush();
        callGroupSwitch.setChecked(shouldShowCallGroupPush);
        callGroupDescription.setText(shouldShowCallGroupPush ? R.string.push_call_group_description_on : R.string.push_call_group_description_off);
    }

    private void updateAllNotificationsView() {
        boolean shouldShowAllNotifications = pushSettingsManager.showAllPushNotifications();
        allNotificationsSwitch.setChecked(shouldShowAllNotifications);
        allNotificationsDescription.setText(shouldShowAllNotifications ? R.string.all_push_notifications_description_on : R.string.all_push_notifications_description_off);
    }

    private void createSnackbar() {
        // Indefinite length keeps the snackbar until it is dismissed; tapping it opens the app's
        // system settings page, and onResume checks again on return.
        customSnackbar = CustomSnackbar.make(rootView, CustomSnackbar.LENGTH_INDEFINITE)
                .setText(R.string.push_bottom_bar_text)
                .setIcon(R.drawable.ic_vector_push_alert)
                .showArrow(true)
                .setOnClickListener(view -> {
                    IntentUtils.startAppSettingsIntent(mContext);
                });
    }

    private void showSnackbar(boolean shouldShow) {
        if (shouldShow) {
            // A new snackbar is built only when none exists or the last one is no longer shown, so
            // repeated redraws do not stack copies. Example: onResume with notifications still off
            // and the bar still up leaves the existing bar in place.
            if (customSnackbar == null || !customSnackbar.isShown()) {
                createSnackbar();
                //noinspection ConstantConditions
                customSnackbar.show();
            }
        } else {
            // Dismissal keeps the reference; the next show request sees isShown as false and
            // builds a fresh snackbar.
            if (customSnackbar != null) {
                //noinspection ConstantConditions
                customSnackbar.dismiss();
            }
        }
    }

    private boolean areAppNotificationsEnabled() {
        // Reflects the system-level notification switch for the whole app.
        return NotificationManagerCompat.from(mContext).areNotificationsEnabled();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields; it pairs with the bind in onCreateView, once per created
        // view.
        unbinder.unbind();
    }
}

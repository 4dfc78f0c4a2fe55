/*
 * Shows and edits voicemail settings: a timeout in seconds, SMS notifications and a threaded
 * voicemail view, with links to greeting, push notification and general settings screens and an
 * account deletion confirmed twice. onAttach stores the context used for every manager lookup,
 * onCreateView binds views and sets visibility, and onViewCreated calls setupPreferences. That
 * method first shows values cached in VoicemailSettingsManager, then asks the server and
 * overwrites the views when answers arrive. Writes go to the server first and reach the local
 * cache only on success, while errors restore the cached value. Server callbacks can run after
 * onDestroyView has nulled the bound views, so view updates check for null or isAdded.
 */
package com.calranor.vvm.activities.app_prefs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calranor.dashboard.activities.settings.MainSettingsActivity;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.views.RoundedDialog;
import com.calranor.managers.ModuleManager;
import com.calranor.managers.VoicemailSettingsManager;
import com.calranor.pushnotifications.PushNotificationsActivity;
import com.calranor.uihelpers.NoConnectionBarHelper;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.greeting.VoicemailGreetingActivity;
import com.calranor.vvm.api.Timeout;
import com.github.aakira.expandablelayout.ExpandableWeightLayout;

public class VoicemailSettingsFragment extends Fragment {

    @BindView(R.id.smsSwitch)
    SwitchCompat mSmsNotificationSwitch;
    @BindView(R.id.voicemailThreadSwitch)
    SwitchCompat voicemailThreadSwitch;
    @BindView(R.id.notificationDescription)
    TextView notificationDescription;
    @BindView(R.id.smsDescription)
    TextView smsDescription;
    @BindView(R.id.timeoutCounter)
    TextView timeoutCounter;
    @BindView(R.id.smsRel)
    View smsView;
    @BindView(R.id.voicemailThreadRel)
    View voicemailThreadView;
    @BindView(R.id.notiRel)
    View notiView;
    @BindView(R.id.recordRel)
    View recordView;
    @BindView(R.id.scratchRel)
    View scratchView;
    @BindView(R.id.timeoutRel)
    View timeoutView;
    @BindView(R.id.globalRel)
    View generalSettingsView;
    @BindView(R.id.expandableLayout)
    ExpandableWeightLayout expandableWeightLayout;
    @BindView(R.id.seekbar)
    SeekBar mSeekbar;
    @BindView(R.id.settings)
    TextView settingsHeader;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView. Unbinding sets
     * every bound view field to null, and unbinding a second time throws.
     */
    private Unbinder unbinder;
    /**
     * Set in onAttach, which runs before onCreateView, so it is non-null when views and listeners
     * are set up.
     */
    private Context mContext;
    /**
     * Holds the timeout in seconds (5 to 30 in steps of 5), not the seek bar index. setTimeout
     * sends this value, and failed requests reset it from the local cache.
     */
    private int currentProgress;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.voicemail_settings_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // Hides the delete-account row when the brand check in ModuleManager returns true.
        if (ModuleManager.getInstance(mContext).isBrandFullrate()) {
            scratchView.setVisibility(View.GONE);
        }

        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBar != null)
                seekBar.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar == null) {
                    return;
                }
                // Maps the six seek bar steps to seconds as (index + 1) × 5, so index 3 becomes
                // 20, and any other index falls back to 5. The request goes out only when the
                // finger lifts, so a drag across several steps makes a single call.
                switch (seekBar.getProgress()) {
                    case 0:
                        currentProgress = 5;
                        break;
                    case 1:
                        currentProgress = 10;
                        break;
                    case 2:
                        currentProgress = 15;
                        break;
                    case 3:
                        currentProgress = 20;
                        break;
                    case 4:
                        currentProgress = 25;
                        break;
                    case 5:
                        currentProgress = 30;
                        break;
                    default:
                        currentProgress = 5;
                        break;
                }
                timeoutCounter.setText(getString(R.string.seconds_short, currentProgress));

                // The counter already shows the new value. If the server rejects it, setTimeout
                // moves both the bar and the counter back to the cached value.
                setTimeout();
            }
        });

        // The general settings header and row appear only for users whom ModuleManager reports as
        // voicemail-only.
        if (ModuleManager.getInstance(mContext).isCurrentUserVoicemailOnly()) {
            settingsHeader.setVisibility(View.VISIBLE);
            generalSettingsView.setVisibility(View.VISIBLE);
        } else {
            settingsHeader.setVisibility(View.GONE);
            generalSettingsView.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so every bound view exists when the listeners are attached.
        setupPreferences();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Reverses the seek bar mapping as seconds / 5 − 1, so 15 gives index 2; a value outside 5..30
     * or not a multiple of 5 puts the thumb at index 0. The counter always shows the value passed
     * in. Setting progress from code does not fire onStopTrackingTouch, so this never sends a
     * request.
     */
    private void setSeekbarProgress(int timeout) {
        if (mSeekbar == null) {
            return;
        }
        switch (timeout) {
            case 5:
                mSeekbar.setProgress(0);
                break;
            case 10:
                mSeekbar.setProgress(1);
                break;
            case 15:
                mSeekbar.setProgress(2);
                break;
            case 20:
                mSeekbar.setProgress(3);
                break;
            case 25:
                mSeekbar.setProgress(4);
                break;
            case 30:
                mSeekbar.setProgress(5);
                break;
            default:
                mSeekbar.setProgress(0);
                break;
        }
        timeoutCounter.setText(getString(R.string.seconds_short, timeout));
    }

    private void setupPreferences() {
        VoicemailSettingsManager voicemailSettingsManager = VoicemailSettingsManager.getInstance(mContext);

        // Custom Timeout
        currentProgress = voicemailSettingsManager.getTimeoutLocal();
        // Shows the cached timeout at once; getTimeout then replaces it with the server value when
        // that arrives.
        setSeekbarProgress(currentProgress);
        getTimeout();
        // Tapping the timeout row opens the expandable layout, or closes it if it is already open.
        timeoutView.setOnClickListener(v -> {
            if(expandableWeightLayout.isExpanded()){
                expandableWeightLayout.collapse();
            }else{
                expandableWeightLayout.expand();
            }
        });

        // Custom Recordings
        recordView.setOnClickListener(v -> mContext.startActivity(new Intent(getActivity(), VoicemailGreetingActivity.class)));

        // Push Notifications
        notiView.setOnClickListener(v -> mContext.startActivity(new Intent(mContext, PushNotificationsActivity.class)));

        // SMS Notifications
        updateSmsNotificationsView(voicemailSettingsManager.getSmsLocal());
        // The cached state is shown first, then the server state overwrites it when it arrives.
        getSmsNotificationState();
        smsView.setOnClickListener(v -> {
            // The switch stays disabled while a write is pending. Further taps are ignored until a
            // response calls updateSmsNotificationsView, which enables it again.
            if (!mSmsNotificationSwitch.isEnabled()) {
                return;
            }

            updateSmsNotificationsView(!mSmsNotificationSwitch.isChecked());
            // Must come after the call above, because updateSmsNotificationsView always enables
            // the switch again.
            mSmsNotificationSwitch.setEnabled(false);

            // Sends the flipped value just shown; the error callbacks restore its opposite.
            setSmsNotificationState(mSmsNotificationSwitch.isChecked());
        });

        // Threaded Voicemail
        boolean isThreadedVoicemailEnabled = voicemailSettingsManager.getThreadedVoicemailViewEnabled();
        voicemailThreadSwitch.setChecked(isThreadedVoicemailEnabled);
        // Threaded view is only a local preference: the switch flips and the new state is saved
        // with no server call.
        voicemailThreadView.setOnClickListener(v -> {
            voicemailThreadSwitch.setChecked(!voicemailThreadSwitch.isChecked());
            voicemailSettingsManager.setThreadedVoicemailViewEnabled(voicemailThreadSwitch.isChecked());

        });

        // Delete user, asked for confirmation twice
        scratchView.setOnClickListener(view -> {
            // The first dialog's positive button opens a second confirmation, and only that second
            // positive button calls deleteEverything. The cancel buttons on both dialogs are given
            // no listener.
            RoundedDialog dialog = new RoundedDialog(mContext)
                    .setButtonsColorRes(R.color.dialog_button_text_color)
                    .setTitle(R.string.delete_user_title)
                    .setMessage(R.string.delete_user_message)
                    .setPositiveButton(R.string.restore, (view1) -> {
                        RoundedDialog dialog1 = new RoundedDialog(mContext)
                                .setButtonsColorRes(R.color.dialog_button_text_color)
                                .setTitle(R.string.safe_delete_user_title)
                                .setMessage(R.string.safe_delete_user_message)
                                .setPositiveButton(R.string.restore, (view2) -> {
                                    deleteEverything();
                                })
                                .setNeutralButton(R.string.cancel, null);
                        dialog1.show();
                        dialog1.setTransparentBackground(true);
                    })
                    .setNeutralButton(R.string.cancel, null);

            dialog.show();
            dialog.setTransparentBackground(true);
        });

        generalSettingsView.setOnClickListener(view -> mContext.startActivity(new Intent(mContext, MainSettingsActivity.class)));

    }

    /**
     * Fetches the timeout from the server; on success it is shown and cached. On either kind of
     * error the cached value is shown again, and a network failure also shows the no-connection
     * bar. isAdded guards each branch because the answer can arrive after the fragment is
     * detached, though success sets currentProgress before that check.
     */
    private void getTimeout() {
        VoicemailSettingsManager voicemailSettingsManager = VoicemailSettingsManager.getInstance(mContext);
        voicemailSettingsManager.getTimeout(new VoicemailSettingsManager.OnGetTimeoutListener() {
            @Override
            public void onSuccessfulResponse(Timeout timeout) {
                currentProgress = timeout.getTimeout();

                if (!isAdded()) {
                    return;
                }

                setSeekbarProgress(currentProgress);
                timeoutCounter.setText(getString(R.string.seconds_short, currentProgress));

                voicemailSettingsManager.setTimeoutLocal(currentProgress);
            }

            @Override
            public void onUnsuccessfulResponse() {
                if (!isAdded()) {
                    return;
                }
                currentProgress = voicemailSettingsManager.getTimeoutLocal();
                timeoutCounter.setText(getString(R.string.seconds_short, currentProgress));
                setSeekbarProgress(currentProgress);
            }

            @Override
            public void onFailure() {
                if (!isAdded()) {
                    return;
                }
                currentProgress = voicemailSettingsManager.getTimeoutLocal();
                timeoutCounter.setText(getString(R.string.seconds_short, currentProgress));
                setSeekbarProgress(currentProgress);
                NoConnectionBarHelper.showNoConnectionBar(getActivity());

            }
        });
    }

    /**
     * Writes currentProgress to the server and caches it only on success. A rejection resets
     * currentProgress and the bar from the cache. A failure does the same and shows the
     * no-connection bar, unless the manager reports the request as cancelled, in which case
     * nothing changes.
     */
    private void setTimeout() {
        VoicemailSettingsManager voicemailSettingsManager = VoicemailSettingsManager.getInstance(mContext);
        voicemailSettingsManager.setTimeout(currentProgress, new VoicemailSettingsManager.OnSetTimeoutListener() {
            @Override
            public void onSuccessfulResponse() {
                voicemailSettingsManager.setTimeoutLocal(currentProgress);
            }

            @Override
            public void onUnsuccessfulResponse() {
                currentProgress = voicemailSettingsManager.getTimeoutLocal();
                setSeekbarProgress(currentProgress);
            }

            @Override
            public void onFailure(boolean cancelDetected) {
                if (!cancelDetected) {
                    NoConnectionBarHelper.showNoConnectionBar(getActivity());
                    currentProgress = voicemailSettingsManager.getTimeoutLocal();
                    setSeekbarProgress(currentProgress);
                }
            }
        });
    }

    /**
     * Reads the SMS setting from the server, caching and showing it on success. A rejected request
     * leaves the cached state on screen, and a failure only shows the no-connection bar.
     */
    private void getSmsNotificationState() {
        VoicemailSettingsManager voicemailSettingsManager = VoicemailSettingsManager.getInstance(mContext);
        voicemailSettingsManager.getSmsSettings(new VoicemailSettingsManager.OnGetSmsSettingsListener() {
            @Override
            public void onSuccessfulResponse(boolean isOn) {
                voicemailSettingsManager.setSmsLocal(isOn);
                updateSmsNotificationsView(isOn);
            }

            @Override
            public void onUnsuccessfulResponse() {

            }

            @Override
            public void onFailure() {
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        });
    }

    /**
     * On success the requested state is shown and cached. On any error the view returns to !isOn,
     * the state before the click handler flipped it. The switch is enabled again in every branch.
     */
    private void setSmsNotificationState(boolean isOn) {
        final VoicemailSettingsManager voicemailSettingsManager = VoicemailSettingsManager.getInstance(mContext);
        voicemailSettingsManager.setSmsSettings(isOn, new VoicemailSettingsManager.OnSetSmsSettingsListener() {
            @Override
            public void onSuccessfulResponse() {
                updateSmsNotificationsView(isOn);
                voicemailSettingsManager.setSmsLocal(isOn);
            }

            @Override
            public void onUnsuccessfulResponse() {
                updateSmsNotificationsView(!isOn);
            }

            @Override
            public void onFailure() {
                updateSmsNotificationsView(!isOn);
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        });
    }

    /**
     * Asks the server to delete the user. Only on success does it set the local voicemail-enabled
     * flag, remove the stored auth token for the current number and log out through
     * BaseApplication. A rejection does nothing, and a failure shows the no-connection bar.
     */
    private void deleteEverything() {
        final VoicemailSettingsManager voicemailSettingsManager = VoicemailSettingsManager.getInstance(mContext);
        voicemailSettingsManager.deleteUser(new VoicemailSettingsManager.OnDeleteUserListener() {
            @Override
            public void onSuccessfulResponse() {
                voicemailSettingsManager.setVoicemailEnabledLocal(true);
                BaseApplication.getAuthTokensDatabase().deleteAuthToken(BaseApplication.getAuthTokenForCurrentNumber());
                BaseApplication.logOut(true, true, true);
            }

            @Override
            public void onUnsuccessfulResponse() {

            }

            @Override
            public void onFailure() {
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        });
    }

    /**
     * Sets the switch state, enables the switch again and picks the matching description in one
     * step. Does nothing once onDestroyView has unbound the views.
     */
    private void updateSmsNotificationsView(boolean isOn) {
        if (mSmsNotificationSwitch != null) {
            mSmsNotificationSwitch.setChecked(isOn);
            mSmsNotificationSwitch.setEnabled(true);
            smsDescription.setText(isOn ? mContext.getResources().getString(R.string.sms_notifications_are_enabled) : mContext.getResources().getString(R.string.sms_notifications_are_disabled));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls every bound view; callbacks that arrive later rely on the null checks in the
        // view-updating methods.
        unbinder.unbind();
    }
}

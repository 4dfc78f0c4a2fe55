/*
 * Keeps the diverting countdown, the call bar and the attended transfer bar of the switchboard
 * screens in step with the call state. onCreate binds the views, and hands the snackbar views and
 * one DiversionHandler to SwitchboardUtils, which runs the diversions. onResume registers the
 * local receiver and asks SwitchboardUtils to poll and to check the call state; the answers come
 * back as four broadcasts that show or hide the bars. onPause unregisters the receiver, so
 * broadcasts sent while paused are missed until the next onResume check.
 */
package com.calranor.switchboard.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.models.PhoneNumber;
import com.calranor.switchboard.activities.main.DivertCallCallback;
import com.calranor.switchboard.utils.DiversionHandler;
import com.calranor.switchboard.utils.SwitchboardHelper;
import com.calranor.switchboard.utils.SwitchboardUtils;
import com.calranor.vvm.R;

/**
 * Base of the phone switchboard screens. The subclass layout holds the diverting snackbar (title,
 * progress bar and cancel button), the call bar and the attended transfer bar; this class wires
 * them to SwitchboardUtils, SwitchboardHelper and the DiversionHandler countdown, and keeps them in
 * step with the call state broadcasts while resumed.
 *
 * The public fields are the countdown state that SwitchboardUtils and DiversionHandler read and
 * write.
 */
public abstract class SwitchboardBaseActivity extends BaseActivity implements DivertCallCallback {

    /**
     * Name shown in the diverting snackbar for the number below; null or empty shows the number
     * alone.
     */
    public String mContactName;
    /**
     * Countdown position; the call is diverted when it reaches mProgressBar's max.
     */
    public int mDivertingProgress;
    /**
     * Cleared together with the progress in cancelDiversion, so a countdown stopped here no longer
     * counts as running.
     */
    public boolean mHandlerRunning;
    /**
     * The number the diverting snackbar shows next to mContactName.
     */
    public PhoneNumber mPhoneNumberToDivertTo;
    /**
     * Bound in onCreate. cancelDiversion resets it to 0 together with mDivertingProgress, so the
     * bar and the counter agree.
     */
    public ProgressBar mProgressBar;

    /**
     * Created in onCreate and shared with SwitchboardUtils. Both onDestroy and cancelDiversion
     * clear every message queued on it.
     */
    private DiversionHandler mDiversionHandler;
    private View mCallBar;
    private View mAttendedTransferBar;
    private TextView mAttendedTransferTitle;
    /**
     * True from showCallBar until hideCallBar, so repeated newCallAnswered broadcasts or attended
     * transfer polls do not show the bar again.
     */
    private boolean mCallBarActive;

    /**
     * Registered only between onResume and onPause, and actions other than the four below are
     * ignored. A null action returns early because a switch on a null String throws
     * NullPointerException.
     */
    private final BroadcastReceiver mCallStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppUtils.log(SwitchboardBaseActivity.this, "onReceive() intent: " + action);
            if (action == null) {
                return;
            }

            switch (action) {
                case "newCallAnswered":
                    // false marks a plain call, not an attended transfer.
                    showCallBar(false);
                    break;
                case "callEnded":
                    // Hides only the call bar; the attended transfer bar is hidden only by
                    // attendedTransferInterrupted.
                    hideCallBar();
                    break;
                case "attendedTransferOngoing":
                    showAttendedTransferBar();
                    break;
                case "attendedTransferInterrupted":
                    hideAttendedTransferBar();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mProgressBar = findViewById(R.id.diverting_progress_bar);
        // SwitchboardUtils gets the snackbar title and container, which it shows and hides. Only
        // the progress bar stays in this class, for cancelDiversion.
        SwitchboardUtils.setViews(findViewById(R.id.diverting_title), findViewById(R.id.diverting_snackbar));
        // Built with this activity, so it can reach the public countdown fields.
        mDiversionHandler = new DiversionHandler(this);
        SwitchboardUtils.setHandler(mDiversionHandler);
        findViewById(R.id.diverting_cancel).setOnClickListener(v -> cancelDiversion());

        mCallBar = findViewById(R.id.call_bar);

        mAttendedTransferBar = findViewById(R.id.attended_transfer_bar);
        mAttendedTransferTitle = findViewById(R.id.attended_transfer_title);
        // The bar itself is hidden only when the attendedTransferInterrupted broadcast arrives,
        // not by these clicks.
        findViewById(R.id.attended_transfer_complete).setOnClickListener(v -> SwitchboardUtils.completeAttendedCall(this));
        findViewById(R.id.attended_transfer_cancel).setOnClickListener(v -> SwitchboardUtils.deleteAttendedCall(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // These are the same four actions the receiver switches on, so an action added here also
        // needs a case there.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("newCallAnswered");
        intentFilter.addAction("callEnded");
        intentFilter.addAction("attendedTransferOngoing");
        intentFilter.addAction("attendedTransferInterrupted");
        LocalBroadcastManager.getInstance(this).registerReceiver(mCallStateReceiver, intentFilter);

        // An attended transfer that ended stopped the polling (hideAttendedTransferBar); the next
        // one started from here is polled again.
        SwitchboardUtils.startTimer();
        // Stores whether this number is in a call ("can_transfer"), which every diversion checks,
        // and answers with newCallAnswered or callEnded; a pending attended transfer starts being
        // polled from there.
        SwitchboardUtils.checkIfInCall();
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, so no broadcast reaches the views of a paused screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCallStateReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A countdown still running would divert through a closed screen, so it is dropped.
        mDiversionHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Checks the stored in-call state, offers attended transfer when the user may use it, and
     * starts the diverting snackbar countdown (all in SwitchboardUtils).
     */
    @Override
    public void attemptToDivertCall(PhoneNumber toPhoneNumber, String contactName) {
        SwitchboardUtils.attemptToDivertCall(this, toPhoneNumber, contactName);
    }

    /**
     * Stops the countdown before it diverts and resets it the way SwitchboardUtils does before a
     * new one.
     */
    private void cancelDiversion() {
        // Dropping the queued messages stops the pending divert step. Resetting the counter and
        // the flag makes the next countdown start from zero.
        mDiversionHandler.removeCallbacksAndMessages(null);
        mDivertingProgress = 0;
        mHandlerRunning = false;
        mProgressBar.setProgress(0);
        SwitchboardUtils.hideSnackbar();
    }

    /**
     * SwitchboardHelper starts a one-second duration timer on every show, so the bar is only shown
     * when it is not active already.
     */
    private void showCallBar(boolean attended) {
        if (mCallBarActive) {
            return;
        }
        mCallBarActive = true;
        ((TextView) mCallBar.findViewById(R.id.callStateTv)).setText(R.string.switchboard_in_call);
        // attended is passed on, and SwitchboardHelper decides how the bar is presented with it.
        SwitchboardHelper.showSnackbar(mCallBar, this, attended, 250);
    }

    private void hideCallBar() {
        mCallBarActive = false;
        // Runs even when the bar is not active, so a callEnded broadcast always leaves it hidden.
        SwitchboardHelper.hideSnackbar(mCallBar, this);
    }

    /**
     * Sent on every poll of an ongoing attended transfer, with its destination stored just before.
     */
    private void showAttendedTransferBar() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference is read on every broadcast, so the title follows the latest stored
        // destination.
        PhoneNumber destination = new PhoneNumber(preferences.getString("attended_destination", ""));
        mAttendedTransferTitle.setText(getString(R.string.attended_transfer_ongoing, destination.getFormattedNumber()));
        mAttendedTransferBar.setVisibility(View.VISIBLE);
        // If a plain call bar is already active, this call does nothing, so the bar keeps how it
        // was first shown.
        showCallBar(true);
    }

    /**
     * The transfer has been completed, cancelled or has ended on the server, so its polling is
     * stopped as well.
     */
    private void hideAttendedTransferBar() {
        mAttendedTransferBar.setVisibility(View.GONE);
        // Only the polling stops here; the call bar stays up until callEnded.
        SwitchboardUtils.cancelTimer();
    }
}

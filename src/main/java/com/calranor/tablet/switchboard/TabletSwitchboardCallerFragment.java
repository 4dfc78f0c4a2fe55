/*
 * Shows the other party of the current call, as a contact name or a formatted number, with a
 * running call timer and a hang-up button. updateCallerInfo reads the call details from default
 * shared preferences or from a Bundle and wraps them in one TransferItem. It hands that item to
 * ContactLoaderManager, whose onFinish callback fills the views. startTimerHandler and
 * stopTimerHandler run a once-per-second loop that redraws the elapsed time from mCallStartedAt.
 * onCreateView must run before updateCallerInfo, because it sets the context and preferences that
 * method reads.
 */
package com.calranor.tablet.switchboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calranor.managers.ContactLoaderManager;
import com.calranor.models.PhoneNumber;
import com.calranor.switchboard.api.TransferDTO;
import com.calranor.switchboard.utils.SwitchboardUtils;
import com.calranor.tablet.switchboard.models.TransferItem;
import com.calranor.vvm.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class TabletSwitchboardCallerFragment extends Fragment {

    @BindView(R.id.caller_item_title)
    TextView mCallerItemTitle;

    @BindView(R.id.caller_item_subtitle)
    TextView mCallerItemSubtitle;

    @BindView(R.id.caller_item_time)
    TextView mCallerItemTime;

    @BindView(R.id.caller_item_hangup)
    LinearLayout mCallerItemHangup;

    /**
     * Holds only the current call's item: updateCallerInfo clears it before adding one, and the
     * loader callback replaces it with the list it returns.
     */
    private List<TransferItem> mTransferItems = new ArrayList<>();
    private Unbinder unbinder;
    /**
     * Non-null only while the timer loop is running, so it is both the posting handler and the
     * guard against starting a second loop.
     */
    private Handler mHandler;
    /**
     * Read by the timer on every tick, so a later updateCallerInfo changes what a running loop
     * shows without restarting it.
     */
    private DateTime mCallStartedAt;
    private Context mContext;
    private SharedPreferences mPreferences;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tablet_switchboard_caller_fragment,
                container,
                false);

        mContext = getContext();

        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        unbinder = ButterKnife.bind(this, view);

        mCallerItemHangup.setOnClickListener(v -> SwitchboardUtils.hangupCall());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        stopTimerHandler();

        unbinder.unbind();
    }

    public void startTimerHandler() {

        // Returning here when a loop is already running stops repeated calls from posting two
        // self-rescheduling runnables.
        if (mHandler != null) {
            return;
        }

        mHandler = new Handler();

        final Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {

                // Once the fragment is no longer added, the runnable returns without reposting,
                // which ends the loop.
                if (!isAdded()) {
                    return;
                }

                mCallerItemTime.setText(SwitchboardUtils.formatTime(mCallStartedAt));

                // stopTimerHandler nulls mHandler, so a tick already running when the timer is
                // stopped does not schedule another one.
                if (mHandler != null) {
                    mHandler.postDelayed(this, 1000);
                }
            }
        };
        mHandler.post(timerRunnable);
    }

    public void stopTimerHandler() {

        if (mHandler != null) {
            // Passing null removes every pending post on this handler, including the next
            // scheduled tick.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    public void updateCallerInfo(boolean prefetched, Bundle bundle) {

        TransferDTO transferDTO = new TransferDTO();

        String otherPartyPhoneNumber;

        // Prefetched details come from shared preferences, where missing keys fall back to false
        // or an empty string; otherwise the Bundle supplies them, and missing booleans read as
        // false.
        if (prefetched) {
            transferDTO.setCanTransfer(mPreferences.getBoolean("can_transfer", false));
            otherPartyPhoneNumber = mPreferences.getString("otherPartyPhoneNumber", "");
            transferDTO.setStartedAt(mPreferences.getString("startedAt", ""));
            transferDTO.setOtherPartyOrigin(mPreferences.getBoolean("isOtherPartyOrigin", false));
        } else {
            transferDTO.setCanTransfer(bundle.getBoolean("canTransfer"));
            otherPartyPhoneNumber = bundle.getString("otherPartyPhoneNumber", "");
            transferDTO.setStartedAt(bundle.getString("startedAt", ""));
            transferDTO.setOtherPartyOrigin(bundle.getBoolean("isOtherPartyOrigin"));
        }

        transferDTO.setOtherPartyPhoneNumber(new PhoneNumber(otherPartyPhoneNumber));

        TransferItem transferItem = new TransferItem(transferDTO);

        mCallStartedAt = transferItem.getStartedAt();

        // Clearing first leaves exactly one item, so the callback's loop sets the views once, for
        // this call only.
        mTransferItems.clear();
        mTransferItems.add(transferItem);

        ContactLoaderManager multipleContactLoader = ContactLoaderManager.getInstance(mContext);
        multipleContactLoader.addContactsToList(mTransferItems, new ContactLoaderManager.OnLoadContactsListener<TransferItem>() {
            @Override
            public void onFinish(List<TransferItem> transferItems) {
                mTransferItems = transferItems;

                // The views are unbound once the fragment's view is destroyed.
                if (mCallerItemTitle == null) {
                    return;
                }

                for (TransferItem transferItem : mTransferItems) {
                    String numberString = transferItem.getContactPhoneNumber().getFormattedNumber();

                    // A contact with a non-empty name puts the name in the title and the number in
                    // the subtitle; otherwise the number becomes the title, and INVISIBLE hides
                    // the subtitle but keeps its space in the layout.
                    if (transferItem.getContact() != null && !transferItem.getContact().getName().isEmpty()) {
                        mCallerItemTitle.setText(transferItem.getContact().getName());
                        mCallerItemSubtitle.setVisibility(View.VISIBLE);
                        mCallerItemSubtitle.setText(numberString);
                    } else {
                        mCallerItemTitle.setText(numberString);
                        mCallerItemSubtitle.setVisibility(View.INVISIBLE);
                    }

                    // Draws the time at once instead of waiting for the next tick, which also
                    // covers the case where no timer is running.
                    mCallerItemTime.setText(SwitchboardUtils.formatTime(mCallStartedAt));
                }
            }
        });
    }
}

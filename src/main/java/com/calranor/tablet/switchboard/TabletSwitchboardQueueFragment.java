/*
 * Shows the switchboard call queue. On start it registers for local queue-update broadcasts, asks
 * the server whether the queue is enabled, and fetches the queue. A fetch maps the server items,
 * attaches contact data through the contact loader and gives the list to the adapter along with
 * the number first in line. It then refreshes the empty state and the header count. While the
 * queue has items, a one-second repeating handler rebroadcasts the update intent with no action
 * extra, which only redraws the current list. The enable switch turns the queue on at the server
 * and swaps the disabled layout for the list.
 */
package com.calranor.tablet.switchboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calranor.dashboard.api.QueueSettings;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.managers.ContactLoaderManager;
import com.calranor.managers.QueueManager;
import com.calranor.models.PhoneNumber;
import com.calranor.tablet.switchboard.layouts.QueueAdapter;
import com.calranor.tablet.switchboard.models.QueueItem;
import com.calranor.tablet.switchboard.models.QueueItemDTO;
import com.calranor.utils.DTOMapper;
import com.calranor.vvm.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TabletSwitchboardQueueFragment extends Fragment {

    @BindView(R.id.switchboard_queue_text) TextView queueHeaderText;
    @BindView(R.id.switchboard_queue_recyclerview) RecyclerView recyclerView;
    @BindView(R.id.empty_state_layout) View emptyStateView;
    @BindView(R.id.queue_disabled_layout) View disabledLayout;
    @BindView(R.id.queue_enable_text) TextView enableText;
    @BindView(R.id.queue_enable_switch) SwitchCompat enableSwitch;
    @BindView(R.id.queue_enable_loading_bar) ProgressBar enableLoading;
    @BindView(R.id.queue_loading_bar) ProgressBar queueLoading;

    private Context mContext;
    private QueueAdapter mAdapter;
    /**
     * Replaced as a whole on each fetch and again when contact loading finishes; it starts empty
     * so that isQueueEmpty and the header count are valid before the first fetch returns.
     */
    private List<QueueItem> mQueueItems = new ArrayList<>();
    /**
     * Set only by fetches with action 1, to the item at queue position 0, and passed to the
     * adapter each time contact loading finishes; it keeps its old value when a fetch has no
     * position-0 item or uses another action.
     */
    private PhoneNumber mFirstNumberInQueue;
    private Unbinder unbinder;
    private QueueManager mQueueManager;
    /*
     * Allows to load changes on queue periodically.
     * It gets activated if there are items on queue and it gets deactivated if
     * there are no items left on queue.
     */
    private Handler mHandler;

    /**
     * Passes the intent's integer "action" extra to getQueue, which defaults to 0 when the extra
     * is absent; 0 only redraws the current list, and any other value fetches from the server.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.log(this, "onReceive() intent: " + intent.getAction());
            if (intent.getAction().equalsIgnoreCase("intent.action.FCM_UPDATE_QUEUE")) {
                getQueue(intent.getIntExtra("action", 0));
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tablet_switchboard_queue_fragment, container, false);

        // Kept because onStart, onStop, the handler and the contact loader all read it after this
        // method returns.
        mContext = getContext();
        unbinder = ButterKnife.bind(this, v);

        enableText.setText(getString(R.string.switchboard_queue_enable_text, getString(R.string.app_name_short)));
        // Only turning the switch on sends a request; setEnableLoading(false) resets it to off
        // after every attempt, and that unchecking reaches this listener as false and does
        // nothing.
        enableSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                enableQueue();
            }
        });

        mAdapter = new QueueAdapter(mContext);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        mQueueManager = QueueManager.getInstance(mContext);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so broadcasts reach the fragment only while
        // it is started.
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(mBroadcastReceiver, new IntentFilter("intent.action.FCM_UPDATE_QUEUE"));

        setupQueue();
        // Action 1 forces a server fetch and records the number at position 0 as first in queue.
        getQueue(1);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Starts the poll at most once, because a non-null mHandler means it is already running; each
     * tick does nothing more once the fragment is no longer added, and otherwise broadcasts and
     * reschedules itself one second later.
     */
    private void startQueueHandler() {
        if (mHandler != null) {
            return;
        }

        mHandler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }

                // This intent has no "action" extra, so the receiver passes 0 and the tick only
                // redraws the adapter instead of querying the server.
                LocalBroadcastManager.getInstance(mContext)
                        .sendBroadcast(new Intent("intent.action.FCM_UPDATE_QUEUE"));
                // stopQueueHandler sets mHandler to null, so this check ends the loop even if a
                // tick is already running.
                if (mHandler != null) {
                    mHandler.postDelayed(this,
                            TimeUnit.SECONDS.toMillis(1L));
                }
            }
        };
        mHandler.post(runnable);
    }

    private void stopQueueHandler() {
        if (mHandler != null) {
            // Passing null drops every pending tick, and clearing the field lets the next
            // startQueueHandler create a new handler.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * A nonzero action fetches the queue and starts polling when the result has items or stops it
     * when the result is empty, all before contacts are attached; action 0 skips the network.
     * Unsuccessful and failed responses leave the list and the views as they were.
     */
    private void getQueue(int action) {
        if (action != 0) {
            mQueueManager.getQueue(new QueueManager.OnGetQueueListener() {
                @Override
                public void onSuccessfulResponse(List<QueueItemDTO> queueItemDtos) {
                    // The response can arrive after the fragment has been detached; returning here
                    // keeps the old list and skips all view work.
                    if (!isAdded()) {
                        return;
                    }

                    mQueueItems = DTOMapper.mapQueueItems(queueItemDtos);
                    if (mQueueItems.size() > 0) {
                        startQueueHandler();
                    } else {
                        stopQueueHandler();
                    }
                    addContactsToQueueItems(action);
                }

                @Override
                public void onUnsuccessfulResponse() {

                }

                @Override
                public void onFailure() {

                }
            });
        } else {
            addContactsToQueueItems(action);
        }
    }

    /**
     * For nonzero actions, each item's contact number is first set from its phone number, and the
     * loader's result then replaces mQueueItems before the adapter is updated. For example, action
     * 1 with items at positions 0 and 1 records the position-0 number as first, while action 2
     * with the same items leaves mFirstNumberInQueue unchanged.
     */
    private void addContactsToQueueItems(int action) {
        if (action != 0) {  // update names and positions
            for (QueueItem queueItem : mQueueItems) {
                if (queueItem.getQueuePosition() == 0 && action == 1) {
                    mFirstNumberInQueue = queueItem.getPhoneNumber();
                }
                queueItem.setContactPhoneNumber(queueItem.getPhoneNumber());
            }
            ContactLoaderManager.getInstance(mContext)
                    .addContactsToList(mQueueItems, new ContactLoaderManager.OnLoadContactsListener() {
                @Override
                public void onFinish(List list) {
                    mQueueItems = list;
                    // The bound views are set to null when the view is destroyed, so a null
                    // progress bar means there is no view left to update.
                    if (queueLoading == null) {
                        return;
                    }
                    mAdapter.setItems(mQueueItems, action, mFirstNumberInQueue);
                    setQueueLoading(false);
                    updateQueueView();
                }
            });
        } else if (!isQueueEmpty()) { // only refresh the shown items if there are any
            mAdapter.notifyDataSetChanged();
        }
    }

    public boolean isQueueEmpty() {
        return mQueueItems.isEmpty();
    }

    /**
     * Shows the empty state only when there are no items, the queue spinner is hidden and the
     * local setting says the queue is enabled; a loading or disabled queue therefore never shows
     * it.
     */
    private void updateEmptyState() {
        if (isQueueEmpty() && queueLoading.getVisibility() != View.VISIBLE &&
                mQueueManager.getQueueSettingLocal()) {
            emptyStateView.setVisibility(View.VISIBLE);
        } else {
            emptyStateView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the queue state from the server and
     * sets the queue view accordingly.
     */
    private void setupQueue() {
        // The header starts without a count until a fetch result reaches updateQueueView.
        setHeaderText(0);

        // show loading if the queue is enabled according to the local setting.
        if (mQueueManager.getQueueSettingLocal()) {
            setQueueLoading(true);
        }

        mQueueManager.getQueueState(new QueueManager.OnGetQueueStateListener() {
            /**
             * @param queueSettings Object returned from the server getting the settings of the queue
             */
            @Override
            public void onSuccessfulResponse(QueueSettings queueSettings) {
                boolean isEnabled = queueSettings.isEnabled();
                // The server value is stored locally before the isAdded check, so the setting is
                // kept even when the fragment has gone.
                mQueueManager.setQueueSettingLocal(isEnabled);

                if (!isAdded()) {
                    return;
                }

                setQueueLoading(false);
                updateQueueEnabledView(isEnabled);
            }

            @Override
            public void onUnsuccessfulResponse() {
                // Bound views are null after onDestroyView, so this check keeps the callback away
                // from a destroyed view.
                if (queueLoading == null) {
                    return;
                }
                setQueueLoading(false);
            }

            @Override
            public void onFailure() {
                if (queueLoading == null) {
                    return;
                }
                setQueueLoading(false);
            }
        });
    }

    /**
     * After switching between the list and the disabled layout, it also refreshes the empty state
     * and the header, so callers don't need to call updateQueueView themselves.
     */
    private void updateQueueEnabledView(boolean isEnabled) {
        if (!isEnabled) {
            recyclerView.setVisibility(View.GONE);
            disabledLayout.setVisibility(View.VISIBLE);
        } else {
            disabledLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        updateQueueView();
    }

    private void updateQueueView() {
        updateEmptyState();
        setHeaderText(mQueueItems.size());
    }

    /**
     * Zero gives the plain header, and any other size is formatted into the numbered header; for
     * example, 3 items show the numbered text with 3.
     */
    private void setHeaderText(int size) {
        if (size == 0) {
            queueHeaderText.setText(R.string.switchboard_queue_header);
        } else {
            queueHeaderText.setText(getString(R.string.switchboard_queue_header_with_number, size));
        }
    }

    /**
     * Hides the switch behind a spinner and asks the server to enable the queue. On success it
     * stores the local setting and shows the list; an unsuccessful or failed call shows the
     * disabled layout again.
     */
    private void enableQueue() {
        setEnableLoading(true);
        mQueueManager.setQueueState(true, new QueueManager.OnSetQueueStateListener() {
            @Override
            public void onSuccessfulResponse() {
                mQueueManager.setQueueSettingLocal(true);

                if (!isAdded()) {
                    return;
                }

                setEnableLoading(false);
                updateQueueEnabledView(true);
            }

            @Override
            public void onUnsuccessfulResponse() {
                if (!isAdded()) {
                    return;
                }

                setEnableLoading(false);
                updateQueueEnabledView(false);
            }

            @Override
            public void onFailure() {
                if (!isAdded()) {
                    return;
                }

                setEnableLoading(false);
                updateQueueEnabledView(false);
            }
        });
    }

    private void setEnableLoading(boolean isLoading) {
        if (isLoading) {
            enableSwitch.setVisibility(View.GONE);
            enableLoading.setVisibility(View.VISIBLE);
        } else {
            enableLoading.setVisibility(View.GONE);
            enableSwitch.setChecked(false);
            enableSwitch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turning loading on hides the empty state, the disabled layout and the list, but turning it
     * off only hides the spinner, so a caller must then show the right layout, as
     * updateQueueEnabledView does.
     */
    private void setQueueLoading(boolean isLoading) {
        if (isLoading) {
            emptyStateView.setVisibility(View.GONE);
            disabledLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            queueLoading.setVisibility(View.VISIBLE);
        } else {
            queueLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound views to null; later callbacks detect this through a null queueLoading or
        // through isAdded.
        unbinder.unbind();
    }
}

/*
 * Shows the user's do-not-disturb periods in a list and lets them add a one-hour period, plan one,
 * import one from the calendar, extend one by an hour, edit one or delete one. Entries come from
 * DoNotDisturbManager: loadData first shows the manager's cached entries, then asks the API and
 * replaces them with the response sorted by begin time. Each change updates the adapter at once,
 * then calls the manager, and reloads when the call ends (for delete, only when it does not
 * succeed). While the fragment is resumed, a local "dndEntriesUpdated" broadcast also triggers a
 * reload. The network load runs only once READ_CALENDAR has been granted, either when the view is
 * created or in onRequestPermissionsResult.
 */
package com.calranor.dnd.activities.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.interfaces.RecyclerClickListener;
import com.calranor.dashboard.interfaces.RecyclerMoreClickListener;
import com.calranor.dashboard.views.DndAddDialog;
import com.calranor.dashboard.views.RoundedDialog;
import com.calranor.dnd.activities.from_calendar.FromCalendarActivity;
import com.calranor.dnd.activities.new_period.NewPeriodActivity;
import com.calranor.dnd.api.DoNotDisturbEntry;
import com.calranor.managers.DoNotDisturbManager;
import com.calranor.managers.PermissionManager;
import com.calranor.uihelpers.NoConnectionBarHelper;
import com.calranor.vvm.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The fragment acts as three listeners: taps on the add dialog's option buttons, the overflow
 * button on a row, and taps on a row itself.
 */
public class DoNotDisturbFragment extends Fragment implements View.OnClickListener, RecyclerMoreClickListener, RecyclerClickListener {

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.fabAdd)
    FloatingActionButton fabAbb;
    @BindView(R.id.emptyState)
    LinearLayout mEmptyState;
    @BindView(R.id.esIcon)
    ImageView mDndIcon;

    private DoNotDisturbAdapter mAdapter;
    private Context mContext;
    private Unbinder unbinder;
    /**
     * Set each time the add button is pressed; onClick dismisses it, so option clicks must come
     * from a dialog opened through mOnClickListener.
     */
    private DndAddDialog dialog;

    /**
     * Registered in onResume and unregistered in onPause, so reloads run only while the fragment
     * is on screen.
     */
    private BroadcastReceiver entriesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("dndEntriesUpdated".equals(intent.getAction())) {
                loadData();
            }
        }
    };

    public static DoNotDisturbFragment newInstance() {
        return new DoNotDisturbFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every later call uses this context, so the fragment must already be attached to its
        // activity when onCreate runs.
        mContext = getActivity();
        PermissionManager.getInstance(mContext).checkPermission(this, PermissionManager.PermissionEnum.READ_CALENDAR);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.dnd_fragment, container, false);
        unbinder = ButterKnife.bind(this, fragment);

        // getColor turns the resource id into an ARGB color value, which is what setColorFilter
        // takes.
        int colorResource = ContextCompat.getColor(mContext, R.color.empty_state_color);
        mDndIcon.setColorFilter(colorResource);

        fabAbb.setOnClickListener(mOnClickListener);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The fragment itself is passed for all four of the adapter's listener and callback
        // parameters.
        mAdapter = new DoNotDisturbAdapter(mContext, this, this, this, this);
        mRecyclerView.setAdapter(mAdapter);

        // Only the network load waits for the permission; onResume still shows cached entries
        // without it.
        if (PermissionManager.getInstance(mContext).hasPermission(PermissionManager.PermissionEnum.READ_CALENDAR)) {
            loadData();
        }

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume runs after onCreateView, so mAdapter already exists here; this refreshes the
        // list from the cache each time the user returns, for example from NewPeriodActivity.
        preloadCachedData();

        LocalBroadcastManager.getInstance(mContext).registerReceiver(entriesReceiver, new IntentFilter("dndEntriesUpdated"));
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(entriesReceiver);
    }

    private void requestCalendarPermission() {
        PermissionManager.getInstance(mContext).checkPermission(this, PermissionManager.PermissionEnum.READ_CALENDAR);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Resolve READ_CALENDAR permission request result.
        if (grantResults.length > 0) {
            // The READ_CALENDAR request is the one started in onCreate; the calendar observer and
            // the first data load happen only once that permission is granted.
            if (requestCode == PermissionManager.PERMISSIONS_REQUEST_READ_CALENDAR) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    BaseApplication.registerCalendarObserver();
                    loadData();
                }
            }
        }
    }

    /**
     * Cached entries are shown in whatever order the manager keeps them, unlike the API result,
     * which is sorted. A null cache leaves the adapter's current items in place.
     */
    private void preloadCachedData() {
        List<DoNotDisturbEntry> dndEntriesList = DoNotDisturbManager.getInstance(mContext).getEntries();

        if (dndEntriesList != null) {
            mAdapter.setItems(dndEntriesList);
        }
    }

    /**
     * Two-phase load: the cache appears at once, then the API result replaces it. If the API call
     * is unsuccessful or fails, the cached list stays on screen; on failure the no-connection bar
     * is also shown.
     */
    private void loadData() {
        preloadCachedData();

        DoNotDisturbManager.getInstance(mContext).getEntriesAPI(new DoNotDisturbManager.OnGetEntryListener() {
            @Override
            public void onSuccessfulResponse(List<DoNotDisturbEntry> dndEntriesList) {
                mAdapter.setItems(sortEntries(dndEntriesList));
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

    private List<DoNotDisturbEntry> sortEntries(List<DoNotDisturbEntry> entries) {
        // Sorts the given list in place by ascending begin value and returns that same list, e.g.
        // begins 14:00, 09:00, 11:00 become 09:00, 11:00, 14:00.
        Collections.sort(entries, (o1, o2) -> o1.getBegin().compareTo(o2.getBegin()));

        return entries;
    }

    /**
     * Handles the three option buttons of the add dialog; each branch dismisses the dialog after
     * acting, and any other view id is ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.nextHour) {
            addNextHour();
            dialog.dismiss();
        } else if (view.getId() == R.id.planPeriod) {
            Intent intent = new Intent(mContext, NewPeriodActivity.class);
            mContext.startActivity(intent);
            dialog.dismiss();
        } else if (view.getId() == R.id.addFromCalendar) {
            Intent intent = new Intent(mContext, FromCalendarActivity.class);
            mContext.startActivity(intent);
            dialog.dismiss();
        }
    }

    private void addNextHour() {
        // The period starts now and ends one hour later, e.g. 14:20 to 15:20.
        Calendar calendar = Calendar.getInstance();
        long begin = calendar.getTimeInMillis();

        calendar.add(Calendar.HOUR, 1);
        long end = calendar.getTimeInMillis();

        String next = mContext.getString(R.string.next_hour);
        DoNotDisturbEntry entry = new DoNotDisturbEntry(begin, end, "", next, "");

        // The new entry is added to the adapter's own list, or to a new list if that is null, and
        // sorted, so it appears in order before the server confirms it.
        List<DoNotDisturbEntry> entries = mAdapter.getItems();
        if (entries == null) {
            entries = new ArrayList<>();
        }

        entries.add(entry);
        mAdapter.setItems(sortEntries(entries));

        // Every outcome reloads, so the optimistic local entry is replaced by whatever the server
        // now holds.
        DoNotDisturbManager.getInstance(mContext).addEntry(entry, true, new DoNotDisturbManager.OnAddEntryListener() {
            @Override
            public void onSuccessfulResponse() {
                loadData();
            }

            @Override
            public void onUnsuccessfulResponse() {
                loadData();
            }

            @Override
            public void onFailure() {
                loadData();
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        });
    }

    /**
     * The bound views are null before binding and after onDestroyView unbinds them; in those cases
     * this call does nothing.
     */
    public void showEmptyState(boolean show) {
        if (mEmptyState != null) {
            if (show) {
                mEmptyState.setVisibility(View.VISIBLE);
            } else {
                mEmptyState.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void recyclerMoreViewListClicked(View v, final int position, Object object) {
        PopupMenu popup = new PopupMenu(mContext, v);
        popup.inflate(R.menu.dnd_menu);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.plus_one_hour:
                        addOneHour(position);
                        break;
                    case R.id.delete:
                        showDeleteDialog(position);
                        break;
                }

                return false;
            }
        });

        popup.show();
    }

    /**
     * The adapter changes the entry first, and the entry is read back afterwards, so the update
     * sent to the manager carries the extra hour.
     */
    private void addOneHour(int position) {
        mAdapter.addOneHour(position);

        DoNotDisturbEntry entry = mAdapter.getItem(position);

        DoNotDisturbManager.getInstance(mContext).updateEntry(entry, true, new DoNotDisturbManager.OnUpdateEntryListener() {
            @Override
            public void onSuccessfulResponse() {
                loadData();
            }

            @Override
            public void onUnsuccessfulResponse() {
                loadData();
            }

            @Override
            public void onFailure() {
                loadData();
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        });
    }

    /**
     * The entry is looked up by id in the manager's cached list, not in the adapter, so the id
     * must be present in that cache.
     */
    private void deleteInterval(String id) {
        // First delete local copy, then ask api
        DoNotDisturbManager entriesManager = DoNotDisturbManager.getInstance(mContext);
        List<DoNotDisturbEntry> localEntries = entriesManager.getEntries();
        int positionInLocalList = entriesManager.getEntryPositionById(localEntries, id);
        DoNotDisturbEntry entry = localEntries.get(positionInLocalList);

        // The row is removed before the request is sent; a successful delete keeps this local
        // state without reloading.
        mAdapter.remove(id);

        // if response is not successful, then just refresh list
        entriesManager.deleteEntry(entry, true, new DoNotDisturbManager.OnDeleteEntryListener() {
            @Override
            public void onSuccessfulResponse() {
            }

            @Override
            public void onUnsuccessfulResponse() {
                loadData();
            }

            @Override
            public void onFailure() {
                loadData();
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        });
    }

    /**
     * This local dialog shadows the dialog field, which holds the add dialog.
     */
    private void showDeleteDialog(final int position) {
        RoundedDialog dialog = new RoundedDialog(mContext);
        // The entry is captured now, and deletion goes by its id, so a reorder of the list before
        // confirmation still deletes the entry that was shown.
        DoNotDisturbEntry entry = mAdapter.getItem(position);

        String title = entry.getTitle();
        String message = String.format(Locale.getDefault(), getString(R.string.dnd_delete_period), title);

        dialog
                .setTitle(R.string.delete_period)
                .setMessage(message)
                .setPartMessageBold(title.length(), 1)
                .setNeutralButton(R.string.cancel, v -> dialog.dismiss())
                .setPositiveButton(R.string.delete, v -> deleteInterval(entry.getId()));

        dialog.show();
        dialog.setTransparentBackground(true);
    }

    @Override
    public void recyclerViewListClicked(View v, int position, Object object) {
        // object is the tapped row's entry; its id and position are passed so NewPeriodActivity
        // can open that entry, whereas the planPeriod option opens it with no extras.
        DoNotDisturbEntry entry = (DoNotDisturbEntry) object;

        Intent intent = new Intent(mContext, NewPeriodActivity.class);
        intent.putExtra("id", entry.getId());
        intent.putExtra("position", position);
        mContext.startActivity(intent);
    }

    /**
     * Builds a new add dialog on every press and keeps it in the dialog field so onClick can
     * dismiss it. Option clicks are routed to this fragment's onClick, and the cancel listener
     * does nothing itself.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            dialog = new DndAddDialog(mContext);
            ((DndAddDialog) dialog.setTitle(R.string.dnd))
                    .setNeutralButton(mContext.getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { }
                    })
                    .setOptionsClickListener(DoNotDisturbFragment.this)
                    .show();
            dialog.setTransparentBackground(true);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views when the view is destroyed; the binding throws if unbind is
        // called a second time.
        unbinder.unbind();
    }
}

/*
 * Shows the user's calendar events grouped by day and turns a tapped event into a do-not-disturb
 * entry. onCreate asks for calendar-read permission, and events load only from onResume (when the
 * permission is already held) or from a granted permission result. loadData takes the events from
 * DoNotDisturbManager, and createItems groups them into one CalendarDay per date key before
 * handing them to FromCalendarAdapter. The fragment is also the adapter's click listener: onClick
 * reads the clicked view's tag as an event position, builds a DoNotDisturbEntry from that event,
 * passes it to the manager and goes back. View fields are bound in onCreateView and released in
 * onDestroyView.
 */
package com.calranor.dnd.activities.from_calendar;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.interfaces.RecyclerMoreClickListener;
import com.calranor.dnd.api.DoNotDisturbEntry;
import com.calranor.dnd.model.CalendarDay;
import com.calranor.dnd.model.CalendarEvent;
import com.calranor.managers.DoNotDisturbManager;
import com.calranor.managers.PermissionManager;
import com.calranor.uihelpers.NoConnectionBarHelper;
import com.calranor.vvm.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FromCalendarFragment extends Fragment implements View.OnClickListener, RecyclerMoreClickListener {
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.emptyState)
    LinearLayout mEmptyState;
    @BindView(R.id.esIcon)
    ImageView mEsIcon;
    @BindView(R.id.esText)
    TextView mEsText;

    /**
     * View type 0, used only to turn off view recycling for that type in onCreateView.
     */
    private static final int TYPE_ITEM = 0;
    private Context mContext;
    private FromCalendarAdapter mAdapter;
    private Unbinder unbinder;


    public FromCalendarFragment() {
        // Required empty public constructor
    }

    public static FromCalendarFragment newInstance() {
        return new FromCalendarFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hosting activity is captured once here and used by every later call; onCreate runs
        // before onCreateView and onResume, so it is set by the time those run.
        mContext = getActivity();

        // Only asks for the permission; loading waits for onResume to find the permission held or
        // for onRequestPermissionsResult to report a grant.
        PermissionManager.getInstance(mContext).checkPermission(this, PermissionManager.PermissionEnum.READ_CALENDAR);

    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list is rebuilt each time the screen comes back; without
        // the permission the adapter is left untouched.
        if (PermissionManager.getInstance(mContext).hasPermission(PermissionManager.PermissionEnum.READ_CALENDAR)) {
            loadData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.afc_fragment, null);
        // Binding must come before setupEmptyState and the RecyclerView setup, which use the bound
        // fields; the returned Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        setupEmptyState();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // A pool size of 0 for type 0 means rows of that type are never kept for reuse, so each
        // one gets a freshly created view holder.
        mRecyclerView.getRecycledViewPool().setMaxRecycledViews(TYPE_ITEM, 0);

        // The fragment fills three listener arguments; its onClick below expects a clicked view's
        // tag to hold a position that getEvent understands.
        mAdapter = new FromCalendarAdapter(mContext, this, this, this);

        mRecyclerView.setAdapter(mAdapter);

        return view;
    }

    /**
     * GONE takes the empty-state layout out of layout entirely rather than leaving blank space, as
     * INVISIBLE would.
     */
    public void showEmptyState(boolean show) {

        if (show) {
            mEmptyState.setVisibility(View.VISIBLE);
        } else {
            mEmptyState.setVisibility(View.GONE);
        }
    }

    private void setupEmptyState() {

        // Tints the icon with the empty-state colour.
        mEsIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.empty_state_color));
        mEsText.setText(mContext.getString(R.string.dnd_cal_empty_state));
        mEsIcon.setImageResource(R.drawable.ic_vector_calendar);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // An empty grantResults array, which Android delivers when a request is cancelled, is
        // ignored, so nothing loads until a later onResume finds the permission.
        if (grantResults.length > 0) {

            if (requestCode == PermissionManager.PERMISSIONS_REQUEST_READ_CALENDAR) {

                // Only the first result is checked. On a grant the application-wide calendar
                // observer is registered before the first load.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    BaseApplication.registerCalendarObserver();
                    loadData();
                }
            }
        }

    }

    private void loadData() {

        ArrayList<CalendarEvent> calendarEvents = DoNotDisturbManager.getInstance(mContext).loadCalendarEvents(mContext);
        // A null or empty result returns without touching the adapter, so it keeps any items it
        // already had.
        if (calendarEvents != null && calendarEvents.size() != 0) {
            createItems(calendarEvents);
        }

    }

    /**
     * Groups events into days keyed by getNoTimeDate. For example, events whose keys are "k2",
     * "k1", "k2" get ids 0, 1 and 2 and give two CalendarDay objects: k1 holds event 1, and k2
     * holds events 0 and 2. Because TreeMap sorts by String order, k1 comes first.
     */
    private void createItems(List<CalendarEvent> calendarEvents) {

        Map<String, CalendarDay> eventEntry = new TreeMap<>();

        int i = 0;

        for (CalendarEvent calEvent : calendarEvents) {
            // Each id is the event's index in the list for this load, so ids are unique within one
            // load.
            calEvent.setId(i);
            i++;

            // A CalendarDay is built for every event, but it is stored only when its date key is
            // seen for the first time.
            CalendarDay calendarDay = new CalendarDay();

            if (!eventEntry.containsKey(calEvent.getNoTimeDate())) {

                calendarDay.addEvent(calEvent);
                eventEntry.put(calEvent.getNoTimeDate(), calendarDay);
            } else {
                eventEntry.get(calEvent.getNoTimeDate()).addEvent(calEvent);
            }
        }

        ArrayList<CalendarDay> items = new ArrayList<>();
        // values() comes out in ascending key order, so the adapter gets the days sorted by their
        // date string.
        items.addAll(eventEntry.values());
        mAdapter.setItems(items);
    }


    @Override
    public void onClick(View v) {

        Object position = v.getTag();
        // A view with no tag is ignored. A tag whose toString is not an integer makes
        // Integer.parseInt throw NumberFormatException.
        if (position != null) {
            String sPosition = position.toString();

            DoNotDisturbManager dndManager = DoNotDisturbManager.getInstance(mContext);

            List<DoNotDisturbEntry> dndEntriesFromServer = dndManager.getEntries();

            if (dndEntriesFromServer == null) {
                dndEntriesFromServer = new ArrayList<>();
            }

            CalendarEvent calendarEvent = mAdapter.getEvent(Integer.parseInt(sPosition));

            // The entry copies the event's start, end, all-day flag and name. The other two string
            // arguments are empty.
            DoNotDisturbEntry dndEntry = new DoNotDisturbEntry(calendarEvent.getStartDate(), calendarEvent.getEndDate(),
                    calendarEvent.isAllDay(), "", calendarEvent.getName(), "");

            dndEntriesFromServer.add(dndEntry);

            // On success, a local "dndEntriesUpdated" broadcast goes to receivers in this process.
            // An unsuccessful response does nothing, and a failure shows the no-connection bar.
            dndManager.addEntry(dndEntry, true, new DoNotDisturbManager.OnAddEntryListener() {
                @Override
                public void onSuccessfulResponse() {

                    Intent intent = new Intent("dndEntriesUpdated");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                }

                @Override
                public void onUnsuccessfulResponse() {

                }

                @Override
                public void onFailure() {
                    NoConnectionBarHelper.showNoConnectionBar(getActivity());
                }
            });

            // The screen closes as soon as addEntry returns, whatever the outcome reported to the
            // listener.
            getActivity().onBackPressed();


        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulls the bound view fields. The binding throws IllegalStateException if unbind is
        // called a second time.
        unbinder.unbind();
    }

    /**
     * More-button clicks are ignored on this screen.
     */
    @Override
    public void recyclerMoreViewListClicked(View view, int position, Object callsFragment) {
    }
}

/*
 * Shows the recent-diversion list and opens a redirect dialog for a tapped number. The instance is
 * retained, so the adapter created in onViewCreated survives view recreation and the first load
 * starts only once. Later reloads come from UpdateRecentDiversionsReceiver, which is registered in
 * onStart for two local broadcast actions and unregistered in onDestroy. The attached activity
 * serves as the DivertCallCallback handed to the dialog.
 */
package com.calranor.switchboard.activities.main.recent_diversions;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calranor.dashboard.models.Contact;
import com.calranor.models.PhoneNumber;
import com.calranor.switchboard.activities.SwitchboardBaseActivity;
import com.calranor.switchboard.activities.main.DivertCallCallback;
import com.calranor.switchboard.model.Diversion;
import com.calranor.uihelpers.ChooseRedirectDialogHelper;
import com.calranor.vvm.R;

public class RecentDiversionsFragment extends Fragment{

    @BindView(R.id.listview)
    ListView listView;
    @BindView(R.id.esIcon)
    ImageView mEmptyStateIcon;
    @BindView(R.id.esText)
    TextView mEmptyStateText;
    @BindView(R.id.emptyState)
    View mEmptyStateView;
    Unbinder unbinder;
    private Context mContext;
    private SharedPreferences preferences;
    private RecentDiversionsAdapter mAdapter;
    private UpdateRecentDiversionsReceiver mBroadcastReceiver;
    private DivertCallCallback mCallback;

   public static RecentDiversionsFragment newInstance() {
       return new RecentDiversionsFragment();
   }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mAdapter and mBroadcastReceiver across configuration
        // changes. The null checks in onViewCreated and onStart then prevent a second load or a
        // second registration.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onViewCreated runs before onStart, so mAdapter is already set when the receiver captures
        // it.
        if(mBroadcastReceiver== null){
            mBroadcastReceiver = new UpdateRecentDiversionsReceiver(getActivity().getApplicationContext(), mAdapter);
            // Register to receive messages.
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mBroadcastReceiver,
                    new IntentFilter("updateRecentDiversions"));
            // The same receiver is registered under a second filter, and onReceive checks the
            // action again.
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mBroadcastReceiver,
                    new IntentFilter("contactsLoaded"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver stays registered through view recreation and is removed only when the
        // fragment itself is destroyed.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.recent_diversion_list_layout, container, false);
        // The bindings are released in onDestroyView and made again here for each new view.
        unbinder = ButterKnife.bind(this, rootView);
        mEmptyStateText.setText(R.string.no_latest_diversions);
        mEmptyStateIcon.setImageResource(R.drawable.ic_vector_latest_empty_state);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (mAdapter == null) {
            // The adapter and LoadTask get the application context instead of the activity, so the
            // retained objects hold no reference to an activity that gets recreated.
            mAdapter = new RecentDiversionsAdapter(getActivity().getApplicationContext());
            new LoadTask(getActivity().getApplicationContext(), mAdapter).execute();
        }
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(mGridViewClickListener);
        // The empty-state view shows whenever the adapter has no entries, including before the
        // first load finishes.
        listView.setEmptyView(mEmptyStateView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a SwitchboardBaseActivity, because any other activity makes this cast
        // throw ClassCastException.
        mCallback=(SwitchboardBaseActivity)activity;
    }

    private AdapterView.OnItemClickListener mGridViewClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // A header position holds the same Diversion as the row below it, so a tap on a header
            // resolves to that diversion too.
            Diversion recentDiversion = mAdapter.getItem(position);
            PhoneNumber phoneNumber = recentDiversion.getDetails().getmToPhoneNumber();
            Contact contact = recentDiversion.getContact();
            // name stays null when the number has no contact.
            String name = null;
            if (contact != null) {
                name = contact.getName();
            }
            ChooseRedirectDialogHelper.showChooseRedirect(mCallback,mContext, phoneNumber, name);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This clears the bound view fields so the retained fragment does not hold on to the
        // destroyed view hierarchy.
        unbinder.unbind();
    }

}

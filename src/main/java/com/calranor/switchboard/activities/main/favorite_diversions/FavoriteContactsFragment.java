/*
 * Lists the numbers the current number diverts to most often, and diverts again on a tap.
 * onCreateView builds the adapter and starts a LoadFavoritesTask, and the same task runs again
 * whenever the started fragment receives updateRecentDiversions or contactsLoaded. The task reads
 * the database in the background, pairs each entry with a contact, and hands the list to the
 * adapter on the main thread. A tap passes the entry's number and any contact name to
 * ChooseRedirectDialogHelper, with the hosting activity as the callback.
 */
package com.calranor.switchboard.activities.main.favorite_diversions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.utils.NumberUtils;
import com.calranor.managers.ContactManager;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.models.PhoneNumber;
import com.calranor.switchboard.activities.SwitchboardBaseActivity;
import com.calranor.switchboard.activities.main.DivertCallCallback;
import com.calranor.switchboard.db.PopularDiversionDatabase;
import com.calranor.switchboard.model.Diversion;
import com.calranor.switchboard.model.RecentDiversion;
import com.calranor.uihelpers.ChooseRedirectDialogHelper;
import com.calranor.uihelpers.ContactPhotoOrInitialsHelper;
import com.calranor.vvm.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Popular tab of the phone switchboard: the numbers the current number diverts to most often
 * (PopularDiversionDatabase), tap to divert again. Modelled on RecentDiversionsFragment.
 */
public class FavoriteContactsFragment extends Fragment {

    /**
     * Set in onAttach. The task and the adapter get its application context, not the activity.
     */
    private Context mContext;
    /**
     * The hosting activity, handed to the redirect dialog so that the chosen diversion comes back
     * to it.
     */
    private DivertCallCallback mCallback;
    private FavoritesAdapter mAdapter;

    /**
     * Same actions as the recent tab: new diversions and a refilled contact cache both reload the
     * list.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("updateRecentDiversions".equals(action) || "contactsLoaded".equals(action)) {
                // Each broadcast starts a new task, so several broadcasts in a row run several
                // loads, and each result replaces the list when its task completes.
                new LoadFavoritesTask(mContext.getApplicationContext(), mAdapter).execute();
            }
        }
    };

    public static FavoriteContactsFragment newInstance() {
        return new FavoriteContactsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting activity is not a SwitchboardBaseActivity.
        mCallback = (SwitchboardBaseActivity) context;
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.switchboard_list_fragment, container, false);

        ImageView emptyStateIcon = rootView.findViewById(R.id.esIcon);
        emptyStateIcon.setImageResource(R.drawable.ic_vector_latest_empty_state);
        ((TextView) rootView.findViewById(R.id.esText)).setText(R.string.no_popular_diversions);

        ListView listView = rootView.findViewById(R.id.listview);
        mAdapter = new FavoritesAdapter(mContext.getApplicationContext());
        listView.setAdapter(mAdapter);
        listView.setEmptyView(rootView.findViewById(R.id.emptyState));
        listView.setOnItemClickListener(mItemClickListener);

        // Loads once for each view creation. Later reloads come only from the broadcasts, and only
        // while the fragment is started.
        new LoadFavoritesTask(mContext.getApplicationContext(), mAdapter).execute();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        // One receiver is registered twice; the single unregister in onStop removes both
        // registrations.
        localBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter("updateRecentDiversions"));
        localBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter("contactsLoaded"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
    }

    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemId is the position and the list has no headers, so position indexes the
            // adapter's list directly.
            Diversion diversion = mAdapter.getItem(position);
            Contact contact = diversion.getContact();
            // Name stays null when no contact matched.
            String name = contact != null ? contact.getName() : null;
            ChooseRedirectDialogHelper.showChooseRedirect(mCallback, mContext, diversion.getDetails().getmToPhoneNumber(), name);
        }
    };

    /**
     * Reads the current number's diversions off the main thread (old ones are pruned there), keeps
     * the most used of them and matches each to a contact.
     */
    private static class LoadFavoritesTask extends AsyncTask<Void, Void, List<Diversion>> {
        /**
         * Application context, used to reach the number and contact managers in doInBackground.
         */
        private final Context mContext;
        /**
         * If the adapter has been collected by the time the task finishes, onPostExecute drops the
         * result.
         */
        private final WeakReference<FavoritesAdapter> mAdapterReference;

        LoadFavoritesTask(Context context, FavoritesAdapter adapter) {
            mContext = context;
            mAdapterReference = new WeakReference<>(adapter);
        }

        @Override
        protected List<Diversion> doInBackground(Void... voids) {
            PopularDiversionDatabase database = BaseApplication.getPopularDiversionsDatabase();
            PhoneNumber currentNumber = PhoneNumberManager.getInstance(mContext).getCurrentNumber();
            // getDiversionsForPhoneNumber first narrows to the current number, and
            // getFavoriteDiversions then picks from that list.
            List<RecentDiversion> favorites = database.getFavoriteDiversions(database.getDiversionsForPhoneNumber(currentNumber));

            List<Diversion> result = new ArrayList<>();
            for (RecentDiversion favorite : favorites) {
                // The contact lookup for each entry runs here, off the main thread. A null contact
                // is kept, and the row then shows the bare number.
                Contact contact = ContactManager.getInstance(mContext).getContactByNumber(favorite.getmToPhoneNumber());
                result.add(new Diversion(favorite, contact));
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Diversion> diversions) {
            FavoritesAdapter adapter = mAdapterReference.get();
            if (adapter != null) {
                // Replaces the whole list, even with an empty one, which brings up the empty-state
                // view.
                adapter.setItems(diversions);
            }
        }
    }

    private static class FavoritesAdapter extends BaseAdapter {
        private final Context mContext;
        private final LayoutInflater mInflater;
        /**
         * Starts empty, so getCount is 0 until the first load. setItems swaps the reference
         * instead of copying the list.
         */
        private List<Diversion> mItems = new ArrayList<>();

        FavoritesAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        void setItems(List<Diversion> items) {
            mItems = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Diversion getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // Recycled rows are reused as they are. Every field below is rewritten, including
                // the subtitle's visibility, so a reused row keeps nothing from an earlier entry.
                view = mInflater.inflate(R.layout.switchboard_contact_item, parent, false);
            }
            Diversion diversion = mItems.get(position);
            Contact contact = diversion.getContact();
            PhoneNumber phoneNumber = diversion.getDetails().getmToPhoneNumber();

            ContactPhotoOrInitialsHelper.showPhotoOrInitials(mContext, contact,
                    view.findViewById(R.id.initial), view.findViewById(R.id.circle_image));

            TextView title = view.findViewById(R.id.title);
            TextView subtitle = view.findViewById(R.id.subtitle);
            // Without a contact the number becomes the title and the subtitle is hidden so it is
            // not shown twice.
            if (contact != null) {
                title.setText(contact.getName());
                // A contact row shows the international form as its subtitle. Without a contact,
                // the formatted form becomes the title instead.
                subtitle.setText(NumberUtils.getInternationalNumber(phoneNumber));
                subtitle.setVisibility(View.VISIBLE);
            } else {
                title.setText(phoneNumber.getFormattedNumber());
                subtitle.setVisibility(View.GONE);
            }
            return view;
        }
    }
}

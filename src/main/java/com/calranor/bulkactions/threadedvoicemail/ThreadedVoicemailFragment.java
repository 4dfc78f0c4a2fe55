/*
 * Shows the voicemail thread list, first from the cache kept by VoicemailManager or from the local
 * database, and then from a server download. Downloaded threads get their contacts attached by
 * ContactLoaderManager before they reach the adapter. voicemailList keeps the last loaded list,
 * and the search bar filters that list into the adapter as the user types; the bar slides down
 * from the top of the screen. The remoteLoading and localLoading flags, together with the
 * manager's first-download state, drive the pull-to-refresh spinner. A connectivity callback,
 * registered between onResume and onPause, refetches threads when a network appears and shows
 * offline hints when none remains, while local broadcasts, registered between onStart and onStop,
 * reload the database list or update the missed-call badge.
 */
package com.calranor.bulkactions.threadedvoicemail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.utils.IntentUtils;
import com.calranor.dashboard.utils.NetworkUtils;
import com.calranor.dashboard.utils.SimpleTextWatcher;
import com.calranor.dashboard.utils.ToastUtils;
import com.calranor.managers.ContactLoaderManager;
import com.calranor.managers.VoicemailDatabaseManager;
import com.calranor.managers.VoicemailManager;
import com.calranor.models.PhoneNumber;
import com.calranor.uihelpers.NoConnectionBarHelper;
import com.calranor.uihelpers.NotificationBadgeHelper;
import com.calranor.views.CustomSnackbar;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.app_prefs.VoicemailSettingsActivity;
import com.calranor.vvm.api.VoicemailThread;

import java.util.ArrayList;
import java.util.List;

public class ThreadedVoicemailFragment extends Fragment {

    @BindView(R.id.frameContent)
    FrameLayout frameLayout;

    @BindView(R.id.voicemail_threads_recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.swipe_container)
    SwipeRefreshLayout mSwipeLayout;

    @BindView(R.id.searchRoot)
    LinearLayout mSearchRoot;

    @BindView(R.id.searchIcon)
    ImageView mSearchIcon;

    @BindView(R.id.searchText)
    EditText mSearchText;

    @BindView(R.id.emptyState)
    LinearLayout mEmptyState;

    @BindView(R.id.esIcon)
    ImageView mEmptyIcon;

    @BindView(R.id.esText)
    TextView mEsText;

    /**
     * These badge views belong to the hosting activity's layout rather than this fragment's view,
     * so ButterKnife does not bind them; onCreateView looks them up through getActivity().
     */
    private FrameLayout notificationBadge;
    private TextView notificationBadgeCounter;

    private Context mContext;
    private Unbinder unbinder;
    /**
     * searchVisible records whether the search bar is dropped down, and isAnimating is true while
     * a slide runs so that dropSearch ignores toggles until the AnimatorSet ends.
     */
    private boolean searchVisible;
    private boolean isAnimating;
    private SharedPreferences preferences;

    private ThreadedVoicemailAdapter adapter;
    private CustomSnackbar customSnackbar;

    /**
     * Request code for BulkActionActivity; onActivityResult matches only on this code, not on the
     * result code.
     */
    public static final int VOICEMAIL_ACTIVITY_RESULT = 12;
    /**
     * The last list loaded at start or by a download; search always filters this list rather than
     * the adapter's current items, which is why an empty query can bring the full list back.
     */
    private List<VoicemailThread> voicemailList;

    private ConnectivityManager connectivityManager;
    private NetworkRequest connectivityNetworkRequest;
    private ConnectivityManager.NetworkCallback networkConnectivityCallback;
    /**
     * remoteLoading is true while a server request is outstanding and localLoading while the
     * initial database read runs; both are read by updateLoading.
     */
    private boolean remoteLoading;
    private boolean localLoading;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The child's layout position gives the adapter position of the tapped row, and that
            // thread's other-party number with country code is the only extra passed to
            // BulkActionActivity.
            int position = recyclerView.getChildLayoutPosition(v);
            VoicemailThread thread = adapter.getItem(position);
            Intent intent = new Intent(getActivity(), BulkActionActivity.class);
            intent.putExtra("otherPhoneNumber", thread.getOtherPhoneNumber().getNumberWithCountryCode());
            startActivityForResult(intent, VOICEMAIL_ACTIVITY_RESULT);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from BulkActionActivity, including a cancel, starts a new download.
        if (requestCode == VOICEMAIL_ACTIVITY_RESULT) {
            getVoicemailThreads();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.voicemail_thread_fragment_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        mContext = getContext();
        adapter = new ThreadedVoicemailAdapter(mContext, this, clickListener);
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // These lookups depend on the activity layout already being in place when the fragment
        // creates its view; if an id is absent the field stays null.
        notificationBadge = getActivity().findViewById(R.id.notification_badge);
        notificationBadgeCounter = getActivity().findViewById(R.id.notification_badge_count);

        // A fixed size lets RecyclerView skip measuring itself again each time the adapter
        // contents change.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        mSearchText.setHint(R.string.search_voicemails);
        mSearchIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.white));
        // dropSearchView and hideSearchView move this bar and the swipe layout together by the
        // bar's height.
        mSearchRoot.setVisibility(View.VISIBLE);
        // Without this call the fragment gets no onCreateOptionsMenu or onOptionsItemSelected
        // callbacks.
        setHasOptionsMenu(true);
        mSwipeLayout.setColorSchemeResources(R.color.color_accent,
                R.color.color_primary,
                R.color.color_primary_dark);
        setupEmptyState();
        showEmptyState(false);
        // Puts cached or stored threads on screen and starts a download. The network callback is
        // built only after this call and is registered later, in onResume.
        loadVoicemailThreadsFromDatabaseAndDownloadVoicemailThreads();
        setupListeners();

        // Watch cellular and wifi connectivity changes
        connectivityNetworkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // NetworkCallback methods run off the main thread, so UI work is posted through
        // runOnUiThread; the work is skipped when getActivity() returns null because the fragment
        // is detached.
        networkConnectivityCallback = new ConnectivityManager.NetworkCallback() {

            @Override
            public void onAvailable(Network network) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showSnackbar(false);
                            getVoicemailThreads();
                        }
                    });
                }
                // This call runs on the callback thread, outside runOnUiThread.
                // showSnackbar(false) does return early when isAdded() is false.
                showSnackbar(false);
            }

            @Override
            public void onLost(Network network) {
                boolean isNetworkAvailable;

                // onLost reports a single network, but another one may still be up, for example
                // wifi after cellular drops. The no-connection bar and the snackbar appear only
                // when no active network is connected or connecting.
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                isNetworkAvailable = activeNetwork != null
                        && activeNetwork.isConnectedOrConnecting();

                if (!isNetworkAvailable) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NoConnectionBarHelper.showNoConnectionBar(getActivity());
                                showSnackbar(true);
                            }
                        });
                    }
                }
            }
        };

        return view;
    }

    /**
     * The null check covers calls after onDestroyView, when unbind has already cleared the bound
     * view.
     */
    public void showEmptyState(boolean show) {
        if (mEmptyState != null) {
            int visibility = View.GONE;
            if (show) {
                visibility = View.VISIBLE;
            }
            mEmptyState.setVisibility(visibility);
        }
    }

    private void setupEmptyState() {
        mEmptyIcon.setImageResource(R.drawable.ic_vector_vvm_empty_state);
        mEsText.setText(R.string.no_messages);
    }

    /**
     * remoteLoading is set before the request and cleared in each of the four listener branches.
     * Only a success or an already-running download passes a list on to loadContacts; an
     * unsuccessful response keeps the current list, and a failure also shows the no-connection
     * bar.
     */
    private void getVoicemailThreads() {
        remoteLoading = true;
        updateLoading();
        VoicemailManager.getInstance(mContext).getVoicemailThreads(new VoicemailManager.OnGetVoicemailThreadsListener() {
            @Override
            public void onSuccessfulResponse(List<VoicemailThread> voicemailThreads) {
                remoteLoading = false;
                updateLoading();
                loadContacts(voicemailThreads);
            }

            @Override
            public void onAlreadyDownloadingVoicemailThreads(List<VoicemailThread> voicemailThreadList) {
                remoteLoading = false;
                updateLoading();
                loadContacts(voicemailThreadList);
            }

            @Override
            public void onUnsuccessfulResponse() {
                remoteLoading = false;
                updateLoading();
            }

            @Override
            public void onFailure() {
                remoteLoading = false;
                updateLoading();
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        });
    }

    /**
     * Each thread's contact number is first set to its other party's number, and the list is then
     * passed to the contact loader, which returns its results through onFinish. A null list does
     * nothing at all.
     */
    private void loadContacts(List<VoicemailThread> voicemailThreads) {
        ContactLoaderManager manager = ContactLoaderManager.getInstance(getActivity());
        if (voicemailThreads != null) {
            for (VoicemailThread thread : voicemailThreads) {
                thread.setContactPhoneNumber(thread.getOtherPhoneNumber());
            }

            manager.addContactsToList(voicemailThreads, new ContactLoaderManager.OnLoadContactsListener<VoicemailThread>() {
                @Override
                public void onFinish(List<VoicemailThread> results) {
                    // A null or empty result leaves both the adapter and voicemailList as they
                    // were, so a download that returns no threads does not clear a list already on
                    // screen.
                    if (results != null && results.size() > 0) {
                        adapter.setItems(results);
                        voicemailList = results;
                    }
                }
            });
        }
    }

    private void updateLoading () {
        if (mSwipeLayout != null) {
            boolean isFirstDownload = VoicemailManager.getInstance(mContext).isFirstVoicemailThreadDownload();
            // Because the last operand is isFirstDownload alone, the expression is true exactly
            // when localLoading or isFirstDownload is true. For example, with remoteLoading true,
            // isFirstDownload false and localLoading false, the spinner is turned off.
            if ((isFirstDownload && remoteLoading) || localLoading || isFirstDownload) {
                mSwipeLayout.setRefreshing(true);
            } else {
                mSwipeLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.voicemail_overview_menu, menu);

        // Index 1 is the second item of voicemail_overview_menu. mutate() gives this drawable its
        // own state, so the white SRC_IN tint does not reach other users of the same icon
        // resource.
        MenuItem item = menu.getItem(1);
        Drawable icon = item.getIcon();
        icon.mutate().setColorFilter(Color.argb(0xff, 0xff, 0xff, 0xff), PorterDuff.Mode.SRC_IN);
        item.setIcon(icon);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A single receiver handles all three actions. All three are unregistered together in
        // onStop, so broadcasts sent while the fragment is stopped are not received.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, new IntentFilter("contactsLoaded"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, new IntentFilter("voicemailThreadsDownloaded"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, new IntentFilter("missedCallPushReceived"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A search bar left open is closed on return: the bar is hidden at once, and dropSearch
        // runs its closing branch, which clears the query and hides the keyboard. If a slide
        // animation is still running, dropSearch returns without doing anything.
        if (searchVisible) {
            mSearchRoot.setVisibility(View.GONE);

            dropSearch();
        }
        // When the fragment resumes offline, the bar and the snackbar are shown without waiting
        // for a connectivity callback.
        if (NetworkUtils.getConnectionState(mContext, false) != NetworkUtils.CONNECTION_STATE_OK) {
            NoConnectionBarHelper.showNoConnectionBar(getActivity());
            showSnackbar(true);
        }
        // Registered here and unregistered in onPause, so a refetch on reconnect happens only
        // while the fragment is resumed.
        connectivityManager.registerNetworkCallback(connectivityNetworkRequest, networkConnectivityCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        NoConnectionBarHelper.hideNoConnectionBar(getActivity());
        connectivityManager.unregisterNetworkCallback(networkConnectivityCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions reload the list from the database. That reload updates the adapter
            // only, so voicemailList, which search filters, keeps its earlier value.
            if (intent.getAction().equalsIgnoreCase("contactsLoaded")) {
                loadVoicemailThreadsFromDatabase();
            } else if (intent.getAction().equalsIgnoreCase("voicemailThreadsDownloaded")) {
                loadVoicemailThreadsFromDatabase();
            } else if (intent.getAction().equalsIgnoreCase("missedCallPushReceived")) {
                // The unread missed-call count comes from the notifications database and is
                // written into the activity's badge views.
                int unreadMissedCallCount = BaseApplication.getNotificationsDatabase().getUnreadMissedCallNotifications();
                NotificationBadgeHelper.setCount(notificationBadgeCounter, notificationBadge, unreadMissedCallCount);
            }
        }
    };

    /**
     * The lower-cased query is split on spaces. A thread is kept only if every query word either
     * starts one of the words of its contact name, or of its formatted number when no contact is
     * attached, or appears inside its number with country code. With the query "an 31", the
     * contact "Ann Smith" and the number 31201234567, "an" starts "ann" and "31" is in the number,
     * so the thread matches. An empty query splits to one empty word, which every name word starts
     * with, so all threads are returned. A query of spaces only splits to no words, so matched
     * stays false and nothing is returned.
     */
    private List<VoicemailThread> getSearchThreads(String searchString) {
        String[] searchIn = searchString.toLowerCase().replace("\\s+", " ").split(" ");

        List<VoicemailThread> searchThreads = new ArrayList<>();
        if (voicemailList != null) {
            for (VoicemailThread thread : voicemailList) {
                boolean matched = false;
                Contact contact = thread.getContact();
                String nameOfUserInThread = contact != null ? contact.getName() : thread.getOtherPhoneNumber().getFormattedNumber();
                String[] name = nameOfUserInThread.toLowerCase().split(" ");
                for (String s : searchIn) {
                    matched = false;
                    for (String n : name) {
                        if (n.startsWith(s) || thread.getOtherPhoneNumber().getNumberWithCountryCode().contains(s)
                                || thread.getOtherPhoneNumber().getNumberWithCountryCode().contains(s)) {
                            matched = true;
                            break;
                        }
                    }
                    if (!matched) {
                        break;
                    }
                }
                if (matched) {
                    searchThreads.add(thread);
                }
            }
        }

        return searchThreads;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search toggles the bar and settings opens VoicemailSettingsActivity; any other item id
        // is passed to the superclass.
        boolean action = false;
        switch (item.getItemId()) {
            case R.id.action_search:
                dropSearch();
                action = true;
                break;
            case R.id.settings:
                Intent prefsIntent = new Intent(getActivity(), VoicemailSettingsActivity.class);
                getActivity().startActivity(prefsIntent);
                action = true;
                break;
        }
        if (!action) {
            action = super.onOptionsItemSelected(item);
        }
        return action;
    }

    private void setupListeners() {
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only downloads; the database is reloaded only when a broadcast
                // arrives.
                getVoicemailThreads();
            }
        });
        mSearchText.addTextChangedListener(mTextWatcher);
    }

    private void loadVoicemailThreadsFromDatabaseAndDownloadVoicemailThreads() {
        // Cached threads are shown at once without reading the database. Otherwise the database is
        // read with localLoading set, and each outcome (threads loaded, none, or an error) still
        // starts a download.
        List<VoicemailThread> threads = VoicemailManager.getInstance(mContext).getCachedVoicemailThreadList();
        if (threads != null && threads.size() > 0) {
            adapter.setItems(threads);
            voicemailList = threads;
            getVoicemailThreads();
        } else {
            localLoading = true;
            updateLoading();

            VoicemailDatabaseManager.getInstance(getContext()).loadVoicemailThreadsFromDatabase(
                    new VoicemailDatabaseManager.VoicemailThreadsDatabaseLoaderListener() {
                        @Override
                        public void onVoicemailThreadsLoaded(List<VoicemailThread> voicemailThreadList) {
                            adapter.setItems(voicemailThreadList);
                            voicemailList = voicemailThreadList;
                            getVoicemailThreads();
                            localLoading = false;
                        }

                        @Override
                        public void onNoVoicemailThreadsLoaded() {
                            getVoicemailThreads();
                            localLoading = false;
                        }

                        @Override
                        public void onVoicemailThreadLoadError(String errorMessage) {
                            getVoicemailThreads();
                            localLoading = false;
                        }
                    });
        }
    }

    private void loadVoicemailThreadsFromDatabase() {
        VoicemailDatabaseManager.getInstance(getContext()).loadVoicemailThreadsFromDatabase(
                new VoicemailDatabaseManager.VoicemailThreadsDatabaseLoaderListener() {
                    @Override
                    public void onVoicemailThreadsLoaded(List<VoicemailThread> voicemailThreadList) {
                        adapter.setItems(voicemailThreadList);
                        localLoading = false;
                    }

                    @Override
                    public void onNoVoicemailThreadsLoaded() {
                        localLoading = false;
                    }

                    @Override
                    public void onVoicemailThreadLoadError(String errorMessage) {
                        localLoading = false;
                    }
                });
    }

    private SimpleTextWatcher mTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            adapter.setItems(getSearchThreads(s.toString()));
        }
    };

    /**
     * Opening focuses the field and shows the keyboard. Closing clears any query, and through the
     * text watcher that empty text restores the full list; closing also removes focus and hides
     * the keyboard.
     */
    private void dropSearch() {
        if (isAnimating) return;
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!searchVisible) {
            searchVisible = true;
            dropSearchView();
            mSearchText.requestFocus();
            imm.showSoftInput(mSearchText, 0);
        } else {
            searchVisible = false;
            hideSearchView();
            if (mSearchText.getText().toString().length() > 0) {
                mSearchText.setText("");
            }
            mSearchText.clearFocus();
            imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
        }
    }

    private void hideSearchView() {
        isAnimating = true;
        // Both views go from one bar height back to 0 over 500 ms. The end listener clears
        // isAnimating so dropSearch accepts the next toggle; the bar's height is read when the
        // animation starts.
        ObjectAnimator searchRootAnim = ObjectAnimator.ofFloat(mSearchRoot, "translationY", mSearchRoot.getHeight(), 0).setDuration(500);
        ObjectAnimator swipeLayoutAnim = ObjectAnimator.ofFloat(mSwipeLayout, "translationY", mSearchRoot.getHeight(), 0).setDuration(500);
        AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }
        });
        set.play(searchRootAnim).with(swipeLayoutAnim);
        set.start();
    }

    private void dropSearchView() {
        isAnimating = true;
        mSearchRoot.setVisibility(View.VISIBLE);
        // The bar is made visible before it and the swipe layout slide from 0 down by the bar's
        // height, which pushes the list below the bar.
        ObjectAnimator searchRootAnim = ObjectAnimator.ofFloat(mSearchRoot, "translationY", 0, mSearchRoot.getHeight()).setDuration(500);
        ObjectAnimator swipeLayoutAnim = ObjectAnimator.ofFloat(mSwipeLayout, "translationY", 0, mSearchRoot.getHeight()).setDuration(500);
        AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }
        });
        set.play(swipeLayoutAnim).with(searchRootAnim);
        set.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bound fields become null here, and the null checks in showEmptyState and
        // updateLoading rely on that.
        unbinder.unbind();
    }

    /**
     * The number from resources is dialed with its country code and plus sign; a toast appears
     * when startDialerIntent reports that it could not start a dialer.
     */
    private void askAndCallIvr() {
        String cleanIvrNumber = getString(R.string.clean_ivr_number);
        PhoneNumber phoneNumber = new PhoneNumber(cleanIvrNumber);
        boolean dialerStarted = IntentUtils.startDialerIntent(mContext, phoneNumber.getNumberWithCountryCodeAndPlus());
        if (!dialerStarted) {
            ToastUtils.showToast(R.string.noPhoneApp);
        }
    }

    private void createSnackbar() {
        // The snackbar is indefinite and attached to frameLayout, and tapping it dials the
        // voicemail number.
        customSnackbar = CustomSnackbar.make(frameLayout, CustomSnackbar.LENGTH_INDEFINITE)
                .setText(getString(R.string.call_voicemail_at, getString(R.string.clean_ivr_number)))
                .setIcon(R.drawable.ic_vector_call_voicemail)
                .setOnClickListener(view -> {
                    askAndCallIvr();
                });
    }

    public void showSnackbar(boolean show) {
        // Nothing is shown while connected, but a dismiss still goes through, so a stale snackbar
        // is cleared once the connection returns.
        if (!isAdded()) return;
        if (show && NetworkUtils.getConnectionState(mContext, false) == NetworkUtils.CONNECTION_STATE_OK) {
            return;
        }

        if (show) {
            // A new snackbar is made only when none exists or the current one is not on screen, so
            // repeated offline calls leave just one showing.
            if (customSnackbar == null || !customSnackbar.isShown()) {
                createSnackbar();
                customSnackbar.show();
            }
        } else {
            if (customSnackbar != null) {
                customSnackbar.dismiss();
            }
        }
    }

}

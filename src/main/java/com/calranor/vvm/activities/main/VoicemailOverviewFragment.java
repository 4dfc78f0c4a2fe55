/*
 * Shows the current number's voicemail list and handles playback, search, sharing, deleting and
 * lock state. Data arrives in two steps. A cached or database list is shown first. The server is
 * then asked for messages, which are stored in the database, read back by DatabaseLoader, given
 * contact details by loadContacts and handed to setVoicemails. The full list lives in
 * allVoicemails, and search filters it into mResults whenever a query is active. Lock, unlock and
 * mark-checked change the message locally first and send the change to the server afterwards,
 * undoing it if the server rejects it or cannot be reached. A network callback shows or hides a
 * snackbar that offers to dial the voicemail number.
 */
package com.calranor.vvm.activities.main;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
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
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calranor.dashboard.activities.profile.ShowProfileActivity;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.interfaces.RecyclerMoreClickListener;
import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.utils.APIResponse;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.IntentUtils;
import com.calranor.dashboard.utils.NetworkUtils;
import com.calranor.dashboard.utils.SimpleTextWatcher;
import com.calranor.dashboard.utils.SnackbarUtils;
import com.calranor.dashboard.utils.SystemUtils;
import com.calranor.dashboard.utils.ToastUtils;
import com.calranor.dashboard.utils.ViewUtils;
import com.calranor.interfaces.BackendApi;
import com.calranor.managers.AudioPlayerManager;
import com.calranor.managers.Lookup118Manager;
import com.calranor.managers.PermissionManager;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.managers.VoicemailManager;
import com.calranor.models.PhoneNumber;
import com.calranor.uihelpers.LauncherBadgeHelper;
import com.calranor.uihelpers.LoadingDialogHelper;
import com.calranor.uihelpers.NoConnectionBarHelper;
import com.calranor.uihelpers.NotificationBadgeHelper;
import com.calranor.views.CustomSnackbar;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.app_prefs.VoicemailSettingsActivity;
import com.calranor.vvm.api.Message;
import com.calranor.vvm.api.MessagesResponse;
import com.calranor.vvm.fragments.VoicemailPlayerFragment;
import com.calranor.vvm.interfaces.AudioLoadListener;
import com.calranor.vvm.interfaces.OnItemRemovedListener;
import com.calranor.vvm.interfaces.OnItemSharedListener;
import com.calranor.vvm.interfaces.OnItemUpdatedListener;
import com.calranor.vvm.output.AudioOutputFragment;
import com.calranor.vvm.utils.tasks.GetAudioFileTask;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the player fragment's listener so that onOpenPlayer and onClosePlayer can move the
 * list above the player frame or let it fill the space again.
 */
public class VoicemailOverviewFragment extends Fragment implements VoicemailPlayerFragment.PlayerFragmentListener
{
    /**
     * Request code passed to requestPermissions when the more-menu finds that write external
     * storage is not granted.
     */
    private static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Tags under which the player and output child fragments are added in onCreateView and looked
     * up again later; the class names keep them distinct.
     */
    private static final String PLAYER_TAG = VoicemailPlayerFragment.class.getName();
    private static final String OUTPUT_TAG = AudioOutputFragment.class.getName();

    private Context mContext;
    private VoicemailAdapter mAdapter;
    /**
     * Reused for every search: it is cleared and refilled from allVoicemails, then handed to the
     * adapter.
     */
    private List<Message> mResults = new ArrayList<>();
    /**
     * The audio download for playback. Only the latest one is kept; it is cancelled before a new
     * one starts and when the player is removed.
     */
    private GetAudioFileTask mGetVoicemailTask;
    /**
     * Full list from the last setVoicemails call. It stays null until the first load and is the
     * only source that search filters.
     */
    private List<Message> allVoicemails;

    /**
     * Toggled by dropSearch to tell whether the search bar is currently slid down.
     */
    private boolean searchVisible;
    /**
     * True while the search slide animation runs; dropSearch ignores taps during that time so the
     * two animations cannot overlap.
     */
    private boolean isAnimating;
    /**
     * True while the query is non-empty. It makes setVoicemails rerun the search instead of
     * showing the whole list.
     */
    private boolean isSearching;

    /**
     * Latest search text, kept so a reloaded list can be filtered again with the same query.
     */
    private String searchQuery = "";
    private SharedPreferences preferences;

    @BindView(R.id.voicemail_recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.emptyState)
    LinearLayout mEmptyState;
    @BindView(R.id.esText)
    TextView mEmptyStateText;
    @BindView(R.id.esIcon)
    ImageView mEmptyStateIcon;
    @BindView(R.id.voicemail_progressbar)
    ProgressBar loadingBar;
    @BindView(R.id.searchRoot)
    LinearLayout mSearchRoot;
    @BindView(R.id.searchText)
    EditText mSearchText;
    @BindView(R.id.searchIcon)
    ImageView mSearchIcon;
    @BindView(R.id.frameContent)
    FrameLayout mFrameContent;
    @BindView(R.id.player_fragment)
    FrameLayout mPlayerFrame;

    /**
     * Badge views that belong to the hosting activity, not this fragment's layout; they are
     * updated when a missed-call push arrives.
     */
    private FrameLayout notificationBadge;
    private TextView notificationBadgeCounter;

    private CustomSnackbar customSnackbar;
    /**
     * Registered in onResume and unregistered in onPause. It drives the call-voicemail snackbar.
     */
    private ConnectivityManager.NetworkCallback networkConnectivityCallback;
    private NetworkRequest connectivityNetworkRequest;
    private ConnectivityManager connectivityManager;

    /**
     * Releases the ButterKnife bindings in onDestroyView, after which the bound view fields are
     * null; that is why several methods null-check them.
     */
    private Unbinder unbinder;

    public static VoicemailOverviewFragment newInstance()
    {
        return new VoicemailOverviewFragment();
    }

    /**
     * The general receiver is registered here and unregistered in onDestroy, so it keeps running
     * while the fragment's view is gone. Its handlers therefore guard with isAdded or null checks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mContext = getActivity();

        // Looked up in the activity's view hierarchy, so the activity must already have its
        // content view set when this fragment is created.
        notificationBadge = getActivity().findViewById(R.id.notification_badge);
        notificationBadgeCounter = getActivity().findViewById(R.id.notification_badge_count);

        // A single receiver handles six actions; onReceive dispatches on the intent action.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, new IntentFilter("updateData"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, new IntentFilter("updateDataFromDatabase"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, new IntentFilter("noVoicemailsPlaying"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, new IntentFilter("contactsLoaded"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, new IntentFilter("contact118Found"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, new IntentFilter("missedCallPushReceived"));

        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // A network request with several transport types matches a network that has any one of
        // them, so either cellular or Wi-Fi fires the callback.
        connectivityNetworkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkConnectivityCallback = new ConnectivityManager.NetworkCallback()
        {
            @Override
            public void onAvailable(Network network)
            {
                // Any matching network coming up hides the call-voicemail snackbar.
                showSnackbar(false);
            }

            @Override
            public void onLost(Network network)
            {
                // Losing one network does not mean being offline, since Wi-Fi may drop while
                // cellular stays up. The snackbar is shown only when no active network remains.
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

                if (!isConnected)
                {
                    showSnackbar(true);
                }
            }
        };
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Register the broadcast receiver
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mPlayingIndexBroadcastReceiver, new IntentFilter("updatePlayingIndex"));

        // Checks the connection at once on resume, so an offline state is shown without waiting
        // for a callback.
        if (NetworkUtils.getConnectionState(mContext, false) != NetworkUtils.CONNECTION_STATE_OK)
        {
            NoConnectionBarHelper.showNoConnectionBar(getActivity());
            showSnackbar(true);
        }

        // Paired with the unregister in onPause; each resume registers the callback once.
        connectivityManager.registerNetworkCallback(connectivityNetworkRequest, networkConnectivityCallback);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Unregister receiver
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPlayingIndexBroadcastReceiver);

        // Leaving the screen stops playback; false is passed on to the player's stop call as its
        // output-fragment fade flag.
        stopPlayback(false);
        NoConnectionBarHelper.hideNoConnectionBar(getActivity());

        connectivityManager.unregisterNetworkCallback(networkConnectivityCallback);
    }

    @Override
    public void onDestroy()
    {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.voicemail_overview_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.settings:
                getActivity().startActivity(new Intent(getActivity(), VoicemailSettingsActivity.class));
                return true;
            case R.id.action_search:
                // The search action toggles the search bar open or closed.
                dropSearch();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.voicemail_overview_fragment_layout,
                container,
                false // Not attached to root - the activity/container will do this
        );
        // Binding must happen before any bound view is used below, since every field marked with
        // BindView is null until then.
        unbinder = ButterKnife.bind(this, view);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // The adapter gets the empty-state and swipe views as well as both click listeners, so it
        // can react to list changes itself.
        mAdapter = new VoicemailAdapter(mContext, mEmptyState, mSwipeLayout, mMoreButtonClickListener, mOnItemClickListener);
        recyclerView.setAdapter(mAdapter);

        // Pull-to-refresh asks the server only. The spinner is cleared later by DatabaseLoader
        // after the data is stored, or by the error paths in getVoicemailMessages.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                getVoicemailMessages();
            }
        });
        mSwipeLayout.setColorSchemeResources(R.color.color_accent, R.color.color_primary, R.color.color_primary_dark);

        mSearchText.setHint(R.string.search_voicemails);
        mSearchText.addTextChangedListener(mTextWatcher);
        // Tapping into the search field stops and closes the player.
        mSearchText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                removePlayer();
            }
        });

        // The search bar is made visible here; its on-screen position is set by the translationY
        // animations in dropSearchView and hideSearchView.
        mSearchRoot.setVisibility(View.VISIBLE);

        // Set empty state
        mEmptyStateText.setText(R.string.no_messages);
        mEmptyStateIcon.setImageResource(R.drawable.ic_vector_vvm_empty_state);

        // The loading bar is shown and the empty state hidden until the first list arrives, so an
        // empty state does not flash during loading.
        showLoading(true);
        mEmptyState.setVisibility(View.GONE);

        // Add fragments
        getChildFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.player_fragment, VoicemailPlayerFragment.newInstance(), PLAYER_TAG)
                .replace(R.id.output_fragment, new AudioOutputFragment(), OUTPUT_TAG)
                .commit();


        //load from database and download voicemails from server.
        loadFromDatabaseAndDownloadVoicemails(false);
       

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Releases the view bindings created in onCreateView.
        unbinder.unbind();
    }

    private void showLoading(boolean show)
    {
        // Guarded because this runs from async callbacks that can arrive after the view bindings
        // are released.
        if (loadingBar != null)
        {
            if (show)
            {
                loadingBar.setVisibility(View.VISIBLE);
            }
            else
            {
                loadingBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each query word must match the message (AND), and one word matches when any name word starts
     * with it or the number contains it (OR). Example: query "jo sm" against "John Smith" splits
     * into "jo" and "sm". "jo" matches the prefix of "john" and "sm" matches "smith", so the
     * message is kept. A query of "612" keeps any message whose number contains 612.
     */
    private void search(String query)
    {
        // An empty query clears isSearching. The empty string then splits into [""], which every
        // name word starts with, so every message matches and the whole list comes back.
        isSearching = !query.isEmpty();

        String lowerCaseQuery = query.toLowerCase();
        lowerCaseQuery = lowerCaseQuery.replace("\\s+", " ");
        String[] queryWords = lowerCaseQuery.split(" ");
        mResults.clear();

        // With no loaded list, mResults stays empty and the adapter receives an empty list.
        if (allVoicemails == null || allVoicemails.size() == 0)
        {
            // There are no voicemails! Do nothing.
        }
        else
        {
            for (Message vmMessage : allVoicemails)
            {
                boolean matches = false;
                String lowerCaseName = vmMessage.getContactName(mContext).toLowerCase();
                String[] nameWords = lowerCaseName.split(" ");

                PhoneNumber fromNumber = vmMessage.getFromNumber();
                // A withheld number is replaced by an empty string, so such a message can match
                // only by name, apart from an empty query word.
                String phoneWithoutPrefix = fromNumber.getNumberWithCountryCode();
                if (fromNumber.isWithheldNumber())
                {
                    phoneWithoutPrefix = "";
                }

                for (String queryWord : queryWords)
                {
                    // The flag is reset for each query word, so after the loop it reflects whether
                    // the last query word checked found a match.
                    matches = false;
                    // The number check sits inside this loop, but splitting a name always yields
                    // at least one element, so it runs at least once.
                    for (String nameWord : nameWords)
                    {
                        if (nameWord.startsWith(queryWord) || phoneWithoutPrefix.contains(queryWord))
                        {
                            matches = true;
                            break;
                        }
                    }
                    if (!matches)
                    {
                        // If one query word doesn't match one of the num words,
                        // don't bother checking the rest of the words.
                        break;
                    }
                }

                if (matches)
                {
                    mResults.add(vmMessage);
                }
            }
        }

        //set result to adapter
        mAdapter.setItems(mResults);
    }

    private void stopPlayback(boolean fadeOutOutputFragment)
    {
        // Clearing the playing file first means that when the rows are redrawn below, none of them
        // shows as playing.
        AudioPlayerManager.getInstance(mContext).setAudioFileCurrentlyPlaying(null);

        VoicemailPlayerFragment playerFragment = (VoicemailPlayerFragment) getChildFragmentManager().findFragmentByTag(PLAYER_TAG);
        if (playerFragment != null)
        {
            // The boolean is forwarded to the player's stop call, which the item-click handler
            // uses to fade out the output fragment only when the tapped item was the one playing.
            playerFragment.stop(fadeOutOutputFragment);
        }
        // Every row is redrawn because the row that showed as playing is not tracked here.
        mAdapter.notifyDataSetChanged();
    }

    private void playVoicemail(int position)
    {
        VoicemailPlayerFragment playerFragment = (VoicemailPlayerFragment) getChildFragmentManager().findFragmentByTag(PLAYER_TAG);
        // Resolves the adapter position to its message and hands it to the overload that starts
        // loading the audio.
        playVoicemail(mContext, mAdapter.getItem(position));
    }


    private void requestWritePermission()
    {
        // Uses the fragment's own requestPermissions with the request code declared above.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
    }

    private void changeVoicemailState(final Message message)
    {
        // No previous state is known here, so a failure reverts by toggling between "archived" and
        // "checked".
        changeVoicemailState(message, null);
    }

    private void changeVoicemailState(final Message message, final String previousState)
    {
        // The caller must already have applied the new state to the message. These callbacks only
        // undo that local change when the server rejects it or cannot be reached.
        VoicemailManager.getInstance(mContext).changeVoicemailState(message, new VoicemailManager.OnChangeVoicemailsStateListener()
        {
            @Override
            public void onSuccessfulResponse()
            {
                // Voicemail state change successful.
            }

            @Override
            public void onUnsuccessfulResponse()
            {
                // The server rejected the change, revert the local state
                int messagePositionNow = mAdapter.getPositionForItemId(message.getId());
                // The position is looked up again by id because the list may have been reloaded or
                // reordered while the request was in flight. If the message is no longer there,
                // nothing is reverted.
                Message messageNow = mAdapter.getItem(messagePositionNow);
                if (messageNow == null)
                {
                    return;
                }

                // A known previous state is restored as is. Otherwise any state other than
                // "archived" is reverted to "archived", which assumes the change that failed was
                // archived to checked or the reverse.
                if (previousState != null)
                {
                    messageNow.setState(previousState);
                }
                else if (messageNow.getState().equals("archived"))
                {
                    messageNow.setState("checked");
                }
                else
                {
                    messageNow.setState("archived");
                }
                // Only the changed row is redrawn after the revert.
                mAdapter.notifyItemChanged(messagePositionNow);
            }

            @Override
            public void onFailure()
            {
                // The changes could not even be sent to the server
                // Revert the change as the server hasn't even been notified

                NoConnectionBarHelper.showNoConnectionBar(getActivity());

                // Same revert as for a rejected change, after showing the no-connection bar.
                // Example: lock set the state to "archived", the send fails, so the state becomes
                // "checked" again.
                int messagePositionNow = mAdapter.getPositionForItemId(message.getId());
                Message messageNow = mAdapter.getItem(messagePositionNow);
                if (messageNow == null)
                {
                    return;
                }

                if (previousState != null)
                {
                    messageNow.setState(previousState);
                }
                else if (messageNow.getState().equals("archived"))
                {
                    messageNow.setState("checked");
                }
                else
                {
                    messageNow.setState("archived");
                }
                mAdapter.notifyItemChanged(messagePositionNow);
            }
        });
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            AppUtils.log(this, "onReceive() intent: " + intent.getAction());

            // Actions are compared case-insensitively. "updateData" fetches from the server only
            // if the fragment is still attached.
            if (intent.getAction().equalsIgnoreCase("updateData"))
            {
                if (!isAdded())
                {
                    return;
                }
                getVoicemailMessages();
            } else if (intent.getAction().equalsIgnoreCase("noVoicemailsPlaying"))
            {
                // Clears the playing file so no row shows as playing the next time the adapter
                // redraws.
                AudioPlayerManager.getInstance(context).setAudioFileCurrentlyPlaying(null);

            } else if (intent.getAction().equalsIgnoreCase("contactsLoaded"))
            {
                // A finished contacts load or an outside database change rereads the database. The
                // false flag leaves the loading spinner alone when the list turns out empty.
                loadFromDatabase(false);
            } else if (intent.getAction().equalsIgnoreCase("contact118Found"))
            {
                String phoneNumber = intent.getStringExtra("contact118");
                // Fetches the cached 118 result for the number in the extra and attaches it to
                // every loaded message from that number. Nothing is attached when the cache has no
                // contact or the contact has no number.
                Contact contact118 = Lookup118Manager.getInstance(mContext).getCached118AsContact(new PhoneNumber(phoneNumber));
                List<Message> mAllVoicemailsCurrentlyLoaded = mAdapter.getItems();
                for (Message voicemailMessage : mAllVoicemailsCurrentlyLoaded)
                {
                    if (contact118 != null && contact118.getNumber() != null && voicemailMessage.getFromNumber().equalsNumber(contact118.getNumber()))
                    {
                        voicemailMessage.setContact(contact118);
                    }
                }
            } else if (intent.getAction().equalsIgnoreCase("updateDataFromDatabase"))
            {
                loadFromDatabase(false);
            } else if (intent.getAction().equalsIgnoreCase("missedCallPushReceived"))
            {
                // Update badge
                int amount = BaseApplication.getNotificationsDatabase().getUnreadMissedCallNotifications();
                // The badge count is read from the notifications database rather than from the
                // broadcast.
                NotificationBadgeHelper.setCount(notificationBadgeCounter, notificationBadge, amount);
            }
        }
    };

    private BroadcastReceiver mPlayingIndexBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Reached while resumed, but the fragment can still be detached, and the adapter and
            // views must not be touched then.
            if (!isAdded())
            {
                return;
            }

            String playingMessageID = AudioPlayerManager.getInstance(mContext).getCurrentlyPlayingId();
            // A negative position means the playing message is not in the adapter's current list,
            // for example when a search has filtered it out; the scroll and mark-checked steps are
            // then skipped.
            int positionToMoveTo = mAdapter.getPositionForItemId(playingMessageID);

            // Scroll to the item to play
            if (positionToMoveTo >= 0)
            {
                if (recyclerView != null)
                {
                    recyclerView.smoothScrollToPosition(positionToMoveTo);

                    Message correctMessage = mAdapter.getItem(positionToMoveTo);

                    // Mark the message as checked
                    if (correctMessage.getState().equalsIgnoreCase("new"))
                    {
                        // A "new" message becomes "checked" locally first. Passing "new" as the
                        // previous state lets a failed send restore exactly that state.
                        correctMessage.setState("checked");
                        changeVoicemailState(correctMessage, "new");
                    }
                }
            }

            // The whole list is redrawn so the playing marker moves to the new row even when no
            // scroll happened.
            mAdapter.notifyDataSetChanged();
        }
    };

    private void getVoicemailMessages()
    {
        // A null recycler view means no view is bound, either before onCreateView or after
        // onDestroyView, so no request is sent.
        if (recyclerView == null)
        {
            return;
        }

        AppUtils.log(this, "getMessages()");

        // Trigger request
        BackendApi.getInstance().getMessages().enqueue(new Callback<MessagesResponse>()
        {
            @Override
            public void onResponse(Call<MessagesResponse> call, Response<MessagesResponse> response)
            {
                // The version check runs on every response before the status is checked.
                APIResponse.checkVersion(response, mContext);

                // Check response status
                if (response.isSuccessful())
                {
                    List<Message> newMessages = response.body().getMessages();

                    // The server list is stored before the attachment check, so the database is
                    // updated even if the fragment has gone. Storing then triggers
                    // loadFromDatabase(true), which shows the list.
                    addToDatabase(newMessages);
                    if (!isAdded() || mContext == null)
                    {
                        return;
                    }

                    AppUtils.log(this, "getMessages() success");

                    // The empty state is shown only for an empty list that is not null; a null
                    // list hides it.
                    if (newMessages != null && newMessages.size() <= 0)
                    {
                        mEmptyState.setVisibility(View.VISIBLE);
                    } else
                    {
                        mEmptyState.setVisibility(View.GONE);
                    }
                } else
                {
                    // On an error status the response is handed to the shared status handler, and
                    // both spinners are stopped since no database reload follows.
                    APIResponse.handleStatusCodes(mContext, response);

                    if (mSwipeLayout != null)
                    {
                        mSwipeLayout.setRefreshing(false);
                    }
                    showLoading(false);
                }
            }

            @Override
            public void onFailure(Call<MessagesResponse> call, Throwable t)
            {
                AppUtils.log(this, t.getMessage());
                if (mSwipeLayout != null)
                {
                    mSwipeLayout.setRefreshing(false);
                }
                showLoading(false);
                // A transport failure stops both spinners and shows the no-connection bar; the
                // list on screen stays as it was.
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        });
    }

    private void addToDatabase(List<Message> newMessages)
    {
        // After the manager finishes writing, the database is reread with afterAdding true, so the
        // loading indicators are cleared even when the stored list is empty.
        VoicemailManager.getInstance(mContext).addMessagesToDatabase(newMessages, new VoicemailManager.OnAddMessagesListener()
        {
            @Override
            public void onFinish()
            {
                VoicemailOverviewFragment.this.loadFromDatabase(true);
            }
        });
    }

    private void loadFromDatabaseAndDownloadVoicemails(boolean afterAddingToDatabase)
    {
        // If the manager already holds a list, it is shown at once and the server is asked for
        // updates. Otherwise the database is read in the background first.
        List<Message> loadedVoicemailsIntoCache = VoicemailManager.getInstance(mContext).getCachedVoicemailList();
        if (loadedVoicemailsIntoCache != null)
        {
            setVoicemails(loadedVoicemailsIntoCache);

            getVoicemailMessages();
        } else
        {
            new DatabaseLoader(afterAddingToDatabase, new VoicemailListLoadedListener()
            {
                @Override
                public void onVoicemailsLoaded()
                {
                    // Both outcomes fetch from the server, so the fetch starts only after the
                    // database list, with contacts attached, has been set.
                    getVoicemailMessages();
                }

                @Override public void onNoVoiceMailsLoaded()
                {
                    getVoicemailMessages();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Reads the current number's voicemails off the main thread and counts the new ones. Back on
     * the main thread it sets the launcher badge, attaches contacts through loadContacts and
     * clears the spinners when appropriate. The listener chooses what follows, either a server
     * fetch or an empty-state toggle.
     */
    private class DatabaseLoader extends AsyncTask<Void, Void, List<Message>>
    {
        private boolean afterAdding;
        private VoicemailListLoadedListener listener;

        public DatabaseLoader(boolean afterAdding, VoicemailListLoadedListener listener)
        {
            AppUtils.log(this, "loadFromDatabase()");
            this.afterAdding = afterAdding;
            this.listener = listener;
        }

        @Override
        protected List<Message> doInBackground(Void... voids)
        {
            // Only messages for the number that PhoneNumberManager reports as current are read.
            List<Message> list = BaseApplication.getVoicemailsDatabase().getVoicemails(PhoneNumberManager.getInstance(mContext).getCurrentNumber());

            // Counts messages in state "new". Example: five messages, two of them "new", store 2
            // under "new_messages", and the launcher badge then shows 2.
            int newMessages = 0;

            for (Message message : list)
            {
                if (message.getState().equals("new"))
                {
                    newMessages++;
                }
            }

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = sharedPref.edit();
            // apply updates the in-memory preferences at once, so the read in onPostExecute
            // already sees the new count.
            editor.putInt("new_messages", newMessages).apply();

            return list;
        }

        @Override
        protected void onPostExecute(List<Message> list)
        {
            AppUtils.log(this, "loadFromDatabase() finished");
            try
            {
                // On the first load ever, the database list is shown before contacts are attached
                // so the screen fills at once. Later loads wait for loadContacts.
                if (preferences.getBoolean("first_voicemail_load", true))
                {
                    // On the very first load show the database contents right away
                    setVoicemails(list);
                    preferences.edit().putBoolean("first_voicemail_load", false).apply();
                }
                // Contacts are attached and the list is set again. The listener then learns
                // whether the list is empty.
                loadContacts(list, listener);

                int unreadVoicemails = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("new_messages", 0);
                LauncherBadgeHelper.setBadge(unreadVoicemails);

                // The spinners stop only when there is something to show or after server data was
                // stored. An empty database on first launch keeps the spinner until the server
                // answer has been written.
                if (list.size() > 0 || afterAdding)
                {
                    showLoading(false);
                    mSwipeLayout.setRefreshing(false);
                }
            } catch (NullPointerException e)
            {
                AppUtils.log(this, e.getMessage());
            }
        }
    }

    private void loadFromDatabase(boolean afterAddingToDatabase)
    {
        // Rereads the database without a server fetch afterwards. The listener only toggles the
        // empty-state view, checking it for null since the view may already be unbound.
        new DatabaseLoader(afterAddingToDatabase, new VoicemailListLoadedListener()
        {
            @Override
            public void onVoicemailsLoaded()
            {
                if (mEmptyState != null)
                {
                    mEmptyState.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNoVoiceMailsLoaded()
            {
                if (mEmptyState != null)
                {
                    mEmptyState.setVisibility(View.VISIBLE);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClosePlayer()
    {
        // Changes the existing layout params object in place. The swipe layout must sit in a
        // RelativeLayout or the cast fails.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSwipeLayout.getLayoutParams();
        params.removeRule(RelativeLayout.ABOVE);
    }

    @Override
    public void onOpenPlayer()
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSwipeLayout.getLayoutParams();
        // While the player is open, the list is laid out above the player frame so the player does
        // not cover the last rows.
        params.addRule(RelativeLayout.ABOVE, R.id.player_fragment);
    }

    /**
     * @param messages messages need to be shown according to the state
     */
    private void setVoicemails(List<Message> messages)
    {
        // The full list is always stored. While a query is active the filter is applied again, so
        // a reload does not bring back messages that the search hides.
        this.allVoicemails = messages;
        if (!isSearching)
        {
            mAdapter.setItems(messages);
        }
        else
        {
            search(searchQuery);
        }
        // The spinner is hidden only for a non-empty list; for an empty list DatabaseLoader or the
        // server callbacks decide.
        if (messages != null && !messages.isEmpty())
        {
            showLoading(false);
        }
    }

    private void loadContacts(List<Message> vmMessages, VoicemailListLoadedListener listener)
    {
        // The manager attaches contact details to the messages and returns them in onFinish. That
        // list replaces the shown one before the listener runs.
        VoicemailManager.getInstance(mContext).addContactsToMessages(vmMessages, true, new VoicemailManager.OnLoadMessagesListener()
        {
            @Override
            public void onFinish(List<Message> messagesWithNameAdded)
            {
                setVoicemails(messagesWithNameAdded);

                // A null list or a list of size zero counts as empty.
                if (messagesWithNameAdded == null || messagesWithNameAdded.size() <= 0)
                {
                    listener.onNoVoiceMailsLoaded();
                } else
                {
                    listener.onVoicemailsLoaded();
                }
            }
        });
    }

    private SimpleTextWatcher mTextWatcher = new SimpleTextWatcher()
    {
        @Override
        public void afterTextChanged(Editable s)
        {
            // Every edit saves the text and reruns the whole search.
            searchQuery = s.toString();
            search(searchQuery);
        }
    };

    private View.OnClickListener mOnItemClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Get selected item
            int position = recyclerView.getChildLayoutPosition(view);
            // NO_POSITION is returned when the tapped view is not laid out at a known position,
            // and the tap is then ignored.
            if (position != RecyclerView.NO_POSITION)
            {
                ViewUtils.hideSoftKeyboard(getActivity());

                boolean playingNow = false;
                String currentlyPlayingMessageId = AudioPlayerManager.getInstance(mContext).getCurrentlyPlayingId();
                // Whatever is playing is stopped first. The output fragment fades only when the
                // tapped row is the one playing, so the player stays visible while switching to
                // another message.
                if (!TextUtils.isEmpty(currentlyPlayingMessageId))
                {
                    playingNow = currentlyPlayingMessageId.equals(mAdapter.getItem(position).getId());
                    stopPlayback(playingNow);
                }

                // Tapping the playing row just stops it. Example: A is playing; tapping A stops A
                // and returns, while tapping B stops A and then plays B. With nothing playing the
                // id is empty or null, equalsIgnoreCase is false, and the message plays.
                if (mAdapter.getItem(position).getId().equalsIgnoreCase(currentlyPlayingMessageId))
                {
                    // Already playing this voice mail
                    return;
                }

                playVoicemail(mContext, mAdapter.getItem(position));
            }
        }
    };

    private RecyclerMoreClickListener mMoreButtonClickListener = new RecyclerMoreClickListener()
    {
        @Override
        public void recyclerMoreViewListClicked(View view, final int position, Object item)
        {
            ViewUtils.hideSoftKeyboard(getActivity());
            if (position != RecyclerView.NO_POSITION)
            {
                // Builds the per-row menu each time, adjusted to the message's state before it is
                // shown.
                PopupMenu popupMenu = new PopupMenu(mContext, view);
                popupMenu.inflate(R.menu.more_button_menu_vvm);
                final Message message = (Message) item;

                // Archived messages get the unlock title and no delete entry.
                if(message.getState().equals("archived"))
                {
                    popupMenu.getMenu().findItem(R.id.lock).setTitle(R.string.unlock_message);
                    popupMenu.getMenu().removeItem(R.id.delete);
                }
                // Withheld numbers have no profile to open, so that entry is hidden.
                if (message.getFromNumber().isWithheldNumber())
                {
                    popupMenu.getMenu().findItem(R.id.show_profile).setVisible(false);
                }

                popupMenu.setOnMenuItemClickListener(menuItem ->
                {
                    switch (menuItem.getItemId())
                    {
                        case R.id.share:
                            // From Marshmallow on, sharing needs the write-files permission; below
                            // that version the message is shared directly.
                            if (SystemUtils.versionEqualOrAboveMarshmallow())
                            {
                                if (PermissionManager.getInstance(mContext).hasPermission(PermissionManager.PermissionEnum.WRITE_FILES))
                                {
                                    onVoicemailSharedListener.onItemShared(message);
                                } else
                                {
                                    ToastUtils.showToast(mContext.getString(R.string.write_external_needed));
                                }
                            } else
                            {
                                onVoicemailSharedListener.onItemShared(message);
                            }
                            break;
                        case R.id.show_profile:
                            Intent profileIntent = new Intent(mContext, ShowProfileActivity.class);
                            // The profile screen receives the number in its country-code form.
                            profileIntent.putExtra("number", message.getFromNumber().getNumberWithCountryCode());
                            mContext.startActivity(profileIntent);
                            break;
                        case R.id.delete:
                            onVoicemailDeletedListener.onItemRemoved(position, message);
                            break;
                        case R.id.lock:
                            // The lock entry toggles: archived messages are unlocked, and all
                            // others are locked.
                            if(message.getState().equals("archived"))
                                onVoicemailUpdatedListener.onVoicemailUnlocked(position);
                            else
                                onVoicemailUpdatedListener.onVoicemailLocked(position);
                            break;
                    }
                    return true;
                });
                popupMenu.show();

                // The write permission is requested as soon as the menu opens, before the user
                // picks share, whenever it is not granted.
                int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                {
                    requestWritePermission();
                }
            }
        }
    };

    private OnItemRemovedListener onVoicemailDeletedListener = new OnItemRemovedListener()
    {
        @Override
        public void onItemRemoved(int position, Message msg)
        {
            // Deletion needs a connection. Offline, only the no-connection bar appears and the row
            // stays in place.
            if (NetworkUtils.getConnectionState(mContext, false) == NetworkUtils.CONNECTION_STATE_OK)
            {
                // The row is removed locally, and the deleted-message snackbar gets this fragment
                // and the message.
                mAdapter.removeItem(position);
                SnackbarUtils.showVoicemailDeletedSnackbar(mContext, VoicemailOverviewFragment.this, msg);
            } else
            {
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        }
    };

    private OnItemUpdatedListener onVoicemailUpdatedListener = new OnItemUpdatedListener() {
        @Override
        public void onVoicemailLocked(int position)
        {
            // Locking needs a connection. The message becomes "archived" locally and its row is
            // redrawn before the change is sent, and changeVoicemailState reverts it if the send
            // fails.
            if (NetworkUtils.getConnectionState(mContext, false) == NetworkUtils.CONNECTION_STATE_OK)
            {

                Message voicemailMessage = mAdapter.getItem(position);
                if(voicemailMessage != null)
                    voicemailMessage.setState("archived");
                mAdapter.notifyItemChanged(position);
                changeVoicemailState(voicemailMessage);
            } else
            {
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        }
        @Override
        public void onVoicemailUnlocked(int position)
        {

            // Unlocking mirrors locking but sets "checked".
            if (NetworkUtils.getConnectionState(mContext, false) == NetworkUtils.CONNECTION_STATE_OK)
            {
                Message voicemailMessage = mAdapter.getItem(position);
                if(voicemailMessage != null)
                    voicemailMessage.setState("checked");
                mAdapter.notifyItemChanged(position);
                changeVoicemailState(voicemailMessage);
            } else
            {
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        }
    };

    private OnItemSharedListener onVoicemailSharedListener = new OnItemSharedListener()
    {

        @Override
        public void onItemShared(Message messageToShare)
        {
            // Sharing needs a connection. The audio is fetched first, behind a loading dialog, and
            // the share intent opens only after it arrives.
            if (NetworkUtils.getConnectionState(mContext, false) == NetworkUtils.CONNECTION_STATE_OK)
            {
                Dialog loadingDialog = LoadingDialogHelper.createLoaderDialog(mContext);

                // Fetch the audio file before opening the share intent
                GetAudioFileTask shareTask = new GetAudioFileTask(mContext, messageToShare.getId(), new AudioLoadListener()
                {
                    @Override
                    public void onSuccess(int duration)
                    {
                        // Each callback returns early if the fragment is detached, so no toast or
                        // dialog call touches a gone fragment.
                        if (!isAdded())
                        {
                            return;
                        }
                        // A failed attempt to start the share intent falls back to the generic
                        // error toast.
                        if (!IntentUtils.startShareAudioFileIntent(mContext, messageToShare))
                        {
                            Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                        }
                        loadingDialog.dismiss();
                    }

                    @Override public void onError()
                    {
                        if (!isAdded())
                        {
                            return;
                        }
                        Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                        loadingDialog.dismiss();
                    }

                    @Override public void onNetworkError()
                    {
                        if (!isAdded())
                        {
                            return;
                        }

                        NoConnectionBarHelper.showNoConnectionBar(getActivity());
                        loadingDialog.dismiss();
                    }

                    @Override public void onNoAuth()
                    {
                        if (!isAdded())
                        {
                            return;
                        }

                        loadingDialog.dismiss();

                        // Forget the current auth token
                        BaseApplication.getAuthTokensDatabase().deleteAuthToken(BaseApplication.getAuthTokenForCurrentNumber());

                        BaseApplication.logOut(true, true,false);
                    }
                });

                // Cancelling the loading dialog cancels the audio fetch as well.
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override public void onCancel(DialogInterface dialogInterface)
                    {
                        shareTask.cancel(true);
                    }
                });
                loadingDialog.show();
                // execute() runs on AsyncTask's serial executor, unlike the playback download,
                // which uses the thread pool.
                shareTask.execute();
            }else
            {
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        }
    };


    private void playVoicemailFile(Context context, Message selectedMessage, VoicemailPlayerFragment playerFragment)
    {
        // Stop any current ones
        if (mGetVoicemailTask != null)
        {
            mGetVoicemailTask.cancel(true);
        }

        // The task fetches the message's audio and reports through one of four callbacks; each one
        // clears the preparing state or hands the message to the player.
        mGetVoicemailTask = new GetAudioFileTask(context, selectedMessage.getId(), new AudioLoadListener()
        {
            @Override public void onSuccess(int duration)
            {
                // The audio arrived, so the connection works and the call-voicemail snackbar is
                // hidden.
                showSnackbar(false);
                // Audio file loaded.
                AudioPlayerManager.getInstance(mContext).setAudioFilePreparing(null);

                if (playerFragment != null)
                {
                    try
                    {
                        // A NullPointerException thrown while starting playback is logged rather
                        // than passed on.
                        playerFragment.play(selectedMessage);
                    } catch (NullPointerException npe)
                    {
                        AppUtils.log(this, "NullPointerException Thrown");
                    }
                }
            }

            @Override public void onError()
            {
                Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                handleLoadingError(playerFragment);
            }

            @Override public void onNetworkError()
            {
                // A network error shows both the no-connection bar and the call-voicemail
                // snackbar, then closes the player.
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
                showSnackbar(true);
                handleLoadingError(playerFragment);
            }

            @Override public void onNoAuth()
            {
                // The player is closed first. The current token is then deleted and the app logs
                // out.
                handleLoadingError(playerFragment);

                // Forget the current auth token
                BaseApplication.getAuthTokensDatabase().deleteAuthToken(BaseApplication.getAuthTokenForCurrentNumber());

                BaseApplication.logOut(true, true,false);
            }
        });
        mGetVoicemailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * @param context used to play voicemail on, can NOT be null
     * @param message message will be played, can be null
     */
    private void playVoicemail(Context context, Message message)
    {
        // A message already being prepared is not loaded again, so repeated taps start no
        // duplicate downloads.
        AudioPlayerManager audioPlayer = AudioPlayerManager.getInstance(mContext);
        String currentlyPreparingMessageID = audioPlayer.getCurrentlyPreparingId();

        if (message == null || message.getId().equals(currentlyPreparingMessageID))
        {
            return;
        }

        VoicemailPlayerFragment playerFragment = (VoicemailPlayerFragment) getChildFragmentManager().findFragmentByTag(PLAYER_TAG);
        if (playerFragment != null)
        {
            // The player shows its loading state for this message while the audio downloads.
            playerFragment.showLoading(message);
        }
        playVoicemailFile(context, message, playerFragment);
        // Marked as preparing after the task starts. The task's callbacks run later on the main
        // thread, so this mark is always set before onSuccess or an error clears it.
        audioPlayer.setAudioFilePreparing(message);
    }

    private void handleLoadingError(VoicemailPlayerFragment playerFragment)
    {
        // Does nothing once the fragment is detached. Otherwise it hides the loader and the player
        // and clears the preparing state.
        if (!isAdded())
        {
            return;
        }
        if (playerFragment != null)
        {
            playerFragment.hideLoading();
            playerFragment.hidePlayer(true);
        }

        AudioPlayerManager.getInstance(mContext).setAudioFilePreparing(null);
    }

    /**
     * Called after a database load once contacts are attached; the method called depends on
     * whether the list is empty.
     */
    public interface VoicemailListLoadedListener
    {
        void onVoicemailsLoaded();

        void onNoVoiceMailsLoaded();
    }

    public void dropSearch()
    {
        // Taps during the slide animation are ignored so the open and closed states cannot get out
        // of step.
        if (isAnimating)
        {
            return;
        }
        // The audio output fragment is dismissed on every toggle, before the search bar moves.
        AudioOutputFragment fragment = (AudioOutputFragment) getChildFragmentManager().findFragmentByTag(OUTPUT_TAG);
        fragment.dismiss();

        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!searchVisible)
        {
            searchVisible = true;

            // Opening the search stops the player, slides the bar down and focuses the field with
            // the keyboard shown.
            removePlayer();
            dropSearchView();

            mSearchText.requestFocus();
            inputMethodManager.showSoftInput(mSearchText, 0);

        } else
        {
            searchVisible = false;
            hideSearchView();

            // Clearing the text triggers the watcher, which searches for the empty string and so
            // shows the full list and clears isSearching. The text is reset only when it is
            // non-empty, which avoids an extra search.
            if (mSearchText.getText().toString().length() > 0)
            {
                mSearchText.setText("");
            }

            mSearchText.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
        }
    }

    private void hideSearchView()
    {
        isAnimating = true;

        // Both the search bar and the list slide from one bar height down back to zero over 500
        // ms. isAnimating stays true until the set ends.
        ObjectAnimator move = ObjectAnimator.ofFloat(mSearchRoot, "translationY", mSearchRoot.getHeight(), 0);
        move.setDuration(500);

        ObjectAnimator move2 = ObjectAnimator.ofFloat(mSwipeLayout, "translationY", mSearchRoot.getHeight(), 0);
        move2.setDuration(500);

        AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                isAnimating = false;
            }
        });
        set.play(move).with(move2);

        set.start();
    }


    private void dropSearchView()
    {
        isAnimating = true;
        // The reverse of hideSearchView: both views move from zero down by the bar's height, so
        // the list makes room for the bar.
        ObjectAnimator move = ObjectAnimator.ofFloat(mSearchRoot, "translationY", 0, mSearchRoot.getHeight());
        move.setDuration(500);

        ObjectAnimator move2 = ObjectAnimator.ofFloat(mSwipeLayout, "translationY", 0, mSearchRoot.getHeight());
        move2.setDuration(500);

        AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                isAnimating = false;
            }
        });
        set.play(move2).with(move);

        set.start();
    }

    private void removePlayer()
    {
        // Stops the player with the fade flag set and cancels any audio download still running.
        VoicemailPlayerFragment playerFragment = (VoicemailPlayerFragment) getChildFragmentManager().findFragmentByTag(PLAYER_TAG);
        if (playerFragment != null)
        {
            playerFragment.stop(true);
        }

        if (mGetVoicemailTask != null)
        {
            mGetVoicemailTask.cancel(true);
        }
    }

    
    private void askAndCallIvr()
    {
        // The configured voicemail number is parsed and dialled in its plus-prefixed international
        // form; a toast appears if no dialer app can handle it.
        String ivrNumber = getString(R.string.clean_ivr_number);
        PhoneNumber parsedNumber = new PhoneNumber(ivrNumber);

        boolean success = IntentUtils.startDialerIntent(mContext, parsedNumber.getNumberWithCountryCodeAndPlus());
        if (!success)
        {
            ToastUtils.showToast(R.string.noPhoneApp);
        }
    }

    private void createSnackbar()
    {
        // An indefinite snackbar on the content frame that shows the voicemail number; tapping it
        // dials that number.
        customSnackbar = CustomSnackbar.make(mFrameContent, CustomSnackbar.LENGTH_INDEFINITE)
                                       .setText(getString(R.string.call_voicemail_at, getString(R.string.clean_ivr_number)))
                                       .setIcon(R.drawable.ic_vector_call_voicemail)
                                       .setOnClickListener(v -> askAndCallIvr());
    }

    /**
     * Shows or hides the call-voicemail snackbar. Nothing is shown while connected, but a dismiss
     * call always runs.
     */
    public void showSnackbar(boolean show)
    {
        // Network callbacks can arrive after the fragment is detached, so nothing is done then.
        if (!isAdded())
        {
            return;
        }
        if (show && NetworkUtils.getConnectionState(mContext, false) == NetworkUtils.CONNECTION_STATE_OK)
        {
            return;
        }
        if (show)
        {
            // A new snackbar is built only when none is showing, so repeated offline signals do
            // not stack several of them.
            if (customSnackbar == null || !customSnackbar.isShown())
            {
                createSnackbar();
                customSnackbar.show();
            }
        }else
        {
            // Hiding dismisses the last snackbar built, if there is one.
            if(customSnackbar != null)
            {
                customSnackbar.dismiss();
            }

        }
    }
}

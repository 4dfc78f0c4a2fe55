/*
 * Shows the user's recorded conversations in a list, with a search bar and a switch that turns
 * conversation recording on or off on the server. On creation it shows any cached conversations
 * from ConversationManager and loads the stored ones from the database. Once that load finishes,
 * it starts a server fetch. Local broadcasts for loaded contacts or downloaded conversations start
 * another database load. The remoteLoading and localLoading flags, together with the manager's
 * first-download state, decide whether the refresh spinner shows. The switch state is kept in the
 * "conversationsStatus" preference, which fills in the switch before the server answers.
 */
package com.calranor.storage.activities.recordings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calranor.dashboard.utils.SimpleTextWatcher;
import com.calranor.managers.ConversationManager;
import com.calranor.storage.api.CallRecordingSettings;
import com.calranor.storage.api.Conversation;
import com.calranor.uihelpers.NoConnectionBarHelper;
import com.calranor.vvm.R;

import java.util.ArrayList;
import java.util.List;

public class ConversationsFragment extends Fragment {

    /**
     * Holds the full list from the most recent database load, and search always filters this list,
     * while the adapter may show a filtered subset or the manager's cache. It stays null until the
     * first database load finishes, and until then search returns an empty list.
     */
    private List<Conversation> conversations;
    private ConversationAdapter mAdapter;
    /**
     * Request code used when opening a single conversation; when that screen returns with this
     * code, the list is fetched from the server again.
     */
    public static final int CONVERSATIONS_ACTIVITY_RESULT = 12;
    private Unbinder unbinder;
    private SharedPreferences preferences;

    @BindView(R.id.conversations_recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.swipe_container)
    SwipeRefreshLayout mSwipeLayout;

    @BindView(R.id.searchRoot)
    LinearLayout mSearchRoot;

    @BindView(R.id.searchIcon)
    ImageView mSearchIcon;

    @BindView(R.id.searchText)
    EditText mSearchText;

    @BindView(R.id.conversationsSettingsRoot)
    View settingsRoot;

    @BindView(R.id.on_off_text)
    TextView onOffText;

    @BindView(R.id.on_off_switch)
    SwitchCompat onOffSwitch;

    @BindView(R.id.emptyState)
    LinearLayout mEmptyState;

    @BindView(R.id.esIcon)
    ImageView mEmptyIcon;

    @BindView(R.id.esText)
    TextView mEsText;

    private Context mContext;
    /**
     * Set while a search bar animation runs, so taps on the search action are ignored until the
     * animation ends.
     */
    private boolean isAnimating;
    /**
     * Tracks whether the search bar is currently dropped down; dropSearch reads it to choose
     * between showing and hiding, and flips it.
     */
    private boolean searchVisible;
    
    /**
     * Set when a server fetch starts and cleared by its success, unsuccessful-response or failure
     * callback.
     */
    private boolean remoteLoading;
    /**
     * Set while a database load is pending; it keeps the refresh spinner showing in updateLoading.
     */
    private boolean localLoading;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override public void onClick(View v) {
            // The tapped row's layout position indexes the adapter, so the chosen conversation
            // comes from whatever list the adapter currently shows, filtered or full.
            int position = recyclerView.getChildLayoutPosition(v);
            Conversation conversation = mAdapter.getItem(position);
            Intent intent = new Intent(getActivity(), SpecificConversationActivity.class);
            intent.putExtra("otherPhoneNumber", conversation.getOtherPhoneNumberAsString());
            startActivityForResult(intent, CONVERSATIONS_ACTIVITY_RESULT);
        }
    };

    CompoundButton.OnCheckedChangeListener onOffSwitchChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton compoundButton, boolean enableRecording) {
            // updateSettingsBar removes this listener around its own setChecked and then restores
            // it, so this handler does not fire again; the server call then sends the switch's
            // current state.
            updateSettingsBar(enableRecording);
            setConversationSettings(onOffSwitch.isChecked());
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override public void onReceive(final Context context, Intent intent) {
            // filterEquals compares action, data, type, class and categories, so an intent built
            // from only the action name matches these broadcasts. Both actions reload from the
            // database with getNewContacts set to true.
            if (intent.filterEquals(new Intent("contactsLoaded"))) {
                loadConversationsFromDatabase(true);
            } else if (intent.filterEquals(new Intent("conversationsDownloaded"))) {
                loadConversationsFromDatabase(true);
            }
        }
    };

    private SimpleTextWatcher mTextWatcher = new SimpleTextWatcher(){

        @Override public void afterTextChanged(Editable editable) {
            // Each edit filters the full list again. An empty query matches every conversation
            // because every name starts with the empty string, so clearing the field brings back
            // the whole list.
            List<Conversation> conversationList = getSearchConversations(editable.toString());
            mAdapter.setItems(conversationList);
        }
    };

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONVERSATIONS_ACTIVITY_RESULT) {
            getConversations();
        }
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views must be bound before any field below is used, and the adapter and preferences must
        // exist before updateSettingsBar and the loads run.
        View v = inflater.inflate(R.layout.conversations_fragment_layout, null);
        unbinder = ButterKnife.bind(this, v);
        mContext = getContext();
        mAdapter = new ConversationAdapter(mContext, this, clickListener);
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // The last stored setting fills in the switch at once; getConversationSettings later
        // replaces it with the server's value if the request succeeds.
        boolean enableRecording = preferences.getBoolean("conversationsStatus", false);
        updateSettingsBar(enableRecording);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(mAdapter);

        mSearchText.setHint(R.string.search_conversations);
        mSearchIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.white));
        mSearchRoot.setVisibility(View.VISIBLE);

        setHasOptionsMenu(true);

        mSwipeLayout.setColorSchemeResources(R.color.color_accent, R.color.color_primary, R.color.color_primary_dark);

        setupEmptyState();
        // The empty state starts hidden; setupEmptyState only sets its icon and text.
        showEmptyState(false);

        // These start asynchronous work whose callbacks touch the views. That is why those
        // callbacks check the bound fields for null, since onDestroyView clears them.
        loadConversationsFromDatabaseAndDownloadConversations();
        getConversationSettings();
        setupListeners();


        return v;
    }

    /**
     * Sets the switch and its description text without sending anything to the server. The change
     * listener is detached before setChecked and reattached after, so setting a value in code
     * never starts a new settings request. This covers both the server's value and a rollback.
     * Does nothing once the views have been unbound.
     */
    private void updateSettingsBar(boolean enableRecording) {
        if (onOffSwitch != null) {
            onOffSwitch.setOnCheckedChangeListener(null);
            onOffSwitch.setChecked(enableRecording);
            int stringId = enableRecording ?  R.string.record_conversations_description_on :  R.string.record_conversations_description_off;
            String onOffDescription = getString(stringId);
            onOffText.setText(onOffDescription);
            onOffSwitch.setOnCheckedChangeListener(onOffSwitchChangedListener);
        }
    }

    public void showEmptyState(boolean show){
        // The bound view is null after onDestroyView, so late callers leave the view untouched.
        if(mEmptyState != null) {
            int viewVisibility = show ? View.VISIBLE : View.GONE;
            mEmptyState.setVisibility(viewVisibility);
        }
    }

    private void setupEmptyState() {
        mEmptyIcon.setImageResource(R.drawable.ic_vector_conversations_empty_state);
        mEsText.setText(getString(R.string.storage_empty_state));
    }

    /**
     * Fetches conversations from the server unless the manager is already downloading. In that
     * case the manager's cache, when it has entries, is shown instead, and remoteLoading stays
     * set. The success callback only clears the flag; the adapter is refilled by database loads,
     * such as the one the "conversationsDownloaded" broadcast starts.
     */
    private void getConversations() {
        remoteLoading = true;
        updateLoading();

        ConversationManager conversationManager = ConversationManager.getInstance(mContext);
        if (!conversationManager.isDownloadingConversations()) {
            conversationManager.getConversations(new ConversationManager.OnGetConversationsListener() {
                @Override public void onSuccessfulResponse(List<Conversation> conversations) {
                    remoteLoading = false;
                    updateLoading();
                }

                @Override public void onAlreadyDownloadingConversations(List<Conversation> alreadyDownloadedConversations) {
                    // Shows the list the manager has already received while its download goes on;
                    // a null or empty list leaves the adapter unchanged.
                    if (alreadyDownloadedConversations != null && alreadyDownloadedConversations.size() > 0) {
                        mAdapter.setItems(alreadyDownloadedConversations);
                        updateLoading();
                    }
                }

                @Override public void onUnsuccessfulResponse() {
                    remoteLoading = false;
                    updateLoading();
                }

                @Override public void onFailure() {
                    remoteLoading = false;
                    updateLoading();
                    // Connection failures also show the no-connection bar on the host activity.
                    NoConnectionBarHelper.showNoConnectionBar(getActivity());
                }
            });
        } else {
            List<Conversation> conversationsCache = conversationManager.getConversationCache();
            if (conversationsCache != null && conversationsCache.size() > 0) {
                mAdapter.setItems(conversationsCache);
            }
        }
    }

    /**
     * Turns the spinner on when a database load is pending or when the manager reports its first
     * conversation download, and off otherwise. For example, with the first download in progress
     * and both flags clear, it still spins. With the first download over and localLoading set, it
     * spins. With the first download over and both flags clear, it stops.
     */
    private void updateLoading() {
        if (mSwipeLayout != null) {
            ConversationManager conversationManager = ConversationManager.getInstance(mContext);
            boolean firstConversationDownload = conversationManager.isFirstConversationDownload();

            if ((firstConversationDownload && remoteLoading) || localLoading || firstConversationDownload) {
                mSwipeLayout.setRefreshing(true);
            } else {
                mSwipeLayout.setRefreshing(false);
            }
        }
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.conversations_menu, menu);
    }

    @Override public void onResume() {
        super.onResume();
        // The receiver is registered only while the fragment is resumed, so broadcast-driven
        // reloads never start while it is paused. Both filters share one receiver, and the single
        // unregister in onPause removes it for both.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, new IntentFilter("contactsLoaded"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, new IntentFilter("conversationsDownloaded"));
    }

    @Override public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
    }

    // A conversation matches when every query word prefixes a contact name word or occurs in the phone number.
    private List<Conversation> getSearchConversations(String query) {
        // The query is lowercased and split on single spaces into words, and every one of them has
        // to match.
        query = query.toLowerCase().replace("\\s+", " ");
        String[] queries = query.split(" ");

        List<Conversation> searchList = new ArrayList<>();

        if (this.conversations == null) return searchList;

        for (Conversation conversation : conversations) {
            String conversationContactName = conversation.getContactName().toLowerCase();
            String[] names = conversationContactName.split(" ");
            boolean nameFound = false;

            // Each query word is tested against every name word, and the phone number check runs
            // inside that loop. Example: for the query "jo 555", name "John Smith" and a number
            // containing "555", "jo" prefixes "john", and "555" matches through the number on the
            // first name word, so the conversation is kept.
            for (String q : queries) {

                for (String name : names) {
                    if (name.startsWith(q)
                            || conversation.getOtherPhoneNumber().getNumberWithCountryCode().contains(q)
                            || conversation.getOtherPhoneNumber().getNumberWithCountryCode().contains(q)) {
                        nameFound = true;
                        break;
                    }
                    // A miss on one name word clears the flag, so only a hit on a later name word
                    // can set it again for this query word.
                    nameFound = false;
                }
                // Stops at the first query word that matches nothing, leaving nameFound false so
                // the conversation is skipped.
                if (!nameFound) break;
            }
            if (nameFound) {
                searchList.add(conversation);
            }
        }
        return searchList;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // The search action toggles the search bar rather than opening a separate screen.
                dropSearch();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupListeners() {
        // Pull to refresh only asks the server again; the database is not reloaded here.
        mSwipeLayout.setOnRefreshListener(() -> getConversations());
        mSearchText.addTextChangedListener(mTextWatcher);
        onOffSwitch.setOnCheckedChangeListener(onOffSwitchChangedListener);
    }

    /**
     * Shows the cache first, then loads the database, and only after that load finishes starts the
     * server fetch. So localLoading is already clear when the remote loading state is updated.
     */
    private void loadConversationsFromDatabaseAndDownloadConversations() {
        ConversationManager conversationManager = ConversationManager.getInstance(mContext);
        List<Conversation> conversationsCache = conversationManager.getConversationCache();

        if (conversationsCache != null && conversationsCache.size() > 0) {
            mAdapter.setItems(conversationsCache);
        }

        localLoading = true;
        updateLoading();

        conversationManager.loadConversationsFromDatabase(false, new ConversationManager.OnLoadContactsListener() {
            @Override public void onFinish(List<Conversation> conversations) {
                // The callback can arrive after the fragment has been detached; returning here
                // keeps it from touching an adapter and views that no longer belong to a screen.
                if (!isAdded()) return;

                ConversationsFragment.this.conversations = conversations;
                mAdapter.setItems(conversations);
                localLoading = false;
                getConversations();
                updateLoading();
            }
        });
    }

    private void loadConversationsFromDatabase(boolean getNewContacts) {
        // localLoading is cleared before the load starts, so this reload on its own does not turn
        // the spinner on.
        localLoading = false;
        updateLoading();
        ConversationManager.getInstance(mContext).loadConversationsFromDatabase(getNewContacts, new ConversationManager.OnLoadContactsListener() {
            @Override public void onFinish(List<Conversation> conversations) {
                if (!isAdded()) return;

                ConversationsFragment.this.conversations = conversations;
                mAdapter.setItems(conversations);
                localLoading = false;
                updateLoading();
            }
        });
    }

    /**
     * On success the server's value overwrites both the preference and the switch; an unsuccessful
     * response leaves both as they are.
     */
    private void getConversationSettings() {
        ConversationManager conversationManager = ConversationManager.getInstance(mContext);
        conversationManager.getConversationSettings(new ConversationManager.OnGetConversationSettingsListener() {
            @Override public void onSuccessfulResponse(CallRecordingSettings settings) {
                preferences.edit().putBoolean("conversationsStatus", settings.isEnabled()).apply();
                updateSettingsBar(settings.isEnabled());
            }

            @Override public void onUnsuccessfulResponse() {

            }

            @Override public void onFailure() {
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        });
    }

    private void setConversationSettings(boolean enableRecording) {
        // The switch stays disabled until the server answers, so a second change cannot be sent
        // while one is pending.
        onOffSwitch.setEnabled(false);
        ConversationManager conversationManager = ConversationManager.getInstance(mContext);
        conversationManager.setConversationSettings(enableRecording, new ConversationManager.OnSetConversationSettingsListener() {
            @Override public void onSuccessfulResponse() {
                // The preference changes only on success. On rejection or failure, the switch is
                // set back to the opposite value without firing the listener, and the preference
                // keeps its earlier value.
                preferences.edit().putBoolean("conversationsStatus", enableRecording).apply();
                if (onOffSwitch != null) onOffSwitch.setEnabled(true);
            }

            @Override public void onUnsuccessfulResponse() {
                if (onOffSwitch != null) {
                    updateSettingsBar(!enableRecording);
                    onOffSwitch.setEnabled(true);
                }
            }

            @Override public void onFailure() {
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
                if (onOffSwitch != null) {
                    updateSettingsBar(!enableRecording);
                    onOffSwitch.setEnabled(true);
                }
            }
        });
    }

    /**
     * Toggles the search bar and ignores taps while an animation runs. Showing it focuses the
     * field and opens the keyboard. Hiding it clears any query, which makes the text watcher
     * restore the full list, and then closes the keyboard.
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
            // The text is cleared only when it is non-empty, so hiding an empty search does not
            // run another filter pass.
            if (mSearchText.getText().toString().length() > 0) {
                mSearchText.setText("");
            }
            mSearchText.clearFocus();
            imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
        }
    }

    /**
     * Reverses dropSearchView. The search bar and the list return to zero translation together,
     * and only then does the settings bar slide back. Heights are read when the method is called.
     */
    private void hideSearchView() {
        isAnimating = true;
        ObjectAnimator searchDown = ObjectAnimator.ofFloat(mSearchRoot, View.TRANSLATION_Y, mSearchRoot.getHeight(), 0);
        searchDown.setDuration(250);
        ObjectAnimator filterDown = ObjectAnimator.ofFloat(settingsRoot, View.TRANSLATION_Y, -settingsRoot.getHeight(), 0);
        filterDown.setDuration(250);
        ObjectAnimator listDown = ObjectAnimator.ofFloat(mSwipeLayout, View.TRANSLATION_Y, (mSearchRoot.getHeight() - settingsRoot.getHeight()), 0);
        listDown.setDuration(500);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimating = false;
            }
        });
        animatorSet.play(searchDown).with(listDown).before(filterDown);
        animatorSet.start();
    }

    private void dropSearchView() {
        isAnimating = true;
        // The settings bar slides up by its own height while the list moves by the search height
        // minus the settings height; then the search bar moves down by its own height. Example:
        // with a 48 px search bar and a 64 px settings bar, the list ends at -16, the settings bar
        // at -64 and the search bar at +48.
        ObjectAnimator filterUp = ObjectAnimator.ofFloat(settingsRoot, View.TRANSLATION_Y, 0, -settingsRoot.getHeight());
        filterUp.setDuration(250);
        ObjectAnimator searchUp = ObjectAnimator.ofFloat(mSearchRoot, View.TRANSLATION_Y, 0, mSearchRoot.getHeight());
        searchUp.setDuration(250);
        int searchRootHeight = mSearchRoot.getHeight();
        int settingsRootHeight = settingsRoot.getHeight();
        ObjectAnimator listUp = ObjectAnimator.ofFloat(mSwipeLayout, View.TRANSLATION_Y, 0, (searchRootHeight - settingsRootHeight));
        // At 500 ms the list animation spans both 250 ms steps of the sequence.
        listUp.setDuration(500);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimating = false;
            }
        });
        animatorSet.play(filterUp).with(listUp).before(searchUp);
        animatorSet.start();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets every bound view field to null, which the null checks in the asynchronous
        // callbacks rely on; unbinding a second time throws.
        unbinder.unbind();
    }
}

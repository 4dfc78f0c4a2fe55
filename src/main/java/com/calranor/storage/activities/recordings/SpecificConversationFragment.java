/*
 * Shows the recordings exchanged with one phone number, taken from the "otherPhoneNumber"
 * argument, and lets the user play, share, lock, unlock and delete them singly or in bulk.
 * onCreateView wires toolbar views borrowed from the host activity, builds the adapter and adds
 * the player and output child fragments. It then fills the list twice: first from the local
 * database, then from the network; a network result is written back to the database and re-read.
 * The shared recordings list, the adapter's selection state and the single mGetAudioFileTask field
 * tie these paths together. Local broadcasts registered in onResume feed deletions, lock changes
 * and playback position back into the list.
 */
package com.calranor.storage.activities.recordings;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.dashboard.activities.profile.ShowProfileActivity;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.interfaces.RecyclerMoreClickListener;
import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.IntentUtils;
import com.calranor.dashboard.utils.SystemUtils;
import com.calranor.dashboard.utils.ToastUtils;
import com.calranor.dashboard.views.RoundedDialog;
import com.calranor.managers.AudioPlayerManager;
import com.calranor.managers.ContactManager;
import com.calranor.managers.PermissionManager;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.managers.RecordingManager;
import com.calranor.models.PhoneNumber;
import com.calranor.storage.api.Recording;
import com.calranor.uihelpers.LoadingDialogHelper;
import com.calranor.uihelpers.NoConnectionBarHelper;
import com.calranor.views.TextViewRegular;
import com.calranor.vvm.R;
import com.calranor.vvm.fragments.VoicemailPlayerFragment;
import com.calranor.vvm.interfaces.AudioFile;
import com.calranor.vvm.interfaces.AudioLoadListener;
import com.calranor.vvm.interfaces.ItemClickedListener;
import com.calranor.vvm.output.AudioOutputFragment;
import com.calranor.vvm.utils.tasks.GetAudioFileTask;

import java.util.ArrayList;
import java.util.List;

public class SpecificConversationFragment extends Fragment implements
        VoicemailPlayerFragment.PlayerFragmentListener {

    public static final String PLAYER_TAG = VoicemailPlayerFragment.class.getName();
    private static final String OUTPUT_TAG = AudioOutputFragment.class.getName();
    private Context mContext;
    private SpecificConversationAdapter mAdapter;
    private List<Recording> recordings;
    /**
     * Handles four local broadcast actions, registered in onResume. filterEquals compares the
     * action, data, type, class and categories, so an intent that carries any of these beyond the
     * bare action will not match its branch.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            AppUtils.log(this, "onReceive() intent: " + intent.getAction());

            if (intent.filterEquals(new Intent("recordingDeleted"))) {
                String recordingId = intent.getStringExtra("recordingId");
                // A confirmed deletion is only forwarded to RecordingManager; the visible list is
                // not changed here.
                RecordingManager.getInstance(mContext).deleteRecording(recordingId);
            } else if(intent.filterEquals(new Intent("recordingDeleteFailed"))){
                // A failed deletion reloads the list from the network so rows removed early come
                // back.
                getRecordingsForNumber();
            } else if (intent.filterEquals(new Intent("updateRecordings"))) {
                String recordingId = intent.getStringExtra("id");
                // A missing "locked" extra counts as unlocked.
                Boolean locked = intent.getBooleanExtra("locked", false);
                updateRecording(recordingId, locked);
            } else if (intent.filterEquals(new Intent("updatePlayingIndex"))) {
                updatePlayingIndex();
            }
        }
    };
    /**
     * Callbacks given to the per-row popup menu handler; both take a position in the adapter, not
     * an id.
     */
    private ItemClickedListener mOnItemRemovedListener = new ItemClickedListener() {
        public void onItemRemoved(int index) {
            // Converts the adapter position to an id before removing, because the removal rebuilds
            // the list and positions then shift.
            removeFromLocalRecordings(mAdapter.getItem(index).getId());
        }

        public void onShareClicked(int index, AudioFile audioFile) {

            PermissionManager permissionManager = PermissionManager.getInstance(mContext);
            // From Marshmallow on, sharing needs WRITE_FILES at runtime; older versions share at
            // once.
            if (SystemUtils.versionEqualOrAboveMarshmallow()) {
                if (permissionManager
                        .hasPermission(PermissionManager.PermissionEnum.WRITE_FILES)) {
                    shareAudioFile(mContext, audioFile);
                } else {
                    ToastUtils.showToast(R.string.files_access_off);
                }
            } else {
                shareAudioFile(mContext, audioFile);
            }
        }
    };

    /**
     * Opens the per-row overflow popup. Its actions run in PopupMenuOnMenuItemClickListener, which
     * gets this fragment, the row's recording, its position and the removal listener.
     */
    private RecyclerMoreClickListener recyclerMoreClickListener =
            new RecyclerMoreClickListener() {
                @Override
                public void recyclerMoreViewListClicked(View moreView, final int position, Object object) {

                    PopupMenu popup = new PopupMenu(mContext, moreView);

                    popup.inflate(R.menu.long_press_menu_recording);

                    // A locked row offers "unlock" in place of "lock" and has no delete entry.
                    if (mAdapter.getItem(position).isLocked()) {
                        popup.getMenu().findItem(R.id.lock).setTitle(R.string.unlock_recording);
                        popup.getMenu().removeItem(R.id.delete);
                    }
                    popup.setOnMenuItemClickListener(
                            new PopupMenuOnMenuItemClickListener(
                                    mContext,
                                    SpecificConversationFragment.this,
                                    mAdapter.getItem(position),
                                    position,
                                    mOnItemRemovedListener
                            ));
                    popup.show();

                    // The write permission is asked for each time the popup opens, so it is
                    // already granted when Share is picked.
                    PermissionManager.getInstance(mContext)
                            .checkPermission(
                                    getActivity(),
                                    PermissionManager.PermissionEnum.WRITE_FILES);
                }
            };

    @BindView(R.id.specific_conversation_recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.specific_conversation_progressbar)
    ProgressBar progressBar;

    @BindView(R.id.swipe_container)
    SwipeRefreshLayout swipeLayout;

    @BindView(R.id.bottom_menu)
    RelativeLayout bottomMenuLayout;

    @BindView(R.id.delete_button_layout)
    RelativeLayout deleteRecordingsLayout;

    @BindView(R.id.delete_recording)
    ImageView deleteRecordingsButton;

    @BindView(R.id.lock_button_layout)
    RelativeLayout lockRecordingsLayout;

    @BindView(R.id.lock_recording)
    ImageView lockRecordingsButton;

    @BindView(R.id.unlock_button_layout)
    RelativeLayout unlockRecordingsLayout;

    @BindView(R.id.unlock_recording)
    ImageView unlockRecordingsButton;

    private ImageView menuItem1, menuItem2;
    private TextViewRegular chooseAllButton;
    private ImageView backButton;
    /**
     * Only one file task is kept. Starting a share or a playback download cancels whichever task
     * is still running.
     */
    private GetAudioFileTask mGetAudioFileTask;
    private Unbinder unbinder;

    /**
     * Built from the fragment arguments; stays null if none were passed.
     */
    private PhoneNumber currentRecordingNumber;

    /**
     * Row tap handler. The row's tag holds its adapter position as a String.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(mContext);

            // In bulk-edit mode a tap toggles that row's selection and refreshes which bulk
            // buttons are enabled.
            if (mAdapter.isOpen()) {
                int position;
                try {
                    // A missing or non-numeric tag throws, and the catch below drops the tap.
                    position = Integer.valueOf(((String) v.getTag()));
                    boolean selected = !mAdapter.isSelected(position);
                    mAdapter.setSelected(position, selected);
                    updateSelectionLayout();
                } catch (Exception e) {
                    // ignored
                }
            } else {
                // When the current number equals "ss" (case ignored), taps outside bulk-edit mode
                // do nothing.
                String currentNumber = phoneNumberManager.getCurrentNumber().getNumber();
                if (currentNumber.equalsIgnoreCase("ss")) {
                    return;
                }
                int position;


                AudioPlayerManager audioPlayerManager = AudioPlayerManager.getInstance(mContext);
                String currentlyPlayingId = audioPlayerManager.getCurrentlyPlayingId();
                try {
                    position = Integer.valueOf(((String) v.getTag()));
                    // Whatever is playing is stopped first. The argument tells the player whether
                    // the tapped row is the one playing.
                    if (!TextUtils.isEmpty(currentlyPlayingId)) {
                        VoicemailPlayerFragment voicemailPlayerFragment = (VoicemailPlayerFragment) getChildFragmentManager().findFragmentByTag(PLAYER_TAG);
                        if (voicemailPlayerFragment != null) {
                            voicemailPlayerFragment.stop(currentlyPlayingId.equals(mAdapter.getItem(position).getId()));
                        }
                    }

                    // Tapping the row that is already playing only stops it and does not start it
                    // again.
                    if (currentlyPlayingId.equals(mAdapter.getItem(position).getId())) {
                        return;
                    }

                    // Any exception in this block, such as a bad tag or a failed lookup, is
                    // swallowed and the tap has no effect.
                    playAudioFile(mContext, mAdapter.getItem(position));
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.specific_conversation_fragment_layout, container, false);
        unbinder = ButterKnife.bind(this, v);

        mContext = getContext();

        // These toolbar views belong to the host activity, not this fragment's layout, so the
        // activity must supply all four ids.
        chooseAllButton = getActivity().findViewById(R.id.select_all);
        backButton = getActivity().findViewById(R.id.backIcon);
        menuItem1 = getActivity().findViewById(R.id.right_menu_icon1);
        menuItem2 = getActivity().findViewById(R.id.right_menu_icon2);

        menuItem1.setImageResource(R.drawable.ic_vector_bulk_edit);

        // Bulk edit first dismisses the audio output picker and stops playback, then switches to
        // selection mode.
        menuItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioOutputFragment fragment =
                        (AudioOutputFragment) getChildFragmentManager().findFragmentByTag(OUTPUT_TAG);
                fragment.dismiss();
                stopRecordingCurrentlyPlaying();
                toggleSelectionEditLayout();
            }
        });

        // Opens the contact profile for the full international form of the number.
        menuItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ShowProfileActivity.class);
                intent.putExtra("number",
                        currentRecordingNumber.getNumberWithCountryCode());
                mContext.startActivity(intent);
            }
        });

        chooseAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts as a toggle: with every row selected it clears the selection, otherwise it
                // selects all, and its label flips to match.
                if (mAdapter.isAllRecordingsSelected()) {
                    chooseAllButton.setText(getString(R.string.select_all));
                    mAdapter.deselectAll();
                } else {
                    chooseAllButton.setText(getString(R.string.deselect_all));
                    mAdapter.selectAll();
                }
                updateSelectionLayout();
            }
        });

        deleteRecordingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled buttons still get clicks on their enclosing layout, so the enabled flag
                // on the icon is checked here.
                if (!deleteRecordingsButton.isEnabled()) {
                    return;
                }
                RoundedDialog dialog = new RoundedDialog(getActivity())
                        .setTitle(mContext.getString(R.string.delete_recordings_title))
                        .setMessage(mContext.getString(R.string.delete_recordings))
                        .setNeutralButton(R.string.cancel,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                })
                        .setPositiveButton(getString(R.string.delete),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The adapter deletes the selected rows. Each outcome
                                        // resets the bulk-edit views, which leaves selection mode.
                                        mAdapter.deleteSelectedRecordingsFromList(
                                                new RecordingManager.DeleteRecordingListListener() {
                                                    @Override
                                                    public void onSuccessfulDelete(List<Recording> deletedRecording) {

                                                        // Read after the adapter has deleted, so it holds
                                                        // only the remaining rows.
                                                        final List<Recording> newList = mAdapter.getRawItems();

                                                        Toast.makeText(
                                                                mContext,
                                                                mContext.getResources()
                                                                        .getQuantityString(R.plurals.recordings_deleted, deletedRecording.size(), deletedRecording.size()),
                                                                Toast.LENGTH_LONG)
                                                                .show();
                                                        resetBulkActionViews();
                                                        // If no rows remain, the activity finishes with
                                                        // RESULT_OK.
                                                        setAdapterItemsAndFinishIfEmpty(newList, true);
                                                    }

                                                    @Override
                                                    public void onUnsuccessfulDelete(String error) {

                                                        resetBulkActionViews();
                                                        Toast.makeText(mContext, error, Toast.LENGTH_LONG)
                                                                .show();
                                                    }

                                                    @Override
                                                    public void onFailure() {
                                                        resetBulkActionViews();
                                                        NoConnectionBarHelper.showNoConnectionBar(getActivity());
                                                    }
                                                });
                                    }
                                });
                dialog.show();
                dialog.setTransparentBackground(true);
            }
        });

        lockRecordingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!lockRecordingsButton.isEnabled()) {
                    return;
                }
                // Locks the selected rows, then clears the selection and leaves bulk-edit mode.
                // Network errors are reported later, by callback.
                updateLockStateForSelected(true);
                mAdapter.deselectAll();
                updateSelectionLayout();
                toggleSelectionEditLayout();
            }
        });

        unlockRecordingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!unlockRecordingsButton.isEnabled()) {
                    return;
                }
                updateLockStateForSelected(false);
                mAdapter.deselectAll();
                updateSelectionLayout();
                toggleSelectionEditLayout();
            }
        });

        // In bulk-edit mode the back icon shows a close glyph and only leaves selection mode;
        // otherwise it acts as the system back button.
        backButton.setOnClickListener(view -> {
            if (mAdapter.isOpen()) {
                stopRecordingCurrentlyPlaying();
                toggleSelectionEditLayout();
            } else {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });

        chooseAllButton.setVisibility(View.GONE);

        // Clears any file still marked as playing from an earlier screen, so no row here shows as
        // playing.
        AudioPlayerManager.getInstance(mContext).setAudioFileCurrentlyPlaying(null);


        String number;
        // Without arguments currentRecordingNumber stays null, and later code that reads the
        // number, such as the title and the profile button, depends on it.
        Bundle args = getArguments();
        if (args != null) {
            number = args.getString("otherPhoneNumber");
            currentRecordingNumber = new PhoneNumber(number);
        }

        // A withheld number has no profile to open, so the profile button is hidden.
        if (currentRecordingNumber != null && currentRecordingNumber.isWithheldNumber()) {
            menuItem2.setVisibility(View.GONE);
        } else {
            menuItem2.setVisibility(View.VISIBLE);
        }

        updateToolbarTitle();
        // The selection listener keeps the select-all label in step with the rows. Any deselection
        // means not all rows are selected, so the label becomes "select all".
        mAdapter = new SpecificConversationAdapter(getContext(), recyclerMoreClickListener, itemClickListener, swipeLayout, new SpecificConversationAdapter.ItemSelectedListener() {
            @Override
            public void onItemSelected() {
                updateSelectionLayout();

                if (mAdapter.isAllRecordingsSelected()) {
                    chooseAllButton.setText(getString(R.string.deselect_all));
                } else {
                    chooseAllButton.setText(getString(R.string.select_all));
                }
            }

            @Override
            public void onItemDeselected() {
                updateSelectionLayout();
                chooseAllButton.setText(getString(R.string.select_all));
            }
        });
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(mAdapter);
        // Pull-to-refresh fetches from the network only; the spinner stops in setLoading(false).
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRecordingsForNumber();
            }
        });
        swipeLayout.setColorSchemeResources(R.color.color_accent, R.color.color_primary, R.color.color_primary_dark);

        // The tags set here are the ones used later to find the player and output fragments.
        // PLAYER_TAG equals the class name that stopRecordingCurrentlyPlaying and playAudioFile
        // search for.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(null)
                .replace(R.id.player_fragment, VoicemailPlayerFragment.newInstance(), PLAYER_TAG)
                .replace(R.id.output_fragment, new AudioOutputFragment(), OUTPUT_TAG)
                .commit();

        // Cached rows are shown first with finishOnEmpty false, so an empty cache does not close
        // the screen before the network answers. The network call that follows can close it if the
        // number truly has no recordings.
        setLoading(true);
        loadRecordingsFromDatabase(false);
        getRecordingsForNumber();
        setHasOptionsMenu(true);
        setupBottomMenu();
        updateSelectionLayout();

        return v;
    }

    /**
     * The bottom bar is hidden and pushed down by its own height until bulk-edit mode opens.
     */
    private void setupBottomMenu() {
        bottomMenuLayout.setVisibility(View.INVISIBLE);
        moveDown();
    }

    /**
     * Expects selection mode to be open: the final toggle closes it.
     */
    private void resetBulkActionViews() {
        mAdapter.deselectAll();
        updateSelectionLayout();
        toggleSelectionEditLayout();
    }

    /**
     * Greys out and disables all three bulk buttons, as happens when nothing is selected.
     */
    private void resetSelectionLayout() {
        deleteRecordingsButton.setColorFilter(ContextCompat.getColor(mContext, R.color.deactivated_bulk_buttons));
        deleteRecordingsButton.setEnabled(false);
        unlockRecordingsButton.setColorFilter(ContextCompat.getColor(mContext, R.color.deactivated_bulk_buttons));
        unlockRecordingsButton.setEnabled(false);
        lockRecordingsButton.setColorFilter(ContextCompat.getColor(mContext, R.color.deactivated_bulk_buttons));
        lockRecordingsButton.setEnabled(false);
    }

    /**
     * Enables each bulk button from the mix of lock states in the selection. Example: two locked
     * and one unlocked row selected gives unlock on, delete on (not all locked) and lock on (some
     * unlocked). With only locked rows selected, delete and lock are disabled.
     */
    private void updateSelectionLayout() {
        if (mAdapter.isAnyItemSelected()) {
            if (mAdapter.isSelectedLocked()) {
                unlockRecordingsButton.setColorFilter(null);
                unlockRecordingsButton.setEnabled(true);
                if (mAdapter.isAllSelectedLocked()) {
                    deleteRecordingsButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.deactivated_bulk_buttons));
                    deleteRecordingsButton.setEnabled(false);
                } else {
                    deleteRecordingsButton.setColorFilter(null);
                    deleteRecordingsButton.setEnabled(true);
                }
            } else {
                unlockRecordingsButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.deactivated_bulk_buttons));
                unlockRecordingsButton.setEnabled(false);
                deleteRecordingsButton.setColorFilter(null);
                deleteRecordingsButton.setEnabled(true);
            }

            if (!mAdapter.isSelectedUnlocked()) {
                lockRecordingsButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.deactivated_bulk_buttons));
                lockRecordingsButton.setEnabled(false);
            } else {
                lockRecordingsButton.setColorFilter(null);
                lockRecordingsButton.setEnabled(true);
            }
        } else {
            resetSelectionLayout();
        }

    }

    /**
     * Changes the rows in place first so the list redraws at once, then sends only the rows whose
     * state really changes. Example: three selected, one already locked, locked=true gives two
     * rows sent and a toast counting 2.
     */
    public void updateLockStateForSelected(boolean locked) {
        List<AudioFile> fileList = new ArrayList<>();
        //Update adapter so layout is changed
        List<Recording> recordings = mAdapter.getRawItems();

        for (Recording recording : recordings) {
            if (recording.isSelected()) {
                if (recording.isLocked() != locked) {
                    recording.setLocked(locked);
                    fileList.add(recording);
                }
            }
        }

        // If the update fails, the same rows are set back to the opposite state in the adapter,
        // which undoes the in-place change.
        RecordingManager.getInstance(mContext).updateRecordings(fileList, locked,
                new RecordingManager.LockRecordingListListener() {
                    @Override
                    public void onSuccessfulLocked() {
                        Toast.makeText(
                                mContext,
                                mContext.getResources()
                                        .getQuantityString(
                                                R.plurals.recordings_updated, fileList.size(), fileList.size()),
                                Toast.LENGTH_LONG)
                                .show();
                        // Callers clear the selection right after calling this; it is cleared
                        // again here when the server confirms.
                        mAdapter.deselectAll();
                    }

                    @Override
                    public void onUnsuccessfulLocked() {
                        Toast.makeText(mContext, R.string.error_updating_recording, Toast.LENGTH_LONG).show();
                        for (AudioFile file : fileList) {
                            mAdapter.updateItem(file, !locked);
                        }
                    }

                    @Override
                    public void onFailure() {
                        NoConnectionBarHelper.showNoConnectionBar(getActivity());
                        for (AudioFile file : fileList) {
                            mAdapter.updateItem(file, !locked);
                        }
                    }
                });
    }

    /**
     * Flips the adapter's bulk-edit state first, then sets up the toolbar and bottom bar for the
     * new state.
     */
    private void toggleSelectionEditLayout() {

        // Every check below reads the state after this flip.
        mAdapter.toggleAllSelectLayouts();
        if (mAdapter.isOpen()) {
            if (mAdapter.isAllRecordingsSelected()) {
                chooseAllButton.setText(getString(R.string.deselect_all));
            } else {
                chooseAllButton.setText(getString(R.string.select_all));
            }

            chooseAllButton.setVisibility(View.VISIBLE);
            backButton.setImageResource(R.drawable.ic_vector_close);
            menuItem1.setVisibility(View.GONE);
            menuItem2.setVisibility(View.GONE);
            updateSelectionLayout();
            moveUp();
        } else {
            chooseAllButton.setVisibility(View.GONE);
            backButton.setImageResource(R.drawable.ic_vector_nav_back);
            menuItem1.setVisibility(View.VISIBLE);
            menuItem1.setImageResource(R.drawable.ic_vector_bulk_edit);
            if (currentRecordingNumber != null && currentRecordingNumber.isWithheldNumber()) {
                menuItem2.setVisibility(View.GONE);
            } else {
                menuItem2.setVisibility(View.VISIBLE);
            }
            moveDown();
        }
    }

    /**
     * Slides the bar down by its current height over 200 ms. Its visibility is not changed, so
     * after the first moveUp the bar stays visible but off-screen.
     */
    public void moveDown() {
        ObjectAnimator animatorTranslateY = ObjectAnimator.ofFloat(bottomMenuLayout, "translationY", 0f, bottomMenuLayout.getHeight());
        animatorTranslateY.setDuration(200);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorTranslateY);

        animatorSet.start();
    }

    /**
     * Makes the bar visible before sliding it up from its height to its resting place.
     */
    public void moveUp() {
        bottomMenuLayout.setVisibility(View.VISIBLE);

        ObjectAnimator animatorTranslateY = ObjectAnimator.ofFloat(bottomMenuLayout, "translationY", bottomMenuLayout.getHeight(), 0f);
        animatorTranslateY.setDuration(200);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorTranslateY);

        animatorSet.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Clears items added by the activity or other fragments, then inflates R.menu.menu_no_items
     * for this screen.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_no_items, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * A non-empty list replaces the adapter items. A null or empty list leaves the adapter as it
     * is and, when finishOnEmpty is true and the fragment has an activity, finishes it with
     * RESULT_OK.
     */
    private void setAdapterItemsAndFinishIfEmpty(List<Recording> newItems, boolean finishOnEmpty) {
        if (newItems != null && newItems.size() > 0) {
            mAdapter.setItems(newItems);
        } else {
            if (getActivity() != null && finishOnEmpty) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }

    /**
     * The network fetch stores the result in the shared list, shows it, persists it and stops the
     * spinner. A failed response only stops the spinner; a connection failure also shows the
     * offline bar.
     */
    private void getRecordingsForNumber() {
        RecordingManager.getInstance(mContext).getRecordingsForNumber(currentRecordingNumber, new RecordingManager.GetRecordingsForNumberListener() {
            @Override
            public void onSuccessfulResponse(List<Recording> recordings) {
                SpecificConversationFragment.this.recordings = recordings;
                setAdapterItemsAndFinishIfEmpty(SpecificConversationFragment.this.recordings, true);
                // After the database write, the list is re-read from the database with
                // finishOnEmpty true, so the rows on screen are the stored copy.
                addRecordingsToDatabase(recordings);
                setLoading(false);
            }

            @Override
            public void onUnsuccessfulResponse() {
                setLoading(false);
            }

            @Override
            public void onFailure() {
                setLoading(false);
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        });
    }

    /**
     * The fragment may have been detached while the write ran; it then skips the reload.
     */
    private void addRecordingsToDatabase(List<Recording> recordings) {
        RecordingManager.getInstance(mContext)
                .addRecordingsToDatabase(recordings, new RecordingManager.OnAddRecordingsToDatabaseListener() {
                    @Override
                    public void onFinish() {
                        if (!isAdded()) {
                            return;
                        }
                        loadRecordingsFromDatabase(true);
                    }
                });
    }

    /**
     * finishOnEmpty lets the first load, from cache, tolerate an empty list, while loads after a
     * network sync close the screen when nothing is left.
     */
    private void loadRecordingsFromDatabase(final boolean finishOnEmpty) {
        RecordingManager.getInstance(mContext).loadRecordingsFromDatabase(currentRecordingNumber,
                new RecordingManager.OnLoadRecordingsListener() {
                    @Override
                    public void onFinish(List<Recording> recordings) {
                        SpecificConversationFragment.this.recordings = recordings;
                        setAdapterItemsAndFinishIfEmpty(recordings, finishOnEmpty);

                        // An empty result leaves the spinner running, so it waits for the network
                        // call to stop it.
                        if (SpecificConversationFragment.this.recordings.size() > 0) {
                            setLoading(false);
                        }
                    }
                });

    }

    /**
     * Stores a Recording holding only the id and lock flag, then updates the matching adapter row
     * by id.
     */
    private void updateRecording(String id, boolean locked) {
        Recording item = new Recording();
        item.setRecordingId(id);
        item.setLocked(locked);
        RecordingManager.getInstance(mContext).addRecordingToDatabase(item);
        mAdapter.updateItem(id, locked);
    }

    /**
     * The same receiver is registered once for each action. The single unregister call in onPause
     * removes all four.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateToolbarTitle();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver,
                new IntentFilter("recordingDeleted"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver,
                new IntentFilter("recordingDeleteFailed"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver,
                new IntentFilter("updateRecordings"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver,
                new IntentFilter("updatePlayingIndex"));
    }

    /**
     * Playback stops whenever the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        stopRecordingCurrentlyPlaying();
    }

    /**
     * Uses the contact's name and type when a contact with a non-empty name matches the number;
     * otherwise the formatted number.
     */
    private void updateToolbarTitle() {
        BaseActivity activity = (BaseActivity) getActivity();

        Contact contact =
                ContactManager.getInstance(mContext)
                        .getContactByNumber(currentRecordingNumber);
        if (contact != null && !contact.getName().isEmpty()) {
            activity.setToolbarTitle(contact.getNameAndType(currentRecordingNumber));
        } else {
            activity.setToolbarTitle(currentRecordingNumber.getFormattedNumber());
        }
    }

    /**
     * Scrolls to the row now playing, if the adapter finds it. The full refresh always runs so the
     * playing marker moves even when the row is not found.
     */
    private void updatePlayingIndex() {
        AudioPlayerManager audioPlayerManager = AudioPlayerManager.getInstance(mContext);

        int position = mAdapter.getPositionForItemId(audioPlayerManager.getCurrentlyPlayingId());
        // recyclerView may be null after unbinding, since broadcasts can still arrive before the
        // receiver is removed.
        if (position >= 0 && recyclerView != null) {
            recyclerView.smoothScrollToPosition(position);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the shared list without any recording whose id matches, so duplicates of that id
     * all go, and hands the new list to the adapter.
     */
    private void removeFromLocalRecordings(String id) {
        List<Recording> newRecordings = new ArrayList<>();
        for (Recording recording : recordings) {
            if (!recording.getId().equals(id)) {
                newRecordings.add(recording);
            }
        }
        recordings = newRecordings;
        mAdapter.setItems(recordings);
    }

    /**
     * Shows a cancelable loader while the file loads. Cancelling the dialog cancels the task, and
     * each outcome dismisses the loader.
     */
    private void shareAudioFile(final Context context, final AudioFile audioFile) {
        final Dialog loadingDialog = LoadingDialogHelper.createLoaderDialog(mContext);
        loadingDialog.setOnCancelListener(dialogInterface -> {
            if (mGetAudioFileTask != null) {
                mGetAudioFileTask.cancel(true);
            }
        });
        loadingDialog.show();
        getAudioFile(context, audioFile.getId(), new AudioLoadListener() {
            @Override
            public void onSuccess(int length) {
                if (!IntentUtils.startShareAudioFileIntent(context, audioFile)) {
                    Toast.makeText(context,
                            R.string.something_went_wrong,
                            Toast.LENGTH_LONG).show();
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onError() {
                Toast.makeText(context,
                        R.string.something_went_wrong,
                        Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();
            }

            @Override
            public void onNetworkError() {
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
                loadingDialog.dismiss();
            }

            // A no-auth response removes the stored token for the current number and logs out.
            @Override
            public void onNoAuth() {
                BaseApplication.getAuthTokensDatabase()
                        .deleteAuthToken(
                                BaseApplication.getAuthTokenForCurrentNumber());
                BaseApplication.logOut(true, true, false);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Used for sharing. It cancels any previous task and runs on AsyncTask's default executor;
     * downloadAudioFile uses the thread pool instead.
     */
    private void getAudioFile(Context context, String fileId, AudioLoadListener listener) {
        if (mGetAudioFileTask != null) {
            mGetAudioFileTask.cancel(true);
        }

        mGetAudioFileTask = new GetAudioFileTask(context, fileId, listener);
        mGetAudioFileTask.execute();
    }

    /**
     * Finds the player by its class name, which equals PLAYER_TAG. The adapter refresh clears any
     * playing marker.
     */
    private void stopRecordingCurrentlyPlaying() {
        VoicemailPlayerFragment voicemailPlayerFragment =
                (VoicemailPlayerFragment) getChildFragmentManager()
                        .findFragmentByTag(VoicemailPlayerFragment.class.getName());
        if (voicemailPlayerFragment != null) {
            voicemailPlayerFragment.stop(true);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A repeated tap on the file already preparing is ignored. Otherwise the player shows loading,
     * the download starts and the file is marked as preparing.
     */
    private void playAudioFile(final Context context, final AudioFile audioFile) {
        AudioPlayerManager audioPlayerManager = AudioPlayerManager.getInstance(mContext);
        String currentlyPreparingId = audioPlayerManager.getCurrentlyPreparingId();

        // Example: with file A preparing, tapping A again does nothing, while tapping B starts B's
        // download and cancels A's task.
        if (currentlyPreparingId == null || !audioFile.getId().equals(currentlyPreparingId)) {
            final VoicemailPlayerFragment player =
                    (VoicemailPlayerFragment) getChildFragmentManager()
                            .findFragmentByTag(VoicemailPlayerFragment.class.getName());
            if (player != null && audioFile != null) {
                player.showLoading(audioFile);
            }
            downloadAudioFile(context, audioFile.getId(), new AudioLoadListener() {
                @Override
                public void onSuccess(int length) {
                    // The preparing mark is cleared before playback so a later tap on this file is
                    // not ignored.
                    AudioPlayerManager.getInstance(mContext).setAudioFilePreparing(null);
                    if (player != null) {
                        try {
                            player.play(audioFile);
                        } catch (NullPointerException n) {
                            AppUtils.log(this, "NullPointerException Thrown");
                        }
                    }
                }

                @Override
                public void onError() {
                    Toast.makeText(context,
                            R.string.something_went_wrong,
                            Toast.LENGTH_LONG).show();
                    handleLoadingError(player);
                }

                @Override
                public void onNetworkError() {
                    NoConnectionBarHelper.showNoConnectionBar(getActivity());
                    handleLoadingError(player);
                }

                @Override
                public void onNoAuth() {
                    handleLoadingError(player);
                    BaseApplication.getAuthTokensDatabase()
                            .deleteAuthToken(
                                    BaseApplication.getAuthTokenForCurrentNumber());
                    BaseApplication.logOut(true, true, false);
                }
            });

            // Set after the download has started, the mark is cleared again by the success
            // callback or handleLoadingError.
            audioPlayerManager.setAudioFilePreparing(audioFile);
        }
    }

    /**
     * Resets the player and the preparing mark after a failed load. It does nothing once the
     * fragment is detached, since the child fragments and adapter may be gone.
     */
    private void handleLoadingError(VoicemailPlayerFragment player) {
        if (!isAdded()) {
            return;
        }
        if (player != null) {
            player.hideLoading();
            player.hidePlayer(true);
        }
        AudioPlayerManager.getInstance(mContext).setAudioFilePreparing(null);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Used for playback. It shares mGetAudioFileTask with sharing, so each cancels the other's
     * pending task.
     */
    private void downloadAudioFile(Context context, String fileId, AudioLoadListener listener) {
        if (mGetAudioFileTask != null) {
            mGetAudioFileTask.cancel(true);
        }

        mGetAudioFileTask = new GetAudioFileTask(context, fileId, listener);
        mGetAudioFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The broadcast receiver is unregistered again here in case the view is destroyed without
     * going through onPause.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Null checks cover calls that arrive after onDestroyView, when ButterKnife's unbind has set
     * the bound views to null.
     */
    public void setLoading(boolean loading) {
        if (progressBar != null) {
            if (loading) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

        // Only stopping matters for the swipe indicator; showing loading does not start it.
        if (swipeLayout != null && !loading) {
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * When the player closes, the list drops its rule to sit above the player and fills the space
     * again.
     */
    @Override
    public void onClosePlayer() {
        ((RelativeLayout.LayoutParams) swipeLayout.getLayoutParams())
                .removeRule(RelativeLayout.ABOVE);
    }

    /**
     * When the player opens, the list is laid out above the player container so the last rows are
     * not covered.
     */
    @Override
    public void onOpenPlayer() {
        ((RelativeLayout.LayoutParams) swipeLayout.getLayoutParams())
                .addRule(RelativeLayout.ABOVE, R.id.player_fragment);
    }
}

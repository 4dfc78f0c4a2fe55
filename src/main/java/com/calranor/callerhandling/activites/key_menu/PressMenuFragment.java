/*
 * Shows and edits a key menu as a draggable list of keys, with an on/off switch and an entry to
 * the speak screen. On view creation it may fetch the menu from the server through KeyMenuManager,
 * and it stores that menu and its speak id through KeyMenuUtils. On each resume it redraws from
 * that local copy, reloads the switch state from the server and listens for a local broadcast that
 * asks for a redraw. Adding or reordering keys writes the local copy first, then sends it, and
 * puts the old copy back if the request fails. Switch changes go through setKeyMenuEnabled, which
 * locks the switch until the server answers and reverts it on error.
 */
package com.calranor.callerhandling.activites.key_menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calranor.callerhandling.activites.key_menu.speak.SpeakActivity;
import com.calranor.callerhandling.api.Key;
import com.calranor.callerhandling.api.KeyMenuSettings;
import com.calranor.callerhandling.api.KeyMenuWithSpeak;
import com.calranor.callerhandling.api.PressMenuItem;
import com.calranor.callerhandling.api.PressMenuItemResponse;
import com.calranor.callerhandling.db.PressMenuGroupsDatabase;
import com.calranor.callerhandling.model.KeyMenu;
import com.calranor.callerhandling.utils.CallGroupUtils;
import com.calranor.callerhandling.utils.KeyMenuUtils;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.ContactUtils;
import com.calranor.dashboard.utils.DragHelper.SimpleItemTouchHelperCallback;
import com.calranor.dashboard.utils.ToastUtils;
import com.calranor.managers.KeyMenuManager;
import com.calranor.managers.PermissionManager;
import com.calranor.uihelpers.NoConnectionBarHelper;
import com.calranor.vvm.R;

import java.util.ArrayList;
import java.util.List;

public class PressMenuFragment extends Fragment implements PressMenuAdapter.OnStartDragListener{

    boolean featureEnabled = false;
    /**
     * The generated binding fills these view fields in onCreateView and sets them to null in
     * onDestroyView, so callbacks that arrive later check some of them for null first.
     */
    @BindView(R.id.rvList) RecyclerView recyclerView;
    @BindView(R.id.fabAdd) FloatingActionButton fabAdd;
    @BindView(R.id.on_off_switch)
    SwitchCompat onOffSwitch;
    @BindView(R.id.on_off_text)
    TextView onOffText;
    @BindView(R.id.speakButton) RelativeLayout speakButton;
    @BindView(R.id.alertImage) ImageView alertImage;
    @BindView(R.id.key_menu_progressbar) ProgressBar loadingBar;
    @BindView(R.id.emptyState) LinearLayout mEmptyState;
    @BindView(R.id.esIcon) ImageView mEmptyIcon;
    @BindView(R.id.esText) TextView mEsText;

    private Context mContext;
    private PressMenuAdapter mAdapter;
    private Unbinder unbinder;

    /**
     * Assigned on the AsyncTask background thread by DatabaseLoader.
     */
    private List<PressMenuItem> pressMenuItems;
    /**
     * Created in onCreateView; onStartDrag needs it, so drags can only start after the view
     * exists.
     */
    private ItemTouchHelper mItemTouchHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached when onCreate runs, so this is the host activity, which
        // onCreateView casts to PressMenuActivity.
        mContext = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.press_menu_fragment, container, false);
        // Binding must come before any use of the view fields below; the returned Unbinder is
        // released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);

        String title = mContext.getString(R.string.keyMenuTitle);
        ((PressMenuActivity) mContext).setToolbarTitle(title);

        setupEmptyState();

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter is created before addListeners, because the switch listener reads
        // mAdapter.getItemCount().
        mAdapter = new PressMenuAdapter(mContext, this, this);
        recyclerView.setAdapter(mAdapter);

        addListeners();

        // The callback wraps the adapter, so drag and swipe events reach it; it is attached only
        // once the adapter is set.
        ItemTouchHelper.Callback callback =
                new SimpleItemTouchHelperCallback(mAdapter, mContext);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        // ask for READ CONTACTS permission
        PermissionManager permissionManager = PermissionManager.getInstance(getActivity());
        // The user's answer comes back through onRequestPermissionsResult.
        permissionManager.checkPermission(getActivity(), PermissionManager.PermissionEnum.READ_CONTACTS);
        // The adapter is still empty here, so the progress bar shows and the empty state is
        // hidden.
        showLoading(true);
        Bundle bundle = getArguments();
        // Defaults to true, so a missing bundle or a missing key both lead to a server fetch; only
        // an explicit false skips it.
        boolean updateKeyMenuFromRemote = true;
        if (bundle != null) {
            updateKeyMenuFromRemote = bundle.getBoolean("update_keymenu_remote", true);
        }
        if (updateKeyMenuFromRemote) {
            getKeyMenu();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so redraw broadcasts are handled only
        // while the fragment is in the foreground; the action string must match the check in
        // onReceive.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mBroadcastReceiver,
                new IntentFilter("updateDataFromPressMenuDatabase")
        );
        checkSpeak();
        // The stored menu is drawn at once, and the server settings then overwrite the switch when
        // they arrive.
        getKeyMenuFromLocal();
        getKeyMenuSettings();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * The bar shows only when asked and the list is empty: with 3 items, showLoading(true) hides
     * it. The null check covers calls after the views were unbound.
     */
    public void showLoading(boolean show) {
        if (loadingBar != null) {
            if (show && mAdapter != null && mAdapter.getItemCount() == 0) {
                loadingBar.setVisibility(View.VISIBLE);
                showEmptyState(false);
            } else {
                loadingBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * mEmptyState is not null-checked, so this must run while the views are bound. Showing the
     * empty state also clears the change-speak flag and switches the menu off.
     */
    public void showEmptyState(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        mEmptyState.setVisibility(visibility);

        if (show) {
            //if no Speak screen is added, the keymenu must be set to disabled
            KeyMenuUtils.setChangeSpeak(false, mContext);
            setKeyMenuInactive();
        }
    }

    private void setupEmptyState() {
        mEmptyIcon.setImageResource(R.drawable.ic_ivr_menu);
        mEmptyIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.empty_state_color));
        mEsText.setText(getString(R.string.key_menu_empty_state));
    }

    /**
     * Acts only if the switch is on. The switch listener is still attached, so setChecked(false)
     * also runs onOffSwitchCheckedChangeListener before the explicit disable request below.
     */
    private void setKeyMenuInactive() {
        if (onOffSwitch.isChecked()) {
            onOffSwitch.setChecked(false);
            onOffText.setText(mContext.getString(R.string.key_menu_disabled));
            Toast.makeText(mContext, getString(R.string.key_menu_empty), Toast.LENGTH_LONG).show();
            setKeyMenuEnabled(false);
        }
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        // Runs after onCreateView, drawing the switch from the locally stored flag before the
        // server settings requested in onResume arrive.
        updateSettingsBar(KeyMenuUtils.getKeyMenuEnabledLocal(mContext));
    }

    /**
     * Without the listener removal, a revert after a failed request would call setKeyMenuEnabled
     * again and send another request.
     */
    private void updateSettingsBar(boolean isChecked) {
        if (onOffSwitch != null) {
            // onOffSwitch.setChecked(isChecked) sends OnCheckedChanged
            onOffSwitch.setOnCheckedChangeListener(null);
            onOffSwitch.setChecked(isChecked);
            String onOffString = isChecked ? mContext.getString(R.string.key_menu_enabled) : mContext.getString(R.string.key_menu_disabled);
            onOffText.setText(onOffString);
            onOffSwitch.setOnCheckedChangeListener(onOffSwitchCheckedChangeListener);
        }
    }

    private void addListeners() {
        fabAdd.setOnClickListener(mOnFabClickListener);
        onOffSwitch.setOnCheckedChangeListener(onOffSwitchCheckedChangeListener);
        // Coming back from SpeakActivity runs onResume, which refreshes the alert icon through
        // checkSpeak.
        speakButton.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, SpeakActivity.class);
            getActivity().startActivity(intent);
        });
    }

    private View.OnClickListener mOnFabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KeyMenu keyMenu = KeyMenuUtils.getKeyMenu(mContext);
            // With no stored menu, the first key is added to a new empty KeyMenu.
            if (keyMenu == null) {
                keyMenu = new KeyMenu();
            }

            // There are at most 9 keys, one per slot. The new key's name and number come from the
            // count before adding: with 3 keys the new one gets number "4".
            if (keyMenu.getNumberOfKeys() < keyMenu.getKeys().length) {
                Key newKey = new Key();
                String name = getString(R.string.key, keyMenu.getNumberOfKeys() + 1);
                newKey.setName(name);
                newKey.setNumber(String.valueOf(keyMenu.getNumberOfKeys() + 1));
                newKey.setCallMethod("simultaneously");
                keyMenu.addKey(newKey);
                // The list is redrawn first; updateKeyMenu then saves and sends the menu.
                // checkSpeak shows the flag as it stands before the server answers, since the flag
                // is only set in the success callback.
                setItems(keyMenu);
                updateKeyMenu(keyMenu);
                checkSpeak();
            } else {
                ToastUtils.showToast(mContext.getString(R.string.max_key_menu));
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener onOffSwitchCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A menu with no keys cannot be toggled: with 0 items the toast shows and the switch
            // is forced back off.
            if (mAdapter.getItemCount() > 0) {
                updateSettingsBar(isChecked);
                setKeyMenuEnabled(isChecked);
            } else {
                Toast.makeText(mContext, getString(R.string.key_menu_no_keys), Toast.LENGTH_LONG).show();
                updateSettingsBar(false);
            }
        }
    };

    /**
     * Enabling needs a speak id: a null or empty id with enabled true shows a toast and puts the
     * switch back off. Disabling is sent even without an id. The switch is locked during the
     * request, and every callback unlocks it.
     */
    private void setKeyMenuEnabled(final boolean enabled) {
        String speakId = KeyMenuUtils.getSpeakId(mContext);
        if (((speakId == null || speakId.isEmpty()) && enabled)) {
            Toast.makeText(mContext,
                    mContext.getString(R.string.speak_not_present),
                    Toast.LENGTH_LONG).show();
            updateSettingsBar(!enabled);
            if (onOffSwitch != null) {
                onOffSwitch.setEnabled(true);
            }
            return;
        }
        onOffSwitch.setEnabled(false);
        KeyMenuManager keyMenuManager = KeyMenuManager.getInstance(mContext);
        keyMenuManager.setKeyMenuSettings(enabled, new KeyMenuManager.OnUpdateKeyMenuListener() {
            @Override
            public void onSuccessfulResponse() {
                // The local flag is written only on success; the error callbacks leave it as it
                // was and only redraw the switch.
                KeyMenuUtils.setKeyMenuEnabledLocal(mContext, enabled);
                //if key menu is enabled, call group must be set to false
                if (enabled) {
                    CallGroupUtils.updateSettings(mContext, false);
                }
                if (onOffSwitch != null) {
                    onOffSwitch.setEnabled(true);
                }
            }

            @Override
            public void onUnsuccessfulResponse() {
                // !enabled is the position before the user's toggle, so the switch goes back
                // without firing the listener.
                updateSettingsBar(!enabled);
                if (onOffSwitch != null) {
                    onOffSwitch.setEnabled(true);
                }
            }

            @Override
            public void onFailure() {
                updateSettingsBar(!enabled);
                if (onOffSwitch != null) {
                    onOffSwitch.setEnabled(true);
                }
                showLoading(false);
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        });
    }

    private void setItems(KeyMenu keyMenu) {
        if (keyMenu != null) {
            // A null menu leaves the adapter's current items in place.
            mAdapter.setItems(mapKeyArrayToList(keyMenu.getKeys()));
        }
    }

    /**
     * Null slots are dropped, keeping order: [k1, null, k3] gives [k1, k3], and a null array gives
     * an empty list.
     */
    private List<Key> mapKeyArrayToList(Key[] keys) {
        List<Key> keyList = new ArrayList<>();
        if (keys == null) {
            return keyList;
        }

        for (Key key : keys) {
            if (key != null) {
                keyList.add(key);
            }
        }
        return keyList;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0) {
            switch (requestCode) {
                // On a grant of the contacts permission, contacts are loaded. Empty results, which
                // come with a cancelled request, are ignored.
                case PermissionManager.PERMISSIONS_REQUEST_READ_CONTACTS:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        ContactUtils.loadContacts(getActivity());
                    }
                    break;
            }
        }
    }

    private void getKeyMenuSettings() {
        KeyMenuManager keyMenuManager = KeyMenuManager.getInstance(mContext);
        keyMenuManager.getKeyMenuSettings(new KeyMenuManager.OnGetKeyMenuSettingsListener() {
            @Override
            public void onSuccessfulResponse(KeyMenuSettings keyMenuSettings) {
                // The value is stored first and read back, so the switch shows exactly what is
                // kept locally.
                KeyMenuUtils.setKeyMenuEnabledLocal(mContext, keyMenuSettings.isEnabled());
                updateSettingsBar(KeyMenuUtils.getKeyMenuEnabledLocal(mContext));
            }

            // An unsuccessful answer leaves the switch as drawn from the local flag.
            @Override
            public void onUnsuccessfulResponse() {

            }

            @Override
            public void onFailure() {
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        });
    }

    private void getKeyMenu() {
        KeyMenuManager keyMenuManager = KeyMenuManager.getInstance(mContext);
        keyMenuManager.getKeyMenu(new KeyMenuManager.OnGetKeyMenuListener() {
            @Override
            public void onSuccessfulResponse(KeyMenuWithSpeak keyMenuWithSpeak) {
                // The response can arrive after the fragment was detached; returning early keeps
                // the views and context from being used then.
                if (!isAdded()) {
                    return;
                }
                showLoading(false);
                // The converted menu and its speak id are stored, so later resumes can redraw
                // without the network and setKeyMenuEnabled can check the id.
                KeyMenu keyMenuToSave = new KeyMenu(keyMenuWithSpeak);
                setItems(keyMenuToSave);
                KeyMenuUtils.setKeyMenu(mContext, keyMenuToSave);
                KeyMenuUtils.setSpeakId(mContext, keyMenuWithSpeak.getSpeakId());
            }

            @Override
            public void onUnsuccessfulResponse() {
                if (!isAdded()) {
                    return;
                }
                showLoading(false);
            }

            @Override
            public void onFailure() {
                if (!isAdded()) {
                    return;
                }
                showLoading(false);
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        });
    }

    private void updateKeyMenu(KeyMenu keyMenu) {
        // The previous copy is read before it is overwritten, so the error callbacks can restore
        // it; the new copy is stored at once so the list and storage match while the request runs.
        final KeyMenu oldKeyMenu = KeyMenuUtils.getKeyMenu(mContext);
        KeyMenuUtils.setKeyMenu(mContext, keyMenu);
        KeyMenuManager keyMenuManager = KeyMenuManager.getInstance(mContext);
        keyMenuManager.setKeyMenu(keyMenu, new KeyMenuManager.OnUpdateKeyMenuListener() {
            @Override
            public void onSuccessfulResponse() {
                // The set flag makes checkSpeak show the alert icon; no views are touched here, so
                // there is no isAdded guard.
                KeyMenuUtils.setChangeSpeak(true, mContext);
            }

            @Override
            public void onUnsuccessfulResponse() {
                if (!isAdded()) {
                    return;
                }
                KeyMenuUtils.setKeyMenu(mContext, oldKeyMenu);
                // With no previous menu the list is cleared to empty.
                mAdapter.setItems(mapKeyArrayToList(oldKeyMenu != null ? oldKeyMenu.getKeys() : null));
            }

            @Override
            public void onFailure() {
                if (!isAdded()) {
                    return;
                }
                KeyMenuUtils.setKeyMenu(mContext, oldKeyMenu);
                mAdapter.setItems(mapKeyArrayToList(oldKeyMenu != null ? oldKeyMenu.getKeys() : null));
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        });
    }

    /**
     * Needs a stored menu: if KeyMenuUtils.getKeyMenu returns null, setKeys throws. The new order
     * is drawn, stored and sent like an added key.
     */
    public void updateKeyMenuOrder(List<Key> keys) {
        KeyMenu keyMenu = KeyMenuUtils.getKeyMenu(mContext);
        keyMenu.setKeys(keys);
        setItems(keyMenu);
        updateKeyMenu(keyMenu);
    }

    //if the list changed after Speak screen was added
    private void checkSpeak() {
        boolean changeSpeak = KeyMenuUtils.getChangeSpeak(mContext);
        if (changeSpeak) {
            // INVISIBLE, unlike GONE, keeps the icon's space in the layout.
            alertImage.setVisibility(View.VISIBLE);
        } else {
            alertImage.setVisibility(View.INVISIBLE);
        }
    }

    private void getKeyMenuFromLocal() {
        KeyMenu keyMenu = KeyMenuUtils.getKeyMenu(mContext);
        // Without a stored menu, nothing changes and the loading bar stays as it is.
        if (keyMenu != null) {
            showLoading(false);
            setItems(keyMenu);
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppUtils.log(this, "onReceive() intent: " + action);

            // Only this action leads to a redraw and an alert refresh; any other action is just
            // logged.
            if ("updateDataFromPressMenuDatabase".equals(action)) {
                getKeyMenuFromLocal();
                checkSpeak();
            }
        }
    };

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    private void loadFromDatabase() {
        DatabaseLoader databaseLoader = new DatabaseLoader();
        databaseLoader.execute();
    }

    /**
     * Writes a response to the database on a background thread, then reloads from it, unless the
     * fragment is no longer attached.
     */
    private class AddToDatabaseTask extends AsyncTask<Void, Void, Void> {
        private final PressMenuItemResponse mResponse;

        public AddToDatabaseTask(PressMenuItemResponse response) {
            mResponse = response;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            //addToDatabase
            mResponse.addToDatabase();
            return null;
        }

        @Override
        public void onPostExecute(Void s) {
            if (!isAdded()) return;
            loadFromDatabase();
        }
    }

    private class DatabaseLoader extends AsyncTask<Void, Void, List<PressMenuItem>> {

        public DatabaseLoader() {
            AppUtils.log(this, "loadFromDatabase()");
        }

        @Override
        protected List<PressMenuItem> doInBackground(Void... voids) {
            PressMenuGroupsDatabase groupsDatabase = BaseApplication.getPressMenuGroupsDatabase();
            // Runs off the main thread.
            pressMenuItems = groupsDatabase.getAllGroups();

            // save the number of new messages
            int newMessages = 0;
            for (PressMenuItem pressMenuItem : pressMenuItems) {
                if (pressMenuItem.getState().equals("new")) {
                    newMessages++;
                }
            }
            // apply() writes the count in the background, in the default shared preferences under
            // "new_messages".
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
            editor.putInt("new_messages", newMessages).apply();
            return pressMenuItems;
        }

        @Override
        protected void onPostExecute(List<PressMenuItem> pressMenuItems) {

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets every bound view field to null, which is why later callbacks check the switch and
        // the loading bar before use.
        unbinder.unbind();
    }
}

/*
 * Shows and edits the call group of the current phone number: its member list, an on/off switch
 * and the ring method. Remote state comes and goes through CallGroupManager callbacks. Default
 * SharedPreferences keep the local copy ("callGroupActive", "call_choice", "callMethod",
 * "orderBy", "memberCount"), which updateViews and updateSettings read back. Member edits are
 * shown in the adapter first and rolled back from a copy when the server rejects them or cannot be
 * reached. The switch listener is detached whenever code sets the switch itself, so only user taps
 * start a settings update.
 */
package com.calranor.callerhandling.activites.call_group;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.callerhandling.utils.KeyMenuUtils;
import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.dashboard.api.GroupNumberMember;
import com.calranor.dashboard.api.GroupNumberState;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.interfaces.RecyclerMoreClickListener;
import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.utils.ContactUtils;
import com.calranor.dashboard.utils.DragHelper.SimpleItemTouchHelperCallback;
import com.calranor.dashboard.utils.NumberUtils;
import com.calranor.dashboard.utils.ToastUtils;
import com.calranor.dashboard.views.SliderDialog;
import com.calranor.managers.CallGroupManager;
import com.calranor.managers.ContactManager;
import com.calranor.managers.KeyMenuManager;
import com.calranor.managers.PermissionManager;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.models.PhoneNumber;
import com.calranor.uihelpers.NoConnectionBarHelper;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.search_contact.SearchContactActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CallGroupActivity extends BaseActivity implements CallGroupAdapter.OnStartDragListener, RecyclerMoreClickListener {

    /**
     * Request code for CallGroupSettingsActivity. The contact search uses 0, so this value must
     * stay different from 0 for onActivityResult to tell the two apart.
     */
    private static final int CALL_METHOD_RESULT = 1;

    private CallGroupAdapter mAdapter;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * One editor is kept and reused for every write in this class, and each write ends with apply.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    /**
     * Kept in a field so the positive-button lambda can read the seekbar of the dialog it belongs
     * to.
     */
    private SliderDialog dialog;

    @BindView(R.id.on_off_switch)
    SwitchCompat onOffSwitch;
    @BindView(R.id.callMethodButton)
    View mMethodButton;
    @BindView(R.id.callMethodDescription)
    TextView mMethodDescription;
    @BindView(R.id.circleImage)
    CircleImageView mCircleImage;
    @BindView(R.id.numberText)
    TextView mNumberText;
    @BindView(R.id.rvList)
    RecyclerView myrecyclerview;
    @BindView(R.id.emptyState)
    LinearLayout mEmptyState;
    @BindView(R.id.esText)
    TextView mEmptyStateText;
    @BindView(R.id.esIcon)
    ImageView mDndIcon;
    @BindView(R.id.memberCountText)
    TextView mMemberCountText;
    @BindView(R.id.fabAdd)
    FloatingActionButton fabAdd;
    @BindView(R.id.call_group_progressbar)
    ProgressBar loadingBar;

    @Override
    public int getLayoutResourceId() {
        return R.layout.call_group_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any @BindView field is used below.
        ButterKnife.bind(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        mCircleImage.setColorFilter(ContextCompat.getColor(this, R.color.white));

        PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(BaseApplication.getContext());
        PhoneNumber number = phoneNumberManager.getCurrentNumber();

        mNumberText.setText(number.getFormattedNumber());

        setDisplayHomeAsUpEnabled(true);
        setNavigationOnClickListener(view -> finish());

        myrecyclerview.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        myrecyclerview.setLayoutManager(llm);

        // The adapter must exist before addListeners, because the switch listener reads its item
        // count.
        mAdapter = new CallGroupAdapter(this, this, this);
        myrecyclerview.setAdapter(mAdapter);
        // The touch callback gets the adapter for reordering. Drags started from the adapter
        // arrive in onStartDrag, which hands them to mItemTouchHelper.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter, this);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(myrecyclerview);

        mDndIcon.setImageResource(R.drawable.ic_vector_call_group_empty_state);
        mDndIcon.setColorFilter(ContextCompat.getColor(this, R.color.empty_state_color));
        mEmptyStateText.setText(getString(R.string.group_call_empty_state));

        addListeners();

        PermissionManager permissionManager = PermissionManager.getInstance(this);
        permissionManager.checkPermission(this, PermissionManager.PermissionEnum.READ_CONTACTS);

        // The members arrive asynchronously through getMembers, which fills the adapter when the
        // server answers.
        mEmptyState.setVisibility(View.GONE);
        getMembers();
        // updateViews sets the switch from the stored flag right away. getSettings later
        // overwrites that flag with the server's state and refreshes the views again.
        updateViews();
        getSettings();
    }

    /**
     * Runs only for user taps, because updateSettingsBar detaches it while setting the switch. It
     * reads onOffSwitch.isChecked() rather than b; both hold the new state.
     */
    private CompoundButton.OnCheckedChangeListener onOffSwitchChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // With members, the stored flag follows the switch and the new state is sent to the
            // server.
            if (mAdapter.getItemCount() > 0) {
                editor.putBoolean("callGroupActive", onOffSwitch.isChecked());
                editor.apply();
                updateViews();
                updateSettings();
            } else {
                // With no members but a stored "on", the group is turned off locally and the "off"
                // state is sent.
                if (preferences.getBoolean("callGroupActive", false)) {
                    updateSettingsBar(false);
                    editor.putBoolean("callGroupActive", false).apply();
                    updateSettings();
                } else {
                    // With no members and a stored "off", updateViews sets the switch back to the
                    // stored false, which undoes the tap, and the toast explains why.
                    updateViews();
                    Toast.makeText(CallGroupActivity.this, getString(R.string.members_needed_call_group), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    private void updateSettingsBar(boolean active) {
        // Without detaching, setChecked would call onOffSwitchChangedListener and send another
        // settings update.
        onOffSwitch.setOnCheckedChangeListener(null);
        onOffSwitch.setChecked(active);
        onOffSwitch.setOnCheckedChangeListener(onOffSwitchChangedListener);
    }

    private void showLoading(boolean isLoading) {
        // Null-checked because server callbacks can call this.
        if (loadingBar != null)
            if (isLoading)
                loadingBar.setVisibility(View.VISIBLE);
            else
                loadingBar.setVisibility(View.GONE);
    }

    public void checkEmptyState(List<GroupNumberMember> members) {
        int emptyStateVisibility = members.size() > 0 ? View.INVISIBLE : View.VISIBLE;
        mEmptyState.setVisibility(emptyStateVisibility);
    }

    /**
     * Replaces the adapter's items with the given list and saves the count as a string under
     * "memberCount".
     */
    private void setMembers(List<GroupNumberMember> members) {
        mAdapter.setItems(members);

        String size = Integer.toString(members.size());
        editor.putString("memberCount", size).apply();

        Resources resources = getResources();

        // The plural form is chosen by the count, which is also the format argument. For example,
        // 1 member picks the "one" form with 1 filled in, and 3 picks the "other" form with 3.
        String text = resources.getQuantityString(R.plurals.members, members.size(), members.size());
        mMemberCountText.setText(text);
    }

    private void startRingtimeDialog(final int position, GroupNumberMember groupNumberMember) {
        ContactManager contactManager = ContactManager.getInstance(this);
        Contact contact = contactManager.getContactByNumber(groupNumberMember.getPhoneNumber());

        // The dialog subtitle is the contact's name when the number matches a contact, and the
        // formatted number otherwise.
        String title = groupNumberMember.getPhoneNumber().getFormattedNumber();
        if (contact != null) {
            title = contact.getName();
        }

        dialog = new SliderDialog(this, groupNumberMember.getTimeout());

        dialog.setTitle(getString(R.string.clock_title))
                .setSubTitle(title)
                .setNeutralButton(R.string.cancel,
                        view -> {
                        })
                .setPositiveButton(R.string.set_ring_time_button_text,
                        view -> {
                            int progress = dialog.getSeekBarProgress();

                            // The copy holds the same member objects as the adapter, so setTimeout
                            // below changes the adapter's member too. oldTimeout is read first so
                            // updateMember can put it back.
                            List<GroupNumberMember> groupNumberMembers = new ArrayList<>();

                            for (GroupNumberMember number : mAdapter.getItems()) {
                                groupNumberMembers.add(number);
                            }

                            int oldTimeout = groupNumberMembers.get(position).getTimeout();
                            groupNumberMembers.get(position).setTimeout(KeyMenuUtils.getSeekbarProgress(progress));

                            updateMember(groupNumberMembers.get(position), position, oldTimeout);

                            setMembers(groupNumberMembers);
                        }).show();
        dialog.setTransparentBackground(true);
    }

    /**
     * Sends the new timeout. On rejection or failure, it copies the adapter list and restores
     * oldTimeout on the member at position, so position must still point at that member.
     */
    private void updateMember(GroupNumberMember groupNumberMember, final int position, final int oldTimeout) {
        CallGroupManager.getInstance(this).updateMember(groupNumberMember, new CallGroupManager.OnUpdateMemberListener() {
            @Override
            public void onUnsuccessfulResponse() {
                List<GroupNumberMember> temp = new ArrayList<>(mAdapter.getItems());
                temp.get(position).setTimeout(oldTimeout);
                setMembers(temp);
            }

            @Override
            public void onFailure() {
                List<GroupNumberMember> temp = new ArrayList<>(mAdapter.getItems());
                temp.get(position).setTimeout(oldTimeout);
                setMembers(temp);
                NoConnectionBarHelper.showNoConnectionBar(CallGroupActivity.this);
            }

            // The local timeout already matches what was sent.
            @Override
            public void onSuccessfulResponse() {
                // Do nothing
            }
        });
    }

    private void updateViews() {
        // If no choice has been stored yet, the description is the determined text joined with the
        // chain text.
        String callMethod = preferences.getString("call_choice", getString(R.string.call_determined) + " " + getString(R.string.caller_method_description_chain));
        mMethodDescription.setText(callMethod);

        // The drag handles are hidden when the description contains "simu" in any case, and shown
        // otherwise.
        if (callMethod.toLowerCase().contains("simu")) {
            mAdapter.showDrag(false);
        } else {
            mAdapter.showDrag(true);
        }

        updateSettingsBar(preferences.getBoolean("callGroupActive", false));
    }

    private void startCallGroupSettingsActivity() {
        startActivityForResult(new Intent(this, CallGroupSettingsActivity.class), CALL_METHOD_RESULT);
    }

    private void addListeners() {
        mMethodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCallGroupSettingsActivity();
            }
        });

        onOffSwitch.setOnCheckedChangeListener(onOffSwitchChangedListener);

        fabAdd.setOnClickListener(mOnFabClickListener);
    }

    /**
     * Turns on multi-select in ContactManager and opens the contact search with the "call_group"
     * flag. The picked numbers come back to onActivityResult under request code 0.
     */
    private View.OnClickListener mOnFabClickListener = v -> {
        ContactManager contactManager = ContactManager.getInstance(this);
        contactManager.setMultiSelect(true);

        Intent intent = new Intent(this, SearchContactActivity.class);
        intent.putExtra("call_group", true);

        startActivityForResult(intent, 0);
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // Each returned string becomes a PhoneNumber. A null intent, a missing array or an
                // empty array adds nothing.
                if (data != null) {
                    String[] phoneNumberStrings = data.getStringArrayExtra("numbers_to_add");
                    if (phoneNumberStrings != null && phoneNumberStrings.length > 0) {
                        PhoneNumber[] phoneNumberArray = new PhoneNumber[phoneNumberStrings.length];
                        for (int i = 0; i < phoneNumberStrings.length; i++) {
                            String phoneNumberString = phoneNumberStrings[i];
                            phoneNumberArray[i] = new PhoneNumber(phoneNumberString);
                        }

                        addNewMembers(phoneNumberArray);
                    }
                }
                break;
            case CALL_METHOD_RESULT:
                // Only the local description is updated from the returned "callMethod" and
                // "orderBy". Nothing is sent to the server here.
                if (data != null) {
                    String callMethod = data.getStringExtra("callMethod");
                    String orderBy = data.getStringExtra("orderBy");

                    GroupNumberState groupNumberState = new GroupNumberState(callMethod, orderBy);

                    updateDescription(groupNumberState);
                }
                break;
        }
    }

    /**
     * The chain works on its own list, seeded with the current members, which each addMember call
     * passes on and changes.
     */
    private void addNewMembers(PhoneNumber[] phoneNumbers) {
        List<GroupNumberMember> groupNumberMembers = new ArrayList<>();
        groupNumberMembers.addAll(mAdapter.getItems());

        addMember(0, groupNumberMembers, phoneNumbers);
    }

    // Adds the numbers one at a time; the next one is sent after the previous response arrives.
    private void addMember(final int counter, final List<GroupNumberMember> groupNumberMembers, final PhoneNumber[] phoneNumbers) {
        // The length is kept in a one-element array so the anonymous listener below can read it.
        // The array is created fresh on every call.
        final int[] tempSize = new int[1];
        tempSize[0] = phoneNumbers.length;

        PhoneNumber phoneNumber = phoneNumbers[counter];

        // An invalid number ends the chain: neither it nor any later number is sent.
        if (!NumberUtils.isValidNumber(phoneNumber, this)) {
            return;
        }

        final GroupNumberMember groupNumberMember = new GroupNumberMember(phoneNumber);

        // Duplicate detection depends on GroupNumberMember.equals. A duplicate is skipped with a
        // toast, and the chain moves on without a request.
        if (groupNumberMembers.contains(groupNumberMember)) {
            ToastUtils.showToast(R.string.call_group_member_already_exists);
            // The pre-decrement makes this counter < length - 1. For example, with 3 numbers and
            // counter 0, tempSize becomes 2 and 0 < 2, so index 1 follows. At counter 2, 2 < 2 is
            // false and the chain stops.
            if (counter < --tempSize[0]) {
                addMember(counter + 1, groupNumberMembers, phoneNumbers);
            }
            return;
        }

        // The member is shown before the server answers.
        groupNumberMembers.add(groupNumberMember);

        setMembers(groupNumberMembers);

        CallGroupManager.getInstance(this).addMember(groupNumberMember, new CallGroupManager.OnAddMemberListener() {
            @Override
            public void onSuccessfulResponse() {
                // Accepted: the list is shown again and the next number, if any, is sent.
                setMembers(groupNumberMembers);
                if (counter < tempSize[0] - 1) {
                    addMember(counter + 1, groupNumberMembers, phoneNumbers);
                }
            }

            @Override
            public void onUnsuccessfulResponse() {
                // Rejected: the member is removed from the list and the chain still continues with
                // the next number.
                groupNumberMembers.remove(groupNumberMember);
                setMembers(groupNumberMembers);
                if (counter < tempSize[0] - 1) {
                    addMember(counter + 1, groupNumberMembers, phoneNumbers);
                }
            }

            @Override
            public void onFailure() {
                // No connection: the member is removed, the bar is shown, and no further numbers
                // are sent.
                groupNumberMembers.remove(groupNumberMember);
                setMembers(groupNumberMembers);
                NoConnectionBarHelper.showNoConnectionBar(CallGroupActivity.this);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array is ignored.
        if (grantResults.length > 0) {
            switch (requestCode) {
                // Only the contacts request is handled here, and only the first grant result is
                // checked before the contacts are loaded.
                case PermissionManager.PERMISSIONS_REQUEST_READ_CONTACTS:
                    // Only the contacts request is handled, and only the first result is checked
                    // before contacts are loaded.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        ContactUtils.loadContacts(this);
                    }
                    break;
            }
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Maps the server state to one of three texts. "simultaneously" wins regardless of orderBy;
     * otherwise orderBy "latestUnbridge" gives the intelligent text, and anything else, including
     * null, gives the determined one. For example, ("Simultaneously", "latestUnbridge") yields the
     * simultaneous text.
     */
    private void updateDescription(GroupNumberState groupNumberState) {
        String choice;
        if (groupNumberState.getCallMethod() != null && groupNumberState.getCallMethod().equalsIgnoreCase("simultaneously")) {
            choice = getString(R.string.caller_method_description_simultant);
        } else if (groupNumberState.getOrderBy() != null && groupNumberState.getOrderBy().equalsIgnoreCase("latestUnbridge")) {
            choice = getString(R.string.intelligent_sequentially);
        } else {
            choice = getString(R.string.determined_sequentially);
        }
        // updateViews reads this stored text back, so saving before that call is required.
        editor.putString("call_choice", choice).apply();

        updateViews();
    }

    private void getSettings() {
        CallGroupManager.getInstance(this).getState(new CallGroupManager.OnGetSettingsListener() {
            @Override
            public void onSuccessfulResponse(GroupNumberState groupNumberState) {
                // The server's state replaces the local copy. Through updateDescription and
                // updateViews, the switch then shows the newly stored callGroupActive.
                editor.putString("callMethod", groupNumberState.getCallMethod());
                editor.putBoolean("callGroupActive", groupNumberState.isEnabled());
                editor.putString("orderBy", groupNumberState.getOrderBy());
                editor.apply();

                updateDescription(groupNumberState);
            }

            @Override
            public void onUnsuccessfulResponse() {
                // Do nothing
            }

            @Override
            public void onFailure() {
                NoConnectionBarHelper.showNoConnectionBar(CallGroupActivity.this);
            }
        });
    }

    private void getMembers() {
        // The loading bar is hidden on every outcome. A rejected request leaves the list as it
        // was.
        showLoading(true);

        CallGroupManager.getInstance(this).getMembers(new CallGroupManager.OnGetMembersListener() {
            @Override
            public void onSuccessfulResponse(List<GroupNumberMember> groupNumberMembers) {
                setMembers(groupNumberMembers);
                showLoading(false);
            }

            @Override
            public void onUnsuccessfulResponse() {
                showLoading(false);
            }

            @Override
            public void onFailure() {
                showLoading(false);
                NoConnectionBarHelper.showNoConnectionBar(CallGroupActivity.this);
            }
        });
    }

    /**
     * Returns a new list holding the adapter's current member objects, used as the rollback copy
     * before a delete.
     */
    private List<GroupNumberMember> getTempGroupNumberMembers() {
        List<GroupNumberMember> tempGroupNumberMembers = new ArrayList<>();
        for (GroupNumberMember number : mAdapter.getItems()) {
            tempGroupNumberMembers.add(number);
        }
        return tempGroupNumberMembers;
    }

    /**
     * Removes the member at index from a copy and shows the result. index must be within the
     * adapter's list.
     */
    private void removeMemberLocally(int index) {
        List<GroupNumberMember> tempGroupNumberMembers = new ArrayList<>();
        for (GroupNumberMember number : mAdapter.getItems()) {
            tempGroupNumberMembers.add(number);
        }

        tempGroupNumberMembers.remove(index);

        setMembers(tempGroupNumberMembers);
    }

    /**
     * Sends the stored flag, method and order to the server. When a key is missing, the defaults
     * are "simultaneously", "" and false.
     */
    private void updateSettings() {
        String callMethod = preferences.getString("callMethod", "simultaneously");
        String orderBy = preferences.getString("orderBy", "");
        boolean enabled = preferences.getBoolean("callGroupActive", false);

        updateSettingsBar(enabled);
        // The switch stays disabled until a callback enables it again, so no second toggle can be
        // sent while this one is pending.
        onOffSwitch.setEnabled(false);

        GroupNumberState groupNumberState = new GroupNumberState(enabled, "", callMethod, orderBy);

        CallGroupManager.getInstance(this).updateSettings(groupNumberState, new CallGroupManager.OnUpdateSettingsListener() {
            @Override
            public void onSuccessfulResponse() {
                // Turning the group on is followed by turning the key menu off, but only once the
                // server has accepted the new state.
                if (enabled) {
                    disableKeyMenu();
                }

                onOffSwitch.setEnabled(true);
            }

            @Override
            public void onUnsuccessfulResponse() {
                // On rejection, the switch and the stored flag go back to the opposite of what was
                // sent, and the views are refreshed from that.
                updateSettingsBar(!enabled);
                editor.putBoolean("callGroupActive", !enabled).apply();
                updateViews();
                onOffSwitch.setEnabled(true);
            }

            @Override
            public void onFailure() {
                updateSettingsBar(!enabled);
                editor.putBoolean("callGroupActive", !enabled).apply();
                updateViews();
                onOffSwitch.setEnabled(true);
                NoConnectionBarHelper.showNoConnectionBar(CallGroupActivity.this);
            }
        });
    }

    /**
     * Only a successful response changes the local key-menu flag and shows the toast. Other
     * outcomes leave the local state as it was.
     */
    private void disableKeyMenu() {
        KeyMenuManager keyMenuManager = KeyMenuManager.getInstance(CallGroupActivity.this);
        keyMenuManager.setKeyMenuSettings(false, new KeyMenuManager.OnUpdateKeyMenuListener() {
            @Override
            public void onSuccessfulResponse() {
                KeyMenuUtils.setKeyMenuEnabledLocal(CallGroupActivity.this, false);
                ToastUtils.showToast(R.string.key_menu_disabled_call_group);
            }

            @Override
            public void onUnsuccessfulResponse() {

            }

            @Override
            public void onFailure() {

            }
        });
    }

    private void deleteMember(final int position, final GroupNumberMember groupNumberMember) {
        // The copy is taken before the local removal, so either failure callback can show the list
        // as it was before the delete.
        final List<GroupNumberMember> tempGroupNumberMembers = getTempGroupNumberMembers();
        removeMemberLocally(position);
        CallGroupManager.getInstance(this).deleteMember(groupNumberMember.getPhoneNumber(), new CallGroupManager.OnDeleteMemberListener() {
            @Override
            public void onSuccessfulResponse() {
                // If this delete removed the last member while the switch is on, the group is
                // turned off locally and the "off" state is sent.
                if (mAdapter.getItemCount() == 0 && onOffSwitch.isChecked()) {
                    Toast.makeText(CallGroupActivity.this, getString(R.string.cg_deactivates), Toast.LENGTH_LONG).show();
                    editor.putBoolean("callGroupActive", false).apply();
                    updateSettings();
                }
            }

            @Override
            public void onUnsuccessfulResponse() {
                setMembers(tempGroupNumberMembers);
            }

            @Override
            public void onFailure() {
                setMembers(tempGroupNumberMembers);
                NoConnectionBarHelper.showNoConnectionBar(CallGroupActivity.this);
            }
        });
    }


    @Override
    public void recyclerMoreViewListClicked(View v, final int position, Object object) {
        final GroupNumberMember groupNumberMember = (GroupNumberMember) object;
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.inflate(R.menu.group_number_menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.ring_time:
                        startRingtimeDialog(position, groupNumberMember);
                        break;
                    case R.id.delete:
                        deleteMember(position, groupNumberMember);
                        break;
                }
                return false;
            }
        });
        popupMenu.show();
    }
}

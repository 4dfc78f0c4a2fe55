/*
 * Drives a key edit screen around one shared field, mKey, and the adapter's member list. onCreate
 * reads the key once. Each member, method or name edit copies mKey into a KeyDTO, changes one
 * field and goes through saveKey. saveKey stores the new key and menu, redraws, and only then
 * sends the request. Its callbacks put the captured old key and menu back. Deletion takes a
 * separate path: it leaves the screen at once, and its callbacks use only the application context.
 */
package com.calranor.callerhandling.activites.key_menu;

import android.content.Context;
import android.content.Intent;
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
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calranor.callerhandling.api.Key;
import com.calranor.callerhandling.api.KeyDTO;
import com.calranor.callerhandling.model.KeyMenu;
import com.calranor.callerhandling.utils.KeyMenuUtils;
import com.calranor.dashboard.api.GroupNumberMember;
import com.calranor.dashboard.interfaces.RecyclerMoreClickListener;
import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.utils.DragHelper.SimpleItemTouchHelperCallback;
import com.calranor.dashboard.utils.NumberUtils;
import com.calranor.dashboard.utils.ToastUtils;
import com.calranor.dashboard.views.RenameDialog;
import com.calranor.dashboard.views.RoundedDialog;
import com.calranor.dashboard.views.SliderDialog;
import com.calranor.managers.ContactManager;
import com.calranor.managers.KeyMenuManager;
import com.calranor.models.PhoneNumber;
import com.calranor.uihelpers.NoConnectionBarHelper;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.search_contact.SearchContactActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the key stored by PressMenuActivity.openGroup: its members (add, reorder, ring time,
 * remove), its call method, its name, or deletes it. Every change is applied locally first and
 * sent as the whole key menu through KeyMenuManager; a rejected or failed request puts the previous
 * key and menu back.
 */
public class KeyMenuGroupFragment extends Fragment implements PressMenuGroupAdapter.OnStartDragListener, RecyclerMoreClickListener {

    /**
     * Request code that onActivityResult checks to recognise the contact picker's answer.
     */
    private static final int ADD_MEMBERS_REQUEST = 0;

    /**
     * The call method values written into the KeyDTO. isSimultaneously also treats a null method
     * as simultaneous.
     */
    private static final String CALL_METHOD_SIMULTANEOUSLY = "simultaneously";
    private static final String CALL_METHOD_SEQUENTIALLY = "sequentially";
    private static final String ORDER_BY_INTELLIGENT = "latestUnbridge";
    /**
     * Any order other than "latestUnbridge" is read as the determined order (PressMenuAdapter,
     * CallGroupActivity), so the determined order is sent as an empty value.
     */
    private static final String ORDER_BY_DETERMINED = "";

    /**
     * Taken in onCreate and used by every dialog, popup and manager call. It is null before
     * onCreate.
     */
    private Context mContext;
    /**
     * The key being edited. saveKey replaces it before the server answers, and restoreKey puts the
     * previous object back on rejection or failure.
     */
    private Key mKey;
    /**
     * The adapter's items are the list on screen. Every member edit copies them, changes the copy
     * and passes it to updateKey, so the shown list changes only through showKey.
     */
    private PressMenuGroupAdapter mAdapter;
    private ItemTouchHelper mItemTouchHelper;
    private View mEmptyState;
    private TextView mMethodDescription;
    /**
     * Kept as fields so the positive-button lambdas can read the seek bar and the typed name after
     * the dialogs are shown.
     */
    private SliderDialog mRingTimeDialog;
    private RenameDialog mRenameDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        // The group menu (rename, delete) is inflated by PressMenuActivity; this only routes its
        // item clicks here.
        setHasOptionsMenu(true);
        // Read from storage once. Later edits work from mKey, and saveKey writes the result back
        // through setCurrentKey.
        mKey = KeyMenuUtils.getCurrentKey(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.key_menu_group_fragment, container, false);

        mEmptyState = rootView.findViewById(R.id.emptyState);
        ImageView emptyIcon = rootView.findViewById(R.id.esIcon);
        emptyIcon.setImageResource(R.drawable.ic_vector_call_group_empty_state);
        emptyIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.empty_state_color));
        ((TextView) rootView.findViewById(R.id.esText)).setText(R.string.group_call_empty_state);

        mMethodDescription = rootView.findViewById(R.id.callMethodDescription);
        // Both the description text and this button open the same popup; the anchor view positions
        // it.
        rootView.findViewById(R.id.callMethodButton).setOnClickListener(this::showCallMethodMenu);

        FloatingActionButton fabAdd = rootView.findViewById(R.id.fabAdd);
        fabAdd.setOnClickListener(v -> startAddMembers());

        RecyclerView recyclerView = rootView.findViewById(R.id.rvList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The fragment is passed three times. It serves as the adapter's drag-start listener and
        // its more-button listener, both of which it implements.
        mAdapter = new PressMenuGroupAdapter(mContext, this, this, this);
        recyclerView.setAdapter(mAdapter);

        // The callback wraps the adapter. onStartDrag later starts drags through this helper.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter, mContext);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        // Must come after mMethodDescription and mAdapter are assigned, because showKey writes to
        // both.
        showKey();

        return rootView;
    }

    /**
     * Shows the current key: its name as the toolbar title, its call method, and a copy of its
     * members, so adapter moves never change the stored key before it is saved.
     */
    private void showKey() {
        ((PressMenuActivity) getActivity()).setToolbarTitle(mKey.getName());

        // The cast assumes the fragment is hosted by PressMenuActivity.
        boolean simultaneously = isSimultaneously(mKey.getCallMethod());
        mMethodDescription.setText(callMethodDescription(mKey.getCallMethod(), mKey.getOrderBy()));
        // The order only matters when members are called one after another.
        mAdapter.showDrag(!simultaneously);

        // The adapter gets its own list, so a drag reorders the copy and reaches the key only when
        // updateKey is called.
        mAdapter.setItems(getMembersCopy(mKey));
    }

    /**
     * A key whose members are null yields an empty list, so the adapter and the empty state never
     * see null.
     */
    private List<GroupNumberMember> getMembersCopy(Key key) {
        List<GroupNumberMember> members = new ArrayList<>();
        if (key.getMembers() != null) {
            members.addAll(key.getMembers());
        }
        return members;
    }

    /**
     * A key with no call method counts as simultaneous. showKey then shows the simultaneous text
     * and hides the drag handles.
     */
    private boolean isSimultaneously(String callMethod) {
        return callMethod == null || callMethod.equals(CALL_METHOD_SIMULTANEOUSLY);
    }

    /**
     * Same wording as the key list (PressMenuAdapter): simultaneous, or sequential in the
     * intelligent or the determined order.
     */
    private String callMethodDescription(String callMethod, String orderBy) {
        // Traced: "sequentially" with "LATESTUNBRIDGE" matches case-insensitively and gives the
        // intelligent text. "sequentially" with "" or null gives the determined text.
        if (isSimultaneously(callMethod)) {
            return getString(R.string.call_simultant);
        }
        if (ORDER_BY_INTELLIGENT.equalsIgnoreCase(orderBy)) {
            return getString(R.string.call_chain_intelligent);
        }
        return getString(R.string.call_chain_determined);
    }

    /**
     * The null check skips the call when the view has not been created yet. A list of size 0 shows
     * the empty state; anything larger hides it.
     */
    public void checkEmptyState(List<GroupNumberMember> members) {
        if (mEmptyState != null) {
            mEmptyState.setVisibility(members.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Called by the adapter when a drag ends at a new position, and after every member change
     * made here.
     */
    public void updateKey(List<GroupNumberMember> members) {
        // The DTO carries mKey's name, method and order. The members are replaced with a fresh
        // list, so later changes to the caller's list do not reach the saved key.
        KeyDTO keyDTO = new KeyDTO(mKey);
        keyDTO.setMembers(new ArrayList<>(members));
        saveKey(keyDTO);
    }

    /**
     * Builds the new key from the edited fields, keeping the number of the key it replaces, and
     * saves the whole menu.
     */
    private void saveKey(KeyDTO keyDTO) {
        Key newKey = new Key(keyDTO);
        // Key(KeyDTO) leaves the number unset. Without this line the new key would have no number.
        newKey.setNumber(mKey.getNumber());

        // The previous key and menu are captured before anything changes, so the callbacks can
        // roll back to them.
        final Key oldKey = mKey;
        final KeyMenu oldKeyMenu = KeyMenuUtils.getKeyMenu(mContext);
        KeyMenu keyMenu = KeyMenuUtils.getKeyMenu(mContext);
        keyMenu.updateKey(newKey);

        // Storage and screen are updated before the request is sent, so the edit shows at once. A
        // rejection or failure undoes both through restoreKey.
        mKey = newKey;
        KeyMenuUtils.setCurrentKey(mContext, newKey);
        KeyMenuUtils.setKeyMenu(mContext, keyMenu);
        showKey();

        // The whole menu is sent, not only the changed key.
        KeyMenuManager.getInstance(mContext).setKeyMenu(keyMenu, new KeyMenuManager.OnUpdateKeyMenuListener() {
            @Override
            public void onSuccessfulResponse() {
                // Nothing to do; the stored menu already holds the new key.
            }

            @Override
            public void onUnsuccessfulResponse() {
                restoreKey(oldKey, oldKeyMenu);
            }

            @Override
            public void onFailure() {
                restoreKey(oldKey, oldKeyMenu);
                NoConnectionBarHelper.showNoConnectionBar(getActivity());
            }
        });
    }

    /**
     * Storage is always rolled back. The view is only touched while the fragment is added, because
     * showKey needs the hosting activity and the views.
     */
    private void restoreKey(Key oldKey, KeyMenu oldKeyMenu) {
        KeyMenuUtils.setCurrentKey(mContext, oldKey);
        KeyMenuUtils.setKeyMenu(mContext, oldKeyMenu);
        if (!isAdded()) {
            return;
        }
        mKey = oldKey;
        showKey();
    }

    private void showCallMethodMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(mContext, anchor);
        Menu menu = popupMenu.getMenu();
        // Item ids 0, 1 and 2 are matched in the switch below. Id 2 falls to the default branch.
        menu.add(Menu.NONE, 0, 0, R.string.call_simultant);
        menu.add(Menu.NONE, 1, 1, R.string.call_chain_determined);
        menu.add(Menu.NONE, 2, 2, R.string.call_chain_intelligent);
        popupMenu.setOnMenuItemClickListener(item -> {
            KeyDTO keyDTO = new KeyDTO(mKey);
            switch (item.getItemId()) {
                case 0:
                    keyDTO.setCallMethod(CALL_METHOD_SIMULTANEOUSLY);
                    // Simultaneous calling is sent with the determined, empty order.
                    keyDTO.setOrderBy(ORDER_BY_DETERMINED);
                    break;
                case 1:
                    keyDTO.setCallMethod(CALL_METHOD_SEQUENTIALLY);
                    keyDTO.setOrderBy(ORDER_BY_DETERMINED);
                    break;
                default:
                    keyDTO.setCallMethod(CALL_METHOD_SEQUENTIALLY);
                    keyDTO.setOrderBy(ORDER_BY_INTELLIGENT);
                    break;
            }
            // Picking the method already in use still saves and sends the menu.
            saveKey(keyDTO);
            return true;
        });
        popupMenu.show();
    }

    private void startAddMembers() {
        // The multi-select flag is set on the shared ContactManager instance before the search
        // screen opens.
        ContactManager.getInstance(mContext).setMultiSelect(true);

        Intent intent = new Intent(mContext, SearchContactActivity.class);
        intent.putExtra("key_menu_group", true);
        // The result comes back to onActivityResult under ADD_MEMBERS_REQUEST.
        startActivityForResult(intent, ADD_MEMBERS_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SearchContactFragment returns its numbers with RESULT_CANCELED, so only the extra is
        // checked.
        if (requestCode != ADD_MEMBERS_REQUEST || data == null) {
            return;
        }
        String[] phoneNumberStrings = data.getStringArrayExtra("numbers_to_add");
        if (phoneNumberStrings == null || phoneNumberStrings.length == 0) {
            return;
        }

        // New members are appended to the list as currently shown, which keeps any unsaved drag
        // order.
        List<GroupNumberMember> members = new ArrayList<>(mAdapter.getItems());
        boolean added = false;
        for (String phoneNumberString : phoneNumberStrings) {
            PhoneNumber phoneNumber = new PhoneNumber(phoneNumberString);
            // Numbers that fail validation are skipped without a message.
            if (!NumberUtils.isValidNumber(phoneNumber, mContext)) {
                continue;
            }
            GroupNumberMember member = new GroupNumberMember(phoneNumber);
            // contains compares with the member's equals method. Because each accepted member is
            // added to the same list, a number repeated in the array is also caught. For example,
            // ["A", "A"] adds the first and shows the toast for the second.
            if (members.contains(member)) {
                ToastUtils.showToast(R.string.call_group_member_already_exists);
                continue;
            }
            members.add(member);
            added = true;
        }

        // When every number was invalid or already present, nothing is saved or sent.
        if (added) {
            updateKey(members);
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter when a drag handle is touched, so the helper attached in
        // onCreateView starts moving that row.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void recyclerMoreViewListClicked(View v, final int position, Object object) {
        // The object is the member at the given position.
        final GroupNumberMember member = (GroupNumberMember) object;
        PopupMenu popupMenu = new PopupMenu(mContext, v);
        popupMenu.inflate(R.menu.group_number_menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.ring_time:
                        startRingTimeDialog(position, member);
                        break;
                    case R.id.delete:
                        // Removes by the position captured when the popup opened, then saves the
                        // shortened list.
                        List<GroupNumberMember> members = new ArrayList<>(mAdapter.getItems());
                        members.remove(position);
                        updateKey(members);
                        break;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * The new ring time goes on a new member object, so the members of the stored key stay as they
     * were until the save is accepted.
     */
    private void startRingTimeDialog(final int position, GroupNumberMember member) {
        // The dialog title is the contact's name when the number is known, otherwise the formatted
        // number.
        Contact contact = ContactManager.getInstance(mContext).getContactByNumber(member.getPhoneNumber());
        String title = contact != null ? contact.getName() : member.getPhoneNumber().getFormattedNumber();

        // The slider starts at the member's current timeout.
        mRingTimeDialog = new SliderDialog(mContext, member.getTimeout());
        mRingTimeDialog.setTitle(getString(R.string.clock_title))
                .setSubTitle(title)
                .setNeutralButton(R.string.cancel, null)
                .setPositiveButton(R.string.set_ring_time_button_text, view -> {
                    GroupNumberMember updatedMember = new GroupNumberMember(member.getPhoneNumber());
                    updatedMember.setTimeout(KeyMenuUtils.getSeekbarProgress(mRingTimeDialog.getSeekBarProgress()));

                    List<GroupNumberMember> members = new ArrayList<>(mAdapter.getItems());
                    // Replaces the member in place, so its position in the order stays the same.
                    members.set(position, updatedMember);
                    updateKey(members);
                }).show();
        // Called after show, since the dialog is built and shown in the chain above.
        mRingTimeDialog.setTransparentBackground(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // These ids come from the group menu that PressMenuActivity inflates, as routed by
        // setHasOptionsMenu in onCreate.
        switch (item.getItemId()) {
            case R.id.rename:
                startRenameDialog();
                return true;
            case R.id.delete:
                startDeleteDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void startRenameDialog() {
        mRenameDialog = new RenameDialog(mContext)
                .setTitle(R.string.rename)
                .setText(mKey.getName())
                .setNeutralButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.rename), v -> {
                    // Surrounding spaces are dropped, so "  Sales " is saved as "Sales".
                    String newName = mRenameDialog.getName().trim();
                    // A blank name or the current one changes nothing.
                    if (newName.isEmpty() || newName.equals(mKey.getName())) {
                        return;
                    }
                    KeyDTO keyDTO = new KeyDTO(mKey);
                    keyDTO.setName(newName);
                    saveKey(keyDTO);
                });
        mRenameDialog.show();
        mRenameDialog.setTransparentBackground(true);
        mRenameDialog.setFieldInFocus();
    }

    private void startDeleteDialog() {
        RoundedDialog dialog = new RoundedDialog(mContext)
                .setTitle(R.string.delete)
                .setMessage(getString(R.string.key_menu_delete_key_message, mKey.getName()))
                .setNeutralButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, v -> deleteKey());
        dialog.show();
        dialog.setTransparentBackground(true);
    }

    /**
     * Removes the key (the keys after it move up one number), returns to the key list at once and
     * saves the menu. A saved deletion changes the menu, so the announcement is flagged for an
     * update; a rejected or failed one puts the old menu back and tells the key list to reload it.
     */
    private void deleteKey() {
        // The callbacks run after popBackStack has removed this fragment, so they hold only the
        // application context.
        final Context appContext = mContext.getApplicationContext();
        // Captured before deleteKey changes the menu, so it can be written back on rejection or
        // failure.
        final KeyMenu oldKeyMenu = KeyMenuUtils.getKeyMenu(mContext);
        KeyMenu keyMenu = KeyMenuUtils.getKeyMenu(mContext);
        keyMenu.deleteKey(mKey);
        KeyMenuUtils.setKeyMenu(mContext, keyMenu);

        KeyMenuManager.getInstance(mContext).setKeyMenu(keyMenu, new KeyMenuManager.OnUpdateKeyMenuListener() {
            @Override
            public void onSuccessfulResponse() {
                // Set only when the server accepts the deletion.
                KeyMenuUtils.setChangeSpeak(true, appContext);
            }

            @Override
            public void onUnsuccessfulResponse() {
                restoreKeyMenu(appContext, oldKeyMenu);
            }

            @Override
            public void onFailure() {
                restoreKeyMenu(appContext, oldKeyMenu);
                ToastUtils.showToast(R.string.no_network_connection);
            }
        });

        // Leaves the screen right after sending, without waiting for the answer.
        getFragmentManager().popBackStack();
    }

    /**
     * Static so the callbacks keep no reference to the fragment. The broadcast asks listeners of
     * this action to reload from the restored menu.
     */
    private static void restoreKeyMenu(Context context, KeyMenu oldKeyMenu) {
        KeyMenuUtils.setKeyMenu(context, oldKeyMenu);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("updateDataFromPressMenuDatabase"));
    }
}

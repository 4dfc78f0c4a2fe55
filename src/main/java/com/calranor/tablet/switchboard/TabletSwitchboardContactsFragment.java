/*
 * Shows an expandable list of call-routing groups: one group per key in the stored key menu,
 * listing that key's members, followed by a group of device contacts. setAdapter rebuilds the
 * whole list from generateGroups and expands only the first group. It runs when the view is
 * created, when a "contactsLoaded" local broadcast arrives while the fragment is started, and on
 * each successful KeyMenuEvent while the view exists. Expanding any group collapses the others, so
 * at most one stays open after user interaction.
 */
package com.calranor.tablet.switchboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calranor.callerhandling.api.Key;
import com.calranor.callerhandling.model.KeyMenu;
import com.calranor.callerhandling.utils.KeyMenuUtils;
import com.calranor.dashboard.api.GroupNumberMember;
import com.calranor.dashboard.models.Contact;
import com.calranor.managers.ContactManager;
import com.calranor.managers.PermissionManager;
import com.calranor.tablet.switchboard.events.KeyMenuEvent;
import com.calranor.tablet.switchboard.models.ContactItem;
import com.calranor.vvm.R;
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TabletSwitchboardContactsFragment extends Fragment {


    @BindView(R.id.people_recyclerview)
    RecyclerView mRecyclerView;

    @BindView(R.id.switchboard_search_edittext)
    EditText mSearchView;

    @BindView(R.id.switchboard_search_delete_layout)
    View mSearchDeleteButton;

    @BindView(R.id.switchboard_search_numpad_layout)
    View mNumpadButton;

    private ContactsAdapter mAdapter;
    private Context mContext;
    private Unbinder mUnbinder;

    /**
     * Reacts to the "contactsLoaded" action alone, and only while registered between onStart and
     * onStop.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("contactsLoaded".equals(action)) {
                setAdapter();

            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tablet_switchboard_contacts_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        // Registered here and unregistered in onDestroyView, so events reach setAdapter only while
        // the RecyclerView is bound.
        EventBus.getDefault().register(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        // Turning off change animations stops items from cross-fading when the adapter reports
        // them as changed.
        if (animator instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        setAdapter();

        return view;
    }

    /**
     * Each call builds a fresh adapter, so any expansion the user chose is reset to the first
     * group being open.
     */
    private void setAdapter() {
        List<ContactGroup> groups = generateGroups();
        mAdapter = new ContactsAdapter(groups, mContext);
        // Guards against an empty list, where there is no group 0 to expand; the first group is
        // expanded before the adapter is attached.
        if (groups.size() > 0) {
            mAdapter.toggleGroup(0);
        }
        mRecyclerView.setAdapter(mAdapter);

        // The listener is set after the initial toggle, so expanding group 0 above does not
        // trigger it.
        mAdapter.setOnGroupExpandCollapseListener(new GroupExpandCollapseListener() {
            @Override
            public void onGroupExpanded(ExpandableGroup group) {
                // Collapses every other expanded group. For example, with groups A, B and C where
                // A is open, expanding C collapses A.
                for (ExpandableGroup eachGroup : mAdapter.getGroups()) {
                    if (group != eachGroup) {
                        if (mAdapter.isGroupExpanded(eachGroup)) {
                            mAdapter.toggleGroup(eachGroup);
                        }
                    }
                }
            }

            @Override
            public void onGroupCollapsed(ExpandableGroup group) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, new IntentFilter("contactsLoaded"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
    }

    @Subscribe
    public void onEvent(KeyMenuEvent keyMenuEvent) {
        if (keyMenuEvent.isSuccessful()) {
            setAdapter();
        }
    }

    private List<ContactGroup> generateGroups() {

        List<ContactGroup> groups = new ArrayList<>();

        KeyMenu keyMenu = KeyMenuUtils.getKeyMenu(mContext);
        if (keyMenu != null && (keyMenu.getKeys() != null)) {

            for (Key key : keyMenu.getKeys()) {

                // Null keys are skipped, so a key menu with gaps still yields one group per real
                // key.
                if (key == null) {
                    continue;
                }

                List<ContactItem> contactItems = mapGroupNumberMembersToContactItems(key.getMembers());

                ContactGroup group = new ContactGroup(key.getName(), contactItems, 0, key.getNumber());
                groups.add(group);
            }
        }

        // The contacts group always comes after the key groups and is left out when
        // generateContactCategory returns null.
        ContactGroup contactCategory = generateContactCategory();
        if (contactCategory != null) {
            groups.add(contactCategory);
        }

        return groups;
    }

    private List<ContactItem> mapGroupNumberMembersToContactItems(List<GroupNumberMember> groupNumberMembers) {
        List<ContactItem> contactItems = new ArrayList<>();

        // Sorts the key's member list in place, using the members' natural ordering, before
        // turning it into items.
        Collections.sort(groupNumberMembers);

        for (GroupNumberMember groupNumberMember : groupNumberMembers) {
            ContactItem contactItem = new ContactItem(groupNumberMember.getPhoneNumber(), groupNumberMember.getContact());
            contactItems.add(contactItem);
        }
        return contactItems;
    }

    @Nullable
    private ContactGroup generateContactCategory() {

        List<Contact> contacts = getContacts();
        // A missing contacts permission gives null and an empty cache gives an empty list; both
        // mean no contacts group.
        if (contacts == null || contacts.isEmpty()) {
            return null;
        }

        List<ContactItem> contactItems = new ArrayList<>();
        for (Contact contact : contacts) {
            ContactItem contactItem = new ContactItem(contact);
            contactItems.add(contactItem);
        }

        return new ContactGroup(getString(R.string.switchboard_contacts_category_title), contactItems, 1);
    }

    @Nullable
    public List<Contact> getContacts() {

        if (!PermissionManager.getInstance(mContext).hasPermission(PermissionManager.PermissionEnum.READ_CONTACTS)) {
            return null;
        }

        // make it distinct so that no duplicates are shown
        List<Contact> contacts = new ArrayList<>(new HashSet<>(ContactManager.getInstance(mContext).getContactCache().values()));

        // A HashSet keeps no order, so sorting gives the de-duplicated contacts a stable order.
        Collections.sort(contacts);

        return contacts;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
        EventBus.getDefault().unregister(this);
    }
}

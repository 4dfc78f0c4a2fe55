/*
 * Feeds a list of ContactGroup sections to an expandable RecyclerView, pairing group rows with
 * ContactGroupViewHolder and child rows with ContactItemViewHolder, each filled by its holder's
 * onBind. toggleGroup lets callers open or close a section by its group object rather than by flat
 * row position.
 */
package com.calranor.tablet.switchboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calranor.tablet.switchboard.models.ContactItem;
import com.calranor.vvm.R;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;

import java.util.List;

public class ContactsAdapter extends ExpandableRecyclerViewAdapter<ContactGroupViewHolder, ContactItemViewHolder> {
    /**
     * Passed to each child bind for loading the contact photo or initials.
     */
    private Context mContext;

    public ContactsAdapter(List<? extends ExpandableGroup> groups, Context context) {
        super(groups);
        mContext = context;
    }

    @Override
    public ContactGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tablet_switchboard_expandable_item, parent, false);
        return new ContactGroupViewHolder(v);
    }

    @Override
    public ContactItemViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item_layout, parent, false);

        return new ContactItemViewHolder(v);
    }

    @Override
    public void onBindChildViewHolder(ContactItemViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        // childIndex indexes the group's own item list, not the flat list of rows.
        ContactItem contactItem = ((ContactGroup) group).getItems().get(childIndex);

        holder.onBind(mContext, contactItem);
    }

    @Override
    public void onBindGroupViewHolder(ContactGroupViewHolder holder, int flatPosition, ExpandableGroup group) {
        holder.onBind(group);
    }

    /**
     * Toggles the given group. The library only toggles by flat position, so the group's flat
     * position is worked out from the groups before it.
     */
    public boolean toggleGroup(ExpandableGroup group) {
        ExpandableListPosition listPosition = ExpandableListPosition.obtain(ExpandableListPosition.GROUP,
                expandableList.groups.indexOf(group), -1, -1);
        // The flat index counts the visible rows of earlier groups: if the first group is expanded
        // with 3 children, the second group's flat index is 1 + 3 = 4.
        int flatPosition = expandableList.getFlattenedGroupIndex(listPosition);
        // The position object comes from a shared pool, so it is handed back only after the flat
        // index has been read.
        listPosition.recycle();
        return toggleGroup(flatPosition);
    }
}

/*
 * Models one expandable section of the switchboard list: a titled group of ContactItem children
 * with a type that picks its icon and an optional number. Equality looks only at the name, type
 * and number, never at the child items, and ContactsAdapter relies on it to find a group's
 * position.
 */
package com.calranor.tablet.switchboard;

import com.calranor.tablet.switchboard.models.ContactItem;
import com.calranor.vvm.R;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class ContactGroup extends ExpandableGroup<ContactItem> {
    public static final int GROUP_TYPE_KEY = 0;
    public static final int GROUP_TYPE_CONTACT = 1;

    private String mName;
    private int mType;
    private String mNumber;

    public ContactGroup(String title, List<ContactItem> items, int type) {
        this(title, items, type, "");
    }

    public ContactGroup(String title, List<ContactItem> items, int type, String number) {
        super(title, items);
        mName = title;
        mType = type;
        mNumber = number;
    }

    public String getName() {
        return mName;
    }

    public int getImageResource() {
        // Any type other than GROUP_TYPE_CONTACT, including unknown values, falls through to the
        // key icon.
        switch (mType) {
            case GROUP_TYPE_KEY:
            default:
                return R.drawable.ic_vector_key_category;

            case GROUP_TYPE_CONTACT:
                return R.drawable.ic_vector_contact_category;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ContactGroup)) return false;

        ContactGroup that = (ContactGroup) obj;

        // Each of the three fields is compared null-safely; two groups with the same title, type
        // and number but different children still count as equal.
        return ((mName == null && that.mName == null)
                || (mName != null && mName.equals(that.mName)))
                && mType == that.mType
                && ((mNumber == null && that.mNumber == null)
                || (mNumber != null && mNumber.equals(that.mNumber)));
    }
}

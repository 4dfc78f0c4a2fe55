/*
 * Keeps an in-memory map from phone number to device contact, built from the contacts database
 * while READ_CONTACTS is granted. It also tracks the contact ids selected on list screens. Reads
 * go through getContactWithoutLookup, which rebuilds the map when it is empty. getContactByNumber
 * then falls back to a cached lookup entry turned into a Contact. Each rebuild also refreshes the
 * lookup cache. Whenever initializeContactCache or updateContactCache finds the permission
 * missing, the map is cleared.
 */
package com.calranor.managers;

import android.content.Context;

import com.calranor.callerhandling.api.Owner;
import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.models.Contact118;
import com.calranor.dashboard.utils.DashboardUtils;
import com.calranor.dashboard.utils.SystemUtils;
import com.calranor.models.PhoneNumber;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactManager {

    private static ContactManager mContactManager = null;
    private Context mContext;
    private boolean mContactSelected = false;
    private boolean mMultiSelect = false;
    /**
     * Null until the first addSelectedContactId or clearContactSelections call.
     * isContactIdSelected(long) and removeContactSelection read it directly, so one of those calls
     * must come first.
     */
    private ArrayList<Long> mContactIdSelectedList;

    private HashMap<PhoneNumber, Contact> mContactCacheMap;

    private ContactManager(Context context) {
        this.mContext = context;
        mContactCacheMap = new HashMap<>();
    }

    public static ContactManager getInstance(Context context) {
        if (mContactManager == null) {
            mContactManager = new ContactManager(context.getApplicationContext());
        }

        return mContactManager;
    }

    /**
     * This no-argument overload reports the selected flag, not whether a particular id is
     * selected.
     */
    public boolean isContactIdSelected() {
        return mContactSelected;
    }

    public void setContactSelected(boolean contactSelected) {
        mContactSelected = contactSelected;
    }

    public boolean isMultiSelect() {
        return mMultiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        // Clearing first means switching between single and multi mode never carries old
        // selections over.
        clearContactSelections();
        mMultiSelect = multiSelect;
    }

    public ArrayList<Long> getContactIdSelectedList() {
        return mContactIdSelectedList;
    }

    public boolean isContactIdSelected(long numberId) {
        return mContactIdSelectedList.contains(numberId);
    }

    public void clearContactSelections() {
        mContactSelected = false;
        mContactIdSelectedList = new ArrayList<>();
    }

    public boolean removeContactSelection(long numberId) {
        // Removes only the first matching id and returns at once, so the for-each loop never
        // continues over the list it just changed. Because id is a Long, remove takes the
        // remove(Object) overload, not the one that removes by index.
        for (Long id : mContactIdSelectedList) {
            if (id.longValue() == numberId) {
                mContactIdSelectedList.remove(id);
                if (mContactIdSelectedList.size() == 0) {
                    mContactSelected = false;
                }
                return true;
            }
        }

        return false;
    }

    public void addSelectedContactId(long contactId) {

        setContactSelected(true);
        // Example: with multi-select off and [5] selected, adding 7 leaves [7]. With multi-select
        // on, it leaves [5, 7].
        if (null == mContactIdSelectedList) {
            mContactIdSelectedList = new ArrayList<>();
        } else {
            //if multi-select is not enabled, re-initialize list
            if (!mMultiSelect && mContactIdSelectedList.size() >= 1) {
                mContactIdSelectedList = new ArrayList<>();
            }
        }

        mContactIdSelectedList.add(contactId);
    }

    public void initializeContactCache() {
        // Loads only when permission is granted and the map is empty. Without permission, the map
        // is cleared instead.
        boolean shouldUpdate = checkPermissionAndResetCacheIfNo();
        if (shouldUpdate) {
            updateEmptyContactCache();
        }
    }

    public Contact getContactByNumber(PhoneNumber phoneNumber) {
        Contact contact = getContactWithoutLookup(phoneNumber);

        // The lookup fallback runs only when the local map has no match and
        // DashboardUtils.hasLookup is true.
        if(contact == null && DashboardUtils.hasLookup()) {
            contact = handleWithLookup(phoneNumber);
        }

        return contact;
    }

    private Contact handleWithLookup(PhoneNumber phoneNumber) {
        // Withheld numbers are never looked up. The contact is built from the trimmed owner name
        // and the number stored in the cached entry. If there is no entry or no owner, the result
        // is null.
        if (phoneNumber != null && !phoneNumber.isWithheldNumber() && DashboardUtils.hasLookup()) {
            Lookup118Manager lookup118Manager = Lookup118Manager.getInstance(mContext);
            Contact118 contact118 = lookup118Manager.getCached118Number(phoneNumber);
            if(contact118 != null) {
                Owner owner = contact118.getOwner();
                if (owner != null) {
                    return new Contact(owner.getName().trim(), true, contact118.getPhoneNumber());
                }
            }
        }

        return null;
    }

    public Contact getContactWithoutLookup(PhoneNumber phoneNumber) {
        // Rebuilds only when the map is empty. Reads on a filled map do not check the permission
        // again. A number that is not in the contacts gives null.
        updateEmptyContactCache();

        return mContactCacheMap.get(phoneNumber);
    }

    public void updateContactCache() {
        boolean shouldUpdate = checkPermissionAndResetCacheIfNo();

        if (shouldUpdate) {
            ArrayList<Contact> contactList = SystemUtils.getContactsFromDB(mContext, "all");

            // The new contact list is read before the map is cleared, and the map is then refilled
            // from it.
            if(mContactCacheMap != null) {
                mContactCacheMap.clear();
            }

            for (Contact contact : contactList) {
                // Every number of a contact maps to that contact. If two contacts share a number,
                // the one later in the list wins.
                for (PhoneNumber phone : contact.getPhoneNumberList()) {
                    mContactCacheMap.put(phone, contact);
                }
            }

            Lookup118Manager lookup118Manager = Lookup118Manager.getInstance(mContext);
            // The lookup cache is refreshed only after a successful permission check.
            lookup118Manager.updateLookup118Cache();
        }
    }

    public void updateEmptyContactCache() {
        // An empty map counts as not loaded. So with permission granted and no contacts, every
        // read queries the database and refreshes the lookup cache again.
        if (mContactCacheMap.isEmpty()) {
            updateContactCache();
        }
    }

    public HashMap<PhoneNumber, Contact> getContactCache() {
        // Returns the live map, not a copy, so callers see later rebuilds and clears.
        initializeContactCache();

        return mContactCacheMap;
    }

    private boolean checkPermissionAndResetCacheIfNo() {
        PermissionManager permissionManager = PermissionManager.getInstance(mContext);
        if (permissionManager.hasPermission(PermissionManager.PermissionEnum.READ_CONTACTS)) {
            return true;
        }

        mContactCacheMap.clear();
        return false;
    }
}

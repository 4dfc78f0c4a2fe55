/*
 * Reads every phone row from the contacts provider in setEntries and makes one ContactObject per
 * raw contact, in the query's name order. mEntries is the full list and mFilteredEntries is the
 * list the views read. The single RecipientFilter builds a new filtered list on its worker thread
 * and swaps it in on the UI thread, and setEntries swaps in a new full list, so neither list is
 * changed after it is published.
 */
package com.calranor.vvm.utils.chips.chips;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.calranor.dashboard.utils.NumberUtils;
import com.calranor.models.PhoneNumber;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.main.ContactObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The phone contacts, one row per contact with its numbers, for the contact list and the
 * recipient field's drop-down. Filtering keeps the contacts whose name or one of whose numbers
 * contains the typed text; it filters the same rows both views show.
 */
public class BaseRecipientAdapter extends BaseAdapter implements Filterable {

    private final LayoutInflater mInflater;
    private final Context mContext;
    /**
     * Replaced wholesale and never edited, so a filtering run already under way keeps reading one
     * consistent list.
     */
    private List<ContactObject> mEntries = new ArrayList<>();
    /**
     * Either the same instance as mEntries (no filter) or a new list of matches; getCount, getItem
     * and getView read only this list.
     */
    private List<ContactObject> mFilteredEntries = new ArrayList<>();
    private Filter mFilter;

    /**
     * @param queryMode what the entries are made of; 1 means phone numbers, the only kind this
     *                  adapter loads
     */
    public BaseRecipientAdapter(int queryMode, Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Loads the phone numbers of the contacts, sorted by name, and groups the numbers of one raw
     * contact into one entry; the first number found becomes its mobile number. Needs the
     * READ_CONTACTS permission.
     */
    public void setEntries() {
        // LinkedHashMap keeps contacts in first-seen order, which the query's sort makes name
        // order, while giving one entry per raw contact id.
        Map<String, ContactObject> contacts = new LinkedHashMap<>();
        Cursor cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            try {
                int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int typeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                int uriIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);
                int idIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NAME_RAW_CONTACT_ID);

                while (cursor.moveToNext()) {
                    String number = cursor.getString(numberIndex);
                    // A row without a number neither creates a contact nor adds to one, which is
                    // why every stored contact has at least one number.
                    if (TextUtils.isEmpty(number)) continue;
                    String id = cursor.getString(idIndex);
                    PhoneNumber phoneNumber = new PhoneNumber(number, cursor.getString(typeIndex));

                    // Rows of one raw contact share the id, so the first row builds the contact
                    // and later rows only add numbers; rows with raw ids 7, 7 and 9 give two
                    // entries, the first with two numbers.
                    ContactObject contact = contacts.get(id);
                    if (contact == null) {
                        contact = new ContactObject();
                        contact.setId(id);
                        contact.setName(cursor.getString(nameIndex));
                        contact.setUri(cursor.getString(uriIndex));
                        // The mobile number comes from this first row only and is built without
                        // the row's type, so later rows never change what the row view shows.
                        contact.setMobileNumber(new PhoneNumber(number));
                        contacts.put(id, contact);
                    }
                    // The same number is often stored once per synced account.
                    if (!contact.numbers.contains(phoneNumber)) {
                        contact.numbers.add(phoneNumber);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        // A null cursor leaves an empty list. Pointing mFilteredEntries at the new list drops any
        // filter in force until the next filtering run.
        mEntries = new ArrayList<>(contacts.values());
        mFilteredEntries = mEntries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFilteredEntries.size();
    }

    @Override
    public ContactObject getItem(int position) {
        return mFilteredEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions are not stable ids: after filtering, the same id can refer to another contact.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : mInflater.inflate(R.layout.recipient_dropdown_item, parent, false);
        ContactObject contact = getItem(position);

        TextView nameView = view.findViewById(R.id.recipient_name);
        TextView numberView = view.findViewById(R.id.recipient_number);
        nameView.setText(contact.getName());
        // Only the mobile number is shown, i.e. the first one found, even for a contact with
        // several numbers.
        numberView.setText(contact.getMobileNumber().getFormattedNumber());
        return view;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new RecipientFilter();
        }
        return mFilter;
    }

    /**
     * Matches the text against the name, ignoring case, and its digits against the numbers, with
     * or without country code.
     */
    private static boolean matches(ContactObject contact, String text, String digits) {
        // The caller has already lower-cased text, so only the name needs lowering here. A contact
        // with a null name can still match by number.
        if (contact.getName() != null && contact.getName().toLowerCase(Locale.getDefault()).contains(text)) {
            return true;
        }
        // With no digits in the query only names can match; without this check the empty string
        // would be contained in every number.
        if (digits.isEmpty()) return false;
        for (PhoneNumber number : contact.numbers) {
            if (number.getNumberWithCountryCode().contains(digits)
                    || NumberUtils.stripCharactersFromPhoneNumber(number.getRawNumber()).contains(digits)) {
                return true;
            }
        }
        return false;
    }

    private class RecipientFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on a worker thread; setEntries replaces the list instead of changing it.
            List<ContactObject> entries = mEntries;
            List<ContactObject> result;
            // Empty or whitespace-only input returns the full list itself, not a copy.
            if (TextUtils.isEmpty(constraint) || constraint.toString().trim().isEmpty()) {
                result = entries;
            } else {
                String text = constraint.toString().trim().toLowerCase(Locale.getDefault());
                String digits = NumberUtils.stripCharactersFromPhoneNumber(text);
                result = new ArrayList<>();
                for (ContactObject contact : entries) {
                    if (matches(contact, text, digits)) {
                        result.add(contact);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = result;
            results.count = result.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, so the views only ever see the result of a whole filtering
            // run; the cast holds because performFiltering always stores a List<ContactObject>.
            mFilteredEntries = (List<ContactObject>) results.values;
            notifyDataSetChanged();
        }
    }
}

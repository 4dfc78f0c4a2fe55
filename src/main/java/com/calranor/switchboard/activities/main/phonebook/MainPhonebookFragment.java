/*
 * Shows the cached device contacts in a list next to a field for typing a number, and sends either
 * choice to ChooseRedirectDialogHelper with the hosting activity as the callback. loadContacts
 * builds the list from ContactManager's cache, both when the view is created and on each
 * contactsLoaded broadcast received while the fragment is started. A typed number is validated and
 * matched against the contacts to get a display name before the same dialog opens.
 */
package com.calranor.switchboard.activities.main.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calranor.dashboard.adapters.MultipleNumbersAdapter;
import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.utils.NumberUtils;
import com.calranor.dashboard.utils.SystemUtils;
import com.calranor.dashboard.utils.ToastUtils;
import com.calranor.dashboard.views.MultipleNumbersDialog;
import com.calranor.managers.ContactManager;
import com.calranor.managers.PermissionManager;
import com.calranor.models.PhoneNumber;
import com.calranor.switchboard.activities.SwitchboardBaseActivity;
import com.calranor.switchboard.activities.main.CountryCodeTextWatcher;
import com.calranor.switchboard.activities.main.DivertCallCallback;
import com.calranor.uihelpers.ChooseRedirectDialogHelper;
import com.calranor.uihelpers.ContactPhotoOrInitialsHelper;
import com.calranor.vvm.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Contacts tab of the phone switchboard: the device contacts, plus a country code and number field
 * for a number that is not a contact. Both divert the ongoing call through the hosting activity;
 * a contact with several numbers first asks which one.
 */
public class MainPhonebookFragment extends Fragment {

    private Context mContext;
    private DivertCallCallback mCallback;
    private ContactsAdapter mAdapter;
    private EditText mCountryCodeText;
    private EditText mNumberText;
    /**
     * Kept in a field so the picker's click handler can dismiss it. Each chooseNumber call
     * replaces it.
     */
    private MultipleNumbersDialog mMultipleNumbersDialog;

    /**
     * Reloads the list whenever the contact cache has been (re)filled.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("contactsLoaded".equals(intent.getAction())) {
                loadContacts();
            }
        }
    };

    public static MainPhonebookFragment newInstance() {
        return new MainPhonebookFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting activity is not a SwitchboardBaseActivity.
        mCallback = (SwitchboardBaseActivity) context;
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.switchboard_phonebook_fragment, container, false);

        mCountryCodeText = rootView.findViewById(R.id.phonebook_country_code);
        // The watcher is added before setText, so the initial calling code also passes through it.
        mCountryCodeText.addTextChangedListener(new CountryCodeTextWatcher(mCountryCodeText));
        // The watcher puts the "+" in front of the calling code of the device's country.
        mCountryCodeText.setText(NumberUtils.getCountryCallingCode(mContext, Locale.getDefault()));

        mNumberText = rootView.findViewById(R.id.phonebook_number);
        rootView.findViewById(R.id.phonebook_divert_button).setOnClickListener(v -> divertToEnteredNumber());

        ImageView emptyStateIcon = rootView.findViewById(R.id.esIcon);
        emptyStateIcon.setImageResource(R.drawable.ic_vector_contacts_empty_state);
        ((TextView) rootView.findViewById(R.id.esText)).setText(R.string.no_contacts);

        ListView listView = rootView.findViewById(R.id.listview);
        mAdapter = new ContactsAdapter();
        listView.setAdapter(mAdapter);
        listView.setEmptyView(rootView.findViewById(R.id.emptyState));
        listView.setOnItemClickListener(mContactClickListener);

        // Runs on the main thread and reads the cache map directly.
        loadContacts();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while the fragment is started, so a cache refill during onStop is picked
        // up only by the next onCreateView.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, new IntentFilter("contactsLoaded"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Without the contacts permission the list stays empty; the permission result loads the cache
     * and sends "contactsLoaded".
     */
    private void loadContacts() {
        List<Contact> contacts = new ArrayList<>();
        if (PermissionManager.getInstance(mContext).hasPermission(PermissionManager.PermissionEnum.READ_CONTACTS)) {
            // The cache maps every number to its contact, so contacts with several numbers appear
            // several times; the set makes them distinct.
            contacts.addAll(new HashSet<>(ContactManager.getInstance(mContext).getContactCache().values()));
            // The HashSet loses any order, so the sort restores one through Contact's own
            // ordering.
            Collections.sort(contacts);
        }
        // Without the permission an empty list is set, which brings up the no-contacts empty
        // state.
        mAdapter.setItems(contacts);
    }

    private final AdapterView.OnItemClickListener mContactClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Contact contact = mAdapter.getItem(position);
            List<PhoneNumber> numbers = contact.getPhoneNumberList();
            // Two or more numbers need a choice. With exactly one, that number is used; with none,
            // the contact's getNumber is the fallback.
            if (numbers.size() > 1) {
                chooseNumber(contact);
            } else {
                PhoneNumber number = numbers.isEmpty() ? contact.getNumber() : numbers.get(0);
                ChooseRedirectDialogHelper.showChooseRedirect(mCallback, mContext, number, contact.getName());
            }
        }
    };

    private void chooseNumber(final Contact contact) {
        // The picked object is cast to PhoneNumber, matching the list of PhoneNumbers handed to
        // the adapter.
        MultipleNumbersAdapter multipleNumbersAdapter = new MultipleNumbersAdapter(mContext, contact.getPhoneNumberList(), (v, position, object) -> {
            mMultipleNumbersDialog.dismiss();
            ChooseRedirectDialogHelper.showChooseRedirect(mCallback, mContext, (PhoneNumber) object, contact.getName());
        });

        mMultipleNumbersDialog = new MultipleNumbersDialog(mContext)
                .setTitle(contact.getName())
                .setNeutralButton(R.string.cancel, null)
                .setAdapter(multipleNumbersAdapter);
        mMultipleNumbersDialog.show();
        mMultipleNumbersDialog.setTransparentBackground(true);
    }

    /**
     * The country code must be "+" and 1 to 3 digits and the number at least 5 digits; the name of
     * a contact holding the number is shown in the diverting snackbar.
     */
    private void divertToEnteredNumber() {
        String countryCode = mCountryCodeText.getText().toString().trim();
        // Spaces are removed from the number, but the country code is only trimmed. For example,
        // "+44" and "12 345 678" give the candidate "+4412345678".
        String number = mNumberText.getText().toString().replace(" ", "");

        // An empty number gets its own message before validation. The invalid-number message
        // echoes the code and number as entered, without spaces.
        if (TextUtils.isEmpty(number)) {
            ToastUtils.showToast(R.string.you_need_to_enter_a_phone_number);
            return;
        }
        if (!NumberUtils.validateCountryCode(countryCode) || !NumberUtils.validatePhoneNumber(number)) {
            ToastUtils.showToast(countryCode + number + " " + getString(R.string.is_invalid_phone_number));
            return;
        }

        // The keyboard is hidden only after validation passes, so a rejected entry can be
        // corrected at once.
        SystemUtils.hideSoftKeyboard(mContext, mNumberText);

        PhoneNumber phoneNumber = new PhoneNumber(countryCode + number);
        // Looked up by the full international string, so a contact stored under this number
        // supplies the name.
        Contact contact = ContactManager.getInstance(mContext).getContactByNumber(phoneNumber);
        String name = contact != null ? contact.getName() : null;
        ChooseRedirectDialogHelper.showChooseRedirect(mCallback, mContext, phoneNumber, name);
    }

    private class ContactsAdapter extends BaseAdapter {

        /**
         * Starts empty, so the list shows its empty state until loadContacts runs.
         */
        private List<Contact> mContacts = new ArrayList<>();

        void setItems(List<Contact> contacts) {
            mContacts = contacts;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mContacts.size();
        }

        @Override
        public Contact getItem(int position) {
            return mContacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // Recycled rows have the photo, title and subtitle rewritten below.
                view = LayoutInflater.from(mContext).inflate(R.layout.switchboard_contact_item, parent, false);
            }
            Contact contact = mContacts.get(position);

            ContactPhotoOrInitialsHelper.showPhotoOrInitials(mContext, contact,
                    view.findViewById(R.id.initial), view.findViewById(R.id.circle_image));
            ((TextView) view.findViewById(R.id.title)).setText(contact.getName());

            // One number is shown as such; several are listed together, and the number is picked
            // on tap.
            List<String> numbers = new ArrayList<>();
            for (PhoneNumber phoneNumber : contact.getPhoneNumberList()) {
                numbers.add(phoneNumber.getFormattedNumber());
            }
            ((TextView) view.findViewById(R.id.subtitle)).setText(TextUtils.join(", ", numbers));

            return view;
        }
    }
}

/*
 * Lets the user gather phone numbers as chips in a recipient field and returns them to the calling
 * activity as a "numbers_to_add" string array. One contact adapter feeds both the suggestion list
 * and the chip field, and taps from either are forwarded to the chip field's own click handling.
 * Contact entries load only with READ_CONTACTS: at view creation if it is already granted, or
 * after a granted permission result. While the fragment is resumed, a local "contactsLoaded"
 * broadcast triggers a query of the device's phone contacts. The continue button splits the field
 * text on commas, normalises each number and finishes the activity.
 */
package com.calranor.vvm.activities.search_contact;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calranor.dashboard.adapters.MultipleNumbersAdapter;
import com.calranor.dashboard.interfaces.RecyclerClickListener;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.ContactUtils;
import com.calranor.dashboard.utils.NumberUtils;
import com.calranor.dashboard.views.MultipleNumbersDialog;
import com.calranor.managers.PermissionManager;
import com.calranor.models.PhoneNumber;
import com.calranor.vvm.R;
import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.vvm.activities.main.ContactObject;
import com.calranor.vvm.utils.chips.ChipsMultiAutoCompleteTextview;
import com.calranor.vvm.utils.chips.chips.BaseRecipientAdapter;
import com.calranor.vvm.utils.chips.chips.RecipientEditTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchContactFragment extends Fragment implements RecipientEditTextView.CurrentContactsInterface {
    /**
     * Only a permission result carrying this request code makes onRequestPermissionsResult load
     * contacts.
     */
    private static final int PERMISSION_REQUEST_CONTACTS = 1;

    @BindView(R.id.search_edit_text)
    EditText mSearchText;
    @BindView(R.id.listview)
    ListView mContactsList;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.continue_button)
    ImageView mContinueButton;

    @BindView(R.id.esText)
    TextView mEmptyStateText;
    @BindView(R.id.esIcon)
    ImageView mEmptyStateIcon;
    @BindView(R.id.emptyState)
    View mEmptyStateView;

    @BindView(R.id.compose_recipients)
    ChipsMultiAutoCompleteTextview mRecipients;

    private Context mContext;
    private Unbinder unbinder;
    private ContactObject currentContact;
    /**
     * Filled by addContact and by picks in the numbers dialog. Being a HashSet, it keeps a contact
     * once when ContactObject's equals finds a duplicate.
     */
    private Set<ContactObject> contactsSet = new HashSet<>();
    private BaseRecipientAdapter baseRecipientAdapter;
    private MultipleNumbersDialog multipleNumbersDialog;
    /**
     * Chip limit for the recipient field. onCreate overwrites it from the arguments, and
     * onViewCreated applies it.
     */
    private int mMaxChips = 10;

    public static SearchContactFragment newInstance() {
        return new SearchContactFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments, as SearchContactActivity sets them. A fragment made by newInstance()
        // without setArguments has none, and this call would throw.
        mMaxChips = getArguments().getInt("max_chips", 10);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host must be a BaseActivity. The same cast is repeated in onViewCreated.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = getActivity().getLayoutInflater().inflate(R.layout.search_contact_layout, container, false);
        // Fills the @BindView fields. It must run before findViews and before anything touches a
        // view, and its Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        mToolbar.setTitle("");
        findViews();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The click listeners, the dialog and getContacts use mContext, so it must be set before
        // any of them runs.
        mContext = getActivity();

        mContinueButton.setColorFilter(ContextCompat.getColor(mContext, R.color.continue_button_color));

        mRecipients.setMaxChips(mMaxChips);
        mContactsList.setOnItemClickListener(mOnItemClickListener);

        // The list and the chip field share one adapter, so loading entries once fills both.
        baseRecipientAdapter = new BaseRecipientAdapter(1, getContext());
        mContactsList.setAdapter(baseRecipientAdapter);
        mContactsList.setEmptyView(mEmptyStateView);

        // The host must be a SearchContactActivity or this cast throws.
        SearchContactActivity searchActivityContact = (SearchContactActivity) getActivity();
        mRecipients.setActivity(searchActivityContact);
        mRecipients.setAdapter(baseRecipientAdapter);
        mRecipients.setOnItemClickListener(mOnItemClickListener);
        mContinueButton.setOnClickListener(mContinueClickListener);
        // Lets the recipient view report contacts back through addContact and removeContact.
        mRecipients.setCurrentContactListener(this);

        mToolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.toolbar_background_color));
        ((BaseActivity) getActivity()).setSupportActionBar(mToolbar);

        mToolbar.setNavigationIcon(R.drawable.ic_vector_nav_close);
        ((BaseActivity) getActivity()).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mToolbar.setContentInsetStartWithNavigation(30);

        PermissionManager permissionManager = PermissionManager.getInstance(mContext);
        // If the permission is already granted, entries load now. Otherwise they load in
        // onRequestPermissionsResult after the user grants it.
        if (permissionManager.hasPermission(PermissionManager.PermissionEnum.READ_CONTACTS)) {
            baseRecipientAdapter.setEntries();
        }

        permissionManager.checkPermission(getActivity(), PermissionManager.PermissionEnum.READ_CONTACTS);
    }

    private View.OnClickListener mContinueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // gatherNumbers returns null when the field is empty, and that case shows the toast
            // instead.
            final String[] numbersToAdd = gatherNumbers();
            if (numbersToAdd != null) {
                Intent intent = new Intent();
                intent.putExtra("numbers_to_add", numbersToAdd);
                // The caller reads the numbers from the "numbers_to_add" extra of this result
                // intent.
                getActivity().setResult(Activity.RESULT_CANCELED, intent);
                getActivity().finish();
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.enter_a_phone_number),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Shared by the contact list and the recipient field, so a tap in either adds a chip through
     * the recipient view.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            mRecipients.onItemClick(adapter, view, position, id);
        }
    };

    /**
     * Strips all whitespace and then splits on commas, so "12 34, 56" gives "1234" and "56", each
     * then normalised by NumberUtils.getContactNumber. Empty text returns null. Trailing commas
     * add no elements because String.split drops trailing empty strings, but ",," in the middle
     * yields an empty entry.
     */
    private String[] gatherNumbers() {
        final String textInput = mRecipients.getText().toString();
        if (!textInput.isEmpty()) {
            String[] numbers = textInput.replaceAll("\\s", "").split(",");

            for (int index = 0; index < numbers.length; index++) {
                numbers[index] = NumberUtils.getContactNumber(new PhoneNumber(numbers[index]));
            }
            return numbers;
        }
        return null;
    }

    private void findViews() {
        // Text and icon shown by the list's empty view when the adapter has no entries.
        mEmptyStateText.setText(R.string.no_contacts);
        mEmptyStateIcon.setImageResource(R.drawable.ic_vector_contacts_empty_state);
    }

    /**
     * Shows the given numbers under the contact's name. Picking one records it in contactsSet as a
     * new ContactObject and appends it with its country code to the recipient field. The tap
     * handler dismisses the dialog through the field, which is assigned before show(), so it is
     * set by the time a tap arrives.
     */
    public void createDialog(String contactName, List<PhoneNumber> numbers) {
        MultipleNumbersAdapter multipleNumbersAdapter = new MultipleNumbersAdapter(mContext, numbers, new RecyclerClickListener() {
            @Override
            public void recyclerViewListClicked(View v, int position, Object object) {
                PhoneNumber phoneNumber = ((PhoneNumber) object);
                currentContact = new ContactObject();
                currentContact.numbers.add(phoneNumber);
                contactsSet.add(currentContact);
                mRecipients.append(phoneNumber.getNumberWithCountryCode() + " ");
                // Moves the cursor to the end so further typing continues after the appended
                // number.
                mRecipients.setSelection(mRecipients.length());
                multipleNumbersDialog.dismiss();
            }
        });

        multipleNumbersDialog = new MultipleNumbersDialog(mContext)
                .setTitle(contactName)
                .setNeutralButton(R.string.cancel, null)
                .setAdapter(multipleNumbersAdapter);

        multipleNumbersDialog.show();
        multipleNumbersDialog.setTransparentBackground(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so broadcasts are handled only while the
        // fragment is resumed. The two calls must stay paired.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mBroadcastReceiver, new IntentFilter("contactsLoaded"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.log(this, "onReceive() intent: " + intent.getAction());
            // filterEquals compares action, data, type, class and categories, so only a bare
            // "contactsLoaded" intent matches, not one that carries data or categories.
            if (intent.filterEquals(new Intent("contactsLoaded"))){
                getContacts();
            }
        }
    };

    /**
     * Reads every phone row sorted by display name and folds the rows into one ContactObject per
     * raw contact id. The list is built only when READ_CONTACTS is granted. If the query returns a
     * null cursor, moveToNext throws a NullPointerException, which is caught, so nothing is read.
     */
    private void getContacts() {
        PermissionManager permissionManager = PermissionManager.getInstance(mContext);
        if (permissionManager.hasPermission(PermissionManager.PermissionEnum.READ_CONTACTS)) {
            ArrayList<ContactObject> arrayList = new ArrayList<>();
            try {
                Cursor cursor = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

                while (cursor.moveToNext()) {
                    boolean numberExistsInContactObject = false;

                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String label = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    String uri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NAME_RAW_CONTACT_ID));

                    // Group numbers of the same raw contact into one object
                    for (ContactObject item : arrayList) {
                        if (item.getId().equalsIgnoreCase(id)) {
                            item.numbers.add(new PhoneNumber(number, label));
                            numberExistsInContactObject = true;
                        }
                    }

                    // The first row seen for an id supplies the name, photo URI and id, and its
                    // number also becomes the mobile number.
                    if (!numberExistsInContactObject) {
                        ContactObject contactObject = new ContactObject();
                        contactObject.setMobileNumber(new PhoneNumber(number));
                        contactObject.numbers.add(new PhoneNumber(number, label));
                        contactObject.setName(name);
                        contactObject.setUri(uri);
                        contactObject.setId(id);
                        arrayList.add(contactObject);
                    }
                }
                cursor.close();
            } catch (NullPointerException e) {
            }
        }
    }

    @Override
    public void addContact(String name, PhoneNumber phoneNumber) {
        ContactObject contact = new ContactObject();
        contact.setName(name);
        contact.setMobileNumber(phoneNumber);
        contactsSet.add(contact);
    }

    @Override
    public void removeContact(String name, PhoneNumber phoneNumber) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The length check guards grantResults[0], and only that first result is considered.
        if (grantResults.length > 0 && requestCode == PERMISSION_REQUEST_CONTACTS && grantResults[0]
                == PackageManager.PERMISSION_GRANTED) {
            // Loads the contacts first and then refreshes the shared adapter's entries.
            ContactUtils.loadContacts(getActivity());
            baseRecipientAdapter.setEntries();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bound view fields are null after this, so nothing may use them until the view is
        // bound again.
        unbinder.unbind();
    }
}

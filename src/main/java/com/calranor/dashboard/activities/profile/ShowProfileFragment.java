/*
 * Shows one phone number's profile: its name and type or formatted number, a photo or initials,
 * and rows that start SMS, add-contact and call intents. onCreate parses the "number" argument
 * into a PhoneNumber. onCreateView binds the views and stores the context, onViewCreated attaches
 * the click handlers, and onResume redraws the contact details on every resume. The stored context
 * is the host activity, and the display code casts it to ShowProfileActivity, so this fragment
 * must be hosted there.
 */
package com.calranor.dashboard.activities.profile;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.utils.IntentUtils;
import com.calranor.managers.ContactManager;
import com.calranor.models.PhoneNumber;
import com.calranor.uihelpers.ContactPhotoOrInitialsHelper;
import com.calranor.vvm.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ShowProfileFragment extends Fragment {

    /**
     * Assigned in onCreateView, so it is null before the view exists; both the lookups and the
     * click handlers depend on it.
     */
    private Context mContext;
    private PhoneNumber number;
    private Unbinder unbinder;

    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.subtitle)
    TextView mSubTitle;
    @BindView(R.id.initial)
    TextView mInitial;
    @BindView(R.id.contact_photo)
    CircleImageView mContactPhoto;

    @BindView(R.id.profileContact)
    LinearLayout mProfileContact;
    @BindView(R.id.profileSms)
    LinearLayout mProfileSms;
    @BindView(R.id.profileCall)
    LinearLayout mProfileCall;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the default "", a missing "number" argument gives the default string rather than
        // null.
        String numberString = getArguments().getString("number", "");
        number = numberString != null ? new PhoneNumber(numberString) : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateContactInfo();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Inflating with no parent and attachToRoot false returns the layout root for the fragment
        // manager to attach.
        View view = inflater.inflate(R.layout.show_profile_layout, null, false);
        // The unbinder is kept so onDestroyView can clear the bound view fields.
        unbinder = ButterKnife.bind(this, view);
        mContext = getContext();
        return view;
    }

    private void updateContactInfo() {
        Contact contact = ContactManager.getInstance(mContext).getContactByNumber(number);
        // A contact with a non-empty name shows its name and number type as the title, with the
        // formatted number underneath.
        if (contact != null && !contact.getName().isEmpty()) {
            String numberType = contact.getNameAndType(number);
            mTitle.setText(numberType);
            ((ShowProfileActivity) mContext).setToolbarTitle(numberType);
            // In this branch the name is already known to be non-empty, so the subtitle ends up
            // visible.
            mSubTitle.setVisibility(contact.getName().equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
            mSubTitle.setText(number.getFormattedNumber());
            // The add-contact row is shown only when the contact's mLookUp flag is true.
            mProfileContact.setVisibility(contact.mLookUp ? View.VISIBLE : View.GONE);
        } else {
            // If there is no contact or its name is empty, the formatted number becomes the title,
            // and the add-contact row is always offered.
            mTitle.setText(number.getFormattedNumber());
            ((ShowProfileActivity) mContext).setToolbarTitle(number.getFormattedNumber());
            mSubTitle.setVisibility(View.GONE);
            mProfileContact.setVisibility(View.VISIBLE);
        }

        // contact may be null here and is passed to the photo helper as it is.
        createContactImage(contact);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addListeners();
    }

    private void addListeners() {
        // The contact is looked up once, when the handlers are attached. The add-contact handler
        // keeps this snapshot even after later resumes redraw the details.
        final Contact contact = ContactManager.getInstance(mContext).getContactByNumber(number);
        mProfileSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a SENDTO intent with an sms: URI holding the number in full international
                // form, with its plus sign and country code.
                Intent intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("sms", number.getNumberWithCountryCodeAndPlus(), null));
                intent.putExtra("exit_on_sent", true);
                // The messaging activity starts in a new task, and any existing task for it is
                // cleared.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(mContext, R.string.noSmsApp, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mProfileContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no matching contact, the create-contact form gets an empty name.
                String name = "";
                if (contact != null) {
                    name = contact.getName();
                }
                IntentUtils.startCreateContactIntent(mContext, number.getNumberWithCountryCodeAndPlus(), name);
            }
        });

        mProfileCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startDialerIntent reports failure with false, and then a toast is shown.
                if (!IntentUtils.startDialerIntent(mContext, number.getNumberWithCountryCodeAndPlus())) {
                    Toast.makeText(mContext, R.string.noPhoneApp, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    private void createContactImage(Contact contact) {
        ContactPhotoOrInitialsHelper.showPhotoOrInitials(mContext, contact, mInitial, mContactPhoto);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the bound view fields to null, so nothing may touch them after this
        // point.
        unbinder.unbind();
    }
}

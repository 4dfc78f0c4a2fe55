/*
 * Row for one contact in an expanded group: shows a saved contact's name with the formatted number
 * beneath, or only the number when no contact is linked, plus a photo or initials.
 */
package com.calranor.tablet.switchboard;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.tablet.switchboard.models.ContactItem;
import com.calranor.uihelpers.ContactPhotoOrInitialsHelper;
import com.calranor.vvm.R;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

public class ContactItemViewHolder extends ChildViewHolder {
    @BindView(R.id.contact_item_root)
    View mRootLayout;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.subtitle)
    TextView mSubTitle;
    @BindView(R.id.contact_photo)
    CircleImageView mImage;
    @BindView(R.id.initial)
    TextView mInitial;

    public ContactItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void onBind(Context context, ContactItem contactItem) {
        if (contactItem.getContact() != null) {
            mTitle.setText(contactItem.getName());

            mSubTitle.setText(contactItem.getNumber().getFormattedNumber());
            // Holders are recycled, so the subtitle is made visible again here after an earlier
            // bind may have set it to GONE.
            mSubTitle.setVisibility(View.VISIBLE);
        } else {
            mTitle.setText(contactItem.getNumber().getFormattedNumber());
            mSubTitle.setVisibility(View.GONE);
        }

        ContactPhotoOrInitialsHelper.showPhotoOrInitials(context, contactItem.getContact(), mInitial, mImage);

        // Drops any click listener left on the root from an earlier use of this recycled holder.
        mRootLayout.setOnClickListener(null);
    }
}

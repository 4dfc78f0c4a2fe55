/*
 * Feeds a ListView with one row per stored phone number, showing the formatted number, the
 * matching contact's name and photo, and a button to revoke the number. setData reduces each
 * PhoneNumber to its formatted string, and getView turns that string back into a PhoneNumber so it
 * can look up the contact. Contacts are found through ContactManager and photos are loaded by
 * Picasso. A tap on a row's button is passed to the LogOutNumberListener as the tapped button
 * view, not as a position, so the listener has to map that view back to its row.
 */
package com.calranor.vvm.activities.select_number;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calranor.dashboard.models.Contact;
import com.calranor.managers.ContactManager;
import com.calranor.models.PhoneNumber;
import com.calranor.vvm.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumberAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final int mImageColor;
    private final int mRevokeColor;
    private List<String> mItems = new ArrayList<>();
    private final LogOutNumberListener mCallback;

    /**
     * One listener instance is shared by every row. With a null callback, button taps do nothing.
     */
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mCallback != null)
            {
                mCallback.onDisplayLogOutNumberDialog(view);
            }
        }
    };

    public PhoneNumberAdapter(Context context, LogOutNumberListener callback) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        // Both colours are resolved once here instead of on every bind. The revoke colour is
        // applied to each row's button in getView.
        mImageColor = ContextCompat.getColor(mContext, R.color.select_number_photo_color);
        mRevokeColor = ContextCompat.getColor(mContext, R.color.select_number_revoke_color);
        mCallback = callback;
    }

    public void setData(List<PhoneNumber> items) {

        // Clearing first makes each call replace the list rather than add to it. A null argument
        // leaves the adapter empty.
        mItems.clear();

        if (items != null) {
            for (PhoneNumber phoneNumber : items) {
                mItems.add(phoneNumber.getFormattedNumber());
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public String getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart. Callers identify rows by
        // position.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the formatted text is stored, so a new PhoneNumber is built from it on every bind
        // for the contact lookup.
        final PhoneNumber phoneNumber = new PhoneNumber(getItem(position));
        final SelectNumberViewHolder viewHolder;

        // A recycled row already carries its holder in the tag, so inflating and binding happen
        // only for new rows.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.phone_number_list_item, parent, false);
            viewHolder = new SelectNumberViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SelectNumberViewHolder) convertView.getTag();
        }

        viewHolder.mTitle.setText(phoneNumber.getFormattedNumber());
        // The listener and tint are set again on every bind because the row may have been
        // recycled.
        viewHolder.mRemoveNumber.setOnClickListener(mButtonClickListener);
        viewHolder.mRemoveNumber.setColorFilter(mRevokeColor);

        final Contact contact = ContactManager.getInstance(mContext).getContactByNumber(phoneNumber);

        if (contact != null) {
            // The unknown-account icon serves as both placeholder and error image, so a contact
            // whose photo fails to load still shows an avatar.
            Picasso.with(mContext)
                    .load(contact.getContentUri())
                    .error(R.drawable.ic_vector_unknown_account_logout)
                    .placeholder(R.drawable.ic_vector_unknown_account_logout)
                    .into(viewHolder.mImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            // After a photo loads, any colour filter on the avatar is cleared so
                            // the photo shows without a tint.
                            viewHolder.mImage.setColorFilter(null);
                        }

                        @Override
                        public void onError() {
                        }
                    });


            viewHolder.mSubTitle.setText(contact.getName());
            viewHolder.mSubTitle.setVisibility(View.VISIBLE);
        } else {

            // A recycled row may still hold the previous contact's photo and name, so both are
            // reset when no contact matches.
            viewHolder.mImage.setImageResource(R.drawable.ic_vector_unknown_account_logout);
            viewHolder.mSubTitle.setVisibility(View.GONE);
        }

        return convertView;
    }
}

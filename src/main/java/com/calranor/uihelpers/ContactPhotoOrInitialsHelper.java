/*
 * Fills a contact avatar. For a contact, it shows tinted initials at once and then asks Picasso to
 * load the contact's photo into the circular image; only when the photo arrives are the initials
 * hidden and the tint cleared. For a null contact it hides the initials and shows an untinted
 * fallback drawable. The short overload supplies the default tint colour and fallback drawable.
 */
package com.calranor.uihelpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.utils.TypefaceUtils;
import com.calranor.utils.TextUtils;
import com.calranor.vvm.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class ContactPhotoOrInitialsHelper {

    public static void showPhotoOrInitials(Context context, Contact contact, TextView initialsTextView, CircleImageView ivPhoto) {
        showPhotoOrInitials(context, contact, initialsTextView, ivPhoto, R.color.ic_contact_photo_color, R.drawable.ic_vector_unknown_account_primary);
    }

    public static void showPhotoOrInitials(Context context, Contact contact, TextView initialsTextView, CircleImageView ivPhoto, int colorResId, int defaultDrawableResId) {
        int color = ContextCompat.getColor(context, colorResId);

        if (contact != null) {
            String initials;
            // When mLookUp is set, the fixed text "118" replaces initials derived from the name.
            if (contact.mLookUp) {
                initials = "118";
            } else {
                initials = TextUtils.parseForInitials(contact.getName());
            }

            initialsTextView.setText(initials);

            Resources resources = context.getResources();
            float initialsSize = resources.getDimension(R.dimen.initials);
            float initialsSmallSize = resources.getDimension(R.dimen.initials_small);

            // Text longer than two characters gets the smaller size: "AB" keeps R.dimen.initials,
            // while the three-character "118" uses R.dimen.initials_small.
            initialsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, initials.length() > 2 ? initialsSmallSize : initialsSize);

            Typeface initialsTypeface = TypefaceUtils.getCustomFont(context, context.getString(R.string.font_initials));
            Typeface initials118Typeface = TypefaceUtils.getCustomFont(context, context.getString(R.string.font_initials_118));

            // The same length test picks the font, so any initials string longer than two
            // characters also gets the font_initials_118 typeface.
            initialsTextView.setTypeface(initials.length() > 2 ? initials118Typeface : initialsTypeface);

            initialsTextView.setVisibility(View.VISIBLE);
            // The tint stays on the placeholder behind the initials until a photo has loaded.
            ivPhoto.setColorFilter(color);

            Picasso.with(context)
                    .load(contact.getContentUri())
                    .placeholder(R.drawable.ic_initials)
                    .into(ivPhoto, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The photo loaded, so the initials are hidden and the tint removed to
                            // show the photo in its own colours.
                            initialsTextView.setVisibility(View.GONE);
                            ivPhoto.setColorFilter(null);
                        }

                        @Override
                        public void onError() { }
                    });
        } else {
            // Hiding the initials and clearing the filter undoes what an earlier contact may have
            // set on these same views.
            initialsTextView.setVisibility(View.GONE);
            ivPhoto.setColorFilter(null);
            ivPhoto.setImageResource(defaultDrawableResId);
        }
    }
}

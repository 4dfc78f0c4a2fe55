/*
 * Binds the five view fields of ContactItemViewHolder by id when constructed, and nulls them on
 * unbind so the holder keeps no references to the row's views.
 */
package com.calranor.tablet.switchboard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ContactItemViewHolder_ViewBinding implements Unbinder {
    private ContactItemViewHolder target;

    @UiThread
    public ContactItemViewHolder_ViewBinding(ContactItemViewHolder target, View source) {
        this.target = target;

        // The root is only needed as a View, so it uses the untyped lookup; the others also check
        // the class, and every lookup throws if its id is absent.
        target.mRootLayout = Utils.findRequiredView(source, R.id.contact_item_root, "field 'mRootLayout'");
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubTitle'", TextView.class);
        target.mImage = Utils.findRequiredViewAsType(source, R.id.contact_photo, "field 'mImage'", CircleImageView.class);
        target.mInitial = Utils.findRequiredViewAsType(source, R.id.initial, "field 'mInitial'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContactItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first means a repeated unbind fails at the check above.
        this.target = null;

        target.mRootLayout = null;
        target.mTitle = null;
        target.mSubTitle = null;
        target.mImage = null;
        target.mInitial = null;
    }
}

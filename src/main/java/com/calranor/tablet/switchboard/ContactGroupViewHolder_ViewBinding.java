/*
 * Binds the three view fields of ContactGroupViewHolder to their views by id and clears them again
 * on unbind.
 */
package com.calranor.tablet.switchboard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class ContactGroupViewHolder_ViewBinding implements Unbinder {
    private ContactGroupViewHolder target;

    @UiThread
    public ContactGroupViewHolder_ViewBinding(ContactGroupViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the row or the view has another type; the
        // quoted field name goes into that error message.
        target.mIcon = Utils.findRequiredViewAsType(source, R.id.item_icon, "field 'mIcon'", ImageView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'mTitle'", TextView.class);
        target.mArrow = Utils.findRequiredViewAsType(source, R.id.item_arrow, "field 'mArrow'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContactGroupViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes any second unbind call hit the check above and
        // throw.
        this.target = null;

        target.mIcon = null;
        target.mTitle = null;
        target.mArrow = null;
    }
}

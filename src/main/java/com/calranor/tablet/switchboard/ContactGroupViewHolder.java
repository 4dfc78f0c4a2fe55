/*
 * Header row of a contact group: binds the icon, title and arrow views, fills the title and icon
 * from a ContactGroup, and turns the arrow when the group opens or closes.
 */
package com.calranor.tablet.switchboard;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.vvm.R;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public class ContactGroupViewHolder extends GroupViewHolder {
    @BindView(R.id.item_icon)
    ImageView mIcon;
    @BindView(R.id.item_title)
    TextView mTitle;
    @BindView(R.id.item_arrow)
    ImageView mArrow;

    public ContactGroupViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void onBind(ExpandableGroup group) {
        // The cast assumes every group given to this holder is a ContactGroup; any other
        // ExpandableGroup throws ClassCastException.
        ContactGroup contactGroup = (ContactGroup) group;
        mTitle.setText(contactGroup.getName());
        mIcon.setImageResource(contactGroup.getImageResource());
    }

    @Override
    public void expand() {
        animateExpand();
    }

    @Override
    public void collapse() {
        animateCollapse();
    }

    private void animateExpand() {
        // Given one value, ObjectAnimator starts from the arrow's current rotation, so a toggle
        // during a running turn carries on from the angle reached; open ends at -90 degrees,
        // closed at 0, each over 200 ms.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(mArrow, "rotation", -90f);
        rotate.setDuration(200);
        rotate.start();
    }

    private void animateCollapse() {
        ObjectAnimator rotate = ObjectAnimator.ofFloat(mArrow, "rotation", 0f);
        rotate.setDuration(200);
        rotate.start();
    }

}

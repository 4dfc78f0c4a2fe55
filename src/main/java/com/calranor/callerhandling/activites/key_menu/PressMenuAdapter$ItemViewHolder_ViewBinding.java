/*
 * Looks up the five ItemViewHolder views in an inflated item by id and assigns them to the
 * holder's fields; unbind later nulls those fields so the views can be released.
 */
package com.calranor.callerhandling.activites.key_menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class PressMenuAdapter$ItemViewHolder_ViewBinding implements Unbinder {
	private PressMenuAdapter.ItemViewHolder target;

	@UiThread
	public PressMenuAdapter$ItemViewHolder_ViewBinding(PressMenuAdapter.ItemViewHolder target, View source) {
		this.target = target;

		// findRequiredViewAsType throws if the id is missing or the view has another type, and the
		// quoted field description is used in that error message.
		target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
		target.callDetails = Utils.findRequiredViewAsType(source, R.id.callDetails, "field 'callDetails'", TextView.class);
		target.numberText = Utils.findRequiredViewAsType(source, R.id.number_text, "field 'numberText'", TextView.class);
		target.drag_button = Utils.findRequiredViewAsType(source, R.id.drag_button, "field 'drag_button'", FrameLayout.class);
		target.container = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'container'", CardView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		PressMenuAdapter.ItemViewHolder target = this.target;
		// A second unbind call throws, because target is nulled on the first one.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.name = null;
		target.callDetails = null;
		target.numberText = null;
		target.drag_button = null;
		target.container = null;
	}
}

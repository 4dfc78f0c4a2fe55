/*
 * Connects each annotated view field of TabletSwitchboardHeaderFragment to its view in the
 * inflated layout, and clears them again on unbind. The constructor takes the fragment and the
 * root view, looks each view up by id and casts it to the field's type; unbind then nulls the same
 * fields and can run only once.
 */
package com.calranor.tablet.switchboard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class TabletSwitchboardHeaderFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private TabletSwitchboardHeaderFragment target;

  @UiThread
  public TabletSwitchboardHeaderFragment_ViewBinding(TabletSwitchboardHeaderFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, using the
    // quoted field name in its message.
    target.numberText = Utils.findRequiredViewAsType(source, R.id.switchboard_header_number, "field 'numberText'", TextView.class);
    target.mSettingsButton = Utils.findRequiredViewAsType(source, R.id.switchboard_header_settings, "field 'mSettingsButton'", ImageView.class);
    target.mReceptionistButton = Utils.findRequiredViewAsType(source, R.id.header_button_receptionist, "field 'mReceptionistButton'", RadioButton.class);
    target.mKeyMenuButton = Utils.findRequiredViewAsType(source, R.id.header_button_key_menu, "field 'mKeyMenuButton'", RadioButton.class);
    target.openingHoursText = Utils.findRequiredViewAsType(source, R.id.switchboard_header_opening_hours, "field 'openingHoursText'", TextView.class);
    target.openingHoursSubtitle = Utils.findRequiredViewAsType(source, R.id.switchboard_header_opening_hours_subtitle, "field 'openingHoursSubtitle'", TextView.class);
    target.openingHoursDisabledText = Utils.findRequiredViewAsType(source, R.id.switchboard_header_opening_hours_disabled_text, "field 'openingHoursDisabledText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TabletSwitchboardHeaderFragment target = this.target;
    // A second unbind throws, so each binding must be released exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the destroyed view hierarchy.
    target.numberText = null;
    target.mSettingsButton = null;
    target.mReceptionistButton = null;
    target.mKeyMenuButton = null;
    target.openingHoursText = null;
    target.openingHoursSubtitle = null;
    target.openingHoursDisabledText = null;
  }
}
